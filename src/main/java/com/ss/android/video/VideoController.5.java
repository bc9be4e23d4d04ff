package com.ss.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.impression.ImpressionTimer;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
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
import com.ss.android.common.util.HttpUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoController
 * <p/>
 * 负责视频的播放全局控制
 */
public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {

    // 时间 Part
    private long currentPosition;           // 拖动进度条时对应的进度点
    private VideoEventLogger mPlayStatsReporter;
    private VideoStatistics clarityController;
    private WeakReference<IVideoController.ICloseListener> closeListenerRef;
    private WeakReference<IVideoFullscreen> fullscreenRef;
    private long pendingSeekPosition;       // 待播放时跳转进度点
    private ImpressionTimer fullscreenHelper;
    private boolean adClicked;
    private String adLandingUrl;
    private WeakReference<IVideoController.ISplashAdListener> mSplashAdListenerRef;

    // data
    private VideoDataContainer dataContainer;   // 视频相关的数据源

    private long liveId;
    protected WeakHandler handler;
    private boolean isLocalSource;
    private long currentPosition2;          // 视频当前播放点进度
    private long duration;                  // 视频总时长
    private WeakReference<DetailPresenter> detailCallbackRef;

    // ad
    private long adId2;
    private String logExtra2;
    private JSONObject adEventExtra;

    private Article article;
    private String category;
    private String videoId;

    private IMediaLayout mediaLayout;   // 视频布局
    private SSMediaPlayerWrapper mediaPlayer;

    // 切换清晰度时保留的上一个播放器
    private SSMediaPlayerWrapper previousPlayer;

    private boolean hasAdCover;
    private String mPlayUrl;
    private WeakHandler uiHandler = new WeakHandler(this);
    private boolean fullScreen = false;
    private boolean fullScreenFlag = false;
    private boolean isPlayerPrepared = false;
    private boolean autoPlayStarted = false;
    private boolean mIsSeeking = false;
    private long totalPlayTime = 0L;
    private long playStartTime = 0L;

    /** 水平方向的触屏手势对应的进度点 */
    private long touchSeekPosition = 0L;
    private boolean isOrientationLocked = false;
    private boolean autoPlayPending = false;
    private boolean autoPlayFlag = false;
    private long dragStartPosition = 0L;
    private int adJumpMode = 3;
    private int adJumpState = -1;
    private boolean mIsLive = false;
    private boolean isLiveReplay = false;
    private boolean mIsLiveReplay = false;
    private boolean mIsSplashAd = false;
    private int touchSeekStep = 5000;
    private int touchSensitivity = 10;
    private String clarityName = "";
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();

    // context
    private WeakReference<Context> contextRef;
    private ViewGroup playerContainer;
    public boolean isFeed;

    /**
     * 定时请求播放器的时长和当前进度
     */
    private static final class ProgressRunnable implements Runnable {
        /**
         * Held weakly so the reposted runnable never keeps the controller alive; once it is
         * collected, run() stops reposting and the loop ends.
         */
        final WeakReference<VideoController> controllerRef;

        ProgressRunnable(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            VideoController controller = controllerRef.get();
            if (controller != null) {
                if (controller.mediaPlayer != null) {
                    // The duration is only asked for until a positive value is known, while the
                    // current position is asked for on every tick.
                    if (controller.duration <= 0L) {
                        controller.mediaPlayer.requestDuration();
                    }
                    controller.mediaPlayer.requestCurPosition();
                }
                // Reposts itself every 600 ms as long as the controller is reachable, even when no
                // player is attached yet.
                controller.uiHandler.postDelayed(this, 600L);
            }
        }
    }

    private static final class StopAnimationCallback implements SSCallback {
        /**
         * Weak for the same reason as in ProgressRunnable; the callback does nothing once the
         * controller is gone.
         */
        private WeakReference<VideoController> controllerRef;

        StopAnimationCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            final VideoController controller = controllerRef != null ? controllerRef.get() : null;
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    @Override
    public void handleBrightness(float touchDelta, boolean volumeUpward, int brightness) {
        if (!isShowGestrue() || mediaPlayer == null || mediaLayout == null) {
            return;
        } else {
            final Context context = contextRef.get();
            if (!(context instanceof Activity)) {
                return;
            }

            final Activity activity = (Activity)context;
            int currentBrightness = brightness;
            // screenBrightness is negative (-1) while the window follows the system setting, so
            // -100 here falls back to the middle value of 50.
            if(currentBrightness <= 0){
                try {
                    currentBrightness = (int) (activity.getWindow().getAttributes().screenBrightness * 100.0f);

                    // 小于０视为异常或不支持
                    if(currentBrightness < 0){
                        currentBrightness = 50;
                    }
                } catch (Exception e) {
                    currentBrightness = 0;
                }
            }

            final int target;

            // Every 3 units of touch travel move brightness one step. For example, current 50,
            // delta 30, upward gives 60, which is written as 0.6.
            float distance = (touchDelta / 3);
            if (volumeUpward) {
                target = (int) (currentBrightness + distance);
            } else {
                target = (int) (currentBrightness - distance);
            }

            if (target <= 0) {
                brightness = 0;
            } else if (target >= 100) {
                brightness = 100;
            }else{
                brightness = target;
            }

            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = brightness * 1.0f / 100;
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {

            }

            if (mediaLayout.showBrightnessDialog(context, brightness)) {
                if (isFullScreen()) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "fullscreen_drag_light");
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "drag_light");
                }
            }
        }
    }

    @Override
    public void handleVolume(float touchDelta, boolean volumeUpward, int volume) {
        if (!isShowGestrue() || mediaPlayer == null || mediaLayout == null) {
            return;
        }
        final Context context = contextRef.get();
        int maxVolume = mediaPlayer.getMaxVolume();
        // Without this guard, the percentage below would divide by zero.
        if (maxVolume <= 0) {
            return;
        }

        final int currentVolume;
        if(volume > 0){
            currentVolume = volume;
        }else{
            currentVolume = mediaPlayer.getCurrentVolume() * 100 / maxVolume;
        }

        final int target;
        float distance = (touchDelta / 3);

        if (volumeUpward) {
            target = (int) (currentVolume + distance);
        } else {
            target = (int) (currentVolume - distance);
        }

        // Converts the percentage back to player units. For example, max 15 and target 60 give 9.
        mediaPlayer.setVolume(maxVolume * target / 100, false);
        if (mediaLayout.showVolume(context, target)) {
            if(isFullScreen()){
                if (mIsLiveReplay || isLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent("fullscreen_drag_volume", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendEvent("fullscreen_drag_volume");
                }
            }

            // log event
            if(!isFullScreen() && !isFeed) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "detail_drag_volume");
            }
        }
    }

    @Override
    public void handleTouchProgress(float touchDelta, boolean progressRight) {
        if (!isShowGestrue() || mediaPlayer == null || !hasContext() || currentPosition2 < 0 || mediaLayout == null) {
            return;
        }
        final Context context = contextRef.get();
        final int state = mediaPlayer.getCurrentState();

        // Guards the percentage division below.
        if (duration <= 0) {
            return;
        }
        // Swipes are only applied while the player reports state 206 or 207.
        if (state == 206 || state == 207) {
            // 按触屏滑动距离换算seek的进度
            int addProcess = (int) ((touchDelta / touchSensitivity) * touchSeekStep);
            if (progressRight) {
                touchSeekPosition += addProcess;
            } else {
                touchSeekPosition -= addProcess;
            }
            if(touchSeekPosition > duration){
                touchSeekPosition = duration;
            }

            if (touchSeekPosition < 0) {
                touchSeekPosition = 0;
            }
            // For example, a target of 30000 in a duration of 120000 gives a seek bar at 25.
            mediaLayout.setSeekProgress((int) ((touchSeekPosition * 100.00) / duration));
            if (mediaLayout.showTouchProgress(context, progressRight, touchSeekPosition, duration)) {
                // Once the layout reports the hint as shown, the target restarts from the real
                // playback point, so the next swipe does not build on a stale preview.
                touchSeekPosition = currentPosition2;
                if (isFullScreen()) {
                    if (mIsLiveReplay || isLiveReplay) {
                        mPlayStatsReporter.sendLegacyEvent("fullscreen_drag_process", liveId, isLiveReplay);
                    } else {
                        mPlayStatsReporter.sendEvent("fullscreen_drag_process");
                    }
                }

                // log event
                if(!isFullScreen() && !isFeed) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "drag_process");
                }
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        // Nulling the field first means AutoPlayManager.release() runs at most once per
        // controller.
        if (mAdHelper != null) {
            mAdHelper = null;
            AutoPlayManager.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.onDestroy();
        }
    }

    public void seekTo(long processTag) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(processTag);
    }

    /**
     * 当前seek的位置是否超出已缓冲区域
     */
    private boolean isOutOfBuffer(int currentProcess) {
        // Requires mediaLayout to be non-null.
        return mediaLayout.outOfBuffer(currentProcess);
    }

    @Override
    public void onStopTrackingTouch(IMediaLayout layout, SeekBar seekBar) {
        // 该状态下记下拖动位置并重新加载视频
        if (mediaPlayer.getCurrentState() == 209) {
            pendingSeekPosition = currentPosition;
            if (mediaLayout != null) {
                mediaLayout.showMediaPlayer(playerContainer);
            }
            loadMainVideo();
            return;
        }

        // The progress timer is stopped around the seek so that periodic position requests do not
        // run while the seek is being issued.
        stopProgressTimer();
        seekTo(currentPosition);
        startProgressTimer();
        mediaLayout.sendDismissToolBarMsg();

        if (mIsLiveReplay || isLiveReplay) {
            mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_move_bar" : "detail_move_bar", liveId, isLiveReplay);
        } else {
            mPlayStatsReporter.sendEvent(isFeed ? "feed_move_bar" : "detail_move_bar");
        }

        // log event
        if (isFeed && article != null) {
            sendScreenEvent("move_bar", "group_id", String.valueOf(article.mGroupId), "item_id", String.valueOf(article.mItemId));
        }

        JSONObject extJson = new JSONObject();
        try {
            // Folds the running play interval into totalPlayTime and zeroes the start time, so the
            // same interval is never counted twice.
            if (playStartTime > 0) {
                totalPlayTime += System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
            }

            // A backward drag is reported with negative values. For example, from 30000 back to
            // 10000 gives drag_time -20000 and a negative drag_pct.
            if (currentPosition - dragStartPosition > 0) {
                extJson.put("drag_pct", MediaHelper.timeToPercent(currentPosition - dragStartPosition, duration));
                extJson.put("drag_time", (currentPosition - dragStartPosition));
            } else {
                extJson.put("drag_pct", -1 * MediaHelper.timeToPercent(dragStartPosition - currentPosition, duration));
                extJson.put("drag_time", (-1L * (dragStartPosition - currentPosition)));
            }
            extJson.put("log_extra", logExtra2);
            extJson.put("position", isFeed ? "list" : "detail");
            if (article != null) {
                extJson.put("item_id", article.mItemId);
            }

            if (isLiveReplay || mIsLiveReplay) {
                // 0 when isLiveReplay is set, 1 when only mIsLiveReplay is set.
                extJson.put("is_video_live_replay", isLiveReplay ? 0 : 1);
            }
        } catch (JSONException e) {
        }

        if (isLiveReplay || mIsLiveReplay) {
            // Live replays report liveId as the event value. Other videos report the group id and
            // the ad id.
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "drag_bar", "video_bar", liveId, 0, extJson);
        } else {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "drag_bar", "video_bar", article != null ? article.mGroupId : 0, adId2, extJson);
        }

        if (isOutOfBuffer(seekBar.getProgress())) {
            mediaLayout.showLoading();
            if (mIsLive) {
                long groupId = article != null ? article.mGroupId : 0;
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "loading", groupId, 0);
            }

            if (playStartTime > 0) {
                totalPlayTime += System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
            }
            mIsSeeking = false;
            if (clarityController != null) {
                clarityController.onBufferingStart(videoId, mPlayUrl);
                reportPlayerInfo(mPlayUrl);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(IMediaLayout layout, SeekBar seekBar) {
        // Stops timer updates while the thumb is held, and records where the drag began for the
        // drag_time computed on release.
        stopProgressTimer();
        // 记录开始拖动前的进度点
        dragStartPosition = currentPosition;
        mediaLayout.removeDismissToolBarMsg();
    }

    @Override
    public void onProgressChanged(IMediaLayout layout, SeekBar seekBar, int progress, boolean fromUser) {
        if (!hasContext()) {
            return;
        }
        final Context context = contextRef.get();
        if (duration > 0) {
            // 拖动进行中，记下progress对应的currentPosition值
            currentPosition = (int) (progress * duration * 1.0f
                    / context.getResources().getInteger(R.integer.video_progress_max));
        } else {
            currentPosition = 0;
        }
        mediaLayout.setTimePlayTv(currentPosition);
    }

    @Override
    public void handleFullScreenClick(final IMediaLayout layout, View clickView) {
        handleFullScreenClick(layout, clickView, false, false);
    }

    @Override
    public void handleFullScreenClick(final IMediaLayout layout, View clickView,
                                      final boolean isReverse, final boolean gravity) {

        if (!hasContext()) {
            return;
        }

        if (getContext() != null && getContext() instanceof VideoProblemActivity) {
            return;
        }

        // The flag is flipped before the Activity check below. Every later branch reads the new
        // value: true means entering full screen.
        fullScreen = !fullScreen;

        final DetailPresenter presenter = detailCallbackRef != null ? detailCallbackRef.get() : null;
        if (!isFeed && presenter != null) {
            presenter.setVisible(fullScreen);
        }

        // 之所以对clickView做判空，是因为在自动转全屏的时候，clickView不一定由用户主动发起。
        if (clickView != null && clickView.getId() == R.id.video_full_screen) {
            isOrientationLocked = true;
        }
        if (clickView != null && clickView.getId() == R.id.chat_video_full_screen) {
            isOrientationLocked = true;
        }
        if (!(contextRef.get() instanceof Activity)) {
            Logger.d("VideoController", "context is not activity, not support this function.");
            return;
        }

        if (fullScreen) {
            if (mediaLayout != null) {
                mediaLayout.enterFullScreen(playerContainer);
                mediaLayout.trySetTitleVisiable(false);
            }
            // isReverse picks reverse landscape, for example when the device is held the other way
            // round.
            requestOrienation(isReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if (gravity) {
                if (mIsLiveReplay || isLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_fullscreen_gravity_sensing" : "detail_fullscreen_gravity_sensing", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendEvent(isFeed ? "feed_fullscreen_gravity_sensing" : "detail_fullscreen_gravity_sensing");
                }
            } else {
                if (mIsLiveReplay || isLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_fullscreen" : "detail_fullscreen", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendFullscreenEvent(isFeed, ImageSizeHelper.isRatioEnabled(article, isFeed));
                }
            }

            // log event
            if (isFeed && article != null) {
                sendScreenEvent("full_screen", "group_id", String.valueOf(article.mGroupId), "item_id", String.valueOf(article.mItemId));
            }
        } else {
            if (mediaLayout != null) {
                mediaLayout.exitFullScreen(playerContainer);
                mediaLayout.trySetTitleVisiable((isFeed && hasAdCover));
            }
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (gravity) {
                if (isLiveReplay || mIsLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendEvent(isFeed ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing");
                }
            } else {
                if (isLiveReplay || mIsLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_fullscreen_exit_normal" : "detail_fullscreen_exit_normal", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendEvent(isFeed ? "feed_fullscreen_exit_normal" : "detail_fullscreen_exit_normal");
                }
            }
        }

        IVideoFullscreen fullscreen = fullscreenRef != null ? fullscreenRef.get() : null;
        if (fullscreen != null) {
            fullscreen.onFullscreen(fullScreen);
        }

        if (mAdHelper != null && !isFeed) {
            mAdHelper.reportFullscreenToggle(contextRef == null ? null : contextRef.get(), fullScreen);
        }

        if (fullScreen && adId2 > 0) {
            String adTag = isFeed ? "feed_fullscreen" : "detail_fullscreen";
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", adTag, adId2, 0, adEventExtra, 0);
        }

        if (fullScreen) {
            // Only one fullscreen impression timer runs at a time. It is created on entry and
            // stopped and dropped on exit, so repeated entries do not restart it.
            if (fullscreenHelper == null) {
                fullscreenHelper = new ImpressionTimer("video_fullscreen");
                Map<String, String> extra = new HashMap<>();
                if (article != null) {
                    extra.put("group_id", String.valueOf(article.mGroupId));
                    extra.put("item_id", String.valueOf(article.mItemId));
                    if (adId2 > 0) {
                        extra.put("ad_id", String.valueOf(adId2));
                    }
                }
                fullscreenHelper.setParams(extra);
                fullscreenHelper.start();
            }
        } else {
            if (fullscreenHelper != null) {
                fullscreenHelper.stop();
                fullscreenHelper = null;
            }
        }
    }

    private boolean isSpecialArticle() {
        return article != null && (article.hasUgcOrHuoshanSource());
    }

    private boolean canAutoPlay() {
        // Auto play only applies to plain video articles in the detail page. Feed, splash, ad,
        // live, live replay and UGC or Huoshan sourced items are excluded.
        return article != null && article.isVideoArticle()
                && !ItemFlags.isDetailValid(article)
                && !isFeed && !mIsSplashAd && !isAd() && !isLiveVideo() && !isLiveReplay && !isSpecialArticle();
    }

    @Override
    public void requestOrienation(final int expectOrientation) {
        if (!hasContext()) {
            return;
        }
        final boolean horizontal = expectOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || expectOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

        // Any non-landscape request releases the lock that was set by a full-screen button click.
        if (!horizontal) {
            isOrientationLocked = false;
        }

        final Context context = contextRef.get();
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        // When the ratio mode is enabled, the activity is kept in portrait whatever orientation
        // was asked for.
        if (!ImageSizeHelper.isRatioEnabled(article, isFeed)) {
            // Failures to change orientation are swallowed so that the rest of the switch still
            // runs.
            try {
                activity.setRequestedOrientation(expectOrientation);
            } catch (Throwable t) {
            }
        } else {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable t) {
                }
            }
        }

        if (mediaLayout != null) {
            // clear all tip ui when orientation changes
            mediaLayout.dismissVolume();
            mediaLayout.dismissTouchProgress();
            mediaLayout.dismissBrightness();
        }

        if (horizontal) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final boolean animating = mediaLayout != null && mediaLayout.isAnimating();
            // While the layout is animating, the full-screen window flag is left set.
            if (!animating) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void setSplashAdListener(ISplashAdListener listener) {
        mSplashAdListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleCloseClick(IMediaLayout layout, View closeView) {
        // In the detail page, closing is delegated to the listener. In the feed, the player is
        // released in place.
        if (!isFeed) {
            mPlayStatsReporter.sendEvent("detail_video_close_button");

            ICloseListener listener = closeListenerRef != null ? closeListenerRef.get() : null;
            if (listener != null) {
                listener.onClose(false);
            } else {
                Logger.e("VideoController", "close listenerRef is null or empty");
            }
        } else {
            mediaLayout.releaseMediaPlayer();
            releaseMedia();
        }
    }

    @Override
    public int getMediaPlayerType() {
        // Returns -1 when no player exists.
        if (mediaPlayer != null) {
            return mediaPlayer.getMediaPlayerType();
        }
        return -1;
    }

    @Override
    public void tryShowAdCover(boolean downTo) {
        if (mediaLayout != null && article != null && adId2 > 0 && hasAdCover) {
            mediaLayout.showAdCover(article, contextRef, downTo);
        }
    }

    @Override
    public void handleAdGoLandingClick(boolean landingPageClick) {
        final Context context = contextRef != null ? contextRef.get() : null;
        // Falls back to the application context when the caller's context is gone.
        final Context contextFix = context != null ? context : NewMediaApplication.getInst();
        if (!StringUtils.isEmpty(adLandingUrl)) {
            // Ad events are sent only for a positive ad id, but the landing page opens whenever a
            // URL is present.
            if (adId2 > 0) {
                // Patch videos send a position-specific click event and then the generic "click".
                // Other ads send a single "ad_click".
                if (isPatchVideo()) {
                    if (landingPageClick) {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                                "embeded_ad", isFeed ? "feed_click_landingpage" : "detail_click_landingpage",
                                adId2, 0, adEventExtra, 0);
                    } else {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                                "embeded_ad", isFeed ? "feed_click" : "detail_click",
                                adId2, 0, adEventExtra, 0);

                    }

                    // 通用事件
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                            "embeded_ad", "click",
                            adId2, 0, adEventExtra, 0);
                } else {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                            "embeded_ad", "ad_click", adId2, 0, adEventExtra, 0);
                }
                AppDownloadUtils.sendAdsStats(adLandingUrl, NewMediaApplication.getInst(), true);
            }

            adClicked = true;
            AdsAppActivity.startAdsAppActivity(contextFix, adLandingUrl, null, logExtra2, adId2);
        }
    }

    @Override
    public void handleSplashSkipClick() {
        if (mSplashAdListenerRef != null) {
            ISplashAdListener listener = mSplashAdListenerRef.get();
            if (listener != null) {
                // Closes the open play interval first, so the skip reports all time played so far.
                if (playStartTime > 0) {
                    totalPlayTime += System.currentTimeMillis() - playStartTime;
                    playStartTime = 0;
                }
                listener.onSkip(totalPlayTime, MediaHelper.timeToPercent(currentPosition2, duration));
            }
        }
    }

    @Override
    public void handleAdJumpClick() {
        // A positive jump state blocks the click. Mode 1 drops the ad and loads the main video,
        // mode 2 only drops it, and any other mode (the default is 3) does nothing.
        if (adJumpState > 0) {
            return;
        }
        if (adJumpMode == 1) {
            resetPlayer(true);
            loadMainVideo();
        } else if (adJumpMode == 2) {
            resetPlayer(true);
        }
    }

    @Override
    public void handleClarityChange() {
        // Switches playback to the clarity picked in the layout by building a new player for its
        // URL.
        if (dataContainer == null || dataContainer.videoRef == null) {
            return;
        }
        final Clarity clarity = mediaLayout.getSelectClarity();
        if (clarity == null) {
            return;
        }
        if (clarityController != null) {
            clarityController.setVideoPosition(videoId);
            // Receives the clarity name in use before the switch, because clarityName is replaced
            // just below.
            clarityController.setLoadFailReason(clarityName);
            //更新清晰度
            clarityName = clarity.definition;
            clarityController.setDefinition(clarityName);
            clarityController.setBitrate(clarity.bitrate);
            clarityController.setSize(clarity.size);
            clarityController.onClarityChanged();
        }

        // The clarity is stored on the video even when no playable URL is found below, in which
        // case the current player keeps running.
        dataContainer.videoRef.setClarity(clarity);
        String newUrl = MediaHelper.getVideoSource(clarity.mainUrl);
        isLocalSource = !HttpUtils.isHttpUrl(newUrl);
        String url = getCachedUrl(newUrl);
        if (!StringUtils.isEmpty(url)) {
            mPlayUrl = url;
            if (mediaPlayer != null) {
                // At most one old player is kept: the one kept before is destroyed, and the
                // current one takes its place.
                mediaPlayer.release();
                if (previousPlayer != null) {
                    previousPlayer.onDestroy();
                }
                previousPlayer = mediaPlayer;
                mediaPlayer.onRelease();
            }
            uiHandler = new WeakHandler(this);
            mediaPlayer = createPlayer();
            mediaPlayer.setDataSource(url);
            reportPlayerInfo(url);
            // A stored continue-play record makes the new player resume from its saved position.
            Pair<Long, Long> record = ContinuePlayRecord.getRecord(videoId);
            if (record != null) {
                pendingSeekPosition = record.first;
            }
            autoPlayFlag = false;
            autoPlayPending = false;
            mediaLayout.reattachSurface();
            mediaLayout.setPlayIcon(false, mIsLive);
            mediaLayout.dismissCover();
            mediaLayout.showLoading();
            // Playback and the progress timer start only once the new player is ready.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    startPlayback(true);
                    startProgressTimer();
                }
            });
        }
    }

    @Override
    public long getGroupId() {
        if (article != null) {
            return article.mGroupId;
        }
        return 0;
    }

    @Override
    public IMediaLayout getMediaViewLayout() {
        return mediaLayout;
    }

    @Override
    public boolean isPrepared() {
        // Reports whether auto play has started, not the player's prepare state.
        return autoPlayStarted;
    }
}
