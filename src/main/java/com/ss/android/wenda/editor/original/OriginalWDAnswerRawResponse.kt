/*
 * Raw answer response extended with the original-content permission and original information.
 * RawAnswerFetcher parses responses into this type; each field is null when its key is absent.
 */
package com.ss.android.wenda.editor.original

import com.google.gson.annotations.SerializedName
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse

class OriginalWDAnswerRawResponse : WDAnswerRawResponse() {
    @SerializedName("original_data")
    var permission: OriginalPermission? = null

    @SerializedName("original_information")
    var originalInfo: OriginalInfo? = null
}
