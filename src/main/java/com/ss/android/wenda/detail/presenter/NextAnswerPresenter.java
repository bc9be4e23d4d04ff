/*
 * Loads the list of following answers for a detail screen. loadAnswers takes the request
 * parameters directly, and loadFromUrl parses them from a link. Both stamp the request time and
 * call AnswerDetailCache with this presenter as the callback. Each successful response replaces
 * hasMore with the server's flag, and once that flag is false every later load call returns at
 * once. loaded turns true after the first success. prefetch is only stored and read back by
 * callers.
 */
package com.ss.android.wenda.detail.presenter;

import android.content.Context;
import android.net.Uri;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.detail.NextAnswerList;
import com.ss.android.wenda.detail.AnswerDetailCache;
import com.ss.android.wenda.detail.view.NextAnswerView;

public class NextAnswerPresenter extends AbsMvpPresenter<NextAnswerView> implements
        Callback<SimpleApiResponse<NextAnswerList>> {
    /**
     * Starts true so the first request is always sent.
     */
    private boolean hasMore = true;
    private boolean prefetch;
    private boolean loaded;
    private long lastRequestTime;


    public NextAnswerPresenter(Context context) {
        super(context);
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public boolean getPrefetch() {
        return prefetch;
    }

    public void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    public void loadAnswers(String ansid, String gdExtJson, String enterFrom, String apiParam) {
        // Once the server has reported no more answers, this presenter never requests again.
        if (!hasMore) {
            return;
        }

        lastRequestTime = System.currentTimeMillis();
        AnswerDetailCache.getInstance().fetchNextAnswerList(ansid, gdExtJson, enterFrom, apiParam, this);
    }

    public void loadFromUrl(String adsSoftlinkUrl) {
        if (!hasMore) {
            return;
        }

        // Query parameters that are missing from the link come through as null. enterFrom is taken
        // from the enter_from key inside gd_ext_json.
        Uri uri = Uri.parse(adsSoftlinkUrl);
        String ansid = uri.getQueryParameter("ansid");
        String gdExtJson = uri.getQueryParameter("gd_ext_json");
        String apiParam = uri.getQueryParameter("api_param");
        String enterFrom = JsonUtil.parseValueByName(gdExtJson, "enter_from");

        lastRequestTime = System.currentTimeMillis();
        AnswerDetailCache.getInstance().fetchNextAnswerList(ansid, gdExtJson, enterFrom, apiParam, this);
    }

    @Override
    public void onResponse(final Call<SimpleApiResponse<NextAnswerList>> call, final SsResponse<SimpleApiResponse<NextAnswerList>> response) {
        if (!hasMvpView()) {
            return;
        }
        // A null answer_list is a failure, but an empty list still counts as success and is shown.
        if (null == response || null == response.body() || null == response.body().data
                || null == response.body().data.answer_list) {
            onFailure(call, null);
            return;
        }
        // For example, has_more of 0 sets false and later loads do nothing, while 1 or any other
        // positive value keeps paging on.
        hasMore = response.body().data.has_more > 0;
        getMvpView().showAnswers(response.body().data.answer_list, true);
        WendaMonitorHelper.monitorDetailSlideListNetwork(response.body().getErrorCode(), response.body().getErrorTips());
        WendaMonitorHelper.monitorDetailSlideListTime(lastRequestTime);
        // Set only on success. A failure changes neither loaded nor hasMore, so the same request
        // can be retried.
        loaded = true;
    }

    @Override
    public void onFailure(final Call<SimpleApiResponse<NextAnswerList>> call, final Throwable e) {
        if (!hasMvpView()) {
            return;
        }
        getMvpView().showAnswers(null, false);
        WendaMonitorHelper.monitorDetailSlideListError(e);
    }
}
