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

/**
 * Forwards to WebViewCallbacks held weakly, so this client does not keep the host alive. After the
 * host is collected, each call does nothing.
 */
public class DetailWebChromeClient extends SSWebChromeClient {

    private WeakReference<WebViewCallbacks> callbackRef;

    public DetailWebChromeClient(Fragment fragment, WebViewCallbacks callbacks) {
        super(fragment);
        callbackRef = new WeakReference<WebViewCallbacks>(callbacks);
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        WebViewCallbacks w = callbackRef.get();
        if (w != null) {
            w.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
        if (Logger.debug()) {
            Logger.d("DetailActivity", message + " -- line " + lineNumber);
        }
        // Console messages also go to the JS bridge's checkLogMsg. Its exceptions are dropped so
        // logging cannot break the page.
        try {
            WebViewCallbacks w = callbackRef.get();
            WendaArticleJsObject o = w != null ? w.getJsBridge() : null;
            if (o != null) {
                o.checkLogMsg(message);
            }
        } catch (final Exception e) {
            // ignore
        }
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        WebViewCallbacks w = callbackRef.get();
        // The callbacks decide first. Returning true consumes the message; otherwise the default
        // handling runs.
        if (w != null && w.onConsoleMessage(consoleMessage)) {
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        WebViewCallbacks w = callbackRef.get();
        if (w != null) {
            w.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        WebViewCallbacks w = callbackRef.get();
        if (w != null) {
            // Hiding a custom view calls release on the callbacks.
            w.release();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // Geolocation prompts go to the JS bridge. Without one, the permission callback is never
        // answered.
        WebViewCallbacks w = callbackRef.get();
        WendaArticleJsObject o = w != null ? w.getJsBridge() : null;
        if (o != null) {
            o.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        WebViewCallbacks w = callbackRef.get();
        WendaArticleJsObject o = w != null ? w.getJsBridge() : null;
        if (o != null) {
            o.onGeolocationPermissionsHidePrompt();
        }
    }
}
