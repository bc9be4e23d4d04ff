package com.ss.android.wenda.tiwen;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TiWenLogger {

    public static void logDescriptionCount(int count) {
        JSONObject params = new JSONObject();
        put(params, "description_count", count);
        AppLogNewUtils.onEventV3("ask_question_add_description", params);
    }

    public static void logStep(String step) {
        JSONObject params = new JSONObject();
        put(params, "step", step);
        AppLogNewUtils.onEventV3("ask_question_step", params);
    }

    public static void logSameQuestionDialogShow() {
        AppLogNewUtils.onEventV3("ask_question_same_question_show", null);
    }

    public static void logSubmit(int contentLength, int titleLength, int imageCount, String qid,
                                 int isEdit, int valid, boolean fromDuplicateDialog) {
        JSONObject params = new JSONObject();
        put(params, "content_length", contentLength);
        put(params, "title_length", titleLength);
        put(params, "pic_count", imageCount);
        put(params, "qid", qid);
        put(params, "is_edit", isEdit);
        put(params, "valid", valid);
        put(params, "from_same_question_dialog", fromDuplicateDialog ? 1 : 0);
        AppLogNewUtils.onEventV3("ask_question_submit", params);
    }

    public static void logSucceed(int imageCount, int hasContent, String qid) {
        JSONObject params = new JSONObject();
        put(params, "pic_count", imageCount);
        put(params, "has_description", hasContent);
        put(params, "qid", qid);
        AppLogNewUtils.onEventV3("ask_question_success", params);
    }

    public static void logSimilarQuestionClick(int position, int hasAnswer, int hasImage, String type,
                                               String enterFrom, String title) {
        JSONObject params = new JSONObject();
        put(params, "position", position);
        put(params, "has_answer", hasAnswer);
        put(params, "has_pic", hasImage);
        put(params, "click_type", type);
        put(params, "enter_from", enterFrom);
        put(params, "title", title);
        AppLogNewUtils.onEventV3("ask_question_similar_click", params);
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
    }
}
