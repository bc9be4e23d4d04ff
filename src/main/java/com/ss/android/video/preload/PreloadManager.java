/*
 * A process-wide singleton that caches parsed video play info per video ID for up to 40 minutes
 * and starts preloads through the SDK. It also forwards proxy logs to monitoring and a local
 * broadcast, and drives a PreloadScheduler. All message handling runs on the main looper.
 * onProxyLog can be called from any thread because it only posts a message. Each preload or
 * schedule message posts a delayed message that restarts the scheduler 100 ms later.
 */
package com.ss.android.video.preload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.newmedia.NewMediaApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralvotix.sdk.AppSdk;
import com.ralvotix.proxy.ProxyLogListener;

public class PreloadManager implements WeakHandler.IHandler, ProxyLogListener {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PreloadManager sInstance;

    private static final int MSG_PRELOAD_VIDEO = 10;
    private static final int MSG_SCHEDULE_TASK = 11;
    private static final int MSG_PROXY_LOG = 1001;
    private static final int MSG_SCHEDULE_TASK_DELAYED = 1002;

    /**
     * Delay in milliseconds before MSG_SCHEDULE_TASK_DELAYED restarts the scheduler.
     */
    private static final long BANK_DURATION = 100;
    /**
     * Compared against differences of SystemClock.elapsedRealtime, so cached timestamps must come
     * from that clock.
     */
    private static final long EXPIRED_TIME = 40 * 60 * 1000;// 40min

    private static final LocalBroadcastManager sBroadcastManager = LocalBroadcastManager
            .getInstance(NewMediaApplication.getInst());
    /**
     * Bound to the main looper, so handleMsg and the cache updates it makes run on the main
     * thread.
     */
    private final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    private final PreloadScheduler mScheduler = new PreloadScheduler();

    /**
     * Cache for container.
     * key: video ID
     * value: video container and cache timestamp
     */
    private final Map<String, Pair<VideoDataContainer, Long>> mUrlCache = new HashMap<String, Pair<VideoDataContainer, Long>>();
    /**
     * Holds any string given to blockUrl. getCachedContainer and isBlocked look up video IDs in
     * it, so an entry takes effect only when it equals a video ID.
     */
    private final Set<String> mBlockedUrls = new HashSet<String>();

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (PreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new PreloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * An existing key, even an expired one, stops re-parsing; getCachedContainer removes expired
     * entries later. The article's own timestamp is kept, so expiry counts from when the article
     * stored its play info. A JSON error is printed and nothing is cached.
     */
    public void cacheFromArticle(Article article) {
        if (article == null) {
            return;
        }
        if (mUrlCache.containsKey(article.videoId)) {
            return;
        }
        Pair<String, Long> pair = article.getVideoPlayInfo();
        if (pair == null) {
            return;
        }
        if (isExpired(pair.second)) {
            return;
        }
        String response = pair.first;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject baseObj = new JSONObject(response);
                NetworkTrafficInfo videoRef = new NetworkTrafficInfo();
                videoRef.extractFields(baseObj);
                if (TextUtils.isEmpty(videoRef.videoId)) {
                    videoRef.videoId = article.videoId;
                }
                VideoDataContainer container = new VideoDataContainer();
                container.videoRef = videoRef;
                mUrlCache.put(article.videoId, Pair.create(container, pair.second));
                if (TestEnvUtils.isDebugMode(NewMediaApplication.getInst())) {
                    Log.e("url_cache", "parse url from article succeed!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeouts above 300000 are replaced by 60000: 400000 becomes 60000, while 200000, 0 and
     * negatives pass unchanged.
     */
    private void applyPreloadTimeout() {
        long timeout = AppData.getInstance().getVideoPreloadTimeout();
        if (timeout > 5 * 60 * 1000) {
            timeout = 60 * 1000;
        }
        AppSdk.getInstance().setPreloadTimeout(timeout);
    }

    /**
     * The preload key adds the definition to the ID: "v1" with "720p" gives "v1720p", and no
     * definition gives "v1". Nothing happens without a videoRef, a clarity or a main URL. With
     * cache true, the container is stamped with the current elapsedRealtime. The clarity's preload
     * size is used when positive; otherwise the app setting is used.
     */
    private void preloadVideo(VideoDataContainer container, boolean cache) {
        NetworkTrafficInfo videoRef = container.videoRef;
        if (videoRef != null) {
            String videoId = videoRef.videoId;
            Clarity clarity = videoRef.getClarity();
            if (clarity != null && !TextUtils.isEmpty(clarity.mainUrl)) {
                String sourceId = MediaHelper.getVideoSource(clarity.mainUrl);
                String key = TextUtils.isEmpty(clarity.definition) ? videoId : videoId + clarity.definition;
                if (cache) {
                    mUrlCache.put(videoId, Pair.create(container, SystemClock.elapsedRealtime()));
                }
                applyPreloadTimeout();
                int preloadingSize = clarity.preloadSize > 0 ? clarity.preloadSize : AppData.getInstance().getVideoPreloadingSize();
                AppSdk.getInstance().setPreloadSize(preloadingSize);
                String backUp1 = MediaHelper.getVideoSource(clarity.backupUrl1);
                String backUp2 = MediaHelper.getVideoSource(clarity.backupUrl2);
                String backUp3 = MediaHelper.getVideoSource(clarity.backupUrl3);
                AppSdk.getInstance().preload(key, sourceId, backUp1, backUp2, backUp3);
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PRELOAD_VIDEO:
                Bundle bundle = msg.getData();
                // Needs a non-empty "video_id" in the bundle and a container object. The container
                // is cached under its videoRef ID, not the bundle value. The delayed restart is
                // posted either way.
                if (!TextUtils.isEmpty(bundle.getString("video_id")) && msg.obj instanceof VideoDataContainer) {
                    VideoDataContainer container = (VideoDataContainer) msg.obj;
                    preloadVideo(container, true);
                }
                mHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_TASK_DELAYED, BANK_DURATION);
                break;

            case MSG_SCHEDULE_TASK:
                mHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_TASK_DELAYED, BANK_DURATION);
                break;

            // arg1 of 1 marks a preload log; anything else is a proxy log, which is also broadcast
            // unparsed. Parsing happens first, so invalid JSON is neither monitored nor broadcast,
            // and the error is swallowed.
            case MSG_PROXY_LOG:
                if (msg.obj instanceof String) {
                    String log = (String) msg.obj;
                    if (!TextUtils.isEmpty(log)) {
                        JSONObject object = null;
                        try {
                            if (msg.arg1 == 1) {
                                object = new JSONObject(log);
                                MonitorToutiao.monitorCommonLog("tt_preload_proxy", "preload", object);
                            } else {
                                object = new JSONObject(log);
                                MonitorToutiao.monitorCommonLog("tt_preload_proxy", "proxy", object);

                                // broadcast the proxy log locally
                                Intent intent = new Intent("action_proxy_log");
                                intent.putExtra("proxy_log", log);
                                sBroadcastManager.sendBroadcast(intent);
                            }

                        } catch (Throwable t) {

                        }
                    }
                }
                break;

            // Clears the scheduler's running flag and starts its next queued task.
            case MSG_SCHEDULE_TASK_DELAYED:
                mScheduler.restart();
                break;
            default:
                break;
        }
    }

    /**
     * True only when the app setting is on and the app is also in debug mode.
     */
    public static boolean isPreloadEnabled() {
        return AppData.getInstance().isPreloadingEnabled()
                && TestEnvUtils.isDebugMode(NewMediaApplication.getInst());
    }

    /**
     * Empty or blocked IDs give null. An expired entry is removed here on lookup, so one 41
     * minutes old is dropped and null is returned.
     */
    public VideoDataContainer getCachedContainer(String vid) {
        if (TextUtils.isEmpty(vid) || mBlockedUrls.contains(vid)) {
            return null;
        }

        Pair<VideoDataContainer, Long> pair = mUrlCache.get(vid);
        if (pair != null) {
            if (!isExpired(pair.second)) {
                if (TestEnvUtils.isDebugMode(NewMediaApplication.getInst())) {
                    Log.e("url_cache", "get url from cache succeed!");
                }
                return pair.first;
            } else {
                mUrlCache.remove(vid);
            }
        }
        return null;
    }

    public boolean isBlocked(String vid) {
        return mBlockedUrls.contains(vid);
    }

    /**
     * Strictly greater, so an entry exactly 2400000 ms old is still valid and one 2400001 ms old
     * has expired.
     */
    private boolean isExpired(long timestamp) {
        return SystemClock.elapsedRealtime() - timestamp > EXPIRED_TIME;
    }

    public void blockUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mBlockedUrls.add(url);
        }
    }

    /**
     * Only the SDK's tasks are cancelled; the cache and the scheduler queue are left as they are.
     */
    public void cancelPreloadTasks() {
        AppSdk.getInstance().cancelAll();
    }

    /**
     * The preload flag travels in arg1, and empty logs are dropped before posting.
     */
    @Override
    public void onProxyLog(String log, int preload) {
        if (!TextUtils.isEmpty(log)) {
            Message.obtain(mHandler, MSG_PROXY_LOG, preload, 0, log).sendToTarget();
        }
    }
}
