/*
 * Sends analytics events for one video item through MobClickCombiner; setParams stores the tag,
 * item and ids that every later send reads, and nothing is sent until it has stored an item whose
 * group id is positive.
 */
package com.ss.android.video;

import android.content.Context;

import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.model.ItemIdInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoEventLogger {
    protected Context context;
    protected String eventTag;
    protected ItemIdInfo itemInfo;
    protected long sourceId;
    protected long subjectId;
    
    public VideoEventLogger(Context context) {
        this.context = context;
    }
    
    /**
     * Overwrites all four fields together, so one logger can be pointed at another item; it must
     * be called before any send.
     */
    public void setParams(String eventTag, ItemIdInfo itemInfo, long sourceId, long subjectId) {
        this.eventTag = eventTag;
        this.itemInfo = itemInfo;
        this.sourceId = sourceId;
        this.subjectId = subjectId;
    }
    
    /**
     * Sends nothing when itemInfo is null or its group id is zero or negative; a JSONException
     * while filling the extras is swallowed and the event still goes out with the fields already
     * added.
     */
    public void sendEvent(String eventName) {
        if (itemInfo != null && itemInfo.mGroupId > 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("item_id", itemInfo.mItemId);
                object.put("aggr_type", itemInfo.mAggrType);
                object.put("video_subject_id", subjectId);
            } catch (JSONException e) {
            }
            MobClickCombiner.onEvent(context, eventTag, eventName, itemInfo.mGroupId, sourceId, object);
        }
    }
    
    /**
     * Uses the fixed tag "video" instead of eventTag; isFeed picks the event name and isPortrait
     * the fullscreen_type.
     */
    public void sendFullscreenEvent(boolean isFeed, boolean isPortrait) {
        if (itemInfo != null && itemInfo.mGroupId > 0) {
            String eventName = isFeed ? "feed_fullscreen" : "detail_fullscreen"; 
            JSONObject object = new JSONObject();
            try {
                object.put("item_id", itemInfo.mItemId);
                object.put("aggr_type", itemInfo.mAggrType);
                object.put("video_subject_id", subjectId);
                object.put("fullscreen_type", isPortrait ? "portrait" : "landscape");
            } catch (JSONException e) {
            }
            MobClickCombiner.onEvent(context, "video", eventName, itemInfo.mGroupId, sourceId, object);
        }
    }
    
    /**
     * Ignores id and isLog and forwards only the event name.
     */
    @Deprecated
    public void sendLegacyEvent(String event, long id, boolean isLog) {
        sendEvent(event);
    }
}
