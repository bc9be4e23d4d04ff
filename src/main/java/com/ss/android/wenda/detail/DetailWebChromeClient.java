/*
 * Forwards WebView chrome events to a WebViewCallbacks receiver that is held only through a weak
 * reference. Progress, custom-view and structured console events go straight to the receiver. The
 * plain console message and the geolocation prompts go to the JS bridge object that the receiver
 * returns. Each handler reads the reference again on every call. It does nothing once the receiver
 * is gone or returns no bridge, except for structured console messages, which then fall back to
 * the superclass.
 */
package com.ss.android.wenda.detail;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.article.common.pinterface.detail.WebViewCallbacks;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.newmedia.webview.SSWebChromeClient;

import java.lang.ref.WeakReference;

public class DetailWebChromeClient extends SSWebChromeClient {

    /**
     * Weak, so this client never keeps the receiver alive by itself; get() can return null on any
     * later call.
     */
    private WeakReference<WebViewCallbacks> callbackRef;

    public DetailWebChromeClient(Fragment fragment, WebViewCallbacks callbacks) {
        super(fragment);
        callbackRef = new WeakReference<WebViewCallbacks>(callbacks);
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            callbacks.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
        // Only the logging depends on debug mode; the bridge check below runs at any log level.
        if (Logger.debug()) {
            Logger.d("DetailActivity", message + " -- line " + lineNumber);
        }
        // Any exception from the bridge's log check is swallowed, so it cannot leave this WebView
        // callback.
        try {
            WebViewCallbacks callbacks = callbackRef.get();
            WendaArticleJsObject jsBridge = callbacks != null ? callbacks.getJsBridge() : null;
            if (jsBridge != null) {
                jsBridge.checkLogMsg(message);
            }
        } catch (final Exception e) {
            // ignore
        }
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        WebViewCallbacks callbacks = callbackRef.get();
        // Returns true only when the receiver claims the message; otherwise the superclass
        // decides, including when the receiver has been collected.
        if (callbacks != null && callbacks.onConsoleMessage(consoleMessage)) {
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            callbacks.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            // Hiding a custom view is handed to the receiver's release() rather than to a matching
            // hide hook.
            callbacks.release();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        WebViewCallbacks callbacks = callbackRef.get();
        WendaArticleJsObject jsBridge = callbacks != null ? callbacks.getJsBridge() : null;
        if (jsBridge != null) {
            // The origin and prompt callback pass through unchanged, and answering the prompt is
            // left to the bridge.
            jsBridge.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        WebViewCallbacks callbacks = callbackRef.get();
        WendaArticleJsObject jsBridge = callbacks != null ? callbacks.getJsBridge() : null;
        if (jsBridge != null) {
            jsBridge.onGeolocationPermissionsHidePrompt();
        }
    }
}
