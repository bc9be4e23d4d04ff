/*
 * Wraps the question-and-answer server endpoints as static asynchronous calls: most methods build
 * a fresh String map of form fields, usually add api_param only when it is non-empty, get a
 * WendaApi from ApiServiceFactory.createService and enqueue one Call with the caller's Callback,
 * so results arrive later on that callback. Fields reach the service in one of three shapes:
 * converted by toRequestBody, passed as a raw map to postFormSimple or postFormString, or built as
 * a ParamsMap. Methods that check the service for null send nothing when it is null and never
 * invoke the callback. No state is kept between calls.
 */
package com.ss.android.wenda.api.network;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.ss.android.wenda.api.entity.Invitation.InviteUserResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData;
import com.ss.android.wenda.api.entity.common.CommentData;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.dynamicdetail.DynamicDetail;
import com.ss.android.wenda.api.entity.mine.UserBrow;
import com.ss.android.wenda.api.entity.question.QuestionCheckTitleData;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * API调用封装
 */
public class WendaApiCalls {
    /**
     * Posts ansid, and api_param when given, to the delete-answer path; the result reaches
     * callback asynchronously.
     */
    public static void deleteAnswer(String ansid, String apiParam, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("ansid", ansid);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            // The body goes through toRequestBody, which drops entries with a null key or value,
            // so a null ansid is left out rather than sent.
            Call<SimpleApiResponse> call = wendaApi.sendCustomReport("POST", "/wendaapp/v1/commit/deleteanswer/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * Unlike deleteAnswer, the map is handed straight to postFormSimple, so toRequestBody's null
     * filtering does not apply on this path.
     */
    public static void deleteComment(String commentId, String apiParam, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("comment_id", commentId);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.postFormSimple(20480, "/wendaapp/v1/commit/deletecomment/", params);
            call.enqueue(callback);
        }
    }

    /**
     * The answerId argument is sent under the userid field, next to qid, and the response carries
     * RecommendFollowData.
     */
    public static void followRecommendUser(String qid, String answerId, String apiParam, Callback<SimpleApiResponse<RecommendFollowData>> callback) {
        Map<String, String> params = createParams();
        params.put("qid", qid);
        params.put("userid", answerId);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<RecommendFollowData>> call = wendaApi.sendCustomRecommendFollow("POST", "/wendaapp/v1/recommend/follow/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * The quuid argument is sent as the qid field; otherwise this follows the same steps as
     * deleteAnswer.
     */
    public static void deleteQuestion(String quuid, String apiParam, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("qid", quuid);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.sendCustomCancel("POST", "/wendaapp/v1/commit/deletequestion/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * Both ids are optional and left out when empty, while repin_type is always sent as a decimal
     * string, for example 2 becomes "2". The callback comes before apiParam in this parameter
     * list, unlike its neighbours.
     */
    public static void repinAnswer(String quuid, String ansid, int repinType, Callback<SimpleApiResponse<Void>> callback, String apiParam) {
        Map<String, String> params = createParams();
        if (!TextUtils.isEmpty(quuid)) {
            params.put("qid", quuid);
        }
        if (!TextUtils.isEmpty(ansid)) {
            params.put("ansid", ansid);
        }
        params.put("repin_type", String.valueOf(repinType));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<Void>> call = wendaApi.sendCustomVoid("POST", "/wendaapp/v1/commit/repin/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * Uses the v2 digg path; item_type and digg_type are both sent as decimal strings, and item_id
     * is put unconditionally, so a null itemId is dropped by toRequestBody.
     */
    public static void diggCommit(String itemId, int itemType, String apiParam, int type, Callback<SimpleApiResponse<CommitDiggData>> callback) {
        Map<String, String> params = createParams();
        params.put("item_id", itemId);
        params.put("item_type", String.valueOf(itemType));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        params.put("digg_type", String.valueOf(type));
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<CommitDiggData>> call = wendaApi.sendCustomCommitDigg("POST", "/wendaapp/v2/commit/digg/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    public static void fetchInviteUserList(String qId, String apiParam, Callback<SimpleApiResponse<InviteUserResponse>> callback) {
        Map<String, String> params = createParams();
        params.put("qid", qId);
        // Each request asks for a fixed page of 10 invitable users; callers cannot change the
        // count.
        params.put("count", String.valueOf(10));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<InviteUserResponse>> call = wendaApi.sendCustomInviteUser("POST", "/wendaapp/v1/invite/userlist/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * qid is optional here, while cancel_type is always sent as the decimal form of cancelType.
     */
    public static void cancelInvite(String qid, String apiParam, int cancelType, Callback<SimpleApiResponse<Void>> callback) {
        Map<String, String> params = createParams();
        if (!TextUtils.isEmpty(qid)) {
            params.put("qid", qid);
        }
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        params.put("cancel_type", String.valueOf(cancelType));
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<Void>> call = wendaApi.sendCustomVoid("POST", "/wendaapp/v1/cancel/invite/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * The userId argument travels as to_uid beside qid; the response body type is the raw
     * SimpleApiResponse.
     */
    public static void inviteUser(String qId, String userId, String apiParam, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("qid", qId);
        params.put("to_uid", userId);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.sendCustomSubmit("POST", "/wendaapp/v1/commit/inviteuser/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * op_type carries opType as a decimal string and, as in deleteComment, the raw map goes to
     * postFormSimple.
     */
    public static void operateAnswerComment(String ansid, String apiParam, int opType, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("ansid", ansid);
        params.put("op_type", String.valueOf(opType));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.postFormSimple(20480, "/wendaapp/v1/opanswer/comment/", params);
            call.enqueue(callback);
        }
    }

    /**
     * The current_question_id argument is sent as qid next to the candidate title, and the
     * server's verdict comes back as QuestionCheckTitleData.
     */
    public static void checkQuestionTitle(String title, String current_question_id, String apiParam, Callback<SimpleApiResponse<QuestionCheckTitleData>> callback) {
        Map<String, String> params = createParams();
        params.put("title", title);
        params.put("qid", current_question_id);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<QuestionCheckTitleData>> call = wendaApi.sendCustomCheckTitle("POST", "/wendaapp/v1/question/checktitle/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * 回答不感兴趣
     */
    public static void buryAnswer(String ansid, String enterFrom, boolean dislike, String apiParam, Callback<SimpleApiResponse> callback) {
        // Unlike most methods here, api_param is put without an emptiness check, and the map goes
        // raw to postFormSimple.
        Map<String, String> params = createParams();
        params.put("ansid", ansid);
        params.put("enter_from", enterFrom);
        params.put("api_param", apiParam);
        // A true dislike flag sends bury_type "0" and false sends "1".
        params.put("bury_type", dislike ? "0" : "1");
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.postFormSimple(20480, "/wendaapp/v1/commit/buryanswer/", params);
            call.enqueue(callback);
        }
    }


    /**
     * 动态不感兴趣
     */
    public static void buryDongtai(String dongtaiId, boolean show, int buryFrom, String apiParam, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("dongtai_id", dongtaiId);
        // Here true maps to bury_type "1" and false to "2", a different encoding from buryAnswer;
        // bury_source is buryFrom as a decimal string.
        params.put("bury_type", show ? "1" : "2");
        params.put("bury_source", String.valueOf(buryFrom));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.postFormSimple(20480, "/wendaapp/v1/dongtai/bury/", params);
            call.enqueue(callback);
        }
    }

    /**
     * infoType is sent as type and the type argument as report_type; content becomes item_id and
     * message becomes report_message, each only when non-empty.
     */
    public static void reportContent(int infoType, String content, String type, String message, String apiParam, Callback<SimpleApiResponse> callback) {
        Map<String, String> params = createParams();
        params.put("type", String.valueOf(infoType));
        if (!TextUtils.isEmpty(content)) {
            params.put("item_id", content);
        }
        params.put("report_type", type);
        if (!TextUtils.isEmpty(message)) {
            params.put("report_message", message);
        }
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse> call = wendaApi.sendCustomUpdate("POST", "/wendaapp/v1/commit/report/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * Builds a bare HashMap with no api_param, sends uidListStr unchanged as to_user_list, and
     * delivers the raw response body as a String rather than a SimpleApiResponse.
     */
    public static void followUsers(String uidListStr, int from, int followReason, Callback<String> callback) {
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("to_user_list", uidListStr);
        params.put("source", String.valueOf(from));
        params.put("reason", String.valueOf(followReason));
        // The third argument is null, as in the custom-send calls above.
        Call<String> call = wendaApi.postFormString(20480, "/user/relation/mfollow/", null, params);
        call.enqueue(callback);
    }

    /**
     * Fetches one dongtai item from the v2 detail path; the parsed DynamicDetail reaches callback
     * inside a SimpleApiResponse.
     */
    public static void getDongtaiDetail(String dongtaiId, String apiParam, Callback<SimpleApiResponse<DynamicDetail>> callback) {
        Map<String, String> params = createParams();
        params.put("dongtai_id", dongtaiId);
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<DynamicDetail>> dynamicDetailCall = wendaApi.sendCustomDynamicDetail("POST", "/wendaapp/v2/dongtai/detail/", null, toRequestBody(params));
            dynamicDetailCall.enqueue(callback);
        }
    }

    /**
     * comment_id and to_user_id are added only when non-empty, while item_id, item_type, text and
     * is_need_generate_dongtai are always put. For example, needGenerateDongtai 1 with no
     * replyToUserId sends is_need_generate_dongtai "1" and no to_user_id field.
     */
    public static void postComment(String itemId, int itemType, String text, String commentId, String replyToUserId, int needGenerateDongtai, String apiParam, Callback<SimpleApiResponse<CommentData>> callback) {
        Map<String, String> params = createParams();

        params.put("item_id", itemId);
        params.put("item_type", String.valueOf(itemType));
        params.put("text", text);
        if (!TextUtils.isEmpty(commentId)) {
            params.put("comment_id", commentId);
        }
        if (!TextUtils.isEmpty(replyToUserId)) {
            params.put("to_user_id", replyToUserId);
        }
        params.put("is_need_generate_dongtai", String.valueOf(needGenerateDongtai));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<CommentData>> call = wendaApi.sendCustomCommentData("POST", "/wendaapp/v1/commit/comment/", null, toRequestBody(params));
            call.enqueue(callback);
        }
    }

    /**
     * Uses ParamsMap and a dedicated getUserBrow service method instead of a form body; otherUid
     * goes out as its decimal string, such as 42 becoming "42".
     */
    public static void getUserBrowse(long otherUid, Callback<SimpleApiResponse<UserBrow>> callback) {
        ParamsMap paramsMap = new ParamsMap();
        paramsMap.put("other_uid", String.valueOf(otherUid));
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<UserBrow>> call = wendaApi.getUserBrow(paramsMap);
            call.enqueue(callback);
        }
    }

    /**
     * Takes no callback: the result is handed to a new ApiCallback<Void>, so callers are never
     * told whether the cancel succeeded.
     */
    public static void cancelDynamic(String dongtaiId) {
        final ParamsMap paramsMap = new ParamsMap();
        paramsMap.put("dongtai_id", dongtaiId);
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        if (wendaApi != null) {
            Call<SimpleApiResponse<Void>> call = wendaApi.cancelDynamic(paramsMap);
            call.enqueue(new ApiCallback<Void>());
        }
    }

    /**
     * Returns a new map on every call, so concurrent requests never share field state.
     */
    private static Map<String, String> createParams() {
        return new HashMap<>();
    }

    /**
     * Copies each entry whose key and value are both non-null into a new a_2 through its a method,
     * and a null map yields an empty a_2. For example, {qid="5", ansid=null} adds only qid.
     * Entries are visited in the map's iteration order, which for a HashMap is not insertion
     * order.
     */
    public static com.bytedance.retrofit2.mime.a_2 toRequestBody(Map<String, String> params) {
        com.bytedance.retrofit2.mime.a_2 requestBody = new com.bytedance.retrofit2.mime.a_2();
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    requestBody.a(entry.getKey(), entry.getValue());
                }
            }
        }
        return requestBody;
    }
}
