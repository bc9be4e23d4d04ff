package com.ss.android;

import android.webkit.WebViewClient;

import com.ss.android.newmedia.activity.browser.BrowserWebController;

/**
 * The app's browser pieces, for modules that show web pages.
 */
public interface BrowserServiceProvider {
    WebViewClient createWebViewClient();

    BrowserWebController createBrowserFragment();
}
