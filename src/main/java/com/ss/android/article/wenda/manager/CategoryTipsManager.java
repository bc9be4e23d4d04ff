/*
 * Caches refresh tips per category and fetches them from the server one request at a time. Callers
 * report each category's version and last behot time. fetchCategoryTip returns the cached tip or
 * count and, when refresh is set, may queue a request and schedules the next refresh through a
 * weak handler. dispatchPendingRequest sends only the most recently queued request on an
 * AsyncTask. onRequestFinished, reached from onPostExecute on the main thread, stores the result
 * only if the category's version still matches, then dispatches the next queued request.
 */
package com.ss.android.article.wenda.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.main.CategoryRefreshTips;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 负责抓取category tips的类.
 * 实现策略, 我们将请求的category保存在一个栈结构中, 每次触发就把最新category push到栈顶.
 */
public class CategoryTipsManager implements WeakHandler.IHandler {

    /**
     * One entry per category, created by setLastBehotTime or setCategoryVersion and never removed
     * by this class.
     */
    private final HashMap<String, CategoryTipState> tipsCache = new HashMap<>();
    /**
     * Insertion-ordered queue holding at most one request per category. Re-queuing removes the
     * entry and puts it back, which moves it to the end, and dispatch treats the end as the top.
     */
    private LinkedHashMap<String, CategoryTipRequest> pendingRequests = new LinkedHashMap<>();
    /**
     * True while a TipsRefreshTask runs; onTipsLoaded clears it.
     */
    private boolean requestInFlight = false;
    private Context context;
    private WeakHandler handler;
    private String lastCategory;

    /**
     * Periodic re-poll of the category last passed to fetchCategoryTip, asking for the count.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchCategoryTip(lastCategory, true, true);
        }
    };

    public CategoryTipsManager(Context context) {
        this.context = context;
        this.handler = new WeakHandler(this);
    }

    public void setLastBehotTime(String category, long lastBehotTime) {
        if (StringUtils.isEmpty(category))
            return;
        CategoryTipState state = tipsCache.get(category);
        if (state == null) {
            state = new CategoryTipState(category);
            tipsCache.put(category, state);
        }

        state.lastBehotTime = lastBehotTime;
    }

    public void setCategoryVersion(String category, long version) {
        if (StringUtils.isEmpty(category))
            return;

        CategoryTipState state = tipsCache.get(category);
        if (state == null) {
            state = new CategoryTipState(category);
            state.version = version;
            tipsCache.put(category, state);
        } else if (state.version != version) {
            state.version = version;
            state.tip = null;
            state.tipCount = null;
            state.lastLocalUpdate = 0;
            state.lastRequestTime = 0;
        }
    }

    public String fetchCategoryTip(String category, boolean preferCount, boolean refresh) {
        // Remembered so that refreshTask re-polls this category.
        lastCategory = category;
        return fetchCategoryTipWithFlags(category, preferCount, refresh, false);
    }

    public String fetchCategoryTipWithFlags(String category, boolean preferCount, boolean refresh, boolean onWapResume) {
        if (StringUtils.isEmpty(category))
            return null;

        CategoryTipState state = tipsCache.get(category);
        String result = state != null ? state.tip : null;
        // preferCount selects tipCount over tip; either one is null when nothing is cached.
        if (preferCount)
            result = state != null ? state.tipCount : null;
        if (refresh) {
            // Removes any scheduled refresh first, so only one stays pending.
            handler.removeCallbacks(refreshTask);
            if (state != null && state.version > 0) {
                long curTime = System.currentTimeMillis();
                // Takes the latest of behot time, last local update and last seen time. For
                // example, 1000, 5000 and 3000 give 5000.
                long lastUpdateTime = state.lastBehotTime;
                lastUpdateTime = state.lastLocalUpdate > lastUpdateTime ? state.lastLocalUpdate : lastUpdateTime;
                lastUpdateTime = state.lastSeenTime > lastUpdateTime ? state.lastSeenTime : lastUpdateTime;
                // The setting is in seconds and is converted to milliseconds.
                long tipInterval = AppData.getInstance().getAppSettings().getWdSettingHelper().getCategoryTipInterval() * 1000L;
                // onWapResume时跳过时间间隔限制
                if ((!onWapResume && (curTime - lastUpdateTime <= tipInterval || curTime - state.lastRequestTime <= 20000)) || !NetworkUtils.isNetworkAvailable(context)) {
                    // Retries in 20 s when offline or when the last activity is too recent. Too
                    // recent means within tipInterval of the latest update, or within 20 s of the
                    // last failed request; for example, a 600 s interval with an update 100 s ago.
                    // onWapResume skips only the timing test, not the network test.
                    handler.postDelayed(refreshTask, 20000);
                } else {
                    // A queued request is reused only if it was built for the current version, and
                    // it is re-put so it moves to the end of the queue.
                    CategoryTipRequest request = pendingRequests.get(category);
                    if (request != null) {
                        pendingRequests.remove(category);
                        if (request.behotTime != state.version)
                            request = null;
                    }
                    if (request == null)
                        request = new CategoryTipRequest(category, state.version, "");
                    pendingRequests.put(category, request);
                    dispatchPendingRequest();

                    // After a fetch is queued, the next refresh waits a full interval.
                    handler.postDelayed(refreshTask, tipInterval);
                }
            } else {
                // No state or no positive version yet, so only the 20 s retry is scheduled.
                handler.postDelayed(refreshTask, 20000);
            }
        }
        return result;
    }

    void onRequestFinished(CategoryTipRequest request) {
        if (request == null) {
            return;
        }
        // Removes the queue entry only if it is this same object, so a different request queued
        // for the category meanwhile stays.
        if (request == pendingRequests.get(request.category)) {
            pendingRequests.remove(request.category);
        }
        // Requests without a positive version update nothing.
        if (request.behotTime <= 0) {
            return;
        }
        CategoryTipState state = tipsCache.get(request.category);
        // Results for an outdated version are discarded. Success stores the tip and count; failure
        // stamps lastRequestTime, which blocks retries for 20 s.
        if (state != null && state.version == request.behotTime) {
            if (request.hasResult) {
                state.tip = request.tip;
                state.tipCount = request.tipCount;
                state.lastLocalUpdate = System.currentTimeMillis();
            } else {
                state.lastRequestTime = System.currentTimeMillis();
            }
            PlaybackReporter listener = AppData.getInstance().getListener();
            if (listener != null) {
                listener.logEvent(request.category, request.tip, request.tipCount);
            }
        }
        // The next queued request goes out only while online; otherwise it waits for a later
        // fetch.
        if (NetworkUtils.isNetworkAvailable(context)) {
            dispatchPendingRequest();
        }
    }

    private void dispatchPendingRequest() {
        // 整个过程最多只会有一个请求, 走完就删除.
        if (requestInFlight)
            return;

        // Walks every key to reach the last inserted one, which is the most recently queued
        // category.
        String lastKey = null;
        Iterator<String> iterator = pendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            lastKey = iterator.next();
        }

        CategoryTipRequest lastRequest = lastKey != null ? pendingRequests.get(lastKey) : null;
        if (lastRequest != null) {
            // The request stays queued while it is in flight; onRequestFinished removes it before
            // dispatching the next one.
            requestInFlight = true;
            AsyncTaskUtils.executeAsyncTask(new TipsRefreshTask(), lastRequest);
        }
    }


    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * version is matched against request.behotTime to tie results to the current version.
     */
    private static class CategoryTipState {
        public final String category;
        public long lastLocalUpdate;
        public long lastSeenTime;
        public long lastBehotTime;
        public long lastRequestTime;
        public long version;
        public String tipCount;
        public String tip;

        public CategoryTipState(String category) {
            this.category = category;
        }
    }

    /**
     * behotTime holds the category version at creation; the background task fills tip, tipCount
     * and hasResult.
     */
    public static class CategoryTipRequest {
        public final String category;
        public final long behotTime;
        public String tipCount;
        public final String version;
        public String tip;
        public boolean hasResult;

        public CategoryTipRequest(String category, long behotTime, String version) {
            this.category = category;
            this.behotTime = behotTime;
            this.version = version;
        }
    }

    /**
     * 执行刷新操作
     */
    class TipsRefreshTask extends AsyncTask<CategoryTipRequest, Void, CategoryTipRequest> {

        @Override
        protected CategoryTipRequest doInBackground(CategoryTipRequest[] params) {
            return requestTips(params);
        }

        /**
         * 请求刷新数据
         */
        protected CategoryTipRequest requestTips(CategoryTipRequest... params) {
            // Only the first parameter is used; a missing one yields null.
            CategoryTipRequest request = (params == null || params.length <= 0) ? null : params[0];

            if (request == null)
                return null;

            HashMap<String, String> query = new HashMap<>();
            query.put("min_behot_time", String.valueOf(request.behotTime));
            query.put("category", request.category);

            Call<SimpleApiResponse<CategoryRefreshTips>> call = ApiServiceFactory.createService("", WendaApi.class).sendCustomCategoryTips("GET", "/wendaapp/v1/category/refreshtips/", query, null);
            try {
                SsResponse<SimpleApiResponse<CategoryRefreshTips>> response = call.execute();
                SimpleApiResponse<CategoryRefreshTips> wrapper = response.body();
                // Only err_no 0 counts as a result. Any other code, or an exception, returns the
                // request with hasResult still false.
                if (wrapper.err_no == 0) {
                    CategoryRefreshTips data = wrapper.data;
                    request.hasResult = true;
                    request.tipCount = String.valueOf(data.count);
                    request.tip = data.tip;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return request;
        }

        @Override
        protected void onPostExecute(CategoryTipRequest result) {
            onTipsLoaded(result);
        }

        protected void onTipsLoaded(CategoryTipRequest result) {
            // Cleared before onRequestFinished so that it can dispatch the next request.
            requestInFlight = false;
            onRequestFinished(result);
        }
    }


}
