/*
 * Callback contract that relays WebView and WebChromeClient events: progress, errors, page start
 * and finish, history updates, custom views and console messages. It also has hooks for URL
 * override and request interception, and an accessor for a JS bridge object. The nested
 * NoOpWebViewCallbacks implements every method with an empty body or a neutral return value of
 * false or null, so a subclass can override only the events it handles.
 */
package com.bytedance.article.common.pinterface.detail;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.newmedia.web.WebInterceptResponse;

public interface WebViewCallbacks {

	void release();
	
	void onProgressChanged(WebView view, int newProgress);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	boolean shouldOverrideUrl(WebView view, String url);

	void onPageStarted(WebView view, String url);

	void onPageFinished(WebView view, String url);

	/**
	 * The final modifier on an interface parameter does not bind implementers, and
	 * NoOpWebViewCallbacks leaves it off.
	 */
	WebInterceptResponse shouldInterceptRequest(final String url);

	void onUpdateHistory(WebView view, String url, boolean saveInHistory, boolean isReload);

	void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

	boolean onConsoleMessage(ConsoleMessage consoleMessage);

	WendaArticleJsObject getJsBridge();

    /**
     * Because it is declared inside an interface, this class is implicitly static and public, so
     * it can be instantiated without an enclosing instance.
     */
    public class NoOpWebViewCallbacks implements WebViewCallbacks {
		@Override
        public void release() {

        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            // Always false, so this implementation never claims any URL.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public WebInterceptResponse shouldInterceptRequest(String url) {
            // No intercept response is supplied for any URL.
            return null;
        }

        @Override
        public void onUpdateHistory(WebView view, String url, boolean saveInHistory, boolean isReload) {

        }

        @Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

		}

		@Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returns false for every console message, whatever its content.
            return false;
        }

        @Override
        public WendaArticleJsObject getJsBridge() {
            // No JS bridge object exists here, and callers always get null.
            return null;
        }
    }
}
