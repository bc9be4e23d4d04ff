/*
 * Builds the request for one page of the app's users found in the uploaded phone contacts, ten at
 * a time. The paging base class calls createCall for each load, and the offset it sends comes from
 * the last response it holds.
 */
package com.ss.android.wenda.friends;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.friends.FriendUserCell;
import com.ss.android.wenda.api.entity.friends.FriendUserListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.PagedList;

import java.util.HashMap;

/**
 * Contact friend list loader: the app's users found in the uploaded phone contacts
 * @see PagedList
 */
public class ContactFriendListLoader extends PagedList<SimpleListResponse<FriendUserListResponse, FriendUserCell>, FriendUserCell> {

    @Override
    protected Call<SimpleListResponse<FriendUserListResponse, FriendUserCell>> createCall() {
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        final HashMap<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(10));
        // The offset is the one the last reply returned, so for example a reply carrying offset 10
        // makes the next request ask from 10. The offset is 0 when nothing is loaded yet or the
        // held data is stale, which starts again from the first page.
        params.put("offset", String.valueOf(getData() != null && !isDataStale() ? getData().data.offset : 0L));
        return wendaApi.sendCustomFriendUsers("GET", "/wendaapp/v1/contact/friend/", params, null);
    }
}
