// Stand-in for the maker's utility library: the scale a WebView draws its content at.
package com.bytedance.common.util;

import android.webkit.WebView;

public class WebViewScaleUtils {

    /**
     * Pixels per CSS pixel of the page, so a content height from JavaScript times this is its height on screen.
     */
    @SuppressWarnings("deprecation")
    public static float getScale(WebView webView) {
        return webView.getScale();
    }
}
