/*
 * A Retrofit callback that passes the fetched originality permission to an AnswerEditorFragment
 * held by a weak reference, so a pending request does not keep the fragment alive.
 */
package com.ss.android.wenda.editor.original

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.ss.android.wenda.api.entity.SimpleApiResponse
import com.ss.android.wenda.editor.AnswerEditorFragment
import java.lang.ref.WeakReference

/**
 * Hands the fetched permission to the editor, unless the editor is gone by then.
 */
class OriginalPermissionCallback(fragment: AnswerEditorFragment) : Callback<SimpleApiResponse<OriginalPermission>> {
    private val fragmentRef = WeakReference(fragment)

    override fun onResponse(call: Call<SimpleApiResponse<OriginalPermission>>?, response: SsResponse<SimpleApiResponse<OriginalPermission>>?) {
        // A missing response, body or data ends here without touching the editor.
        val permission = response?.body()?.data ?: return
        val fragment = fragmentRef.get() ?: return
        // Skips a fragment that is still referenced but no longer added to its activity.
        if (fragment.isAdded) {
            fragment.setPermission(permission)
        }
    }

    /**
     * Failures are ignored, and the editor keeps whatever permission it already had.
     */
    override fun onFailure(call: Call<SimpleApiResponse<OriginalPermission>>?, t: Throwable?) {
    }
}
