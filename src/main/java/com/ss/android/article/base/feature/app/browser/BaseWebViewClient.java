package com.ss.android.article.base.feature.app.browser;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.hijack.HijackInterceptHelper;

/**
 * The app's default WebView client: requests on the hijack block list are answered with an empty
 * body, everything else loads as usual.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = url != null ? HijackInterceptHelper.interceptRequest(view, Uri.parse(url)) : null;
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = request != null ? HijackInterceptHelper.interceptRequest(view, request.getUrl()) : null;
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }
}
