package com.ss.android.newmedia.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView settings the app's pages rely on.
 */
public class SSWebSettings {
    private boolean mHardwareAcceleration = true;

    public static SSWebSettings with(Context context) {
        return new SSWebSettings();
    }

    public SSWebSettings enableHardwareAcceleration(boolean enable) {
        mHardwareAcceleration = enable;
        return this;
    }

    /**
     * JavaScript and DOM storage on, pages fitted to the width, no zoom controls; without
     * hardware acceleration the WebView draws in software.
     */
    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (!mHardwareAcceleration) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The script to run on an ad's landing page: the server's ad script with {{ad_id}} filled in,
     * as a javascript: URL; null when there is no script.
     */
    public static String getAdJsCommand(String adJsConfig, long adId) {
        if (TextUtils.isEmpty(adJsConfig)) {
            return null;
        }
        String js = adJsConfig.replace("{{ad_id}}", String.valueOf(adId));
        return js.startsWith("javascript:") ? js : "javascript:" + js;
    }

    /**
     * Runs the server-sent script that detects pages altered in transit; nothing when there is
     * none. fromBrowser tells whether the page is the in-app browser's.
     */
    public static void invokeHijackJsCommand(WebView webView, String hijackJs, boolean fromBrowser) {
        if (webView == null || TextUtils.isEmpty(hijackJs)) {
            return;
        }
        webView.loadUrl(hijackJs.startsWith("javascript:") ? hijackJs : "javascript:" + hijackJs);
    }
}
