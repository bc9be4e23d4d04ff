/*
 * Builds the paged request for a question's answer list and merges each page into the shared item
 * list. createCall asks for 10 items from the offset in the last response, or from 0 when there is
 * no usable data. It also writes the session id into the api_param JSON. mergeAnswers drops
 * answers whose ID is already present. On a stale merge it clears the list and takes the new
 * session id from the response, so later page requests carry that id.
 */
package com.ss.android.wenda.list.presenter;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.answerlist.QuestionBrowResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.api.page.PageList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListPager extends PageList<SimpleApiResponse<QuestionBrowResponse>, AnswerListInfo> {

    /**
     * Set only in mergeAnswers during a stale merge, and read by appendSessionId on every request;
     * it stays null until such a merge happens.
     */
    private String sessionId;

    @Override
    protected Call<SimpleApiResponse<QuestionBrowResponse>> createCall() {
        if (params == null) {
            params = new ParamsMap();
        }
        // When appendSessionId returns null on a JSON error, the empty check below leaves the
        // previous api_param in place.
        String apiParam = appendSessionId(params.get("api_param"));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }

        params.put("count", String.valueOf(10));
        // Stale data is treated like no data, so a refresh restarts at offset 0 instead of
        // continuing from the old page.
        boolean hasData = getData() != null && !isDataStale();
        int offset = hasData ? getData().data.offset : 0;
        params.put("offset", String.valueOf(offset));
        WendaMonitorHelper.markListRefreshStart();
        return ApiServiceFactory.createService("", WendaApi.class)
                .sendCustomQuestionBrow("GET", "/wendaapp/v2/question/brow/", params, null);
    }

    @Override
    protected boolean checkHasNextPage(SimpleApiResponse<QuestionBrowResponse> data) {
        return hasMore(data);
    }

    @Override
    protected void mergeData(SimpleApiResponse<QuestionBrowResponse> fromData, List<AnswerListInfo> toData) {
        mergeAnswers(fromData, toData);
    }

    protected boolean hasMore(SimpleApiResponse<QuestionBrowResponse> data) {
        // A missing payload counts as the last page, so paging stops instead of failing on null.
        return data.data != null && data.data.has_more > 0;
    }

    protected void mergeAnswers(SimpleApiResponse<QuestionBrowResponse> fromData, List<AnswerListInfo> toData) {
        if (fromData == null || toData == null || fromData.data == null || CollectionUtils.isEmpty(fromData.data.data)) {
            return;
        }

        // The set is seeded from the items already shown, so an answer repeated on a later page is
        // added only once.
        Set<String> answerIds = new HashSet<>();
        for (AnswerListInfo info : toData) {
            if (info != null && info.getAnswerId() != null) {
                answerIds.add(info.getAnswerId());
            }
        }

        // On a stale merge the seeded IDs are dropped along with the old items, so the fresh page
        // is taken whole; the session id is replaced even when the response has none.
        if (isDataStale()) {
            toData.clear();
            answerIds.clear();
            sessionId = fromData.data.session_id;
        }

        for (AnswerListInfo info : fromData.data.data) {
            // HashSet accepts null, so the first incoming item with a null answer ID is kept and
            // any later null-ID items are skipped.
            if (info != null && !answerIds.contains(info.getAnswerId())) {
                answerIds.add(info.getAnswerId());
                toData.add(info);
            }
        }
    }

    /**
     * Parses the existing api_param, or starts an empty object when there is none, and sets
     * session_id, which overwrites any older value. For example {"a":1} becomes
     * {"a":1,"session_id":<id>}. With no session id the input is returned unchanged.
     */
    private String appendSessionId(String params) {
        if (TextUtils.isEmpty(sessionId)) {
            return params;
        }

        try {
            JSONObject obj;
            if (TextUtils.isEmpty(params)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(params);
            }
            obj.put("session_id", sessionId);
            return obj.toString();
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        // Reached only after a JSONException, for example when api_param is not valid JSON.
        return null;
    }
}
