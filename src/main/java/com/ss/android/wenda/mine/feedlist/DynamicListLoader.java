/*
 * Supplies the dynamic feed list. Pages are requested with WendaApi.getDynamicBrow using the
 * cursor parameters built in CursorListLoader, and the response's dongtaiList is the list that
 * gets appended. All paging state is inherited.
 */
package com.ss.android.wenda.mine.feedlist;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.mine.DynamicListResponse;
import com.ss.android.wenda.api.network.WendaApi;

import java.util.ArrayList;
import java.util.Map;

public class DynamicListLoader extends CursorListLoader<DynamicListResponse> {
    @Override
    protected Call<SimpleApiResponse<DynamicListResponse>> fetchPage(WendaApi api, Map<String, String> params) {
        return api.getDynamicBrow(params);
    }

    @Override
    protected ArrayList<FeedCell> onDataLoaded(DynamicListResponse data) {
        return data.dongtaiList;
    }
}
