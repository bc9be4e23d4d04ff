/*
 * Helpers for the original-content feature: main-thread dispatch, JS-bridged web views, the
 * word-limit alert before publishing, and opening the statement page in an in-app browser. The
 * delayed runner always posts through a new main-looper Handler. The immediate runner runs inline
 * when already on the main thread.
 */
package com.ss.android.wenda.editor.original

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.UiThread
import android.view.View
import android.widget.TextView
import com.ss.android.article.wenda.activity.WDRootActivity
import com.ss.android.theme.ThemeConfig
import com.ss.android.wenda.common.CommonBrowserFragment
import com.ss.android.wenda.widget.MyWebViewV9

object OriginalUtils {
    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        // On the main thread the block runs synchronously; from any other thread it is queued and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.invoke()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post(MainThreadTask(block))
        }
    }

    @JvmStatic
    fun runOnMainThreadDelayed(block: () -> Unit, delayMillis: Long) {
        // Always posts, even from the main thread, so the block never runs before delayMillis
        // passes.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(MainThreadTask(block), delayMillis)
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    @UiThread
    @JvmStatic
    fun setupJsWebView(webview: MyWebViewV9, url: String, callback: ((Int) -> Unit)?) {
        if (url.isEmpty()) return
        webview.webViewClient = JsWebViewClient()
        webview.settings?.javaScriptEnabled = true
        // Removing the named interface first means repeated setup on the same view leaves only the
        // newest callback bound.
        webview.removeJavascriptInterface("RightOriginWebviewJSFunction")
        // JavaScript interface calls arrive off the main thread. This wrapper drops non-positive
        // heights and forwards the rest to the main thread, so callback can touch views.
        val wrappedCallback: (Int) -> Unit = fun(contentHeight: Int) {
            if (contentHeight > 0) {
                runOnMainThread {
                    callback?.invoke(contentHeight)
                }
            }
        }
        webview.addJavascriptInterface(RightOriginJsInterface(wrappedCallback), "RightOriginWebviewJSFunction")
        webview.loadUrl(url)
    }

    @JvmStatic
    fun showOriginalAlert(isOriginal: Boolean, isDeclared: Boolean, permission: OriginalPermission, wordCount: Int, activity: Activity?, callback: (Boolean, Boolean) -> Unit) {
        val wordLimit = permission.wordLimit
        if (!isOriginal) {
            callback(true, false)
            return
        }
        if (wordCount >= wordLimit) {
            callback(true, true)
            return
        }

        // With no usable activity the callback is never invoked.
        if (activity == null || activity.isFinishing) return
        val builder = ThemeConfig.getThemedAlertDlgBuilder(activity)
        if (isDeclared) {
            builder.setTitle("无法发布回答")
            builder.setMessage("已声明原创的回答，正文字数大于${wordLimit}")
            builder.setPositiveButton("") { _, _ -> callback(false, false) }
        } else {
            builder.setTitle("无法声明原创")
            builder.setMessage("${wordLimit}字，直接发布将无法享受原创权益")
            builder.setPositiveButton("") { _, _ -> callback(true, false) }
            builder.setNegativeButton("") { _, _ -> callback(false, false) }
        }
        builder.show()
    }

    @JvmStatic
    fun disableHighlight(view: View?) {
        (view as? TextView)?.highlightColor = 0
    }

    @JvmStatic
    fun openStatementPage(context: Context?, url: String) {
        if (context == null) return
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("title", "")
        bundle.putBoolean("extra_show_right_icon", false)
        bundle.putBoolean("show_title_divider", false)
        bundle.putBoolean("enable_pull_refresh", true)
        bundle.putBoolean("bundle_hide_progressbar", true)
        // Opens the URL in CommonBrowserFragment inside WDRootActivity, with pull-to-refresh on
        // and the right icon, title divider and progress bar turned off.
        WDRootActivity.start(context, CommonBrowserFragment::class.java, bundle)
    }
}
