package com.ss.android.newmedia.feedback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the feedback conversation: the user's feedback (type 0) or a reply to it
 * (type 1). newReplyFlag is 1 for a reply the user has not seen yet.
 */
public class FeedbackItem {
    public static final int TYPE_USER = 0;
    public static final int TYPE_REPLY = 1;

    public long id;
    public int type;
    public String content;
    public String imageUrl;
    public long timestamp;
    public int newReplyFlag;

    public static FeedbackItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FeedbackItem item = new FeedbackItem();
        item.id = json.optLong("id");
        item.type = json.optInt("type", TYPE_USER);
        item.content = json.optString("content", "");
        item.imageUrl = json.optString("image_url", "");
        item.timestamp = json.optLong("timestamp");
        item.newReplyFlag = json.optInt("new_reply", 0);
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
            json.put("content", content);
            json.put("image_url", imageUrl);
            json.put("timestamp", timestamp);
            json.put("new_reply", newReplyFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
