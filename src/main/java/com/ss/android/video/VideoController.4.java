package com.ss.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.ui.FullscreenHelper;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.customview.dialog.LoginDialogHelper;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.NewMediaConstants;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {

    private String mPlayUrl;
    protected WeakHandler handler;
    private WeakHandler uiHandler = new WeakHandler(this);
    private String category;
    private WeakReference<IVideoController.ICloseListener> closeListenerRef;
    private com.bytedance.article.common.model.detail.Article article;
    private JSONObject adEventExtra;
    private boolean fullScreen = false;
    private VideoStatistics clarityController;
    private boolean hasAdCover;
    private boolean adChecked = false;
    private WeakReference<Context> contextRef;
    private ViewGroup playerContainer;
    private VideoEventLogger mPlayStatsReporter;
    private WeakReference<com.bytedance.article.common.pinterface.detail.DetailPresenter> detailCallbackRef;
    private EndCoverCallback mReshowEndCoverCallback;
    private AutoPlayCallback mStopAutoPlayCallback;
    private VideoDataContainer dataContainer;
    private WeakReference<IVideoFullscreen> fullscreenRef;
    private String videoId;
    private AutoRotateCallback autoRotateCallback;
    private AudioFocusListener audioFocusListener;
    private FullscreenHelper fullscreenHelper;

    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();

    private long adId2;
    private String logExtra2;
    private long liveId;
    private IChatLiveVideoController.IChatVideoLiveListener mChatLiveListener;

    private Object bindedTag;

    public boolean isFeed;

    private boolean isOrientationLocked = false;
    private boolean mShouldReportOver = false;
    private long currentPosition;
    private long currentDragPosition = 0L;
    private long currentPosition2;
    private long duration;
    private long pendingSeekPosition;
    private long mPlayDuration = 0L;
    /**
     * 0 means no play interval is open. The value is a wall-clock start time in milliseconds.
     */
    private long mPlayStartTime = 0L;
    private boolean mIsSeeking = false;
    private boolean mIsLive = false;
    private int liveStatus;
    private boolean isLiveReplay = false;
    private String logExtra;
    private long adId;

    private boolean isAutoRotatable;
    private boolean mIsNoWifiNoticed;

    private int adJumpMode = 3;

    private boolean isPlayerPrepared = false;
    private SSMediaPlayerWrapper mediaPlayer;
    private IMediaLayout mediaLayout;
    private boolean adFlag = false;
    private boolean mIsLiveReplay = false;
    private boolean mFeedAutoPlay = false;
    private boolean hasPatchVideo = false;
    private boolean hasClickedPlay = false;
    private boolean mIsSplashAd = false;
    private boolean hasClarityChange = false;
    private boolean mNetAlertFlag = false;
    private boolean isClarityPending = false;
    private boolean isPatchCompleted = false;

    /**
     * This is a static class holding a weak reference, so being registered in CallbackCenter does
     * not keep the controller reachable. It becomes a no-op once the controller is collected.
     */
    private static final class AutoPlayCallback implements SSCallback {

        private WeakReference<VideoController> controllerRef;

        AutoPlayCallback(VideoController detailAdHelper) {
            this.controllerRef = new WeakReference<>(detailAdHelper);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController helper = null;
            if (controllerRef != null) {
                helper = controllerRef.get();
            }
            if (helper != null) {
                helper.stopAutoPlayAnimation();
            }
            return null;
        }
    }
    /**
     * This holds the controller weakly. The end cover is reshown only while a media layout exists.
     */
    private static final class EndCoverCallback implements SSCallback {

        private WeakReference<VideoController> controllerRef;
        EndCoverCallback(VideoController detailAdHelper) {
            this.controllerRef = new WeakReference<>(detailAdHelper);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController helper = null;
            if (controllerRef != null) {
                helper = controllerRef.get();
            }

            if (helper != null && helper.getMediaViewLayout() != null) {
                helper.getMediaViewLayout().reshowEndCover();
            }

            return null;
        }
    }
    /**
     * This holds the controller weakly, so the audio system keeping the listener does not keep the
     * controller alive.
     */
    private static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private final WeakReference<VideoController> controllerRef;

        AudioFocusListener(VideoController detailAdHelper) {
            this.controllerRef = new WeakReference<>(detailAdHelper);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {

            VideoController helper = controllerRef.get();
            if (helper == null) {
                return;
            }
            // Only a permanent focus loss pauses. Transient losses are ignored, and regaining
            // focus never resumes playback.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Pause playback
                if (helper.isVideoPlaying()) {
                    helper.pauseVideo();
                }
            }
        }
    }

    private final static class AutoRotateCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        AutoRotateCallback(VideoController detailAdHelper) {
            this.controllerRef = new WeakReference<>(detailAdHelper);
        }

        @Override
        public Object onCallback(Object... args) {
            // args[0] must be a Boolean pause flag. Missing or other arguments are ignored.
            if (args == null || args.length <= 0 || !(args[0] instanceof Boolean)) {
                return null;
            }

            boolean paused = (boolean) args[0];

            VideoController controller = controllerRef.get();
            // The callback does nothing once the controller is collected, when no layout exists,
            // or when the video is hidden.
            if (controller == null || controller.mediaLayout == null || !controller.isVideoVisible()) {
                return null;
            }
            if (paused) {
                controller.mediaLayout.disableAutoRotate();
            } else if (!controller.hasAdCover && controller.isCurrentVideoAutoRotatable()) {
                controller.mediaLayout.enableAutoRotate();
            }
            return null;
        }
    }



    @Override
    public void handleNoWifiCoverPositiveClick() {

        if (!hasContext()) {
            return;
        }

        if (mediaLayout != null) {
            mediaLayout.dismissTrafficTipCover();

            // Ads, live, live replay and special articles are all logged under "others". Other
            // videos are logged by list or detail position.
            if (isAd() || isLiveReplay || mIsLive || isSpecialArticle()) {
                sendNetAlertConfirm(getContext(), "others", getGroupId(), mNetAlertFlag);
            } else {
                sendNetAlertConfirm(getContext(), isFeed ? "list" : "detail", getGroupId(),
                        mNetAlertFlag);
            }

            if (dataContainer != null && dataContainer.videoRef != null && dataContainer.videoRef.clarity != null) {
                Clarity clarity = dataContainer.videoRef.clarity;
                Clarity selectedClarity = mediaLayout.getSelectClarity();
                // A different or missing selected clarity goes through autoSelectClarityItem. With
                // the same clarity, a pending clarity change reloads the source, and otherwise
                // playback resumes.
                if (selectedClarity == null || !TextUtils.equals(clarity.definition, selectedClarity
                        .definition)) {
                    mediaLayout.autoSelectClarityItem(clarity);
                } else {
                    if (hasClarityChange) {
                        isClarityPending = true;
                        mediaLayout.showLoading();
                        String source = MediaHelper.getVideoSource(clarity.mainUrl);
                        prepareSource(source);
                    } else {
                        startPlayback(false);
                    }
                }
            }
        }
    }

    @Override
    public void handleNoWifiPositiveClick() {
        startPlayback(false);
        // The group id falls back to 0 when there is no article.
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_confirm", article != null ? article
                .mGroupId : 0, 0);
    }

    @Override
    public void handleNoWifiCancelClick() {

        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_cancel", article != null ? article
                .mGroupId : 0, 0);
        // Media is released before the chat live listener hears about the cancel.
        releaseMedia();
        if (mChatLiveListener != null) {
            mChatLiveListener.cancelPlayWhenNoWifi();
        }
    }

    @Override
    public boolean backPress(Activity activity) {
        if (isVideoVisible()) {
            if (fullScreen) {
                // This is always reached with fullScreen true, so the XOR always leaves it false.
                // Every listener notified below receives false.
                fullScreen ^= true;
                com.bytedance.article.common.pinterface.detail.DetailPresenter callback = null;
                if (detailCallbackRef != null) {
                    callback = detailCallbackRef.get();
                }
                if (!isFeed && callback != null) {
                    callback.onFullscreenChanged(fullScreen);
                }
                if (mediaLayout != null) {
                    mediaLayout.exitFullScreen(playerContainer);
                    mediaLayout.trySetTitleVisiable(isFeed && hasAdCover);
                }
                // Portrait is requested only after the layout has left fullscreen.
                requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (isLiveReplay || mIsLiveReplay) {
                    mPlayStatsReporter.logLiveEvent(isFeed ? "fullscreen_exit_back_button_list" :
                                    "fullscreen_exit_back_button_detail",
                            liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.logEvent(isFeed ? "fullscreen_exit_back_button_list" :
                            "fullscreen_exit_back_button_detail");
                }

                IVideoFullscreen fullscreen = null;
                if (fullscreenRef != null) {
                    fullscreen = fullscreenRef.get();
                }
                if (fullscreen != null) {
                    fullscreen.onFullscreen(fullScreen);
                }

                if (fullscreenHelper != null) {
                    fullscreenHelper.dismiss();
                    fullscreenHelper = null;
                }

                return true;
            } else {

                // Returning false leaves the back key to the activity, which handles it itself.
                if (activity instanceof PlaybackReporter) {
                    return false;
                }
                // Back closes the video only on a detail page with a live context. In the feed
                // outside fullscreen, back falls through to false.
                if (!isFeed && contextRef != null && contextRef.get() != null) {
                    if (isLiveReplay || mIsLiveReplay) {
                        mPlayStatsReporter.logLiveEvent("detail_video_close_key", liveId, isLiveReplay);
                    } else {
                        mPlayStatsReporter.logEvent("detail_video_close_key");
                    }

                    releaseMedia();
                    ICloseListener listenerRef = null;
                    if (closeListenerRef != null) {
                        listenerRef = closeListenerRef.get();
                    }
                    if (listenerRef != null) {
                        listenerRef.onClose(false);
                    } else {
                        Logger.e("VideoController", "close listenerRef is null or empty");
                    }

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getContainerHeight() {
        return mediaLayout == null ? 0 : mediaLayout.getContainerHeight();
    }

    @Override
    public void setBindedTag(Object bindedTag) {
        this.bindedTag = bindedTag;
    }

    @Override
    public Article getArticle() {
        return this.article;
    }

    @Override
    public Object getBindedTag() {
        // In fullscreen the tag is hidden, so callers matching list items against it find no
        // match.
        return fullScreen ? null : bindedTag;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean isVideoVisible() {
        return mediaLayout != null && mediaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void pauseVideo() {

        Logger.d("VideoController", "pauseVideo");

        // mPlayStartTime of 0 means no interval is open. Example: started at 10000 and paused at
        // 25000 adds 15000 ms to mPlayDuration.
        if (mPlayStartTime > 0) {
            mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
            mPlayStartTime = 0;
        }

        //暂停
        if (mediaPlayer != null) {
            if (clarityController != null) {
                clarityController.onPause();
            }
            mediaPlayer.pause();
        }
        // mediaLayout must be set before this is called, since it is used without a null check.
        mediaLayout.removeDismissToolBarMsg();
        mediaLayout.setKeepScreenOnIfNeed(false);

        if (!hasPatchVideo) {
            // In this branch hasPatchVideo is false, so the third argument always evaluates to
            // false.
            mediaLayout.showToolBar(true, false, (!isPatchVideo() && hasPatchVideo));
            mediaLayout.setPlayIcon(true, mIsLive);
        } else if (isPatchVideo() && !com.ss.android.article.base.app.AppData.getInstance().isPatchPlayIconHidden()) {
            mediaLayout.setPlayIcon(true, mIsLive);
        } else if (isPatchCompleted) {
            mediaLayout.setPlayIcon(true, false);
        }
        if (mChatLiveListener != null) {
            mChatLiveListener.onVideoLivePause();
        }
    }

    @Override
    public boolean isVideoPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isVideoPaused() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPaused();
        }
        return false;
    }

    @Override
    public boolean isVideoPlaybackCompleted() {
        // 209: playback completed
        return mediaPlayer != null && mediaPlayer.getCurrentState() == 209;
    }

    @Override
    public void resumeVideo() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // This runs only when the player exists, is not already playing, and a layout is
                // present.
                if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaLayout != null) {
                    Logger.d("VideoController", "resumeVideo");
                    mediaLayout.setVisibility(View.VISIBLE);
                    mediaLayout.sendDismissToolBarMsg();
                    stopProgressTimer();
                    startProgressTimer();
                    // State 209 (completed) is logged as a new play, and any other state is logged
                    // as a continue. The ad events below make the same split.
                    if (mediaPlayer.getCurrentState() == 209) {
                        mPlayStatsReporter.logEvent(isFeed ? "feed_play" : "detail_play");
                    } else {
                        mPlayStatsReporter.logEvent(isFeed ? "feed_continue" : "detail_continue");
                    }
                    startPlayback(false);

                    // 视频广告如果在开始播放后恢复播放，需要区分是之前恢复继续播放，还是点击播放的
                    if (adId2 > 0 && hasContext()) {
                        if (mediaPlayer.getCurrentState() == 209) {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                                    isFeed ? "feed_play" : "detail_play", adId2, 0, adEventExtra, 0);
                            if (article != null) {
                                AppDownloadUtils.sendAdsStats(article.adTrackUrls, NewMediaApplication.getInst(),
                                        adId2, logExtra2, false);
                                AppDownloadUtils.sendAdsStats(article.adPlayTrackUrls, NewMediaApplication.getInst(),
                                        adId2, logExtra2, false);
                            }
                        } else {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                                    isFeed ? "feed_continue" : "detail_continue", adId2, 0, adEventExtra, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setDetailPageListener(DetailPresenter presenter) {
        // The presenter is held weakly and is also passed to the shared AutoPlayManager.
        detailCallbackRef = new WeakReference<>(presenter);
        if (mAdHelper != null) {
            mAdHelper.bindDetailPresenter(presenter);
        }
    }

    @Override
    public void handlePlayClick(IMediaLayout layout, View rootView) {
        //开始播放
        if (mediaPlayer != null && hasContext()) {
            if (mediaPlayer.isPlaying()) {
                mediaLayout.startPlayPauseAnimation(true);
                pauseVideo();
                if (isLiveReplay || mIsLiveReplay) {
                    mPlayStatsReporter.logLiveEvent(isFeed ? "feed_pause" : "detail_pause", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.logEvent(isFeed ? "feed_pause" : "detail_pause");
                }

                if (isFeed && article != null) {
                    sendScreenEvent("video_pause", "group_id", String.valueOf(article.mGroupId), "item_id",
                            String.valueOf(article.mItemId));
                }
                if (adId2 > 0) {
                    String eventName = isFeed ? "feed_pause" : "detail_pause";
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                            "embeded_ad", eventName, adId2, 0, adEventExtra, 0);
                }
            } else {
                // On a detail page with no video data, the presenter takes over and the method
                // returns before any animation or logging.
                if (dataContainer == null || dataContainer.videoRef == null) {
                    com.bytedance.article.common.pinterface.detail.DetailPresenter listener = null;
                    if (detailCallbackRef != null) {
                        listener = detailCallbackRef.get();
                    }
                    if (!isFeed && listener != null) {
                        listener.onPlayWithoutVideo();
                        return;
                    }
                }

                mediaLayout.startPlayPauseAnimation(false);
                mediaLayout.sendDismissToolBarMsg();
                stopProgressTimer();
                startProgressTimer();

                // 207: paused
                if (mediaPlayer.getCurrentState() != 207) {
                    if (isLiveReplay || mIsLiveReplay) {
                        mPlayStatsReporter.logLiveEvent(isFeed ? "feed_play" : "detail_play", liveId, isLiveReplay);
                    } else {
                        mPlayStatsReporter.logEvent(isFeed ? "feed_play" : "detail_play");
                    }
                    hasClickedPlay = true;

                    mediaLayout.showMediaPlayer(playerContainer);
                    // Ad click and play events are sent only while the ad cover is still shown. A
                    // continue event is sent only when it is not.
                    if (adId2 > 0 && hasAdCover) {
                        if (isFeed) {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                                    "embeded_ad", "click", adId2, 0, adEventExtra, 2);
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                                    "embeded_ad", "feed_play", adId2, 0, adEventExtra, 2);
                        } else {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                                    "embeded_ad", "detail_play", adId2, 0, adEventExtra, 1);
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                                    "embeded_ad", "detail_show", adId2, 0, adEventExtra, 1);
                        }
                        if (article != null) {
                            AppDownloadUtils.sendAdsStats(article.adTrackUrls, NewMediaApplication.getInst(),
                                    adId2, logExtra2, false);
                            AppDownloadUtils.sendAdsStats(article.adPlayTrackUrls, NewMediaApplication.getInst(),
                                    adId2, logExtra2, false);
                        }
                    }
                    loadMainVideo();
                } else {

                    if (adId2 > 0 && !hasAdCover) {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                                isFeed ? "feed_continue" : "detail_continue", adId2, 0, adEventExtra, 0);
                    }
                    if (isLiveReplay || mIsLiveReplay) {
                        // A live replay with an ad id logs its own JSON event instead of going
                        // through mPlayStatsReporter.
                        if (adId > 0) {
                            JSONObject jsonObj = new JSONObject();

                            try {
                                jsonObj.putOpt("live_status", liveStatus);
                                jsonObj.put("log_extra", logExtra);
                                jsonObj.put("is_ad_event", "1");
                                MobClickCombiner.onEvent(contextRef.get(),
                                        "embeded_ad", "detail_continue", adId, 0, jsonObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mPlayStatsReporter.logLiveEvent(isFeed ? "feed_continue" : "detail_continue", liveId, isLiveReplay);
                        }
                    } else {
                        mPlayStatsReporter.logEvent(isFeed ? "feed_continue" : "detail_continue");
                    }
                    if (isFeed && article != null) {
                        sendScreenEvent("video_continue", "group_id", String.valueOf(article.mGroupId),
                                "item_id", String.valueOf(article.mItemId));
                    }
                    startPlayback(false);
                }
                // The chat live listener is told about every non-playing click on a live replay,
                // for a fresh play or a continue.
                if ((mIsLiveReplay || isLiveReplay) && mChatLiveListener != null) {
                    mChatLiveListener.onVideoLiveContinue();
                }
            }
        }
    }

    /**
     * This hides the play icon, consumes any pending seek, clears the ad cover flag, starts timing
     * and may schedule a retry.
     */
    private void startPlayback(boolean isPausedToContinue) {
        mediaLayout.setPlayIcon(false, mIsLive);

        if (isPatchVideo()) {
            mediaLayout.updateAdPatchVideoPanel(true);
        }
        if (mediaPlayer != null) {
            startPlayer(isPausedToContinue, pendingSeekPosition);
            // The pending seek is used once. Setting it to -1 means a later start or resume does
            // not jump back to the same position.
            pendingSeekPosition = -1;
        }
        hasAdCover = false;
        // Timing starts only on a fresh start when no interval is already open. A
        // paused-to-continue start leaves mPlayStartTime alone, so pauseVideo does not count the
        // same time twice.
        if (!isPausedToContinue && mPlayStartTime <= 0) {
            mPlayStartTime = System.currentTimeMillis();
        }
        if (isPatchVideo() && isPausedToContinue) {
            // A patch video continuing from a pause always schedules the retry after a fixed 3000
            // ms, whatever the retry switch says.
            uiHandler.postDelayed(mRetryTask, 3000);
        } else {
            if (isPausedToContinue && com.ss.android.article.base.app.AppData.getInstance().getPlayRetrySwitch() > 0 &&
                    HttpUtils.isHttpUrl(mPlayUrl)) {
                // The delay setting is in seconds and is turned into milliseconds here. Example: a
                // setting of 4 schedules mRetryTask after 4000 ms.
                uiHandler.postDelayed(mRetryTask,
                        com.ss.android.article.base.app.AppData.getInstance().getPlayRetryDelaySeconds() * 1000);
            }
        }
    }

    @Override
    public boolean isCurrentVideoAutoRotatable() {
        return isAutoRotatable;
    }

    private void startPlayer(boolean isPausedToContinue, long seekTo) {

        com.bytedance.article.common.pinterface.detail.DetailPresenter callback = null;
        if (detailCallbackRef == null) {
            callback = null;
        } else {
            callback = detailCallbackRef.get();
        }
        if (!isFeed && callback != null) {
            callback.onVideoPlay(false);
        }

        // mIsNoWifiNoticed is set only for adJumpMode 3 on non-live video and cleared in every
        // other case.
        if (adJumpMode == 3 && !mIsLive) {
            mIsNoWifiNoticed = true;
        } else {
            mIsNoWifiNoticed = false;
            // Order matters: pendingSeekPosition is cleared here, before mediaPlayer.start below
            // reads it. In this branch the player therefore starts with -1 and does not seek.
            pendingSeekPosition = -1;
        }

        // 直播、直播回顾时禁止自动旋转
        isAutoRotatable = false;
        if (isLiveReplay || mIsLiveReplay) {
            mediaLayout.disableAutoRotate();
        } else if (isDirectPlay() && isFeed) {
            mediaLayout.disableAutoRotate();
        } else if (ImageSizeHelper.isRatioEnabled(article, isFeed)) {
            mediaLayout.disableAutoRotate();
            // 如果是广告视频，则不自动旋转
        } else if (mIsSplashAd || isPatchCompleted) {
            mediaLayout.disableAutoRotate();
        } else {
            isAutoRotatable = true;
            mediaLayout.enableAutoRotate();
        }

        mediaLayout.setVisibility(View.VISIBLE);

        mediaLayout.setKeepScreenOnIfNeed(true);
        // The third argument is true except for splash ads, or for feed autoplay while in the
        // feed. Example: mFeedAutoPlay true and isFeed true gives false.
        mediaPlayer.start(isPausedToContinue, pendingSeekPosition, (!mIsSplashAd && (!mFeedAutoPlay || !isFeed)));
        requestAudioFocus2();
        // This must run after the enable/disable choice above, because it reads
        // mediaLayout.isAutoRotateEnabled() to decide whether to add or remove the rotate
        // callbacks.
        updateAutoRotateCallbacks();
    }

    private void updateAutoRotateCallbacks() {
        // The same callback instance is reused, so removal matches what was added under both
        // callback types.
        if (mediaLayout.isAutoRotateEnabled()) {
            if (autoRotateCallback == null) {
                autoRotateCallback = new AutoRotateCallback(this);
            }
            CallbackCenter.addCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE,
                    autoRotateCallback);
            CallbackCenter.addCallback(NewMediaConstants.TYPE_AUTO_ROTATE, autoRotateCallback);
        } else if (autoRotateCallback != null) {
            CallbackCenter.removeCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE,
                    autoRotateCallback);
            CallbackCenter.removeCallback(NewMediaConstants.TYPE_AUTO_ROTATE, autoRotateCallback);
        }
    }

    @Override
    public void registerStopEndCoverCallback() {
        // The field keeps only the newest instance, so unregister removes only the one registered
        // last.
        mStopAutoPlayCallback = new AutoPlayCallback(this);
        if (mStopAutoPlayCallback != null) {
            CallbackCenter.addCallback(STOP_END_COVER, mStopAutoPlayCallback);
        }
    }

    @Override
    public void unregisterStopEndCoverCallback() {
        if (mStopAutoPlayCallback != null) {
            CallbackCenter.removeCallback(STOP_END_COVER, mStopAutoPlayCallback);
        }
    }

    @Override
    public void registerReshowEndCoverCallback() {
        // The field keeps only the newest instance, so unregister removes only the one registered
        // last.
        mReshowEndCoverCallback = new EndCoverCallback(this);
        if (mReshowEndCoverCallback != null) {
            CallbackCenter.addCallback(RESHOW_END_COVER, mReshowEndCoverCallback);
        }
    }

    @Override
    public void unregisterReshowEndCoverCallback() {
        if (mReshowEndCoverCallback != null) {
            CallbackCenter.removeCallback(RESHOW_END_COVER, mReshowEndCoverCallback);
        }
    }

    private void requestAudioFocus2() {
        if (NewMediaApplication.getInst() == null) {
            return;
        }
        try {
            // A single listener is created and reused across all focus requests.
            if (audioFocusListener == null) {
                audioFocusListener = new AudioFocusListener(this);
            }
            AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService
                    (Context.AUDIO_SERVICE);
            audioManager
                    .requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

        } catch (Throwable e) {
            // ignored.
        }
    }

    @Override
    public void handleOrientationChanged(int orientation) {

        // Rotation is ignored while the video is hidden, the orientation is locked, or there is no
        // player.
        if (!isVideoVisible() || isOrientationLocked) {
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        // Landscape enters fullscreen only in the listed player states. Both paths go through the
        // handleFullScreenClick toggle, so the fullScreen checks keep it from flipping twice.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int mediaState = mediaPlayer.getCurrentState();
            if ((mediaState == 207 ||
                    mediaState == 206 ||
                    mediaState == 208 ||
                    mediaState == 205 ||
                    mediaState == 202) && !fullScreen) {
                handleFullScreenClick(mediaLayout, null);
            }
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && fullScreen) {
            handleFullScreenClick(mediaLayout, null);
        }
    }

    @Override
    public void handleTouchUp() {
        if (mediaLayout == null) {
            return;
        }
        // 滑动后播放功能
        if (mediaLayout.dismissTouchProgress()) {
            // The drag is ignored when it did not move, when gestures are off, or when the
            // duration is unknown. duration <= 0 also guards the divisions in timeToPercent and
            // below.
            if (currentDragPosition == currentPosition2
                    || !isShowGestrue() || duration <= 0) {
                return;
            }

            currentPosition = (long) (currentDragPosition);
            stopProgressTimer();
            seekTo(currentPosition);
            startProgressTimer();
            JSONObject jsonObj = new JSONObject();
            int progress = MediaHelper.timeToPercent(currentDragPosition - currentPosition2, duration);
            try {
                // This is a signed delta and is negative for a backward drag. Example: dragging
                // from 30000 to 45000 logs 15000.
                jsonObj.put("drag_time", currentDragPosition - currentPosition2);
                jsonObj.put("drag_pct", progress);
                if (isFeed) {
                    jsonObj.put("position", "list");
                } else {
                    jsonObj.put("position", "detail");
                }
            } catch (Exception e) {
            }
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "drag_bar", "video_bar", 0, 0, jsonObj);
            if (isLiveReplay || mIsLiveReplay) {
                mPlayStatsReporter.logLiveEvent(isFeed ? "feed_move_bar" : "detail_move_bar",
                        liveId, isLiveReplay);
            } else {
                mPlayStatsReporter.logEvent(isFeed ? "feed_move_bar" : "detail_move_bar");
            }
            // The percent comes from the position before the drag, not the drag target. It is
            // computed in long before the int cast, so the multiply cannot overflow int. Example:
            // 30000 of 120000 gives 25. Integer division truncates.
            if (isOutOfBuffer((int) (currentPosition2 * 100 / duration))) {
                //没有缓存时显示加载框
                mediaLayout.showLoading();
                // Close the open timing interval while the player rebuffers, so loading time is
                // not counted as played time.
                if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                }
                mIsSeeking = false;
                if (clarityController != null) {
                    clarityController.onBufferSeek(videoId, mPlayUrl);
                    resetPlayer(mPlayUrl);
                }
            }
        }
        mediaLayout.sendDismissToolBarMsg();
    }

    @Override
    public boolean isShowGestrue() {
        if (isPatchVideo()) {
            // 转场视频时不显示手势
            return false;
        }

        if (mIsSplashAd) {
            // 开屏广告视频
            return false;
        }

        // Gestures are shown only in fullscreen, and never for patch or splash ad videos.
        if (isFeed && !isFullScreen()) {
            return false;
        }

        if (isFullScreen()) {
            return true;
        }

        return false;
    }

    @Override
    public void setBrightnessAutoBySystem() {
        if (!hasContext()) {
            return;
        }
        Context context = contextRef.get();
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            try {
                WindowManager.LayoutParams lp = act.getWindow()
                        .getAttributes();
                // -1 is the platform value that drops the window override and follows the system
                // brightness. Only Activity contexts are changed, and failures are ignored.
                lp.screenBrightness = -1f;
                act.getWindow().setAttributes(lp);
            } catch (Exception e) {
            }
        }
    }

}
