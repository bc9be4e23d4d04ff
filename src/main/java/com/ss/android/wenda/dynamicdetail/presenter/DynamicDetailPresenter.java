/*
 * Loads the detail of one dynamic. setParams stores its group id, type and api param, and
 * loadDetail then requests the detail through WendaApiCalls and hands the response to the caller's
 * callback.
 */
package com.ss.android.wenda.dynamicdetail.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Callback;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.dynamicdetail.DynamicDetail;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.dynamicdetail.view.DynamicDetailView;

public class DynamicDetailPresenter extends AbsMvpPresenter<DynamicDetailView> {
    private String groupId;
    private String groupType;
    private String apiParam;

    public DynamicDetailPresenter(Context context) {
        super(context);
    }

    public void setParams(String groupId, String groupType, String apiParam) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.apiParam = apiParam;
    }

    public void loadDetail(Callback<SimpleApiResponse<DynamicDetail>> callback) {
        // With no group id the request is skipped and the callback is never invoked, so callers
        // must not wait on it.
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        WendaApiCalls.getDongtaiDetail(groupId, apiParam, callback);
    }
}
