// Stand-in for the maker's compatibility library: pauses and resumes a WebView.
package com.bytedance.common.util;

import android.webkit.WebView;

public class HoneyCombV11Compat {

    public static void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }
}
