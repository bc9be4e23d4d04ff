package com.ss.android.video;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.MediaAppUtil;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import com.ss.android.video.cdn.problem.VideoProblemReporter;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Video controller: handles player and fetch messages, shows error toasts
// and reports playback statistics.
public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {

    private static final int MSG_VIDEO_STATE_CHANGE = 302;
    private static final int MSG_PLAYER_INFO         = 304;
    private static final String TAG = "VideoController";
    private static final int MSG_DURATION_UDPATE = 108;
    private static final int MSG_CURRENT_POSITION_UPDATE = 109;
    private static final int MSG_FETCH_VIDEO_DATA = 10;
    private static final int MSG_FETCH_VIDEO_FAIL = 11;

    private long currentPosition;
    private WeakReference<View> anchorViewRef;
    private VideoEventLogger mPlayStatsReporter;
    private VideoStatistics clarityController;
    private List<String> extraUrls;
    private CellRef mCellRef;
    private boolean playRequested;
    private WeakReference<ISplashAdListener> mSplashAdListenerRef;
    private VideoDataContainer dataContainer;
    private long liveId;
    protected WeakHandler handler;
    /**
     * Start of the current load on the elapsedRealtime clock; 0 means its load time has already
     * been reported.
     */
    private long playStartTime;
    private long currentPosition2;
    private long duration;
    private IChatVideoLiveListener mChatLiveListener;
    private WeakReference<DetailPresenter> detailCallbackRef;
    private long adId2;
    private String logExtra2;
    private JSONObject adEventExtra;
    private Article article;
    private String videoId;
    private String category;
    private String mPlayUrl;
    private IMediaLayout mediaLayout;
    private SSMediaPlayerWrapper mediaPlayer;
    private boolean autoPlayFlag;
    private String searchUrl;
    private WeakHandler uiHandler = new WeakHandler(this);
    private boolean adFlag = false;
    private boolean mHasPlayError = false;
    private boolean mReleased = false;
    private boolean autoPlayStarted = false;
    private boolean autoPlayFlag2 = false;
    /**
     * Which cover URL is in use: 0 none, 1 primary, 2 backup.
     */
    private int loopCount = 0;
    private boolean mIsSeeking = false;
    private long mPlayDuration = 0;
    /**
     * Wall-clock start of the current play segment; 0 means the play-time clock is stopped.
     */
    private long mPlayStartTime = 0;
    private int[] mLocation = new int[2];
    private int mRetryCount = 0;
    private boolean mHasStarted = false;
    private long mPauseStartTime = 0;
    private long mLastPauseDuration = 0;
    private long mPlaybackTime = 0;
    private boolean mShouldReportOver = false;
    private boolean enterDetail = false;
    private boolean mIsLive = false;
    private boolean isLiveReplay = false;
    private boolean mIsLiveReplay = false;
    private boolean mIsSplashAd = false;
    private int mCoverType = 0;
    private String mErrorMessage = null;
    private boolean hasReported = false;
    private long mAutoPlayGroupId = 0;
    private String localUrl = "";
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();
    private int mErrorWhat = 0;
    private WeakReference<Context> contextRef;
    public boolean isFeed;

    private String getRetryPlayUrl() {
        // mCoverType of 1 or above disables the retry URL.
        if (mCoverType >= 1) {
            return null;
        }

        return getWifiPlayUrl();
    }

    // 获取 WiFi 播放地址
    private String getWifiPlayUrl() {
        // Once autoplay has started no cover URL is returned, unless fix flag 32 is set.
        if ((!VideoFixFlags.isVideoFixFlag32Set() && autoPlayStarted)) {
            return null;
        }

        // Cover URLs are returned only on Wi-Fi.
        if (!com.ss.android.common.util.NetworkUtils.isWifi(NewMediaApplication.getInst())) {
            return null;
        }
        // The primary URL is preferred; loopCount records which one was handed out, 1 for primary
        // and 2 for backup.
        if (mCoverType < 1 && dataContainer != null && dataContainer.videoRef != null && dataContainer.videoRef.coverUrls != null) {
            if (StringUtils.isEmpty(dataContainer.videoRef.coverUrls.primaryUrl) && StringUtils.isEmpty(dataContainer.videoRef.coverUrls.backupUrl)) {
                return null;
            }

            if (!StringUtils.isEmpty(dataContainer.videoRef.coverUrls.primaryUrl)) {
                loopCount = 1;
                return dataContainer.videoRef.coverUrls.primaryUrl;
            } else {
                loopCount = 2;
                return dataContainer.videoRef.coverUrls.backupUrl;
            }
        }
        return null;
    }

    private void sendTrackUrlIfNeeded() {
        // The third-party monitor URL is sent at most once per play request and only for non-ad
        // videos; the request flag is cleared even when nothing is sent.
        if (playRequested) {
            if (article != null && adId2 <= 0 && !TextUtils.isEmpty(article.videoThirdMonitorUrl)) {
                MediaAppUtil.sendVideoTrackUrl(article.videoThirdMonitorUrl, article.mGroupId);
            }
            playRequested = false;
        }
    }

    //本地消息处理回调
    @Override
    public void handleMsg(Message msg) {
        if (!hasContext()) {
            return;
        }

        Context context = contextRef.get();

        if (mediaLayout == null || msg == null) {
            return;
        }
        // Once the host is destroyed every message is dropped; only the state-change message also
        // releases the player.
        if (ComponentUtil.isDestroyed(context)) {
            if (msg.what == VideoController.MSG_VIDEO_STATE_CHANGE) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            return;
        }

        switch (msg.what) {

            case 305:
                autoPlayStarted = true;
                mErrorWhat = 0;
                // With no uiHandler nothing in this case runs beyond the flags above, including
                // clearing the retry task.
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(mRetryTask);
                    // 0 marks that neither cover URL is in use; getWifiPlayUrl sets it to 1 or 2.
                    loopCount = 0;
                    // When autoPlayFlag2 is set this work waits for the render-start info instead.
                    if (!autoPlayFlag2) {
                        // A positive mPlayStartTime means the clock is running, so the splash ad
                        // play event and the start time are set only at the start of a segment,
                        // not on repeated messages.
                        if (mPlayStartTime <= 0) {
                            if (mIsSplashAd) {
                                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "splash_ad", "play", adId2, 0, adEventExtra, 3);
                                AppDownloadUtils.sendAdsStats(
                                        extraUrls, NewMediaApplication.getInst(), adId2, logExtra2, false);
                            }
                            mPlayStartTime = System.currentTimeMillis();
                        }
                        startProgressTimer();
                        mediaLayout.sendDismissToolBarMsg();
                        // Loading views are removed one second later; mediaLayout is checked again
                        // because it may be cleared before the task runs.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaLayout != null) {
                                    mediaLayout.dismissLoadingCover();
                                    mediaLayout.dismissLoading();
                                }
                            }
                        }, 1000);
                    }
                }
                break;
            case MSG_VIDEO_STATE_CHANGE:
                handleVideoOver(msg.what);
                break;
            case 306:
                if (mediaLayout != null) {
                    mediaLayout.dismissLoading();
                }
                break;
            case MSG_FETCH_VIDEO_FAIL:
                // Message.getData never returns null, so the values read below are null only when
                // the key is absent.
                Bundle bundle = msg.getData();
                String error1 = bundle.getString("error1");
                String error2 = bundle.getString("error2");
                String url = bundle.getString("url");

                String desc = bundle.getString("data_error1");
                String descExtra = bundle.getString("data_error2");

                // Live replay failures go to the listener with status 0 and skip the toast, retry
                // view and statistics; this returns instead of breaking.
                if (isLiveReplay) {
                    if (mChatLiveListener != null) {
                        mChatLiveListener.onGetChatLiveStatus(0);
                    }
                    return;
                }
                // Either error field may carry the reason; checks run in this order, so a timeout
                // in one field wins over an API failure in the other. Each case appends its own
                // code, -981 down to -978, to the same message.
                if ("time out".equals(error1) || "time out".equals(error2)) {
                    ToastUtils.showToast(context, context.getString(R.string.video_fetch_url_fail) + "-981",
                            context.getResources().getDrawable(R.drawable.close_popup_textpage));
                    if (VideoProblemReporter.getInstance() != null) {
                        VideoProblemReporter.getInstance().report("获取地址超时:VIDEO_TIME_OUT");
                    }
                } else if ("api fail".equals(error1) || "api fail".equals(error2)) {
                    ToastUtils.showToast(context, context.getString(R.string.video_fetch_url_fail) + "-980",
                            context.getResources().getDrawable(R.drawable.close_popup_textpage));
                    if (VideoProblemReporter.getInstance() != null) {
                        VideoProblemReporter.getInstance().report("获取地址超时:VIDEO_API_FAIL");
                    }
                } else if ("empty response".equals(error1) || "empty response".equals(error2)) {
                    ToastUtils.showToast(context, context.getString(R.string.video_fetch_url_fail) + "-979",
                            context.getResources().getDrawable(R.drawable.close_popup_textpage));
                    if (VideoProblemReporter.getInstance() != null) {
                        VideoProblemReporter.getInstance().report("获取地址超时:VIDEO_EMPTY_RESPONSE");
                    }
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.video_fetch_url_fail) + "-978",
                            context.getResources().getDrawable(R.drawable.close_popup_textpage));
                    if (VideoProblemReporter.getInstance() != null) {
                        VideoProblemReporter.getInstance().report("获取地址超时:VIDEO_FETCH_URL_FAIL");
                    }
                }

                if (mediaLayout != null) {
                    mediaLayout.dismissLoading();
                    mediaLayout.showRetry();
                }

                // The end mark comes before the error is set and the report is sent, so the sent
                // report includes both.
                if (clarityController != null) {
                    clarityController.markEnd();
                    clarityController.setApiError(url, error1, error2, desc, descExtra);
                    clarityController.send();
                }
                break;

            case MSG_FETCH_VIDEO_DATA:
                if (!isPlayEnabled()) {
                    return;
                }

                Bundle data = msg.getData();
                // Playback starts only when the response names a video and carries a
                // VideoDataContainer; otherwise only the error fields below are recorded.
                if (!StringUtils.isEmpty(data.getString("video_id"))) {
                    if (clarityController != null) {
                        clarityController.markApiTime();
                    }

                    if (msg.obj instanceof VideoDataContainer) {
                        dataContainer = (VideoDataContainer) msg.obj;
                        // Live takes precedence over replay; for other videos the patch video is
                        // tried first and the main video loads only when no patch plays and
                        // videoRef exists.
                        if (mIsLive) {
                            playLiveVideo();
                        } else if (isLiveReplay || mIsLiveReplay) {
                            handleChatLiveStatus();
                        } else {
                            if (!playPatchVideo(true) && dataContainer.videoRef != null) {
                                loadMainVideo();
                            }
                        }

                    }
                }

                // Runs even after a successful start, so error text sent with the data still
                // reaches the statistics; it is skipped only when both error1 and desc are empty.
                error1 = data.getString("error1");
                desc = data.getString("data_error1");
                url = data.getString("url");
                if (clarityController != null) {
                    if (!TextUtils.isEmpty(error1) || !TextUtils.isEmpty(desc)) {
                        clarityController.setApiError(url, error1, "", desc, "");
                    }
                }
                break;
            case 308:
                if (msg.obj instanceof Integer) {
                    if (clarityController != null) {
                        clarityController.setErrorTime((int) msg.obj);
                    }
                }
                break;
            case 309:
                if (mediaPlayer != null) {
                    mediaPlayer.execPendingActions();
                }
                CallbackCenter.notifyCallback(VideoProblemActivity.CALLBACK_TYPE);
                break;
            case 310:
                if (msg.obj instanceof Integer) {
                    if (clarityController != null) {
                        clarityController.onVideoStateError((int) msg.obj);
                    }
                }
                break;
            // Position and duration arrive separately; each update redraws with the latest known
            // value of the other, so duration is 0 until its first update.
            case MSG_CURRENT_POSITION_UPDATE:
                if (msg.obj instanceof Long) {
                    currentPosition2 = (long) msg.obj;
                    updateProgress(currentPosition2, duration);
                    sendTrackUrlIfNeeded();
                }
                break;
            case MSG_DURATION_UDPATE:
                if (msg.obj instanceof Long) {
                    duration = (long) msg.obj;
                    updateProgress(currentPosition2, duration);
                    sendTrackUrlIfNeeded();
                }
                break;
            case 301:
                sendTrackUrlIfNeeded();

                // startIfUnsupported is called only while no seek is tracked; its result becomes
                // the new seeking state.
                if (!mIsSeeking && clarityController != null) {
                    mIsSeeking = clarityController.startIfUnsupported();
                    // Below API 17 the player has no MEDIA_INFO_VIDEO_RENDERING_START, so
                    // first-load time is reported from this message instead; zeroing playStartTime
                    // keeps the event to one per load.
                    if (playStartTime > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        JSONObject mParam = new JSONObject();
                        try {
                            mParam.put("load_time", SystemClock.elapsedRealtime() - playStartTime);
                            mParam.put("item_id", article != null ? article.mItemId : "");
                            mParam.put("position", isFeed ? "list" : "detail");
                        } catch (JSONException e) {
                            // do nothing
                        }
                        playStartTime = 0;
                        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "go_start_play", getCategoryLabel("click"), getGroupId(), 0, mParam);
                    }
                }

                if (msg.obj instanceof Integer) {
                    final int bufferCachePercent = (int) msg.obj;
                    // The first-buffer mark is taken once the buffered percentage reaches 90.
                    if (clarityController != null && bufferCachePercent >= 90) {
                        clarityController.markBufferFirst();
                        clarityController.setVideoDuration(mediaPlayer.getDownloadSize());
                    }
                    mediaLayout.setSeekSecondaryProgress(bufferCachePercent);
                }
                break;
            case MSG_PLAYER_INFO:
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                // Buffering started: stop counting play time
                if (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_START && mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                }
                if (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mIsLive) {
                        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "loading", article != null ? article.mGroupId : 0, 0);
                    }
                    mediaLayout.showLoading();
                } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == arg1) {
                    // The clock restarts only if it is stopped, so a running segment is not reset.
                    if (mPlayStartTime <= 0) {
                        mPlayStartTime = System.currentTimeMillis();
                    }
                    mediaLayout.dismissLoading();
                    startProgressTimer();
                    mediaLayout.sendDismissToolBarMsg();
                }
                // Determine when video is actually playing.
                else if (autoPlayFlag2 && arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (mPlayStartTime <= 0) {
                        if (mIsSplashAd) {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "splash_ad", "play", adId2, 0, adEventExtra, 3);
                            AppDownloadUtils.sendAdsStats(
                                    extraUrls, NewMediaApplication.getInst(), adId2, logExtra2, false);
                        }
                        mPlayStartTime = System.currentTimeMillis();
                    }

                    sendTrackUrlIfNeeded();
                    mediaLayout.dismissLoading();
                    mediaLayout.dismissLoadingCover();
                    startProgressTimer();
                    mediaLayout.sendDismissToolBarMsg();
                }
                if (clarityController != null) {
                    mIsSeeking = clarityController.onPlayerInfo(arg1, arg2);

                    if (TestEnvUtils.isTestEnv(context) && AppData.getInstance3().isVideoShowToast() && !hasReported) {
                        if (clarityController != null) {
                            hasReported = clarityController.showDebugToast();
                        }
                    }
                }
                if (getContext() != null && getContext() instanceof VideoProblemActivity) {
                    ((VideoProblemActivity) getContext()).updatePlayInfo(clarityController.getPlayDuration(), localUrl);
                }
                // First-load time is reported on the first buffering end or render start; zeroing
                // playStartTime prevents a second go_start_play for the same load, including one
                // from message 301.
                if (playStartTime > 0 && (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_END || arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)) {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("load_time", SystemClock.elapsedRealtime() - playStartTime);
                        params.put("item_id", article != null ? article.mItemId : "");
                        params.put("position", isFeed ? "list" : "detail");
                    } catch (JSONException e) {
                        // do nothing
                    }
                    playStartTime = 0;
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "go_start_play", getCategoryLabel("click"), getGroupId(), 0, params);
                }
                break;

            case 303:
                int what = msg.arg1;
                int extra = msg.arg2;
                // mErrorWhat keeps the player's what code until message 305 resets it to 0.
                mErrorMessage = "Error: (" + what + "," + extra + ")";
                mErrorWhat = what;
                Logger.e(TAG, mErrorMessage);
                if (Logger.debug() && AppData.getInstance3().isVideoShowToast()) {
                    ToastUtils.showToast(NewMediaApplication.getAppContext(), mErrorMessage);
                }

                mHasPlayError = true;
                if (clarityController != null) {
                    clarityController.putExtra("video_error_what", Integer.valueOf(what));
                    clarityController.putExtra("video_error_extra", Integer.valueOf(extra));
                    clarityController.setErrorCode(what);
                }

                if (mediaLayout != null) {
                    mediaLayout.dismissLoading();
                    mediaLayout.setKeepScreenOnIfNeed(false);
                }

                if (mPlayStatsReporter != null) {
                    // Break events are skipped only for direct play in the feed.
                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        if (isLiveReplay || mIsLiveReplay) {
                            mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_break" : "detail_break", liveId, isLiveReplay);
                        } else {
                            mPlayStatsReporter.sendEvent(isFeed ? "feed_break" : "detail_break");
                        }
                    }

                }

                if (mIsLive && mediaLayout != null) {
                    mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !isFeed);
                }

                if ((isLiveReplay || mIsLiveReplay) && mChatLiveListener != null) {
                    mChatLiveListener.onPlayError();
                }

                JSONObject params = new JSONObject();
                try {
                    // Closes the running play segment so time up to the error is counted;
                    // mPlayStartTime 0 means no segment is running.
                    if (mPlayStartTime > 0) {
                        mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                        mPlayStartTime = 0;
                    }

                    // Closes a pause still open at the error, so its length is counted in
                    // mPlaybackTime before the net duration is computed.
                    if (mPauseStartTime > 0) {
                        mLastPauseDuration = System.currentTimeMillis() - mPauseStartTime;
                        mPlaybackTime += mLastPauseDuration;
                        mPauseStartTime = 0;
                    }

                    // Net watch time is play time minus accumulated pause time; for example 20000
                    // ms played with 3000 ms paused is reported as 17000.
                    params.put("duration", mPlayDuration - mPlaybackTime);
                    params.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                    params.put("small_play_time", mPlaybackTime);
                    params.put("log_extra", logExtra2);
                    if (article != null && article.videoSubjectId > 0) {
                        params.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (JSONException e) {
                }

                if (mSplashAdListenerRef != null) {
                    ISplashAdListener listener = mSplashAdListenerRef.get();
                    if (listener != null) {
                        listener.onError(mPlayDuration,  MediaHelper.timeToPercent(currentPosition2,  duration));
                    }
                }

                // Ad break events go out only for ads, with separate event names for patch videos.
                if (adId2 > 0) {
                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        if (isPatchVideo()) {
                            MobAdClickCombiner.onAdEvent(context, "embeded_ad", isFeed ? "patch_feed_break" : "patch_detail_break", adId2, 0,
                                    params, 0);
                        } else {
                            MobAdClickCombiner.onAdEvent(context, "embeded_ad", isFeed ? "feed_break" : "detail_break", adId2, 0,
                                    params, 0);
                        }
                    }
                }

                // The same params object is reused for several events, so each put reaches only
                // the events sent after it: the ad break events above carry no position, item_id,
                // aggr_type or version_type.
                try {
                    params.put("position", isFeed ? "list" : "detail");
                } catch (JSONException e) {
                    // do nothing
                }
                if (adId2 > 0) {
                    if (article != null) {
                        AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList, NewMediaApplication.getInst(),
                                adId2, logExtra2, false);
                        // The effective-play URLs fire only when net watch time strictly exceeds
                        // article.effectivePlayTime.
                        if (mPlayDuration - mPlaybackTime > article.effectivePlayTime) {
                            AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList, NewMediaApplication.getInst(),
                                    adId2, logExtra2, false);
                        }
                    }
                }
                if (article != null) {
                    try {
                        params.put("item_id", article.mItemId);
                        params.put("aggr_type", article.mAggrType);
                    } catch (JSONException e) {
                    }

                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        // Manual play reports video_over; autoplay in detail goes through the
                        // autoplay manager; autoplay in the feed reports video_auto_over only for
                        // the group that was autoplayed.
                        if (!isAutoPlayActive()) {
                            try {
                                params.put("version_type", "high");
                            } catch (JSONException e) {
                            }
                            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over",
                                    getCategoryLabel("click"), article.mGroupId, adId2, params);
                        } else if (!isFeed && mAdHelper != null) {
                            mAdHelper.reportVideoAutoOver(contextRef == null ? null : contextRef.get(), getCategoryLabel("click"),
                                    article.mGroupId, adId2, params);
                        } else if (mAutoPlayGroupId != 0) {
                            if (article != null && mAutoPlayGroupId == article.mGroupId) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("duration", mPlayDuration);
                                    jsonObject.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                                    jsonObject.put("version_type", "high");
                                    jsonObject.put("item_id", article != null ? article.mItemId : "");
                                    jsonObject.put("position", "list");
                                } catch (Exception e) {
                                }
                                String category = mCellRef != null ? "click_" + mCellRef.category : "";
                                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_auto_over", category, article.mGroupId,
                                        article.mItemId, jsonObject);
                            }
                            // Cleared even when the group does not match, so an old autoplay id
                            // cannot be reported against a later video.
                            mAutoPlayGroupId = 0;
                        }
                    }

                    if (mShouldReportOver) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("duration", mPlayDuration);
                            jsonObject.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            jsonObject.put("log_extra", logExtra2);
                            jsonObject.put("position", isFeed ? "list" : "detail");
                            if (article != null) {
                                jsonObject.put("item_id", article.mItemId);
                            }

                        } catch (JSONException e) {
                            // do nothing
                        }
                        // Feed plays resumed after visiting detail use feed_back_play_over, other
                        // feed plays feed_play_over, and detail plays auto_detail_play_over.
                        String tag = isFeed ? enterDetail ? "feed_back_play_over" : "feed_play_over" : "auto_detail_play_over";
                        if (adId2 > 0) {
                            MobAdClickCombiner.onAdEvent(context, "embeded_ad", tag, adId2, 0, jsonObject, 0);
                        } else {
                            MobClickCombiner.onEvent(context, "video_over", tag, article != null ? article.mGroupId : 0,
                                    0, jsonObject);
                        }

                        if (enterDetail && isFeed) {
                            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", getCategoryLabel("click"), article.mGroupId, adId2, jsonObject);
                        }
                    }
                } else if (isLiveReplay || mIsLiveReplay) {
                    // 直播回放Error统计
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("duration", mPlayDuration);
                        jsonObject.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                        jsonObject.put("log_extra", logExtra2);
                        jsonObject.put("position", isFeed ? "list" : "detail");
                        // 0 when isLiveReplay is set, 1 when only mIsLiveReplay is set.
                        jsonObject.put("is_video_live_replay", isLiveReplay ? 0 : 1);
                    } catch (JSONException ignored) {
                    }

                    // Live replay has no article here, so liveId is sent in the group id slot.
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", "click_unknow", liveId, 0, jsonObject);
                }


                if (clarityController != null) {
                    clarityController.setVideoPosition(0);
                    clarityController.setVideoDuration(mediaPlayer.getDownloadSize());
                }
                // Counters are reset so the next play starts counting from zero.
                mPlayDuration = 0;
                mPlaybackTime = 0;
                break;
            default:
                break;
        }
    }

    //自动播放回调：停止自动播放动画
    private static final class AutoPlayCallback implements SSCallback {

        /**
         * Weak reference so a registered callback does not keep the controller alive.
         */
        private WeakReference<VideoController> controllerRef;

        AutoPlayCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            VideoController controller = controllerRef != null ? controllerRef.get() : null;
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }

            return null;
        }
    }

    //重新显示结束封面的回调
    private static final class EndCoverCallback implements SSCallback {

        /**
         * Weak reference so a registered callback does not keep the controller alive.
         */
        private WeakReference<VideoController> controllerRef;

        EndCoverCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            VideoController controller = controllerRef != null ? controllerRef.get() : null;
            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }

            return null;
        }
    }

    //定时请求播放进度
    private static final class ProgressUpdater implements Runnable {

        /**
         * Weak reference so the repeating task does not keep the controller alive; once it is
         * collected the task stops rescheduling.
         */
        final WeakReference<VideoController> controllerRef;

        ProgressUpdater(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }


        @Override
        public void run() {
            final VideoController controller = controllerRef.get();
            if (controller != null) {
                if (controller.mediaPlayer != null) {
                    if (controller.duration <= 0) {
                        controller.mediaPlayer.requestDuration();
                    }
                    controller.mediaPlayer.requestCurPosition();
                }
                // Reschedules itself every 600 ms for as long as the controller is reachable;
                // duration is requested only until a positive value is known.
                controller.uiHandler.postDelayed(this, 600);
            }
        }
    }

    //音频焦点监听：失去焦点时暂停播放
    private static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        /**
         * Weak reference so the audio system does not keep the controller alive through this
         * listener.
         */
        private final WeakReference<VideoController> controllerRef;

        AudioFocusListener(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            final VideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (focusChange) {
                // Only permanent focus loss pauses; transient losses fall to default and are
                // ignored.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (controller.isVideoPlaying()) {
                        controller.pauseVideo();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
