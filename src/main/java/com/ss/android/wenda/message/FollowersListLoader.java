/*
 * A cursor-paged loader for the follower message list, requested with GET from the v2 follower
 * list path. It can be scoped to another user's followers.
 */
package com.ss.android.wenda.message;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.message.FollowerCell;
import com.ss.android.wenda.api.entity.message.MsgFollowerResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.CursorPagedList;

import java.util.Map;

public class FollowersListLoader extends CursorPagedList<SimpleCursorResponse<MsgFollowerResponse, FollowerCell>, FollowerCell> {

    /**
     * When left null or empty, no other_uid is sent, and the request covers the default list.
     */
    private String otherUid;

    @Override
    protected Call<SimpleCursorResponse<MsgFollowerResponse, FollowerCell>> buildRequest(Map<String, String> params) {
        WendaApi service = ApiServiceFactory.createService("", WendaApi.class);
        // The uid is added on each request, so a value set before the next page load applies to
        // that and later pages.
        if (!TextUtils.isEmpty(otherUid)) {
            params.put("other_uid", otherUid);
        }
        return service.sendCustomFollowers("GET", "/wendaapp/v2/msgfollower/list/", params, null);
    }

    public void setOtherUid(String otherUid) {
        this.otherUid = otherUid;
    }
}
