/*
 * An offset-paged loader for the invited-questions message list, fetched with GET in pages of 10.
 */
package com.ss.android.wenda.message;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.message.MsgInvitedCell;
import com.ss.android.wenda.api.entity.message.MsgInvitedListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.PagedList;

import java.util.HashMap;

public class InvitedListLoader extends PagedList<SimpleListResponse<MsgInvitedListResponse, MsgInvitedCell>, MsgInvitedCell> {
    @Override
    protected Call<SimpleListResponse<MsgInvitedListResponse, MsgInvitedCell>> createCall() {
        WendaApi service = ApiServiceFactory.createService("", WendaApi.class);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("count", String.valueOf(10));
        long offset;
        // The next offset comes from the last response while it is fresh. With no data yet, or
        // stale data, it restarts at 0, so a refresh reloads from the first page.
        if (getData() != null && !isDataStale())
            offset = getData().data.offset;
        else
            offset = 0;
        params.put("offset", String.valueOf(offset));
        return service.sendCustomMsgInvited("GET", "/wendaapp/v2/msginvited/list/", params, null);
    }
}
