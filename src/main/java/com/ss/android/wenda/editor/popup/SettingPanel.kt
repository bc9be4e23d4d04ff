/*
 * Builds the answer editor's settings panel from an inflated layout and exposes the states of its
 * comment and sync switches to the caller. The constructor inflates the view only when a context
 * is given, then binds and sets up the child views. With a null context every child view stays
 * null and both switch getters report false. The sync row is hidden because setupViews sets
 * syncEnabled to false. The original-content tip icon opens a dialog using the limit and
 * OriginalPermission that configure supplies.
 */
package com.ss.android.wenda.editor.popup

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.common.ui.view.SwitchButton
import com.ss.android.newmedia.helper.prefs.AppPreferences
import com.ss.android.wenda.R
import com.ss.android.wenda.editor.original.OriginalDialogShower
import com.ss.android.wenda.editor.original.OriginalPermission

/**
 * 设置界面
 */

class SettingPanel(context: Context?) {

    companion object

    private var syncPgcSwitch: SwitchButton? = null
    private var forbidCommentSwitch: SwitchButton? = null
    private var tabbarLine: View? = null
    private var syncLayout: View? = null
    private var answerOriginalLayout: View? = null
    private var answerOriginalTipsIcon: View? = null
    private var originalCallback: OriginalPermission? = null
    private var originTipsText: TextView? = null
    /**
     * Controls both the sync row's visibility and whether saveSyncPgc writes the preference;
     * setupViews sets it to false.
     */
    private var syncEnabled: Boolean = false
    val rootView: View?
    private var limit = 300
    private var originalManager: OriginalDialogShower = OriginalDialogShower()

    init {
        // rootView must be assigned before bindViews runs, since every lookup there goes through
        // it.
        rootView = if (context != null)
            LayoutInflater.from(context).inflate(R.layout.tabbar_setting_layout, null)
        else null
        bindViews()
        setupViews()
    }

    private fun bindViews() {
        syncPgcSwitch = rootView?.findViewById(R.id.sync_pgc_switcher)
        forbidCommentSwitch = rootView?.findViewById(R.id.forbid_comment_switcher)
        tabbarLine = rootView?.findViewById(R.id.tabbar_line)
        syncLayout = rootView?.findViewById(R.id.sync_layout)
        answerOriginalLayout = rootView?.findViewById(R.id.answer_original_layout)
        answerOriginalTipsIcon = rootView?.findViewById(R.id.answer_original_tips_icon)
        originTipsText = rootView?.findViewById(R.id.origin_tips_text)

    }

    private fun setupViews() {
        syncEnabled = false
        // The row and its divider line follow the same flag, so they are shown or hidden together,
        // and the saved switch state is loaded only when they are shown.
        syncLayout?.setVisibility(if (syncEnabled) View.VISIBLE else View.GONE)
        tabbarLine?.setVisibility(if (syncEnabled) View.VISIBLE else View.GONE)
        if (syncEnabled) {
            syncPgcSwitch?.isChecked = AppPreferences.getInstance().getBoolean("answer_forward_pgc", false)
        }
        applySwitchStyle()
        answerOriginalTipsIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Copied to a local so the null check and the showDialog call see the same value.
                // Taps before configure supplies a callback are ignored.
                val channelCallback = originalCallback
                if (channelCallback != null) {
                    val activity = view?.context

                    // The dialog needs an Activity, taken from the tapped view's context; any
                    // other context type is skipped.
                    if (activity is Activity) {
                        originalManager.showDialog(activity, channelCallback, limit)
                    }
                }
            }
        })
    }

    private fun applySwitchStyle() {
        syncPgcSwitch?.setThumbResource(R.drawable.button_switch_all)
        syncPgcSwitch?.setTrackResource(R.drawable.mine_preference_switch_track)
        forbidCommentSwitch?.setThumbResource(R.drawable.button_switch_all)
        forbidCommentSwitch?.setTrackResource(R.drawable.mine_preference_switch_track)
    }

    /**
     * A missing switch counts as off.
     */
    private fun isSwitchOn(switch : SwitchButton?): Boolean {
        return switch != null && switch.isChecked
    }

    fun isForbidComment(): Boolean = isSwitchOn(forbidCommentSwitch)

    fun isSyncPgc():Boolean = isSwitchOn(syncPgcSwitch)

    /**
     * Written under the same key that setupViews reads, and only while syncEnabled is true.
     */
    fun saveSyncPgc() {
        if (syncEnabled) {
            AppPreferences.getInstance().putBoolean("answer_forward_pgc", isSyncPgc())
        }
    }

    fun setForbidCommentChecked(checked: Boolean) {
        forbidCommentSwitch?.isChecked = checked
    }

    fun setOriginalLayoutVisible(visible: Boolean) {
        UIUtils.setViewVisibility(answerOriginalLayout, if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Must be called before the tip icon is tapped for the dialog to appear; otherwise the limit
     * also stays at 300.
     */
    fun configure(limit: Int, callback: OriginalPermission?) {
        this.limit = limit
        this.originalCallback = callback
    }

    /**
     * Replaces the tips text with a fixed label; does nothing when the text view was not found.
     */
    fun showDeclaredTip() {
        originTipsText?.text = "已声明"
    }

}
