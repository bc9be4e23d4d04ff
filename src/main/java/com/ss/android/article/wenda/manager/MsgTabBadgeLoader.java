/*
 * Loads message-tab badge counts from the server through the update-counter base class.
 * requestData puts the parsed response in request.extra, and onResult keeps the data it receives
 * and copies the count of badge type 0 into refreshType. Callers read badges by type, or consume
 * one, which lowers the tab total in memory and notifies listeners.
 */
package com.ss.android.article.wenda.manager;

import android.content.Context;

import com.bytedance.article.common.helper.UpdateCounterHelper;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.api.entity.badges.BadgeInfoResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;

public class MsgTabBadgeLoader extends UpdateCounterHelper<Long, BadgeInfoResponse> {

    /**
     * Null before the first successful result and after reset; the getters then return null or do
     * nothing.
     */
    private BadgeInfoResponse badgeResponse;

    public MsgTabBadgeLoader(Context context) {
        super(context);
    }

    public BadgeInfo getBadgeInfo(int tip_type) {
        if (badgeResponse == null)
            return null;
        return badgeResponse.getBadgeInfo(tip_type);
    }

    public void consumeBadge(int tip_type){
        if(badgeResponse == null){
            return;
        }
        final BadgeInfo redBadge = badgeResponse.getBadgeInfo(tip_type);
        // A badge is consumed only when both it and the tab total (type 0) have show_type 2.
        if(redBadge == null || redBadge.show_type != 2){
            return;
        }
        BadgeInfo tabBadge = badgeResponse.getBadgeInfo(0);
        if(tabBadge == null || tabBadge.show_type != 2){
            return;
        }
        // Subtracts the consumed count from the total, e.g. 5 minus 3 leaves 2 still shown. The
        // total is hidden once it reaches 0 or less.
        tabBadge.count -= redBadge.count;
        redBadge.show_type = 0;
        if(tabBadge.count <= 0){
            tabBadge.show_type = 0;
        }
        notifyListeners();
    }

    @Override
    public void reset() {
        badgeResponse = null;
        super.reset();
    }

    @Override
    protected void onResult(boolean success, int type, BadgeInfoResponse data) {
        if (success) {
            BadgeInfo badgeInfo = data.getBadgeInfo(0);
            if (badgeInfo != null) {
                refreshType = badgeInfo.count;
            }
            badgeResponse = data;
        }
    }

    @Override
    protected void doRequest(RefreshRequest<Long, BadgeInfoResponse> request) {
        // The request payload is a fixed -1; the real data comes from requestData.
        request.data = -1L;
    }

    @Override
    protected boolean requestData(RefreshRequest<Long, BadgeInfoResponse> request) {
        Call<SimpleApiResponse<BadgeInfoResponse>> call = ApiServiceFactory.createService("", WendaApi.class).sendCustomBadgeList("GET", "/wendaapp/v3/msgtab/count/", null, null);
        try {
            SsResponse<SimpleApiResponse<BadgeInfoResponse>> response = call.execute();
            SimpleApiResponse<BadgeInfoResponse> wrapper = response.body();
            // Success requires err_no 0; any exception counts as failure.
            if (wrapper.err_no == 0) {
                request.extra = wrapper.data;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean canRefreshNow() {
        // Refreshing is allowed at any time.
        return true;
    }
}
