/*
 * Builds and sends analytics events for the answer detail screen. The favorite event goes straight
 * to AppLogNewUtils with a JSON payload built from the common params. The digg and bury events go
 * through AnswerEventReporter with position "detail" and source "answer_detail". In each method,
 * selected picks the event name or the direction of the action.
 */
package com.ss.android.wenda.detail

import com.bytedance.article.common.utils.StringParseUtils
import com.ss.android.article.wenda.analytics.AnswerEventReporter
import com.ss.android.common.lib.AppLogNewUtils
import org.json.JSONException

object AnswerDetailEvents {
    @JvmStatic
    fun reportFavoriteClick(selected: Boolean, mGroupId: String?, isRanking: Int, mDetailCommonParams: String?) {
        val eventBurialObject = StringParseUtils.parseJsonObject(mDetailCommonParams)
        // A failed put is swallowed, so the event is still sent with whatever fields were added
        // before the failure.
        try {
            eventBurialObject.put("group_id", mGroupId)
            eventBurialObject.put("is_ranking", isRanking)
        } catch (exception: JSONException) {
        }
        val eventName: String
        // selected true logs "answer_detail_favorite_button"; false logs the unfavorite name.
        if (selected) {
            eventName = "answer_detail_favorite_button"
        } else {
            eventName = "answer_detail_unfavorite_button"
        }
        AppLogNewUtils.onEventV3(eventName, eventBurialObject)
    }

    @JvmStatic
    fun reportAnswerEvent(selected: Boolean, mGroupId: String?, isRanking: Int, mDetailCommonParams: String?) {
        // isRanking is sent as its decimal string, so 1 becomes "1", and selected is passed to
        // reportDigg unchanged.
        val diggEvent = AnswerEventReporter.DiggEvent()
        diggEvent.extra = mDetailCommonParams
        diggEvent.groupId = mGroupId
        diggEvent.position = "detail"
        diggEvent.source = "answer_detail"
        diggEvent.isRanking = isRanking.toString()
        AnswerEventReporter.reportDigg(diggEvent, selected)
    }

    @JvmStatic
    fun reportAnswerShareEvent(selected: Boolean, mGroupId: String?, isRanking: Int, mDetailCommonParams: String?) {
        // Sends a BuryEvent, not a share event, with the same fields as the digg path, and passes
        // selected to reportBury.
        val buryEvent = AnswerEventReporter.BuryEvent()
        buryEvent.extra = mDetailCommonParams
        buryEvent.groupId = mGroupId
        buryEvent.position = "detail"
        buryEvent.source = "answer_detail"
        buryEvent.isRanking = isRanking.toString()
        AnswerEventReporter.reportBury(buryEvent, selected)
    }
}
