/*
 * Contract between the answer editor fragment and its toolbar: image-count callbacks, deferred
 * editor tasks, attaching a panel view, show and hide notices, and panel and editor state queries.
 */
package com.ss.android.wenda.editor

import android.view.View
import com.ss.android.wenda.editor.base.BaseAnswerEditorFragment

interface EditorActionCallback {

    fun onItemSelected(changeId: Int, params: String)

    fun setImageCallback(callback: BaseAnswerEditorFragment.StringCallback)

    fun runOnEditorReady(task: Runnable)

    fun removeImageCallback(callback: BaseAnswerEditorFragment.StringCallback)

    fun attachPanelView(view: View)

    fun onEditorShown()

    fun onEditorHidden()

    fun isPanelShowing(): Boolean

    fun isEditorEnabled(): Boolean

}
