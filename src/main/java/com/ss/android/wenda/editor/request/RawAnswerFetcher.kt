/*
 * Posts the answer id and API params as form data to the raw-answer endpoint. The reply is parsed
 * into OriginalWDAnswerRawResponse and handed to RawAnswerCallback, which routes it to the editor
 * fragment. Parse failures follow the same path as network failures.
 */
package com.ss.android.wenda.editor.request

import com.bytedance.article.dex.impl.JsonParser
import com.bytedance.common.utility.StringUtils
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.ss.android.wenda.b.RetrofitManager
import com.ss.android.wenda.base.UploadApi
import com.ss.android.wenda.editor.original.OriginalWDAnswerRawResponse
import com.ss.android.wenda.api.page.ParamsMap
import com.ss.android.wenda.utils.WendaUtils

object RawAnswerFetcher {
    @JvmStatic
    fun fetchRawAnswer(mAnswerId: String, mApiParams: String, callback: RawAnswerCallback) {
        // An empty answer id sends no request and never calls the callback.
        if (StringUtils.isEmpty(mAnswerId)) {
            return
        }
        val parmasMap = ParamsMap()
        parmasMap.put("ansid", mAnswerId)
        parmasMap.put("api_param", mApiParams)
        val call = RetrofitManager.createService("", UploadApi::class.java)
                .uploadFile(-1, "/wenda/v1/answer/raw/", WendaUtils.toFormData(parmasMap))
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: SsResponse<String>?) {
                // A null response returns without calling either callback method, so the
                // fragment's loading state is left as is.
                if (response == null) {
                    return
                }
                val rawResponse = JsonParser.getInstance().fromJson(response.body(), OriginalWDAnswerRawResponse::class.java)
                // A body that parses to null is treated like a network failure, so the editor
                // still hides its loading state.
                if (rawResponse == null) {
                    onFailure(call, null)
                    return
                }
                callback.deliverResult(rawResponse)
            }

            override fun onFailure(call: Call<String>, throwable: Throwable?) {
                callback.deliverFailure()
            }
        })
    }
}
