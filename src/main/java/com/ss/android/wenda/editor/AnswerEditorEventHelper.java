/*
 * Sends the answer editor's analytics events through AppLogNewUtils.onEventV3, each with a JSON
 * object holding its parameters: submit tapped, answer sent, editor left.
 */
package com.ss.android.wenda.editor;

import com.bytedance.common.utility.JsonUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class AnswerEditorEventHelper {

    /**
     * isEdit is 1 when an existing answer is sent again.
     */
    public static void logSubmitClick(String qid, int isEdit) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "qid", qid);
        JsonUtils.put(params, "is_edit", isEdit);
        AppLogNewUtils.onEventV3("answer_editor_submit", params);
    }

    public static void logSendSuccess(int hasImage, int isEdit) {
        JSONObject params = new JSONObject();
        // hasImage is passed on as a number under "has_pic", like is_edit.
        JsonUtils.put(params, "has_pic", hasImage);
        JsonUtils.put(params, "is_edit", isEdit);
        AppLogNewUtils.onEventV3("answer_editor_send_success", params);
    }

    public static void logExit(String gdExtJson) {
        JSONObject params = new JSONObject();
        // The extra JSON is logged as a plain string value, not merged into the parameters.
        JsonUtils.put(params, "gd_ext_json", gdExtJson);
        AppLogNewUtils.onEventV3("answer_editor_exit", params);
    }
}
