package com.ss.android.wenda.editor.original

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * The agreement's name in the statement dialog; a tap opens the agreement page.
 */
internal class AgreementLinkSpan(private val url: String, private val context: Context?) : ClickableSpan() {
    override fun onClick(widget: View) {
        OriginalUtils.openStatementPage(context, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
