package com.ss.android.wenda.editor.original

import com.google.gson.annotations.SerializedName

/**
 * Whether the user may declare an answer original, the least number of characters such an
 * answer needs, and the statement page shown for it.
 */
class OriginalPermission {
    @SerializedName("can_show_original")
    private var showOriginal: Int = 0

    @SerializedName("word_limit")
    var wordLimit: Int = 0

    @SerializedName("info")
    var info: StatementInfo? = null

    @SerializedName("default_original_info")
    private var defaultOriginalInfo: OriginalInfo? = null

    fun canShowOriginal(): Boolean = showOriginal > 0

    fun getDefaultOriginalInfo(): OriginalInfo? = defaultOriginalInfo

    class StatementInfo {
        @SerializedName("web_content_url")
        var webContentUrl: String? = ""
    }
}
