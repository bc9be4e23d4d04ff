/*
 * Loads pages of recommended users from the add-friend endpoint through PagedList, 10 at a time.
 * It also keeps the share info and title from the most recently appended page that carried data.
 */
package com.ss.android.wenda.friends;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.friends.RecommendFriendListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.PagedList;

import java.util.HashMap;
import java.util.List;

/**
 * Recommend friend list loader
 * @see PagedList
 */
public class RecommendFriendListLoader extends PagedList<SimpleListResponse<RecommendFriendListResponse, User>, User> {
    private ShareInfo shareInfo;
    private String recommendTitle;

    @Override
    protected Call<SimpleListResponse<RecommendFriendListResponse, User>> createCall() {
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        final HashMap<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(10));
        // Continues from the offset returned by the previous response while data is present and
        // not stale; otherwise it starts at 0. If the last page returned offset 20, the next
        // request asks for 10 items from 20.
        params.put("offset", String.valueOf(getData() != null && !isDataStale() ? getData().data.offset : 0L));
        return wendaApi.sendCustomRecommendFriends("GET", "/wendaapp/v1/add/friend/", params, null);
    }

    @Override
    protected void appendItems(SimpleListResponse<RecommendFriendListResponse, User> data, List<User> targetList) {
        // The base class appends the items first. A page whose data is null keeps the previous
        // share info and title; otherwise they are overwritten.
        super.appendItems(data, targetList);
        if (data.data != null) {
            shareInfo = data.data.share_data;
            recommendTitle = data.data.recommend_title;
        }
    }

    public ShareInfo getShareInfo() {
        // Null until a page with data has been appended.
        return shareInfo;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }
}
