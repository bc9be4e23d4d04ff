/*
 * Searches for users who can be invited to answer a question. loadArguments reads qid, api_param
 * and gd_ext_json from the bundle and rewrites api_param with a source entry. searchUsers queries
 * by qid and text with this presenter as callback. Each returned user becomes a SearchUserCell
 * that shares the same qid, api_param and gd_ext_json. An empty result or a failed call shows an
 * empty state chosen by network availability. loadArguments must run first, or the fields are
 * null.
 */
package com.ss.android.wenda.search.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.search.SearchUserInfo;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.search.ui.InviteSearchView;
import com.ss.android.wenda.search.ui.SearchUserCell;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchInvitePresenter extends AbsMvpPresenter<InviteSearchView> implements Callback<SimpleApiResponse<ArrayList<SearchUserInfo>>> {

    private String apiParam;
    private String qid;
    private String gdExtJson;

    public SearchInvitePresenter(Context context) {
        super(context);
    }

    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            apiParam = bundle.getString("api_param");
            qid = bundle.getString("qid");
            gdExtJson = bundle.getString("gd_ext_json");

            // enter_from is taken from gd_ext_json first; the bundle's own enter_from is used only
            // when that value is empty.
            String enterFrom = JsonUtil.parseValueByName(gdExtJson, "enter_from");
            if (TextUtils.isEmpty(enterFrom)) {
                enterFrom = bundle.getString("enter_from");
            }

            // The resolved enter_from and a fixed source name go into api_param. The result
            // replaces apiParam and is what every SearchUserCell later receives.
            apiParam = JsonParamUtils.addSourceParam(apiParam, enterFrom, "invite_user_list_to_invite_search");

        }
    }

    public void searchUsers(String query) {
        WendaApi api = ApiServiceFactory.createService("http://api.example", WendaApi.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("qid", qid);
        params.put("text", query);
        api.sendCustomSearchUsers("GET", "/wendaapp/v1/invite/search/", params, null).enqueue(this);
    }

    @Override
    public void onResponse(Call<SimpleApiResponse<ArrayList<SearchUserInfo>>> call, SsResponse<SimpleApiResponse<ArrayList<SearchUserInfo>>> response) {
        if (!hasMvpView() || response == null || !response.isSuccessful() || response.body() == null) {
            return;
        }
        ArrayList<SearchUserInfo> users = response.body().data;
        // A successful response with a null or empty list is handled like a failure and shows the
        // empty state instead of an empty list.
        if (CollectionUtils.isEmpty(users)) {
            showEmptyState();
            return;
        }
        ArrayList<SearchUserCell> cells = new ArrayList<>();
        for (SearchUserInfo info : users) {
            cells.add(new SearchUserCell(info, qid, apiParam, gdExtJson, getContext()));
        }
        getMvpView().showUsers(cells);
    }

    @Override
    public void onFailure(Call<SimpleApiResponse<ArrayList<SearchUserInfo>>> call, Throwable t) {
        if (!hasMvpView()) {
            return;
        }
        showEmptyState();
    }


    /**
     * With a network connection the page reports that no users were found; without one it shows
     * the no-network message and a different image. This method does not check hasMvpView itself,
     * and its two callers check it before calling.
     */
    public void showEmptyState() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            getMvpView().showEmptyState(R.drawable.common_four_emptypage, getContext().getString(R.string.user_search_no_result));
        } else {
            getMvpView().showEmptyState(R.drawable.common_five_emptypage, getContext().getString(R.string.error_no_network));
        }
    }

}
