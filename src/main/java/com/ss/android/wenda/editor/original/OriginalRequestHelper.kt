/*
 * Fetches the originality permission through the app's Retrofit service factory and measures the
 * editor's text length for the originality rule. Both results arrive asynchronously through
 * callbacks.
 */
package com.ss.android.wenda.editor.original

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.http.GET
import com.ss.android.wenda.api.entity.SimpleApiResponse
import com.ss.android.wenda.api.network.ApiServiceFactory
import com.ss.android.wenda.editor.base.BaseAnswerEditorFragment

object OriginalRequestHelper {

    interface OriginalApi {
        @GET("/wenda/v1/original/permission/")
        fun fetchPermission(): Call<SimpleApiResponse<OriginalPermission>>
    }

    @JvmStatic
    fun fetchPermission(callback: Callback<SimpleApiResponse<OriginalPermission>>) {
        // If no service is created, nothing is enqueued and the callback is never called.
        ApiServiceFactory.createService("", OriginalApi::class.java)?.fetchPermission()?.enqueue(callback)
    }

    /**
     * Hands the callback the number of characters the editor holds, which decides whether an
     * answer declared original may be sent.
     */
    @JvmStatic
    fun checkAuthorization(fragment: BaseAnswerEditorFragment<*>?, callback: (Int) -> Unit) {
        // With no fragment, the callback is never called.
        if (fragment == null) {
            return
        }
        fragment.fetchEditorText(object : BaseAnswerEditorFragment.StringCallback {
            override fun onResult(value: String?) {
                // Null text counts as 0. The length is the string's UTF-16 character count.
                callback(value?.length ?: 0)
            }
        })
    }
}
