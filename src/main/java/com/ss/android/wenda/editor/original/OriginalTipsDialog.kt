/*
 * Dialog that shows an original-content statement in a WebView sized from a caller-supplied pixel
 * height. setAgreement stores the URL and texts, and onCreate reads them when it builds the views,
 * so setAgreement must run before the dialog is first shown. onStart switches between the
 * info-only layout and the agree-and-confirm layout. The page loads when the window gains focus.
 * Close, confirm and cancel all report through ConfirmListener.
 */
package com.ss.android.wenda.editor.original

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.article.base.ui.ActivityDialog
import com.ss.android.wenda.R
import com.ss.android.wenda.widget.MyWebViewV9

/**
 * isOriginal picks the layout: when true there is no checkbox or confirm button, so only close or
 * cancel can end the dialog.
 */
class OriginalTipsDialog(context: Activity, private val isOriginal: Boolean, dialogHeight: Float) : ActivityDialog(context) {


    private var agreeContainer: View? = null
    private var bottomImage: ImageView? = null
    private lateinit var agreeCheckBox: CheckBox

    private var webContentUrl = ""
    private var agreementDesc = ""
    private var agreementUrl = ""
    private var agreementName = ""
    private var buttonTitle = ""

    /**
     * Height in pixels, clamped by setWebHeight to the converted min and max dp bounds.
     */
    private var dialogHeight = dialogHeight
    private val whiteColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF)
    private val redColor = Color.argb(0xFF, 0xFF, 0xD1, 0xD1)
    private val layoutRes = R.layout.dialog_answer_origin_tips

    private var maxHeightDp = 500F
    private var minHeightDp = 100F

    private lateinit var knowButton: TextView
    private lateinit var closeView: ImageView
    private lateinit var agreeTextView: TextView
    private lateinit var webView: MyWebViewV9

    var listener: ConfirmListener? = null
        private set


    /**
     * Shared by the confirm and close views; handleCloseClick tells them apart by identity.
     */
    private val clickListener: ThrottledClickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(view: View?) {
            handleCloseClick(view)
        }
    }

    /**
     * setContentView must come before bindViews, and bindViews before setupListeners, because the
     * lateinit views are only assigned from the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        window?.setBackgroundDrawableResource(R.color.transparent)
        bindViews()
        setupListeners()
    }

    private fun bindViews() {
        agreeCheckBox = findViewById(R.id.right_origin_agree_checkbox)
        knowButton = findViewById(R.id.statement_know_text)
        closeView = findViewById(R.id.right_origin_close_view)
        agreeTextView = findViewById(R.id.agree_text)
        webView = findViewById(R.id.statement_content_webview)
        agreeContainer = findViewById(R.id.agree_statement)
        bottomImage = findViewById(R.id.answer_origin_bottom)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupListeners() {
        setCanceledOnTouchOutside(false)
        // The confirm button's selected state and white text track the checkbox; unchecked it
        // shows the red-tinted colour.
        agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            knowButton.isSelected = isChecked
            if (isChecked) {
                knowButton.setTextColor(whiteColor)
            } else {
                knowButton.setTextColor(redColor)
            }
        }
        knowButton.setOnClickListener(clickListener)
        closeView.setOnClickListener(clickListener)
        // Back press or any other cancel counts as not agreeing.
        setOnCancelListener { listener?.onResult(false) }
        // Uses the desc and name given to setAgreement; if either is empty the agreement text is
        // left as laid out.
        setupAgreementText(agreementDesc, agreementName)
        knowButton.text = buttonTitle
        webView.webViewClient = AgreementWebViewClient(context)
        setWebHeight(dialogHeight)
        webView.settings?.javaScriptEnabled = true

    }

    /**
     * Hands every link the page tries to open to the statement page opener and returns true, so
     * the dialog's WebView itself never navigates away.
     */
    private class AgreementWebViewClient(private val context: Context?) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let { pageUrl -> context?.let { OriginalUtils.openStatementPage(it, pageUrl) } }
            return true
        }
    }

    /**
     * Runs on every start, so the visibility always matches isOriginal even if the views were
     * changed in between.
     */
    override fun onStart() {
        super.onStart()
        if (isOriginal) {
            UIUtils.setViewVisibility(knowButton, View.GONE)
            UIUtils.setViewVisibility(agreeContainer, View.GONE)
            UIUtils.setViewVisibility(bottomImage, View.VISIBLE)
        } else {
            UIUtils.setViewVisibility(knowButton, View.VISIBLE)
            UIUtils.setViewVisibility(agreeContainer, View.VISIBLE)
            UIUtils.setViewVisibility(bottomImage, View.GONE)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Loads once on focus and again 100 ms later. Each load is skipped if the URL is empty or
        // the activity is no longer alive.
        if (hasFocus) {
            loadWebContent()
            OriginalUtils.runOnMainThreadDelayed({ loadWebContent() }, 100)
        }
    }

    private fun loadWebContent() {
        if (webContentUrl.isNotEmpty() && isActivityAlive()) {
            webView.loadUrl(webContentUrl)
        }
    }

    /**
     * Defaults let callers pass only the page URL, as OriginalDialogShower does; then no agreement
     * link or button title is set.
     */
    fun setAgreement(webContentUrl: String,
                     agreementDesc: String = "",
                     agreementName: String = "",
                     agreementURL: String = "",
                     buttonTitle: String = "") {
        this.webContentUrl = webContentUrl
        this.agreementDesc = agreementDesc
        agreementUrl = agreementURL
        this.agreementName = agreementName
        this.buttonTitle = buttonTitle
    }


    private fun handleCloseClick(view: View?) {
        when (view) {
            // Confirm only works while the checkbox is ticked; otherwise the tap is ignored and
            // the dialog stays open.
            knowButton -> if (agreeCheckBox.isChecked) {
                listener?.onResult(true)
                dismiss()
            }
            closeView -> {
                listener?.onResult(false)
                dismiss()
            }
        }
    }

    private fun setupAgreementText(desc: String, name: String) {
        if (desc.isEmpty() || name.isEmpty()) return
        // Only the name part becomes a link: with desc "Read " (5 chars) and name "Terms" the span
        // covers indices 5 to 10.
        val text = desc + name
        val ss = SpannableStringBuilder(text)
        val span = AgreementLinkSpan(agreementUrl, context)
        ss.setSpan(span, desc.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreeTextView.text = ss
        agreeTextView.movementMethod = LinkMovementMethod.getInstance()
        // Stops the link from flashing a highlight when tapped.
        OriginalUtils.disableHighlight(agreeTextView)

    }

    private fun setWebHeight(height: Float) {
        val min = UIUtils.dip2Px(context, minHeightDp)
        val max = UIUtils.dip2Px(context, maxHeightDp)
        // height is already in pixels, so it is compared against the converted bounds. If min
        // converts to 200 px and max to 1000 px, 1500 becomes 1000, 50 becomes 200 and 600 is
        // kept.
        val targetHeight = when {
            height < min -> min
            height > max -> max
            else -> height
        }
        val layoutParams = webView.layoutParams
        layoutParams.height = targetHeight.toInt()
        webView.layoutParams = layoutParams
    }

    /**
     * onResult(true) comes only from a confirm with the box ticked; close and cancel give false.
     */
    interface ConfirmListener {
        fun onResult(agreed: Boolean)
    }


}
