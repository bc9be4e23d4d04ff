/*
 * Keeps share info for the user's own page and falls back to a default built from the signed-in
 * account's data when none has been set. It also sends a request to cancel a red-dot counter and
 * ignores the outcome. shareDataCallback fills shareInfo when it handles a successful response.
 */
package com.ss.android.wenda.friends;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.friends.MineShareDataResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;

import java.util.HashMap;
import java.util.Map;

public class MineShareInfoLoader {
    private ShareInfo shareInfo;

    public ShareInfo getShareInfo() {
        // When nothing is stored, a new default is built on every call and not cached.
        return shareInfo == null ? defaultShareInfo() : shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        // A null argument is ignored, so this setter cannot clear stored info.
        if (shareInfo != null) {
            this.shareInfo = shareInfo;
        }
    }

    public void cancelRedDot(int redCount, String source) {
        WendaApi api = ApiServiceFactory.createService("",WendaApi.class);
        Map<String, String> params = new HashMap<>();
        // For example, source "mine" and redCount 3 send api_param=mine and count_type=3 as GET
        // parameters.
        params.put("api_param", source);
        params.put("count_type", String.valueOf(redCount));

        // Both callbacks are empty, so success and failure are handled the same way.
        api.sendCustomEmptyResult("GET", "/wendaapp/v1/cancel/myreddot/", params, null).enqueue(new Callback<SimpleApiResponse>() {
            @Override
            public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
            }

            @Override
            public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
            }
        });
    }

    private Callback<SimpleApiResponse<MineShareDataResponse>> shareDataCallback = new Callback<SimpleApiResponse<MineShareDataResponse>>() {
        @Override
        public void onResponse(Call<SimpleApiResponse<MineShareDataResponse>> call, SsResponse<SimpleApiResponse<MineShareDataResponse>> response) {
            // On a successful response the share info is replaced with share_data from the body; a
            // failure leaves it unchanged.
            if (response != null && response.isSuccessful()) {
                shareInfo = response.body().data.share_data;
            }
        }

        @Override
        public void onFailure(Call<SimpleApiResponse<MineShareDataResponse>> call, Throwable t) {
        }
    };

    private ShareInfo defaultShareInfo() {
        ShareInfo tmpShareInfo = new ShareInfo();
        // String concatenation turns a null screen name into the text "null".
        tmpShareInfo.title = SpipeData.getInstance().getScreenName() + "的悟空问答成就";
        tmpShareInfo.content = "快来加入悟空问答";
        tmpShareInfo.share_url = SpipeData.getInstance().getAvatarUrl();
        // This second assignment overwrites the first, so share_url keeps this value and not the
        // avatar URL.
        tmpShareInfo.share_url = "";
        return tmpShareInfo;
    }
}
