/*
 * Shows a small dialog with one hide option, placed under an anchor view near the top-right of the
 * window. The constructor inflates the layout, finds the option's text view, binds its click
 * handler and then sets up the window, in that order. A click calls the optional listener and then
 * dismisses the dialog. The listener is read when the click happens, so it can be set at any time
 * before then. show() works out the vertical position from where the anchor sits just before the
 * dialog appears.
 */
package com.ss.android.article.wenda.feed.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.article.base.ui.ActivityDialog
import com.ss.android.article.wenda.feed.R

class HideDynamicDialog(context: Activity, anchor: View) : ActivityDialog(context, R.style.report_dialog) {

    private var hideClickListener: OnHideClickListener? = null
    private lateinit var hideDynamicTv: TextView
    private val anchor: View
    private val contentView: View

    init {
        this.anchor = anchor
        // With a null parent, the layout_* attributes on the layout's root are not applied. Width
        // and height come from setupWindow instead.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.hide_dynamic_dialog, null)
        setContentView(contentView)
        // initViews has to run before bindClickListener, because reading the lateinit
        // hideDynamicTv before it is assigned throws.
        initViews()
        bindClickListener()
        setupWindow()
    }

    private fun initViews() {
        hideDynamicTv = contentView.findViewById<TextView>(R.id.hide_dynamic_tv)!!
    }

    fun setOnHideClickListener(onHideClickListener: OnHideClickListener) {
        this.hideClickListener = onHideClickListener
    }

    private fun bindClickListener() {
        hideDynamicTv.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                (hideClickListener)?.onHide();
                dismiss()
            }
        })
    }

    interface OnHideClickListener {
        fun onHide()
    }


    private fun setupWindow() {
        val window = window ?: return
        // With RIGHT gravity, the x set in show() is measured in from the right edge, and y is
        // measured down from the top.
        window.setGravity(Gravity.TOP or Gravity.RIGHT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes.alpha = 1.0f
        window.attributes.windowAnimations = 0
        window.attributes.dimAmount = 0.1f
    }

    override fun show() {
        var anchorLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)
        val yOffset = UIUtils.dip2Px(context, 4.0f).toInt()
        val xOffset = UIUtils.dip2Px(context, 12.0f).toInt()
        val statusBarHeight = UIUtils.getStatusBarHeight(context)
        // Without a window the dialog is shown at its default position.
        val window = window ?: return super.show()
        val layoutParams = window.attributes
        layoutParams.x = xOffset
        // For example, anchor top 200, height 40, yOffset 12, status bar 72 and paddingBottom 10
        // give y = 200 + 40 + 12 - 72 - 10 = 170.
        layoutParams.y = anchorLocation[1] + anchor.height + yOffset - statusBarHeight - anchor.paddingBottom
        window.attributes = layoutParams
        super.show()
    }
}
