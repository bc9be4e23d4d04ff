/*
 * Dropdown dialog for choosing between two sort orders, time and digg, placed just below an anchor
 * view at the top right of the window. The constructor inflates the layout, finds both options,
 * attaches one click handler and configures the window, so the dialog is ready to show. Callers
 * set a listener, then call showAtAnchor with the current order. A tap highlights the chosen
 * option, passes TIME or DIGG to the listener and closes the dialog.
 */
package com.ss.android.wenda.mine.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.article.base.ui.ActivityDialog
import com.ss.android.wenda.R

/**
 * 排序对话框
 */
class SortDialog(context: Activity, private val anchorView: View): ActivityDialog(context, R.style.report_dialog) {

    companion object {
        /**
         * These values are what showAtAnchor and updateSelection accept and what onSortSelected
         * receives.
         */
        const val TIME = 0
        const val DIGG = 1
    }

    private val contentView: View
    private lateinit var byTimeTv: TextView
    private lateinit var byDiggTv: TextView
    private var sortClickListener: OnSortClickListener? = null

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.user_answer_sort_dialog, null)
        setContentView(contentView)

        findViews()
        bindClickListeners()
        initWindow()
    }

    private fun findViews() {
        byTimeTv = contentView.findViewById(R.id.by_time_tv)
        byDiggTv = contentView.findViewById(R.id.by_digg_tv)
    }

    private fun bindClickListeners() {
        val listener = object : ThrottledClickListener() {

            override fun onThrottledClick(view: View?) {

                // A null view gives a null id, which matches neither option, so the dialog just
                // closes.
                view?.id.let {
                    if (it == R.id.by_time_tv) {
                        updateSelection(TIME)
                        sortClickListener?.onSortSelected(TIME)
                    } else if (it == R.id.by_digg_tv) {
                        updateSelection(DIGG)
                        sortClickListener?.onSortSelected(DIGG)
                    }
                }

                // Any tap on either option closes the dialog, including one that re-selects the
                // current order.
                dismiss()
            }
        }

        byTimeTv.setOnClickListener(listener)
        byDiggTv.setOnClickListener(listener)
    }

    private fun initWindow() {
        // With top-right gravity, attributes.x in showAtAnchor is an offset from the right edge
        // and y is an offset from the top.
        window.setGravity(Gravity.TOP or Gravity.RIGHT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes.alpha = 1.0f
        window.attributes.windowAnimations = 0
        window.attributes.dimAmount = 0.1f
    }

    fun showAtAnchor(type: Int) {
        val position = IntArray(2)
        anchorView.getLocationInWindow(position)
        val margin = UIUtils.dip2Px(context, 4.0f).toInt()
        val rightMargin = UIUtils.dip2Px(context, 12.0f).toInt()
        val statusBarHeight = UIUtils.getStatusBarHeight(context)

        val attributes = window.attributes
        attributes.x = rightMargin
        // Places the dialog 4dp under the anchor's bottom, less its bottom padding and the status
        // bar; e.g. anchor top 300px, height 100px, margin 8px at density 2, status bar 50px and
        // padding 10px give y = 300 + 100 + 8 - 50 - 10 = 348.
        attributes.y = position[1] + anchorView.height + margin - statusBarHeight - anchorView.paddingBottom
        window.attributes = attributes

        updateSelection(type)
        show()
    }

    fun setOnSortClickListener(onSortClickListener: OnSortClickListener) {
        sortClickListener = onSortClickListener
    }

    private fun updateSelection(type: Int) {
        // Any value other than TIME or DIGG leaves both options as they were.
        when(type) {
            TIME -> {
                byTimeTv.isSelected = true
                byDiggTv.isSelected = false
            }
            DIGG -> {
                byTimeTv.isSelected = false
                byDiggTv.isSelected = true
            }
        }
    }

    interface OnSortClickListener {
        fun onSortSelected(sortType: Int)
    }
}
