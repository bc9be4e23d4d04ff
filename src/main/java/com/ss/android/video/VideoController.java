/*
 * Drives one video player for feed cells, detail pages, splash ads, patch ads and chat live
 * streams, binding an SSMediaPlayerWrapper to an IMediaLayout view and sending many analytics
 * events along the way. A play entry point resets the per-play fields and swaps in a new player;
 * the old one waits in previousPlayer until the next swap destroys it. The source then comes from
 * a local file, a given URL, the preload cache or GetPlayUrlThread. prepareSource either stops at
 * a mobile-traffic cover or sets the data source, and the start is queued through runWhenReady
 * until a display surface exists. Player and fetch results come back as Messages to handleMsg on
 * uiHandler, and handleVideoOver chains type 1 patch ads before the main video and type 2 patch
 * ads after it. doReleaseMedia and resetPlayer send break and over events and then clear the
 * shared fields; the audio focus listener and the CallbackCenter callbacks hold the controller
 * only through weak references.
 */
package com.ss.android.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.ad.ArticleModel;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;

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
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import com.bytedance.article.common.callback.ScreenEventCallback;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.frameworks.core.event.EventParams;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import java.util.Iterator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.widget.RelativeLayout;
import com.bytedance.article.common.helper.ImageSizeHelper;

import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.ss.android.common.applog.AppLog;
import android.text.TextUtils;
import android.view.WindowManager;
import com.ss.android.account.customview.dialog.LoginDialogHelper;
import com.ss.android.common.callback.CallbackCenter;
import android.widget.SeekBar;
import com.bytedance.article.common.impression.ImpressionTimer;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import java.util.HashMap;
import java.util.Map;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import com.bytedance.article.common.pinterface.detail.IDetailMediator;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import android.content.res.Configuration;
import android.util.Log;
import com.bytedance.article.common.utils.TestEnvUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import com.ss.android.common.app.IComponent;
import com.ss.android.video.dns.PlayConfigManager;
import com.bytedance.article.common.utils.AppInstallUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.newmedia.MediaAppUtil;
import com.ss.android.video.cdn.problem.VideoProblemReporter;




/**
 * Handles its own uiHandler messages through handleMsg and also serves as the layout callback, the
 * video controller and the chat-live controller. One instance can be shared through getInstance
 * and rebound with initMediaView, or a caller can create one per container with the public
 * constructors. Nearly all state is per play and is cleared by doReleaseMedia or resetPlayer, so
 * callers are expected to finish one video before trusting fields such as article or adId2 for the
 * next.
 */
public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {
    /**
     * Handler supplied by the owner through setmPlayCompleterHandler. handleAutoFeedPlay and
     * handleAutoFeedFullScreenPlay send it the auto-play messages, and handleVideoOver requires it
     * to be non-null before it offers the next-cell end cover. It is separate from uiHandler,
     * which carries player messages back to this controller.
     */
    protected WeakHandler handler;
    /**
     * True when the player sits inside a feed list rather than a detail page. The feed entry
     * points force it to true and the detail entry point forces it to false. Most event names and
     * labels are chosen from it, for example feed_play versus detail_play and the position values
     * list versus detail.
     */
    public boolean isFeed;

    /**
     * Added to CallbackCenter under STOP_END_COVER. When it is notified it stops the auto-play
     * end-cover animation. It holds the controller through a WeakReference, so the registration
     * does not keep the controller alive, and a notification that arrives after the controller is
     * gone does nothing.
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

    /**
     * Added under RESHOW_END_COVER. When it is notified it asks the layout to show its end cover
     * again. It does nothing once the controller or its layout has gone away.
     */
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
     * Added under the login-dialog and rotate-lock callback types while the layout's auto-rotation
     * is enabled. Its first parameter must be a Boolean: true turns auto-rotation off, and false
     * turns it back on only when no end cover is up (hasAdCover is false) and startPlayer judged
     * the current video rotatable. Both cases require the layout to exist and to be visible.
     */
    private static class AutoRotateCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        AutoRotateCallback(VideoController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            // Any other argument shape is ignored instead of throwing, because CallbackCenter
            // passes an untyped array.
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
            if (!controller.isVideoVisible()) {
                return null;
            }
            if (isPortrait) {
                controller.mediaLayout.disableAutoRotate();
            } else if (!controller.hasAdCover && controller.isCurrentVideoAutoRotatable()) {
                controller.mediaLayout.enableAutoRotate();
            }
            return null;
        }
    }

    /**
     * Kept in the audioFocusListener field so that abandonAudioFocus can pass the same instance
     * that requestAudioFocus2 registered. Regaining focus does not resume playback; only the pause
     * side is handled.
     */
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
            // Transient focus losses (-2 and -3) leave playback running.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && controller.isVideoPlaying()) {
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
         * Asks the player to report its position, and its duration as well while duration is still
         * unknown (zero or less). The answers do not come back here: they arrive later in
         * handleMsg as MSG_CURRENT_POSITION_UPDATE and MSG_DURATION_UDPATE messages. The runnable
         * posts itself again on every run while the controller is alive, so the loop only stops
         * when stopProgressTimer removes it.
         */
        public void run() {
            VideoController controller = controllerRef.get();
            if (controller != null) {
                if (controller.mediaPlayer != null) {
                    if (controller.duration <= 0) {
                        controller.mediaPlayer.requestDuration();
                    }
                    controller.mediaPlayer.requestCurPosition();
                }
                // The reschedule uses whatever uiHandler the controller holds at that moment, so
                // after a player swap the ticks move to the new handler.
                controller.uiHandler.postDelayed(this, 600);
            }
        }
    }

    /**
     * Lazily created shared instance returned by getInstance. It starts with no context and no
     * layout until initMediaView is called.
     */
    private static VideoController instance;
    /**
     * Position chosen by dragging the seek bar, in the same unit as duration. It is the target
     * handed to seekTo and is separate from currentPosition2, which is the position the player
     * reports.
     */
    private long currentPosition;
    /**
     * Feed cell view that the floating player is placed over. syncPosition reads its window
     * location, and dismiss, pauseAtList and doReleaseMedia clear it.
     */
    private WeakReference<View> anchorViewRef;
    /**
     * Video box inside the cell. On pause at the list or on release, if it is a RelativeLayout its
     * children are removed and it is hidden with GONE.
     */
    private WeakReference<View> mContainerViewRef;
    private Object mBindedTag;
    /**
     * Sends the feed_ and detail_ play, pause, break, continue and fullscreen events. setParams
     * must be called with the current article first so the events carry that article's ids.
     */
    private VideoEventLogger mPlayStatsReporter;
    /**
     * Statistics object for the retry task, handleRetryClick and autoPlayFullScreenInFeed. The
     * other play paths record into clarityController instead.
     */
    private VideoStatistics videoStatistics;
    private WeakReference<ICloseListener> closeListenerRef;
    private WeakReference<IVideoFullscreen> fullscreenRef;
    /**
     * Position to seek to when the next start happens, with -1 meaning none. It is filled from a
     * ContinuePlayRecord or from the caller's timestamp, read by startPlayer, and reset to -1 by
     * startPlayback(boolean) right after the start call, so each seek point is used once.
     */
    private long pendingSeekPosition;
    private ArrayList<Runnable> pendingTasks;
    private boolean mIsLayoutDone;
    private String fromLabel;
    private String logExtra;
    private int lastOrientation;
    private ScreenEventCallback mVideoCacheHelper;
    /**
     * Set when the ad landing page is opened. The next releaseWhenOnPause then only pauses at the
     * list instead of releasing, and clears the flag.
     */
    private boolean adClicked;
    /**
     * Tracking URLs of the splash ad. They are sent at the moment the splash play timer first
     * starts in handleMsg.
     */
    private List<String> extraUrls;
    /**
     * Feed cell whose category labels the video_auto_over event as click_ plus that category.
     * Detail plays clear it so a stale cell does not label their events.
     */
    private CellRef mCellRef;
    private WeakReference<IHideVideoTipListener> mHideTipListenerRef;
    /**
     * Extra key/value pairs supplied by setWendaExtra. They are merged into the play and over
     * event payloads, but only when article.videoType is 4.
     */
    private JSONObject extraParams;
    /**
     * Set by every play entry point and cleared by sendTrackUrlIfNeeded. The third-party monitor
     * URL is therefore hit once per play request, on the first progress, duration, buffer or
     * rendering message.
     */
    private boolean playRequested;
    private String enterFrom;
    /**
     * Guide shown on the end screen when its package name, open URL and download URL are all set.
     * It is also passed to the detail helper's next-video check and blocks the helper's
     * onVideoCompleted when present.
     */
    private ArticleModel mThirdPartnerGuide;
    private WeakReference<IThirdPartnerListner> mThirdPartnerListenerRef;
    private WeakReference<ISplashAdListener> mSplashAdListenerRef;
    /**
     * Impression timer for time spent in full screen. It is created and started on entering full
     * screen and is stopped and dropped on each exit path.
     */
    private ImpressionTimer fullscreenHelper;
    /**
     * Play info for the current video: the clarities, the patch ad list and the live stream refs.
     * It comes from the preload cache or the fetch thread, or is built locally for a file on disk;
     * doReleaseMedia sets it to null.
     */
    private VideoDataContainer dataContainer;
    /**
     * Duration of the last non-patch video. The finished progress bar shows it as both the elapsed
     * and the total time.
     */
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
    /**
     * Created on the first focus request and reused afterwards, so requests and abandons always
     * use the same listener.
     */
    private AudioFocusListener audioFocusListener;
    /**
     * True when the current source is not an http URL. isFinished returns it, and prepareSource
     * and the network receiver skip their mobile-traffic handling for such sources.
     */
    private boolean isLocalSource;
    private long mBufferStartTime;
    /**
     * Length reported by the player. It is -1 while a new play waits for the player's value and 0
     * after a release, and every percent, seek and touch computation checks that it is positive
     * first.
     */
    private long duration;
    private long mPlayedTime;
    private IChatLiveVideoController.IChatVideoLiveListener mChatLiveListener;
    private WeakReference<DetailPresenter> detailCallbackRef;
    /**
     * Ad id of what is playing now; a positive value means an ad, which is what isAd reports.
     * Patch ads overwrite it with their own id, and resetPlayer and doReleaseMedia set it back to
     * zero.
     */
    private long adId2;
    /**
     * log_extra that belongs with adId2. The entry points copy it into adEventExtra, which is then
     * sent with every ad event.
     */
    private String logExtra2;
    private JSONObject adEventExtra;
    /**
     * Article currently bound to the player. doReleaseMedia sets it to null, which is why most
     * readers check it before use.
     */
    private Article article;
    private String category;
    /**
     * Category saved at play time. getCategoryName falls back to it when category is empty.
     */
    private String defaultCategory;
    /**
     * Id of the video being played. It is set by startPlayback(String, String, int) or by
     * tryGetChatLiveInfo, and it is the key for continue-play records and for the preload cache.
     */
    private String videoId;
    private IMediaLayout mediaLayout;
    /**
     * Current player. The play, clarity, patch, live, chat and reload paths each create a fresh
     * one on a fresh uiHandler, so removeCallbacks calls only reach runnables posted on the
     * handler stored at that time.
     */
    private SSMediaPlayerWrapper mediaPlayer;
    /**
     * Player replaced by the last swap. Each swap calls onDestroy on the previous one and moves
     * the current player here, so at most one retired player remains until the next swap or
     * onActivityDestroy.
     */
    private SSMediaPlayerWrapper previousPlayer;
    private GetPlayUrlThread playUrlThread;
    /**
     * Set by handleVideoOver once a video has ended and its covers are showing, and cleared when
     * playback starts or state is reset. While it is true, break events and continue-play saving
     * are skipped, and isVideoPlayComplete returns it.
     */
    private boolean hasAdCover;
    private String mVideoPath;
    /**
     * Handler that carries player and fetch messages back to handleMsg and runs the retry, release
     * and progress runnables. It is replaced every time a new player is created.
     */
    private WeakHandler uiHandler = new WeakHandler(this);
    private boolean fullScreen = false;
    /**
     * Reset to false whenever a player is created. handleVideoOver reads it to decide whether to
     * clear the continue-play record, whether to retry, and whether to show related videos and
     * covers.
     */
    private boolean isPlayerPrepared = false;
    /**
     * Set by handleBackClick when the small player's back button is pressed. doReleaseMedia then
     * calls the detail close listener with true once and clears it.
     */
    private boolean adFlag = false;
    private boolean playbackStopped = false;
    /**
     * True on Android 4.2 (API 17) and later. There the first rendered frame
     * (MEDIA_INFO_VIDEO_RENDERING_START) starts the play timer; on older versions message 305
     * starts it instead.
     */
    private boolean autoPlayFlag2 = false;
    /**
     * Number of source tries made for this video. mRetryTask uses it to pick the main URL (0),
     * first backup (1) or second backup (2), and getWifiPlayUrl sets it to 1 or 2; a successful
     * start resets it to 0.
     */
    private int loopCount = 0;
    private boolean mIsSeekCompleted = false;
    /**
     * Watched time accumulated for event payloads. mPlayStartTime marks the start of the running
     * stretch; each pause, buffering, seek past the buffer or end adds the stretch to
     * mPlayDuration and sets the mark back to zero.
     */
    private long mPlayDuration = 0L;
    private long mPlayStartTime = 0L;
    /**
     * Window coordinates of the anchor cell (viewLocation) and of the player container
     * (mLocation). syncPosition and mUpdateLayoutTask subtract the y values to place the floating
     * layout.
     */
    private int[] viewLocation = new int[2];
    private int[] mLocation = new int[2];
    /**
     * When true, dismiss calls that are not disposing return early, and so does doReleaseMedia
     * without keepView in the feed. resumeMedia clears it.
     */
    private boolean mIsAutoPlay = false;
    private long currentDragPosition = 0L;
    /**
     * Set when one of the full-screen buttons itself was pressed. handleOrientationChanged then
     * ignores sensor changes until a portrait request through requestOrienation clears it.
     */
    private boolean isOrientationLocked = false;
    /**
     * Video size last given to the layout. The continue branch of the detail play restores it, and
     * live and chat playback reuse it.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Set by message 305 and returned by isPrepared. When it is set, a reload through playVideo
     * keeps the reported position as the seek point, and getWifiPlayUrl refuses to retry unless
     * fix flag 32 is set.
     */
    private boolean autoPlayStarted = false;
    private boolean mIsAutoPlayStarted = false;
    /**
     * When true, continuePlay and the surface callbacks show a cover and pause instead of starting
     * playback.
     */
    private boolean hideControls = false;
    private boolean adChecked = false;
    private boolean dismissBlocked = false;
    /**
     * True while a display surface has been reported. runWhenReady runs a task immediately only
     * while this is true and the layout's surface is valid; otherwise the task waits for the next
     * surface callback.
     */
    private boolean autoPlayPending = false;
    private long mPauseStartTime = 0L;
    private long mLastPauseDuration = 0L;
    /**
     * Subtracted from mPlayDuration in duration fields and sent separately as small_play_time. An
     * open pause interval is added to it when the video ends or fails.
     */
    private long mPlaybackTime = 0L;
    /**
     * True once the current surface has been handed to the current player, which stops it being
     * handed again. It is cleared when the surface is destroyed or a new source is prepared.
     */
    private boolean autoPlayFlag = false;
    /**
     * The auto-play/report flag passed to the play entry points, and what isDirectPlay returns. In
     * feed direct play the toolbar stays hidden and the feed_play and break events are skipped.
     */
    private boolean mShouldReportOver = false;
    private long dragStartPosition = 0L;
    /**
     * Set by onEnterDetailEvent. When the feed video later ends or is released, an extra
     * video_over event with the click label is sent.
     */
    private boolean enterDetail = false;
    /**
     * True while a patch or splash video is involved. It changes the toolbar mode and surface
     * sizing and makes pauseVideo skip the plain toolbar.
     */
    private boolean hasPatchVideo = false;
    /**
     * Which segment is playing: 1 for a patch of patchType 1 that plays before the main video, 2
     * for a patch of patchType 2 that plays after it, 3 for the main or live video, and -1 after a
     * reset. isPatchVideo is true only for 1 and 2.
     */
    private int adJumpMode = 3;
    /**
     * Seconds left of the patch ad. It is taken from the first duration seen and counted down in
     * whole seconds by updateProgress.
     */
    private int adDuration = -1;
    /**
     * Seconds until the patch ad may be skipped, taken from skipSeconds. A value of -1 hides the
     * skip countdown, and handleAdJumpClick ignores clicks while it is positive.
     */
    private int adJumpState = -1;
    /**
     * Set once the user presses play from a stopped state. canPlayPatchAd is then false, so later
     * retries go straight to the main video.
     */
    private boolean hasClickedPlay = false;
    /**
     * True for a live video: videoType 1 in the feed, isVideoTypeSingle in the detail page. Live
     * sources use a live player, skip the preload cache and show live error views.
     */
    private boolean mIsLive = false;
    /**
     * Chat video flags, always set as opposites by playChatLiveVideo and tryGetChatLiveInfo:
     * isLiveReplay follows is_chat_video_live and mIsLiveReplay is its negation. doReleaseMedia
     * clears both.
     */
    private boolean isLiveReplay = false;
    private boolean mIsLiveReplay = false;
    /**
     * Set by playSplashUrl. Splash plays skip the normal break and over events, disable gestures
     * and auto-rotation, and report to the splash listener instead.
     */
    private boolean mIsSplashAd = false;
    /**
     * Whether getCachedUrl may route the URL through the local proxy. It is cleared for patches,
     * live and chat streams, local files, reloads, unsupported clarities and videos that were
     * blocked after a failure.
     */
    private boolean usePreloadCache = false;
    /**
     * Counts reloads made by playVideo. getRetryPlayUrl offers no URL once it reaches 1, so only
     * one automatic reload happens per play.
     */
    private int mCoverType = 0;
    private int mAutoPlayDelayMs = 5000;
    private int mAutoPlayCountdown = 10;
    /**
     * Source URL before cache proxying. It is reused to prepare again after a seek past the buffer
     * and checked for http before a retry is scheduled.
     */
    private String mPlayUrl = null;
    /**
     * Set through setSkipNeedReset; the next continue branch of the detail play then leaves
     * hideControls unchanged and clears this flag.
     */
    private boolean isCurrentAdvertise = false;
    private boolean mListAutoPlayNext = AppData.getInstance().getAbSettings().isListAutoPlayNext();
    /**
     * Definition name of the clarity in use, reported to statistics as the previous definition
     * when the clarity changes.
     */
    private String clarityName = "";
    /**
     * Set the first time prepareSource shows the mobile-traffic cover in a play, so later prepares
     * in the same play go ahead. pauseAtList and doReleaseMedia clear it.
     */
    private boolean hasClarityChange = false;
    /**
     * When set, the next feed play records its group id in mAutoPlayGroupId and then clears this
     * flag.
     */
    private boolean firstPlay = false;
    /**
     * Group id of the video that started an auto-play run. Only that video sends video_auto_over,
     * after which the id is reset to zero.
     */
    private long mAutoPlayGroupId = 0L;
    private String localUrl = "";
    private String extraParams2 = "";
    /**
     * Set when confirming the traffic cover prepares the source again. It suppresses the traffic
     * toast on that prepare.
     */
    private boolean isClarityPending = false;
    /**
     * Set by startPlayer for non-live main videos (adJumpMode 3). While it is true, updateProgress
     * and doReleaseMedia save the position to ContinuePlayRecord.
     */
    private boolean mIsNoWifiNoticed = false;
    private boolean isPatchCompleted = false;
    private boolean mIsVideoRequested = false;
    /**
     * Tracks whether mNetworkReceiver is registered. Both registerNetReceiver and
     * unregisterNetReceiver check it, so each is done at most once in turn.
     */
    private boolean mIsReleaseRequested = false;
    /**
     * Result returned by clarityController's startIfUnsupported and onPlayerInfo. A seek past the
     * buffer resets it to false so the next buffer update checks again.
     */
    private boolean mIsSeeking = false;
    private boolean mIsFullscreenPending = false;
    private AutoPlayManager autoPlayManager = AutoPlayManager.getInstance();

    /**
     * Registered on the application context for connectivity changes and screen-off. Screen-off
     * pauses playback. On a connectivity change the outcome is one of: a traffic-size toast when
     * mobile playback is allowed, a pause with the traffic cover, the no-WiFi dialog for live and
     * chat videos or when the cover setting is off, or a release for auto-reported plays.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                pauseVideo();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // isFinished returns isLocalSource, so local files ignore network changes, as does
                // a controller that has lost its context.
                if (!(hasContext() && !isFinished())) {
                    return;
                }
                NetworkUtils.NetworkType networkType = com.ss.android.common.util.NetworkUtils.getNetworkType(context);
                // This branch covers the cases that need no new prompt: a prompt is already
                // showing, mobile playback is already allowed, or the network is WiFi or none. At
                // most a traffic toast is shown, and the method returns.
                if ((mediaLayout != null && (mediaLayout.isNoWifiDialogShowing() || mediaLayout.isNoWifiCoverShowing()))
                        || AppData.getInstance().isAllowPlayWithMobile() || networkType == NetworkUtils.NetworkType.WIFI
                        || networkType == NetworkUtils.NetworkType.NONE) {
                    // The toast needs all of: no prompt showing, mobile playback allowed, a mobile
                    // network, and the traffic-cover setting on.
                    if ((mediaLayout == null || !mediaLayout.isNoWifiDialogShowing() && !mediaLayout.isNoWifiCoverShowing())
                            && AppData.getInstance().isAllowPlayWithMobile() && networkType != NetworkUtils.NetworkType.WIFI
                            && networkType != NetworkUtils.NetworkType.NONE && AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
                        // Only a playing or paused main video gets the toast; live, chat, ended
                        // and auto-reported plays do not.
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
                // From here on the network is mobile, no prompt is showing and mobile playback has
                // not been allowed in advance.
                Context context2 = contextRef.get();
                if (AppData.getInstance().getAbSettings().isUseTrafficTipCover() && mediaLayout != null
                        && !hasAdCover && !isLiveVideo() && !mShouldReportOver && !isLiveReplay && mediaPlayer != null
                        && (mediaPlayer.isPlaying() || mediaPlayer.isPaused())) {
                    NetworkTrafficInfo videoStateInquirer = dataContainer != null ? dataContainer.videoRef : null;
                    // Full screen is left first so the cover appears in the normal layout.
                    if (fullScreen) {
                        handleFullScreenBackClick(mediaLayout, null);
                    }
                    pauseVideo();
                    mIsNoWifiNoticed = false;
                    // The cover's third argument is the negation of canAutoPlay.
                    boolean isAutoPause = !canAutoPlay();
                    mediaLayout.showTrafficTipCover(contextRef, videoStateInquirer, isAutoPause);
                    // Ads, chat and live videos and special articles are logged with the position
                    // others; the rest use list or detail.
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
     * Posted by syncPosition(true) so the margins are applied on a later pass of the message
     * queue. It reads viewLocation and mLocation when it runs, so syncPosition must fill both
     * before posting. Example: an anchor at window y 900 and a container at y 200 give a top
     * margin of 700.
     */
    private Runnable mUpdateLayoutTask = new Runnable() {
        public void run() {
            FrameLayout.LayoutParams p = mediaLayout.getLayoutParams();
            if (p != null) {
                p.topMargin = VideoController.this.viewLocation[1] - VideoController.this.mLocation[1];
                p.leftMargin = VideoController.this.viewLocation[0];
                // The margins are measured from the top left.
                p.gravity = Gravity.TOP | Gravity.LEFT;
                mediaLayout.setLayoutParams(p);
                // The container is asked to lay out again so the new margins take effect.
                playerContainer.requestLayout();
            }
        }
    };
    // On a load timeout, retries with the backup URLs and finally shows the retry view.
    private Runnable mRetryTask = new Runnable() {
        public void run() {
            // The splash listener is told about every timeout before any retry.
            if (mSplashAdListenerRef != null) {
                ISplashAdListener splashAdListener = mSplashAdListenerRef.get();
                if (splashAdListener != null) {
                    splashAdListener.onTimeOut();
                }
            }
            // A patch ad that times out is treated as finished and playback moves on, instead of
            // retrying it.
            if (isPatchVideo()) {
                handlePatchEnd();
            } else if (!playbackStopped && dataContainer != null && dataContainer.videoRef != null
                    && dataContainer.videoRef.getClarity() != null) {
                // With a retry policy of 2: the first timeout (loopCount 0) retries the main URL,
                // the second (1) retries backupUrl1, and the third (2, where 2+1 > 2) shows the
                // retry view. The limit of 3 applies even when the policy allows more.
                if (loopCount >= 3 || loopCount + 1 > AppData.getInstance().getVideoPlayRetryPolicy()) {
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
                // loopCount picks the URL (0 main, 1 backupUrl1, 2 backupUrl2) and is then
                // advanced for the next round.
                String url = dataContainer.videoRef.getClarity().mainUrl;
                if (loopCount == 1) {
                    url = dataContainer.videoRef.getClarity().backupUrl1;
                } else if (loopCount == 2) {
                    url = dataContainer.videoRef.getClarity().backupUrl2;
                }
                loopCount = loopCount + 1;
                String mediaSrc = MediaHelper.getVideoSource(url);
                isLocalSource = !HttpUtils.isHttpUrl(mediaSrc);
                if (!StringUtils.isEmpty(mediaSrc)) {
                    // With the play-assistant setting on, the retry builds a new player and
                    // handler and goes through prepareSource, so the traffic checks and the cache
                    // apply again. Otherwise the same player is reset and restarted directly on
                    // the new URL.
                    if (AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
                        if (videoStatistics != null) {
                            videoStatistics.onTimeout();
                            videoStatistics.retryPlay(videoId, mediaSrc);
                        }
                        if (mediaPlayer != null) {
                            // The failure count is added to the old player before it is retired.
                            mediaPlayer.increaseNewPlayerFailTime();
                            if (previousPlayer != null) {
                                previousPlayer.onDestroy();
                            }
                            previousPlayer = mediaPlayer;
                            mediaPlayer.onRelease();
                        }
                        // The handler is replaced before the player is created so the new player
                        // posts to the new handler.
                        uiHandler = new WeakHandler(VideoController.this);
                        mediaPlayer = createPlayer();
                        isPlayerPrepared = false;
                        usePreloadCache = false;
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
                // Re-arms itself: at once when the URL was empty, otherwise after the configured
                // retry interval in seconds times 1000, for example 5 gives 5000 ms. Message 305
                // removes it when playback starts.
                uiHandler.postDelayed(this, StringUtils.isEmpty(mediaSrc) ? 0 : AppData.getInstance().getVideoPlayRetryInterval() * 1000);
            }
        }
    };
    /**
     * Posted with a delay by releaseWhenOnPause and removed by removeRunnable, so a quick return
     * to the screen keeps the player.
     */
    Runnable mReleaseTask = new Runnable() {
        public void run() {
            releaseMedia();
        }
    };
    /**
     * A single shared instance, so stopProgressTimer can find and remove it.
     */
    private final Runnable mPositionUpdater = new ProgressUpdater(this);
    /**
     * Position at the last whole-second step of the patch countdown.
     */
    private long lastAdPosition = 0L;
    /**
     * Limits the chat-live detail_play ad event to once per controller.
     */
    private boolean isAdEventSent = false;
    private IVideoAutoPlayFeed mAutoPlayFeed = null;
    /**
     * What-code of the last player error (message 303). It is zero on a fresh play or start.
     * playVideo uses the type 0 player when it holds one specific value.
     */
    private int mErrorWhat = 0;
    /**
     * Set by playVideo's reload so that prepareSource keeps the toolbar hidden during the reload.
     */
    private boolean hasAutoPlay = false;
    /**
     * UI context held weakly. When it has been cleared, nearly every entry point returns early
     * through hasContext.
     */
    private WeakReference<Context> contextRef;
    private ViewGroup playerContainer;

    /**
     * Used only by getInstance. contextRef and mediaLayout stay null until initMediaView binds a
     * screen.
     */
    private VideoController() {
        initPlayer();
    }

    /**
     * The context is stored before initPlayer runs, so the VideoProblemActivity check in
     * initPlayer sees it. The layout is created last and calls back into this controller.
     */
    public VideoController(Context context, ViewGroup containerView, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags) {
        this.contextRef = new WeakReference<>(context);
        initPlayer();
        this.playerContainer = containerView;
        this.isFeed = isFeed;
        createMediaLayout(context, containerView, isFeed, ctrlFlags);
    }

    /**
     * Uses the type 0 player when the article names a readable local file, and the wrapper's
     * default type otherwise.
     */
    private SSMediaPlayerWrapper createPlayer() {
        if (hasLocalVideoFile()) {
            return new SSMediaPlayerWrapper(uiHandler, 0);
        }
        return new SSMediaPlayerWrapper(uiHandler);
    }

    /**
     * Treats the article's video label as a file path. Only a file that exists and can be read
     * counts; an article without a label counts as no file.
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
     * Starts a feed cell directly in full screen. It follows the same reset, player swap and event
     * flow as play(CellRef, ...) but sets fullScreen before loading, does not follow an anchor
     * view, and records statistics in videoStatistics instead of clarityController. A cell without
     * a video id releases the media and stops.
     */
    @Override
    public void autoPlayFullScreenInFeed(CellRef cellRef, boolean isAutoPlay) {
        playRequested = true;
        AppSdk.getInstance().onVideoPlay();
        if (hasContext() && mediaLayout != null) {
            mediaLayout.sendDismissToolBarMsg();
            mediaLayout.dismissEndCover();
            // Restarting the timer first removes any tick still pending.
            stopProgressTimer();
            startProgressTimer();
            if (cellRef == null || cellRef.article == null || StringUtils.isEmpty(cellRef.article.videoId)) {
                doReleaseMedia(false, true);
                return;
            }
            Article item = cellRef.article;
            if (firstPlay) {
                mAutoPlayGroupId = item.mGroupId;
                firstPlay = false;
            }
            // A saved continue-play record seeds the seek position. Its Boolean tells whether it
            // was saved in the list, which chooses the list_ or detail_ prefix of the event.
            if (AppData.getInstance().isVideoKeepPos()) {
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
            // The running player is retired into previousPlayer (destroying the older one) before
            // a new player is created on a new handler.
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
            isFeed = true;
            mCoverType = 0;
            mediaLayout.setOuterVideoCellType(cellRef.cellType);
            if (cellRef.cellType == 7 || cellRef.cellType == 8 || cellRef.cellType == 12) {
                mediaLayout.setTitleTextSize(16);
            } else if (cellRef.cellType == 9) {
                mediaLayout.setTitleTextSize(15);
            }
            mediaLayout.showMediaPlayer(playerContainer);
            mediaLayout.setTitle(item.title);
            mediaLayout.setTheme(AppData.getInstance().isNightModeToggled());
            // The bar shows the resume point against the article's duration (seconds times 1000)
            // until the player reports its own duration.
            long pos = pendingSeekPosition > 0 ? pendingSeekPosition : 0;
            updateProgress(pos, item.videoDuration * 1000);
            // A duration of -1 makes the progress updater ask the player for the real value.
            duration = -1;
            // The preload cache is allowed when the article is preloading or preloading is
            // switched on globally; getCachedUrl makes the final decision.
            usePreloadCache = item.isVideoPreloading() || PreloadManager.isPreloadEnabled() ? true : false;
            if (article != null) {
                mPlayStatsReporter.setParams("video", article, adId2, article.videoSubjectId);
            }
            // isFeed was just forced to true, so this fires only for plays that were not
            // auto-started.
            if (!isFeed || (isFeed && !isAutoPlay)) {
                mPlayStatsReporter.sendEvent(isFeed ? "feed_play" : "detail_play");
            }
            if (adId2 > 0) {
                if (isFeed && !isAutoPlay) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId2, 0, adEventExtra);
                }
                if (article != null) {
                    AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                    AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            }
            // A new statistics session for this play, started with the current clarity name.
            videoStatistics = new VideoStatistics(NewMediaApplication.getInst(), item.videoId);
            videoStatistics.startPlayback(clarityName);
            // An empty URL makes startPlayback use the preload cache or start a fetch.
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
            // The watermark and the network receiver are set up only after the source is chosen.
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

    /**
     * A listener returning true means it handled the replay itself. With no listener, or a false
     * answer, the controller continues play itself.
     */
    @Override
    public void handleReplayClick() {
        boolean isReplayHandled;
        if (mPlayCompleteListener != null) {
            isReplayHandled = !mPlayCompleteListener.onReplay();
        } else {
            isReplayHandled = true;
        }
        if (isReplayHandled) {
            continuePlay2();
        }
    }

    @Override
    public void handleShareClick() {
        if (mPlayCompleteListener != null) {
            mPlayCompleteListener.onShare();
        }
    }

    private VideoStatistics clarityController;

    private ScreenEventCallback screenEventCallback;

    private long playStartTime;

    /**
     * Starts the current player again after the user asks to play. The player being in state 209
     * selects the play events; any other state selects the continue events. On a mobile network
     * with the traffic-cover setting, it either shows the cover and waits, or shows a size toast
     * and starts, depending on the AppData flag that prepareSource also checks.
     */
    public void continuePlay2() {
        playRequested = true;
        mediaLayout.sendDismissToolBarMsg();
        this.stopProgressTimer();
        this.startProgressTimer();
        // 播放或者续播
        if (mediaPlayer.getCurrentState() == 209) {
            mPlayStatsReporter.sendEvent(this.isFeed ? "feed_play" : "detail_play");
        } else {
            mPlayStatsReporter.sendEvent(this.isFeed ? "feed_continue" : "detail_continue");
            JSONObject params = new JSONObject();
            try {
                params.put("View", this.isFeed ? "Channel" : "Detail");
                if (isFeed) {
                    params.put("View Channel", this.category);
                }
            } catch (Exception ex) {
            }
            if (this.isFeed && this.article != null) {
                sendScreenEvent("video_continue", "group_id", String.valueOf(this.article.mGroupId),
                        "item_id", String.valueOf(article.mItemId));
            }
        }
        if (hasContext()) {
            NetworkUtils.NetworkType networkType =
                    com.ss.android.common.util.NetworkUtils.getNetworkType(getContext());
            // whether to show the traffic alert
            if (!isFinished() && networkType != NetworkUtils.NetworkType.WIFI
                    && networkType != NetworkUtils.NetworkType.NONE &&
                    AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
                NetworkTrafficInfo videoRef = (dataContainer != null) ? dataContainer.videoRef : null;
                // When the flag is false the cover is shown and playback waits for the user; when
                // it is true the toast is shown and playback starts at once.
                if (!AppData.getInstance().isWeiboLoginPending()) {
                    if (videoRef != null) {
                        if (fullScreen) {
                            handleFullScreenBackClick(mediaLayout, null);
                        }
                        // isCommentsPage is sent as is_initial in the alert event. It is set to
                        // true whenever this method or prepareSource shows the cover.
                        isCommentsPage = true;
                        mediaLayout.showTrafficTipCover(contextRef,
                                videoRef,
                                !canAutoPlay());
                        if (!isAd() && !isLiveReplay && !mIsLive && !isSpecialArticle()) {
                            sendNetAlertShow(getContext(), isFeed ? "list" : "detail", getGroupId(), isCommentsPage);
                        } else {
                            sendNetAlertShow(getContext(), "others", getGroupId(), isCommentsPage);
                        }
                    }
                } else {
                    if (dataContainer != null && dataContainer.videoRef != null && !isLiveVideo() && !mShouldReportOver && !isLiveReplay) {
                        Clarity clarity = dataContainer.videoRef.getClarity();
                        mediaLayout.showTrafficTipToast(clarity.size);
                    }
                    // Passing false starts as a resume, so the play timer starts here and no retry
                    // timer is armed.
                    startPlayback(false);
                }
            } else {
                startPlayback(false);
            }
        }
        //report a play event
        try {
            JSONObject jsonObj = new JSONObject();
            if (isFeed) {
                jsonObj.put("position", "list");
            } else {
                jsonObj.put("position", "detail");
            }
            if (article != null) {
                jsonObj.put("item_id", article.mItemId);
                jsonObj.put("aggr_type", article.mAggrType);
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                        getCategoryLabel("click"), article.mGroupId, adId2, jsonObj);
            }
        } catch (JSONException e) {
        }
        // 广告
        if (adId2 > 0) {
            // The ad events use the same play versus continue split as the normal events above.
            if (mediaPlayer.getCurrentState() == 209) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                        this.isFeed ? "feed_play" : "detail_play", adId2, 0, adEventExtra, 0);
                if (article != null) {
                    AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList,
                            NewMediaApplication.getInst(), adId2, logExtra2, false);
                    AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList,
                            NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad",
                        this.isFeed ? "feed_continue" : "detail_continue", adId2, 0, adEventExtra);
            }
        }
    }

    /**
     * Passes the auto-play step to the owner's handler only in the feed, in full screen, with a
     * feed helper present. Outside the feed in full screen it leaves full screen and releases
     * while keeping the view.
     */
    @Override
    public void handleAutoFeedFullScreenPlay() {
        if(handler != null && isFeed && isFullScreen()){
            if(mAutoPlayFeed != null){
                mAutoPlayFeed.setCurrentArticle(article);
                // arg1 and arg2 carry the play position and card height, and obj carries the feed.
                // The handler's owner interprets it.
                handler.obtainMessage(AUTO_PLAY_IN_FEED_FULLSCREEN, mAutoPlayFeed.getPlayPosition(),
                        mAutoPlayFeed.getCardHeight(), mAutoPlayFeed).sendToTarget();
            }
        } else if(isFullScreen() && mediaLayout != null){
            handleFullScreenBackClick(mediaLayout, null);
            doReleaseMedia(true, false);
        }
    }

    /**
     * In the feed with a helper it sends the normal auto-play message; otherwise it releases the
     * current article while keeping the view.
     */
    @Override
    public void handleAutoFeedPlay() {
        if(handler != null && isFeed){
            if(mAutoPlayFeed != null) {
                mAutoPlayFeed.setCurrentArticle(article);
                // Same payload as the full-screen case, under AUTO_PLAY_IN_FEED_NORMAL.
                handler.obtainMessage(AUTO_PLAY_IN_FEED_NORMAL, mAutoPlayFeed.getPlayPosition(),
                        mAutoPlayFeed.getCardHeight(), mAutoPlayFeed).sendToTarget();
            }
        } else if(article != null && mediaLayout != null){
            doReleaseMedia(true, false);
        }
    }

    /**
     * Returns hasAdCover, which handleVideoOver sets once the video has ended.
     */
    @Override
    public boolean isVideoPlayComplete() {
        return hasAdCover;
    }

    @Override
    public void setmPlayCompleterHandler(WeakHandler mPlayCompleterHandler) {
        this.handler = mPlayCompleterHandler;
    }

    /**
     * Sent as is_initial in the traffic alert events.
     */
    private boolean isCommentsPage = false;

    /**
     * A string of the current time and the server device id made by resetPlayState. It is passed
     * to clarityController and videoStatistics for each play.
     */
    private String cachedQuality = "";

    /**
     * Double-checked lazy creation under the class lock. releaseInstance only drops the reference
     * and leaves any playing media to be released separately.
     */
    public static VideoController getInstance(){
        if (instance == null) {
            synchronized (VideoController.class) {
                if(instance == null) {
                    instance = new VideoController();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    public VideoController(Context context, ViewGroup container, boolean isFeed) {
        this(context, container, isFeed, null);
    }

    /**
     * Picks the player type before any video is known: type 2 inside VideoProblemActivity,
     * otherwise type 0. In the shared-instance path contextRef is still null here, so type 0 is
     * used.
     */
    private void initPlayer() {
        autoPlayFlag2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        if (this.getContext() != null && this.getContext() instanceof VideoProblemActivity) {
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 2);
        } else {
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 0);
        }
        mPlayStatsReporter = new VideoEventLogger(NewMediaApplication.getInst());
    }

    /**
     * Inflates from the application context without a parent; showMediaPlayer attaches the layout
     * to a container later.
     */
    private void createMediaLayout(Context context, ViewGroup container,
                                   boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> mediaFlags) {
        View contentView = LayoutInflater.from(context.getApplicationContext()).inflate(
                R.layout.media_play_layout, null, false);
        mediaLayout = new MediaViewLayout(context, contentView, isFeed, mediaFlags);
        mediaLayout.setTheme(AppData.getInstance().isNightModeToggled());
        mediaLayout.setCallback(this);
    }

    /**
     * Rebinds the controller to a screen. Calling it again with the same context only updates
     * isFeed; a different context removes the old media view and builds a new layout for the new
     * container.
     */
    @Override
    public void initMediaView(final Context context, final ViewGroup container,
                              final boolean isFeed, final EnumSet<IMediaViewLayout.CtrlFlag> mediaFlags) {
        this.isFeed = isFeed;
        if (contextRef != null && contextRef.get() == context) {
            return;
        }
        contextRef = new WeakReference<>(context);
        playerContainer = container;
        if (mediaLayout != null) {
            mediaLayout.removeMediaView();
        }
        createMediaLayout(context, container, isFeed, mediaFlags);
        adFlag = false;
    }

    /**
     * Logs net_alert_show with the position and is_initial as 1 or 0. An empty position sends
     * nothing.
     */
    private void sendNetAlertShow(Context context, String position, long groupId, boolean isInitial) {
        if (StringUtils.isEmpty(position)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("position", position);
            obj.put("is_initial", isInitial ? 1 : 0);
        } catch (Exception e) {
        }
        MobClickCombiner.onEvent(context, "video",
                "net_alert_show", groupId, 0, obj);
    }

    /**
     * Same payload as sendNetAlertShow, sent as net_alert_confirm when the user accepts mobile
     * traffic.
     */
    private void sendNetAlertConfirm(Context context, String position, long groupId, boolean isInitial) {
        if (StringUtils.isEmpty(position)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("is_initial", isInitial ? 1 : 0);
            obj.put("position", position);
        } catch (Exception e) {
        }
        MobClickCombiner.onEvent(context, "video",
                "net_alert_confirm", groupId, 0, obj);
    }

    /**
     * Registers for connectivity changes and screen-off once per flag cycle. The flag is set
     * before the call and any exception is swallowed.
     */
    private void registerNetReceiver() {
        if (mIsReleaseRequested) {
            return;
        }
        Context appContext = NewMediaApplication.getInst();
        mIsReleaseRequested = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            appContext.registerReceiver(mNetworkReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters only when the flag says the receiver is registered; exceptions are swallowed.
     */
    private void unregisterNetReceiver() {
        if (!mIsReleaseRequested) {
            return;
        }
        Context appContext = NewMediaApplication.getInst();
        mIsReleaseRequested = false;
        try {
            appContext.unregisterReceiver(mNetworkReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void unRegisterReceiver() {
        unregisterNetReceiver();
    }

    /**
     * True when the article is preloading or preloading is globally on. getCachedUrl and
     * loadMainVideo can still turn the cache off.
     */
    private boolean canUsePreloadCache(Article article){
        return article.isVideoPreloading() || PreloadManager.isPreloadEnabled();
    }

    /**
     * Feed entry point. It checks the cell, releases a different video that is still bound, resets
     * per-play state, swaps in a fresh player, binds the cell views, sends auto or click play
     * events and lets startPlayback load the source. Returns false without a context, a layout, a
     * cell or a video id, and true once loading has begun.
     */
    @Override
    public boolean play(CellRef dataItem,
                        int position,
                        int offset,
                        View containerView,
                        View videoBox, boolean isAutoPlayed) {
        playRequested = true;
        AppSdk.getInstance().onVideoPlay();
        if (!hasContext() || mediaLayout == null) {
            return false;
        }
        // A missing cell or video id releases the media so no stale video keeps playing.
        if (dataItem == null) {
            doReleaseMedia(false, true);
            return false;
        }
        mediaLayout.checkAdVideoPlay();
        Article article = dataItem.article;
        if (article == null || StringUtils.isEmpty(article.videoId)) {
            doReleaseMedia(false, true);
            return false;
        }
        // Switching to another video releases the old one but keeps the layout view.
        if (!StringUtils.isEmpty(videoId)
                && !videoId.equals(article.videoId)) {
            doReleaseMedia(true, true);
        }
        // When the first-play flag is set, this group id is recorded as the start of an auto-play
        // run.
        if (firstPlay) {
            mAutoPlayGroupId = article.mGroupId;
            firstPlay = false;
        }
        //play history resume playback
        if (AppData.getInstance().isVideoKeepPos()) {
            Pair<Long, Boolean> continuePlayPair = ContinuePlayRecord.getRecord(article.videoId);
            if (continuePlayPair != null) {
                pendingSeekPosition = continuePlayPair.first;
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), continuePlayPair.second ? "list_over" : "detail_over", "list_continue");
            }
        } else {
            pendingSeekPosition = -1;
        }
        mediaLayout.resetClaritySelectors();
        resetPlayState();
        mIsAutoPlayStarted = false;
        hideControls = false;
        fromLabel = null;
        adChecked = false;
        adId2 = dataItem.getAdId();
        mShouldReportOver = isAutoPlayed;
        logExtra2 = dataItem.logExtra;
        adEventExtra = new JSONObject();
        try {
            if (!StringUtils.isEmpty(logExtra2)) {
                adEventExtra.put("log_extra", logExtra2);
            }
        } catch (JSONException e) {
        }

        // Player swap as in the other paths: the previous retired player is destroyed and the
        // current one retired.
        if (mediaPlayer != null) {
            if (previousPlayer != null) {
                previousPlayer.onDestroy();
            }
            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
        }

        this.article = article;
        uiHandler = new WeakHandler(this);
        mediaPlayer = createPlayer();
        mPlayDuration = 0;
        isPlayerPrepared = false;
        this.setBindedTag(article);
        // The cell views are held weakly. syncPosition follows the anchor, and a release empties
        // the video box.
        anchorViewRef = new WeakReference<>(containerView);
        mContainerViewRef = new WeakReference<>(videoBox);
        category = dataItem.category;
        defaultCategory = category;
        mIsLive = (article.videoType == 1);
        isFeed = true;
        mCoverType = 0;

        mediaLayout.attachArticle(this.article);
        mediaLayout.setOuterVideoCellType(dataItem.cellType);
        // Cell types 7, 8 and 12 use a title size of 16 and type 9 uses 15; other types keep the
        // layout's size.
        if (dataItem.cellType != 7 && dataItem.cellType != 8 && dataItem.cellType != 12) {
            if (dataItem.cellType == 9) {
                mediaLayout.setTitleTextSize(15);
            }
        } else {
            mediaLayout.setTitleTextSize(16);
        }
        resetPlayState();
        // The watch count is hidden only for cell type 8, when its setting is off and the item is
        // not an ad.
        mediaLayout.setShouldShowWatchCount(dataItem.cellType != 8 ||
                AppData.getInstance().isShowWatchCount() || isAd());
        mediaLayout.showMediaPlayer(playerContainer);
        mediaLayout.setTitle(article.title);
        mediaLayout.setVideoWatchCount(article.videoWatchCount);
        mediaLayout.setTheme(AppData.getInstance().isNightModeToggled());
        updateProgress(pendingSeekPosition > 0 ? pendingSeekPosition : 0, article.videoDuration * 1000);
        duration = -1;
        usePreloadCache = canUsePreloadCache(article);
        // Live videos take the anchor's size as their video size; playLiveVideo later applies it.
        if (mIsLive) {
            lastWidth = containerView.getWidth();
            lastHeight = containerView.getHeight();
        }

        if (this.article != null) {
            mPlayStatsReporter.setParams("video", this.article, adId2, this.article.videoSubjectId);
        }

        // isFeed was just forced to true, so feed_play is sent only for plays that were not
        // auto-started.
        if (!isFeed || isFeed && !isAutoPlayed) {
            mPlayStatsReporter.sendEvent(this.isFeed ? "feed_play" : "detail_play");
        }

        // for ad
        if (adId2 > 0) {
            if (isFeed && !isAutoPlayed) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId2, 0, adEventExtra, 2);
            }
            if (this.article != null) {
                AppDownloadUtils.sendAdsStats(this.article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                // Auto-played ads send only the list-play track URLs; the active-play URLs are
                // sent only when the play was not auto-started.
                if (!isAutoPlayed) {
                    AppDownloadUtils.sendAdsStats(this.article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            }
        }

        // Size and position are applied before loading so the floating layout covers the cell from
        // the first frame.
        updateContainerSize(containerView.getWidth(), containerView.getHeight());
        syncPosition(false);
        // A new statistics session for each play, given the player type and version and started
        // with cachedQuality.
        clarityController = new VideoStatistics(NewMediaApplication.getInst(), article.videoId);
        clarityController.setPlayerCode(mediaPlayer.getMediaPlayerType(), false, mediaPlayer.getMediaPlayerVersion());
        clarityController.startPlayback(cachedQuality);
        // playStartTime marks the request so go_start_play can later report load_time.
        playStartTime = SystemClock.elapsedRealtime();
        startPlayback("", article.videoId, article.getNatantFlag());
        String positionLabel = isFeed ? "list" : "detail";
        if (this.article != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("position", positionLabel);
                obj.put("item_id", this.article.mItemId);
                obj.put("aggr_type", this.article.mAggrType);
                obj.put("log_extra", logExtra2);
            } catch (JSONException e) {
            }
            if (isAutoPlayed) {
                if (adId2 > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                            "embeded_ad", "feed_auto_play", adId2, 0, obj, 2);
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play", "feed_auto_play",
                            this.article.mGroupId, 0, obj);
                }
            } else {
                // Click plays are logged only when no auto-play run is counting; video type 4 also
                // merges extraParams into the payload.
                if (!isAutoPlayActive()) {
                    if (this.article != null && this.article.videoType == 4 && extraParams != null && obj != null) {
                        Iterator<String> keys = extraParams.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                obj.put(key, extraParams.get(key));
                            } catch (JSONException e) {
                            }
                        }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                            getCategoryLabel("click"), this.article.mGroupId, adId2, obj);
                    sendScreenEvent("video_play", "group_id", String.valueOf(this.article.mGroupId),
                            "item_id", String.valueOf(this.article.mItemId));
                }
            }
        }
        // Registered once per play; pauseAtList, resetPlayer and doReleaseMedia unregister it.
        registerNetReceiver();
        adFlag = false;
        return true;
    }

    /**
     * Sends a screen event only when a callback is set. The properties are read in pairs in order;
     * an odd count drops all of them, so three strings send the event with no parameters.
     */
    private void sendScreenEvent(String event, String... properties) {
        if (!StringUtils.isEmpty(event) && screenEventCallback != null) {
            EventParams eventParams = EventParams.create(event);
            if (properties != null && properties.length > 0 && properties.length % 2 == 0) {
                // properties are key/value pairs
                for (int i = 0, count = properties.length; (i + 2) <= count; i += 2) {
                    eventParams.addParams(new String[]{properties[i], properties[i + 1]});
                }
            }
            screenEventCallback.screenEventCallBack(eventParams);
        }
    }

    /**
     * Plays with the extended overload, passing false for its extra flag.
     */
    @Override
    public boolean play(String url,
                        String categoryName,
                        String fromlabel,
                        long adId,
                        Article article,
                        String detail,
                        int from,
                        int width,
                        int height,
                        List<String> baseExtra,
                        long group_id,
                        String log_extra,
                        boolean isAutoPlayed,
                        String coverUrl,
                        String extraLog) {
        return play(url, categoryName, fromlabel, adId, article, detail, from,
                width, height, baseExtra, group_id, log_extra, isAutoPlayed, coverUrl, false, extraLog);
    }

    /**
     * Landing page URL of the current ad; shown as a button only for non-patch detail ads and
     * cleared on release.
     */
    private String adLandingUrl;

    /**
     * Id of the chat live stream, used as the group id in chat events.
     */
    private long liveId;

    /**
     * Container height stored by syncPosition. resumeFromFullscreen compares the anchor's top
     * against it.
     */
    private int mBufferingCount;

    /**
     * Last position reported by the player through MSG_CURRENT_POSITION_UPDATE. It feeds every
     * percent field and getCurrentPlayPosition, and is zeroed on reset and release.
     */
    private long currentPosition2;

    // when set, play() continues the current playback instead of starting a new one
    private boolean keepCurrentPlayback;

    /**
     * Whether the debug toast has already been shown for this play; resetPlayState clears it.
     */
    private boolean hasReported = false;

    /**
     * Detail auto-play helper. onActivityDestroy sets it to null and releases the helper, so every
     * use checks it first.
     */
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();

    /**
     * Detail entry point. It sets the seek point from the caller's timestamp or a continue-play
     * record, resets state, sizes the layout and adjusts orientation. When the timestamp is zero
     * or less the video starts fresh through startPlayback with play events; when it is positive,
     * or keepCurrentPlayback is set, the else branch resumes the existing player through
     * continuePlay. Returns false without a context or without both a video id and a local URL.
     */
    @Override
    public boolean play(String localUrl, String category, String videoTitle, long adId, Article article,
            String videoId, int fullscreenSource, int width, int height, List<String> extraUrls,
            long timeStamp, String fromLabel, boolean report, String adLandingUrl, boolean hasAdCover,
            String logExtra) {
        //if play video, it means has attempted to play at least once
        playRequested = true;
        // Initialises the caching SDK; the feed paths call onVideoPlay on it instead.
        AppSdk.getInstance().init();
        if (!hasContext()) {
            return false;
        }
        // Either a video id or a local URL is enough to go on.
        if (StringUtils.isEmpty(videoId) && StringUtils.isEmpty(localUrl)) {
            Logger.e("VideoController", "No video info");
            return false;
        }

        // Only a visible player bound to a different video is released first.
        if (!StringUtils.isEmpty(this.videoId) && !this.videoId.equals(videoId) && isVideoVisible()) {
            doReleaseMedia(true, true);
        }

        //记录本地url
        this.localUrl = localUrl;
        mediaLayout.checkAdVideoPlay();
        mediaLayout.dismissNewCover();
        mediaLayout.dismissAllEndCover();
        // A data container still loaded from the same play restores the previous clarity
        // selection; otherwise the selectors are reset.
        if (dataContainer != null && dataContainer.videoRef != null
                && dataContainer.videoRef.getClarity() != null) {
            NetworkTrafficInfo ref = dataContainer.videoRef;
            Clarity clarity = ref.getClarity();
            mediaLayout.restoreClaritySelectByCache(clarity.key,
                    ref.lowClarity, ref.mediumClarity, ref.highClarity);
        } else {
            mediaLayout.resetClaritySelectors();
        }
        boolean needPlay = false;

        // a continue-play record for this video means needPlay = true
        if (AppData.getInstance().isVideoKeepPos()) {
            Pair<Long, Boolean> continuePlay = ContinuePlayRecord.getRecord(videoId);
            // Example: a record (30000, true) with timestamp 0 seeks to 30000 and logs list_over;
            // a positive timestamp is used as the seek point and the record is ignored.
            if (null != continuePlay && timeStamp <= 0) {
                this.pendingSeekPosition = continuePlay.first; // 记录时长
                MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                        continuePlay.second ? "list_over" : "detail_over",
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

        resetPlayState();
        mIsAutoPlayStarted = false;
        hideControls = false;
        adChecked = false;
        this.mShouldReportOver = report;
        this.article = article;
        mediaLayout.attachArticle(this.article);
        // In the detail page, liveness comes from isVideoTypeSingle rather than from videoType.
        mIsLive = article != null && article.isVideoTypeSingle();

        isPlayerPrepared = false;

        this.category = category;
        mediaLayout.setVideoSize(width, height);
        // 设置显示视频的容器
        mediaLayout.showMediaPlayer(playerContainer);
        // Detail plays always run with isFeed false, which switches event names to detail_ and
        // positions to detail.
        isFeed = false;
        duration = -1;
        this.adId2 = adId;

        usePreloadCache = canUsePreloadCache(article);

        mediaLayout.setTitle(videoTitle);
        this.fromLabel = fromLabel;

        mCoverType = 0;

        // isPatchCompleted copies the cover flag; startPlayer turns off auto-rotation while it is
        // set.
        this.isPatchCompleted = hasAdCover;
        // With the flag set the given width is kept; otherwise the container spans the parent's
        // width.
        if (hasAdCover) {
            updateContainerSize(width, height);
        } else {
            updateContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        AutoPlayManager adHelper = this.mAdHelper;
        if (adHelper != null) {
            // The helper may bring the detail player to full screen before loading.
            adHelper.enterFullScreenIfNeeded(mediaLayout, isFeed, playerContainer);

            // When detail auto play is off, orientation follows the article's ratio: ratio-enabled
            // articles are forced to portrait if they are not already, others are forced to
            // landscape if the activity is in portrait.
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
            AppDownloadUtils.sendAdsStats(this.article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId2,
                    logExtra2, false);
            AppDownloadUtils.sendAdsStats(this.article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2,
                    logExtra2, false);
        }
        updateWatermark();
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
            // On a fresh start detail_play is always sent, whether or not the play was
            // auto-started.
            mPlayStatsReporter.sendEvent(isFeed ? "feed_play" : "detail_play");
            if (adId2 > 0) {
                MobAdClickCombiner
                        .onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_play",
                                adId2, 0L, adEventExtra, 0);
            }

            clarityController = new VideoStatistics(NewMediaApplication.getInst(), videoId);
            if (mediaPlayer != null) {
                clarityController.setPlayerCode(mediaPlayer.getMediaPlayerType(),
                        false,
                        mediaPlayer.getMediaPlayerVersion());
            }
            clarityController.startPlayback(cachedQuality);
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
                // mCellRef is cleared so a stale feed cell does not label this detail play's
                // auto-over event.
                this.mCellRef = null;
                // Outside an auto-play run the click play is logged; inside one, the detail play
                // is reported through the helper as video_auto_play with version_type high.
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
            // The continue branch restores the last size recorded for this video.
            mediaLayout.setVideoSize(lastWidth, lastHeight);

            // A pending skip-reset request from setSkipNeedReset keeps hideControls unchanged for
            // this one call and is then consumed.
            if (!isCurrentAdvertise) {
                hideControls = (keepCurrentPlayback && !mShouldReportOver);
            }
            isCurrentAdvertise = false;
            // Auto-reported plays still log a play event when resumed.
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
            continuePlay(mShouldReportOver);
            registerNetReceiver();
            return true;
        }
    }

    /**
     * The watermark is shown for non-ad videos only.
     */
    private void updateWatermark() {
        mediaLayout.showOrHideWatermark(!isAd());
    }

    /**
     * Plays a splash ad from a local URL; both the URL and a video id are required. It places the
     * layout at the given top offset, hides the toolbar and title, swaps in a type 0 player and
     * prepares the URL directly, with no cache and no fetch. Returns true once preparation has
     * been attempted.
     */
    @Override
    public boolean playSplashUrl(String localUrl, String videoId, String category, String videoTitle,
                                 long aaid, int width, int height, List<String> extraUrls,
                                 String adLandingUrl, String logExtra, int top, boolean isVideoAd, boolean isFullScreen) {
        Logger.d("VideoController", "video local url " + localUrl);
        Logger.d("VideoController", "video mVideoId " + videoId);
        if (!hasContext()) {
            return false;
        }
        if (StringUtils.isEmpty(videoId) || StringUtils.isEmpty(localUrl)) {
            Logger.e("VideoController", "No video info");
            return false;
        }

        // A visible player bound to a different video is released first.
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

        // The layout is switched to splash mode before it is shown, so its first frame already has
        // the splash look.
        mediaLayout.setIsSplashAdVideo(true, isVideoAd, isFullScreen);

        mediaLayout.setVideoSize(width, height);
        // 设置显示视频的容器
        mediaLayout.showMediaPlayer(playerContainer);
        // The splash layout is placed by fixed offsets rather than by following a cell.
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
        uiHandler = new WeakHandler(this);
        // A fresh handler and a type 0 player are used for every splash.
        mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 0);

        // hasPatchVideo is set so the toolbar and surface use the patch sizing.
        hasPatchVideo = true;
        updateContainerSize(width, height);

        mIsSplashAd = true;
        mPlayDuration = 0;
        mediaLayout.dismissToolBar(false, true);
        mediaLayout.trySetTitleVisiable(false);
        mediaLayout.showLoading();

        // Exceptions from preparation are swallowed, and the method still returns true.
        try {
            usePreloadCache = false;
            prepareSource(localUrl);
        } catch (Exception e) {
        }

        // log_extra is stored after preparing; the splash play event that reads adEventExtra is
        // sent later from handleMsg.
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

    /**
     * Per-play reset shared by the entry points. It makes a new cachedQuality string from the time
     * and device id and clears hasReported, mErrorWhat and hasAutoPlay, which re-enables the debug
     * toast, the default player type on reload and the normal toolbar.
     */
    private void resetPlayState() {
        cachedQuality = System.currentTimeMillis() + "_" + AppLog.getServerDeviceId();
        hasReported = false;
        mErrorWhat = 0;
        hasAutoPlay = false;
    }

    /**
     * Called when a feed video opens its detail page. It adds the running play time to
     * mPlayDuration and logs click_feed_auto_play: as an ad event plus track URLs for ads, under
     * liveId for chat replays, and otherwise under the group id (0 without an article).
     */
    @Override
    public void onEnterDetailEvent() {
        enterDetail = true;
        JSONObject jsonObject = new JSONObject();
        long defaultGroupId = 0L;
        try {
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
        if (adId2 > 0) {
            MobAdClickCombiner
                    .onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click_feed_auto_play",
                            adId2, 0L, jsonObject, 0);
            if (article != null) {
                AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList,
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

    /**
     * Stops the feed player in place when leaving the list. The player is paused, not released;
     * the fetch, the timers and the retry are cancelled, the video box is emptied and the receiver
     * is unregistered. hasClarityChange is cleared so the traffic cover can appear again on the
     * next prepare.
     */
    @Override
    public void pauseAtList() {
        Logger.d("VideoController", "pauseAtList");

        if(mediaLayout == null){
            return;
        }
        mediaLayout.setKeepScreenOnIfNeed(false);
        // mIsAutoPlayStarted marks that playback was stopped at the list.
        mIsAutoPlayStarted = true;

        if (playUrlThread != null) {
            playUrlThread.cancelRequest();
        }

        // The statistics count the pause before the player is paused.
        if (mediaPlayer != null) {
            if (clarityController != null) {
                clarityController.incrementPlayCount();
            }
            mediaPlayer.pause();
        }

        mediaLayout.dismissNoWifiNoticeDialog();

        mediaLayout.releaseMediaPlayer();

        stopProgressTimer();

        // The retry task is removed so a late timeout does not restart the paused video.
        uiHandler.removeCallbacks(mRetryTask);
        if(anchorViewRef != null){
            anchorViewRef.clear();
        }
        if(mContainerViewRef != null){
            View containerView = mContainerViewRef.get();
            if (containerView != null) {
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

    /**
     * Reattaches the layout and resumes the current player without reloading. Unless hideControls
     * is set, startPlayback(false) and the progress timer are queued until the surface exists;
     * with hideControls, auto-rotation is turned off and an ad or new cover is shown instead. Chat
     * listeners are told playback continues.
     */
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

        // Inside a PlaybackReporter context an auto-reported play takes the anchor's current size.
        if(contextRef != null && contextRef.get() instanceof PlaybackReporter && report && anchorViewRef != null) {
            View anchor = anchorViewRef.get();
            if (anchor != null) {
                updateContainerSize(anchor.getWidth(), anchor.getHeight());
            }
        }

        // Reattaching makes the layout report a surface again, which runs the queued start.
        mediaLayout.reattachSurface();

        // Feed direct play keeps the toolbar hidden; other plays show it and let it hide itself.
        if (isFeed && isDirectPlay()) {
            mediaLayout.setDirectPlay(true);
            mediaLayout.dismissToolBar(false, false);
        } else {
            mediaLayout.setDirectPlay(false);
            mediaLayout.dismissToolBar(true, false);
        }

        // The landing button appears only for non-patch detail ads that have a landing URL.
        boolean showAdLanding = adId2 > 0 && !isFeed && !StringUtils.isEmpty(adLandingUrl)
                && !isPatchVideo();
        if (showAdLanding) {
            mediaLayout.setAdGoLanding(true);
        } else {
            mediaLayout.setAdGoLanding(false);
        }

        mediaLayout.dismissLoading();

        mediaLayout.setPlayerSurfaceViewSize(!hasPatchVideo);
        if (report && adId2 > 0 && isFeed && article != null) {
            mediaLayout.handleBtnAdShowOrHide(true);
        }

        syncPosition(true);
        // The start is queued, so it runs either at once or when the surface callback arrives.
        if (!hideControls) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    VideoController.this.startPlayback(false);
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

    /**
     * Detail videos opened from one of the listed click_ sources report that source without its
     * prefix, so click_album gives album. answer_feed maps to headline. Otherwise the category is
     * returned, or defaultCategory when it is empty.
     */
    @Override
    public String getCategoryName() {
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
            if (StringUtils.isEmpty("")) {
                return defaultCategory;
            }
            return "";
        }
    }

    /**
     * Builds the event label. Detail videos from the listed click_ sources return the source as
     * is; answer_feed gives label_headline; any other category gives label_category, so click with
     * news gives click_news; with no category the label is returned alone.
     */
    @Override
    public String getCategoryLabel(String label) {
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

    /**
     * Keeps the floating feed layout over its cell by setting its top and left margins from window
     * coordinates. It does nothing in full screen, outside the feed, without an anchor, or when
     * the layout's params are not FrameLayout params. With delay true the margins are applied by a
     * posted task.
     */
    @Override
    public void syncPosition(boolean delay) {
        if (fullScreen) {
            return;
        }
        View anchorView = null;
        if (anchorViewRef != null) {
            anchorView = anchorViewRef.get();
        }
        if (anchorView != null && isFeed) {
            anchorView.getLocationInWindow(viewLocation);
            // 做下保护, 以免view还没有layout的时候.
            if (!(mediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                return;
            }
            // The container height is stored for resumeFromFullscreen's overlap test.
            mBufferingCount = playerContainer.getHeight();
            playerContainer.getLocationInWindow(mLocation);
            if (delay) {
                uiHandler.post(mUpdateLayoutTask);
            } else {
                FrameLayout.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                if (layoutParams != null) {
                    // Example: an anchor at window y 820 and a container at y 180 give a top
                    // margin of 640; the left margin is the anchor's window x.
                    layoutParams.topMargin = viewLocation[1] - mLocation[1];
                    layoutParams.leftMargin = viewLocation[0];
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    mediaLayout.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Places the splash layout at fixed margins taken only from the arguments; the container's
     * location is read into mLocation but does not change the margins.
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

        // Called when the cell scrolls away. Auto-play cells stay unless the call is disposing.
        // Nothing is released in full screen, while resumeFromFullscreen still reports an overlap,
        // while dismissBlocked is set, or for a patch video paused from the list. Otherwise the
        // anchor is cleared, the layout is hidden and the media is released, keeping the view only
        // when disposing.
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

    /**
     * Rebinds the anchor and the video box when the old anchor is gone. For non-auto-play cells it
     * always rebinds and shows the layout. The auto-play flag is cleared in either case.
     */
    @Override
    public void resumeMedia(View anchor, View container) {
        Logger.d("VideoController", "resumeMedia");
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

    /**
     * Returns true when the media view, placed at the anchor's stored y, overlaps the band between
     * the container's top y and the stored container height. Example: anchor y 500, view height
     * 300, container y 200, height 1600: 800 > 200 and 500 < 1600, so true.
     */
    @Override
    public boolean resumeFromFullscreen() {
        View view = null;
        if (mediaLayout != null) {
            view = mediaLayout.getMediaView();
        }
        if (view == null) {
            return false;
        }
        return viewLocation[1] + view.getHeight() > mLocation[1]
                && viewLocation[1] < mBufferingCount;
    }

    @Override
    public View getPinView() {
        return anchorViewRef != null ? anchorViewRef.get() : null;
    }

    /**
     * The context counts only while the weak reference still holds it.
     */
    private boolean hasContext() {
        return contextRef != null && contextRef.get() != null;
    }

    /**
     * Created once and added to or removed from CallbackCenter by updateAutoRotateCallbacks.
     */
    private AutoRotateCallback autoRotateCallback;

    private Object bindedTag;

    /**
     * Status from the chat live info, sent as live_status with chat ad events.
     */
    private int liveStatus;

    /**
     * Ad id from the chat live info, separate from adId2. When it is positive, chat events are
     * sent as embeded_ad events.
     */
    private long adId;

    /**
     * Set by startPlayer and read by the auto-rotate callback and isCurrentVideoAutoRotatable.
     */
    private boolean isAutoRotatable;

    /**
     * Used in startPlayer: for feed plays with this flag set the player's third start argument
     * becomes false.
     */
    private boolean mFeedAutoPlay = false;

    /**
     * Sent as is_initial in the confirm event from the traffic cover.
     */
    private boolean mNetAlertFlag = false;

    /**
     * The user accepted mobile traffic on the cover. It logs the confirm, then: if the layout's
     * selected clarity differs from the stored one, the layout is asked to select the stored
     * clarity; if they match and the cover held back a prepare (hasClarityChange), the main URL is
     * prepared again; otherwise playback simply starts.
     */
    @Override
    public void handleNoWifiCoverPositiveClick() {

        if (!hasContext()) {
            return;
        }

        if (mediaLayout != null) {
            mediaLayout.dismissTrafficTipCover();

            if (isAd() || isLiveReplay || mIsLive || isSpecialArticle()) {
                sendNetAlertConfirm(getContext(), "others", getGroupId(), mNetAlertFlag);
            } else {
                sendNetAlertConfirm(getContext(), isFeed ? "list" : "detail", getGroupId(),
                        mNetAlertFlag);
            }

            if (dataContainer != null && dataContainer.videoRef != null && dataContainer.videoRef.getClarity() != null) {
                Clarity clarity = dataContainer.videoRef.getClarity();
                Clarity selectedClarity = mediaLayout.getSelectClarity();
                if (selectedClarity == null || !TextUtils.equals(clarity.definition, selectedClarity
                        .definition)) {
                    mediaLayout.autoSelectClarityItem(clarity);
                } else {
                    // isClarityPending stops prepareSource from showing the toast on this prepare,
                    // and hasClarityChange is already set, so the cover is not shown again.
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

    /**
     * Accepting the older no-WiFi dialog starts the current player without preparing again.
     */
    @Override
    public void handleNoWifiPositiveClick() {
        startPlayback(false);
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_confirm", article != null ? article
                .mGroupId : 0, 0);
    }

    /**
     * Cancelling the no-WiFi dialog releases the media and tells the chat listener.
     */
    @Override
    public void handleNoWifiCancelClick() {

        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_cancel", article != null ? article
                .mGroupId : 0, 0);
        releaseMedia();
        if (mChatLiveListener != null) {
            mChatLiveListener.cancelPlayWhenNoWifi();
        }
    }

    /**
     * Returns true when it consumed the back key. In full screen it goes back to portrait,
     * notifies the presenter and listeners and stops the fullscreen timer. Outside full screen on
     * a detail page it logs the close, releases and calls the close listener with false.
     * PlaybackReporter activities, feeds outside full screen and hidden players return false.
     */
    @Override
    public boolean backPress(Activity activity) {
        if (isVideoVisible()) {
            if (fullScreen) {
                // fullScreen is true in this branch, so the XOR sets it to false.
                fullScreen ^= true;
                com.bytedance.article.common.pinterface.detail.DetailPresenter callback = null;
                if (detailCallbackRef != null) {
                    callback = detailCallbackRef.get();
                }
                if (!isFeed && callback != null) {
                    callback.onFullScreenChanged(fullScreen);
                }
                if (mediaLayout != null) {
                    mediaLayout.exitFullScreen(playerContainer);
                    mediaLayout.trySetTitleVisiable(isFeed && hasAdCover);
                }
                requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (isLiveReplay || mIsLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "fullscreen_exit_back_button_list" :
                                    "fullscreen_exit_back_button_detail",
                            liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendEvent(isFeed ? "fullscreen_exit_back_button_list" :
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
                    fullscreenHelper.stop();
                    fullscreenHelper = null;
                }

                return true;
            } else {

                if (activity instanceof PlaybackReporter) {
                    return false;
                }
                if (!isFeed && contextRef != null && contextRef.get() != null) {
                    if (isLiveReplay || mIsLiveReplay) {
                        mPlayStatsReporter.sendLegacyEvent("detail_video_close_key", liveId, isLiveReplay);
                    } else {
                        mPlayStatsReporter.sendEvent("detail_video_close_key");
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

    /**
     * In full screen the bound tag is hidden and null is returned.
     */
    @Override
    public Object getBindedTag() {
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

    /**
     * Pauses the player after adding the running play time to mPlayDuration. The toolbar stays up
     * and the play icon is shown. Patch videos show the icon only when the patch play button is
     * not hidden by settings, and a completed patch shows the non-live icon. Chat listeners are
     * told about the pause.
     */
    @Override
    public void pauseVideo() {

        Logger.d("VideoController", "pauseVideo");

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
        mediaLayout.removeDismissToolBarMsg();
        mediaLayout.setKeepScreenOnIfNeed(false);

        if (!hasPatchVideo) {
            mediaLayout.showToolBar(true, false, (!isPatchVideo() && hasPatchVideo));
            mediaLayout.setPlayIcon(true, mIsLive);
        } else if (isPatchVideo() && !com.ss.android.article.base.app.AppData.getInstance().isHidePatchPlayButton()) {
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

    /**
     * Queued until a surface exists. If the player is then not playing, it shows the layout,
     * restarts the timer, logs play (state 209) or continue, and starts. Ads also send play with
     * click and active-play track URLs from state 209, and continue otherwise.
     */
    @Override
    public void resumeVideo() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaLayout != null) {
                    Logger.d("VideoController", "resumeVideo");
                    mediaLayout.setVisibility(View.VISIBLE);
                    mediaLayout.sendDismissToolBarMsg();
                    stopProgressTimer();
                    startProgressTimer();
                    if (mediaPlayer.getCurrentState() == 209) {
                        mPlayStatsReporter.sendEvent(isFeed ? "feed_play" : "detail_play");
                    } else {
                        mPlayStatsReporter.sendEvent(isFeed ? "feed_continue" : "detail_continue");
                    }
                    startPlayback(false);

                    // 视频广告如果在开始播放后恢复播放，需要区分是之前恢复继续播放，还是点击播放的
                    if (adId2 > 0 && hasContext()) {
                        if (mediaPlayer.getCurrentState() == 209) {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                                    isFeed ? "feed_play" : "detail_play", adId2, 0, adEventExtra, 0);
                            if (article != null) {
                                AppDownloadUtils.sendAdsStats(article.adVideoClickTrackUrls, NewMediaApplication.getInst(),
                                        adId2, logExtra2, false);
                                AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(),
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
        detailCallbackRef = new WeakReference<>(presenter);
        if (mAdHelper != null) {
            mAdHelper.setDetailController(presenter);
        }
    }

    /**
     * Play/pause toggle. When playing, it pauses and logs pause events. Otherwise: with no play
     * info on a detail page the presenter is asked to play instead; from any state other than 207
     * the main video is loaded afresh, with ad click and play events when the end cover was up;
     * from state 207 playback continues.
     */
    @Override
    public void handlePlayClick(IMediaLayout layout, View rootView) {
        //开始播放
        if (mediaPlayer != null && hasContext()) {
            if (mediaPlayer.isPlaying()) {
                mediaLayout.startPlayPauseAnimation(true);
                pauseVideo();
                if (isLiveReplay || mIsLiveReplay) {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_pause" : "detail_pause", liveId, isLiveReplay);
                } else {
                    mPlayStatsReporter.sendEvent(isFeed ? "feed_pause" : "detail_pause");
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
                // Without play info the detail presenter handles the request and nothing more is
                // done here.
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

                // The animation and the toolbar timer are started before the reload or the resume.
                mediaLayout.startPlayPauseAnimation(false);
                mediaLayout.sendDismissToolBarMsg();
                stopProgressTimer();
                startProgressTimer();

                // 207: paused
                if (mediaPlayer.getCurrentState() != 207) {
                    if (isLiveReplay || mIsLiveReplay) {
                        mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_play" : "detail_play", liveId, isLiveReplay);
                    } else {
                        mPlayStatsReporter.sendEvent(isFeed ? "feed_play" : "detail_play");
                    }
                    // Once this is set, canPlayPatchAd is false, so later retries skip patch ads.
                    hasClickedPlay = true;

                    mediaLayout.showMediaPlayer(playerContainer);
                    // An ad restarted from its end cover counts as a new click and play.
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
                            AppDownloadUtils.sendAdsStats(article.adVideoClickTrackUrls, NewMediaApplication.getInst(),
                                    adId2, logExtra2, false);
                            AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(),
                                    adId2, logExtra2, false);
                        }
                    }
                    loadMainVideo();
                } else {

                    // An ad that is paused but not ended logs a continue event.
                    if (adId2 > 0 && !hasAdCover) {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                                isFeed ? "feed_continue" : "detail_continue", adId2, 0, adEventExtra, 0);
                    }
                    if (isLiveReplay || mIsLiveReplay) {
                        // Chat ad events use the chat-specific adId, logExtra and liveStatus
                        // rather than adId2.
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
                            mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_continue" : "detail_continue", liveId, isLiveReplay);
                        }
                    } else {
                        mPlayStatsReporter.sendEvent(isFeed ? "feed_continue" : "detail_continue");
                    }
                    if (isFeed && article != null) {
                        sendScreenEvent("video_continue", "group_id", String.valueOf(article.mGroupId),
                                "item_id", String.valueOf(article.mItemId));
                    }
                    startPlayback(false);
                }
                if ((mIsLiveReplay || isLiveReplay) && mChatLiveListener != null) {
                    mChatLiveListener.onVideoLiveContinue();
                }
            }
        }
    }

    /**
     * Starts the current player and uses up pendingSeekPosition. prepareSource and
     * handleClarityChange pass true after a new source; resumes pass false. It arms mRetryTask:
     * after 3000 ms for a patch video, or after the configured interval for an http main source
     * when retries are enabled. Message 305 removes it again.
     */
    private void startPlayback(boolean isPausedToContinue) {
        mediaLayout.setPlayIcon(false, mIsLive);

        if (isPatchVideo()) {
            mediaLayout.updateAdPatchVideoPanel(true);
        }
        if (mediaPlayer != null) {
            // startPlayer reads the field itself, and it is cleared only after the call, so each
            // seek point is used once.
            startPlayer(isPausedToContinue, pendingSeekPosition);
            pendingSeekPosition = -1;
        }
        // Starting playback takes down the end-cover state.
        hasAdCover = false;
        // Only a resume starts the play timer here; for a new source the timer starts when
        // handleMsg sees the start or the first frame.
        if (!isPausedToContinue && mPlayStartTime <= 0) {
            mPlayStartTime = System.currentTimeMillis();
        }
        if (isPatchVideo() && isPausedToContinue) {
            uiHandler.postDelayed(mRetryTask, 3000);
        } else {
            if (isPausedToContinue && com.ss.android.article.base.app.AppData.getInstance().getVideoPlayRetryPolicy() > 0 &&
                    HttpUtils.isHttpUrl(mPlayUrl)) {
                uiHandler.postDelayed(mRetryTask,
                        com.ss.android.article.base.app.AppData.getInstance().getVideoPlayRetryInterval() * 1000);
            }
        }
    }

    @Override
    public boolean isCurrentVideoAutoRotatable() {
        return isAutoRotatable;
    }

    /**
     * Notifies the detail presenter, decides auto-rotation and starts the player with the pending
     * seek. Auto-rotation is off for chat videos, feed direct play, ratio-enabled articles, splash
     * ads and plays marked patch-completed; only in the remaining case is isAutoRotatable true.
     * Audio focus and the rotate callbacks follow.
     */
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

        // Only main non-live videos keep the seek point and turn on continue-play saving; patch
        // ads and live streams drop both.
        if (adJumpMode == 3 && !mIsLive) {
            mIsNoWifiNoticed = true;
        } else {
            mIsNoWifiNoticed = false;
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
        // The third argument is false for splash ads and for feed plays with mFeedAutoPlay set.
        mediaPlayer.start(isPausedToContinue, pendingSeekPosition, (!mIsSplashAd && (!mFeedAutoPlay || !isFeed)));
        // Audio focus is requested on every start; the listener itself is created once.
        requestAudioFocus2();
        updateAutoRotateCallbacks();
    }

    /**
     * Follows the layout's current auto-rotate state: registers the rotate callback for the
     * login-dialog and rotate-lock types when enabled, and removes it otherwise.
     */
    private void updateAutoRotateCallbacks() {
        if (mediaLayout.isAutoRotateEnabled()) {
            if (autoRotateCallback == null) {
                autoRotateCallback = new AutoRotateCallback(this);
            }
            CallbackCenter.addCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE,
                    autoRotateCallback);
            CallbackCenter.addCallback(com.ss.android.newmedia.BaseAppData.ROTATE_LOCK_TYPE, autoRotateCallback);
        } else if (autoRotateCallback != null) {
            CallbackCenter.removeCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE,
                    autoRotateCallback);
            CallbackCenter.removeCallback(com.ss.android.newmedia.BaseAppData.ROTATE_LOCK_TYPE, autoRotateCallback);
        }
    }

    /**
     * Registers a new callback instance under STOP_END_COVER; unregister removes whichever
     * instance is stored.
     */
    @Override
    public void registerStopEndCoverCallback() {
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

    /**
     * Registers a new callback instance under RESHOW_END_COVER; unregister removes whichever
     * instance is stored.
     */
    @Override
    public void registerReshowEndCoverCallback() {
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

    /**
     * Requests lasting music-stream focus through the application context; any failure is ignored.
     */
    private void requestAudioFocus2() {
        if (NewMediaApplication.getInst() == null) {
            return;
        }
        try {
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

    /**
     * Does nothing if focus was never requested, since the listener is only created by a request.
     */
    private void abandonAudioFocus() {
        if (audioFocusListener == null || NewMediaApplication.getInst() == null) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService
                    (Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Throwable e) {
            // ignored.
        }
    }

    /**
     * Sensor-driven orientation. Landscape enters full screen only in player states 202, 205, 206,
     * 207 or 208 and when not already full screen; portrait leaves full screen. The call is
     * ignored while the player is hidden, while orientation is locked by the button, or without a
     * player.
     */
    @Override
    public void handleOrientationChanged(int orientation) {

        if (!isVideoVisible() || isOrientationLocked) {
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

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

    /**
     * Ends a horizontal touch seek. If the seek popup was showing, gestures are allowed, the
     * duration is known and the target differs from the current position, it seeks to the target
     * and logs drag events. Example: position 30000 and target 60000 give drag_time 30000. The
     * toolbar auto-hide timer restarts in every case.
     */
    @Override
    public void handleTouchUp() {
        if (mediaLayout == null) {
            return;
        }
        // 滑动后播放功能
        if (mediaLayout.dismissTouchProgress()) {
            if (currentDragPosition == currentPosition2
                    || !isShowGestrue() || duration <= 0) {
                return;
            }

            // The progress timer is stopped around the seek so no tick moves the bar in between.
            currentPosition = currentDragPosition;
            stopProgressTimer();
            seekTo(currentPosition);
            startProgressTimer();
            JSONObject jsonObj = new JSONObject();
            int progress = MediaHelper.timeToPercent(currentDragPosition - currentPosition2, duration);
            try {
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
                mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_move_bar" : "detail_move_bar",
                        liveId, isLiveReplay);
            } else {
                mPlayStatsReporter.sendEvent(isFeed ? "feed_move_bar" : "detail_move_bar");
            }
            // The buffer test uses the position before the seek, scaled to 0..100: 30000 of 120000
            // gives 25. Outside the buffer the play interval is closed and the source is prepared
            // again from mPlayUrl.
            if (isOutOfBuffer((int) (currentPosition2 * 100 / duration))) {
                //没有缓存时显示加载框
                mediaLayout.showLoading();
                if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                }
                mIsSeeking = false;
                if (clarityController != null) {
                    clarityController.switchVideo(videoId, mPlayUrl);
                    prepareSource(mPlayUrl);
                }
            }
        }
        mediaLayout.sendDismissToolBarMsg();
    }

    /**
     * Gestures are allowed only in full screen, and never for patch or splash videos.
     */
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
                // BRIGHTNESS_OVERRIDE_NONE drops the window override and follows the system
                // brightness. Only Activity contexts are changed, and failures are ignored.
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                act.getWindow().setAttributes(lp);
            } catch (Exception e) {
            }
        }
    }

    private boolean fullScreenFlag = false;

    /**
     * Elapsed real time from playStartTime, added up when the seek bar is released and when a
     * splash is skipped; handleSplashSkipClick reports it.
     */
    private long totalPlayTime = 0L;

    /** 水平方向的触屏手势对应的进度点 */
    private long touchSeekPosition = 0L;

    /**
     * Seek amount for each touchSensitivity units of drag: with 10 and 5000, a 30-unit drag moves
     * 15000.
     */
    private int touchSeekStep = 5000;

    private int touchSensitivity = 10;

    /**
     * Turns a vertical drag into window brightness in percent. A third of the drag distance is
     * added or subtracted, the result is clamped to 0..100 and applied as 0.0..1.0. Example:
     * current 50 and an upward drag of 60 give 70, so screenBrightness 0.7. The brightness
     * dialog's first showing is logged as drag_light or fullscreen_drag_light.
     */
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
            // A brightness argument of zero or less is read from the window; the system default (a
            // negative window value) counts as 50.
            if(currentBrightness <= 0){
                try {
                    currentBrightness = (int) (activity.getWindow().getAttributes().screenBrightness * 100.0f);

                    // 小于０视为异常或不支持
                    if(currentBrightness < 0){
                        currentBrightness = 50;
                    }
                } catch (Exception e) {
                    // A read failure starts from 0.
                    currentBrightness = 0;
                }
            }

            final int target;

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

    /**
     * Works like brightness, in percent of the maximum volume: a third of the drag changes the
     * current percent and the stream volume is set to max times percent over 100. Example: max 15
     * and current 5 give 33 percent; an upward drag of 30 gives 43, so volume 15*43/100 = 6.
     */
    @Override
    public void handleVolume(float touchDelta, boolean volumeUpward, int volume) {
        if (!isShowGestrue() || mediaPlayer == null || mediaLayout == null) {
            return;
        }
        final Context context = contextRef.get();
        int maxVolume = mediaPlayer.getMaxVolume();
        // A player with no maximum volume ignores the gesture, which also avoids dividing by zero.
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

    /**
     * Adds a horizontal drag to touchSeekPosition, but only in player states 206 or 207 with a
     * known duration. Each touchSensitivity units of drag move touchSeekStep, so a 20-unit drag to
     * the right adds 10000. The target is clamped to 0..duration and shown as a percent; when
     * showTouchProgress returns true, the target restarts from the current position and a drag
     * event is logged.
     */
    @Override
    public void handleTouchProgress(float touchDelta, boolean progressRight) {
        if (!isShowGestrue() || mediaPlayer == null || !hasContext() || currentPosition2 < 0 || mediaLayout == null) {
            return;
        }
        final Context context = contextRef.get();
        final int state = mediaPlayer.getCurrentState();

        if (duration <= 0) {
            return;
        }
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
            mediaLayout.setSeekProgress((int) ((touchSeekPosition * 100.00) / duration));
            if (mediaLayout.showTouchProgress(context, progressRight, touchSeekPosition, duration)) {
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

    /**
     * Destroys both players and releases the auto-play helper singleton; the rest of the state is
     * left to the release paths.
     */
    @Override
    public void onActivityDestroy() {
        if (mAdHelper != null) {
            mAdHelper = null;
            AutoPlayManager.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.onDestroy();
        }
        if (previousPlayer != null) {
            previousPlayer.onDestroy();
            previousPlayer = null;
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
        return mediaLayout.outOfBuffer(currentProcess);
    }

    /**
     * Applies a seek-bar drag. A finished player (state 209) keeps the target as the seek point
     * and reloads the main video. Otherwise it seeks, restarts the timer, logs move_bar and
     * drag_bar with the signed drag, and when the new progress is outside the buffer shows loading
     * and closes the running play interval.
     */
    @Override
    public void onStopTrackingTouch(IMediaLayout layout, SeekBar seekBar) {
        // 该状态下记下拖动位置并重新加载视频
        if (mediaPlayer.getCurrentState() == 209) {
            // The target is kept as the seek point so the reload starts from it.
            pendingSeekPosition = currentPosition;
            if (mediaLayout != null) {
                mediaLayout.showMediaPlayer(playerContainer);
            }
            loadMainVideo();
            return;
        }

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
            // Folds the running play interval into totalPlayTime and restarts the start time from
            // now, so the same interval is never counted twice and the first-load event still fires.
            if (playStartTime > 0) {
                long now = SystemClock.elapsedRealtime();
                totalPlayTime += now - playStartTime;
                playStartTime = now;
            }

            // Backward drags report negative values: from 50000 to 20000 gives drag_time -30000
            // and a negative drag_pct.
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

            // is_video_live_replay is 0 for a live chat and 1 for a replay.
            if (isLiveReplay || mIsLiveReplay) {
                extJson.put("is_video_live_replay", isLiveReplay ? 0 : 1);
            }
        } catch (JSONException e) {
        }

        if (isLiveReplay || mIsLiveReplay) {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "drag_bar", "video_bar", liveId, 0, extJson);
        } else {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "drag_bar", "video_bar", article != null ? article.mGroupId : 0, adId2, extJson);
        }

        // The bar's own progress is compared with the buffered part; loading and live loading
        // events follow when it lies outside.
        if (isOutOfBuffer(seekBar.getProgress())) {
            mediaLayout.showLoading();
            if (mIsLive) {
                long groupId = article != null ? article.mGroupId : 0;
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "loading", groupId, 0);
            }

            if (playStartTime > 0) {
                totalPlayTime += SystemClock.elapsedRealtime() - playStartTime;
                playStartTime = 0;
            }
            mIsSeeking = false;
            if (clarityController != null) {
                clarityController.switchVideo(videoId, mPlayUrl);
                reportPlayerInfo(mPlayUrl);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(IMediaLayout layout, SeekBar seekBar) {
        // The timer is stopped so position replies do not move the bar while it is being dragged.
        stopProgressTimer();
        // 记录开始拖动前的进度点
        dragStartPosition = currentPosition;
        mediaLayout.removeDismissToolBarMsg();
    }

    /**
     * Converts the bar value to a position: progress times duration over the resource maximum.
     * Example: maximum 1000, progress 250 and duration 120000 give 30000. With an unknown duration
     * the position is 0.
     */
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

    /**
     * Toggles full screen. It is ignored without a context or inside VideoProblemActivity. A press
     * on either full-screen button locks orientation against sensor changes. Entering switches the
     * layout, requests landscape (reverse when asked), logs the entry and starts the fullscreen
     * timer; leaving goes back to portrait and stops it. Listeners, the detail helper and ad
     * events are told the new state.
     */
    @Override
    public void handleFullScreenClick(final IMediaLayout layout, View clickView,
                                      final boolean isReverse, final boolean gravity) {

        if (!hasContext()) {
            return;
        }

        if (getContext() != null && getContext() instanceof VideoProblemActivity) {
            return;
        }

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
        // The layout and orientation can only change for an Activity context.
        if (!(contextRef.get() instanceof Activity)) {
            Logger.d("VideoController", "context is not activity, not support this function.");
            return;
        }

        if (fullScreen) {
            if (mediaLayout != null) {
                mediaLayout.enterFullScreen(playerContainer);
                mediaLayout.trySetTitleVisiable(false);
            }
            requestOrienation(isReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Sensor-driven toggles log gravity_sensing events; others log the normal fullscreen
            // events.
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

        // Ads log feed_fullscreen or detail_fullscreen only on entering.
        if (fullScreen && adId2 > 0) {
            String adTag = isFeed ? "feed_fullscreen" : "detail_fullscreen";
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", adTag, adId2, 0, adEventExtra, 0);
        }

        if (fullScreen) {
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

    /**
     * True only for a detail video article without a valid detail flag that is not a splash, ad,
     * live, chat or special article.
     */
    private boolean canAutoPlay() {
        return article != null && article.isVideoArticle()
                && !ItemFlags.isDetailValid(article)
                && !isFeed && !mIsSplashAd && !isAd() && !isLiveVideo() && !isLiveReplay && !isSpecialArticle();
    }

    /**
     * Applies the requested orientation to the Activity, except that ratio-enabled articles are
     * held in portrait. Any non-landscape request clears the orientation lock. Landscape also sets
     * the window's full-screen flag; other requests clear it unless the layout is animating. The
     * volume, seek and brightness popups are dismissed in every case that reaches the Activity.
     */
    @Override
    public void requestOrienation(final int expectOrientation) {
        if (!hasContext()) {
            return;
        }
        final boolean horizontal = expectOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || expectOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

        if (!horizontal) {
            isOrientationLocked = false;
        }

        final Context context = contextRef.get();
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        if (!ImageSizeHelper.isRatioEnabled(article, isFeed)) {
            try {
                activity.setRequestedOrientation(expectOrientation);
            } catch (Throwable t) {
            }
        } else {
            // Ratio-enabled articles are only switched when they are not already in portrait.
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
            if (!animating) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void setSplashAdListener(ISplashAdListener listener) {
        mSplashAdListenerRef = new WeakReference<>(listener);
    }

    /**
     * Detail pages hand closing to the close listener; in the feed the player is released
     * directly.
     */
    @Override
    public void handleCloseClick(IMediaLayout layout, View closeView) {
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
        if (mediaPlayer != null) {
            return mediaPlayer.getMediaPlayerType();
        }
        return -1;
    }

    /**
     * The ad cover appears only for an ad whose video has ended.
     */
    @Override
    public void tryShowAdCover(boolean downTo) {
        if (mediaLayout != null && article != null && adId2 > 0 && hasAdCover) {
            mediaLayout.showAdCover(article, contextRef, downTo);
        }
    }

    /**
     * Opens the ad landing page in AdsAppActivity when a landing URL is known, using the
     * application context if the UI context is gone. Patch ads log a click_landingpage or click
     * event plus a generic click; other ads log ad_click. The landing URL is also tracked.
     */
    @Override
    public void handleAdGoLandingClick(boolean landingPageClick) {
        final Context context = contextRef != null ? contextRef.get() : null;
        final Context contextFix = context != null ? context : NewMediaApplication.getInst();
        if (!StringUtils.isEmpty(adLandingUrl)) {
            if (adId2 > 0) {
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

            // adClicked makes the next onPause pause the player instead of releasing it.
            adClicked = true;
            AdsAppActivity.startAdsAppActivity(contextFix, adLandingUrl, null, logExtra2, adId2);
        }
    }

    /**
     * Closes the running interval and reports total play time and percent to the splash listener.
     */
    @Override
    public void handleSplashSkipClick() {
        if (mSplashAdListenerRef != null) {
            ISplashAdListener listener = mSplashAdListenerRef.get();
            if (listener != null) {
                if (playStartTime > 0) {
                    totalPlayTime += SystemClock.elapsedRealtime() - playStartTime;
                    playStartTime = 0;
                }
                listener.onSkip(totalPlayTime, MediaHelper.timeToPercent(currentPosition2, duration));
            }
        }
    }

    /**
     * Skipping is allowed once adJumpState is 0 or less. A patch before the main video (mode 1) is
     * reset and the main video loaded; a patch after it (mode 2) is only reset; the main video
     * (mode 3) ignores the click.
     */
    @Override
    public void handleAdJumpClick() {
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

    /**
     * Switches to the clarity selected in the layout. It records the switch in statistics, stores
     * the selection, and replaces the player with one on the new URL, proxied through the cache
     * when allowed. The continue-play record supplies the seek point, and the start is queued
     * until the new surface exists. Without play info or a selection nothing happens.
     */
    @Override
    public void handleClarityChange() {
        if (dataContainer == null || dataContainer.videoRef == null) {
            return;
        }
        final Clarity clarity = mediaLayout.getSelectClarity();
        if (clarity == null) {
            return;
        }
        if (clarityController != null) {
            clarityController.setVideoPosition(currentPosition2);
            clarityController.setLoadFailReason(clarityName);
            //更新清晰度
            clarityName = clarity.definition;
            clarityController.setDefinition(clarityName);
            clarityController.putLong("bitrate", clarity.bitrate);
            clarityController.setVideoSize(clarity.size);
            clarityController.onClarityChanged();
        }

        dataContainer.videoRef.setSelectedClarity(clarity);
        String newUrl = MediaHelper.getVideoSource(clarity.mainUrl);
        isLocalSource = !HttpUtils.isHttpUrl(newUrl);
        // An empty URL leaves the current player running unchanged.
        String url = getCachedUrl(newUrl);
        if (!StringUtils.isEmpty(url)) {
            mPlayUrl = url;
            if (mediaPlayer != null) {
                // The current player is released before being retired, so its playback stops at
                // once.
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
            Pair<Long, Boolean> record = ContinuePlayRecord.getRecord(videoId);
            if (record != null) {
                pendingSeekPosition = record.first;
            }
            // Clearing both surface flags makes the reattached surface run the queued start.
            autoPlayFlag = false;
            autoPlayPending = false;
            mediaLayout.reattachSurface();
            mediaLayout.setPlayIcon(false, mIsLive);
            mediaLayout.dismissCover();
            mediaLayout.showLoading();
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

    /**
     * Returns autoPlayStarted, which message 305 sets.
     */
    @Override
    public boolean isPrepared() {
        return autoPlayStarted;
    }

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

    /**
     * Read by handleRootViewClick: with label, url and title all present and the end cover up, the
     * toolbar is shown with its second flag true.
     */
    private ArticleModel articleModel;

    private boolean mIsPlayRequested = false;

    /**
     * When set, releaseWhenOnPause does nothing and dismiss keeps patch videos.
     */
    private boolean mIsPauseFromList = false;

    /**
     * Read by releaseWhenOnPause and resetPlayer to treat the play as a feed auto-play.
     */
    private boolean isAutoPlay = false;

    /**
     * Selects the legacy click_screen event in handleRootViewClick and the liveId payload on
     * full-screen exit.
     */
    private boolean isChatLive = false;

    /**
     * Handles a tap on the video; feed direct play ignores it. Splash ads report the click with
     * play time and percent. Patch ads open the landing page when poster clicks are enabled, and
     * otherwise show or hide the play button. Other videos show the toolbar and, while playing,
     * restart its auto-hide timer; a shown toolbar logs click_screen.
     */
    @Override
    public void handleRootViewClick(IMediaLayout ml, View view, boolean showToolbar, boolean userClicked)
    {
        if (mediaPlayer != null && (!isFeed || !isDirectPlay())) {
            if (mIsSplashAd) {
                if (mSplashAdListenerRef != null) {
                    IVideoController.ISplashAdListener listener = mSplashAdListenerRef.get();
                    if (listener != null) {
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
                if (AppData.getInstance().isPosterAdClickEnabled()) {
                    handleAdGoLandingClick(false);
                    // A feed patch ad opened from full screen is also released.
                    if (fullScreen && isFeed)
                        releaseMedia();
                } else {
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
                // An ended ad with a complete articleModel uses the toolbar's special layout;
                // patch plays use the patch layout.
                if (hasAdCover && articleModel != null
                        && !StringUtils.isEmpty(articleModel.label) && !StringUtils.isEmpty(articleModel.url) && !StringUtils.isEmpty(articleModel.title)) {
                    mediaLayout.showToolBar(userClicked, true, false);
                } else if (hasPatchVideo) {
                    mediaLayout.showToolBar(userClicked, false, !isPatchVideo());
                } else {
                    mediaLayout.showToolBar(userClicked);
                }
            }

            // While paused the toolbar stays up; while playing it is scheduled to hide.
            if (mediaPlayer.isPlaying()) {
                mediaLayout.removeDismissToolBarMsg();
                mediaLayout.sendDismissToolBarMsg();
            } else {
                mediaLayout.removeDismissToolBarMsg();
            }

            if (showToolbar && mPlayStatsReporter != null) {
                if (!isChatLive && !isLiveReplay) {
                            mPlayStatsReporter.sendEvent(isFeed ? "feed_click_screen" : "detail_click_screen");
                } else {
                    mPlayStatsReporter.sendLegacyEvent(isFeed ? "feed_click_screen" : "detail_click_screen", liveId, isChatLive);
                }

                if (isFeed && article != null) {
                    sendScreenEvent("click_screen",
                            "group_id", String.valueOf(article.mGroupId),
                            "item_id", String.valueOf(article.mItemId));
                }
            }
        }
    }

    /**
     * The player's own back button: leaves full screen if in it; otherwise sets adFlag and
     * mShouldReportOver and releases, so detail pages get a close call with true.
     */
    @Override
    public void handleBackClick(IMediaLayout ml, View view) {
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

    /**
     * Leaves full screen by toggling the flag and reports the exit as a gravity or back-button
     * event. Article plays log with the group id and adId2; chat plays without an article log with
     * liveId and is_video_live_replay. The detail helper is told, and the fullscreen timer is
     * stopped.
     */
    @Override
    public void handleFullScreenBackClick(IMediaLayout ml, View view, boolean isGravity){
        if (!hasContext())
            return;
        fullScreen = !fullScreen;
        DetailPresenter detailPresenter = null;
        if (detailCallbackRef != null)
            detailPresenter = detailCallbackRef.get();
        if (!isFeed && detailPresenter != null)
            detailPresenter.onFullScreenChanged(fullScreen);
        // The flag has already flipped when a non-Activity context returns here.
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
        if (fullscreenHelper != null) {
            fullscreenHelper.stop();
            fullscreenHelper = null;
        }
    }

    /**
     * Resets the player and opens a new statistics session, then plays a patch of type 1 when one
     * is allowed, and otherwise reloads the main video when play info exists.
     */
    @Override
    public void handleRetryClick(IMediaLayout ml, View view) {
        mediaPlayer.reset();
        videoStatistics = new VideoStatistics(NewMediaApplication.getInst(), videoId);
        videoStatistics.setDefinition(cachedQuality);
        playStartTime = SystemClock.elapsedRealtime();
        if (!playPatchVideo(true) && dataContainer != null && dataContainer.videoRef != null)
            loadMainVideo();
    }

    /**
     * Hands the new SurfaceHolder to the player once, then runs the queued start tasks, or pauses
     * if hideControls is set. autoPlayPending is set only after the once-check, so a repeated
     * callback changes nothing.
     */
    @Override
    public void surfaceCreated(IMediaLayout layout, SurfaceHolder holder) {
        Logger.d(TAG,"surfaceCreated");
        if (autoPlayFlag)
            return;
        autoPlayPending = true;
        if (mediaPlayer == null || !hasContext())
            return;

        mediaPlayer.setDisplay(holder);
        autoPlayFlag = true;

        Context context = contextRef.get();
        if (hideControls) {
            pauseVideo();
        } else {
            runPendingTasks();
        }
    }

    /**
     * Returns -1 unless the player is playing or paused, so a release saves no continue-play
     * record for a stopped player.
     */
    @Override
    public long getCurrentPlayPosition() {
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

    /**
     * Clearing both flags makes the next surface callback hand the new surface over and makes
     * runWhenReady queue tasks.
     */
    @Override
    public void surfaceDestroyed(IMediaLayout layout, SurfaceHolder holder) {
        autoPlayPending = false;
        autoPlayFlag = false;
        Logger.d(TAG,"surfaceDestroyed");
    }

    /**
     * TextureView counterpart of surfaceCreated. Here autoPlayPending is set before the
     * once-check.
     */
    @Override
    public void surfaceTextureCreated(IMediaLayout layout, SurfaceTexture surface) {
        Logger.d(TAG,"surfaceTextureCreated");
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

    /**
     * The texture is passed back to the player so it can stop using it.
     */
    @Override
    public void surfaceTextureDestroyed(IMediaLayout layout, SurfaceTexture surface) {
        Logger.d(TAG,"surfaceTextureDestroyed");
        autoPlayPending = false;
        autoPlayFlag = false;
        if (mediaPlayer != null)
            mediaPlayer.abandonSurfaceTexture(surface);
    }

    /**
     * Opens the detail page through the IDetailMediator service, logging an ad click first for
     * ads.
     */
    @Override
    public void handleVideoCoverGodetail(IMediaLayout layout, View v) {
        if (!hasContext())
            return;
        if (adId2 > 0)
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click",
                    adId2, 0L, adEventExtra, 0);
        IDetailMediator detailMediator = ServiceManager.getService(IDetailMediator.class);
        if (detailMediator != null && article != null) {
            detailMediator.startActivity(NewMediaApplication.getInst(), article, adId2, category);
        }
    }

    /**
     * Logs a replay and a click play event, then behaves like the play button.
     */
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

    /**
     * Called when the screen pauses. After an ad click it only pauses at the list. Otherwise,
     * unless a feed auto-play ad's end cover is being kept by settings, it releases: after the
     * configured delay when delayed release is enabled (removeRunnable cancels it on resume), or
     * at once.
     */
    @Override
    public void releaseWhenOnPause() {
        if (mIsPauseFromList)
            return;
        if (adClicked) {
            adClicked = false;
            pauseAtList();
            return;
        }

        if (mediaLayout != null)
            mediaLayout.setKeepScreenOnIfNeed(false);

        if (AppData.getInstance().getAbSettings().isReleaseWhenOnPause() && uiHandler != null) {

            if (!isFeed || !isAutoPlay || !hasAdCover ||
                    !AppData.getInstance().getAbSettings().isKeepVideoAdCover()) {
                if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
                    SSMediaPlayerWrapper.appendLog("releaseWhenOnPause " + System.currentTimeMillis());
                }
                uiHandler.postDelayed(mReleaseTask, AppData.getInstance().getAbSettings().getReleaseWhenOnPauseDuration());
            }

        } else {
            if (!isFeed || !isAutoPlay || !hasAdCover ||
                    !AppData.getInstance().getAbSettings().isKeepVideoAdCover()) {
                releaseMedia();
            }
        }
    }

    @Override
    public void removeRunnable() {
        if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
            SSMediaPlayerWrapper.appendLog("onResume removeRunnable " + System.currentTimeMillis());
        }
        if (uiHandler != null)
            uiHandler.removeCallbacks(mReleaseTask);
    }

    /**
     * Ends one segment while keeping the controller bound to the video; used between patch ads and
     * the main video. It releases the player, leaves full screen when no segment follows, shows
     * the finished toolbar and covers, sends break, skip and over events and clears the segment
     * state. isAdFinished adds the skip event.
     */
    private void resetPlayer(boolean isAdFinished) {
        if (mediaLayout != null) {
            mediaLayout.disableAutoRotate();
            mediaLayout.setKeepScreenOnIfNeed(false);
        }
        if (playUrlThread != null)
            playUrlThread.cancelRequest();
        if (mediaPlayer != null)
            mediaPlayer.release();
        // Full screen is kept when another segment will play.
        if (fullScreen && !hasNextVideo()) {
            fullScreen = !fullScreen;
            DetailPresenter detailPresenter = null;
            if (detailCallbackRef != null)
                detailPresenter = detailCallbackRef.get();
            if (!isFeed && detailPresenter != null)
                detailPresenter.onFullScreenChanged(fullScreen);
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
        // A patch before the main video keeps the patch panel mode so the main video follows in
        // the same layout.
        if (adJumpMode != 1)
            mediaLayout.setIsPatchVideo(false, false);
        mediaLayout.setSeekProgress(100);
        mediaLayout.setTimeDesc(mLastPlayedTime, mLastPlayedTime);
        mediaLayout.removeDismissToolBarMsg();
        if (hasPatchVideo) mediaLayout.showToolBar(true, false, !isPatchVideo());
        else mediaLayout.showToolBar(true);
        mediaLayout.dismissLoading();
        mediaLayout.trySetTitleVisiable(isFeed);

        // Related videos and covers are shown only when the player was not prepared and the
        // article has a group id.
        if (!isPlayerPrepared && article != null && article.mGroupId> 0) {
            if (isFeed) {
                View containerView = mContainerViewRef == null ? null : mContainerViewRef.get();
                mediaLayout.showRelatedVideo(getBindedTag(), containerView);

                if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && adId2 <= 0 && !mIsLive && !mIsSplashAd) {
                    mediaLayout.showNewCover(article);
                } else {
                    if (adId2 > 0) {
                        mediaLayout.showAdCover(article, contextRef, true);
                    }
                }
            } else if (adJumpMode == 2 || (adJumpMode == 3 && !hasEmbeddedAd())) {
                mediaLayout.showCover(article.largeImage, isFeed);
                if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && adId2 <= 0 && !mIsLive && !mIsSplashAd) {
                    mediaLayout.showNewCover(article);
                } else {
                    if (adId2 > 0) {
                        mediaLayout.showAdCover(article, contextRef, true);
                    }
                }
            }
        }
        // A break event is sent unless the video had ended or is a feed direct play.
        if (!hasAdCover && !StringUtils.isEmpty(videoId) && (!isFeed || isFeed
                && !isDirectPlay())) {
            mPlayStatsReporter.sendEvent(isFeed ? "feed_break" : "detail_break");
        }
        JSONObject json = new JSONObject();
        try {
            if (mPlayStartTime > 0) {
                mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                mPlayStartTime = 0;
            }
            // Watched time excludes mPlaybackTime: 40000 played with 5000 in mPlaybackTime reports
            // 35000.
            json.put(DURATION, (mPlayDuration - mPlaybackTime));
            json.put(PERCENT, MediaHelper.timeToPercent(currentPosition2, duration));
            json.put("small_play_time", mPlaybackTime);
            json.put("log_extra", logExtra2);
            if (article != null && article.videoSubjectId > 0)
                json.put("video_subject_id", article.videoSubjectId);
        } catch (Exception e) {}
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
                // Effective-play URLs are sent only when watched time exceeds the article's
                // effective play time.
                if ((mPlayDuration - mPlaybackTime) > article.effectivePlayTime) {
                    AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList,
                            NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            }

            // Feed auto-plays report feed_auto_over; other plays report video_over with the click
            // label.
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
            videoStatistics.putLong("download_size", mediaPlayer.getDownloadSize());
        }

        // Per-segment fields are cleared; adJumpMode becomes -1, so isPatchVideo is false until
        // the next segment sets it.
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

    /**
     * Full release that also clears the patch-completed, pause-from-list and hideControls flags.
     */
    @Override
    public void releaseMedia() {
        isPatchCompleted = false;
        mIsPauseFromList = false;
        hideControls = false;
        doReleaseMedia(false, false);
    }

    /**
     * A click adds splash_ad play_break with the break reason before the normal release; here
     * percent compares play time with duration.
     */
    @Override
    public void releaseMediaFromSplash(boolean isClick, int breakReason) {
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
     * Central teardown. It saves the continue-play position, releases the player and audio focus,
     * leaves full screen unless the detail helper takes over the next video, empties the cell
     * views, sends break and over events, and then clears nearly all per-video state. keepView
     * true also releases feed auto-play cells; the feed auto-play helper is reported and dropped
     * only when keepView and isDetailVideoScroll are both false.
     */
    private void doReleaseMedia(boolean keepView, boolean isDetailVideoScroll) {
        // The caching SDK is reset even when the method returns early.
        AppSdk.getInstance().reset();

        if (mediaLayout != null) {
            mediaLayout.disableAutoRotate();
            mediaLayout.setKeepScreenOnIfNeed(false);
        }

        if (!hasContext()) {
            return;
        }

        // A feed auto-play cell is kept unless the caller keeps the view.
        if (!keepView && isFeed && mIsAutoPlay) {
            return;
        }

        Logger.d("VideoController", "releaseMedia");

        if (playUrlThread != null) {
            playUrlThread.cancelRequest();
        }

        if (mediaPlayer != null) {
            // Only main videos without an end cover save their position, and only a positive one.
            if (!hasAdCover && mIsNoWifiNoticed) {
                long currentPosition = getCurrentPlayPosition();
                if (currentPosition > 0) {
                    ContinuePlayRecord.saveRecord(videoId, currentPosition, isFeed);
                }
            }
            if (clarityController != null && !StringUtils.isEmpty(videoId)) {
                clarityController.setVideoPosition(0L);
                clarityController.putLong("download_size", mediaPlayer.getDownloadSize());
                clarityController.setAdExist(hasAdCover);
            }
            mediaPlayer.release();
        }

        abandonAudioFocus();

        if (mediaLayout != null) {
            mediaLayout.dismissNoWifiNoticeDialog();
        }

        if (mediaLayout != null) {
            // In detail full screen, when the helper has a next video, its overlays are dismissed
            // and full screen is kept; every other case leaves full screen and releases the
            // layout's player.
            if (isFeed || mIsLive || hasNextVideo() || mAdHelper == null
                    || !mAdHelper.checkNextVideo(fullScreen, isAd(), mThirdPartnerGuide)
                    || !fullScreen) {
                if (fullScreen) {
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
        // Timers and the retry are stopped before the views are cleared so no late task touches
        // them.
        stopProgressTimer();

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
        // The bound tag is dropped so the feed no longer treats a cell as holding the player.
        bindedTag = null;

        //除了开屏广告，其他的时候在这里上报停止播放
        if (!mIsSplashAd) {
            if (!hasAdCover && !StringUtils.isEmpty(videoId) && (!isFeed || (isFeed && !isDirectPlay()))) {
                mPlayStatsReporter.sendEvent(isFeed ? "feed_break" : "detail_break");
            }
            JSONObject jsonObj = new JSONObject();
            try {
                if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                }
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

            // Over events need an article and a video that had not already ended.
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

                    if ((mPlayDuration - mPlaybackTime) > article.effectivePlayTime) {
                        AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                    }
                }
                // Auto-reported feed plays send feed_auto_over; others send video_over with the
                // click label.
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
                    // Click-started plays outside an auto-play run send video_over with
                    // version_type high; detail auto-plays go through the helper.
                    if (!isAutoPlayActive() && mAutoPlayGroupId == 0) {
                        try {
                            jsonObj.put("version_type", "high");
                        } catch (JSONException e) {
                            // ignore
                        }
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
            // Only the video whose group id started the auto-play run sends video_auto_over; the
            // recorded id is cleared in either case.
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
            if (cellRefId != 0) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "auto_play_stop", "list_quit_auto", cellRefId, 0);
                getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
            }
            setVideoAutoPlay(null);
        }

        // adFlag, set by handleBackClick, turns this release into a close call with true for
        // detail pages.
        ICloseListener closeListener = closeListenerRef != null ? closeListenerRef.get() : null;
        if (!isFeed && closeListener != null && adFlag) {
            adFlag = false;
            closeListener.onClose(true);
        }

        // Fields are cleared after all events so the payloads above could still read them.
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
        // The layout's view contents are cleared last, after the player has been released.
        clearMediaView();

        if (mVideoCacheHelper != null) {
            mVideoCacheHelper = null;
        }
        usePreloadCache = false;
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

    /**
     * Stores the landing URL and shows the button for non-patch detail ads; it never hides the
     * button.
     */
    @Override
    public void showAdGoLanding(String adLandingUrl) {
        this.adLandingUrl = adLandingUrl;
        if (adId2 > 0 && !isFeed && !StringUtils.isEmpty(this.adLandingUrl) && !isPatchVideo()) {
            mediaLayout.setAdGoLanding(true);
        }
    }

    @Override
    public void showThirdPartnerGuide(ArticleModel studyBean, IThirdPartnerListner callback) {
        this.mThirdPartnerGuide = studyBean;
        mThirdPartnerListenerRef = new WeakReference<>(callback);
    }

    public void updateContainerSize(int containerWidth, int containerHeight) {
        if (mediaLayout != null) {
            mediaLayout.setContainerSize(containerWidth, containerHeight);
        }
    }

    /**
     * Returns isLocalSource; callers use it to skip network checks for non-http sources.
     */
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
        // Picks the source in this order: a readable local file (wrapped in a one-clarity
        // container), a URL passed in (URL-decoded), the preload cache's container, or a network
        // fetch whose result arrives as MSG_FETCH_VIDEO_DATA. The toolbar follows direct-play,
        // patch and live mode first, and loading is shown before any source is chosen.
        this.videoId = videoId;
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
        // label fields, and usePreloadCache is cleared so getCachedUrl returns the path unchanged.
        if (hasLocalVideoFile()) {
            // The label type and style serve as width and height when both are positive.
            if (article.getVideoLabelType() > 0 && article.getVideoLabelStyle() > 0) {
                mediaLayout.setVideoSize(article.getVideoLabelType(), article.getVideoLabelStyle());
                lastWidth = article.getVideoLabelType();
                lastHeight = article.getVideoLabelStyle();
            }
            Clarity mInfo = new Clarity();
            mInfo.mainUrl = article.getVideoLabel();
            mInfo.width = article.getVideoLabelType();
            mInfo.height = article.getVideoLabelStyle();
            mInfo.label = "";
            mInfo.clarityKey = "";
            NetworkTrafficInfo videoRef = new NetworkTrafficInfo();
            videoRef.setSelectedClarity(mInfo);
            dataContainer = new VideoDataContainer();
            dataContainer.videoRef = videoRef;
            usePreloadCache = false;
            prepareSource(article.getVideoLabel());
        } else {
            // The article's embedded play info is cached first and then looked up by video id.
            PreloadManager.getInstance().cacheFromArticle(article);
            VideoDataContainer data = PreloadManager.getInstance().getCachedContainer(videoId);

            if (data != null) {
                dataContainer = data;
                // A video blocked after an earlier failure does not use the proxy cache.
                if (usePreloadCache && PreloadManager.getInstance().isBlocked(videoId)) {
                    usePreloadCache = false;
                }
            }

            if (!TextUtils.isEmpty(url)) {
                try {
                    // UTF-8 is always supported, so the catch is not expected to run.
                    prepareSource(URLDecoder.decode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            } else if (data != null) {
                loadMainVideo();
            } else {
                // The fetch type is 2 for live and 1 otherwise; the result comes back through
                // uiHandler.
                playUrlThread = new GetPlayUrlThread(uiHandler, quality, videoId, (article != null ? article.mItemId : 0), category, mIsLive ? 2 : 1, adId2, true);
                playUrlThread.start();
                if (TestEnvUtils.isDebugMode(NewMediaApplication.getInst())) {
                    Log.e("url_cache", "get url from network!");
                }
            }
        }
    }

    /**
     * Turns an http URL into the local proxy URL from AppSdk. The cache key is the video id plus
     * the clarity key, so id v1 with key 720 gives v1720, and the main and backup URLs are passed
     * as alternatives. When the proxy answers with a loopback URL, the cache info is recorded and
     * preloading starts.
     */
    private String getCachedUrl(String url) {
        // The url is returned unchanged unless it is http, the video may use the preload cache,
        // preloading is on, and the video is not live.
        if (!HttpUtils.isHttpUrl(url) || !usePreloadCache || !AppData.getInstance().isPreloadingEnabled() || mIsLive) {
            return url;
        }
        String cacheKey = videoId;
        VideoDataContainer data = dataContainer;
        Clarity video = null;
        // With no clarity only the video id is used as the key and no alternatives are passed.
        if (data != null && dataContainer.videoRef != null) {
            video = dataContainer.videoRef.getClarity();
        }
        String host1 = null;
        String host2 = null;
        String host3 = null;
        if (video != null) {
            host1 = MediaHelper.getVideoSource(video.mainUrl);
            host2 = MediaHelper.getVideoSource(video.backupUrl);
            host3 = MediaHelper.getVideoSource(video.backupUrl2);
            if (!TextUtils.isEmpty(video.clarityKey)) {
                cacheKey = cacheKey + video.clarityKey;
            }
        }
        String proxyUrl = AppSdk.getInstance().getProxyUrl(cacheKey, url,
                host1, host2, host3);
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
        if (mediaPlayer != null && clarityController != null) {
            if (playUrl != null) {
                clarityController.setPlayerCode(mediaPlayer.getMediaPlayerType(), playUrl.startsWith("http://127.0.0.1"), mediaPlayer.getMediaPlayerVersion());
            }
        }
    }

    private WeakReference<IVideoController.ISplashAdListener> mSplashAdListener;

    private boolean startAutoPlay = false;

    /**
     * Last step before playing a URL. On a mobile network with the traffic-cover setting, the
     * first call in a play shows the cover and returns without loading; later calls
     * (hasClarityChange set) go on. Then it keeps the original URL in mPlayUrl, maps it through
     * the cache proxy, creates a play config, sets the data source, arranges the toolbar and
     * queues startPlayback(true) until the surface exists.
     */
    private void prepareSource(String vid) {
        if (!hasContext()) {
            return;
        }

        // Non-http sources skip every traffic check below.
        isLocalSource = !HttpUtils.isHttpUrl(vid);

        NetworkUtils.NetworkType networkType = com.ss.android.common.util.NetworkUtils.getNetworkType(getContext());
        if (!isFinished() &&
                networkType != NetworkUtils.NetworkType.WIFI &&
                networkType != NetworkUtils.NetworkType.NONE &&
                !AppData.getInstance().isWeiboLoginPending() &&
                AppData.getInstance().getAbSettings().isUseTrafficTipCover() &&
                !hasClarityChange) {

            hasClarityChange = true;
            com.bytedance.article.common.model.video.NetworkTrafficInfo videoRef = dataContainer != null ? dataContainer.videoRef : null;
            // Without play info there is nothing to show on the cover, so loading continues.
            if (null != videoRef) {
                if (fullScreen) {
                    handleFullScreenBackClick(mediaLayout, null);
                }

                mediaLayout.dismissLoading();

                isCommentsPage = true;

                boolean isAutoPause = !canAutoPlay();
                mediaLayout.showTrafficTipCover(contextRef, videoRef, isAutoPause);

                if (!isAd() && !isLiveReplay && !mIsLive && !isSpecialArticle()) {
                    sendNetAlertShow(getContext(), isFeed ? "list" : "detail", getGroupId(), isCommentsPage);
                } else {
                    sendNetAlertShow(getContext(), "others", getGroupId(), isCommentsPage);
                }

                return;
            }
        } else if (!isFinished() && !StringUtils.isEmpty(vid) &&
                AppData.getInstance().isWeiboLoginPending() &&
                networkType != NetworkUtils.NetworkType.WIFI &&
                networkType != NetworkUtils.NetworkType.NONE &&
                AppData.getInstance().getAbSettings().isUseTrafficTipCover() &&
                !isClarityPending && dataContainer != null && dataContainer.videoRef != null &&
                !isLiveVideo() && !mShouldReportOver && !isLiveReplay) {
            // The flag-set case only shows a size toast and goes on loading.
            com.bytedance.article.common.model.video.Clarity clarity = dataContainer.videoRef.getClarity();
            mediaLayout.showTrafficTipToast(clarity.size);
        }

        // mPlayUrl keeps the URL before proxying for retries and later prepares.
        mPlayUrl = vid;
        vid = getCachedUrl(vid);
        hideControls = false;

        if (!TextUtils.isEmpty(vid) && !mIsSplashAd && !mIsLive && !isLiveReplay) {
            // A loopCount above 0 marks the config as a retry; the last argument says whether the
            // proxy is used.
            PlayConfigManager.getInstance().createPlayConfig(vid, loopCount > 0, vid.startsWith("http://127.0.0.1"));
        }

        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(vid);
            reportPlayerInfo(vid);
        }

        // Toolbar mode, checked in order: feed direct play, patch, live, chat, reload, and the
        // normal toolbar.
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

        if (adId2 > 0 && !isFeed && !StringUtils.isEmpty(adLandingUrl) && !isPatchVideo()) {
            mediaLayout.setAdGoLanding(true);
        } else {
            mediaLayout.setAdGoLanding(false);
        }

        mediaLayout.showNoSoundTip(false);
        mediaLayout.dismissCover();
        mediaLayout.setPlayerSurfaceViewSize(!hasPatchVideo);

        if (!StringUtils.isEmpty(vid)) {
            Logger.d("VideoController", "Get Video Source: " + mPlayUrl);
            // Clearing the surface flags and reattaching forces a new surface callback, which
            // hands the surface to the new player and runs the queued start.
            autoPlayFlag = false;
            autoPlayPending = false;
            mediaLayout.reattachSurface();
            mediaLayout.setPlayIcon(false, mIsLive);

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
     * The first tick comes after 800 ms; ProgressUpdater then repeats every 600 ms.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        uiHandler.postDelayed(mPositionUpdater, 800);
    }

    private void stopProgressTimer() {
        uiHandler.removeCallbacks(mPositionUpdater);
    }

    /**
     * Updates the time text and bar, saves the continue-play record while saving is on, and runs
     * the patch countdown. The countdown moves only in whole seconds: from lastAdPosition 0 to
     * position 2500 the step is 2, so adDuration and adJumpState drop by 2 and lastAdPosition
     * becomes 2500. Feed direct play skips all of this.
     */
    private void updateProgress(long position, long duration) {
        if (isFeed && isDirectPlay()) {
            return;
        }

        // adDuration is set from the first duration seen, in seconds.
        if (adDuration <= 0) {
            adDuration = (int) duration / 1000;
        }

        mediaLayout.setTimeDesc(position, duration);
        int progress = MediaHelper.timeToPercent(position, duration);
        mediaLayout.setSeekProgress(progress);
        if (mIsNoWifiNoticed) {
            com.bytedance.article.common.model.video.ContinuePlayRecord.saveRecord(videoId, position, isFeed);
        }

        // mLastPlayedTime copies the duration field, not the argument.
        if (!isPatchVideo()) {
            mLastPlayedTime = this.duration;
        }

        if (isPatchVideo()) {
            int deltaTime = (int) (position - lastAdPosition) / 1000;
            if (deltaTime > 0) {
                lastAdPosition = position;
                //don't count down less than 1s
                adDuration -= deltaTime;
                adJumpState -= deltaTime;
                // Once the skip countdown reaches zero the layout gets -1 and shows no skip timer.
                if (adJumpState > 0) {
                    mediaLayout.updateAdLeftTime((int) ((duration - position) / 1000), adJumpState);
                } else {
                    mediaLayout.updateAdLeftTime((int) ((duration - position) / 1000), -1);
                }

            }
        }
    }

    @Override
    public void setOnCloseListener(IVideoController.ICloseListener closeListener) {
        closeListenerRef = new WeakReference<>(closeListener);
    }

    /**
     * Plays the selected clarity of the main video. It restores the clarity selectors, sizes the
     * layout, sets adJumpMode 3, swaps in a new player with the clarity's socket buffer and cache
     * limit, seeds the continue-play seek and fills the statistics before calling prepareSource.
     * Without play info or a clarity nothing happens.
     */
    private void loadMainVideo() {
        if (dataContainer == null || dataContainer.videoRef == null) {
            return;
        }
        mediaLayout.handleBtnAdShowOrHide(true);
        com.bytedance.article.common.model.video.NetworkTrafficInfo videoRef = dataContainer.videoRef;
        final com.bytedance.article.common.model.video.Clarity clarity = videoRef.getClarity();
        if (clarity == null) {
            return;
        }

        mediaLayout.restoreClaritySelectByCache(clarity.clarityKey, videoRef.lowClarity,
                videoRef.mediumClarity, videoRef.highClarity);
        mediaLayout.setSelectClarityItem(clarity, null);

        mediaLayout.setVideoSize(clarity.width, clarity.height);
        lastWidth = clarity.width;
        lastHeight = clarity.height;
        adJumpMode = 3;
        mediaLayout.setIsPatchVideo(false, false);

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

        // A saved record gives the seek point only when keep-position is on.
        if (AppData.getInstance().isVideoKeepPos()) {
            Pair pair = com.bytedance.article.common.model.video.ContinuePlayRecord.getRecord(videoId);
            if (pair != null) {
                pendingSeekPosition = (Long) pair.first;
            }
        }

        // Statistics record whether a patch ad could have played and whether this is an ad, then
        // the clarity details.
        if (clarityController != null) {
            clarityController.setAdExist(canPlayPatchAd());
            clarityController.setType(isAd() ? 65537 : 65536);
            clarityName = clarity.definition;
            clarityController.setDefinition(clarity.definition);
            clarityController.setVideoSize(clarity.size);
            clarityController.setVideoUrl(clarity.mainUrl);
            clarityController.setVideoMin(clarity.videoMin);
            clarityController.setVideoMax(clarity.videoMax);
        }

        // The preload-cache flag is dropped when the clarity is not supported.
        if (usePreloadCache && !clarity.isSupported()) {
            usePreloadCache = false;
        }

        // A positive maxCacheSeconds limits the player's cache.
        if (clarity.maxCacheSeconds > 0) {
            mediaPlayer.setMediaMaxCacheSeconds(clarity.maxCacheSeconds);
        }

        String videoId = MediaHelper.getVideoSource(clarity.mainUrl);
        prepareSource(videoId);
    }

    /**
     * Plays the first patch ad whose patchType matches (1 when isPreRoll, else 2) and has a
     * clarity. It takes over adId2, logExtra2 and the landing URL, starts the skip countdown,
     * swaps in a new default-type player, logs show and play events and prepares the ad URL
     * without the cache. Returns false when patch ads are not allowed or none matches.
     */
    private boolean playPatchVideo(boolean isPreRoll) {
        if (!canPlayPatchAd()) {
            return false;
        }
        final int adMode = isPreRoll ? 1 : 2;
        mediaLayout.handleBtnAdShowOrHide(false);
        for (int i = 0; i < dataContainer.videoAdRefList.size(); i++) {
            com.bytedance.article.common.model.video.VideoAdRef videoAdRef = dataContainer.videoAdRefList.get(i);
            if (videoAdRef != null && videoAdRef.patchType == adMode && videoAdRef.clarity != null) {

                mediaLayout.setVideoSize(videoAdRef.clarity.width, videoAdRef.clarity.height);
                lastWidth = videoAdRef.clarity.width;
                lastHeight = videoAdRef.clarity.height;
                adJumpMode = adMode;
                hasPatchVideo = true;

                adId2 = videoAdRef.adId;
                logExtra2 = videoAdRef.logExtra;
                adLandingUrl = videoAdRef.openUrl;
                adJumpState = videoAdRef.skipSeconds;
                mediaLayout.setIsPatchVideo(true, adJumpState == -1);
                mediaLayout.updateAdLeftTime(videoAdRef.durationSeconds, adJumpState);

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
                adEventExtra = new JSONObject();
                try {
                    if (!StringUtils.isEmpty(logExtra2)) {
                        adEventExtra.put("log_extra", logExtra2);
                    }
                } catch (JSONException e) {
                    //ignore
                }
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "show", adId2, 0, adEventExtra, 0);
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", isFeed ? "feed_play" : "detail_play", adId2, 0, adEventExtra, 0);
                if (article != null) {
                    if (adId2 > 0) {
                        AppDownloadUtils.sendAdsStats(article.adVideoClickTrackUrls, NewMediaApplication.getInst(), adId2, logExtra2, false);
                        AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                    }
                }
                usePreloadCache = false;
                if (clarityController != null) {
                    clarityController.setType(isPreRoll ? 196608 : 196609);
                }

                String videoId = MediaHelper.getVideoSource(videoAdRef.clarity.mainUrl);
                prepareSource(videoId);
                return true;
            }
        }
        return false;
    }

    /**
     * Patch ads need a non-empty list, WiFi, no earlier play click and no feed direct play.
     */
    private boolean canPlayPatchAd() {
        return dataContainer != null && dataContainer.videoAdRefList != null &&
                dataContainer.videoAdRefList.size() > 0 &&
                !hasClickedPlay && com.ss.android.common.util.NetworkUtils.isWifi(NewMediaApplication.getInst()) && !isDirectPlay();
    }

    /**
     * True when a patch of type 2 with a clarity exists, that is, one that plays after the main
     * video.
     */
    private boolean hasEmbeddedAd() {
        if (dataContainer != null && dataContainer.videoAdRefList != null &&
                dataContainer.videoAdRefList.size() > 0) {

            for (int i = 0; i < dataContainer.videoAdRefList.size(); i++) {
                com.bytedance.article.common.model.video.VideoAdRef videoAdRef = dataContainer.videoAdRefList.get(i);
                if (videoAdRef != null && videoAdRef.patchType == 2 && videoAdRef.clarity != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when a patch ad times out: a patch before the main video gives way to it; otherwise
     * the end is handled by handleVideoOver(-1).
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
     * Checks live status before playing. Missing streams, or status 0, 1 or 2, show an error and
     * return false. Any other status plays the main stream, or the backup, with a type 1 player
     * and no cache. Non-live plays and destroyed components return false.
     */
    private boolean playLiveVideo() {
        Context context = contextRef.get();
        if (context instanceof IComponent && mIsLive) {
            if (((IComponent) context).isDestroyed()) {
                return false;
            }

            if (dataContainer == null || dataContainer.liveVideoRef == null
                    || (dataContainer.liveVideoRef.mainStream == null && dataContainer.liveVideoRef.backupStream == null)) {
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
                final com.bytedance.article.common.model.video.LiveVideoRef liveVideoRef = (dataContainer.liveVideoRef.mainStream != null)
                        ? dataContainer.liveVideoRef.mainStream : dataContainer.liveVideoRef.backupStream;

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

                usePreloadCache = false;
                prepareSource(liveVideoRef.url);
                return true;
            }
        }
        return false;
    }

    /**
     * True while a patch before the main video plays, since the main video follows, or when the
     * main video is followed by a type 2 patch.
     */
    @Override
    public boolean hasNextVideo() {
        if (adJumpMode == 1) {
            return true;
        }
        return adJumpMode == 3 && hasEmbeddedAd();
    }

    /** 播放结束（或出错）后的处理，error 为播放器返回的错误码 */
    private void handleVideoOver(int error) {
        if (mediaLayout != null) {
            mediaLayout.setKeepScreenOnIfNeed(false);
        }
        // 播放未初始化完成，清空当前可恢复点
        if (!isPlayerPrepared) {
            ContinuePlayRecord.clear(videoId);
        }
        DetailPresenter detailCallback =
            detailCallbackRef == null ? null : detailCallbackRef.get();
        if (!isFeed && detailCallback != null) {
            detailCallback.setLoading(true);
        }
        // A destroyed component stops all end handling.
        if (hasContext()) {
            Context context = contextRef.get();

            if (context instanceof IComponent && mediaLayout != null) {
                if (((IComponent)context).isDestroyed()) {
                    return;
                }

                //Next_Ref是要连播的视频信息
                CellRef next_ref = null;
                if (mAutoPlayFeed != null) {
                	next_ref = mAutoPlayFeed.getNextCellRef();
                }  
                
                mediaLayout.setArticle(article);
                // Detail full screen with a helper-provided next video keeps full screen and only
                // clears overlays.
                if (!isFeed && !mIsLive
                    && !hasNextVideo()  
                    && mAdHelper != null
                    && mAdHelper.checkNextVideo(fullScreen, isAd(),mThirdPartnerGuide)
                    && fullScreen){
                    mAdHelper.dismissOverlays(mediaLayout, false);
                } else {
                    // Without the full-screen auto-next setting, no next cell is offered from full
                    // screen.
                    if (fullScreen && !AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()) {
                    	next_ref = null;
                    }
                    if (fullScreen && (!hasNextVideo() || mThirdPartnerGuide != null)) {
                        // A feed that will auto-play the next cell stays in full screen and only
                        // clears popups.
                        if (AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()
                                && AppData.getInstance().getAbSettings().isListAutoPlayNext() && isFeed && !mIsLive && !isLiveReplay && !mIsLiveReplay && next_ref!=null && !isAd() ) {
                            if (mediaLayout != null) {
                                mediaLayout.dismissVolume();
                                mediaLayout.dismissTouchProgress();
                                mediaLayout.dismissBrightness();
                            }
                        } else {
                            // 退出全屏
                            fullScreen = false;
                            if (!isFeed && detailCallback != null) {
                                detailCallback.setVisible(fullScreen);
                            }
                            if (mediaLayout != null) {
                                mediaLayout.exitFullScreen(playerContainer);
                            }
                            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
                            IVideoFullscreen fscreen = (fullscreenRef == null ? null : fullscreenRef.get());
                            if (fscreen != null) {
                                fscreen.onFullscreen(fullScreen);
                            }
                            if (mPlayStatsReporter != null) {
                                if (isLiveReplay || mIsLiveReplay) {
                                    mPlayStatsReporter.sendLegacyEvent(
                                      isFeed ? "feed_fullscreen_exit_normal"
                                        : "detail_fullscreen_exit_normal",liveId, isLiveReplay);
                                } else {
                                    mPlayStatsReporter.sendEvent(isFeed ? "feed_fullscreen_exit_normal"
                                        : "detail_fullscreen_exit_normal");
                                }
                            }

                        }
                    }
                }
                                
                // 下面的代码都是在设置VideoLayout的显示结构。
                mediaLayout.disableAutoRotate();

                stopProgressTimer();
        

                // A patch before the main video keeps the patch panel mode so the main video
                // follows in it.
                if (adJumpMode != 1) {
                    mediaLayout.setIsPatchVideo(false, false);
                }
                mediaLayout.setPlayIcon(true, mIsLive);
                if (isFeed && isDirectPlay()) {
                    mediaLayout.showNoSoundTip(false);
                } else {
                    mediaLayout.setSeekProgress(100); 
                    mediaLayout.setTimeDesc(mLastPlayedTime, mLastPlayedTime);
                    mediaLayout.removeDismissToolBarMsg();
                    // third partner guide
                    if (mThirdPartnerGuide != null
                            && !TextUtils.isEmpty(mThirdPartnerGuide.packageName)
                            && !TextUtils.isEmpty(mThirdPartnerGuide.openUrl)
                            && !TextUtils.isEmpty(mThirdPartnerGuide.downloadUrl)) {
                        boolean showJump = false;
                        // When the target app is installed, the open image and player_show_jump
                        // are used; otherwise the download image and player_show_download.
                        if (AppInstallUtils.isLivePackage(mThirdPartnerGuide.packageName)) {
                            if (AppInstallUtils.isAppInstalled(NewMediaApplication.getInst())) {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.openImageUrl);
                                showJump = true;
                            } else {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.downloadImageUrl);
                            }
                        } else {
                            if (ToolUtils
                                    .isInstalledApp(NewMediaApplication.getInst(),mThirdPartnerGuide.packageName)) {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.openImageUrl);
                                showJump = true;
                            } else {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.downloadImageUrl);
                            }
                        }
                        IThirdPartnerListner listener =
                            mThirdPartnerListenerRef == null ? null : mThirdPartnerListenerRef.get();
                        if (listener != null) {
                            listener.onShowEvent(
                              showJump ? "player_show_jump"
                                : "player_show_download");
                        }
                        mediaLayout.showToolBar(true, true, false);
                    } else {
                        mediaLayout.setThirdImageUrl(null);
                        if (hasPatchVideo) {
                            mediaLayout.showToolBar(true, false, !isPatchVideo());
                        } else {
                            mediaLayout.showToolBar(true);
                        }
                    }
        
                    mediaLayout.dismissLoading();
                    mediaLayout.trySetTitleVisiable(isFeed);
                }

                //直播标志等
                if (mIsLive) {
                    mediaLayout.showLiveError(context.getResources()
                            .getString(R.string.live_video_error_end), !isFeed);
                }
        
                if (!isPlayerPrepared && article != null && article.mGroupId > 0) {
                    if (isFeed) {
                        View childView =
                            mContainerViewRef == null ? null : mContainerViewRef.get();
                        mediaLayout.showRelatedVideo(getBindedTag(),childView);
                        if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI()
                                && adId2 <= 0 && !mIsLive && !mIsSplashAd) {
                            if (!AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                                mediaLayout.showNewCover(article);
                            } else if ((isFullScreen() || !isFeed || article == null || hasNextVideo() || mIsLive
                                    || handler == null || ImageSizeHelper.getImageRatio(article, true) != -1.0f || isLiveReplay || mIsLiveReplay || isAd() || article.hasUgcOrHuoshanSource()
                                    || !AppData.getInstance().getAbSettings().isListAutoPlayNext())
                                    &&
                                    !(isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null  && !isLiveReplay && !mIsLiveReplay && !isAd() && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()
                                            && AppData.getInstance().getAbSettings().isListAutoPlayNext())) {
                                mediaLayout.showNewCover(article);
                            }
                        } else {
                            if (adId2 > 0) {
                                mediaLayout.showAdCover(article, contextRef, true);
                            }
                        }
                    } else {
                        // Detail covers appear only when no trailing patch is still to come and
                        // auto play is allowed.
                        boolean patchNotPlayedYet = adJumpMode == 2 || (adJumpMode == 3 && !hasEmbeddedAd());
        
                        // 是否可以自动播放
                        if (patchNotPlayedYet && (mAdHelper == null || mAdHelper.isAutoPlayEnabled())) {
                            mediaLayout.showCover(article.largeImage, isFeed);
        
                            if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI()
                                    && adId2 <= 0
                                    && !mIsLive && !mIsSplashAd) {
                                if (!AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
                                    mediaLayout.showNewCover(article);
                                } else if (mAdHelper != null && !hasNextVideo() && !isFeed
                                        && !mIsLive
                                        && ItemFlags.isDetailValid(article) && mThirdPartnerGuide == null
                                        && !(isAd() && !isPatchVideo())) {
                                } else {
                                    mediaLayout.showNewCover(article);
                                }
                            } else {
                                if (adId2 > 0) {
                                    mediaLayout.showAdCover(article, contextRef, true);
                                }
                            }
                        }
                    }
                }
                
                // From here on the end cover counts as shown, which silences break events and
                // saving on a later release.
                hasAdCover = true;
                long patchDelayMills = 0;
                if (clarityController != null) {
                  if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                  }
                  clarityController.setVideoPosition(0);
                  clarityController.setVideoDuration(mediaPlayer.getDownloadSize());
                  // Ending more than 2000 short of the duration is recorded as a rebuffer.
                  if (duration - currentPosition2 > 2000) {
                    clarityController.markRebuffer();
                  }
                  JSONObject result = clarityController.finishAndGetJson(isPlayerPrepared);
                  // The statistics' vt value becomes the ad-leave delay given to the main video's
                  // session after a type 1 patch.
                  if (result != null && result.has("vt")) {
                    try {
                      patchDelayMills = result.getLong("vt");
                    } catch (Exception e) {
                      //Ignore
                    }
                  }
                }
                // A prepared player that ended gets one reload on WiFi through getRetryPlayUrl;
                // playVideo raises mCoverType so the next end gives up. Without a URL, an error
                // toast with a code chosen by network state and the error value is shown, the
                // video is blocked from the proxy cache, and the media is released.
                if (isPlayerPrepared) {
                    String retryUrl = getRetryPlayUrl();  //重新加载视频源
                    if (!StringUtils.isEmpty(retryUrl)) {
                        playVideo(retryUrl);  
                        return;
                    } else {  //重新加载视频源失败
                        String msg;
                        if (!com.ss.android.common.util.NetworkUtils.isNetworkAvailable(context)) {
                            msg = context.getString(R.string.video_mobile_codec_error)
                              + "-977";
                        } else if (error == -10000) {
                            msg = context.getString(R.string.video_mobile_codec_error)
                              + "-976";
                        } else {
                            msg = context.getString(R.string.video_mobile_codec_error)
                              + "-975";
                        }
                        
                        if (dataContainer != null) {
                            if (!StringUtils.isEmpty(videoId)) {
                                usePreloadCache = false;
                                PreloadManager
                                  .getInstance()
                                  .blockUrl(videoId);
                            }
                        }
                        ToastUtils.showToast(context,
                                msg,
                                context.getResources().getDrawable(R.drawable.close_popup_textpage));
                        
                        doReleaseMedia(false, true);
                    }
                }
                
                if (mPlayStatsReporter != null) {
                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        mPlayStatsReporter.sendEvent(isFeed ? "feed_over" : "detail_over");
                    }
                    if (isFeed && isDirectPlay() && enterDetail) {
                        mPlayStatsReporter.sendEvent("feed_over");
                    }
                }
        
                JSONObject extraObject = new JSONObject();
                try {
                    if (mPlayStartTime > 0) {
                        mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                        mPlayStartTime = 0;
                    }
                    // An open pause interval is added to mPlaybackTime, which is subtracted from
                    // the reported duration.
                    if (mPauseStartTime > 0) {
                        mLastPauseDuration = System.currentTimeMillis() - mPauseStartTime;
                        mPlaybackTime += mLastPauseDuration;
                        mPauseStartTime = 0L;
                    }
                    extraObject.put("duration", mPlayDuration - mPlaybackTime);
                    if (hasAdCover) {
                        extraObject.put("percent", 100);
                    } else {
                        extraObject.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                    }
                    extraObject.put("small_play_time", mPlaybackTime);
                    extraObject.put("log_extra", logExtra2);
                    if (article != null && article.videoSubjectId > 0) {
                        extraObject.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (Exception e1) {
                    //Ignore
                }

                ISplashAdListener splashAdListener   =
                    (mSplashAdListenerRef == null ? null : mSplashAdListenerRef.get());
                if (splashAdListener != null) {
                    splashAdListener.onComplete(mPlayDuration,
                      MediaHelper.timeToPercent(currentPosition2, duration));
                }
                if (adId2 > 0 ) {
                    // Splash ads send splash_ad play_over; other ads send feed or detail over
                    // events with their track URLs.
                    if (!mIsSplashAd) {
                        if (!isFeed || (isFeed && !isDirectPlay())) {
                            if (isPatchVideo()) {
                                MobAdClickCombiner.onAdEvent(context,"embeded_ad", isFeed ? "patch_feed_over" : "patch_detail_over",
                                  adId2, 0, extraObject, 0);
                            } else {
                                MobAdClickCombiner.onAdEvent(context, "embeded_ad", isFeed ? "feed_over" : "detail_over",
                                  adId2, 0, extraObject, 0);
                            }
                        }

                        if (isFeed && isDirectPlay() && enterDetail) {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                              isPatchVideo() ? "patch_feed_over" : "feed_over",
                              adId2, 0, extraObject, 0);
                        }

                        if (article != null) {
                            AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList, NewMediaApplication
                              .getInst(), adId2, logExtra2, false);
                            if (mPlayDuration - mPlaybackTime > article.effectivePlayTime) {
                                AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList,
                                  NewMediaApplication.getInst(), adId2, logExtra2,
                                  false);
                            }
                        }
                    } else {
                        JSONObject extraJson = null;

                        try {
                            extraJson = new JSONObject();
                            extraJson.put("log_extra", logExtra2);
                            extraJson.put("duration", mPlayDuration);
                            extraJson.put("percent", MediaHelper.timeToPercent(mPlayDuration, duration));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Mob Splash Ad Event
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                          "splash_ad", "play_over", adId2, 0, extraJson, 3);
                    }
                }

                try {
                    extraObject
                      .put("position", isFeed ? "list" : "detail");
                } catch (JSONException e) {
                    //Ignore
                }
                if (article != null) {
                    try {
                        extraObject.put("item_id", article.mItemId);
                        extraObject.put("aggr_type", article.mAggrType);
                    } catch (JSONException e) {
                        //Ignore
                    }
                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        if (!isAutoPlayActive()) {
                            try {
                                extraObject.put("version_type", "high");
                            } catch (JSONException e) {
                                //Ignore
                            }
                            if(article != null && article.videoType == 4 && extraParams != null) {
                                if(extraObject != null) {
                                    Iterator<String> keys = extraParams.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        try {
                                        	extraObject.put(key, extraParams.get(key));
                                        } catch (JSONException e) {
                                            //Ignore
                                        }
                                    }
                                }
                            }
                            
                            MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                              "video_over", getCategoryLabel("click"),
                              article.mGroupId, adId2,
                              extraObject);

                        } else {
                            if (!isFeed && mAdHelper != null) {
                                mAdHelper.reportVideoAutoOver(contextRef == null ? null :contextRef.get(),
                                        getCategoryLabel("click"),
                                        article.mGroupId,
                                        adId2,
                                        extraObject);
                            }
                        }
                        sendScreenEvent("video_over",
                                "group_id",
                                String.valueOf(article.mGroupId),
                                "item_id",
                                String.valueOf(article.mItemId),
                                "duration",
                                String.valueOf(mPlayDuration - mPlaybackTime),
                                "percent",
                                String.valueOf(MediaHelper.timeToPercent(currentPosition2,
                                        duration)),
                                "position",
                                isFeed ? "list" : "detail",
                                "video_subject_id",
                                String.valueOf(article.videoSubjectId > 0 ? article.videoSubjectId : 0));
                    }
                    
                    if (mShouldReportOver) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("duration", mPlayDuration);
                            object.put("percent",
                              MediaHelper.timeToPercent(currentPosition2, duration));
                            object.put("log_extra", logExtra2);
                            object.put("position", isFeed ? "list" : "detail");
                            object.put("item_id", article.mItemId);
                            if (article.videoSubjectId > 0) {
                                object.put("video_subject_id", article.videoSubjectId);
                            }
                        } catch (Exception e3) {
                            //Ignore
                        }
                        // Labels: a feed video after entering the detail page gives
                        // feed_back_play_over, other feed videos feed_play_over, detail plays
                        // auto_detail_play_over.
                        String label = isFeed ?
                          (enterDetail ?
                            "feed_back_play_over"
                            : "feed_play_over")
                          : "auto_detail_play_over";
                        if (adId2 > 0) {
                            MobAdClickCombiner.onAdEvent(context, "embeded_ad",
                              label, adId2, 0,
                              object,0);
                        } else {
                            try {
                                if (hasAdCover) {
                                    object.put("percent", 100);
                                }
                            } catch (Exception e) {
                                //Ignore
                            }
                            MobClickCombiner.onEvent(context, "video_over",
                              label, article.mGroupId, 0,
                              object);
                        }
                        sendScreenEvent("video_over",
                                "group_id",
                                String.valueOf(article.mGroupId),
                                "item_id",
                                String.valueOf(article.mItemId),
                                "duration",
                                String.valueOf(mPlayDuration - mPlaybackTime),
                                "percent",
                                String.valueOf(MediaHelper.timeToPercent(currentPosition2,
                                        duration)),
                                "position",
                                isFeed ? "list" : "detail",
                                "video_subject_id",
                                String.valueOf(article.videoSubjectId > 0 ? article.videoSubjectId : 0));
                        // 记录关联点击日志
                        if (isFeed && enterDetail) {
                            // from feed
                            MobClickCombiner.onEvent(context,
                              "video_over", getCategoryLabel("click"),
                              article.mGroupId,
                              adId2, extraObject);
                        }
                    }
                }
                if (mAutoPlayGroupId != 0) {
                    if (article != null && mAutoPlayGroupId == article.mGroupId) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("duration", mPlayDuration);
                            // 如果播放结束，则统计100
                            object.put("percent", 100);
                            object.put("version_type", "high");
                            object.put("item_id", article.mItemId);
                            object.put("position", "list");
                        } catch (Exception e) {
                            //Ignore
                        }
                        MobClickCombiner.onEvent(context, "video_auto_over",
                          mCellRef != null ? ("click_" + mCellRef.category) : "", article.mGroupId,
                          article.mItemId, object);
                    }
                    mAutoPlayGroupId = 0;
                }

                // Feed videos that qualify for auto-next show the next cell's end cover; in full
                // screen this returns before the segment hand-off below.
                if (isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null && !isLiveReplay && !mIsLiveReplay && !isAd() && !article.hasUgcOrHuoshanSource() && ImageSizeHelper.getImageRatio(article,true) == -1.0f && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()
                        && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                    return;
                 } else if (!isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null && ImageSizeHelper.getImageRatio(article, true) == -1.0f && !isLiveReplay && !mIsLiveReplay && !isAd() && !article.hasUgcOrHuoshanSource() && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                }
                if (isLiveReplay) {
                    JSONObject modal = new JSONObject();
                    try {
                        if (adId > 0) {
                            modal.put("duration", mPlayDuration);
                            modal.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            modal.put("live_status", liveStatus);
                            modal.put("log_extra", logExtra);
                            modal.putOpt("is_ad_event", "1");
                            MobClickCombiner.onEvent(context, "embeded_ad", "detail_over",
                              adId, 0, modal);
                        } else {
                            modal.put("item_id", liveId);
                            modal.put("duration", mPlayDuration);
                            modal.put("is_video_live_replay", 0);
                            MobClickCombiner.onEvent(context,
                              "video_over",
                              "click_unknow",
                              liveId, 0,
                              modal);
                        }
                    } catch (Exception e2) {
                        //Ignore
                    }
                }

                if (mIsLiveReplay) {
                    JSONObject modal = new JSONObject();
                    try {
                        if (adId > 0) {
                            modal.put("duration", mPlayDuration);
                            modal.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            modal.put("live_status", liveStatus);
                            modal.put("log_extra", logExtra);
                            modal.putOpt("is_ad_event", "1");
                            MobClickCombiner.onEvent(context, "embeded_ad", "detail_over",
                              adId, 0, modal);
                        } else {
                            modal.put("item_id", liveId);
                            modal.put("duration", mPlayDuration);
                            modal.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            modal.put("is_video_live_replay", 1);
                            MobClickCombiner.onEvent(context,
                              "video_over",
                              "click_unknow",
                              liveId, 0,
                              modal);
                        }
                    } catch (Exception e2) {
                        //Ignore
                    }
                }

                if ( (isDirectPlay() && isFeed) ) {
                    mPlayDuration = 0;
                    mPlaybackTime = 0;
                }
                
                // Segment hand-off by adJumpMode.
                if (adJumpMode == 1) {
                    resetPlayer(false);
                    mPlayDuration = 0;
                    mPlaybackTime = 0;
                    if (clarityController != null) {
                      // The main video's statistics session restarts and carries the ad-leave
                      // delay.
                      clarityController.begin(videoId);
                      clarityController.setAdLeave(patchDelayMills);
                    }
                    
                    if (article != null) {
                        usePreloadCache = canUsePreloadCache(article);
                    }
                    // 播放正片
                    loadMainVideo();
                } else if (adJumpMode == 3){
                    // After the main video, a type 2 patch plays if one exists; otherwise the
                    // timer stops.
                    if (hasEmbeddedAd()) {
                        resetPlayer(false);
                        mPlayDuration = 0;
                        mPlaybackTime = 0;
                        
                        if (clarityController != null) {
                          clarityController.begin(videoId);
                        }
                        playPatchVideo(false);
                    } else {
                        stopProgressTimer();
                        mIsAutoPlayStarted = false;
                    }
                } else if (adJumpMode == 2) {
                  // Mode 2 ends the patch after the main video: the player is released and every
                  // per-segment field is reset.
                  if (mAutoPlayFeed != null) {
                    mAutoPlayFeed.getNextCellRef();
                  }
        
                  if (isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null  && !isLiveReplay && !mIsLiveReplay && !isAd() && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()
                          && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                    return;
                  } else if (!isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null  && !isLiveReplay && !mIsLiveReplay && !isAd() && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                  }
        
                  if (mediaPlayer != null) {
                    mediaPlayer.release();
                  }
                  stopProgressTimer();
                  mPlayDuration = 0;
                  mPlayStartTime = 0;
                  currentPosition2 = 0;
                  duration = 0;
                  hasAdCover = false;
                  autoPlayStarted = false;
                  isPlayerPrepared = false;
                  currentPosition = 0;
                  mIsSeeking = false;
                  pendingSeekPosition = -1;
                  lastHeight = 0;
                  lastWidth = 0;
                  adJumpMode = -1;
                  hasPatchVideo = false;
                  lastAdPosition = 0;
                  adDuration = 0;
                  adJumpState = 0;
                  adId2 = 0;
                  mIsAutoPlayStarted = false;
        
                  resetPlayState();
                  clearPendingTasks();
                } else {
                    // clear video timer
                    mPlayDuration = 0;
                    mPlaybackTime = 0;
                }
                
                // Detail auto-next: the helper decides what follows a finished detail video.
                if (mAdHelper != null && !hasNextVideo() && !isFeed && !mIsLive && ItemFlags.isDetailValid(article)
                        && mThirdPartnerGuide == null
                        && !(isAd() && !isPatchVideo())) {
                    mAdHelper.onVideoCompleted(VideoController.this, context,
                      fullScreen);
                }
                // Chat plays that never prepared report completion, and the layout's player is
                // released.
                if (isLiveReplay || mIsLiveReplay) {
                    if (!isPlayerPrepared) {
                        mChatLiveListener.onComplete();
                    }
                    mediaLayout.releaseMediaPlayer();
                }
            }
        }
    }

    private static final int MSG_VIDEO_STATE_CHANGE = 302;

    private static final int MSG_PLAYER_INFO         = 304;

    private static final int MSG_DURATION_UDPATE = 108;

    private static final int MSG_CURRENT_POSITION_UPDATE = 109;

    private static final int MSG_FETCH_VIDEO_DATA = 10;

    private static final int MSG_FETCH_VIDEO_FAIL = 11;

    private String searchUrl;

    private boolean mHasPlayError = false;

    private boolean mReleased = false;

    private int mRetryCount = 0;

    private boolean mHasStarted = false;

    private String mErrorMessage = null;

    /**
     * No URL once a reload has already happened (mCoverType 1 or more).
     */
    private String getRetryPlayUrl() {
        if (mCoverType >= 1) {
            return null;
        }

        return getWifiPlayUrl();
    }

    // 获取 WiFi 播放地址
    private String getWifiPlayUrl() {
        // Unless fix flag 32 is set, a video that has already started is not reloaded.
        if ((!VideoFixFlags.isVideoFixFlag32Set() && autoPlayStarted)) {
            return null;
        }

        if (!com.ss.android.common.util.NetworkUtils.isWifi(NewMediaApplication.getInst())) {
            return null;
        }
        // Prefers the main URL (loopCount 1), else the backup (loopCount 2); null when both are
        // empty or over mobile data.
        if (mCoverType < 1 && dataContainer != null && dataContainer.videoRef != null && dataContainer.videoRef.getClarity() != null) {
            if (StringUtils.isEmpty(dataContainer.videoRef.getClarity().mainUrl) && StringUtils.isEmpty(dataContainer.videoRef.getClarity().backupUrl)) {
                return null;
            }

            if (!StringUtils.isEmpty(dataContainer.videoRef.getClarity().mainUrl)) {
                loopCount = 1;
                return dataContainer.videoRef.getClarity().mainUrl;
            } else {
                loopCount = 2;
                return dataContainer.videoRef.getClarity().backupUrl;
            }
        }
        return null;
    }

    /**
     * Hits the third-party monitor URL once per play request, only for non-ad articles that have
     * one.
     */
    private void sendTrackUrlIfNeeded() {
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
        // Dispatches player and fetch messages. Nothing is handled without a context or a layout,
        // and when the context is not active a state-change message only releases the player.
        if (!hasContext()) {
            return;
        }

        Context context = contextRef.get();

        if (mediaLayout == null || msg == null) {
            return;
        }
        if (!ComponentUtil.isActive(context)) {
            if (msg.what == VideoController.MSG_VIDEO_STATE_CHANGE) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            return;
        }

        switch (msg.what) {

            // Message 305 sets autoPlayStarted, clears the error value, removes the retry task and
            // resets loopCount. On versions below 4.2 (autoPlayFlag2 false) it also starts the
            // play timer, sends the splash play event, starts the progress timer and hides loading
            // a second later.
            case 305:
                autoPlayStarted = true;
                mErrorWhat = 0;
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(mRetryTask);
                    loopCount = 0;
                    if (!autoPlayFlag2) {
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
            // A state change ends the segment through handleVideoOver.
            case MSG_VIDEO_STATE_CHANGE:
                handleVideoOver(msg.what);
                break;
            case 306:
                if (mediaLayout != null) {
                    mediaLayout.dismissLoading();
                }
                break;
            // Fetch failures show a toast whose code follows the error kind (time out, api fail,
            // empty response, other), then the retry view, and close the statistics session. Chat
            // live streams only report status 0 to the listener.
            case MSG_FETCH_VIDEO_FAIL:
                Bundle bundle = msg.getData();
                String error1 = bundle.getString("error1");
                String error2 = bundle.getString("error2");
                String url = bundle.getString("url");

                String desc = bundle.getString("data_error1");
                String descExtra = bundle.getString("data_error2");

                if (isLiveReplay) {
                    if (mChatLiveListener != null) {
                        mChatLiveListener.onGetChatLiveStatus(0);
                    }
                    return;
                }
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

                if (clarityController != null) {
                    clarityController.markEnd();
                    clarityController.setApiError(url, error1, error2, desc, descExtra);
                    clarityController.send();
                }
                break;

            // Fetched play info: live goes to playLiveVideo, chat to the status check, and others
            // try a type 1 patch first and then the main video. API errors in the bundle are
            // recorded in either case.
            case MSG_FETCH_VIDEO_DATA:
                if (!isPlayEnabled()) {
                    return;
                }

                Bundle data = msg.getData();
                if (!StringUtils.isEmpty(data.getString("video_id"))) {
                    if (clarityController != null) {
                        clarityController.markApiTime();
                    }

                    if (msg.obj instanceof VideoDataContainer) {
                        dataContainer = (VideoDataContainer) msg.obj;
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
            // Position replies from ProgressUpdater update the bar and may send the track URL.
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
            // Message 301 carries the buffered percent in obj; at 90 or more the first-buffer mark
            // is set.
            case 301:
                sendTrackUrlIfNeeded();

                if (!mIsSeeking && clarityController != null) {
                    mIsSeeking = clarityController.startIfUnsupported();
                    // Below 4.2 the load time is logged at the first update of this kind.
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
                    if (clarityController != null && bufferCachePercent >= 90) {
                        clarityController.markBufferFirst();
                        clarityController.setVideoDuration(mediaPlayer.getDownloadSize());
                    }
                    mediaLayout.setSeekSecondaryProgress(bufferCachePercent);
                }
                break;
            // Player info: buffering start closes the play interval and shows loading; buffering
            // end, or on 4.2 and later the first rendered frame, reopens it and hides loading. The
            // first of those after a request also logs go_start_play with load_time.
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

                    if (TestEnvUtils.isDebugMode(context) && AppData.getInstance().isVideoShowToast() && !hasReported) {
                        if (clarityController != null) {
                            hasReported = clarityController.showDebugToast();
                        }
                    }
                }
                if (getContext() != null && getContext() instanceof VideoProblemActivity) {
                    ((VideoProblemActivity) getContext()).updatePlayInfo(clarityController.getPlayDuration(), localUrl);
                }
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

            // Message 303 reports a player error with what and extra in arg1 and arg2. It records
            // them, sends break events and the over events a normal end would send, tells splash
            // and chat listeners, then sets the play time back to zero.
            case 303:
                int what = msg.arg1;
                int extra = msg.arg2;
                mErrorMessage = "Error: (" + what + "," + extra + ")";
                mErrorWhat = what;
                Logger.e(TAG, mErrorMessage);
                if (Logger.debug() && AppData.getInstance().isVideoShowToast()) {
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
                    if (mPlayStartTime > 0) {
                        mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                        mPlayStartTime = 0;
                    }

                    if (mPauseStartTime > 0) {
                        mLastPauseDuration = System.currentTimeMillis() - mPauseStartTime;
                        mPlaybackTime += mLastPauseDuration;
                        mPauseStartTime = 0;
                    }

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

                try {
                    params.put("position", isFeed ? "list" : "detail");
                } catch (JSONException e) {
                    // do nothing
                }
                if (adId2 > 0) {
                    if (article != null) {
                        AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList, NewMediaApplication.getInst(),
                                adId2, logExtra2, false);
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
                        jsonObject.put("is_video_live_replay", isLiveReplay ? 0 : 1);
                    } catch (JSONException ignored) {
                    }

                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", "click_unknow", liveId, 0, jsonObject);
                }


                if (clarityController != null) {
                    clarityController.setVideoPosition(0);
                    clarityController.setVideoDuration(mediaPlayer.getDownloadSize());
                }
                mPlayDuration = 0;
                mPlaybackTime = 0;
                break;
            default:
                break;
        }
    }

    private static final long PROGRESS_UPDATE_FREQUENCY = 600;

    private WeakReference<View> viewRef;

    /**
     * Tasks waiting for a surface. runPendingTasks runs them, and the release paths clear them.
     */
    private ArrayList<Runnable> mPendingTasks;

    /* 正在执行等待中的任务，防止重入 */
    private boolean mIsDetailFullScreen;

    private void queueRunnable(Runnable runnable) {
        if (mPendingTasks == null) {
            mPendingTasks = new ArrayList<>();
        }
        mPendingTasks.add(runnable);
    }

    /**
     * Runs a copy of the queue so tasks may add more, then clears the whole queue, including tasks
     * added during the run. mIsDetailFullScreen blocks reentry while running.
     */
    private void runPendingTasks() {
        if (mIsDetailFullScreen) {
            return;
        }
        if (mPendingTasks != null && !mPendingTasks.isEmpty()) {
            mIsDetailFullScreen = true;
            Iterator<Runnable> iterator = (new ArrayList<>(mPendingTasks)).iterator();

            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                runnable.run();
            }
            mPendingTasks.clear();
            mIsDetailFullScreen = false;
        }
    }

    private void clearPendingTasks() {
        if (mPendingTasks != null && !mPendingTasks.isEmpty()) {
            mPendingTasks.clear();
        }
    }

    /**
     * Runs at once when the layout's surface is valid and a surface has been reported; otherwise
     * queues until surfaceCreated or surfaceTextureCreated. A null task is ignored.
     */
    public void runWhenReady(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (mediaLayout.isSurfaceViewValid() && autoPlayPending) {
            runnable.run();
        } else {
            queueRunnable(runnable);
        }
    }

    @Override
    public int getPct() {
        return MediaHelper.timeToPercent(currentPosition2, duration);
    }

    /**
     * Plays a chat live or replay stream from a URL with a type 1 player and no cache.
     * isChatVideoLive selects the live or replay flags and layout mode. The chat ad play event is
     * sent once per controller. Returns false without a context or URL.
     */
    public boolean playChatLiveVideo(final String urlSource,
                                     final int w, final int h, final boolean isChatVideoLive) {

        Logger.d("VideoController", "livechat videoUrl is " + urlSource);
        if (hasContext() && !StringUtils.isEmpty(urlSource)) {
            if (isVideoVisible()) {
                doReleaseMedia(true, true);
            }

            isLiveReplay = isChatVideoLive;
            mIsLiveReplay = !isChatVideoLive;

            mediaLayout.disableAutoRotate();
            mediaLayout.initViewForChatLive();


            if (isLiveReplay) {
                mediaLayout.setIsChatVideoLive(true);
                mediaLayout.updateChatLiveStatus("直播中");
            } else if (mIsLiveReplay) {
                mediaLayout.setIsChatVideoReview(true);
            }

            // The stream counts as a main video so continue-play saving and the seek rules for
            // mode 3 apply.
            adJumpMode = 3;
            duration = -1;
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
            mediaLayout.showMediaPlayer(playerContainer);
            mediaLayout.showChatLiveView(isChatVideoLive);
            mediaLayout.showLoading();

            try {
                usePreloadCache = false;
                prepareSource(urlSource);
                JSONObject extraStats = new JSONObject();
                extraStats.put("item_id", liveId);
                extraStats.put("is_video_live_replay", isLiveReplay ? 0 : 1);
                MobClickCombiner.onEvent(contextRef.get(), "video_play",
                        "click_unknow", liveId, 0, extraStats);

            } catch (Exception e) {
                e.printStackTrace();
            }
            registerNetReceiver();
            adFlag = false;
            if (adId > 0 && !isAdEventSent) {
                JSONObject adExtra = new JSONObject();
                try {
                    adExtra.putOpt("live_status", liveStatus).putOpt("is_ad_event", "1").putOpt("log_extra", logExtra);
                    MobClickCombiner.onEvent(contextRef.get(), "embeded_ad", "detail_play", adId, 0, adExtra);
                    isAdEventSent = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isAd() {
        return adId2 > 0;
    }

    @Override
    public void handleTrySkipAdClick() {
        MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                "embeded_ad", isFeed ? "feed_try_skip" : "detail_try_skip",
                adId2, 0l, adEventExtra);
    }

    /**
     * Parses chat live JSON (width, height, video_id, live_id, is_chat_video_live, ad_id,
     * log_extra, status); missing keys become 0, empty or false. It sizes the layout and starts a
     * fetch of type 2 for live or 3 for replay, whose answer returns as MSG_FETCH_VIDEO_DATA.
     * Malformed JSON is only printed.
     */
    @Override
    public void tryGetChatLiveInfo(String liveInfo) {
        if (StringUtils.isEmpty(liveInfo)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(liveInfo);
            final int w = jsonObject.optInt("width");
            final int h = jsonObject.optInt("height");
            this.videoId = jsonObject.optString("video_id");
            this.liveId = jsonObject.optLong("live_id");
            this.isLiveReplay = jsonObject.optBoolean("is_chat_video_live");
            this.mIsLiveReplay = !isLiveReplay;
            this.adId = jsonObject.optLong("ad_id");
            this.logExtra = jsonObject.optString("log_extra");
            this.liveStatus = jsonObject.optInt("status");
            mediaLayout.setVideoSize(w, h);

            //执行playUrl逻辑（根据type值来属于直播还是回放）
            playUrlThread = new GetPlayUrlThread(uiHandler, 0, videoId, 0, "",
                    isLiveReplay ? 2 : 3, 0, true);
            playUrlThread.start();

            clarityController = new VideoStatistics(NewMediaApplication.getInst(), videoId);
            clarityController.startPlayback(cachedQuality);
            clarityController.setType(isLiveReplay ? 131072 : 262144);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the stream status to the chat listener and plays only on status 3; missing streams
     * report 0. Unknown statuses return true without playing.
     */
    private boolean handleChatLiveStatus() {
        //判断返回dataContainer中的status，status为3时，直接进行视频播放
        if (dataContainer == null
                || dataContainer.liveVideoRef == null
                || (dataContainer.liveVideoRef.mainStream == null && dataContainer.liveVideoRef.backupStream == null)) {
            // there is no liveVideoRef
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(0);
            }
            return false;
        }

        if (dataContainer.liveVideoRef.status == 2) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(2);
            }
            return false;
        } else if (dataContainer.liveVideoRef.status == 0) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(0);
            }
            return false;
        } else if (dataContainer.liveVideoRef.status == 1) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(1);
            }
            return false;
        } else if (dataContainer.liveVideoRef.status == 3) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(3);
            }
            playCachedLiveVideo();
            return true;
        }
        return true;
    }

    /**
     * Plays the main stream or else the backup with the last known size.
     */
    private void playCachedLiveVideo () {
        playChatLiveVideo((dataContainer.liveVideoRef.mainStream != null
                        ? dataContainer.liveVideoRef.mainStream
                        : dataContainer.liveVideoRef.backupStream).url,
                lastWidth, lastHeight, isLiveReplay);
    }

    @Override
    public void setChatVideoListener(IChatLiveVideoController.IChatVideoLiveListener listener) {
        this.mChatLiveListener = listener;
    }

    @Override
    public void handleChatLiveFollow() {
        if (mChatLiveListener != null) {
            mChatLiveListener.onFollow();
        }
    }

    @Override
    public void handleChatLiveShare() {
        if (mChatLiveListener != null) {
            mChatLiveListener.onShare();
        }
    }

    @Override
    public void handleExitChatLive() {
        if (mChatLiveListener != null) {
            mChatLiveListener.onExit();
        }
    }

    @Override
    public void onChatFollow(boolean isFollowing) {
        if (mediaLayout != null) {
            mediaLayout.updateChatFollow(isFollowing);
        }
    }

    /**
     *
     * @param title the new chat live title
     */
    @Override
    public void updateChatTitle(String title) {
        if (mediaLayout != null && !TextUtils.isEmpty(title)) {
            mediaLayout.updateChatLiveTitle(title);
        }
    }

    @Override
    public void onChatFansCountRefresh(String count) {
        if (mediaLayout != null) {
            mediaLayout.updateChatFansCount(count);
        }
    }

    @Override
    public void handleChatPressBackKey() {
        if (isFullScreen()) {
            handleFullScreenBackClick(mediaLayout, null);
        }
    }

    @Override
    public void setBottomLayoutVisibility(boolean isShow) {
        if (mediaLayout != null) {
            mediaLayout.showHideBottomLayout(isShow);
        }
    }

    /**
     * Releases only in player states 202, 205 or 206.
     */
    @Override
    public void onChatTitleClose() {
        if (mediaPlayer.getCurrentState() == 205
                || mediaPlayer.getCurrentState() == 206
                || mediaPlayer.getCurrentState() == 202) {
            releaseMedia();
        }
    }

    @Override
    public void setToolBarVisible(boolean isShow) {
        if (mediaLayout == null) return;
        if (isShow) {
            mediaLayout.showToolBar(true);
        } else {
            mediaLayout.dismissToolBar();
        }
    }

    @Override
    public void onAccountRefresh(boolean isLogin) {
        if (mediaLayout != null) {
            mediaLayout.onAccountRefresh(isLogin);
        }
    }

    @Override
    public boolean clIsVideoVisible() {
        return isVideoVisible();
    }

    @Override
    public boolean clIsVideoPlaying() {
        return isVideoPlaying();
    }

    @Override
    public boolean clIsVideoPaused() {
        return isVideoPaused();
    }

    @Override
    public void clPauseVideo() {
        pauseVideo();
    }

    @Override
    public void clContinuePlay() {
        continuePlay(false);
    }

    @Override
    public void clReleaseMedia() {
        releaseMedia();
    }

    @Override
    public void clSetFullScreenListener(IVideoFullscreen fullScreenListener) {
        setFullScreenListener(fullScreenListener);
    }

    @Override
    public boolean clIsFullScreen() {
        return isFullScreen();
    }

    @Override
    public void onLiveStart() {
    }

    @Override
    public void clearOnCloseListener() {

    }

    @Override
    public void setVideoAutoPlay(IVideoAutoPlayFeed autoPlay) {
        mAutoPlayFeed = autoPlay;
    }

    @Override
    public void handlePatchRootViewClick() {

    }

    @Override
    public IVideoAutoPlayFeed getVideoAutoPlayHelperFeed() {
        return mAutoPlayFeed;
    }

    @Override
    public AutoPlayManager getVideoAutoPlayHelperDetail() {
        return mAdHelper;
    }

    /**
     * In the feed: an auto-play count is running. In detail: the bound feed cell's article is this
     * article and an auto-play run was recorded, or else the detail helper has auto-played.
     */
    public boolean isAutoPlayActive() {
        if (isFeed) {
            return getVideoAutoPlayHelperFeed() != null && getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() != 0;
        } else if (mCellRef != null && mCellRef.article != null
                && mCellRef.article.mGroupId == article.mGroupId
                && mAutoPlayGroupId != 0) {
            return true;
        } else {
            return mAdHelper != null && mAdHelper.hasAutoPlayed();
        }

    }

    /**
     * Reloads the current video from a new URL after an end or error. It keeps the reported
     * position as the seek point when playback had started, counts the reload in mCoverType, swaps
     * in a new player (type 0 for one specific error value), turns the cache off and prepares the
     * source.
     */
    private void playVideo(String vid) {
        if (autoPlayStarted) {
            pendingSeekPosition = currentPosition2;
        }
        mCoverType += 1;
        if (mediaPlayer != null) {
            if (previousPlayer != null) {
                previousPlayer.onDestroy();
            }
            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
        }

        uiHandler = new WeakHandler(this);
        if (mErrorWhat == -2139062143) {
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 0);
        } else {
            mediaPlayer = createPlayer();
        }
        isPlayerPrepared = false;
        usePreloadCache = false;
        autoPlayStarted = false;

        if (mediaLayout != null) {
            mediaLayout.setSeekProgress(0);
            mediaLayout.showLoading();
        }
        // hasAutoPlay keeps the toolbar hidden during the reload.
        hasAutoPlay = true;
        prepareSource(MediaHelper.getVideoSource(vid));
    }

    @Override
    public void setWendaExtra(JSONObject extra) {
        extraParams = extra;
    }

    private boolean isPlayEnabled() {
        return true;
    }
}
