package com.ss.android.newmedia.webview;

import android.webkit.WebViewClient;

/**
 * Base client of the app's WebViews; screens extend it with their page handling.
 */
public class SSWebViewClient extends WebViewClient {
}
