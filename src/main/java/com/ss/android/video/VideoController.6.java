package com.ss.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.impression.ImpressionTimer;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.ArticleModel;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.pinterface.detail.IDetailMediator;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController
    implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {
    private static final String TAG = "VideoController";
    private static final String POSITION = "position";
    private static final String POSITION_LIST = "list";
    private static final String POSITION_DETAIL = "detail";
    private static final String DURATION = "duration";
    private static final String PERCENT = "percent";
    private static final String ITEM_ID = "item_id";
    private static final String AGGR_TYPE = "aggr_type";
    private static final String VFRO_M_TYPE = "version_type";
    private static final String IS_VIDEO_LIVE_REPLAY = "is_video_live_replay";
    private static final String VERSION_HIGH = "high";
    protected WeakHandler handler;
    private WeakHandler uiHandler = new WeakHandler(this);
    private WeakReference<Context> contextRef;
    private WeakReference<IVideoFullscreen> fullscreenRef;
    private boolean fullScreen = false;
    private boolean isPlayerPrepared = false;
    private IMediaLayout mediaLayout;
    private Article article;
    private long liveId;
    private ArticleModel articleModel;
    private VideoDataContainer dataContainer;
    private JSONObject adEventExtra;
    private GetPlayUrlThread playUrlThread;
    private VideoEventLogger mPlayStatsReporter;
    private VideoStatistics videoStatistics;
    private ImpressionTimer fullscreenHelper;
    private boolean adFlag = false;
    private boolean mIsPlayRequested = false;
    public boolean isFeed;
    private boolean hasAdCover;
    private boolean adClicked;
    private boolean mIsSeeking = false;
    private long mPlayDuration = 0L;
    /**
     * 0 means no play interval is open. Readers add the interval to mPlayDuration and zero this.
     */
    private long mPlayStartTime = 0L;
    private WeakReference<View> mContainerViewRef;
    private ViewGroup playerContainer;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private WeakReference<IVideoController.ISplashAdListener> mSplashAdListenerRef;
    private boolean mIsAutoPlayStarted = false;
    private boolean mIsPauseFromList = false;
    private boolean hideControls = false;
    private boolean autoPlayPending = false;
    private boolean autoPlayFlag = false;
    private long mPlaybackTime = 0L;
    private boolean mShouldReportOver = false;
    private boolean isAutoPlay = false;
    private boolean enterDetail = false;
    private String videoId;
    private WeakReference<DetailPresenter> detailCallbackRef;
    private WeakReference<IVideoController.IThirdPartnerListner> mThirdPartnerListenerRef;
    private String category;
    private boolean hasPatchVideo = false;
    private int adJumpMode = 3;
    private int adDuration = -1;
    private int adJumpState = -1;
    private long adId2;
    private long currentPosition;
    /**
     * -1 means no seek is waiting.
     */
    private long pendingSeekPosition;
    private long duration;
    private long mLastPlayedTime;
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();
    private boolean mIsLive = false;
    private String logExtra2;
    private boolean isChatLive = false;
    private boolean isLiveReplay = false;
    private boolean mIsSplashAd = false;

    /**
     * Posted with a delay by releaseWhenOnPause and cancelled by removeRunnable. The same instance
     * must be used for both.
     */
    Runnable mReleaseTask = new Runnable() {
        @Override
        public void run() {
            releaseMedia();
        }
    };
    /**
     * Kept across retries so each new VideoStatistics records the same quality.
     */
    private String cachedQuality = "";
    private boolean isPatchCompleted = false;
    private long currentPosition2;
    private long playStartTime;
    private long lastAdPosition = 0L;

    private SSMediaPlayerWrapper mediaPlayer;

    // Holds the controller weakly and stops its auto-play animation when called back.
    private static final class StopAnimationCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        StopAnimationCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController controller;
            if (controllerRef != null) {
                controller = controllerRef.get();
            } else {
                controller = null;
            }
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    // Holds the controller weakly and shows the end cover again when called back.
    private static final class ReshowEndCoverCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        ReshowEndCoverCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController controller;
            if (controllerRef != null) {
                controller = controllerRef.get();
            } else {
                controller = null;
            }
            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }
            return null;
        }
    }

    @Override
    public void handleRootViewClick(IMediaLayout ml, View view, boolean showToolbar, boolean userClicked)
    {
        // In the feed, a direct-play video ignores root clicks.
        if (mediaPlayer != null && (!isFeed || !isDirectPlay())) {
            // Splash ads only report the click to their listener. No toolbar, dismiss message or
            // click logging happens for them.
            if (mIsSplashAd) {
                if (mSplashAdListenerRef != null) {
                    IVideoController.ISplashAdListener listener = mSplashAdListenerRef.get();
                    if (listener != null) {
                        // Add the running interval before reporting the click, so the listener
                        // gets the full play time. mPlayStartTime of 0 means no interval is open.
                        if (mPlayStartTime > 0) {
                            mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                            mPlayStartTime = 0;
                        }
                        listener.onVideoClick(mPlayDuration, MediaHelper.timeToPercent(currentPosition2, duration));
                    }
                }
                return;
            }

            if (isPatchVideo()) {
                if (AppData.getInstance3().isPosterAdClickEnabled()) {
                    handleAdGoLandingClick(false);
                    // A fullscreen feed patch video is released after the landing click.
                    if (fullScreen && isFeed)
                        releaseMedia();
                } else {
                    // When poster-ad clicks are off, a tap on a patch video only toggles the play
                    // button and restarts the toolbar timer.
                    if (showToolbar) {
                        mediaLayout.showPlayBtn(true);
                        mediaLayout.setPlayIcon(!isVideoPlaying(), false);
                    } else {
                        mediaLayout.showPlayBtn(false);
                    }
                    mediaLayout.removeDismissToolBarMsg();
                    mediaLayout.sendDismissToolBarMsg();
                }
                return;
            }

            if (showToolbar) {
                // The ad-cover toolbar needs the label, url and title all non-empty. Otherwise it
                // falls back to the patch or plain toolbar.
                if (hasAdCover && articleModel != null
                        && !StringUtils.isEmpty(articleModel.label) && !StringUtils.isEmpty(articleModel.url) && !StringUtils.isEmpty(articleModel.title)) {
                    mediaLayout.showToolBar(userClicked, true, false);
                } else if (hasPatchVideo) {
                    mediaLayout.showToolBar(userClicked, false, !isPatchVideo());
                } else {
                    mediaLayout.showToolBar(userClicked);
                }
            }

            // The dismiss message is removed before it is re-sent, so only one is pending. While
            // paused, the toolbar stays up.
            if (mediaPlayer.isPlaying()) {
                mediaLayout.removeDismissToolBarMsg();
                mediaLayout.sendDismissToolBarMsg();
            } else {
                mediaLayout.removeDismissToolBarMsg();
            }

            if (showToolbar && mPlayStatsReporter != null) {
                if (!isChatLive && !isLiveReplay) {
                            mPlayStatsReporter.logEvent(isFeed ? "feed_click_screen" : "detail_click_screen");
                } else {
                    mPlayStatsReporter.logEvent(isFeed ? "feed_click_screen" : "detail_click_screen", liveId, isChatLive);
                }

                if (isFeed && article != null) {
                    sendScreenEvent("click_screen",
                            "group_id", String.valueOf(article.mGroupId),
                            "item_id", String.valueOf(article.mItemId));
                }
            }
        }
    }

    @Override
    public void handleBackClick(IMediaLayout ml, View view) {
        // Back in fullscreen only leaves fullscreen. Outside it, the player is released with the
        // over report flagged.
        if (fullScreen) {
            fullScreen = !fullScreen;
            DetailPresenter detailPresenter = null;
            if (detailCallbackRef != null)
                detailPresenter = detailCallbackRef.get();
            if (!isFeed && detailPresenter != null)
                detailPresenter.onFullScreenChanged(fullScreen);
            if (mediaLayout != null)
                mediaLayout.exitFullScreen(playerContainer);
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            adFlag = true;
            mShouldReportOver = true;
            releaseMedia();
        }
    }

    @Override
    public void handleFullScreenBackClick(IMediaLayout ml, View view) {
        handleFullScreenBackClick(ml, view, false);
    }

    @Override
    public void handleFullScreenBackClick(IMediaLayout ml, View view, boolean isGravity){
        if (!hasContext())
            return;
        // fullScreen is flipped and the detail presenter is told before the Activity check. With a
        // non-Activity context, only the layout, orientation, callback and logging steps are
        // skipped.
        fullScreen = !fullScreen;
        DetailPresenter detailPresenter = null;
        if (detailCallbackRef != null)
            detailPresenter = detailCallbackRef.get();
        if (!isFeed && detailPresenter != null)
            detailPresenter.onFullScreenChanged(fullScreen);
        if (!(contextRef.get() instanceof Activity)) {
            Logger.d(TAG, "context is not activity, not support this function.");
            return;
        }
        if (mediaLayout != null)
        {
            mediaLayout.exitFullScreen(playerContainer);
            mediaLayout.trySetTitleVisiable(isFeed && hasAdCover);
        }
        requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IVideoFullscreen fullscreenCallback = fullscreenRef != null ? fullscreenRef.get() : null;
        if (fullscreenCallback != null) {
            fullscreenCallback.onFullscreen(fullScreen);
        }
        // Article videos log with group id and adId2. Chat live and replay log with liveId and ad
        // id 0. If put fails, the event is still sent with whatever keys were added.
        if (article != null) {
            JSONObject extra = new JSONObject();
            try {
                extra.put(ITEM_ID, article.mItemId);
                extra.put(AGGR_TYPE, article.mAggrType);
            } catch (JSONException e) {

            }
            if (isGravity) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", isFeed ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing",
                        article.mGroupId, adId2, extra);
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", isFeed ? "feed_fullscreen_exit_back_button" : "detail_fullscreen_exit_back_button",
                        article.mGroupId, adId2, extra);
            }
        } else if (isChatLive || isLiveReplay) {
            JSONObject extra = new JSONObject();
            try {
                extra.put(ITEM_ID, liveId);
                extra.put(AGGR_TYPE, 0);
                // 0 marks chat live and 1 marks a live replay.
                extra.put(IS_VIDEO_LIVE_REPLAY, isChatLive ? 0 : 1);
            } catch (JSONException e) {

            }
            if (isGravity) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", isFeed ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing",
                        liveId, 0L, extra);
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", isFeed ? "feed_fullscreen_exit_back_button" : "detail_fullscreen_exit_back_button",
                        liveId, 0L, extra);
            }
        }
        if (mAdHelper != null) {
            mAdHelper.reportFullscreenToggle(contextRef == null ? null : contextRef.get(), fullScreen);
        }
        // Stopped and cleared so a later exit does not stop the same timer again.
        if (fullscreenHelper != null) {
            fullscreenHelper.stop();
            fullscreenHelper = null;
        }
    }

    @Override
    public void handleRetryClick(IMediaLayout ml, View view) {
        // mediaPlayer must be non-null here. Each retry gets a fresh VideoStatistics and start
        // time, so stats from the failed attempt are not carried over.
        mediaPlayer.reset();
        videoStatistics = new VideoStatistics(NewMediaApplication.getInst(), videoId);
        videoStatistics.setVideoQuality(cachedQuality);
        playStartTime = SystemClock.elapsedRealtime();
        // The patch video gets the first chance. The main video loads only if no patch starts and
        // a video reference exists.
        if (!playPatchVideo(true) && dataContainer != null && dataContainer.videoRef != null)
            loadMainVideo();
    }

    @Override
    public void surfaceCreated(IMediaLayout layout, SurfaceHolder holder) {
        Logger.d(TAG,"surfaceCreated");
        // autoPlayFlag stays set until the surface is destroyed, so a second create does not
        // rebind the display.
        if (autoPlayFlag)
            return;
        // Set even when the player or context is missing, so a later start can tell a surface
        // exists.
        autoPlayPending = true;
        if (mediaPlayer == null || !hasContext())
            return;

        mediaPlayer.setDisplay(holder);
        autoPlayFlag = true;

        Context context = contextRef.get();
        // With controls hidden the video is paused, not started; otherwise queued play tasks run
        // now that a surface exists.
        if (hideControls) {
            pauseVideo();
        } else {
            runPendingTasks();
        }
    }

    @Override
    public long getCurrentPlayPosition() {
        // -1 means neither playing nor paused. Callers must not treat it as a position.
        if (isVideoPlaying() || isVideoPaused()) {
            return currentPosition2;
        } else {
            return -1L;
        }
    }

    @Override
    public void surfaceChanged(IMediaLayout layout, SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "surfaceChanged, format = " + format + ", width = " + width + ", height = " + height);
    }

    @Override
    public void surfaceDestroyed(IMediaLayout layout, SurfaceHolder holder) {
        // Clearing both flags lets the next surface creation bind again.
        autoPlayPending = false;
        autoPlayFlag = false;
        Logger.d(TAG,"surfaceDestroyed");
    }

    @Override
    public void surfaceTextureCreated(IMediaLayout layout, SurfaceTexture surface) {
        Logger.d(TAG,"surfaceTextureCreated");
        // Unlike surfaceCreated, the pending flag is set before the already-bound check.
        autoPlayPending = true;
        if (autoPlayFlag)
            return;
        if (mediaPlayer == null || !hasContext())
            return;

        mediaPlayer.setSurface(surface);
        autoPlayFlag = true;
        if (hideControls) {
            pauseVideo();
        } else {
            runPendingTasks();
        }
    }

    @Override
    public void surfaceTextureDestroyed(IMediaLayout layout, SurfaceTexture surface) {
        Logger.d(TAG,"surfaceTextureDestroyed");
        autoPlayPending = false;
        autoPlayFlag = false;
        if (mediaPlayer != null)
            mediaPlayer.abandonSurfaceTexture(surface);
    }

    @Override
    public void handleVideoCoverGodetail(IMediaLayout layout, View v) {
        if (!hasContext())
            return;
        // The ad click event is sent only for ad videos; opening the detail page needs a non-null
        // article.
        if (adId2 > 0)
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click",
                    adId2, 0L, adEventExtra, 0);
        IDetailMediator detailMediator = ServiceManager.getService(IDetailMediator.class);
        if (detailMediator != null && article != null) {
            detailMediator.startActivity(NewMediaApplication.getInst(), article, adId2, category);
        }
    }

    @Override
    public void handleVideoCoverReplay(IMediaLayout layout, View v) {
        MobClickCombiner.onEvent(v.getContext(), "video",
                isFeed ? "feed_replay" : "detail_replay", 0L, 0L);
        try {
            JSONObject json = new JSONObject();
            if (isFeed) {
                json.put(POSITION, POSITION_LIST);
            } else {
                json.put(POSITION, POSITION_DETAIL);
            }

            if (article != null) {
                json.put(ITEM_ID, article.mItemId);
                json.put(AGGR_TYPE, article.mAggrType);
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                        (getCategoryLabel("click")), article.mGroupId, adId2, json);
            }
        } catch (JSONException e) {
        }
        // Logging comes first, then replay goes through the normal play-click path.
        handlePlayClick(layout, v);
    }

    @Override
    public void handleThirdPartnerClick() {
        if (mThirdPartnerListenerRef != null) {
            IVideoController.IThirdPartnerListner listener = mThirdPartnerListenerRef.get();
            if (listener != null) {
                listener.onClick();
            }
        }
    }

    @Override
    public boolean isPauseFromList() {
        return mIsPauseFromList;
    }

    @Override
    public void releaseWhenOnPause() {
        // A video already paused from the list is left as is.
        if (mIsPauseFromList)
            return;
        // An ad click is consumed once: that pause only pauses the list player instead of
        // releasing it.
        if (adClicked) {
            adClicked = false;
            pauseAtList();
            return;
        }

        if (mediaLayout != null)
            mediaLayout.setKeepScreenOnIfNeed(false);

        // With this setting, release is deferred through mReleaseTask. removeRunnable cancels it
        // on resume, so a quick pause/resume keeps the player.
        if (AppData.getInstance3().getAbSettings().isReleaseWhenOnPause() && uiHandler != null) {

            // Release is skipped only when all four hold: feed, auto-play, ad cover, and the
            // keep-ad-cover setting.
            if (!isFeed || !isAutoPlay || !hasAdCover ||
                    !AppData.getInstance3().getAbSettings().isKeepVideoAdCover()) {
                if (AppData.getInstance3().getAbSettings().isEnableFeedBackWithVideoLog()) {
                    SSMediaPlayerWrapper.onIjkLog("releaseWhenOnPause " + System.currentTimeMillis());
                }
                uiHandler.postDelayed(mReleaseTask, AppData.getInstance3().getAbSettings().getReleaseWhenOnPauseDuration());
            }

        } else {
            if (!isFeed || !isAutoPlay || !hasAdCover ||
                    !AppData.getInstance3().getAbSettings().isKeepVideoAdCover()) {
                releaseMedia();
            }
        }
    }

    @Override
    public void removeRunnable() {
        if (AppData.getInstance3().getAbSettings().isEnableFeedBackWithVideoLog()) {
            SSMediaPlayerWrapper.onIjkLog("onResume removeRunnable " + System.currentTimeMillis());
        }
        if (uiHandler != null)
            uiHandler.removeCallbacks(mReleaseTask);
    }

    private void resetPlayer(boolean isAdFinished) {
        if (mediaLayout != null) {
            mediaLayout.disableAutoRotate();
            mediaLayout.setKeepScreenOnIfNeed(false);
        }
        if (playUrlThread != null)
            playUrlThread.cancelRequest();
        if (mediaPlayer != null)
            mediaPlayer.release();
        // Fullscreen is kept when another video follows, so the next one plays without rotating
        // back.
        if (fullScreen && !hasNextVideo()) {
            fullScreen = !fullScreen;
            DetailPresenter detailPresenter = null;
            if (detailCallbackRef != null)
                detailPresenter = detailCallbackRef.get();
            if (!isFeed && detailPresenter != null)
                detailPresenter.onFullScreenChanged(fullScreen);
            // From here on mediaLayout is used without a null check, so it must be set when
            // resetPlayer runs.
            mediaLayout.exitFullScreen(playerContainer);
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            IVideoFullscreen fullscreenCallback = fullscreenRef != null ?  fullscreenRef.get() : null;
            if (fullscreenCallback != null) {
                fullscreenCallback.onFullscreen(fullScreen);
            }
        }
        mediaLayout.updateAdPatchVideoPanel(false);
        mediaLayout.setPlayIcon(true, mIsLive);
        stopProgressTimer();
        uiHandler.removeCallbacks(mRetryTask);
        // adJumpMode 1 keeps the patch-video state on the layout.
        if (adJumpMode != 1)
            mediaLayout.setIsPatchVideo(false, false);
        mediaLayout.setSeekProgress(100);
        mediaLayout.setTimeDesc(mLastPlayedTime, mLastPlayedTime);
        mediaLayout.removeDismissToolBarMsg();
        if (hasPatchVideo) mediaLayout.showToolBar(true, false, !isPatchVideo());
        else mediaLayout.showToolBar(true);
        mediaLayout.dismissLoading();
        mediaLayout.trySetTitleVisiable(isFeed);

        // Covers appear only when the player never reached prepared and the article has a positive
        // group id.
        if (!isPlayerPrepared && article != null && article.mGroupId> 0) {
            if (isFeed) {
                View containerView = mContainerViewRef == null ? null : mContainerViewRef.get();
                mediaLayout.showRelatedVideo(getBindedTag(), containerView);

                if (AppData.getInstance3().getAbSettings().isUseVideoFinishNewUI() && adId2 <= 0 && !mIsLive && !mIsSplashAd) {
                    mediaLayout.showNewCover(article);
                } else {
                    if (adId2 > 0) {
                        mediaLayout.showAdCover(article, contextRef, true);
                    }
                }
            } else if (adJumpMode == 2 || (adJumpMode == 3 && !hasEmbeddedAd())) {
                mediaLayout.showCover(article.largeImage, isFeed);
                if (AppData.getInstance3().getAbSettings().isUseVideoFinishNewUI() && adId2 <= 0 && !mIsLive && !mIsSplashAd) {
                    mediaLayout.showNewCover(article);
                } else {
                    if (adId2 > 0) {
                        mediaLayout.showAdCover(article, contextRef, true);
                    }
                }
            }
        }
        // Feed direct-play and ad-cover videos do not log a break. mPlayStatsReporter must be
        // non-null here.
        if (!hasAdCover && !StringUtils.isEmpty(videoId) && (!isFeed || isFeed
                && !isDirectPlay())) {
            mPlayStatsReporter.logEvent(isFeed ? "feed_break" : "detail_break");
        }
        // This one JSON object is reused. The ad break events below get only the timing fields.
        // The position, item and aggr fields are added afterwards, so only the video_over events
        // carry them.
        JSONObject json = new JSONObject();
        try {
            // Close any open play interval before reporting. Zeroing mPlayStartTime keeps the same
            // interval from being added twice.
            if (mPlayStartTime > 0) {
                mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                mPlayStartTime = 0;
            }
            // The reported duration excludes time played in the small window. For example, 12000
            // ms of total play with mPlaybackTime of 3000 reports 9000.
            json.put(DURATION, (mPlayDuration - mPlaybackTime));
            json.put(PERCENT, MediaHelper.timeToPercent(currentPosition2, duration));
            json.put("small_play_time", mPlaybackTime);
            json.put("log_extra", logExtra2);
            if (article != null && article.videoSubjectId > 0)
                json.put("video_subject_id", article.videoSubjectId);
        } catch (Exception e) {}
        // Ad break events need an ad id, a video id and no ad cover. Patch videos use the patch_
        // event names.
        if (!hasAdCover && adId2 > 0 && !StringUtils.isEmpty(videoId)) {
            if (isAdFinished) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                        isFeed ? "feed_skip" : "detail_skip", adId2, 0L, json, 0);
            }
            if (isPatchVideo()) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                        isFeed ? "patch_feed_break" : "patch_detail_break", adId2, 0L, json, 0);
            } else {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                        isFeed ? "feed_break" : "detail_break", adId2, 0L, json, 0);
            }
        }
        if (!hasAdCover && article != null) {
            try {
                json.put(POSITION, isFeed ? POSITION_LIST : POSITION_DETAIL);
                json.put(ITEM_ID, article.mItemId);
                json.put(AGGR_TYPE, article.mAggrType);
                if (article != null && article.videoSubjectId > 0)
                    json.put("video_subject_id", article.videoSubjectId);
            } catch (JSONException e) {
            }
            if (adId2 > 0) {
                AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList,
                        NewMediaApplication.getInst(), adId2, logExtra2, false);
                // The effective-play trackers fire only when that same net duration (mPlayDuration
                // - mPlaybackTime) exceeds article.effectivePlayTime.
                if ((mPlayDuration - mPlaybackTime) > article.effectivePlayTime) {
                    AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList,
                            NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            }

            // Feed auto-play reports the gross mPlayDuration in its own object. The screen event
            // still uses the net duration.
            if (isAutoPlay && isFeed) {
                JSONObject jsonOver = new JSONObject();
                try {
                    jsonOver.put(DURATION, mPlayDuration);
                    jsonOver.put(PERCENT, MediaHelper.timeToPercent(currentPosition2, duration));
                    jsonOver.put("log_extra", logExtra2);
                    jsonOver.put(POSITION, isFeed ? POSITION_LIST : POSITION_DETAIL);
                    if (article != null) {
                        jsonOver.put(ITEM_ID, article.mItemId);
                        if (article.videoSubjectId > 0)
                            jsonOver.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (JSONException e) {
                }

                if (adId2 > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                            "feed_auto_over", adId2, 0L, jsonOver, 0);
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over",
                            "feed_auto_over", article.mGroupId, 0L, jsonOver);
                }
                sendScreenEvent("video_over", "group_id", String.valueOf(article.mGroupId),
                        "item_id", String.valueOf(article.mItemId),
                        DURATION, String.valueOf(mPlayDuration - mPlaybackTime),
                        PERCENT, String.valueOf(MediaHelper.timeToPercent(currentPosition2,
                                duration)), POSITION, isFeed ? POSITION_LIST : POSITION_DETAIL,
                        "video_subject_id", String.valueOf(article.videoSubjectId > 0L ? article.videoSubjectId : 0L));
                if (enterDetail) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over",
                            (getCategoryLabel("click")), article.mGroupId, adId2, json);
                }
            } else {
                // version_type high is added only for manual plays. Auto-play in detail reports
                // through the auto-play manager instead.
                if (!isAutoPlayActive()) {
                    try {
                        json.put(VFRO_M_TYPE, VERSION_HIGH);
                    } catch (JSONException e) {}
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over",
                            (getCategoryLabel("click")), article.mGroupId, adId2, json);
                } else if (!isFeed && mAdHelper != null) {
                    mAdHelper.reportVideoAutoOver(contextRef != null ? contextRef.get() : null, getCategoryLabel("click"),
                            article.mGroupId, adId2, json);
                }
                sendScreenEvent("video_over", "group_id", String.valueOf(article.mGroupId),
                        "item_id", String.valueOf(article.mItemId),
                        DURATION, String.valueOf(mPlayDuration - mPlaybackTime),
                        PERCENT, String.valueOf(MediaHelper.timeToPercent(currentPosition2, duration)),
                        POSITION, isFeed ? POSITION_LIST : POSITION_DETAIL,
                        "video_subject_id", String.valueOf(article.videoSubjectId > 0L ? article.videoSubjectId : 0L));

            }
        }

        if (videoStatistics != null && mediaPlayer != null) {
            videoStatistics.setVideoPosition(0L);
            videoStatistics.setDownloadSize(mediaPlayer.getDownloadSize());
        }

        // All per-play state is cleared, so the next video starts from zero. A pendingSeekPosition
        // of -1 means no seek is queued.
        mPlayDuration = 0L;
        mPlayStartTime = 0L;
        currentPosition2 = 0L;
        duration = 0L;

        hasAdCover = false;
        mIsAutoPlayStarted = false;
        isPlayerPrepared = false;
        currentPosition = 0L;
        mIsSeeking = false;
        pendingSeekPosition = -1L;
        lastHeight = 0;
        lastWidth = 0;
        // After a reset the jump mode is -1, not the initial 3, so neither mode 2 nor mode 3
        // matches until it is set again.
        adJumpMode = -1;
        hasPatchVideo = false;
        lastAdPosition = 0L;
        adDuration = 0;
        adJumpState = 0;
        adId2 = 0L;
        hasPatchVideo = false;
        unregisterNetReceiver();
        clearPendingTasks();
    }

    @Override
    public void releaseMedia() {
        // Pause-from-list, hidden controls and patch completion are cleared first, so the next
        // play is not treated as resumed or paused.
        isPatchCompleted = false;
        mIsPauseFromList = false;
        hideControls = false;
        doReleaseMedia(false, false);
    }

}
