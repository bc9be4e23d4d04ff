/*
 * Gson model of the original_information object. Of its three string fields, only isOriginal can
 * be read from outside, and only Gson or this class can set it.
 */
package com.ss.android.wenda.editor.original

import com.google.gson.annotations.SerializedName

class OriginalInfo {
    @SerializedName("editable")
    private var editable: String? = "0"

    @SerializedName("is_original")
    var isOriginal: String? = "0"
        private set

    @SerializedName("message")
    private var message: String? = ""
}
