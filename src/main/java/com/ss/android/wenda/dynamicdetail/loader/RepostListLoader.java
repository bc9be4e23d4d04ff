/*
 * Pages the repost list of a dynamic detail page with a GET to /ugc/repost/v1/list/, 20 items per
 * request. Unlike the comment loaders, the offset comes from the previous response's offset field
 * rather than from a local count. mergeData puts stick reposts ahead of regular ones and marks
 * them with isStick, and keeps the server's total_number.
 */
package com.ss.android.wenda.dynamicdetail.loader;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.dynamicdetail.PostDetailForwardResponse;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动态详情页-转发列表
 */
public class RepostListLoader extends PageList<PostDetailForwardResponse, Repost> {

    /**
     * total_number from the latest response that was not null.
     */
    private int totalNumber;

    @Override
    protected void mergeData(PostDetailForwardResponse response, List<Repost> outData) {
        if (response == null || outData == null) {
            return;
        }
        // On a refresh, the old reposts are removed before the new page is added.
        if (isDataStale()) {
            outData.clear();
        }
        this.totalNumber = response.total_number;

        List<Repost> reposts = new ArrayList<>();

        // Each stick repost is flagged in place, and the stick reposts are then placed ahead of
        // the regular ones.
        if (!CollectionUtils.isEmpty(response.stick_reposts)) {
            Iterator<Repost> iterator = response.stick_reposts.iterator();
            while (iterator.hasNext()) {
                Repost repost = iterator.next();
                repost.isStick = true;
            }
            reposts.addAll(response.stick_reposts);
        }

        if (!CollectionUtils.isEmpty(response.reposts)) {
            reposts.addAll(response.reposts);
        }

        outData.addAll(reposts);
    }

    @Override
    protected boolean checkHasNextPage(PostDetailForwardResponse response) {
        // Relies only on has_more from the response.
        return response != null && response.has_more;
    }

    @Override
    protected Call<PostDetailForwardResponse> createCall() {
        // Existing params are kept; msg_id, count and offset are overwritten each call.
        if (params == null) {
            params = new ParamsMap();
        }

        params.put("msg_id", "0");
        params.put("count", "20");
        long offset = 0;
        // The first load and any refresh start at 0. Later pages reuse the offset the server
        // returned.
        if (getData() != null && !isDataStale()) {
            offset = getData().offset;
        }
        params.put("offset", String.valueOf(offset));
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        return wendaApi.sendCustomPostForward("GET", "/ugc/repost/v1/list/", params, null);
    }

    public int getTotalNumber() {
        return totalNumber;
    }
}
