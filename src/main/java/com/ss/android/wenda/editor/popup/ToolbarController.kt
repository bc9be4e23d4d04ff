/*
 * Drives the answer editor toolbar's image, font, more and settings buttons. The constructor casts
 * the fragment to AnswerEditorFragment and EditorActionCallback, either of which may be null, and
 * builds the three menus. Each click first clears the selected state of all three highlightable
 * buttons and closes menus or panels, then opens its own target and marks its button selected. As
 * a result, at most one button stays highlighted after a click. The settings getters and setters
 * delegate to SettingPanel.
 */
package com.ss.android.wenda.editor.popup

import android.content.Context
import android.content.DialogInterface
import android.os.Message
import android.support.v4.app.Fragment
import android.view.View
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.account.helper.KeyboardUtils
import com.ss.android.article.base.app.AppData
import com.ss.android.common.dialog.AlertDialog
import com.ss.android.common.lib.MobClickCombiner
import com.ss.android.media.image.MediaNavigator
import com.ss.android.wenda.R
import com.ss.android.wenda.editor.AnswerEditorFragment
import com.ss.android.wenda.editor.EditorActionCallback
import com.ss.android.wenda.editor.EditorUtils
import com.ss.android.wenda.editor.base.BaseAnswerEditorFragment
import com.ss.android.wenda.editor.original.OriginalPermission

class ToolbarController(fragment: Fragment, private val mRootView: View, private val mReadOnly: Boolean) : WeakHandler.IHandler {

    private lateinit var toolbarView: View
    private lateinit var toolbarTopView: View
    private lateinit var selectedImageBtn: View
    private lateinit var fontBtn: View
    private lateinit var moreBtn: View
    private lateinit var settingBtn: View

    /**
     * Each dialog is created on first need and reused on later calls.
     */
    private var imageConfirmDialog: AlertDialog? = null
    private var lowVersionDialog: AlertDialog? = null

    /**
     * Null when the fragment is not an AnswerEditorFragment; editorCallback is null when it does
     * not implement EditorActionCallback.
     */
    private val editorFragment: AnswerEditorFragment?
    private val editorCallback: EditorActionCallback?
    private val context: Context?
    private val handler: WeakHandler = WeakHandler(this)
    private val fontMenu: FontPopup
    private val moreMenu: MorePopup
    private val settingsMenu: SettingPanel

    /**
     * Views must be found before the read-only hiding and listener binding, since both touch the
     * lateinit button fields.
     */
    init {
        this.editorFragment = fragment as? AnswerEditorFragment
        this.editorCallback = fragment as? EditorActionCallback
        this.context = fragment.context
        this.fontMenu = FontPopup(context, editorCallback)
        this.moreMenu = MorePopup(context, editorCallback)
        this.settingsMenu = SettingPanel(context)
        initViews()
        hideTabsIfReadOnly()
        bindClickListeners()
    }

    /**
     * Height of the icon row only, read live from the view, so it is 0 before layout.
     */
    val toolbarHeight: Int
        get() = toolbarTopView.height

    private fun initViews() {
        toolbarView = mRootView.findViewById(R.id.tool_bar)
        toolbarTopView = mRootView.findViewById(R.id.tabbar_icon_view)
        selectedImageBtn = mRootView.findViewById(R.id.selected_image)
        fontBtn = mRootView.findViewById(R.id.tabbar_font_btn)
        moreBtn = mRootView.findViewById(R.id.tabbar_more_btn)
        settingBtn = mRootView.findViewById(R.id.tabbar_setting_btn)
    }

    /**
     * Read-only mode hides image, font and more, and leaves settings visible.
     */
    private fun hideTabsIfReadOnly() {
        if (mReadOnly) {
            selectedImageBtn!!.visibility = View.GONE
            fontBtn!!.visibility = View.GONE
            moreBtn!!.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        selectedImageBtn!!.setOnClickListener { onAddImageClick() }
        fontBtn!!.setOnClickListener { onFontClick() }
        moreBtn!!.setOnClickListener { onMoreClick() }
        settingBtn!!.setOnClickListener { onSettingClick() }
    }

    private fun onAddImageClick() {
        resetSelectedState()
        dismissAllMenus()
        // Reached only if the hidden image button is still clicked; it shows the low-version hint
        // instead of adding images.
        if (mReadOnly) {
            showLowVersionDialog()
            return
        }
        MobClickCombiner.onEvent(context, "write_answer", "add_img")
        EditorUtils.reportImageClick()
        if (editorCallback != null) {
            // The editor answers with its current image count as a string. A null or unparseable
            // value counts as 0, so "50" opens the limit dialog and "3" opens the chooser.
            editorCallback!!.setImageCallback(object : BaseAnswerEditorFragment.StringCallback {
                override fun onResult(string: String?) {
                    var num = 0
                    try {
                        num = Integer.parseInt(string)
                    } catch (ignore: NumberFormatException) {
                    }

                    // the editor already holds the maximum number of images
                    if (num >= 50) {
                        MobClickCombiner.onEvent(context, "write_answer", "add_img_more")
                        showImageConfirmDialog()
                    } else {
                        MediaNavigator.openChooser(editorFragment, 1, "mEventName", null, 1)
                    }
                }
            })
        }
    }

    /**
     * Acts as a toggle: a second click while the menu is showing closes it and clears the
     * highlight.
     */
    private fun onFontClick() {
        resetSelectedState()
        dismissPanels()
        if (fontMenu.isShowing()) {
            fontMenu.dismiss()
            fontBtn!!.isSelected = false
        } else {
            dismissAllMenus()
            if (editorCallback != null && editorCallback!!.isEditorEnabled()) {
                fontMenu.show(fontBtn)
            } else {
                val v = fontBtn
                handler.postDelayed({ fontMenu.show(v) }, 250)
            }
            // Calls requestFontState on the font menu right after it is shown or scheduled.
            hideFontMenu()
            fontBtn!!.isSelected = true
        }
    }

    /**
     * Same toggle as the font button, without the font-state request.
     */
    private fun onMoreClick() {
        resetSelectedState()
        dismissPanels()
        if (moreMenu.isShowing()) {
            moreMenu.dismiss()
            moreBtn!!.isSelected = false
        } else {
            dismissAllMenus()
            if (editorCallback != null && editorCallback!!.isEditorEnabled()) {
                moreMenu.show(moreBtn)
            } else {
                val v = moreBtn
                handler.postDelayed({ moreMenu.show(v) }, 250)
            }
            moreBtn!!.isSelected = true
        }
    }

    /**
     * If the panel is already showing, the editor is told it is shown and the button is
     * deselected. Otherwise the keyboard is hidden when the editor is enabled, and the settings
     * view is attached.
     */
    private fun onSettingClick() {
        resetSelectedState()
        dismissAllMenus()
        if (editorCallback != null && editorCallback!!.isPanelShowing()) {
            editorCallback!!.onEditorShown()
            settingBtn!!.isSelected = false
        } else {
            if (editorCallback != null && editorCallback!!.isEditorEnabled()) {
                KeyboardUtils.hideKeyboard(context)
            }
            val ac = editorFragment?.activity
            // A missing activity does not block attaching; only a finishing activity does.
            if (ac == null || !ac.isFinishing) {
                val panel = settingsMenu.rootView
                if (panel != null) {
                    editorCallback?.attachPanelView(panel)
                }
            }
            settingBtn!!.isSelected = true
        }
    }

    fun dismissAllMenus() {
        fontMenu.dismiss()
        moreMenu.dismiss()
    }

    /**
     * Public so the editor can clear all three highlights from outside the toolbar.
     */
    fun resetSelectedState() {
        if (fontBtn!!.isSelected) {
            fontBtn!!.isSelected = false
        }
        if (moreBtn!!.isSelected) {
            moreBtn!!.isSelected = false
        }
        if (settingBtn!!.isSelected) {
            settingBtn!!.isSelected = false
        }
    }

    fun clearSettingSelected() {
        if (settingBtn!!.isSelected) {
            settingBtn!!.isSelected = false
        }
    }

    fun isSettingSelected(): Boolean {
        return settingBtn!!.isSelected
    }

    fun hideFontMenu() {
        fontMenu.requestFontState()
    }

    /**
     * Sets the panel's forbid-comment check; isSettingsEnabled reads the same flag back.
     */
    fun setSettingsEnabled(isForbid: Boolean) {
        settingsMenu.setForbidCommentChecked(isForbid)
    }

    fun isSettingsEnabled(): Boolean {
        return settingsMenu.isForbidComment()
    }

    /**
     * Sets the original-layout visibility, while isSettingsVisible reads the sync-PGC flag
     * instead.
     */
    fun setSettingsVisible(isSync: Boolean) {
        settingsMenu.setOriginalLayoutVisible(isSync)
    }

    fun isSettingsVisible(): Boolean {
        return settingsMenu.isSyncPgc()
    }

    /**
     * Persists the panel's sync-PGC state.
     */
    fun hideSettings() {
        settingsMenu.saveSyncPgc()
    }

    fun refreshSettings() {
        settingsMenu.showDeclaredTip()
    }

    /**
     * Hands the status and permission to the settings panel to configure its options.
     */
    fun applyOriginalPermission(status: Int, originPermission: OriginalPermission) {
        settingsMenu.configure(status, originPermission)
    }

    /**
     * Does nothing without a callback. A showing panel is answered with onEditorShown, and a
     * disabled editor with onEditorHidden.
     */
    private fun dismissPanels() {
        if (editorCallback != null) {
            if (editorCallback!!.isPanelShowing()) {
                editorCallback!!.onEditorShown()
            } else if (editorCallback == null || !editorCallback!!.isEditorEnabled()) {
                editorCallback!!.onEditorHidden()
            }
        }
    }

    /**
     * The only button is a confirm with no listener attached.
     */
    private fun showLowVersionDialog() {
        if (lowVersionDialog == null) {
            val builder = AppData.inst().buildAlertDialog(context)!!
            builder.setMessage(R.string.answer_editor_low_version_hint)
            builder.setPositiveButton(R.string.ss_confirm, null as DialogInterface.OnClickListener?)
            lowVersionDialog = builder.create()
        }
        lowVersionDialog?.show()
    }

    /**
     * Shown when the editor reports 50 or more images.
     */
    private fun showImageConfirmDialog() {
        if (imageConfirmDialog == null) {
            val builder = AppData.inst().buildAlertDialog(context)!!
            builder.setMessage(R.string.answer_editor_img_confirm_content)
            builder.setPositiveButton(R.string.ss_confirm, null as DialogInterface.OnClickListener?)
            imageConfirmDialog = builder.create()
        }
        imageConfirmDialog?.show()
    }

    companion object {}

    override fun handleMsg(msg: Message?) {

    }
}
