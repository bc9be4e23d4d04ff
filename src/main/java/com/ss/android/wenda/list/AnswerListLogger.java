/*
 * Builds analytics payloads for actions on answer-list cells and sends them through
 * AppLogNewUtils.onEventV3. Each public method parses the caller's extra string into a JSONObject,
 * then chains the private append helpers; each helper adds one key and returns the same object, so
 * the keys pile up on a single payload. The digg and bury methods instead fill AnswerEventReporter
 * event builders. buildAnswerCellExtras produces the cell keys but returns them rather than
 * sending them.
 */
package com.ss.android.wenda.list;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.wenda.analytics.AnswerEventReporter;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListLogger {
    public static void logFollow(String toUserId, String groupId, int isRanking, String extra) {
        String eventName = "rt_follow";
        // Reading inside out: extra is parsed, then source "answer_list_answer_cell", position
        // "answer_list", to_user_id, follow_type "from_group", group_id and is_ranking are added,
        // so for extra {"a":1} the event carries a plus those six keys.
        AppLogNewUtils.onEventV3(eventName, appendIsRanking(appendGroupId(appendFollowType(appendToUserId(appendPosition(appendSource(StringParseUtils.parseJsonObject(extra), "answer_list_answer_cell"), "answer_list"), toUserId), "from_group"), groupId), isRanking));
    }

    public static void logUnfollow(String toUserId, String groupId, int isRanking, String extra) {
        String eventName = "rt_unfollow";
        // Same payload as logFollow, sent under rt_unfollow.
        AppLogNewUtils.onEventV3(eventName, appendIsRanking(appendGroupId(appendFollowType(appendToUserId(appendPosition(appendSource(StringParseUtils.parseJsonObject(extra), "answer_list_answer_cell"), "answer_list"), toUserId), "from_group"), groupId), isRanking));
    }

    public static void logDiggAnswer(boolean isDigg, String groupId, int isRanking, String extra) {
        AnswerEventReporter.DiggEvent builder = new AnswerEventReporter.DiggEvent();
        builder.setExtra(extra);
        builder.setGroupId(groupId);
        builder.setPosition("answer_list");
        builder.setSource("answer_list_answer_cell");
        // is_ranking goes in as a string here, while the JSON helpers below store it as an int.
        builder.setIsRanking(String.valueOf(isRanking));
        AnswerEventReporter.reportDigg(builder, isDigg);
    }

    public static void logBuryAnswer(boolean isBury, String groupId, int isRanking, String extra) {
        AnswerEventReporter.BuryEvent builder = new AnswerEventReporter.BuryEvent();
        builder.setExtra(extra);
        builder.setGroupId(groupId);
        builder.setPosition("answer_list");
        builder.setSource("answer_list_answer_cell");
        builder.setIsRanking(String.valueOf(isRanking));
        AnswerEventReporter.reportBury(builder, isBury);
    }

    public static void logCommentClick(String groupId, int isRanking, String extra) {
        JSONObject json = StringParseUtils.parseJsonObject(extra);
        AppLogNewUtils.onEventV3("question_click_comment", appendIsRanking(appendPosition(appendSource(appendGroupId(json, groupId), "answer_list_answer_cell"), "answer_list"), isRanking));
    }

    public static void logPictureClick(String groupId, String extra) {
        JSONObject json = StringParseUtils.parseJsonObject(extra);
        // Picture clicks carry only group_id and position "list", with no source or is_ranking.
        AppLogNewUtils.onEventV3("cell_click_picture", appendPosition(appendGroupId(json, groupId), "list"));
    }

    /**
     * Every append helper has this shape: a null input gets a new JSONObject, the key is put,
     * replacing any value the extra already had under that key, and a JSONException is swallowed,
     * with its stack trace printed only in debug builds, so the object is returned either way.
     */
    private static JSONObject appendSource(JSONObject json, String source) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("source", source);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private static JSONObject appendPosition(JSONObject json, String position) {
        JSONObject obj = json;
        if (json == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("position", position);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private static JSONObject appendToUserId(JSONObject json, String toUserId) {
        JSONObject obj = json;
        if (json == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("to_user_id", toUserId);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private static JSONObject appendFollowType(JSONObject json, String followType) {
        JSONObject obj = json;
        if (json == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("follow_type", followType);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private static JSONObject appendGroupId(JSONObject json, String groupId) {
        JSONObject obj = json;
        if (json == null) {
            obj = new JSONObject();
        }
        try {
            // org.json's put removes the key when the value is null, so a null groupId leaves no
            // group_id in the payload.
            obj.put("group_id", groupId);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private static JSONObject appendIsRanking(JSONObject json, int isRanking) {
        JSONObject obj = json;
        if (json == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("is_ranking", isRanking);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static JSONObject buildAnswerCellExtras(String extra, String groupId, int isRanking) {
        // Same keys as logCommentClick, in a different order, returned rather than sent.
        return appendIsRanking(appendSource(appendPosition(appendGroupId(StringParseUtils.parseJsonObject(extra), groupId), "answer_list"), "answer_list_answer_cell"), isRanking);
    }
}
