/*
 * Delivers raw-answer request results to the answer editor while holding it only weakly, so a
 * pending request does not keep the fragment alive. Results go to onAnswerResponse and failures to
 * hideLoading, and both are dropped if the fragment has already been collected.
 */
package com.ss.android.wenda.editor.request

import com.ss.android.wenda.editor.AnswerEditorFragment
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse
import java.lang.ref.WeakReference

class RawAnswerCallback {
    private var fragment: WeakReference<AnswerEditorFragment>?

    constructor(fragment: AnswerEditorFragment) {
        this.fragment = WeakReference(fragment)
    }

    fun deliverResult(body: WDAnswerRawResponse) {
        val editorFragment: AnswerEditorFragment? = fragment?.get()
        if (editorFragment != null) {
            editorFragment.onAnswerResponse(body)
        }
    }

    fun deliverFailure() {
        val editorFragment: AnswerEditorFragment? = fragment?.get()
        if (editorFragment != null) {
            editorFragment.hideLoading()
        }
    }
}
