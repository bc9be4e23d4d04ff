/*
 * Shows a single-item popup centred above a toolbar anchor. Tapping its divider-line entry
 * forwards code 7 to the EditorActionCallback and does nothing else. Like the font popup, it holds
 * the PopupWindow only through a weak reference. show builds a new popup when that reference has
 * been collected, and dismiss and isShowing treat a cleared reference as nothing to do.
 */
package com.ss.android.wenda.editor.popup

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.wenda.R
import com.ss.android.wenda.editor.EditorActionCallback
import java.lang.ref.WeakReference

class MorePopup(private val context: Context?, private val callback: EditorActionCallback?) {

    private var popupRef: WeakReference<PopupWindow>? = null

    private fun createPopup(): PopupWindow {
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.tabbar_more_popup_layout, null) as LinearLayout
        // Measured up front so show can use measuredWidth and measuredHeight for centring and
        // vertical placement.
        contentView.measure(0, 0)
        val res = context?.resources
        val popupWindow = PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false)
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        UIUtils.setViewBackgroundWithPadding(contentView,
                res?.getDrawable(R.drawable.addpopupicon_edit))

        val lineTxt = contentView.findViewById<TextView>(R.id.txt_divider_line)
        // Unlike the font popup, no format state is read back after this tap.
        lineTxt.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(7, "")
            }
        })

        popupRef = WeakReference(popupWindow)
        return popupWindow
    }

    fun show(anchor: View) {
        if (context is Activity) {
            // Returns early for a finishing Activity, since a window cannot be added for it.
            if (context.isFinishing) {
                return
            }
        }
        // Reuses the live popup, or builds one when the weak reference is empty.
        val popup = popupRef?.get() ?: createPopup()
        val pos = IntArray(2)
        anchor.getLocationOnScreen(pos)
        val res = context?.resources
        val verticalDistance: Int = res?.getDimensionPixelSize(R.dimen.tabbar_popoup_verticle_distance) ?: 0
        val contentView = popup.contentView
        if (contentView != null) {
            // Centres the popup horizontally on the anchor. For example, an anchor at x 500 with
            // width 100 and a popup width of 300 give 500 + 50 - 150 = 400.
            var x = pos[0] + anchor.width / 2 - contentView.measuredWidth / 2
            // Puts the popup's bottom above the anchor's top, less verticalDistance, as in the
            // font popup.
            var y = pos[1] + anchor.paddingTop - contentView.measuredHeight + contentView.paddingBottom - verticalDistance
            // Clamped at 0 when the anchor sits close to the left or top edge of the screen.
            x = if (x > 0) x else 0
            y = if (y > 0) y else 0
            val anim = AnimationUtils.loadAnimation(context, R.anim.toolbar_popup_bottom_in)
            if (anim != null) {
                contentView.startAnimation(anim)
            }
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
        }
    }

    fun isShowing(): Boolean {
        val popup = popupRef?.get()
        if (popup != null && popup.isShowing) {
            return true
        }
        return false
    }

    fun dismiss() {
        val popup = popupRef?.get()
        if (popup != null && popup.isShowing) {
            popup.dismiss()
        }
    }
}
