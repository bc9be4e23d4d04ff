/*
 * Converts a feed RecommendUserCell into RecommendFollowData by copying its user list, add-friend
 * schema and title. A null cell yields an empty instance, never null.
 */
package com.ss.android.article.wenda.recommend

import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData
import com.ss.android.wenda.api.entity.feed.RecommendUserCell

object RecommendFollowFactory {

    @JvmStatic
    fun toFollowData(cell: RecommendUserCell?): RecommendFollowData {
        val followData = RecommendFollowData()
        cell?.let {
            followData.reco_follow_users = it.user_list
            followData.add_friend_schema = cell.add_friend_schema
            followData.recommend_title = cell.title
            return followData
        } ?: return followData
    }
}
