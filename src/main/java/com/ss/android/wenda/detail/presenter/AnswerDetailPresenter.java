/*
 * Drives an answer detail screen. onCreate reads the route arguments into fields, and both load
 * methods depend on those fields, so it must run first. loadDetail serves the full detail from
 * AnswerDetailCache's memory or fetches it. loadAnswer fetches the smaller per-answer info. Each
 * result comes back through a callback that first checks the view is still attached, sends a
 * response with missing payload down the failure path, and hands AnswerDetailView either the data
 * with true or null with false. The info path also reports error code, tips and elapsed time to
 * WendaMonitorHelper.
 */
package com.ss.android.wenda.detail.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;
import com.ss.android.wenda.api.entity.detail.AnswerInfo;
import com.ss.android.wenda.detail.AnswerDetailCache;
import com.ss.android.wenda.detail.view.AnswerDetailView;

public class AnswerDetailPresenter extends AbsMvpPresenter<AnswerDetailView> implements
        Callback<SimpleApiResponse<AnswerInfo>> {

    /**
     * Starts as empty, and if onCreate gets no arguments it stays empty, so loadDetail's
     * comparison with "new" is false and the cache is allowed.
     */
    private String type = "";
    /**
     * Cache and request key for loadDetail; it is different from the ansid of the Answer passed to
     * loadAnswer.
     */
    private String answerId;
    private String enterFrom = null;
    private long sourceId;
    private String extJson;
    private String apiParam;

    /**
     * Time of the last loadDetail network request, handed to the cache fetch. lastRequestTime is
     * the start of the last loadAnswer request and is used for the info timing report.
     */
    private long loadStartTime;
    private long lastRequestTime;

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public AnswerDetailPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle args, Bundle savedInstanceState) {
        super.onCreate(args, savedInstanceState);

        // With null arguments every field keeps its default: type is empty, and answerId, extJson,
        // enterFrom and apiParam stay null.
        if (null == args) {
            return;
        }
        type = args.getString("type", "");
        answerId = args.getString("ansid", "");
        extJson = args.getString("gd_ext_json");
        // enterFrom is read from the enter_from key of the ext JSON string and kept, because it is
        // used here for the source param and again in loadAnswer.
        enterFrom = JsonUtil.parseValueByName(extJson, "enter_from");
        apiParam = args.getString("api_param");

        // Must follow the enterFrom line, since the source param built into apiParam needs it.
        apiParam = JsonParamUtils.addSourceParam(apiParam, enterFrom, "answer_detail");
    }

    private Callback<SimpleApiResponse<AnswerDetailData>> detailCallback = new Callback<SimpleApiResponse<AnswerDetailData>>() {
        @Override
        public void onResponse(Call<SimpleApiResponse<AnswerDetailData>> call,
                SsResponse<SimpleApiResponse<AnswerDetailData>> response) {
            // The response can arrive after the view has detached, and then there is nothing to
            // update.
            if (!hasMvpView()) {
                return;
            }
            // A body without data or without data.answer counts as a failure. It is routed to
            // onFailure so the view gets the same null/false call either way.
            if (null == response || null == response.body() || null == response.body().data
                    || null == response.body().data.answer) {
                onFailure(call, null);
                return;
            }
            getMvpView().showAnswerDetail(response.body().data, true);
        }

        @Override
        public void onFailure(Call<SimpleApiResponse<AnswerDetailData>> call, Throwable t) {
            if (!hasMvpView()) {
                return;
            }
            getMvpView().showAnswerDetail((AnswerDetailData) null, false);
        }
    };

    /**
     * A cached detail is shown right away with success, unless type is "new", which always goes to
     * the network. Unlike the callbacks, this path calls getMvpView without checking hasMvpView.
     */
    public void loadDetail() {
        AnswerDetailData cached = AnswerDetailCache.getInstance().getCached(String.valueOf(answerId));
        if (cached != null && !StringUtils.equal(type, "new")) {
            getMvpView().showAnswerDetail(cached, true);
            return;
        }
        loadStartTime = System.currentTimeMillis();
        AnswerDetailCache.getInstance().fetchAnswerDetail(loadStartTime, type, String.valueOf(answerId), apiParam,
                detailCallback);
    }

    /**
     * A null answer is ignored. The request uses the answer's own ansid plus the enterFrom,
     * apiParam and extJson set in onCreate, and this presenter is the callback.
     */
    public void loadAnswer(Answer answer) {
        if (null == answer) {
            return;
        }

        lastRequestTime = System.currentTimeMillis();
        AnswerDetailCache.getInstance().fetchAnswerInfo(answer.ansid, enterFrom, apiParam, extJson, this);
    }

    @Override
    public void onResponse(final Call<SimpleApiResponse<AnswerInfo>> call, final SsResponse<SimpleApiResponse<AnswerInfo>> response) {
        if (!hasMvpView()) {
            return;
        }
        // Only data is required here, whereas the detail path also requires data.answer.
        if (null == response || null == response.body() || null == response.body().data) {
            onFailure(call, null);
            return;
        }
        getMvpView().showAnswerInfo(response.body().data, true);
        // The body's error code and tips are reported even on success, and then the elapsed time
        // since lastRequestTime.
        WendaMonitorHelper.monitorDetailInfoNetwork(response.body().getErrorCode(), response.body().getErrorTips(), null);
        WendaMonitorHelper.monitorDetailInfoTime(lastRequestTime);
    }

    @Override
    public void onFailure(final Call<SimpleApiResponse<AnswerInfo>> call, final Throwable t) {
        if (!hasMvpView()) {
            return;
        }
        // When this is reached from onResponse, t is null, and the monitor derives the code and
        // tips from that null.
        getMvpView().showAnswerInfo((AnswerInfo) null, false);
        WendaMonitorHelper.monitorDetailInfoNetwork(WendaMonitorHelper.getErrorCode(t), WendaMonitorHelper.getErrorTips(t), t);
    }


}
