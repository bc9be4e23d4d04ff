package com.ss.android.common.app;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * Workarounds for WebView bugs, switched by server settings: -1 not set (the workaround applies),
 * 0 off, anything else on.
 */
public class WebViewTweaker {
    private static int sTweakWebviewBug = -1;
    private static int sTweakWebviewDeviceMotion = -1;
    private static int sTweakWebviewDrawingCache = -1;

    public static void setTweakWebviewBug(int value) {
        sTweakWebviewBug = value;
    }

    public static void setTweakWebviewDeviceMotion(int value) {
        sTweakWebviewDeviceMotion = value;
    }

    public static void setTweakWebviewDrawingCache(int value) {
        sTweakWebviewDrawingCache = value;
    }

    /**
     * The hack patches the WebCore thread of the pre-Chromium WebView (before API 19); it is not
     * applied in this build, so nothing changes.
     */
    public static void tryTweakWebCoreHandler(boolean hack, boolean hackZte, boolean hackAll) {
    }

    /**
     * When the page's activity is finishing, loading stops and the WebView is paused, so a page
     * being closed does not keep running scripts or sensors.
     */
    public static void tweakPauseIfFinishing(Context context, WebView webView) {
        if (webView == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
            return;
        }
        if (sTweakWebviewBug != 0) {
            webView.stopLoading();
            webView.onPause();
        }
        if (sTweakWebviewDeviceMotion != 0) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    /**
     * Takes the WebView out of its parent and destroys it; the caller must not use it afterwards.
     */
    public static void clearWebviewOnDestroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (sTweakWebviewDrawingCache != 0) {
            webView.setDrawingCacheEnabled(false);
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }
}
