package com.ss.android.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.article.common.component.ImpressionTimer;
import com.bytedance.article.common.component.ScreenEventCallback;
import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.video.ArticleModel;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.video.VideoStateInquirer;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.preload.PreloadManager;
import com.ralvotix.sdk.AppSdk;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every nested callback and listener holds this controller only through a WeakReference, so a
 * registered callback never keeps a released controller alive.
 */
public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {
    protected WeakHandler handler;
    public boolean isFeed;

    /**
     * Stops the auto-play end-cover animation. It does nothing once the controller has been
     * collected.
     */
    private static class AutoPlayCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        AutoPlayCallback(VideoController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            VideoController controller = null;
            if (controllerRef != null) {
                controller = controllerRef.get();
            }
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    private static class EndCoverCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        EndCoverCallback(VideoController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            VideoController controller = null;
            if (controllerRef != null) {
                controller = controllerRef.get();
            }
            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }
            return null;
        }
    }

    /**
     * Expects params[0] to be a Boolean meaning portrait. A missing or non-Boolean argument is
     * ignored.
     */
    private static class AutoRotateCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        AutoRotateCallback(VideoController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            if (params == null || params.length <= 0) {
                return null;
            }
            if (!(params[0] instanceof Boolean)) {
                return null;
            }
            boolean isPortrait = (boolean) params[0];
            VideoController controller = controllerRef.get();
            if (controller == null) {
                return null;
            }
            if (controller.mediaLayout == null) {
                return null;
            }
            // Rotation is only switched while the video is visible, so an off-screen player never
            // changes the rotation mode.
            if (!controller.isVideoVisible()) {
                return null;
            }
            // Portrait always disables auto-rotate. Landscape enables it only when no ad cover is
            // shown and the current video allows rotation; otherwise the current mode is left as
            // is.
            if (isPortrait) {
                controller.mediaLayout.disableAutoRotate();
            } else if (!controller.hasAdCover && controller.isCurrentVideoAutoRotatable()) {
                controller.mediaLayout.enableAutoRotate();
            }
            return null;
        }
    }

    private static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private final WeakReference<VideoController> controllerRef;

        AudioFocusListener(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        public void onAudioFocusChange(int focusChange) {
            VideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // -1 is AudioManager.AUDIOFOCUS_LOSS. Transient focus losses (-2 and -3) leave
            // playback running.
            if (focusChange == -1 && controller.isVideoPlaying()) {
                controller.pauseVideo();
            }
        }
    }

    // Polls the player for duration and position every 600 ms.
    private static final class ProgressUpdater implements Runnable {
        final WeakReference<VideoController> controllerRef;

        ProgressUpdater(VideoController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        /**
         * Reschedules itself on every run for as long as the controller is alive, so it keeps
         * polling until it is removed from the handler. It reads controller.uiHandler on each run,
         * so after that field is replaced it posts to the new handler.
         */
        public void run() {
            VideoController controller = controllerRef.get();
            if (controller != null) {
                if (controller.mediaPlayer != null) {
                    // Duration is only asked for while it is unknown (-1 or 0). Position is
                    // requested on every tick.
                    if (controller.duration <= 0) {
                        controller.mediaPlayer.requestDuration();
                    }
                    controller.mediaPlayer.requestCurPosition();
                }
                controller.uiHandler.postDelayed(this, 600);
            }
        }
    }

    private static VideoController instance;
    private long currentPosition;
    private WeakReference<View> anchorViewRef;
    private WeakReference<View> mContainerViewRef;
    private Object mBindedTag;
    private PlayStatsReporter mPlayStatsReporter;
    private VideoStatistics videoStatistics;
    private WeakReference<ICloseListener> closeListenerRef;
    private WeakReference<IVideoFullscreen> fullscreenRef;
    private long pendingSeekPosition;
    private ArrayList<Runnable> pendingTasks;
    private boolean mIsLayoutDone;
    private String fromLabel;
    private String logExtra;
    private int lastOrientation;
    private ScreenEventCallback mVideoCacheHelper;
    private boolean adClicked;
    private List<String> extraUrls;
    private CellRef mCellRef;
    private WeakReference<IHideVideoTipListener> mHideTipListenerRef;
    private JSONObject extraParams;
    private boolean playRequested;
    private String enterFrom;
    private ArticleModel mThirdPartnerGuide;
    private WeakReference<IThirdPartnerListner> mThirdPartnerListenerRef;
    private WeakReference<ISplashAdListener> mSplashAdListenerRef;
    private ImpressionTimer fullscreenHelper;
    private VideoDataContainer dataContainer;
    private long mLastPlayedTime;
    private long mLastStartTime;
    private IPlayCompleteListener mPlayCompleteListener;
    private long mLastClickTime;
    private int bufferCount;
    private boolean mIsBuffering;
    private boolean mHasRendered;
    private AutoRotateCallback mAutoRotateCallback;
    private EndCoverCallback mReshowEndCoverCallback;
    private AutoPlayCallback mStopAutoPlayCallback;
    private AudioFocusListener audioFocusListener;
    private boolean isLocalSource;
    private long mBufferStartTime;
    private long duration;
    private long mPlayedTime;
    private IChatLiveVideoController.IChatVideoLiveListener mChatLiveListener;
    private WeakReference<DetailPresenter> detailCallbackRef;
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
    private boolean hasAdCover;
    private String mVideoPath;
    private WeakHandler uiHandler = new WeakHandler(this);
    private boolean fullScreen = false;
    private boolean isPlayerPrepared = false;
    private boolean adFlag = false;
    private boolean playbackStopped = false;
    private boolean autoPlayFlag2 = false;
    private int loopCount = 0;
    private boolean mIsSeekCompleted = false;
    private long mPlayDuration = 0L;
    private long mPlayStartTime = 0L;
    private int[] viewLocation = new int[2];
    private int[] mLocation = new int[2];
    private boolean mIsAutoPlay = false;
    private long currentDragPosition = 0L;
    private boolean isOrientationLocked = false;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private boolean autoPlayStarted = false;
    private boolean mIsAutoPlayStarted = false;
    private boolean hideControls = false;
    private boolean adChecked = false;
    private boolean dismissBlocked = false;
    private boolean autoPlayPending = false;
    private long mPauseStartTime = 0L;
    private long mLastPauseDuration = 0L;
    private long mPlaybackTime = 0L;
    private boolean autoPlayFlag = false;
    private boolean mShouldReportOver = false;
    private long dragStartPosition = 0L;
    private boolean enterDetail = false;
    private boolean hasPatchVideo = false;
    private int adJumpMode = 3;
    private int adDuration = -1;
    private int adJumpState = -1;
    private boolean hasClickedPlay = false;
    private boolean mIsLive = false;
    private boolean isLiveReplay = false;
    private boolean mIsLiveReplay = false;
    private boolean mIsSplashAd = false;
    private boolean isAdVideo = false;
    private int mCoverType = 0;
    private int mAutoPlayDelayMs = 5000;
    private int mAutoPlayCountdown = 10;
    private String mPlayUrl = null;
    private boolean isCurrentAdvertise = false;
    private boolean mListAutoPlayNext = AppData.getInstance().getAbSettings().isListAutoPlayNext();
    private String clarityName = "";
    private boolean hasClarityChange = false;
    private boolean firstPlay = false;
    private long mAutoPlayGroupId = 0L;
    private String localUrl = "";
    private String extraParams2 = "";
    private boolean isClarityPending = false;
    private boolean mIsNoWifiNoticed = false;
    private boolean isPatchCompleted = false;
    private boolean mIsVideoRequested = false;
    private boolean mIsReleaseRequested = false;
    private boolean mIsSeeking = false;
    private boolean mIsFullscreenPending = false;
    private AutoPlayManager autoPlayManager = AutoPlayManager.getInstance();

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Turning the screen off always pauses, whatever the network state.
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                pauseVideo();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // Connectivity changes are ignored once the context is gone or the page is
                // finishing.
                if (!(hasContext() && !isFinished())) {
                    return;
                }
                NetworkUtils.NetworkType networkType = com.ss.android.common.util.NetworkUtils.getNetworkType(context);
                // No interruption is needed when a no-wifi dialog or cover is already up, mobile
                // playback is allowed, or the device is on wifi or has no network at all.
                if ((mediaLayout != null && (mediaLayout.isNoWifiDialogShowing() || mediaLayout.isNoWifiCoverShowing()))
                        || AppData.getInstance().isAllowPlayWithMobile() || networkType == NetworkUtils.NetworkType.WIFI
                        || networkType == NetworkUtils.NetworkType.NONE) {
                    // A traffic toast appears only on a metered network with mobile playback
                    // allowed and the traffic cover enabled. Losing the network entirely (NONE)
                    // shows nothing.
                    if ((mediaLayout == null || !mediaLayout.isNoWifiDialogShowing() && !mediaLayout.isNoWifiCoverShowing())
                            && AppData.getInstance().isAllowPlayWithMobile() && networkType != NetworkUtils.NetworkType.WIFI
                            && networkType != NetworkUtils.NetworkType.NONE && AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
                        // The toast shows the size of the current clarity. It is shown only for a
                        // playing or paused, non-ad, non-live player. An auto-played video
                        // (mShouldReportOver) is released instead.
                        if (dataContainer != null && dataContainer.videoRef != null
                                && mediaLayout != null && !hasAdCover
                                && !isLiveVideo() && !mShouldReportOver && !isLiveReplay && mediaPlayer != null
                                && (mediaPlayer.isPlaying() || mediaPlayer.isPaused())) {
                            Clarity clarity = dataContainer.videoRef.getClarity();
                            mediaLayout.showTrafficTipToast(clarity.size);
                        } else if (mShouldReportOver) {
                            releaseMedia();
                        }
                    }
                    return;
                }
                // This can be null if the context has been collected.
                Context context2 = contextRef.get();
                // Reaching here means a metered network where mobile playback is not allowed and
                // no notice is showing yet.
                if (AppData.getInstance().getAbSettings().isUseTrafficTipCover() && mediaLayout != null
                        && !hasAdCover && !isLiveVideo() && !mShouldReportOver && !isLiveReplay && mediaPlayer != null
                        && (mediaPlayer.isPlaying() || mediaPlayer.isPaused())) {
                    VideoStateInquirer videoStateInquirer = dataContainer != null ? dataContainer.videoRef : null;
                    // Fullscreen is left before pausing and showing the traffic cover.
                    if (fullScreen) {
                        handleFullScreenBackClick(mediaLayout, null);
                    }
                    pauseVideo();
                    // Cleared before the alert event is sent, so this event always reports false.
                    mIsNoWifiNoticed = false;
                    // The cover is told whether the pause was automatic, based on whether
                    // auto-play is currently permitted.
                    boolean isAutoPause = !canAutoPlay();
                    mediaLayout.showTrafficTipCover(contextRef, videoStateInquirer, isAutoPause);
                    // Ads, live, live replay and special articles report under "others".
                    // Everything else reports "list" or "detail".
                    if (isAd() || isLiveReplay || mIsLive || isSpecialArticle()) {
                        sendNetAlertShow(context2, "others", getGroupId(), mIsNoWifiNoticed);
                    } else {
                        sendNetAlertShow(context2, isFeed ? "list" : "detail", getGroupId(), mIsNoWifiNoticed);
                    }
                } else if (mShouldReportOver) {
                    releaseMedia();
                } else if (isLiveVideo() || isLiveReplay || !AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
                    pauseVideo();
                    mediaLayout.showNoWifiNoticeDialog(context2);
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_show", article != null ? article.mGroupId : 0, 0);
                    if (mIsLive) {
                        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "network_hint", article != null ? article.mGroupId : 0, 0);
                    }
                }
            }
        }
    };
    /**
     * Pins the media layout over the anchor view using window coordinates. For example, an anchor
     * at y=820 in a container at y=220 gives topMargin 600. Assumes mediaLayout is non-null.
     */
    private Runnable mUpdateLayoutTask = new Runnable() {
        public void run() {
            FrameLayout.LayoutParams p = mediaLayout.getLayoutParams();
            if (p != null) {
                p.topMargin = VideoController.this.viewLocation[1] - VideoController.this.mLocation[1];
                p.leftMargin = VideoController.this.viewLocation[0];
                // 51 is Gravity.TOP | Gravity.LEFT (48 | 3), which the margins are measured from.
                p.gravity = 51;
                mediaLayout.setLayoutParams(p);
                playerContainer.requestLayout();
            }
        }
    };
    // On a load timeout, retries with the backup URLs and finally shows the retry view.
    private Runnable mRetryTask = new Runnable() {
        public void run() {
            // The splash ad listener hears about the timeout before any retry is attempted.
            if (mSplashAdListenerRef != null) {
                ISplashAdListener splashAdListener = mSplashAdListenerRef.get();
                if (splashAdListener != null) {
                    splashAdListener.onTimeOut();
                }
            }
            // A patch video is ended on timeout instead of being retried.
            if (isPatchVideo()) {
                handlePatchEnd();
            } else if (!playbackStopped && dataContainer != null && dataContainer.videoRef != null
                    && dataContainer.videoRef.videoUrls != null) {
                // loopCount picks the URL: 0 gives the main URL, 1 gives backup 1, 2 gives backup
                // 2. Attempts stop at 3 or at the configured maximum. For example, with a maximum
                // of 2 the runs at loopCount 0 and 1 retry, and the run at loopCount 2 shows the
                // retry view. loopCount is reset to 0 so a later manual retry starts from the main
                // URL again.
                if (loopCount >= 3 || loopCount + 1 > AppData.getInstance().getMaxVideoRetryCount()) {
                    loopCount = 0;
                    mediaLayout.dismissLoading();
                    mediaLayout.showRetry();
                    if (videoStatistics != null) {
                        videoStatistics.onTimeout();
                        videoStatistics.markEnd();
                        videoStatistics.finish(hasAdCover);
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    }
                    return;
                }
                String url = dataContainer.videoRef.videoUrls.mainUrl;
                if (loopCount == 1) {
                    url = dataContainer.videoRef.videoUrls.backupUrl1;
                } else if (loopCount == 2) {
                    url = dataContainer.videoRef.videoUrls.backupUrl2;
                }
                // Incremented before the source is prepared, so the next run moves on to the
                // following URL even if this one fails.
                loopCount = loopCount + 1;
                String mediaSrc = MediaHelper.getVideoSource(url);
                // Any source that is not an http URL is treated as local.
                isLocalSource = !HttpUtils.isHttpUrl(mediaSrc);
                if (!StringUtils.isEmpty(mediaSrc)) {
                    if (AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
                        if (videoStatistics != null) {
                            videoStatistics.onTimeout();
                            videoStatistics.retryPlay(videoId, mediaSrc);
                        }
                        // Only one earlier player is kept in previousPlayer. The one before it is
                        // destroyed before the swap.
                        if (mediaPlayer != null) {
                            mediaPlayer.increaseNewPlayerFailTime();
                            if (previousPlayer != null) {
                                previousPlayer.onDestroy();
                            }
                            previousPlayer = mediaPlayer;
                            mediaPlayer.onRelease();
                        }
                        // uiHandler must be replaced before createPlayer(), because the new player
                        // is built on the current handler. The reschedule below then also goes to
                        // the new handler.
                        uiHandler = new WeakHandler(VideoController.this);
                        mediaPlayer = createPlayer();
                        isPlayerPrepared = false;
                        isAdVideo = false;
                        prepareSource(mediaSrc);
                    } else {
                        Logger.d("VideoController", "retry backup video url");
                        mediaPlayer.reset();
                        mediaPlayer.increaseNewPlayerFailTime();
                        if (videoStatistics != null) {
                            videoStatistics.onTimeout();
                            videoStatistics.retryPlay(videoId, mediaSrc);
                        }
                        mediaPlayer.setDataSource(mediaSrc);
                        reportPlayerInfo(mediaSrc);
                        startPlayer(true, -1);
                    }
                }
                // The delay is configured in seconds and converted to milliseconds, so 3 gives
                // 3000 ms. An empty source reposts with no delay, skipping straight to the next
                // URL.
                uiHandler.postDelayed(this, StringUtils.isEmpty(mediaSrc) ? 0 : AppData.getInstance().getVideoRetryInterval() * 1000);
            }
        }
    };
    Runnable mReleaseTask = new Runnable() {
        public void run() {
            releaseMedia();
        }
    };
    private final Runnable mPositionUpdater = new ProgressUpdater(this);
    private long lastAdPosition = 0L;
    private boolean isAdEventSent = false;
    private IVideoAutoPlayFeed mAutoPlayFeed = null;
    private int mErrorWhat = 0;
    private boolean hasAutoPlay = false;
    private WeakReference<Context> contextRef;
    private ViewGroup playerContainer;

    /**
     * Leaves contextRef null, so hasContext() checks fail for an instance built this way.
     */
    private VideoController() {
        initPlayer();
    }

    public VideoController(Context context, ViewGroup containerView, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags) {
        this.contextRef = new WeakReference<>(context);
        initPlayer();
        this.playerContainer = containerView;
        this.isFeed = isFeed;
        createMediaLayout(context, containerView, isFeed, ctrlFlags);
    }

    /**
     * The second player argument, 0, is used only when a readable local file exists for the
     * article.
     */
    private SSMediaPlayerWrapper createPlayer() {
        if (hasLocalVideoFile()) {
            return new SSMediaPlayerWrapper(uiHandler, 0);
        }
        return new SSMediaPlayerWrapper(uiHandler);
    }

    /**
     * Treats the article's video label as a file path. Returns true only if that file exists and
     * can be read. A null article or label gives false.
     */
    private boolean hasLocalVideoFile() {
        if (!(article == null || article.getVideoLabel() == null)) {
            File localVideoFile = new File(article.getVideoLabel());
            if (!localVideoFile.exists()) {
                return false;
            }
            if (localVideoFile.canRead()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopAutoPlayAnimation() {
        if (mediaLayout != null) {
            mediaLayout.stopAutoPlayEndCover();
        }
    }

    @Override
    public boolean isEndCoverLayoutVisible() {
        return mediaLayout != null && mediaLayout.isEndCoverLayoutVisible();
    }

    @Override
    public void showEndCoverOnResueme(Article endArticle) {
        if (mediaLayout != null) {
            mediaLayout.showEndCoverOnResume(endArticle);
        }
    }

    @Override
    public boolean isLiveVideo() {
        return mIsLive;
    }

    @Override
    public void setisAutoPlayInFeed(boolean firstplay) {
        firstPlay = firstplay;
    }

    @Override
    public void setmCurrentCellRef(CellRef cellRef) {
        mCellRef = cellRef;
    }

    /**
     * Nothing happens without a context and a media layout.
     */
    @Override
    public void autoPlayFullScreenInFeed(CellRef cellRef, boolean isAutoPlay) {
        playRequested = true;
        AppSdk.getInstance().onVideoPlay();
        if (hasContext() && mediaLayout != null) {
            mediaLayout.sendDismissToolBarMsg();
            mediaLayout.dismissEndCover();
            // The timer is stopped before starting, so only one progress poller runs at a time.
            stopProgressTimer();
            startProgressTimer();
            // A cell without an article or video id releases media and stops here.
            if (cellRef == null || cellRef.article == null || StringUtils.isEmpty(cellRef.article.videoId)) {
                doReleaseMedia(false, true);
                return;
            }
            Article item = cellRef.article;
            // Records the group id only for the first auto-played item; the flag is then cleared.
            if (firstPlay) {
                mAutoPlayGroupId = item.mGroupId;
                firstPlay = false;
            }
            if (AppData.getInstance().isVideoKeepPos()) {
                // pair.first is the saved position and pair.second tells list (true) from detail
                // (false) for the continue event. With resume disabled, -1 means no seek.
                Pair pair = ContinuePlayRecord.getRecord(item.videoId);
                if (pair != null) {
                    pendingSeekPosition = ((Long) pair.first).longValue();
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                            (((Boolean) pair.second).booleanValue() ? "list" : "detail") + "_over",
                            (((Boolean) pair.second).booleanValue() ? "list" : "detail") + "_continue");
                }
            } else {
                pendingSeekPosition = -1;
            }
            fullScreen = true;
            resetPlayState();
            autoPlayStarted = false;
            mIsAutoPlayStarted = false;
            fromLabel = null;
            adChecked = false;
            adId2 = cellRef.getAdId();
            mShouldReportOver = isAutoPlay;
            logExtra2 = cellRef.logExtra;
            adEventExtra = new JSONObject();
            try {
                if (!StringUtils.isEmpty(logExtra2)) {
                    adEventExtra.put("log_extra", logExtra2);
                }
            } catch (JSONException e) {
            }
            // Same swap as in the retry task: destroy the older kept player, keep the one just
            // released, then build a new one on a fresh handler.
            if (mediaPlayer != null) {
                if (previousPlayer != null) {
                    previousPlayer.onDestroy();
                }
                previousPlayer = mediaPlayer;
                mediaPlayer.release();
            }
            article = item;
            uiHandler = new WeakHandler(VideoController.this);
            mediaPlayer = createPlayer();
            mPlayDuration = 0;
            isPlayerPrepared = false;
            setBindedTag(item);
            category = cellRef.category;
            defaultCategory = category;
            mIsLive = item.videoType == 1;
            // isFeed is forced true here, so the "list" and "feed_play" variants below are the
            // ones selected.
            isFeed = true;
            mCoverType = 0;
            mediaLayout.setOuterVideoCellType(cellRef.cellType);
            // Cell types 7, 8 and 12 use size 16 and type 9 uses 15. Other types keep the current
            // title size.
            if (cellRef.cellType == 7 || cellRef.cellType == 8 || cellRef.cellType == 12) {
                mediaLayout.setTitleTextSize(16);
            } else if (cellRef.cellType == 9) {
                mediaLayout.setTitleTextSize(15);
            }
            mediaLayout.showMediaPlayer(playerContainer);
            mediaLayout.setTitle(item.title);
            mediaLayout.setTheme(AppData.getInstance().isNightModeToggled());
            // The bar starts at the resume position, or 0. videoDuration is in seconds, so 95
            // gives 95000 ms.
            long pos = pendingSeekPosition > 0 ? pendingSeekPosition : 0;
            updateProgress(pos, item.videoDuration * 1000);
            // -1 makes the progress poller keep requesting the real duration.
            duration = -1;
            boolean z = item.isVideoPreloading() || PreloadManager.isPreloadEnabled() ? true : false;
            isAdVideo = z;
            if (article != null) {
                mPlayStatsReporter.setParams("video", article, adId2, article.videoSubjectId);
            }
            // Auto-plays do not send the play event. Only user-started plays do.
            if (!isFeed || (isFeed && !isAutoPlay)) {
                mPlayStatsReporter.sendEvent(isFeed ? "feed_play" : "detail_play");
            }
            // Ad play tracking is sent only for cells with a positive ad id.
            if (adId2 > 0) {
                if (isFeed && !isAutoPlay) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId2, 0, adEventExtra);
                }
                if (article != null) {
                    AppDownloadUtils.sendAdsStats(article.playTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                    AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            }
            videoStatistics = new VideoStatistics(NewMediaApplication.getInst(), item.videoId);
            videoStatistics.startPlayback(clarityName);
            startPlayback("", item.videoId, item.getNatantFlag());
            String string = isFeed ? "list" : "detail";
            if (article != null) {
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("position", string);
                    jSONObject.put("item_id", article.mItemId);
                    jSONObject.put("aggr_type", article.mAggrType);
                    jSONObject.put("log_extra", logExtra2);
                } catch (JSONException e2) {
                }
                if (isAutoPlay && adId2 > 0) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_auto_play", adId2, 0, jSONObject);
                }
            }
            updateWatermark();
            registerNetReceiver();
            adFlag = false;
        }
    }

    @Override
    public void setPlayCompleteListener(IPlayCompleteListener listener) {
        mPlayCompleteListener = listener;
    }

    @Override
    public void setHideVideoTipListener(IHideVideoTipListener hideVideoTipListener) {
        mHideTipListenerRef = new WeakReference<>(hideVideoTipListener);
    }

    @Override
    public void handleHideVideoTip() {
        if (mHideTipListenerRef != null) {
            IHideVideoTipListener listener = mHideTipListenerRef.get();
            if (listener != null) {
                listener.onHide();
            }
        }
    }

    @Override
    public void handleReplayClick() {
        boolean isReplayHandled;
        // A listener that returns true from onReplay takes over the replay. Without a listener, or
        // when it returns false, playback continues here.
        if (mPlayCompleteListener != null) {
            isReplayHandled = !mPlayCompleteListener.onReplay();
        } else {
            isReplayHandled = true;
        }
        if (isReplayHandled) {
            continuePlay();
        }
    }

    @Override
    public void handleShareClick() {
        if (mPlayCompleteListener != null) {
            mPlayCompleteListener.onShare();
        }
    }
}
