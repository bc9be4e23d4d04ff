/*
 * Follows the same pattern as the message-tab loader, but uses the personal tips endpoint.
 * requestData fetches the badge response into request.extra, onResult keeps it and copies the
 * count of badge type 64 into refreshType, and callers read or clear badges by type.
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

public class MyBadgeLoader extends UpdateCounterHelper<Long, BadgeInfoResponse> {

    /**
     * Null before the first successful result and after reset.
     */
    private BadgeInfoResponse badgeResponse;

    public MyBadgeLoader(Context context) {
        super(context);
    }

    public BadgeInfo getBadgeInfo(int tip_type) {
        if (badgeResponse == null)
            return null;
        return badgeResponse.getBadgeInfo(tip_type);
    }

    public boolean clearBadgeInfo(int tip_type) {
        // Returns false when nothing is loaded; otherwise the response decides.
        if (badgeResponse == null)
            return false;
        return badgeResponse.clearBadgeInfo(tip_type);
    }

    @Override
    public void reset() {
        badgeResponse = null;
        super.reset();
    }

    @Override
    protected void onResult(boolean success, int type, BadgeInfoResponse data) {
        if (success) {
            // If badge type 64 is missing, refreshType keeps its previous value.
            BadgeInfo badgeInfo = data.getBadgeInfo(64);
            if (badgeInfo != null) {
                refreshType = badgeInfo.count;
            }
            badgeResponse = data;
        }
    }

    @Override
    protected void doRequest(RefreshRequest<Long, BadgeInfoResponse> request) {
        // Fixed payload of -1; the real data comes from requestData.
        request.data = -1L;
    }

    @Override
    protected boolean requestData(RefreshRequest<Long, BadgeInfoResponse> request) {
        Call<SimpleApiResponse<BadgeInfoResponse>> call = ApiServiceFactory.createService("", WendaApi.class).sendCustomBadgeInfo("GET", "/wendaapp/v1/my/tips/", null, null);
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
        return true;
    }
}
