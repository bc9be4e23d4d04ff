/*
 * Reports Q&A image-upload and post-question or post-answer failures to
 * MonitorToutiao.monitorStatusAndDuration, and logs the same fields when Logger.debug() is on.
 * Error codes become text through getErrorTips, which uses fixed texts for local negative codes
 * and resource strings from getErrorStringRes for the rest. They become a monitor status through
 * toMonitorStatus. The JsonError entry points take the code and tips from a response JSON, or use
 * -2 when a throwable is given. The ErrorCode entry points derive the tips from the code. Both
 * kinds feed the matching NetworkError method, which builds and sends the payload.
 */
package com.ss.android.wenda.utils;

import android.text.TextUtils;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.wenda.base.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WendaMonitorHelper {

    /**
     * @param imageSize       图片大小
     * @param imageUri        图片Uri
     * @param imageType       图片格式
     */
    public static void reportImageUploadError(int result, int errorCode, String exception,
                                              long imageSize, String imageUri, int imageType) {

        // Unlike the other reporters, this one sends the caller's result argument as the status
        // instead of deriving it from errorCode; errorCode only supplies the tips text.
        String errorTips = getErrorTips(errorCode);

        JSONObject categoryJsonObject = new JSONObject();
        try {
            // error_code is stored as a string. Putting a null value removes the key in org.json,
            // so a null exception, or null tips for errorCode 0, leaves that key out.
            categoryJsonObject.put("error_code", String.valueOf(errorCode));
            categoryJsonObject.put("error_tips", errorTips);
            categoryJsonObject.put("exception", exception);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject metricJsonObject = new JSONObject();
        try {
            metricJsonObject.put("image_size", imageSize);
            metricJsonObject.put("image_uri", imageUri);
            metricJsonObject.put("image_type", imageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MonitorToutiao.monitorStatusAndDuration("wenda_image_upload_error",
                result, categoryJsonObject, metricJsonObject);

        if (Logger.debug()) {
            Logger.d("WDBaseMonitorHelper", "wenda_image_upload_error" + ":\t"
                    + "error_code = " + errorCode + "\t"
                    + "error_tips = " + errorTips + "\t"
                    + "exception = " + exception + "\t"
                    + "image_size = " + imageSize + "\t"
                    + "image_uri = " + imageUri + "\t"
                    + "image_type = " + imageType);

        }
    }

    /**
     * Type 1 selects the question service and type 2 the answer service; any other type leaves the
     * service name empty and the report is still sent. Example: type 2 with errorCode 13 goes to
     * "wenda_postanswer_image_upload" with the ss_error_connect_timeout text and status 1.
     */
    public static void reportImageUploadStatus(int type, int errorCode) {
        String serviceName = "";
        if (type == 1) { // 发布提问
            serviceName = "wenda_postquestion_image_upload";
        } else if (type == 2) { // 发布回答
            serviceName = "wenda_postanswer_image_upload";
        }

        String errorTips = getErrorTips(errorCode);
        int result = toMonitorStatus(errorCode);

        JSONObject categoryJson = new JSONObject();
        try {
            categoryJson.put("error_code", String.valueOf(errorCode));
            categoryJson.put("error_tips", errorTips);
        } catch (JSONException e) {
        }

        // This event carries no metric object.
        MonitorToutiao.monitorStatusAndDuration(serviceName, result, categoryJson, null);

        if (Logger.debug()) {
            Logger.d("WDBaseMonitorHelper", serviceName + ":\t"
                    + "status = " + result + "\t"
                    + "error_code = " + errorCode + "\t"
                    + "error_tips = " + errorTips);
        }
    }

    /**
     * Reads err_no and err_tips from the response JSON, unless a throwable is given.
     */
    public static void reportPostQuestionJsonError(String exception, Throwable t, int type) {
        int errCode;
        String errTips;
        // A throwable takes precedence: the response text is ignored and the code becomes -2, with
        // the same tips getErrorTips(-2) returns.
        if(t != null) {
            errCode = -2;
            errTips = "本地未知exception";
        } else {
            // A missing, empty or non-numeric err_no becomes 0, which gives status 0, and a
            // missing err_tips becomes an empty string. Example: {"err_no":16,"err_tips":"x"}
            // gives code 16, tips "x" and status 1.
            errCode = WendaUtils.parseIntOrDefault(WendaUtils.getJsonString(exception, "err_no"), 0);
            errTips = WendaUtils.getJsonString(exception, "err_tips");
        }
        reportPostQuestionNetworkError(errCode, errTips, t, type);
    }

    /**
     * Tips come from the code itself, so 15 gives the ss_error_network_error string and -3 a fixed
     * local text; the status is derived later from the same code.
     */
    public static void reportPostQuestionErrorCode(int errCode, int type) {
        String errTips = getErrorTips(errCode);
        reportPostQuestionNetworkError(errCode, errTips, null, type);
    }

    /**
     * Shared end point for both question entry points. The category holds code, tips and type as
     * strings, and the extra object gets the throwable's message only when that message is
     * non-empty, so a null throwable sends an empty extra object.
     */
    public static void reportPostQuestionNetworkError(int errCode, String errTips, Throwable t, int type) {
        JSONObject categoryJsonObject = new JSONObject();
        try {
            categoryJsonObject.put("error_code", String.valueOf(errCode));
            categoryJsonObject.put("error_tips", errTips);
            categoryJsonObject.put("type", String.valueOf(type));
        } catch (JSONException e) {}

        JSONObject extraJsonObject = new JSONObject();
        String exceptionString = null;
        if(t != null) {
            exceptionString = t.getMessage();
        }

        try {
            if(!TextUtils.isEmpty(exceptionString)) {
                extraJsonObject.put("exception", exceptionString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The status is computed from errCode here and again for the log; both calls return the
        // same value.
        MonitorToutiao.monitorStatusAndDuration("wenda_post_question_network",
                toMonitorStatus(errCode), categoryJsonObject, extraJsonObject);

        if (Logger.debug()) {
            Logger.d("WDBaseMonitorHelper", "wenda_post_question_network" + ":\t"
                    + "status = " + toMonitorStatus(errCode) + "\t"
                    + "error_code = " + errCode + "\t"
                    + "error_tips = " + errTips + "\t"
                    + "type = " + type + "\t"
                    + "exception = " + exceptionString);
        }
    }

    /**
     * Derives code and tips exactly as reportPostQuestionJsonError does, but reports to the answer
     * event.
     */
    public static void reportPostAnswerJsonError(String exception, Throwable t, int type) {
        int errCode;
        String errTips;
        if(t != null) {
            errCode = -2;
            errTips = "本地未知exception";
        } else {
            errCode = WendaUtils.parseIntOrDefault(WendaUtils.getJsonString(exception, "err_no"), 0);
            errTips = WendaUtils.getJsonString(exception, "err_tips");
        }
        reportPostAnswerNetworkError(errCode, errTips, t, type);
    }

    /**
     * Answer counterpart of reportPostQuestionErrorCode, with tips derived from the code.
     */
    public static void reportPostAnswerErrorCode(int errCode, int type) {
        String errTips = getErrorTips(errCode);
        reportPostAnswerNetworkError(errCode, errTips, null, type);
    }

    /**
     * Builds the same payload as reportPostQuestionNetworkError, and only the service name
     * differs, so a change to one usually belongs in both.
     */
    public static void reportPostAnswerNetworkError(int errCode, String errTips, Throwable t, int type) {
        JSONObject categoryJsonObject = new JSONObject();
        try {
            categoryJsonObject.put("error_code", String.valueOf(errCode));
            categoryJsonObject.put("error_tips", errTips);
            categoryJsonObject.put("type", String.valueOf(type));
        } catch (JSONException e) {}

        JSONObject extraJsonObject = new JSONObject();
        String exceptionString = null;
        if(t != null) {
            exceptionString = t.getMessage();
        }

        try {
            if(!TextUtils.isEmpty(exceptionString)) {
                extraJsonObject.put("exception", exceptionString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MonitorToutiao.monitorStatusAndDuration("wenda_post_answer_network",
                toMonitorStatus(errCode), categoryJsonObject, extraJsonObject);

        if (Logger.debug()) {
            Logger.d("WDBaseMonitorHelper", "wenda_post_answer_network" + ":\t"
                    + "status = " + toMonitorStatus(errCode) + "\t"
                    + "error_code = " + errCode + "\t"
                    + "error_tips = " + errTips + "\t"
                    + "type = " + type + "\t"
                    + "exception = " + exceptionString);
        }
    }

    /**
     * Codes -3 to -1 have fixed local texts and 0 yields null. Every other code, positive or lower
     * negative, is looked up as a string resource, which needs the application context. Example:
     * 65546 is not listed in getErrorStringRes, so it resolves to ss_error_unknown.
     */
    private static String getErrorTips(int errCode) {
        String errTips;
        switch (errCode) {
            case -3:
                errTips = "由图片上传失败导致的提交失败";
                break;
            case -2:
                errTips = "本地未知exception";
                break;
            case -1:
                errTips = "粘贴图片异常，请本地上传图片";
                break;
            case 0:
                errTips = null;
                break;
            default:
                errTips = AbsApplication.getInst().getContext().getString(getErrorStringRes(errCode));
                break;
        }
        return errTips;
    }

    /**
     * Only 12 to 17 and 19 have specific strings; 18 and every other code fall to
     * ss_error_unknown.
     */
    public static int getErrorStringRes(int errorCode) {
        switch (errorCode) {
            case 12:
                return R.string.ss_error_no_connections;
            case 13:
                return R.string.ss_error_connect_timeout;
            case 14:
                return R.string.ss_error_network_timeout;
            case 15:
                return R.string.ss_error_network_error;
            case 16:
                return R.string.ss_error_server_error;
            case 17:
                return R.string.ss_error_api_error;
            case 19:
                return R.string.ss_error_service_unavailable;
            default:
                return R.string.ss_error_unknown;
        }
    }

    // 0 for success, 2 for the listed error codes, 1 for all others
    private static int toMonitorStatus(int errorCode) {
        // Example: -1 gives 2, while -2 and -3 are not listed and give 1.
        switch (errorCode) {
            case -1:
            case 65546:
            case 65557:
            case 65558:
            case 66576:
            case 66581:
            case 66582:
            case 66583:
            case 66603:
                return 2;
            case 0:
                return 0;
            default:
                return 1;
        }
    }

}
