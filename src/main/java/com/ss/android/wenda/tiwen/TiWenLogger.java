package com.ss.android.wenda.tiwen;

import com.bytedance.common.utility.JsonUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class TiWenLogger {

    public static void logDescriptionCount(int count) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "description_count", count);
        AppLogNewUtils.onEventV3("ask_question_add_description", params);
    }

    public static void logStep(String step) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "step", step);
        AppLogNewUtils.onEventV3("ask_question_step", params);
    }

    public static void logSameQuestionDialogShow() {
        AppLogNewUtils.onEventV3("ask_question_same_question_show", null);
    }

    public static void logSubmit(int contentLength, int titleLength, int imageCount, String qid,
                                 int isEdit, int valid, boolean fromDuplicateDialog) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "content_length", contentLength);
        JsonUtils.put(params, "title_length", titleLength);
        JsonUtils.put(params, "pic_count", imageCount);
        JsonUtils.put(params, "qid", qid);
        JsonUtils.put(params, "is_edit", isEdit);
        JsonUtils.put(params, "valid", valid);
        JsonUtils.put(params, "from_same_question_dialog", fromDuplicateDialog ? 1 : 0);
        AppLogNewUtils.onEventV3("ask_question_submit", params);
    }

    public static void logSucceed(int imageCount, int hasContent, String qid) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "pic_count", imageCount);
        JsonUtils.put(params, "has_description", hasContent);
        JsonUtils.put(params, "qid", qid);
        AppLogNewUtils.onEventV3("ask_question_success", params);
    }

    public static void logSimilarQuestionClick(int position, int hasAnswer, int hasImage, String type,
                                               String enterFrom, String title) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "position", position);
        JsonUtils.put(params, "has_answer", hasAnswer);
        JsonUtils.put(params, "has_pic", hasImage);
        JsonUtils.put(params, "click_type", type);
        JsonUtils.put(params, "enter_from", enterFrom);
        JsonUtils.put(params, "title", title);
        AppLogNewUtils.onEventV3("ask_question_similar_click", params);
    }
}
