/*
 * Runnable that scrolls a WebView back to its top-left origin.
 */
package com.ss.android.wenda.mine.fragment

import android.webkit.WebView

internal class WebViewScrollTask(private val webView: WebView) : Runnable {

    override fun run() {
        webView.scrollTo(0, 0)
    }
}
