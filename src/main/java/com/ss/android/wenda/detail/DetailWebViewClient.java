/*
 * Sends WebView navigation events to a weakly held WebViewCallbacks receiver, usually after the
 * base client has seen them. Resource loads are offered to the JS bridge for a schema check, and
 * the receiver alone decides URL overrides. A history update also wipes the back/forward list once
 * for a page flagged through a view tag. Request interception stays with the superclass here, and
 * subclasses compare requests against baseUrl.
 */
package com.ss.android.wenda.detail;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.article.common.pinterface.detail.WebViewCallbacks;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.browser.BaseWebViewClient;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;

import java.lang.ref.WeakReference;

public class DetailWebViewClient extends BaseWebViewClient {

    /**
     * Page URL that request interception matches against; volatile so that a write on one thread
     * is seen by the thread running shouldInterceptRequest.
     */
    protected volatile String baseUrl;
    /**
     * Shared with subclasses; when the receiver has been collected, each forwarding callback
     * becomes a no-op.
     */
    protected final WeakReference<WebViewCallbacks> callbackRef;

    public DetailWebViewClient(WebViewCallbacks callbacks) {
        callbackRef = new WeakReference<WebViewCallbacks>(callbacks);
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        if (Logger.debug()) {
            // Only non-HTTP URLs are logged, which keeps ordinary resource loads out of the debug
            // output.
            if (!HttpUtils.isHttpUrl(url)) {
                Logger.d("MyWebViewClient", "onLoadResource " + url);
            }
        }
        WebViewCallbacks callbacks = callbackRef.get();
        WendaArticleJsObject jsBridge = callbacks != null ? callbacks.getJsBridge() : null;
        if (jsBridge != null) {
            try {
                // Exceptions from the schema check are dropped so that one URL cannot break
                // resource loading.
                jsBridge.checkBridgeSchema(url);
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            callbacks.onPageStarted(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        WebViewCallbacks callbacks = callbackRef.get();
        // With no receiver this returns false, and the WebView loads the URL itself.
        return callbacks != null ? callbacks.shouldOverrideUrl(view, url) : false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            callbacks.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            callbacks.onPageFinished(view, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (Logger.debug()) {
            Logger.v("MyWebViewClient", "doUpdateVisitedHistory " + url + " " + isReload);
        }
        AppDownloadUtils.debugWebHistory(view, "MyWebViewClient", "updateHistory");

        // 清理WebView历史记录
        String originalUrl = view.getOriginalUrl();
        // A page is flagged by storing its original URL under the clear-history tag. When it
        // commits, its history is wiped and the tag is nulled, so later navigations keep their
        // history.
        if (originalUrl != null && originalUrl.equals(view.getTag(R.id.webview_clear_history_key))) {
            // clearHistory runs only when there is a back or forward entry to drop.
            if (view.canGoBack() || view.canGoForward()) {
                view.clearHistory();
            }
            view.setTag(R.id.webview_clear_history_key, null);
            AppDownloadUtils.debugWebHistory(view, "MyWebViewClient", "updateHistory-clear");
        }

        WebViewCallbacks callbacks = callbackRef.get();
        if (callbacks != null) {
            // The last argument is true only on this view's first history update, because the tag
            // is set to TRUE right after the call. For example, the first load passes true and
            // each later update passes false.
            callbacks.onUpdateHistory(view, url, isReload,
                    view.getTag(R.id.webview_history_key) != Boolean.TRUE);
        }
        view.setTag(R.id.webview_history_key, Boolean.TRUE);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * Both interception overloads defer to the base client; MemoryCacheWebViewClient replaces the
     * String overload.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }
}
