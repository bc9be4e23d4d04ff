package com.ss.android.video;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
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
import com.ss.android.common.app.IComponent;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.dns.PlayConfigManager;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one media layout and one SSMediaPlayerWrapper through pre-roll, main, post-roll and live
 * playback. Each new player is built with a fresh uiHandler.
 */
public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {

    /**
     * Holds the controller weakly, so a queued tick does not keep it alive.
     */
    private final Runnable mPositionUpdater = new ProgressUpdater(this);
    protected WeakHandler handler;
    /**
     * it's true when decide whether real use traffic covers.
     */
    private boolean hasClarityChange = false;
    private boolean mIsNoWifiNoticed;
    private long mLastPlayedTime;
    private boolean mIsLive = false;
    private boolean isLiveReplay = false;
    private boolean mIsSplashAd = false;
    private WeakReference<IVideoController.ISplashAdListener> mSplashAdListener;
    private boolean isLocalSource;
    private boolean isAdVideo = false;

    private long duration;

    private VideoDataContainer dataContainer;

    private VideoStatistics clarityController;

    private String clarityName = "";

    private String videoId;
    private int loopCount = 0;
    private WeakHandler uiHandler = new WeakHandler(this);
    private com.bytedance.article.common.model.detail.Article article;

    private IMediaLayout mediaLayout;
    private SSMediaPlayerWrapper mediaPlayer;
    private SSMediaPlayerWrapper previousPlayer;
    private boolean fullScreen = false;
    private boolean isPlayerPrepared = false;
    private boolean startAutoPlay = false;
    public boolean isFeed;
    private boolean adFlag = false;
    private boolean autoPlayStarted = false;
    private boolean autoPlayFlag2 = false;
    private WeakReference<Context> contextRef;
    private boolean mIsSeeking = false;
    private long mPlayDuration = 0;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private boolean hideControls = false;
    private boolean autoPlayPending = false;
    private boolean autoPlayFlag = false;
    private boolean mShouldReportOver = false;
    private boolean hasPatchVideo = false;
    private long adId2;
    private String adLandingUrl;
    private String logExtra2;
    private JSONObject adEventExtra;
    // 1: pre-roll patch ad, 2: post-roll patch ad, 3: main video
    private int adJumpMode = 3;
    /**
     * -1 means not known yet. updateProgress fills it in on the first tick and counts it down
     * during a patch video.
     */
    private int adDuration = -1;
    /**
     * Skip seconds taken from the ad entry. -1 makes the layout's second flag true and stops a
     * skip countdown from showing.
     */
    private int adJumpState = -1;
    private boolean hasClickedPlay = false;
    private WeakReference<IVideoController.ICloseListener> closeListenerRef;
    private boolean isCommentsPage = false;
    private long lastAdPosition = 0;
    private boolean hasAutoPlay = false;
    private boolean hasAdCover;
    private String mPlayUrl;
    private long pendingSeekPosition;
    private boolean isClarityPending = false;

    /**
     * Either stops at a one-time traffic cover, or sets the data source, sets up the toolbar and
     * queues playback.
     */
    private void prepareSource(String vid) {
        if (!hasContext()) {
            return;
        }

        // Any value that HttpUtils does not accept as an HTTP URL is treated as a local source.
        isLocalSource = !HttpUtils.isHttpUrl(vid);

        NetworkUtils.NetworkType networkType = com.ss.android.common.util.NetworkUtils.getNetworkType(getContext());
        // The traffic cover is shown only on a metered connection (not Wi-Fi and not NONE), only
        // with the AB setting on, and only while hasClarityChange is false.
        if (!isFinished() &&
                networkType != NetworkUtils.NetworkType.WIFI &&
                networkType != NetworkUtils.NetworkType.NONE &&
                !AppData.getInstance3().isWeiboLoginPending() &&
                AppData.getInstance3().getAbSettings().isUseTrafficTipCover() &&
                !hasClarityChange) {

            // Set before videoRef is checked, so the cover is tried at most once. With no videoRef
            // the method falls through and plays without a cover.
            hasClarityChange = true;
            com.bytedance.article.common.model.video.NetworkTrafficInfo videoRef = dataContainer.videoRef;
            if (null != videoRef) {
                if (fullScreen) {
                    // Leaves full screen before the cover is shown.
                    handleFullScreenBackClick(mediaLayout, null);
                }

                mediaLayout.dismissLoading();

                isCommentsPage = true;

                boolean canAutoPlay = !canAutoPlay();
                mediaLayout.showTrafficTipCover(contextRef, videoRef, canAutoPlay);

                if (!isAd() && !isLiveReplay && !mIsLive && !isSpecialArticle()) {
                    sendNetAlertShow(getContext(), isFeed ? "list" : "detail", getGroupId(), isCommentsPage);
                } else {
                    sendNetAlertShow(getContext(), "others", getGroupId(), isCommentsPage);
                }

                // Returns before the data source is set, so nothing plays from this call while the
                // cover is up.
                return;
            }
        } else if (!isFinished() && !StringUtils.isEmpty(vid) &&
                AppData.getInstance3().isWeiboLoginPending() &&
                networkType != NetworkUtils.NetworkType.WIFI &&
                networkType != NetworkUtils.NetworkType.NONE &&
                AppData.getInstance3().getAbSettings().isUseTrafficTipCover() &&
                !isClarityPending && dataContainer != null && dataContainer.videoRef != null &&
                !isLiveVideo() && !mShouldReportOver && !isLiveReplay) {
            // This branch only shows a toast with the current clarity's size, then goes on to
            // play.
            com.bytedance.article.common.model.video.Clarity clarity = dataContainer.videoRef.getCurrentClarity();
            mediaLayout.showTrafficTipToast(clarity.videoSize);
        }

        // mPlayUrl keeps the URL as given. The player, the play config and the statistics all get
        // the getCachedUrl result.
        mPlayUrl = vid;
        vid = getCachedUrl(vid);
        hideControls = false;

        if (!TextUtils.isEmpty(vid) && !mIsSplashAd && !mIsLive && !isLiveReplay) {
            PlayConfigManager.getInstance().createPlayConfig(vid, loopCount > 0, vid.startsWith("http://127.0.0.1"));
        }

        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(vid);
            reportPlayerInfo(vid);
        }

        // The branches are exclusive and checked in this order: feed direct play, patch, live,
        // live replay, auto play, then normal.
        if (isFeed && isDirectPlay()) {
            mediaLayout.setDirectPlay(true);
            mediaLayout.dismissToolBar(false, false);
            mediaLayout.trySetTitleVisiable(false);
        } else if (hasPatchVideo) {
            mediaLayout.dismissToolBar(false, !isPatchVideo());
            mediaLayout.trySetTitleVisiable(false);
        } else if (mIsLive) {
            mediaLayout.dismissToolBar(false, false);
        } else if (isLiveReplay) {
            mediaLayout.sendDismissToolBarMsg();
        } else if (hasAutoPlay) {
            mediaLayout.dismissToolBar(false, false);
        } else {
            mediaLayout.setDirectPlay(false);
            mediaLayout.showToolBar(false);
            mediaLayout.trySetTitleVisiable(isFeed && !isFullScreen());
        }

        // The landing button appears only in detail view, only for the main video, and only when
        // there is a positive ad id and a landing URL.
        if (adId2 > 0 && !isFeed && !StringUtils.isEmpty(adLandingUrl) && !isPatchVideo()) {
            mediaLayout.setAdGoLanding(true);
        } else {
            mediaLayout.setAdGoLanding(false);
        }

        mediaLayout.showNoSoundTip(false);
        mediaLayout.dismissCover();
        // Passes false once a patch video has been set up in this controller.
        mediaLayout.setPlayerSurfaceViewSize(!hasPatchVideo);

        if (!StringUtils.isEmpty(vid)) {
            Logger.d("VideoController", "Get Video Source: " + mPlayUrl);
            // The auto-play flags are cleared only when there is a source to play.
            autoPlayFlag = false;
            autoPlayPending = false;
            mediaLayout.reattachSurface();
            mediaLayout.setPlayIcon(false, mIsLive);

            // Playback goes through runWhenReady instead of starting here.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    startPlayback(true);
                }
            });

            if (clarityController != null) {
                clarityController.setVideoUrl(vid);
            }
        }
    }


    /**
     * Pending updaters are removed first, so only one chain is queued. The first tick comes after
     * 800 ms, and ProgressUpdater reposts every 600 ms after that.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        uiHandler.postDelayed(mPositionUpdater, 800);
    }

    private void stopProgressTimer() {
        uiHandler.removeCallbacks(mPositionUpdater);
    }

    private void updateProgress(long position, long duration) {
        if (isFeed && isDirectPlay()) {
            return;
        }

        if (adDuration <= 0) {
            // duration is in milliseconds and is stored in whole seconds, so 15500 gives 15. This
            // only runs while adDuration is still -1 or 0.
            adDuration = (int) duration / 1000;
        }

        mediaLayout.setTimeDesc(position, duration);
        int progress = MediaHelper.timeToPercent(position, duration);
        mediaLayout.setSeekProgress(progress);
        // The position is saved only after the no-Wi-Fi notice has been given.
        if (mIsNoWifiNoticed) {
            com.bytedance.article.common.model.video.ContinuePlayRecord.saveRecord(videoId, position, isFeed);
        }

        if (!isPatchVideo()) {
            mLastPlayedTime = this.duration;
        }

        if (isPatchVideo()) {
            // Whole seconds since the last counted tick. With lastAdPosition 3000 and position
            // 4900 this gives 1, and 4900 becomes the new base. A tick under 1000 ms later gives
            // 0, leaves the base alone, and so builds up until a full second has passed.
            int deltaTime = (int) (position - lastAdPosition) / 1000;
            if (deltaTime > 0) {
                lastAdPosition = position;
                //don't count down less than 1s
                adDuration -= deltaTime;
                adJumpState -= deltaTime;
                if (adJumpState > 0) {
                    // The remaining ad time is (duration - position) / 1000, so 15000 and 4900
                    // give 10. Once the skip count reaches 0, -1 is passed instead.
                    mediaLayout.updateAdLeftTime((int) ((duration - position) / 1000), adJumpState);
                } else {
                    mediaLayout.updateAdLeftTime((int) ((duration - position) / 1000), -1);
                }

            }
        }
    }

    @Override
    public void setOnCloseListener(IVideoController.ICloseListener closeListener) {
        // Kept weakly, so the listener's owner can be collected.
        closeListenerRef = new WeakReference<>(closeListener);
    }

    /**
     * Switches to the main video. Returns without any change when there is no video ref or no
     * current clarity.
     */
    private void loadMainVideo() {
        if (dataContainer == null || dataContainer.videoRef == null) {
            return;
        }
        mediaLayout.handleBtnAdShowOrHide(true);
        com.bytedance.article.common.model.video.NetworkTrafficInfo videoRef = dataContainer.videoRef;
        final com.bytedance.article.common.model.video.Clarity clarity = videoRef.getCurrentClarity();
        if (clarity == null) {
            return;
        }

        mediaLayout.restoreClaritySelectByCache(clarity.cacheKey, videoRef.firstClarityOption,
                videoRef.secondClarityOption, videoRef.thirdClarityOption);
        mediaLayout.setSelectClarityItem(clarity, null);

        mediaLayout.setVideoSize(clarity.width, clarity.height);
        lastWidth = clarity.width;
        lastHeight = clarity.height;
        adJumpMode = 3;
        mediaLayout.setIsPatchVideo(false, false);

        // Destroys the player kept from the swap before this one, then releases the current player
        // and keeps it. At most one released player is held at a time.
        if (mediaPlayer != null) {
            if (previousPlayer != null) {
                previousPlayer.onDestroy();
            }
            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
        }

        uiHandler = new WeakHandler(this);
        mediaPlayer = createPlayer();
        mediaPlayer.setSocketBuffer(clarity.getSocketBuffer());
        mPlayDuration = 0;
        isPlayerPrepared = false;

        // A saved resume position is stored for later and is not applied here.
        if (AppData.getInstance3().isContinuePlayEnabled()) {
            Pair pair = com.bytedance.article.common.model.video.ContinuePlayRecord.getRecord(videoId);
            if (pair != null) {
                pendingSeekPosition = (Long) pair.first;
            }
        }

        if (clarityController != null) {
            clarityController.setAdExist(canPlayPatchAd());
            clarityController.setType(isAd() ? 65537 : 65536);
            clarityName = clarity.definition;
            clarityController.setDefinition(clarity.definition);
            clarityController.setVideoSize(clarity.videoSize);
            clarityController.setVideoUrl(clarity.sourceUrl);
            clarityController.setVideoMin(clarity.videoMin);
            clarityController.setVideoMax(clarity.videoMax);
        }

        // The ad-video flag is dropped when the clarity is not supported.
        if (isAdVideo && !clarity.isSupported()) {
            isAdVideo = false;
        }

        // The cache cap is set only for a positive value.
        if (clarity.maxCacheSeconds > 0) {
            mediaPlayer.setMediaMaxCacheSeconds(clarity.maxCacheSeconds);
        }

        String videoId = MediaHelper.getVideoSource(clarity.mainUrl);
        prepareSource(videoId);
    }

    /**
     * Starts the first ad entry whose position matches (1 for pre-roll, 2 for post-roll) and that
     * has videoInfo. Returns false when ads are not allowed or nothing matches.
     */
    private boolean playPatchVideo(boolean isPreRoll) {
        if (!canPlayPatchAd()) {
            return false;
        }
        final int adMode = isPreRoll ? 1 : 2;
        mediaLayout.handleBtnAdShowOrHide(false);
        for (int i = 0; i < dataContainer.videoAdRefList.size(); i++) {
            com.bytedance.article.common.model.video.VideoAdRef videoAdRef = dataContainer.videoAdRefList.get(i);
            if (videoAdRef != null && videoAdRef.adPosition == adMode && videoAdRef.videoInfo != null) {

                mediaLayout.setVideoSize(videoAdRef.videoInfo.width, videoAdRef.videoInfo.height);
                lastWidth = videoAdRef.videoInfo.width;
                lastHeight = videoAdRef.videoInfo.height;
                adJumpMode = adMode;
                hasPatchVideo = true;

                adId2 = videoAdRef.adId;
                logExtra2 = videoAdRef.logExtra;
                adLandingUrl = videoAdRef.webUrl;
                adJumpState = videoAdRef.skipSeconds;
                mediaLayout.setIsPatchVideo(true, adJumpState == -1);
                mediaLayout.updateAdLeftTime(videoAdRef.duration, adJumpState);

                if (mediaPlayer != null) {
                    if (previousPlayer != null) {
                        previousPlayer.onDestroy();
                    }
                    previousPlayer = mediaPlayer;
                    mediaPlayer.onRelease();
                }
                uiHandler = new WeakHandler(this);
                mediaPlayer = new SSMediaPlayerWrapper(uiHandler);
                mPlayDuration = 0;
                isPlayerPrepared = false;
                // A fresh extra object for each ad. log_extra is added only when it is not empty.
                adEventExtra = new JSONObject();
                try {
                    if (!StringUtils.isEmpty(logExtra2)) {
                        adEventExtra.put("log_extra", logExtra2);
                    }
                } catch (JSONException e) {
                    //ignore
                }
                // The show and play events fire while the ad is set up, before it plays.
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "show", adId2, 0, adEventExtra, 0);
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", isFeed ? "feed_play" : "detail_play", adId2, 0, adEventExtra, 0);
                if (article != null) {
                    // Tracking URLs are sent only when there is an article and the ad id is
                    // positive.
                    if (adId2 > 0) {
                        AppDownloadUtils.sendAdsStats(article.adTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                        AppDownloadUtils.sendAdsStats(article.adPlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                    }
                }
                isAdVideo = false;
                if (clarityController != null) {
                    // Pre-roll and post-roll get different type values.
                    clarityController.setType(isPreRoll ? 196608 : 196609);
                }

                String videoId = MediaHelper.getVideoSource(videoAdRef.videoInfo.mainUrl);
                prepareSource(videoId);
                return true;
            }
        }
        return false;
    }

    /**
     * Patch ads play only on Wi-Fi, only before the user has clicked play, and never in direct
     * play.
     */
    private boolean canPlayPatchAd() {
        return dataContainer != null && dataContainer.videoAdRefList != null &&
                dataContainer.videoAdRefList.size() > 0 &&
                !hasClickedPlay && com.ss.android.common.util.NetworkUtils.isWifi(NewMediaApplication.getInst()) && !isDirectPlay();
    }


    /**
     * Only a post-roll entry (adPosition 2) with videoInfo counts here.
     */
    private boolean hasEmbeddedAd() {
        if (dataContainer != null && dataContainer.videoAdRefList != null &&
                dataContainer.videoAdRefList.size() > 0) {

            for (int i = 0; i < dataContainer.videoAdRefList.size(); i++) {
                com.bytedance.article.common.model.video.VideoAdRef videoAdRef = dataContainer.videoAdRefList.get(i);
                if (videoAdRef != null && videoAdRef.adPosition == 2 && videoAdRef.videoInfo != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When a pre-roll ends, the player is reset and the main video loads. When a post-roll ends,
     * the whole video ends with -1.
     */
    private void handlePatchEnd() {
        if (!isPatchVideo()) {
            return;
        }

        if (adJumpMode == 1) {

            resetPlayer(false);
            loadMainVideo();
        } else {
            handleVideoOver(-1);
        }
    }

    @Override
    public boolean isPatchVideo() {
        return adJumpMode == 1 || adJumpMode == 2;
    }

    /**
     * Works only for an IComponent context with mIsLive set. Statuses 2, 0 and 1 show an error and
     * log an event; any other status plays.
     */
    private boolean playLiveVideo() {
        Context context = contextRef.get();
        if (context instanceof IComponent && mIsLive) {
            if (((IComponent) context).isDestroyed()) {
                return false;
            }

            if (dataContainer == null || dataContainer.liveVideoRef == null
                    || (dataContainer.liveVideoRef.primaryStream == null && dataContainer.liveVideoRef.backupStream == null)) {
                mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !isFeed);
                return false;
            }

            if (dataContainer.liveVideoRef.status == 2) {
                // live video not start
                mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_wait), !isFeed);

                MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                        "live", "waiting", article != null ? article.mGroupId : 0, 0);
                return false;
            } else if (dataContainer.liveVideoRef.status == 0) {
                // live not available.
                mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !isFeed);

                MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                        "live", "loadingfail", article != null ? article.mGroupId : 0, 0);
                return false;
            } else if (dataContainer.liveVideoRef.status == 1) {
                // live stop.
                mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_end), !isFeed);

                MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                        "live", "over", article != null ? article.mGroupId : 0, 0);
                return false;
            } else {
                // The primary stream is preferred. The check above ensures at least one stream is
                // non-null.
                final com.bytedance.article.common.model.video.LiveStreamInfo liveVideoRef = (dataContainer.liveVideoRef.primaryStream != null)
                        ? dataContainer.liveVideoRef.primaryStream : dataContainer.liveVideoRef.backupStream;

                // Live playback reuses the last known video size.
                mediaLayout.setVideoSize(lastWidth, lastHeight);
                mediaLayout.setIsLiveVideo(true);
                adJumpMode = 3;

                if (mediaPlayer != null) {
                    if (previousPlayer != null) {
                        previousPlayer.onDestroy();
                    }
                    previousPlayer = mediaPlayer;
                    mediaPlayer.onRelease();
                }

                uiHandler = new WeakHandler(this);
                mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 1);
                mPlayDuration = 0;
                isPlayerPrepared = false;

                if (clarityController != null) {
                    clarityController.setType(131072);
                }

                isAdVideo = false;
                prepareSource(liveVideoRef.url);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasNextVideo() {
        // True during a pre-roll, because the main video follows it. True during the main video
        // only when a post-roll ad exists.
        if (adJumpMode == 1) {
            return true;
        }
        return adJumpMode == 3 && hasEmbeddedAd();
    }

    private static final class ProgressUpdater implements Runnable {

        final WeakReference<VideoController> controllerRef;

        ProgressUpdater(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            final VideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            if (controller.mediaPlayer != null) {
                // Asks for the duration only until a positive one is known.
                if (controller.duration <= 0) {
                    controller.mediaPlayer.requestDuration();
                }
                controller.mediaPlayer.requestCurPosition();
            }

            // Reads the uiHandler field on each run, so after a player swap the next tick goes to
            // the handler that was created last.
            controller.uiHandler.postDelayed(this, 600);
        }

    }

    private static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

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

            // Only AUDIOFOCUS_LOSS, and only while playing, pauses the video. Other focus changes
            // are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && controller.isVideoPlaying()) {
                controller.pauseVideo();
            }
        }

    }

    private static final class EndCoverCallback implements SSCallback {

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

    private static final class AutoPlayCallback implements SSCallback {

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

    private static final class AutoRotateCallback implements SSCallback {

        private WeakReference<VideoController> controllerRef;

        AutoRotateCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            // Does nothing unless the first parameter is a Boolean.
            if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                boolean adVisible = (boolean) params[0];
                final VideoController controller = controllerRef.get();
                if (controller == null || controller.mediaLayout == null || !controller.isVideoVisible()) {
                    return null;
                }
                if (adVisible) {
                    controller.mediaLayout.disableAutoRotate();
                } else if (!controller.hasAdCover && controller.isCurrentVideoAutoRotatable()) {
                    controller.mediaLayout.enableAutoRotate();
                }
            }
            return null;
        }

    }

}
