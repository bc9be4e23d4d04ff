package com.ss.android.wenda.editor.original

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the statement page's own links inside the small web view.
 */
internal class JsWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }
}
