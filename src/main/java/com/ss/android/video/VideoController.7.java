package com.ss.android.video;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.preload.PreloadManager;
import com.bytedance.article.common.event.ImpressionTimer;
import com.bytedance.article.common.event.ScreenEventCallback;
import com.bytedance.article.common.model.video.ArticleModel;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.ralvotix.cache.AppSdk;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {
    private SSMediaPlayerWrapper mediaPlayer;
    private GetPlayUrlThread playUrlThread;
    protected WeakHandler handler;
    private WeakHandler uiHandler = new WeakHandler(this);
    private Article article;
    private WeakReference<IVideoController.IThirdPartnerListner> mThirdPartnerListenerRef;
    private String videoId;
    private VideoEventLogger mPlayStatsReporter;
    private String category;
    private CellRef mCellRef;
    private long adId;
    private long adId2;
    private String logExtra;
    private String logExtra2;
    private JSONObject extraParams;
    private WeakReference<ICloseListener> closeListenerRef;
    private WeakReference<IVideoFullscreen> fullscreenRef;
    private String adLandingUrl;
    private ImpressionTimer fullscreenHelper;
    private ViewGroup playerContainer;

    private WeakReference<DetailPresenter> detailCallbackRef;
    private IMediaLayout mediaLayout;
    private WeakReference<Context> contextRef;
    private boolean mIsNoWifiNoticed;
    private boolean fullScreen = false;
    private boolean isPlayerPrepared = false;
    private boolean hasAdCover;
    private boolean adFlag = false;
    private boolean autoPlayStarted = false;
    private boolean isLocalSource;
    private int loopCount = 0;
    private String mPlayUrl;
    private long currentPosition2;
    private long currentPosition;
    private long duration;
    private VideoDataContainer dataContainer;

    private boolean mIsSeeking = false;
    private long mPlayDuration = 0;
    private long mPlayStartTime = 0;
    private boolean mIsAutoPlay = false;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private WeakReference<View> anchorViewRef;
    private WeakReference<View> mContainerViewRef;
    private boolean autoPlayFlag = false;
    private long mPlaybackTime = 0;
    private boolean mShouldReportOver = false;
    private boolean enterDetail = false;
    private long pendingSeekPosition;
    private boolean hasPatchVideo = false;
    private int adJumpMode = 3;
    private int adDuration = -1;
    private int adJumpState = -1;
    private boolean hasClickedPlay = false;
    private int liveStatus;
    private long liveId;
    private boolean mIsLive = false;
    private boolean isLiveReplay = false;
    private boolean mIsLiveReplay = false;
    private boolean mIsSplashAd = false;
    private boolean isAdVideo = false;
    private int mCoverType = 0;
    private ScreenEventCallback mVideoCacheHelper;
    private long mAutoPlayGroupId = 0;
    private ArticleModel mThirdPartnerGuide;
    private boolean hasClarityChange = false;
    private boolean isClarityPending = false;
    private long mLastPlayedTime;
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();
    private long lastAdPosition = 0;
    private Object bindedTag;
    public boolean isFeed;

    /**
     * Holds the controller weakly so a pending callback does not keep it alive. Once the
     * controller is collected, the callback does nothing.
     */
    private static final class EndCoverCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        EndCoverCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController controller = controllerRef != null ? controllerRef.get() : null;

            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }
            return null;
        }
    }

    /**
     * Same weak hold as EndCoverCallback. After collection, no animation is stopped.
     */
    private static final class AutoPlayCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        AutoPlayCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController controller = controllerRef != null ? controllerRef.get() : null;
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    private VideoStatistics clarityController;

    @Override
    public void releaseMediaFromSplash(boolean isClick, int breakReason) {
        // Only a clicked splash reports play_break. Here percent is computed from played time, not
        // from the current position.
        if (isClick) {
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                }
                obj.put("break_reason", breakReason);
                obj.put("duration", mPlayDuration);
                obj.put("percent", MediaHelper.timeToPercent(mPlayDuration, duration));
                obj.put("log_extra", logExtra2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "splash_ad", "play_break", adId2, 0, obj, 0);
        }
        Logger.d("VideoController", "mDuration :" + duration);
        Logger.d("VideoController", "mCurrent :" + currentPosition2);
        Logger.d("VideoController", "mTotalPlayTime :" + mPlayDuration);
        releaseMedia();
    }

    /**
     * Tears down playback and sends every stop event. All reporting below reads article, ids,
     * durations and flags, so the field reset at the end must stay after it. The cache proxy is
     * reset and the layout stops auto-rotate and keep-screen-on before any early return.
     */
    private void doReleaseMedia(boolean keepView, boolean isDetailVideoScroll) {
        AppSdk.getInstance().reset();

        if (mediaLayout != null) {
            mediaLayout.disableAutoRotate();
            mediaLayout.setKeepScreenOnIfNeed(false);
        }

        // Without a context nothing else runs: the player is not released and no events are sent.
        if (!hasContext()) {
            return;
        }

        // A feed auto-play release that does not keep the view returns here and leaves the player
        // running.
        if (!keepView && isFeed && mIsAutoPlay) {
            return;
        }

        Logger.d("VideoController", "releaseMedia");

        if (playUrlThread != null) {
            playUrlThread.cancelRequest();
        }

        if (mediaPlayer != null) {
            // The resume position is saved only for content without an ad cover, after the no-wifi
            // notice was accepted, and only when it is above zero. It is read from the player, so
            // this must come before release().
            if (!hasAdCover && mIsNoWifiNoticed) {
                long currentPosition = getCurrentPlayPosition();
                if (currentPosition > 0) {
                    ContinuePlayRecord.save(videoId, currentPosition, isFeed);
                }
            }
            // The download size also comes from the player, so the clarity stats are filled before
            // release(). The play position is stored as zero.
            if (clarityController != null && !StringUtils.isEmpty(videoId)) {
                clarityController.setPlayPosition(0L);
                clarityController.setDownloadSize(mediaPlayer.getDownloadSize());
                clarityController.setAdCover(hasAdCover);
            }
            mediaPlayer.release();
        }

        if (mediaLayout != null) {
            mediaLayout.dismissNoWifiNoticeDialog();
        }

        // The layout is released unless this is detail fullscreen, non-live, with no next video
        // queued and mAdHelper reporting a next item for fullscreen. In that case only the
        // overlays are dismissed and fullscreen stays on.
        if (mediaLayout != null) {
            if (isFeed || mIsLive || hasNextVideo() || mAdHelper == null
                    || !mAdHelper.checkNextVideo(fullScreen, isAd(), mThirdPartnerGuide)
                    || !fullScreen) {
                if (fullScreen) {
                    // fullScreen is flipped before the callbacks so setVisible and onFullscreen
                    // both receive false.
                    fullScreen = !fullScreen;
                    DetailPresenter callback = detailCallbackRef != null ? detailCallbackRef.get() : null;
                    if (!isFeed && callback != null) {
                        callback.setVisible(fullScreen);
                    }
                    mediaLayout.exitFullScreen(playerContainer);
                    requestOrienation(Configuration.ORIENTATION_PORTRAIT);
                    IVideoFullscreen fullscreenEvent = fullscreenRef != null ? fullscreenRef.get() : null;
                    if (fullscreenEvent != null) fullscreenEvent.onFullscreen(fullScreen);

                    if (fullscreenHelper != null) {
                        fullscreenHelper.stop();
                        fullscreenHelper = null;
                    }
                }
                mediaLayout.releaseMediaPlayer();
            } else {
                mAdHelper.dismissOverlays(mediaLayout, false);
            }
        }
        stopProgressTimer();

        // Drops a pending retry so it cannot restart a released player.
        uiHandler.removeCallbacks(mRetryTask);

        if (anchorViewRef != null) anchorViewRef.clear();
        if (mContainerViewRef != null) {
            View view = mContainerViewRef.get();
            if (view != null && view instanceof RelativeLayout) {
                ((RelativeLayout) view).removeAllViews();
                view.setVisibility(View.GONE);
            }
            mContainerViewRef.clear();
        }
        bindedTag = null;

        //除了开屏广告，其他的时候在这里上报停止播放
        if (!mIsSplashAd) {
            // In the feed, break events are sent only when the video is not direct play.
            if (!hasAdCover && !StringUtils.isEmpty(videoId) && (!isFeed || (isFeed && !isDirectPlay()))) {
                mPlayStatsReporter.logEvent(isFeed ? "feed_break" : "detail_break");
            }
            JSONObject jsonObj = new JSONObject();
            try {
                // Folds the running segment into the total and zeroes the start time so it is not
                // counted twice. Example: total 2000, start 10000, now 13500 gives 5500.
                if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                }
                // Duration excludes the small-player time, which is reported separately. Example:
                // total 5500 with 1500 small play gives 4000.
                jsonObj.put("duration", mPlayDuration - mPlaybackTime);
                jsonObj.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                jsonObj.put("small_play_time", mPlaybackTime);
                jsonObj.put("log_extra", logExtra2);
                if (article != null && article.videoSubjectId > 0) {
                    jsonObj.put("video_subject_id", article.videoSubjectId);
                }
            } catch (Exception e1) {
                // ignore
            }
            // Embedded Ad playback break event
            if (!hasAdCover && adId2 > 0 && !StringUtils.isEmpty(videoId) && (!isFeed || (isFeed && !isDirectPlay()))) {
                if (isPatchVideo()) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", isFeed ? "patch_feed_break" : "patch_detail_break", adId2, 0, jsonObj, 0);
                } else {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", isFeed ? "feed_break" : "detail_break", adId2, 0, jsonObj, 0);
                }
            }

            // jsonObj is reused, so position, item_id and aggr_type reach only the events sent
            // after this point, not the embedded break above.
            if (!hasAdCover && article != null) {
                try {
                    jsonObj.put("position", isFeed ? "list" : "detail");
                    jsonObj.put("item_id", article.mItemId);
                    jsonObj.put("aggr_type", article.mAggrType);
                    if (article.videoSubjectId > 0) {
                        jsonObj.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (JSONException e) {
                    // ignore
                }

                if (adId2 > 0) {
                    // Play-over and effective-play tracking
                    AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);

                    // An effective play is counted only when the play time without small-player
                    // time exceeds article.effectivePlayTime.
                    if ((mPlayDuration - mPlaybackTime) > article.effectivePlayTime) {
                        AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                    }
                }
                // Feed over events are sent only when mShouldReportOver was set.
                if (mShouldReportOver && isFeed) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("duration", mPlayDuration);
                        obj.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                        obj.put("log_extra", logExtra2);
                        obj.put("position", isFeed ? "list" : "detail");
                        obj.put("item_id", article.mItemId);
                        if (article.videoSubjectId > 0) {
                            obj.put("video_subject_id", article.videoSubjectId);
                        }
                    } catch (JSONException e) {
                        // ignore
                    }
                    if (adId2 > 0) {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_auto_over", adId2, 0, obj, 2);
                    } else {
                        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", "feed_auto_over", article.mGroupId, 0, obj);
                    }
                    sendScreenEvent("video_over", "group_id", String.valueOf(article.mGroupId),
                            "item_id", String.valueOf(article.mItemId), "duration", String.valueOf(mPlayDuration - mPlaybackTime), "percent", String.valueOf(MediaHelper.timeToPercent(currentPosition2, duration)), "position", isFeed ? "list" : "detail", "video_subject_id", String.valueOf(article.videoSubjectId > 0 ? article.videoSubjectId : 0));
                    if (enterDetail) {
                        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", getCategoryLabel("click"), article.mGroupId, adId2, jsonObj);
                    }
                } else {
                    // A manual, non-auto play reports video_over with version_type "high". Auto
                    // plays in detail go through mAdHelper instead.
                    if (!isAutoPlayActive() && mAutoPlayGroupId == 0) {
                        try {
                            jsonObj.put("version_type", "high");
                        } catch (JSONException e) {
                            // ignore
                        }
                        // For videoType 4, every key in extraParams is copied into the event,
                        // overwriting any key of the same name.
                        if (article != null && article.videoType == 4) {
                            if (extraParams != null) {
                                if (jsonObj != null) {
                                    Iterator iterator = extraParams.keys();
                                    while (iterator.hasNext()) {
                                        String key = (String) iterator.next();
                                        try {
                                            jsonObj.put(key, extraParams.get(key));
                                        } catch (JSONException e) {
                                            // ignore
                                        }
                                    }
                                }
                            }
                        }
                        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", getCategoryLabel("click"), article.mGroupId, adId2, jsonObj);
                    } else if (!isFeed && mAdHelper != null) {
                        mAdHelper.reportVideoAutoOver(contextRef == null ? null : contextRef.get(),
                                getCategoryLabel("click"), article.mGroupId, adId2, jsonObj);
                    }
                    sendScreenEvent("video_over", "group_id", String.valueOf(article.mGroupId),
                            "item_id", String.valueOf(article.mItemId), "duration", String.valueOf(mPlayDuration - mPlaybackTime), "percent", String.valueOf(MediaHelper.timeToPercent(currentPosition2, duration)), "position", isFeed ? "list" : "detail", "video_subject_id", String.valueOf(article.videoSubjectId > 0 ? article.videoSubjectId : 0));
                }
            }

            // 直播
            if (!hasAdCover) {
                // isLiveReplay and mIsLiveReplay are checked separately, so both events are sent
                // when both flags are set. Only the second one carries percent.
                if (isLiveReplay) {
                    JSONObject obj = new JSONObject();
                    try {
                        if (adId > 0) {
                            obj.put("duration", mPlayDuration);
                            obj.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            obj.put("live_status", liveStatus);
                            obj.put("log_extra", logExtra);
                            obj.putOpt("is_ad_event", "1");
                            MobClickCombiner.onEvent(contextRef.get(), "embeded_ad", "detail_break", adId, 0, obj);
                        } else {
                            obj.put("item_id", liveId);
                            obj.put("duration", mPlayDuration);
                            obj.put("is_video_live_replay", 0);
                            MobClickCombiner.onEvent(contextRef.get(), "video_over", "click_unknow", liveId, 0, obj);
                        }
                    } catch (Exception e1) {
                        // ignore
                    }
                }
                if (mIsLiveReplay) {
                    JSONObject obj = new JSONObject();
                    try {
                        if (adId > 0) {
                            obj.put("duration", mPlayDuration);
                            obj.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            obj.put("live_status", liveStatus);
                            obj.put("log_extra", logExtra);
                            obj.putOpt("is_ad_event", "1");
                            MobClickCombiner.onEvent(contextRef.get(), "embeded_ad", "detail_break", adId, 0, obj);
                        } else {
                            obj.put("item_id", liveId);
                            obj.put("duration", mPlayDuration);
                            obj.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            obj.put("is_video_live_replay", 1);
                            MobClickCombiner.onEvent(contextRef.get(), "video_over", "click_unknow", liveId, 0, obj);
                        }
                    } catch (Exception e1) {
                        // ignore
                    }
                }
            }
        }
        // 自动播放事件
        if (mAutoPlayGroupId != 0) {
            // The auto-play over event is sent only when the recorded group id matches the current
            // article. The id is cleared either way.
            if (article != null && mAutoPlayGroupId == article.mGroupId) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("duration", mPlayDuration);
                    obj.put("percent", MediaHelper.timeToPercent(mPlayDuration, duration));
                    obj.put("version_type", "high");
                    obj.put("item_id", article.mItemId);
                    obj.put("position", "list");
                } catch (Exception e1) {
                    // ignore
                }
                String label = "";
                if (mCellRef != null) {
                    label = "click_" + mCellRef.category;
                }
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_auto_over", label, article.mGroupId, article.mItemId, obj);
            }
            mAutoPlayGroupId = 0;
        }

        // Report how many videos auto-played in the feed, then drop the feed auto-play helper
        if (!keepView && !isDetailVideoScroll && getVideoAutoPlayHelperFeed() != null) {
            long cellRefId = getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed();
            // Zero means no auto-play happened, so nothing is reported and the count is left as
            // is.
            if (cellRefId != 0) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "auto_play_stop", "list_quit_auto", cellRefId, 0);
                getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
            }
            setVideoAutoPlay(null);
        }

        ICloseListener closeListener = closeListenerRef != null ? closeListenerRef.get() : null;
        // onClose runs only in detail for a flagged ad. The flag is cleared first so the listener
        // is notified once per set.
        if (!isFeed && closeListener != null && adFlag) {
            adFlag = false;
            closeListener.onClose(true);
        }

        // State is reset only after all reports above have read it. pendingSeekPosition of -1
        // means no seek is pending.
        mShouldReportOver = false;
        enterDetail = false;
        adLandingUrl = null;
        category = null;
        mPlayDuration = 0;
        mPlayStartTime = 0;
        currentPosition2 = 0;
        duration = 0;

        hasAdCover = false;
        autoPlayStarted = false;
        isPlayerPrepared = false;
        currentPosition = 0;
        mPlayUrl = null;
        loopCount = 0;
        mIsSeeking = false;
        pendingSeekPosition = -1;
        lastWidth = lastHeight = 0;
        videoId = null;
        adFlag = false;
        mPlaybackTime = 0;
        adJumpMode = -1;
        article = null;
        mThirdPartnerListenerRef = null;
        mThirdPartnerGuide = null;

        autoPlayFlag = false;
        hasPatchVideo = false;
        lastAdPosition = 0;

        adDuration = 0;
        adJumpState = 0;
        hasClickedPlay = false;
        mIsSplashAd = false;
        mIsLive = false;
        dataContainer = null;
        mLastPlayedTime = 0;
        mCoverType = 0;
        unregisterNetReceiver();
        clearPendingTasks();
        clearMediaView();

        if (mVideoCacheHelper != null) {
            mVideoCacheHelper = null;
        }
        isAdVideo = false;
        isLiveReplay = false;
        mIsLiveReplay = false;
        hasClarityChange = false;
        isClarityPending = false;
    }

    private void clearMediaView() {
        if (mediaLayout != null) {
            mediaLayout.clearView();
        }
    }

    @Override
    public void showAdGoLanding(String adLandingUrl) {
        // The landing url is always stored, but the go-landing button is shown only for a
        // non-patch ad in detail with a non-empty url.
        this.adLandingUrl = adLandingUrl;
        if (adId2 > 0 && !isFeed && !StringUtils.isEmpty(this.adLandingUrl) && !isPatchVideo()) {
            mediaLayout.setAdGoLanding(true);
        }
    }

    @Override
    public void showThirdPartnerGuide(ArticleModel studyBean, IThirdPartnerListner callback) {
        this.mThirdPartnerGuide = studyBean;
        // The listener is held weakly, so the caller must keep its own reference for callbacks to
        // arrive.
        mThirdPartnerListenerRef = new WeakReference<>(callback);
    }

    public void updateContainerSize(int containerWidth, int containerHeight) {
        if (mediaLayout != null) {
            mediaLayout.setContainerSize(containerWidth, containerHeight);
        }
    }

    private boolean isFinished() {
        return isLocalSource;
    }

    /**
     *
     * @param url 播放地址。如果不为空，表示直接播放；为空表示先去获取播放地址
     * @param videoId 视频的vid
     * @param quality 清晰度
     */
    public void startPlayback(String url, String videoId, int quality) {
        this.videoId = videoId;
        // Direct play takes precedence over patch video and live when choosing toolbar and title
        // state.
        if (isDirectPlay()) {
            mediaLayout.setDirectPlay(true);
            mediaLayout.dismissToolBar(false, false);
            mediaLayout.trySetTitleVisiable(false);
        } else if (hasPatchVideo) {
            mediaLayout.dismissToolBar(false, !isPatchVideo());
            mediaLayout.trySetTitleVisiable(false);
        } else if (mIsLive) {
            mediaLayout.dismissToolBar(false, false);
        }

        if (mIsLive) {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "loading", article != null ? article.mGroupId : 0, 0);
        }

        if (article != null) {
            if (!ItemFlags.isDetailValid(article) && !isFeed) {
                if (article.detailVideoLargeImage != null) {
                    mediaLayout.showLoadingCover(article.detailVideoLargeImage);
                }
            } else if (article.detailVideoLargeImage != null) {
                mediaLayout.showLoadingCover(article.detailVideoLargeImage);
            }
        }

        mediaLayout.showLoading();

        // A local file skips both the cache and the network. A Clarity is built from the article's
        // label fields, and isAdVideo is cleared so getCachedUrl returns the path unchanged.
        if (hasLocalVideoFile()) {
            if (article.getVideoLabelType() > 0 && article.getVideoLabelStyle() > 0) {
                // The size is applied and remembered only when both values are positive.
                mediaLayout.setVideoSize(article.getVideoLabelType(), article.getVideoLabelStyle());
                lastWidth = article.getVideoLabelType();
                lastHeight = article.getVideoLabelStyle();
            }
            Clarity mInfo = new Clarity();
            mInfo.source = article.getVideoLabel();
            mInfo.width = article.getVideoLabelType();
            mInfo.height = article.getVideoLabelStyle();
            mInfo.tag = "";
            mInfo.keySuffix = "";
            NetworkTrafficInfo videoRef = new NetworkTrafficInfo();
            videoRef.videoInfo = mInfo;
            dataContainer = new VideoDataContainer();
            dataContainer.videoRef = videoRef;
            isAdVideo = false;
            prepareSource(article.getVideoLabel());
        } else {
            // The article is cached first so the following lookup can return its container.
            PreloadManager.getInstance().cacheFromArticle(article);
            VideoDataContainer data = PreloadManager.getInstance().getCachedContainer(videoId);

            if (data != null) {
                dataContainer = data;
                // A blocked video turns off the proxy path in getCachedUrl.
                if (isAdVideo && PreloadManager.getInstance().isBlocked(videoId)) {
                    isAdVideo = false;
                }
            }

            // An explicit url wins over cached data. It is URL-decoded as UTF-8 before preparing.
            // UTF-8 is always supported, so the catch does not fire in practice.
            if (!TextUtils.isEmpty(url)) {
                try {
                    prepareSource(URLDecoder.decode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            } else if (data != null) {
                loadMainVideo();
            } else {
                // With no url and no cached data, the url is fetched on a thread and delivered to
                // uiHandler. Live passes 2, everything else passes 1.
                playUrlThread = new GetPlayUrlThread(uiHandler, quality, videoId, (article != null ? article.mItemId : 0), category, mIsLive ? 2 : 1, adId2, true);
                playUrlThread.start();
                if (TestEnvUtils.isDebugMode(NewMediaApplication.getInst())) {
                    Log.e("url_cache", "get url from network!");
                }
            }
        }
    }

    private String getCachedUrl(String url) {
        // The url is returned unchanged unless it is http, the video is an ad video, preloading is
        // on, and the video is not live.
        if (!HttpUtils.isHttpUrl(url) || !isAdVideo || !AppData.getInstance3().isVideoPreloadingEnabled() || mIsLive) {
            return url;
        }
        String cacheKey = videoId;
        VideoDataContainer data = dataContainer;
        Clarity video = null;
        if (data != null && dataContainer.videoRef != null) {
            video = dataContainer.videoRef.getVideoInfo();
        }
        String host1 = null;
        String host2 = null;
        String host3 = null;
        if (video != null) {
            host1 = MediaHelper.getVideoSource(video.mainUrl);
            host2 = MediaHelper.getVideoSource(video.backupUrl);
            host3 = MediaHelper.getVideoSource(video.backupUrl2);
            // The key gets the clarity suffix so each clarity caches separately. Example: id "abc"
            // with suffix "_480" gives "abc_480".
            if (!TextUtils.isEmpty(video.keySuffix)) {
                cacheKey = cacheKey + video.keySuffix;
            }
        }
        String proxyUrl = AppSdk.getInstance().getProxyUrl(cacheKey, url,
                host1, host2, host3);
        // A loopback url means playback goes through the local proxy. Only then are cache info
        // recorded and a preload started for the same key and hosts.
        if (proxyUrl.startsWith("http://127.0.0.1")) {
            if (clarityController != null) {
                clarityController.setCacheInfo(AppSdk.getInstance().getCacheInfo(cacheKey));
            }
            AppSdk.getInstance().preload(cacheKey, url, host1, host2, host3);
        }
        return proxyUrl;
    }

    // Records the player in use and whether it plays through the local cache proxy
    private void reportPlayerInfo(String playUrl) {
        // Nothing is recorded without a player, stats or url. The second argument is true when
        // playback goes through the local proxy.
        if (mediaPlayer != null && clarityController != null) {
            if (playUrl != null) {
                clarityController.setPlayerInfo(mediaPlayer.getMediaPlayerType(), playUrl.startsWith("http://127.0.0.1"), mediaPlayer.getMediaPlayerVersion());
            }
        }
    }
}
