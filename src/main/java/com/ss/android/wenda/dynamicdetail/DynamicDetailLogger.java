/*
 * Sends analytics events for the dynamic detail page through AppLogNewUtils.onEventV3. Each public
 * logging method parses the caller's extra JSON string with StringParseUtils.parseJsonObject, adds
 * its event-specific keys, and fires one named event. The exceptions are buildDetailParams, which
 * returns the object instead of sending it, and logBottomBanner, which hands a DiggEvent to
 * AnswerEventReporter. The private put helpers each replace a null object with a new JSONObject
 * and catch JSONException, printing it only in debug builds. Because of this they can be chained,
 * and the event is still sent when a key could not be added.
 */
package com.ss.android.wenda.dynamicdetail;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.wenda.analytics.AnswerEventReporter;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情页打点统计类
 */
public class DynamicDetailLogger {

    public static void onGoDetail(String extJson) {
        // The extras are sent exactly as parsed, with no keys added.
        AppLogNewUtils.onEventV3("go_detail", StringParseUtils.parseJsonObject(extJson));
    }

    public static void logStayPage(long stayTime, String extJson) {
        // stay_time is added as given, so the caller decides its unit.
        AppLogNewUtils.onEventV3("stay_page", putStayTime(StringParseUtils.parseJsonObject(extJson), stayTime));
    }

    public static void onClickMore(String extJson) {
        AppLogNewUtils.onEventV3("dynamic_detail_click_more", StringParseUtils.parseJsonObject(extJson));
    }

    /**
     * Builds the extras without sending them; keys set here replace any key of the same name that
     * the caller's JSON already held.
     */
    public static JSONObject buildDetailParams(String source, boolean isTop, String extJson) {
        JSONObject json = StringParseUtils.parseJsonObject(extJson);
        try {
            json.put("position", "detail");
            json.put("source", source);
            // When isTop is false, button_position is not removed, so any value carried in extJson
            // survives.
            if (isTop) {
                json.put("button_position", "top");
            }
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * The event name is rt_follow or rt_unfollow depending on isFollow. The helpers then overwrite
     * to_user_id, follow_type, position and source in that order, so these fixed values win over
     * the same keys in extJson.
     */
    public static void logFollow(boolean isFollow, String toUserId, String extJson) {
        JSONObject jsonObject = StringParseUtils.parseJsonObject(extJson);
        jsonObject = putToUserId(jsonObject, toUserId);
        jsonObject = putFollowType(jsonObject, "from_group");
        jsonObject = putPosition(jsonObject, "detail");
        jsonObject = putSource(jsonObject, "dynamic_detail_top");
        AppLogNewUtils.onEventV3(isFollow ? "rt_follow" : "rt_unfollow", jsonObject);
    }

    /**
     * tab_name is added on top of the caller's extras before the dynamic_enter_tab event is sent.
     */
    public static void logEnterTab(String tabName, String extJson) {
        AppLogNewUtils.onEventV3("dynamic_enter_tab",
                putTabName(StringParseUtils.parseJsonObject(extJson), tabName));
    }

    /**
     * comment_id and position "detail" are added, replacing the same keys if extJson carried them.
     */
    public static void logCommentDigg(String commentId, String extJson) {
        JSONObject json = StringParseUtils.parseJsonObject(extJson);
        json = putCommentId(json, commentId);
        json = putPosition(json, "detail");
        AppLogNewUtils.onEventV3("comment_digg", json);
    }

    /**
     * Same keys as logCommentDigg, sent under the reply event name.
     */
    public static void logReplyComment(String commentId, String extJson) {
        JSONObject json = StringParseUtils.parseJsonObject(extJson);
        json = putCommentId(json, commentId);
        json = putPosition(json, "detail");
        AppLogNewUtils.onEventV3("dynamic_detail_reply_comment", json);
    }

    /**
     * position is fixed to "detail", while source comes from the caller.
     */
    public static void logWriteButton(String source, String extJson) {
        JSONObject json = StringParseUtils.parseJsonObject(extJson);
        json = putPosition(json, "detail");
        json = putSource(json, source);
        AppLogNewUtils.onEventV3("dynamic_detail_write_button", json);
    }

    /**
     * Unlike the other methods, the raw extJson string goes to DiggEvent unparsed, and the digg
     * flag is passed to reportDigg to choose the report made there.
     */
    public static void logBottomBanner(boolean digg, String extJson) {
        AnswerEventReporter.DiggEvent event = new AnswerEventReporter.DiggEvent();
        event.setExtra(extJson);
        event.setPosition("detail");
        event.setSource("dynamic_bottom_banner");
        AnswerEventReporter.reportDigg(event, digg);
    }

    /**
     * Shared pattern for every put helper: a null object becomes a new JSONObject, the key is set,
     * and a JSONException is only printed in debug builds. The object is always returned so calls
     * can be chained.
     */
    private static JSONObject putStayTime(JSONObject jsonObject, long stayTime) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("stay_time", stayTime);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * userId is stored under to_user_id as given.
     */
    private static JSONObject putToUserId(JSONObject jsonObject, String userId) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("to_user_id", userId);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Stores follow_type; logFollow passes "from_group".
     */
    private static JSONObject putFollowType(JSONObject jsonObject, String followType) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("follow_type", followType);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Overwrites any position already present.
     */
    private static JSONObject putPosition(JSONObject jsonObject, String position) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("position", position);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Overwrites any source already present.
     */
    private static JSONObject putSource(JSONObject jsonObject, String source) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("source", source);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Stores tab_name for the enter-tab event.
     */
    private static JSONObject putTabName(JSONObject jsonObject, String tabName) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("tab_name", tabName);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Stores comment_id for the digg and reply events.
     */
    private static JSONObject putCommentId(JSONObject jsonObject, String commentId) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("comment_id", commentId);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
