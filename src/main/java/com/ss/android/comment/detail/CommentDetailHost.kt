/*
 * Defines what a comment detail screen supplies to its items: a context, impression tracking, a
 * shared view pool and extra JSON. It also defines callbacks for an item being bound, shown and
 * hidden, and a digg-state query and setter for each comment.
 */
package com.ss.android.comment.detail

import android.content.Context
import android.view.View
import com.bytedance.article.common.impression.ImpressionCallback
import com.ss.android.action.comment.model.CommentImpression
import com.ss.android.article.base.feature.app.impression.TTImpressionManager
import com.ss.android.comment.CardViewPool
import com.ss.android.comment.digg.ReplyItemHolder
import org.json.JSONObject

interface CommentDetailHost {
    val context: Context
    val impressionTracker: ImpressionCallback
    val impressionManager: TTImpressionManager
    val viewPool: CardViewPool<View>
    val extraJson: JSONObject

    fun onCommentBound(holder: ReplyItemHolder)
    fun onCommentShown(holder: ReplyItemHolder)
    fun onCommentHidden(holder: ReplyItemHolder)

    fun isCommentDigged(comment: CommentImpression): Boolean
    fun setCommentDigged(comment: CommentImpression)
}
