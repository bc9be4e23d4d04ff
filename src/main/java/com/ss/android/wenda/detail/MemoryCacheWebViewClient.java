/*
 * Serves the main page request from bytes the callbacks receiver already holds, instead of letting
 * the WebView fetch them. Only HTTP URLs equal to baseUrl are looked up, or URLs that equal it
 * once a tt_font parameter right after the fragment mark is removed. Every other request returns
 * null and loads normally. A hit needs status 200 and non-empty data, and its MIME type and
 * charset are parsed from the stored content type.
 */
package com.ss.android.wenda.detail;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.article.common.pinterface.detail.WebViewCallbacks;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.web.WebInterceptResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MemoryCacheWebViewClient extends DetailWebViewClient {

    public MemoryCacheWebViewClient(WebViewCallbacks callbacks) {
        super(callbacks);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        if (!HttpUtils.isHttpUrl(url)) {
            return null;
        }

        boolean match = url.equals(baseUrl);
        if (!match) {
            int idx = url.indexOf('#');
            if (idx > 0) {
                int fontIdx = url.indexOf("tt_font=", idx);
                if (fontIdx > idx) {
                    String tmpBase = baseUrl;
                    String tmpUrl = url.substring(0, fontIdx - 1);
                    match = tmpUrl.equals(tmpBase);
                }
            }
        }
        if (!match) {
            return null;
        }

        if (Logger.debug()) {
            Logger.d("MyWebViewClientV11", "try interceptRequest " + url);
        }

        long t = System.currentTimeMillis();
        WebViewCallbacks callbacks = null;
        if (callbackRef != null)
            callbacks = callbackRef.get();
        WebInterceptResponse response = callbacks != null ? callbacks.shouldInterceptRequest(url) : null;
        String contentType = null;
        String encoding = null;
        WebResourceResponse webResponse = null;
        // Anything short of a 200 with at least one byte is a miss and returns null.
        if (response != null && response.statusCode == 200 && response.data != null
                && response.data.length > 0) {
            Pair<String, String> contentTypeEncoding = NetworkUtils.parseContentType(response.contentType);
            if (contentTypeEncoding != null) {
                contentType = contentTypeEncoding.first;
                // An absent or unsupported charset leaves encoding null instead of failing the
                // response, and the MIME type is still used.
                if (contentTypeEncoding.second != null
                        && Charset.isSupported(contentTypeEncoding.second)) {
                    encoding = contentTypeEncoding.second;
                }
            }
            // The stream reads the stored array directly; ByteArrayInputStream makes no copy.
            webResponse = new WebResourceResponse(contentType, encoding, new ByteArrayInputStream(
                    response.data));
        }

        if (Logger.debug()) {
            Logger.d("MyWebViewClientV11", "interceptRequest take "
                    + (System.currentTimeMillis() - t) + " ms " + url + " "
                    + (webResponse != null ? "hit memory cache" : "miss"));
        }
        return webResponse;
    }
}
