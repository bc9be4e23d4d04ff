/*
 * Loads the hot talk ranking through the PageList flow. createCall builds a GET request to the hot
 * talk endpoint and marks the start of a refresh for monitoring. mergeData replaces the list's
 * contents with the response's answer_rank. checkHasNextPage returns whatever shouldSkipResponse
 * returns, which is false in this class. A subclass can override it.
 */
package com.ss.android.wenda.hottalk;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.hottalk.HotTalk;
import com.ss.android.wenda.api.entity.hottalk.HotTalkBrow;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;

import java.util.HashMap;
import java.util.List;

public class HotTalkListApi extends PageList {
    @Override
    protected void mergeData(Object object, List list) {
        SimpleApiResponse<HotTalkBrow> response = (SimpleApiResponse<HotTalkBrow>) object;
        appendAnswerRank(response, list);
    }

    protected void appendAnswerRank(SimpleApiResponse<HotTalkBrow> response, List<HotTalk> list) {
        // A null response, null data or empty ranking leaves the existing list untouched.
        if (response == null || response.data == null || CollectionUtils.isEmpty(response.data.answer_rank)) {
            return;
        }
        // The list is cleared first, so it holds only this response's ranking and nothing from
        // earlier pages.
        list.clear();
        list.addAll(response.data.answer_rank);
    }

    @Override
    protected boolean checkHasNextPage(Object object) {
        SimpleApiResponse<HotTalkBrow> response = (SimpleApiResponse<HotTalkBrow>) object;
        return shouldSkipResponse(response);
    }

    protected boolean shouldSkipResponse(SimpleApiResponse<HotTalkBrow> response) {
        return false;
    }

    @Override
    protected Call<SimpleApiResponse<HotTalkBrow>> createCall() {
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        // An empty map is passed as the query parameters.
        HashMap<String, String> params = new HashMap<>(); // no use params
        Call<SimpleApiResponse<HotTalkBrow>> call =
                wendaApi.sendCustomHotTalk("GET", "/wendaapp/v2/hottalk/brow/", params, null);
        // The refresh start is marked each time a call is created.
        WendaMonitorHelper.markHotTalkRefreshStart();
        return call;
    }
}
