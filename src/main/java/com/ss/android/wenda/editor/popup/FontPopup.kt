/*
 * Shows a small non-focusable formatting popup above an editor toolbar anchor, with six buttons
 * that each forward their own fixed integer code to the EditorActionCallback. After a tap, once
 * the editor reports ready, requestFontState asks the callback for a JSON string and marks each
 * button selected when its key holds "1". The PopupWindow is held only through a weak reference.
 * When it has been collected, show builds a new one with createPopup, and dismiss, isShowing and
 * the state refresh do nothing. The callback may be null, and every call on it is then skipped.
 */
package com.ss.android.wenda.editor.popup

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.wenda.R
import com.ss.android.wenda.editor.EditorActionCallback
import com.ss.android.wenda.editor.base.BaseAnswerEditorFragment.StringCallback
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class FontPopup(private val context: Context?, private val callback: EditorActionCallback?) {

    /**
     * Weak, so this object does not keep the popup's view tree alive. Every method treats a
     * cleared reference as "no popup".
     */
    private var popupRef: WeakReference<PopupWindow>? = null

    private fun createPopup(): PopupWindow {
        // Inflated with no parent, so the popup's size comes from the WRAP_CONTENT values given to
        // the PopupWindow below.
        val contentView = LayoutInflater.from(context).inflate(R.layout.tabbar_font_popup_layout,
                null) as LinearLayout
        // Measuring with 0, 0 (an unspecified spec) fills measuredHeight before the popup is ever
        // laid out. show needs that height to place the popup above the anchor.
        contentView.measure(0, 0)
        val res = context?.resources
        // The last argument false makes the popup non-focusable, so the editor keeps input focus
        // while it is open.
        val popupWindow = PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false)
        // A transparent background; the visible frame comes from the drawable set on the content
        // view next.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        UIUtils.setViewBackgroundWithPadding(contentView,
                res?.getDrawable(R.drawable.textpopupicon_edit))
        val fontTitle = contentView.findViewById<TextView>(R.id.font_title_view)
        val fontBold = contentView.findViewById<TextView>(R.id.font_bold_view)
        val fontUnderLine = contentView.findViewById<TextView>(R.id.font_under_line_view)
        val fontReference = contentView.findViewById<TextView>(R.id.font_reference_view)
        val fontOrderList = contentView.findViewById<TextView>(R.id.font_order_list_view)
        val fontUnorderList = contentView.findViewById<TextView>(R.id.font_unorder_list_view)
        // Each button sends its code with an empty string, then waits for runOnEditorReady before
        // refreshing the highlight, so the state is read only once the editor reports ready.
        fontTitle.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(4, "");
                callback?.runOnEditorReady {
                    requestFontState()
                }
            }
        })
        fontBold.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(1, "");
                callback?.runOnEditorReady {
                    requestFontState()
                }
            }
        })
        fontUnderLine.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(2, "");
                callback?.runOnEditorReady {
                    requestFontState()
                }
            }
        })
        fontReference.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(3, "");
                callback?.runOnEditorReady {
                    requestFontState()
                }
            }
        })
        fontOrderList.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(5, "");
                callback?.runOnEditorReady {
                    requestFontState()
                }
            }
        })
        fontUnorderList.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                callback?.onItemSelected(6, "")
                callback?.runOnEditorReady {
                    requestFontState()
                }
            }
        })
        // Stored only after all listeners are wired, so any popup found through popupRef is fully
        // set up.
        popupRef = WeakReference(popupWindow)
        return popupWindow
    }

    fun show(anchor: View) {
        // Adding a window for a finishing Activity fails with a bad window token, so the call
        // returns early. A non-Activity context skips this check.
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
        }
        // Reuses the live popup, or builds one when the weak reference was cleared or never set.
        val popup = popupRef?.get() ?: createPopup()
        val pos = IntArray(2)
        anchor.getLocationOnScreen(pos)
        val res = context?.resources
        val verticalDistance: Int = res?.getDimensionPixelSize(R.dimen
                .tabbar_popoup_verticle_distance) ?: 0
        val horizontalDistance: Int = res?.getDimensionPixelSize(R.dimen
                .tabbar_popoup_horizontal_distance) ?: 0
        val contentView = popup.contentView
        if (contentView != null) {
            // x does not depend on the anchor's screen x: the popup sits a fixed distance from the
            // left edge of the screen, minus the content's left padding.
            var x = horizontalDistance - contentView.paddingLeft
            // Puts the popup's bottom just above the anchor. For example, anchor top 1800,
            // paddingTop 0, measured height 120, paddingBottom 10 and verticalDistance 20 give
            // 1800 - 120 + 10 - 20 = 1670.
            var y = pos[1] + anchor.getPaddingTop() - contentView.measuredHeight + contentView.paddingBottom - verticalDistance
            // Negative results, from an anchor near the top or large paddings, are clamped to 0 so
            // the popup starts on screen.
            x = if (x > 0) x else 0
            y = if (y > 0) y else 0
            // The entry animation runs on the content view rather than through a PopupWindow
            // animation style, and it starts just before showAtLocation.
            val anim = AnimationUtils.loadAnimation(context, R.anim.toolbar_popup_bottom_in)
            if (anim != null) {
                contentView.startAnimation(anim)
            }
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
        }
    }


    fun dismiss() {
        val popup = popupRef?.get()
        if (popup != null && popup.isShowing) {
            popup.dismiss()
        }
    }

    fun isShowing(): Boolean {
        val popup = popupRef?.get()
        if (popup != null && popup.isShowing) {
            return true
        }
        return false
    }

    /**
     * Asks the callback for the editor's current format state through a StringCallback and
     * repaints the six buttons from the result.
     */
    fun requestFontState() {
        callback?.removeImageCallback(object: StringCallback{
            override fun onResult(result: String?) {
                // Null, empty or unparsable results leave the buttons unchanged. Parse errors are
                // printed only when Logger.debug() is true.
                if (result.isNullOrEmpty()) {
                    return
                }
                val json: JSONObject
                try {
                    json = JSONObject(result)
                } catch (e: JSONException) {
                    if (Logger.debug()) {
                        e.printStackTrace()
                    }
                    return
                }

                // The popup may have been dismissed or collected by the time the result arrives,
                // so the buttons are updated only while it is still showing.
                val popup = popupRef?.get()
                if (popup != null && popup.isShowing) {
                    val contentView = popup.contentView
                    val fontTitle = contentView?.findViewById<TextView>(R.id.font_title_view)
                    val fontBold = contentView?.findViewById<TextView>(R.id.font_bold_view)
                    val fontUnderLine = contentView?.findViewById<TextView>(R.id.font_under_line_view)
                    val fontReference = contentView?.findViewById<TextView>(R.id.font_reference_view)
                    val fontOrderList = contentView?.findViewById<TextView>(R.id.font_order_list_view)
                    val fontUnorderList = contentView?.findViewById<TextView>(R.id.font_unorder_list_view)
                    // Each key maps to one button. A key missing from the JSON clears that
                    // button's selection.
                    setOptionSelected(fontTitle, json, "h1")
                    setOptionSelected(fontBold, json, "bold")
                    setOptionSelected(fontUnderLine, json, "underline")
                    setOptionSelected(fontReference, json, "blockquote")
                    setOptionSelected(fontOrderList, json, "orderedList")
                    setOptionSelected(fontUnorderList, json, "unorderedList")
                }
            }
        } )
    }

    /**
     * A button is selected only when its key's value is the string "1"; a missing key never
     * matches, so it deselects. A null view or null JSON is ignored.
     */
    private fun setOptionSelected(view: TextView?, json: JSONObject?, key: String) {
        if (view != null && json != null) {
            if (!TextUtils.isEmpty(key)) {
                view.setSelected(TextUtils.equals("1", json.optString(key)))
            }
        }
    }
}
