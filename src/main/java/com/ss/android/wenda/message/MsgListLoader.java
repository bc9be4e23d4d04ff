/*
 * A cursor-paged loader for the message list, fetched with GET from the v3 message list path. One
 * class serves several lists, told apart by the request_type given at construction.
 */
package com.ss.android.wenda.message;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.message.MsgCell;
import com.ss.android.wenda.api.entity.message.MsgListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.CursorPagedList;

import java.util.Map;

public class MsgListLoader extends CursorPagedList<SimpleCursorResponse<MsgListResponse, MsgCell>, MsgCell> {
    /**
     * Fixed per instance, so each message kind needs its own loader.
     */
    private String requestType;

    public MsgListLoader(String requestType) {
        super();
        this.requestType = requestType;
    }

    @Override
    protected Call<SimpleCursorResponse<MsgListResponse, MsgCell>> buildRequest(Map<String, String> params) {
        // Added to every page request, so all pages of one loader ask for the same type.
        params.put("request_type", requestType);
        return ApiServiceFactory.createService("", WendaApi.class)
                .sendCustomMsgList("GET", "/wendaapp/v3/msg/list/", params, null);
    }
}
