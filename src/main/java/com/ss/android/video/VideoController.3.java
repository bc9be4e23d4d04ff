package com.ss.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.video.VideoRef;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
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
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ralvotix.sdk.AppSdk;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {

    private WeakReference<View> anchorViewRef;

    /**
     * 可能为空
     */
    private WeakReference<View> mContainerViewRef;

    private VideoEventLogger mPlayStatsReporter;

    private VideoStatistics clarityController;

    private WeakReference<IVideoFullscreen> fullscreenRef;

    /**
     * Milliseconds to seek to, from the caller's timestamp or a continue-play record.
     */
    private long pendingSeekPosition;

    private String fromLabel;

    private List<String> extraUrls;

    private CellRef mCellRef;

    private JSONObject extraParams;

    private boolean playRequested;

    private String adLandingUrl;

    private VideoDataContainer dataContainer;

    private long liveId;

    protected WeakHandler handler;

    private long playStartTime;

    private int mBufferingCount;

    private long currentPosition2;

    private long duration;

    private IChatLiveVideoController.IChatVideoLiveListener mChatLiveListener;

    private long adId2;

    private String logExtra2;

    private JSONObject adEventExtra;

    private Article article;

    private String category;

    private String defaultCategory;

    private String videoId;

    private IMediaLayout mediaLayout;

    private SSMediaPlayerWrapper mediaPlayer;

    private SSMediaPlayerWrapper previousPlayer;

    private GetPlayUrlThread playUrlThread;

    // when set, play() continues the current playback instead of starting a new one
    private boolean keepCurrentPlayback;

    private WeakHandler uiHandler = new WeakHandler(this);

    private boolean fullScreen = false;

    private boolean isPlayerPrepared = false;

    private boolean adFlag = false;

    /**
     * Milliseconds accumulated across play spans; mPlayStartTime is 0 while no span is open.
     */
    private long mPlayDuration = 0L;

    private long mPlayStartTime = 0L;

    private int[] viewLocation = new int[2];

    private int[] mLocation = new int[2];

    private boolean mIsAutoPlay = false;

    private int lastWidth = 0;

    private int lastHeight = 0;

    private boolean mIsAutoPlayStarted = false;

    private boolean hideControls = false;

    private boolean dismissBlocked = false;

    private boolean adChecked = false;

    private boolean autoPlayPending = false;

    private boolean autoPlayFlag = false;

    private boolean mShouldReportOver = false;

    private boolean enterDetail = false;

    private boolean hasPatchVideo = false;

    /**
     * -1 makes continuePlay pass true as the second patch-video flag.
     */
    private int adJumpState = -1;

    private boolean mIsLive = false;

    private boolean isLiveReplay = false;

    private boolean mIsLiveReplay = false;

    private boolean mIsSplashAd = false;

    private boolean isAdVideo = false;

    private int mCoverType = 0;

    private boolean isCurrentAdvertise = false;

    // current time plus the server device id
    private String cachedQuality = "";

    private boolean hasReported = false;

    private String localUrl = "";

    private boolean hasClarityChange = false;

    private boolean isPatchCompleted = false;

    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();

    private int mErrorWhat = 0;

    private boolean hasAutoPlay = false;

    private WeakReference<Context> contextRef;

    private ViewGroup playerContainer;

    public boolean isFeed;

    /**
     * Holds the controller weakly so a pending callback doesn't keep it alive; it does nothing
     * once the controller or its layout is gone.
     */
    private final static class EndCoverCallback implements SSCallback {

        private WeakReference<VideoController> controllerRef;

        EndCoverCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... objects) {
            VideoController controller = null;
            if (controllerRef != null) {
                controller = controllerRef.get();
            }

            if (controller == null) {
                return null;
            }

            if (controller.getMediaViewLayout() == null) {
                return null;
            }

            controller.getMediaViewLayout().reshowEndCover();

            return null;
        }

    }

    /**
     * Weak reference for the same reason as EndCoverCallback; it only stops the auto-play
     * animation.
     */
    private final static class AutoPlayCallback implements SSCallback {

        private WeakReference<VideoController> controllerRef;

        AutoPlayCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... objects) {
            VideoController controller = null;
            if (controllerRef != null) {
                controller = controllerRef.get();
            }

            if (controller == null) {
                return null;
            }

            controller.stopAutoPlayAnimation();

            return null;
        }

    }

    private final static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private final WeakReference<VideoController> controllerRef;

        AudioFocusListener(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            VideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // Pause playback
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (controller.isVideoPlaying()) {
                    controller.pauseVideo();
                }
            }
        }
    }


    @Override
    public boolean play(String localUrl, String category, String videoTitle, long adId, Article article,
            String videoId, int fullscreenSource, int width, int height, List<String> extraUrls,
            long timeStamp, String fromLabel, boolean report, String adLandingUrl, boolean hasAdCover,
            String logExtra) {
        //if play video, it means has attempted to play at least once
        playRequested = true;
        AppSdk.getInstance().init();
        if (!hasContext()) {
            return false;
        }
        if (StringUtils.isEmpty(videoId) && StringUtils.isEmpty(localUrl)) {
            Logger.e("VideoController", "No video info");
            return false;
        }

        // Switching to a different video while one is visible releases the old media first.
        // Replaying the same id, or starting when nothing was loaded, keeps it.
        if (!StringUtils.isEmpty(this.videoId) && !this.videoId.equals(videoId) && isVideoVisible()) {
            doReleaseMedia(true, true);
        }

        //记录本地url
        this.localUrl = localUrl;
        mediaLayout.checkAdVideoPlay();
        mediaLayout.dismissNewCover();
        mediaLayout.dismissAllEndCover();
        if (dataContainer != null && dataContainer.videoRef != null
                && dataContainer.videoRef.getClarity() != null) {
            VideoRef ref = dataContainer.videoRef;
            Clarity clarity = ref.getClarity();
            mediaLayout.restoreClaritySelectByCache(clarity.key,
                    ref.quality, ref.definition, ref.source);
        } else {
            mediaLayout.resetClaritySelectors();
        }
        boolean needPlay = false;

        // a continue-play record for this video means needPlay = true
        if (AppData.getInstance3().getArticleConfigValue()) {
            Pair<Long, Boolean> continuePlay = ContinuePlayRecord.findRecord(videoId);
            // The continue-play record only wins when the caller passed no positive timestamp; an
            // explicit timeStamp > 0 always becomes the seek position. The record's second value
            // picks the event label: true gives "list_over", false gives "detail_over".
            if (null != continuePlay && timeStamp <= 0) {
                this.pendingSeekPosition = continuePlay.first; // 记录时长
                MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                        (Boolean)continuePlay.second ? "list_over" : "detail_over",
                        "detail_continue");
                needPlay = true;
            } else {
                this.pendingSeekPosition = timeStamp;
            }
        } else {
            this.pendingSeekPosition = timeStamp;
        }

        // 如果无需续播，则从头播放
        if (!needPlay && timeStamp <= 0) {
            needPlay = true;
        }

        // This regenerates cachedQuality, so the VideoStatistics started further down gets a new
        // key for every play call.
        resetPlayState();
        mIsAutoPlayStarted = false;
        hideControls = false;
        adChecked = false;
        this.mShouldReportOver = report;
        this.article = article;
        mediaLayout.attachArticle(this.article);
        mIsLive = article != null && article.isVideoTypeSingle();

        isPlayerPrepared = false;

        this.category = category;
        mediaLayout.setVideoSize(width, height);
        // 设置显示视频的容器
        mediaLayout.showMediaPlayer(playerContainer);
        // isFeed is cleared here, so the labels chosen from it later in this method are the detail
        // ones ("detail_play", "detail").
        isFeed = false;
        duration = -1;
        this.adId2 = adId;

        isAdVideo = canPlayVideo(article);

        mediaLayout.setTitle(videoTitle);
        this.fromLabel = fromLabel;

        mCoverType = 0;

        this.isPatchCompleted = hasAdCover;
        // With an ad cover the container takes the given width; otherwise it fills the parent
        // width and keeps the given height.
        if (hasAdCover) {
            updateContainerSize(width, height);
        } else {
            updateContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        AutoPlayManager adHelper = this.mAdHelper;
        if (adHelper != null) {
            adHelper.enterFullScreenIfNeeded(mediaLayout, isFeed, playerContainer);

            // When auto play is off, the orientation follows the article: ratio-enabled articles
            // are forced to portrait, and other articles are moved to landscape only if currently
            // portrait.
            if (!adHelper.isAutoPlayEnabled()) {
                Activity activity = null;
                int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (hasContext() && contextRef.get() instanceof Activity) {
                    activity = (Activity) contextRef.get();
                }
                if (activity != null) {
                    orientation = activity.getRequestedOrientation();
                }

                if (ImageSizeHelper.isRatioEnabled(this.article, false)
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (!ImageSizeHelper.isRatioEnabled(this.article, false)
                        && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestOrienation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

        }

        //广告的playtrack
        if (adId2 > 0 && this.article != null) {
            AppDownloadUtils.sendAdsStats(this.article.playTrackUrlList, NewMediaApplication.getInst(), adId2,
                    logExtra2, false);
            AppDownloadUtils.sendAdsStats(this.article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2,
                    logExtra2, false);
        }
        updateWatermark();
        // keepCurrentPlayback forces the continuation branch even when needPlay is true, so no new
        // playback, stats or play events start.
        if (needPlay && !keepCurrentPlayback) {
            this.adLandingUrl = adLandingUrl;
            this.logExtra2 = logExtra;
            this.adId2 = adId;
            hasPatchVideo = hasAdCover;
            adEventExtra = new JSONObject();
            try {
                if (!StringUtils.isEmpty(logExtra2)) {
                    adEventExtra.put("log_extra", logExtra2);
                }
            } catch (JSONException e) {
            }
            if (this.article != null) {
                mPlayStatsReporter
                        .setParams("video", this.article, this.adId2, this.article.videoSubjectId);
            }
            mPlayStatsReporter.sendEvent(isFeed ? "feed_play" : "detail_play");
            if (adId2 > 0) {
                MobAdClickCombiner
                        .onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_play",
                                adId2, 0L, adEventExtra, 0);
            }

            // A new VideoStatistics is created per fresh play. Player codes are set only when a
            // player already exists.
            clarityController = new VideoStatistics(NewMediaApplication.getInst(), videoId);
            if (mediaPlayer != null) {
                clarityController.setPlayerCode(mediaPlayer.getMediaPlayerType(),
                        false,
                        mediaPlayer.getMediaPlayerVersion());
            }
            clarityController.startPlayback(cachedQuality);
            // Uses elapsedRealtime, so wall-clock changes don't affect this start time.
            // mPlayStartTime in onEnterDetailEvent uses currentTimeMillis instead.
            playStartTime = SystemClock.elapsedRealtime();
            String mLabel = isFeed ? "list" : "detail";
            if (this.article != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("position", mLabel);
                    jsonObject.put("item_id", this.article.mItemId);
                    jsonObject.put("aggr_type", this.article.mAggrType);
                } catch (JSONException e) {
                }
                this.mCellRef = null;
                // Manual play reports "video_play". Auto play reports "video_auto_play" with
                // version_type "high", but only outside the feed; auto play in the feed sends
                // nothing here.
                if (!isAutoPlayActive()) {
                    //一些额外的参数这里添加
                    if (this.article != null && this.article.videoType == 4 && extraParams != null
                            && jsonObject != null) {
                        Iterator<String> iterator = extraParams.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                jsonObject.put(key, extraParams.get(key));
                            } catch (JSONException e) {
                            }
                        }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                            "video_play",
                            getCategoryLabel("click"),
                            this.article.mGroupId, adId2, jsonObject);
                } else if (!isFeed) {
                    try {
                        jsonObject.put("version_type", "high");
                    } catch (JSONException e) {
                    }
                    adHelper.sendAnalyticsEvent(
                            contextRef != null ? contextRef.get() : null,
                            "video_auto_play",
                            getCategoryLabel("click"), this.article.mGroupId,
                            this.adId2, jsonObject);
                }
            }
            mPlayDuration = 0;

            startPlayback(localUrl, videoId, fullscreenSource);

            registerNetReceiver();
            adFlag = false;
            return true;
        } else {
            // Continuation branch: restores the last known size instead of the size passed to this
            // call.
            mediaLayout.setVideoSize(lastWidth, lastHeight);

            // isCurrentAdvertise is cleared right after use, so setSkipNeedReset affects just the
            // next play call.
            if (!isCurrentAdvertise) {
                hideControls = (keepCurrentPlayback && !mShouldReportOver);
            }
            isCurrentAdvertise = false;
            if (mShouldReportOver && this.article != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("position", "detail");
                    jsonObject.put("item_id", this.article.mItemId);
                    jsonObject.put("aggr_type", this.article.mAggrType);
                } catch (JSONException e) {
                }
                this.mCellRef = null;
                MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                        "video_play",
                        getCategoryLabel("click"),
                        this.article.mGroupId, adId2, jsonObject);

                if (adId2 > 0) {
                    MobAdClickCombiner
                            .onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_play",
                                    adId2, 0L, adEventExtra, 0);
                }
            }
            // If hideControls ended up true, continuePlay shows a cover instead of resuming.
            continuePlay(mShouldReportOver);
            registerNetReceiver();
            return true;
        }
    }

    private void updateWatermark() {
        mediaLayout.showOrHideWatermark(!isAd());
    }

    @Override
    public boolean playSplashUrl(String localUrl, String videoId, String category, String videoTitle,
                                 long aaid, int width, int height, List<String> extraUrls,
                                 String adLandingUrl, String logExtra, int top, boolean isVideoAd, boolean isFullScreen) {
        Logger.d("VideoController", "video local url " + localUrl);
        Logger.d("VideoController", "video mVideoId " + videoId);
        if (!hasContext()) {
            return false;
        }
        // Unlike play, both the video id and the local url are required here.
        if (StringUtils.isEmpty(videoId) || StringUtils.isEmpty(localUrl)) {
            Logger.e("VideoController", "No video info");
            return false;
        }

        if (!StringUtils.isEmpty(this.videoId) && !this.videoId.equals(videoId) && isVideoVisible()) {
            doReleaseMedia(true, true);
        }

        resetPlayState();
        mIsAutoPlayStarted = false;
        hideControls = false;
        adChecked = false;

        this.adLandingUrl = adLandingUrl;
        this.adId2 = aaid;

        isPlayerPrepared = false;
        this.category = category;

        mediaLayout.setIsSplashAdVideo(true, isVideoAd, isFullScreen);

        mediaLayout.setVideoSize(width, height);
        // 设置显示视频的容器
        mediaLayout.showMediaPlayer(playerContainer);
        syncPositionForSplash(top, 0);

        isFeed = false;
        duration = -1;

        mediaLayout.setTitle(videoTitle);

        //需要释放旧播放器，并创建
        if (mediaPlayer != null) {
            if (previousPlayer != null) {
                previousPlayer.onDestroy();
            }
            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
        }
        // A fresh handler is created before the new player, so the new player posts to it and not
        // to the handler the released player held.
        uiHandler = new WeakHandler(this);
        mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 0);

        hasPatchVideo = true;
        updateContainerSize(width, height);

        mIsSplashAd = true;
        mPlayDuration = 0;
        mediaLayout.dismissToolBar(false, true);
        mediaLayout.trySetTitleVisiable(false);
        mediaLayout.showLoading();

        // A failure in prepareSource is swallowed, and this method still returns true.
        try {
            isAdVideo = false;
            prepareSource(localUrl);
        } catch (Exception e) {
        }

        this.logExtra2 = logExtra;
        adEventExtra = new JSONObject();
        try {
            if (!StringUtils.isEmpty(logExtra2)) {
                this.adEventExtra.put("log_extra", logExtra2);
            }
        } catch (JSONException e) {
        }
        if (this.article != null) {
            mPlayStatsReporter.setParams("video", this.article, this.adId2, this.article.videoSubjectId);
        }

        this.extraUrls = extraUrls;

        adFlag = false;
        return true;
    }

    private void resetPlayState() {
        // Format is "<millis>_<server device id>". Error code and auto-play flags reset together
        // with it.
        cachedQuality = System.currentTimeMillis() + "_" + AppLog.getServerDeviceId();
        hasReported = false;
        mErrorWhat = 0;
        hasAutoPlay = false;
    }

    @Override
    public void onEnterDetailEvent() {
        enterDetail = true;
        JSONObject jsonObject = new JSONObject();
        long defaultGroupId = 0L;
        try {
            // Adds the time since the last start and then zeroes the start, so repeated calls
            // don't count the same span twice. For example, 3000 ms accumulated plus 10000 ms
            // since the start gives a duration of 13000.
            if (mPlayStartTime > 0) {
                mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                mPlayStartTime = 0;
            }
            jsonObject.put("duration", mPlayDuration);
            jsonObject.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
            jsonObject.put("log_extra", logExtra2);
            jsonObject.put("position", isFeed ? "list" : "detail");
            if (article != null) {
                jsonObject.put("item_id", article.mItemId);
            }
            if(mIsLiveReplay){
                jsonObject.put("is_video_live_replay", 1);
            }
        } catch (JSONException e) {

        }
        // Ads go to "embeded_ad" and resend playtrack urls. Live replays report under liveId.
        // Everything else reports under the group id, or 0 with no article.
        if (adId2 > 0) {
            MobAdClickCombiner
                    .onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click_feed_auto_play",
                            adId2, 0L, jsonObject, 0);
            if (article != null) {
                AppDownloadUtils.sendAdsStats(article.playTrackUrlList,
                        NewMediaApplication.getInst(), adId2, logExtra2, false);
                AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList,
                        NewMediaApplication.getInst(), adId2, logExtra2, false);
            }
        } else if(mIsLiveReplay){
            MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                    "enter_detail", "click_feed_auto_play",
                    liveId, 0L, jsonObject);
        }
        else {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                    "enter_detail", "click_feed_auto_play",
                    article != null ? article.mGroupId : defaultGroupId, 0L, jsonObject);
        }
    }

    @Override
    public boolean isDirectPlay() {
        return mShouldReportOver;
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public Context getContext() {
        if (!hasContext()) {
            return null;
        }
        return contextRef.get();
    }

    @Override
    public void pauseAtList() {
        Logger.d("VideoController", "pauseAtList");

        if(mediaLayout == null){
            return;
        }
        mediaLayout.setKeepScreenOnIfNeed(false);
        // Pausing in the list marks auto play as started.
        mIsAutoPlayStarted = true;

        if (playUrlThread != null) {
            playUrlThread.cancelRequest();
        }

        if (mediaPlayer != null) {
            // The play count is incremented only when a player exists.
            if (clarityController != null) {
                clarityController.incrementPlayCount();
            }
            mediaPlayer.pause();
        }

        mediaLayout.dismissNoWifiNoticeDialog();

        mediaLayout.releaseMediaPlayer();

        stopProgressTimer();

        uiHandler.removeCallbacks(mRetryTask);
        if(anchorViewRef != null){
            anchorViewRef.clear();
        }
        if(mContainerViewRef != null){
            View containerView = mContainerViewRef.get();
            if (containerView != null) {
                // Only a RelativeLayout container is emptied and hidden; the weak reference is
                // cleared either way.
                if (containerView instanceof RelativeLayout) {
                    ((RelativeLayout) containerView).removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            }
            mContainerViewRef.clear();
        }

        hasClarityChange = false;

        unregisterNetReceiver();

        clearPendingTasks();

    }

    @Override
    public void continuePlay(boolean report) {
        autoPlayFlag = false;
        autoPlayPending = false;
        this.mShouldReportOver = report;
        mIsAutoPlayStarted = false;

        //设置显示视频的容器
        mediaLayout.showMediaPlayer(playerContainer);
        mediaLayout.setIsLiveVideo(mIsLive);
        mediaLayout.setIsChatVideoLive(isLiveReplay);
        mediaLayout.setIsChatVideoReview(mIsLiveReplay);
        if (isPatchVideo()) {
            mediaLayout.setIsPatchVideo(true, adJumpState == -1);
        }

        // The container is resized to the anchor only when the context is a PlaybackReporter,
        // report is set and the anchor is still alive.
        if(contextRef != null && contextRef.get() instanceof PlaybackReporter && report && anchorViewRef != null) {
            View anchor = anchorViewRef.get();
            if (anchor != null) {
                updateContainerSize(anchor.getWidth(), anchor.getHeight());
            }
        }

        mediaLayout.reattachSurface();

        if (isFeed && isDirectPlay()) {
            mediaLayout.setDirectPlay(true);
            mediaLayout.dismissToolBar(false, false);
        } else {
            mediaLayout.setDirectPlay(false);
            mediaLayout.dismissToolBar(true, false);
        }

        // The landing button needs an ad id, detail mode, a landing url, and no patch video.
        boolean showAdLanding = adId2 > 0 && !isFeed && !StringUtils.isEmpty(adLandingUrl)
                && !isPatchVideo();
        if (showAdLanding) {
            mediaLayout.setAdGoLanding(true);
        } else {
            mediaLayout.setAdGoLanding(false);
        }

        mediaLayout.dismissLoading();

        // The surface size flag is the inverse of hasPatchVideo.
        mediaLayout.setPlayerSurfaceViewSize(!hasPatchVideo);
        if (report && adId2 > 0 && isFeed && article != null) {
            mediaLayout.handleBtnAdShowOrHide(true);
        }

        syncPosition(true);
        if (!hideControls) {
            // Resume and the progress timer are deferred until runWhenReady runs them.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    VideoController.this.resumePlayback(false);
                    VideoController.this.startProgressTimer();
                }
            });
        } else {
            mediaLayout.disableAutoRotate();
            if (adId2 > 0) {
                mediaLayout.showAdCover(article, contextRef, true);
            } else {
                mediaLayout.showNewCover(article);
            }
        }
        if((mIsLiveReplay || isLiveReplay)&& mChatLiveListener != null){
            mChatLiveListener.onVideoLiveContinue();
        }
    }

    @Override
    public void setSkipNeedReset(boolean currentAdvertise) {
        isCurrentAdvertise = currentAdvertise;
    }

    @Override
    public String getCategoryName() {
        // Listed source labels lose their prefix outside the feed, e.g. "click_related" becomes
        // "related". In the feed, fromLabel is ignored.
        if (!isFeed && !StringUtils.isEmpty(fromLabel) && ("click_related".equals(fromLabel) ||
                "click_album".equals(fromLabel) || "click_search".equals(fromLabel)
                || "click_pgc".equals(fromLabel) || "click_subject".equals(fromLabel)
                || "click_history".equals(fromLabel) || "click_push_history".equals(fromLabel) || "click_weitoutiao".equals(fromLabel)
                || "click_favorite".equals(fromLabel) || "click_read_history".equals(fromLabel))) {
            // strip the "click_" prefix
            return fromLabel.substring("click_".length(), fromLabel.length());
        } else if ("answer_feed".equals(category)) {
            return "headline";
        } else if (!StringUtils.isEmpty(category)) {
            return category;
        } else {
            // With no category, defaultCategory is returned.
            if (StringUtils.isEmpty("")) {
                return defaultCategory;
            }
            return "";
        }
    }

    @Override
    public String getCategoryLabel(String label) {
        // Same source labels as getCategoryName, but returned whole, e.g. "click_search".
        // Otherwise the label is prefixed: "click" with category "video" gives "click_video", and
        // with "answer_feed" it gives "click_headline".
        if (!isFeed && !StringUtils.isEmpty(fromLabel) && ("click_related".equals(fromLabel) ||
                "click_album".equals(fromLabel) || "click_search".equals(fromLabel)
                || "click_pgc".equals(fromLabel) || "click_subject".equals(fromLabel)
                || "click_history".equals(fromLabel) || "click_push_history".equals(fromLabel) || "click_weitoutiao".equals(fromLabel)
                || "click_favorite".equals(fromLabel) || "click_read_history".equals(fromLabel))) {
            return fromLabel;
        } else if ("answer_feed".equals(category)) {
            return label + "_" + "headline";
        } else if (!StringUtils.isEmpty(category)) {
            return label + "_" + category;
        } else {
            return label;
        }
    }

    @Override
    public void syncPosition(boolean delay) {
        // In fullscreen the layout must not follow the list anchor.
        if (fullScreen) {
            return;
        }
        View anchorView = null;
        if (anchorViewRef != null) {
            anchorView = anchorViewRef.get();
        }
        // Only feed playback with a live anchor is repositioned. This also fills viewLocation,
        // mLocation and mBufferingCount, which resumeFromFullscreen reads.
        if (anchorView != null && isFeed) {
            anchorView.getLocationInWindow(viewLocation);
            // 做下保护, 以免view还没有layout的时候.
            if (!(mediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                return;
            }
            mBufferingCount = playerContainer.getHeight();
            playerContainer.getLocationInWindow(mLocation);
            // Positions are captured now; the delayed path lets mUpdateLayoutTask apply them on
            // the next handler turn.
            if (delay) {
                uiHandler.post(mUpdateLayoutTask);
            } else {
                FrameLayout.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                if (layoutParams != null) {
                    // The top is relative to the container. For example, an anchor at y = 900 over
                    // a container at y = 200 gives topMargin 700.
                    layoutParams.topMargin = viewLocation[1] - mLocation[1];
                    layoutParams.leftMargin = viewLocation[0];
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    mediaLayout.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Uses the given offsets directly instead of an anchor. It does nothing until the layout has
     * FrameLayout params.
     */
    private void syncPositionForSplash(int top, int left) {
        if (!(mediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            Logger.d("VideoController", "syncPositionForSplash layout params!");
            return;
        }
        playerContainer.getLocationInWindow(mLocation);
        FrameLayout.LayoutParams layoutParams = mediaLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = top;
            layoutParams.leftMargin = left;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            mediaLayout.setLayoutParams(layoutParams);
        }
    }

    //移出屏幕,停止视频播放
    @Override
    public void dismiss(boolean isFromDispose) {
        Logger.d("VideoController", "dismiss");

        // Guards run in order. Auto play ignores dismissals unless they come from dispose;
        // fullscreen or an on-screen view, dismissBlocked, and a list-paused patch video all keep
        // the player.
        if (!isFromDispose && mIsAutoPlay) {
            return;
        }

        if (resumeFromFullscreen() || fullScreen) {
            return;
        }

        if (dismissBlocked) {
            return;
        }

        if(isPauseFromList() && isPatchVideo()){
            return;
        }

        if (anchorViewRef != null) {
            anchorViewRef.clear();
        }

        if(!isPauseFromList() || !isPatchVideo()) {
            mediaLayout.setVisibility(View.INVISIBLE);
        }
        doReleaseMedia(isFromDispose, false);

    }

    @Override
    public void resumeMedia(View anchor, View container) {
        Logger.d("VideoController", "resumeMedia");
        // Refs are filled when missing. Outside auto play they are always replaced and the layout
        // is shown. mIsAutoPlay holds for one call only.
        if (anchorViewRef == null || anchorViewRef.get() == null) {
            anchorViewRef = new WeakReference<>(anchor);
            mContainerViewRef = new WeakReference<>(container);
        }

        if (!mIsAutoPlay) {
            anchorViewRef = new WeakReference<>(anchor);
            mContainerViewRef = new WeakReference<>(container);
            mediaLayout.setVisibility(View.VISIBLE);
        }
        mIsAutoPlay = false;
    }

    @Override
    public void setFullScreenListener(IVideoFullscreen listener) {
        fullscreenRef = new WeakReference<>(listener);
    }

    @Override
    public boolean resumeFromFullscreen() {
        View view = null;
        if (mediaLayout != null) {
            view = mediaLayout.getMediaView();
        }
        if (view == null) {
            return false;
        }
        // True when the media view's vertical span overlaps the container's top and the value
        // recorded in mBufferingCount. For example, a view at y = 100 with height 300, a container
        // at y = 200 and mBufferingCount 1500 gives 400 > 200 and 100 < 1500, so true. Before any
        // syncPosition all three values are 0, so it returns false.
        return viewLocation[1] + view.getHeight() > mLocation[1]
                && viewLocation[1] < mBufferingCount;
    }

    @Override
    public View getPinView() {
        return anchorViewRef != null ? anchorViewRef.get() : null;
    }

    private boolean hasContext() {
        return contextRef != null && contextRef.get() != null;
    }
}
