/*
 * Carries one comment's data: a type fixed at construction plus mutable fields that stay null, or
 * zero for flag, until set.
 */
package com.ss.android.comment

import com.bytedance.article.common.ui.richtext.model.RichContent

data class CommentParams(val commentType: Int) {
    var userName: String? = null
    var groupId: String? = null
    var itemId: String? = null
    var replyToName: String? = null
    var replyToId: String? = null
    var flag: Int = 0
    var content: RichContent? = null
    var imageUrls: ArrayList<String>? = null
}
