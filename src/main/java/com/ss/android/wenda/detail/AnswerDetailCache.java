/*
 * Caches answer-detail responses and sends the network requests for the answer detail page.
 * fetchAnswerDetail first tries a host taken from app settings and, on failure, retries through
 * fetchAnswerDetailFallback with an empty host; both paths store successful data in the shared LRU
 * cache under the answer id, where getCached and removeCached read and drop it. The other fetch
 * methods send POST requests without caching, and checkAsync runs a comment fetch on a background
 * executor and reports the result on the main thread. One lazily created instance is shared by all
 * callers.
 */
package com.ss.android.wenda.detail;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.comment.CommentItem;
import com.ss.android.comment.CommentListThread;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;
import com.ss.android.wenda.api.entity.detail.AnswerInfo;
import com.ss.android.wenda.api.entity.detail.NextAnswerList;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.network.WendaApiCalls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerDetailCache {

    /**
     * Created on first use by getInstance under a class-level lock.
     */
    private static AnswerDetailCache sInstance;

    /**
     * The default LruCache entry size is 1, so this holds at most 10 answers; the least recently
     * used one is evicted first.
     */
    private final LruCache<String, AnswerDetailData> cache = new LruCache<>(10);

    /**
     * Bound to the main looper so ResultCallback is always invoked on the UI thread, even though
     * the fetch runs on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static AnswerDetailCache getInstance() {
        if (sInstance == null) {
            synchronized (AnswerDetailCache.class) {
                if (sInstance == null) {
                    sInstance = new AnswerDetailCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * The blocking comment fetch runs on the API executor, and its boolean result is handed back
     * to the main thread through mainHandler.
     */
    public void checkAsync(final CommentItem item, final ResultCallback callback) {
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
            @Override
            public void run() {
                final boolean success = CommentListThread.fetchComments(AppData.inst().getHostApplication(), item, item);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success, item);
                    }
                });
            }
        });
    }

    /**
     * Returns null when the id was never fetched, was removed or was evicted; LruCache rejects a
     * null key.
     */
    public AnswerDetailData getCached(String value) {
        return cache.get(value);
    }

    public void removeCached(String value) {
        cache.remove(value);
    }

    /**
     * The caller's callback gets exactly one final outcome: from this request when no settings
     * host is used, or else from the fallback request after a failure.
     */
    public void fetchAnswerDetail(
            final long startTime,
            final String source,
            final String id,
            final String api_param,
            final Callback<SimpleApiResponse<AnswerDetailData>> callback
    ) {
        // Only the first parsed host is used; the others are ignored.
        final List<String> list = AppData.inst().parseHostList(AppData.inst().getAppSettings().getWdSettingHelper().getAnswerHostList());

        final String host;
        // Source "new" or an empty host list gives an empty host, which turns off both the
        // monitoring and the fallback retry below.
        if ("new".equals(source) || CollectionUtils.isEmpty(list)) {
            host = "";
        } else {
            host = "http://" + list.get(0);
        }

        Map<String, String> params = new HashMap<>();

        if (!StringUtils.isEmpty(source)) {
            params.put("type", source);
        }

        params.put("api_param", api_param);

        WendaApi service = ApiServiceFactory.createService(host, WendaApi.class);
        // The id replaces the placeholder segment, so id "123" gives
        // "/wendaapp/v2/answer/detail/123/"; a null id becomes the text "null".
        service.sendCustomAnswerDetail("GET", "/wendaapp/v2/answer/detail/answer_id/".replace("answer_id", "" + id), params, null)
                .enqueue(new Callback<SimpleApiResponse<AnswerDetailData>>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse<AnswerDetailData>> call, SsResponse<SimpleApiResponse<AnswerDetailData>> response) {
                        // Data is cached before the host check, so even a response the callback
                        // later treats as failed can fill the cache.
                        if (response != null && response.body() != null && response.body().data != null) {
                            cache.put(id, response.body().data);
                        }

                        // On the settings host, a missing response or body is handled as a failure
                        // so the fallback runs; the return keeps the caller's callback from also
                        // getting this response.
                        if (!TextUtils.equals(host, "")) {
                            if (response == null || response.body() == null) {
                                onFailure(call, null);
                                return;
                            }
                            // 请求耗时
                            WendaMonitorHelper.monitorDetailCdnTime(startTime);
                            // 接口成功与失败
                            WendaMonitorHelper.monitorDetailCdnNetwork(response.body().getErrorCode(), response.body().getErrorTips(), null);
                        }
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<AnswerDetailData>> call, Throwable t) {
                        // With a host set, the failure is recorded and the caller only hears from
                        // the fallback request, not from this one.
                        if (!host.equals("")) {
                            fetchAnswerDetailFallback(source, id, api_param, callback);
                            WendaMonitorHelper.monitorDetailCdnNetwork(WendaMonitorHelper.getErrorCode(t), WendaMonitorHelper.getErrorTips(t), t);
                        } else {
                            callback.onFailure(call, t);
                        }
                    }
                });
    }

    /**
     * Sends the same GET with an empty host and passes either outcome straight through, so there
     * is never a second retry.
     */
    private void fetchAnswerDetailFallback(
            final String source,
            final String id,
            String api_param,
            final Callback<SimpleApiResponse<AnswerDetailData>> callback
    ) {
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(source)) {
            params.put("type", source);
        }

        params.put("api_param", api_param);

        WendaApi service = ApiServiceFactory.createService("", WendaApi.class);
        service.sendCustomAnswerDetail("GET", "/wendaapp/v2/answer/detail/answer_id/".replace("answer_id", "" + id), params, null)
                .enqueue(new Callback<SimpleApiResponse<AnswerDetailData>>() {
                             @Override
                             public void onResponse(Call<SimpleApiResponse<AnswerDetailData>> call, SsResponse<SimpleApiResponse<AnswerDetailData>> response) {
                                 if (response != null && response.body() != null && response.body().data != null) {
                                     cache.put(id, response.body().data);
                                 }
                                 callback.onResponse(call, response);
                             }

                             @Override
                             public void onFailure(Call<SimpleApiResponse<AnswerDetailData>> call, Throwable t) {
                                 callback.onFailure(call, t);
                             }
                         }
                );
    }

    /**
     * Parameters go in the POST body and the query map is null; the response is not cached.
     */
    public void fetchAnswerInfo(
            String ansid,
            String enter_from,
            String api_param,
            String transmit_info,
            Callback<SimpleApiResponse<AnswerInfo>> callback
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("ansid", ansid);
        params.put("api_param", api_param);
        params.put("enter_from", enter_from);
        params.put("", transmit_info);
        WendaApi service = ApiServiceFactory.createService("", WendaApi.class);
        service.sendCustomAnswerInfo(
                "POST",
                "/wendaapp/v1/answer/information/",
                null,
                WendaApiCalls.toRequestBody(params)
        ).enqueue(callback);
    }

    /**
     * 获取下一个answer列表
     */
    public void fetchNextAnswerList(
            String ansid,
            String transmit_info,
            String enter_from,
            String api_param,
            Callback<SimpleApiResponse<NextAnswerList>> callback
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("ansid", ansid);
        params.put("api_param", api_param);
        params.put("enter_from", enter_from);
        params.put("", transmit_info);
        WendaApi service = ApiServiceFactory.createService("", WendaApi.class);
        service.sendCustomNextAnswers(
                "POST",
                "/wendaapp/v1/answer/list/",
                null,
                WendaApiCalls.toRequestBody(params)
        ).enqueue(callback);
    }

    /**
     * Invoked by checkAsync on the main thread with the same item that was passed in.
     */
    public interface ResultCallback {
        void onResult(boolean success, CommentItem item);
    }
}
