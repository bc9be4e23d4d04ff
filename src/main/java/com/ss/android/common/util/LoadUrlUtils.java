/*
 * Loads a URL into a WebView, with optional extra headers. javascript: URLs run as script, and the
 * other URLs go through loadUrl. Each loadWebViewUrl overload ends in the Map one, which skips a
 * null WebView or an empty URL.
 */
package com.ss.android.common.util;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class LoadUrlUtils {
    private static final String JAVASCRIPT_PREFIX = "javascript:";

    public static void loadUrl(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The prefix is stripped and the rest is evaluated; if evaluateJavascript throws an
        // Exception, the full URL goes to loadUrl instead.
        if (url.startsWith(JAVASCRIPT_PREFIX)) {
            try {
                webView.evaluateJavascript(url.substring(JAVASCRIPT_PREFIX.length()), null);
                return;
            } catch (Exception ignored) {
            }
        }
        webView.loadUrl(url);
    }

    public static void loadWebViewUrl(String url, WebView webView) {
        // The cast chooses the Map overload over the String one.
        loadWebViewUrl(url, webView, (Map<String, String>) null);
    }

    public static void loadWebViewUrl(String url, WebView webView, String referer, boolean sendReferer) {
        Map<String, String> headers = null;
        // A Referer header is added only when asked for and not empty; otherwise the load has no
        // headers.
        if (sendReferer && !TextUtils.isEmpty(referer)) {
            headers = new HashMap<>();
            headers.put("Referer", referer);
        }
        loadWebViewUrl(url, webView, headers);
    }

    public static void loadWebViewUrl(String url, WebView webView, Map<String, String> headers) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Headers are dropped for javascript: URLs and for a null or empty map, since those take
        // the plain loadUrl path.
        if (url.startsWith(JAVASCRIPT_PREFIX) || headers == null || headers.isEmpty()) {
            loadUrl(webView, url);
        } else {
            webView.loadUrl(url, headers);
        }
    }
}
