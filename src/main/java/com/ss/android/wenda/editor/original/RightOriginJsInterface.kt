package com.ss.android.wenda.editor.original

import android.webkit.JavascriptInterface

/**
 * Added to the statement page as "RightOriginWebviewJSFunction"; the page reports the height its
 * content needs.
 */
internal class RightOriginJsInterface(private val callback: (Int) -> Unit) {
    @JavascriptInterface
    fun onContentHeight(height: Int) {
        callback(height)
    }
}
