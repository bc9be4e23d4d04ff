/*
 * A cursor-paged loader for the notification list, fetched with GET from the v3 notification path.
 * It adds no parameters of its own.
 */
package com.ss.android.wenda.message;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.message.NotificationCell;
import com.ss.android.wenda.api.entity.message.NotificationListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.CursorPagedList;

import java.util.Map;

public class NotificationListLoader extends CursorPagedList<SimpleCursorResponse<NotificationListResponse, NotificationCell>, NotificationCell> {
    @Override
    protected Call<SimpleCursorResponse<NotificationListResponse, NotificationCell>> buildRequest(Map<String, String> params) {
        // The params map is sent as handed over, with no keys added here.
        return ApiServiceFactory.createService("", WendaApi.class)
                .sendCustomNotifications("GET", "/wendaapp/v3/notification/list/", params, null);
    }
}
