/*
 * Runs one inline video player for feed and detail screens: it builds a media view layout, finds a
 * source to play and drives a FallbackVideoPlayer engine through it. A source is a readable local
 * file named by the article, a cached preload container, a URL passed in, or a play URL requested
 * from the server. Playback can chain a patch ad before the main video, the main video, and a
 * patch ad after it, tracked by videoType (1, 3, 2); handlePlayComplete moves from one step to the
 * next, and releasePatchVideo resets state between steps. Live articles skip the chain and play a
 * live stream instead. Fullscreen is toggled through fullScreen2, requestOrienation and the
 * fullscreen listener, and releaseEngine saves the resume position, tears the layout down and
 * resets nearly every per-video field.
 */
package com.ss.android.video.newvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.model.ad.ArticleModel;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.video.LiveVideoRef;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.video.VideoAdRef;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.pinterface.detail.IDetailMediator;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.MediaAppUtil;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.R;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import com.ss.android.video.newvideo.player.FallbackVideoPlayer;
import com.ss.android.video.newvideo.player.PlaybackStateListener;
import com.ss.android.video.newvideo.player.VideoDataCallback;
import com.ss.android.video.newvideo.player.api.VideoUrlBuilder;
import com.ss.android.video.newvideo.player.media.MediaPlayer2;
import com.ss.android.video.newvideo.player.engine.PlayerProvider;
import com.ss.android.video.newvideo.views.VideoGestureController;
import com.ss.android.video.newvideo.views.VideoTrafficTipLayout;
import com.ss.android.video.preload.PreloadManager;
import com.ralvotix.sdk.AppSdk;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.EnumSet;

import org.json.JSONObject;

/**
 * Layout events (play, seek, fullscreen, back, clarity, ad clicks) arrive here because every
 * layout built by initMediaLayout or switchMediaLayout gets this object through setCallback.
 * Engine events (prepared, progress, buffering, completion, errors) arrive through the
 * NewVideoCallback methods. Listener fields are weak references, so holding them does not keep
 * those listeners alive.
 */
public class NewBaseVideoController3 extends BaseVideoController implements WeakHandler.IHandler, NewVideoCallback {
   /**
    * Third-party partner data. When its openUrl, downloadUrl and packageName are all non-empty,
    * the end of playback shows the partner toolbar with an open or download image. A non-null
    * value also blocks the new end cover and the detail auto-play handoff. releaseEngine clears
    * it.
    */
   protected ArticleModel thirdPartnerInfo;
   /**
    * Weak listener told of partner clicks and of which partner toolbar was shown at completion
    * ("player_show_jump" when the package is installed, otherwise "player_show_download").
    */
   protected WeakReference<IVideoController.IThirdPartnerListner> thirdPartnerListenerRef;
   protected WeakReference<IVideoController.IHideVideoTipListener> hideTipListenerRef;
   /**
    * Landing page of the current patch ad, copied from the ad reference's openUrl in
    * playPatchVideo. handleAdGoLandingClick does nothing while it is empty, and releaseEngine sets
    * it to null.
    */
   protected String adLandingUrl;
   protected boolean adLandingClicked;
   /**
    * Target for the auto-play-in-feed messages. Its presence is also one of the conditions for
    * showing the feed end cover in handlePlayComplete.
    */
   protected WeakHandler feedHandler;
   /**
    * Kept in a field so that unregisterStopEndCoverCallback can remove the same instance it
    * registered from CallbackCenter.
    */
   private NewBaseVideoController3.StopEndCoverCallback stopEndCoverCallback;
   private NewBaseVideoController3.ReshowEndCoverCallback reshowEndCoverCallback;
   protected ViewGroup containerView;
   public boolean isFeed;
   /**
    * WeakHandler that calls back into handleMsg on this object. A fresh one replaces it before
    * each engine is built for a patch, main or live video. onPrepared uses it to post the delayed
    * cover dismissal.
    */
   protected WeakHandler handler = new WeakHandler(this);
   /**
    * Selects playLiveVideo over the patch and main-video path. It also turns off position
    * recording in resetPlayParameter, proxying in getVideoUrlForPlayProxy and the watermark-free
    * cover choices at completion.
    */
   protected boolean isLive = false;
   /**
    * elapsedRealtime stamp set when loading starts. handleStarted reports the load time once and
    * then sets it to 0, so later buffering ends and seeks do not report again.
    */
   protected long loadStartTime;
   /**
    * Any value above 0 marks the current item as an ad (isAd). playPatchVideo fills it from the ad
    * reference's adId, and releasePatchVideo and the end-patch completion reset it to 0.
    */
   protected long adDuration;
   protected Article article;
   protected String category;
   protected WeakReference<View> firstViewRef;
   protected WeakReference<View> relatedViewRef;
   /**
    * Analytics reporter built by initStatistics. Nearly every user action and playback outcome is
    * reported through it.
    */
   protected VideoPlayReporter videoStats;
   private WeakReference<IVideoController.IPlayCompleteListener> playCompleteListenerRef;
   protected WeakReference<IVideoFullscreen> fullscreenRef;
   protected WeakReference<IVideoController.ICloseListener> closeListenerRef;
   /**
    * Weak detail presenter. Whenever fullScreen2 flips outside the feed, it gets setVisible with
    * the new fullScreen2 value, so it is hidden while the video is fullscreen.
    */
   protected WeakReference<DetailPresenter> detailCallbackRef;
   /**
    * Set by onError2. At completion it keeps the resume record, suppresses related videos and
    * covers, shows an error toast and releases the engine. resetPlayParameter, releasePatchVideo
    * and releaseEngine clear it.
    */
   protected boolean playError = false;
   protected String adName;
   /**
    * True on API 17 and later. When false, onPrepared hides the loading cover and spinner itself
    * after a one-second delay.
    */
   protected boolean supportsNewApi = false;
   /**
    * Read only by getVideoUrlForPlayProxy. It is forced off for local files, live streams, patch
    * ads and preload ids that are blocked, and after a proxied playback error, which also blocks
    * the id.
    */
   protected boolean useProxyUrl = false;
   /**
    * Set when the list pauses the video in pauseAtList. It is cleared again by continuePlay,
    * releaseEngine and by completion without an end patch.
    */
   protected boolean pausedFromList = false;
   protected boolean autoRotateDisabled = false;
   protected boolean hasRestored = false;
   protected boolean directPlay = false;
   protected boolean restartPending = false;
   /**
    * Seek target in milliseconds. onProgressChanged computes it from the seek bar, and
    * onStopTrackingTouch and onProgressUpdate use it to seek or restart.
    */
   protected long playPosition;
   protected long seekStartPosition = 0L;
   /**
    * When true, onProgress saves every position to ContinuePlayRecord under engineTag and
    * releaseEngine saves the last one. It is false for live streams and for patch ads, so an ad's
    * position never overwrites the main video's record.
    */
   protected boolean recordPlayPosition;
   /**
    * Label used only outside the feed. getCategoryLabel returns it whole, and getCategoryName
    * drops its first six characters.
    */
   protected String categoryTag;
   /**
    * True when the last source given to playVideo is not an http URL. onNetworkChanged ignores
    * network changes while it is set.
    */
   private boolean isLocalUrl;
   private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;
   /**
    * 1 while the patch ad before the main video plays, 2 for the patch ad after it, 3 for the main
    * video or live stream, and -1 after a patch is released or the engine is reset. isPatchVideo
    * and hasNextVideo are both derived from it.
    */
   private int videoType = 3;
   /**
    * Duration of the last non-patch item reported by onProgress. After a patch or at completion,
    * the time label is filled with it so the main video's length is shown.
    */
   private long mainVideoLength;
   /**
    * The user-visible fullscreen state, flipped by the fullscreen click, back and release paths.
    * The inherited fullScreen flag is separate: playPatchVideo sets it for ads and it drives the
    * surface size and toolbar style.
    */
   protected boolean fullScreen2 = false;
   protected int[] viewLocation = new int[2];
   protected int[] parentLocation = new int[2];
   protected int videoWidth = 0;
   protected int videoHeight = 0;
   /**
    * Set when fullscreen is entered through either fullscreen button. While it is set,
    * handleOrientationChanged ignores sensor rotation. requestOrienation clears it whenever a
    * non-landscape orientation is requested.
    */
   private boolean fullScreenButtonClicked = false;
   protected boolean enteredDetail = false;
   /**
    * Whole seconds of the current item. onProgress sets it from the first duration it sees while
    * the value is 0 or below, and counts it down during patch ads.
    */
   private int totalSeconds = -1;
   /**
    * Skip countdown of the current patch ad, taken from the ad's skipSeconds and reduced by
    * onProgress. handleAdJumpClick acts only once it is 0 or below. A starting value of -1 is
    * passed to the layout as a separate flag.
    */
   private int adLeftSeconds = -1;
   /**
    * Set when the play button has to restart playback because the engine cannot pause.
    * canPlayPatchAd refuses patch ads while it is set, so a restart goes straight to the main
    * video.
    */
   private boolean manualPause = false;
   /**
    * Reported with break and completion events and then reset to 0.
    */
   protected long autoPlayCount = 0L;
   protected String lastUrl = "";
   /**
    * Process-wide auto-play manager. onActivityDestroy sets this field to null and releases the
    * manager, so each later use checks for null first.
    */
   protected AutoPlayManager autoPlayHelper = AutoPlayManager.getInstance();
   /**
    * Supplies the MediaPlayer2 for the engine built in playMainVideo. obtain returns a Pair whose
    * second element is the player, and releasePlayer hands the type back to VideoPlayerPool.
    */
   private PlayerProvider playerProvider = new PlayerProvider() {
       @Override
       public MediaPlayer2 getPlayer(int type) {
           return new VideoPlayerPool().obtain(type).second;
       }

       @Override
       public void releasePlayer(int type) {
           VideoPlayerPool.release(type);
       }
   };
   /**
    * Feed auto-play source. It gives the next cell shown on the end cover, and the play position
    * and card height sent in auto-play messages.
    */
   protected IVideoAutoPlayFeed autoPlayFeed = null;
   /**
    * Position in milliseconds at the last step of the ad countdown in onProgress. Each step counts
    * whole seconds from this mark.
    */
   private long lastAdProgress = 0L;
   /**
    * Both fields hold -1 until the first onProgress. getPct turns them into a percentage, and
    * getCurrentPlayPosition returns currentPosition only while the engine is playing or paused.
    */
   protected long currentPosition = -1L;
   protected long videoLength = -1L;

    /**
     * Keeps the context weakly, builds the reporter and inflates a MediaViewLayout2 right away, so
     * a controller built this way has a layout before the first tryPlay.
     */
    public NewBaseVideoController3(Context context, ViewGroup viewGroup, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags) {
        this.contextRef = new WeakReference(context);
        this.initAudioManager();
        this.containerView = viewGroup;
        this.isFeed = isFeed;
        this.ctrlFlags = ctrlFlags;
        this.initMediaLayout(context, isFeed, ctrlFlags);
    }

    /**
     * Leaves contextRef and the layout unset. initMediaView creates both when it is given a
     * context that differs from the stored one, which includes the first call.
     */
    protected NewBaseVideoController3() {
        this.initAudioManager();
    }

    /**
     * Null while no engine exists, so callers that read video, clarity or ad data must check for
     * null.
     */
    protected VideoDataContainer getDataContainer() {
        return this.videoEngine != null ? this.videoEngine.getVideoData() : null;
    }

    private void initAudioManager() {
        // API 17 is JELLY_BEAN_MR1, which decides the onPrepared delay path.
        this.supportsNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        this.initStatistics();
    }

    /**
     * Inflates the layout without a parent, using the application context's inflater, and wraps it
     * in MediaViewLayout2. It then applies night mode and registers this controller as the
     * layout's callback, without which no click or seek event would reach the handle methods.
     */
    protected void initMediaLayout(Context context, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "initMediaLayout private");
        this.playerViewController = new MediaViewLayout2(context, LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.new_media_play_layout, (ViewGroup)null, false), isFeed, ctrlFlags);
        this.playerViewController.setTheme(AppData.getInstance().isNightModeToggled());
        this.playerViewController.setCallback(this);
    }

    @Override
    public void initMediaView(Context context, ViewGroup viewGroup, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "initMediaLayout public");
        this.isFeed = isFeed;
        if (this.contextRef == null || this.contextRef.get() != context) {
            this.contextRef = new WeakReference(context);
            this.containerView = viewGroup;
            this.ctrlFlags = ctrlFlags;
            // The old view is detached before a new layout replaces the field, so it does not stay
            // attached in the previous container.
            if (this.playerViewController != null) {
                this.playerViewController.removeMediaView();
            }

            this.initMediaLayout(context, isFeed, ctrlFlags);
        }

    }

    protected void initStatistics() {
        this.videoStats = new VideoPlayReporter();
    }

    @Override
    public void unRegisterReceiver() {
        this.unregisterNetReceiver();
    }

    /**
     * Ignored for local sources and dead contexts. With the traffic-tip cover switched on, a
     * running video is checked again through checkTrafficTip with action 2. Otherwise moving to a
     * mobile network pauses the video and shows the no-WiFi dialog.
     */
    @Override
    protected void onNetworkChanged(Context context) {
        if (this.isContextAlive() && !this.isLocalSource()) {
            NetworkUtils.NetworkType networkType = com.ss.android.common.util.NetworkUtils.getNetworkType(context);
            if (AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
                if (!this.paused && this.videoEngine != null) {
                    this.checkTrafficTip(2, this.getDataContainer());
                }
            } else if ((this.playerViewController == null || !this.playerViewController.isNoWifiDialogShowing()) && !AppData.getInstance().isWeiboLoginPending() && networkType != NetworkUtils.NetworkType.WIFI && networkType != NetworkUtils.NetworkType.NONE) {
                Context currentContext = this.contextRef.get();
                this.pauseVideo();
                this.playerViewController.showNoWifiNoticeDialog(currentContext);
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_show", this.article != null ? this.article.mGroupId : 0L, 0L);
                if (this.isLive) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "network_hint", this.article != null ? this.article.mGroupId : 0L, 0L);
                }
            }

        }
    }

    /**
     * Type 1 ensures a MediaViewLayout2 and type 2 a MediaViewLayout built from the direct-play
     * layout. Any other type keeps the current layout; continuePlay passes 3 for live videos. The
     * old view is removed before it is replaced, and a MediaViewLayout2 is created if no layout
     * exists at all.
     */
    protected void switchMediaLayout(int type) {
        Boolean doCreate = false;
        // Falls back to the application context when the activity reference is gone, so a layout
        // can still be inflated.
        Context context = NewMediaApplication.getInst();
        if (this.contextRef != null) {
            Context item = this.contextRef.get();
            if (item != null) {
                context = item;
            }
        }

        switch(type) {
            case 1:
                if (!(this.playerViewController instanceof MediaViewLayout2)) {
                    VideoDebugLogger.logDebug("NewBaseVideoController", "media create NewMediaViewLayout");
                    if (this.playerViewController != null) {
                        this.playerViewController.removeMediaView();
                    }

                    this.playerViewController = new MediaViewLayout2(context, LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.new_media_play_layout, (ViewGroup)null, false), this.isFeed, this.ctrlFlags);
                    doCreate = true;
                }
                break;
            case 2:
                if (!(this.playerViewController instanceof MediaViewLayout)) {
                    VideoDebugLogger.logDebug("NewBaseVideoController", "media create NewDirectViewLayout");
                    if (this.playerViewController != null) {
                        this.playerViewController.removeMediaView();
                    }

                    this.playerViewController = new MediaViewLayout(context, LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.media_play_layout_for_direct, (ViewGroup)null, false), this.isFeed, this.ctrlFlags);
                    doCreate = true;
                }
                break;
            default:
                break;
        }

        if (this.playerViewController == null) {
            this.playerViewController = new MediaViewLayout2(context, LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.new_media_play_layout, (ViewGroup)null, false), this.isFeed, this.ctrlFlags);
            doCreate = true;
        }

        // Theme and callback are applied only to a layout created here. A reused layout already
        // has them.
        if (doCreate) {
            this.playerViewController.setTheme(AppData.getInstance().isNightModeToggled());
            this.playerViewController.setCallback(this);
        }

    }

    /**
     * Run before a new play so progress, length and error state from the previous video do not
     * leak into it. Positions are recorded only for non-live videos.
     */
    protected void resetPlayParameter() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "initPlayParameter");
        this.recordPlayPosition = !this.isLive;
        this.loadStartTime = SystemClock.elapsedRealtime();
        this.videoLength = -1L;
        this.currentPosition = -1L;
        this.fullScreen = false;
        this.playError = false;
    }

    @Override
    protected FallbackVideoPlayer createVideoEngine(int type) {
        return this.hasLocalFile() ? this.createVideoEngineForType(type, 0) : super.createVideoEngine(type);
    }

    /**
     * The article's video label is treated as a file path. The result is true only when that file
     * exists and can be read.
     */
    protected boolean hasLocalFile() {
        if (this.article != null && this.article.getVideoLabel() != null) {
            File file = new File(this.article.getVideoLabel());
            return file.exists() && file.canRead();
        } else {
            return false;
        }
    }

    @Override
    public boolean isLiveVideo() {
        return this.isLive;
    }

    @Override
    public boolean isDirectPlay() {
        return this.directPlay;
    }

    /**
     * handlePlayComplete sets paused to true, so this reports the completed state through that
     * flag.
     */
    @Override
    public boolean isVideoPlayComplete() {
        return this.paused;
    }

    @Override
    public void setPlayCompleteListener(IVideoController.IPlayCompleteListener listener) {
        this.playCompleteListenerRef = new WeakReference(listener);
    }

    @Override
    public void setHideVideoTipListener(IVideoController.IHideVideoTipListener hideTipListener) {
        this.hideTipListenerRef = new WeakReference(hideTipListener);
    }

    @Override
    public String getVideoId() {
        return this.engineTag;
    }

    @Override
    public int getContainerHeight() {
        return this.playerViewController == null ? 0 : this.playerViewController.getContainerHeight();
    }

    /**
     * Returns null while fullscreen, so the related-video view gets no article in that mode.
     */
    @Override
    public Object getBindedTag() {
        return this.fullScreen2 ? null : this.article;
    }

    @Override
    public Article getArticle() {
        return this.article;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public boolean isFullScreen() {
        return this.fullScreen2;
    }

    @Override
    public boolean isVideoVisible() {
        return this.playerViewController != null && this.playerViewController.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAd() {
        return this.adDuration > 0L;
    }

    /**
     * Reports the ratio mode from ImageSizeHelper, not the fullScreen2 flag returned by
     * isFullScreen.
     */
    @Override
    public boolean isFullScreen2() {
        return ImageSizeHelper.isRatioEnabled(this.article, this.isFeed);
    }

    @Override
    public long getGroupId() {
        return this.article != null ? this.article.mGroupId : 0L;
    }

    @Override
    public IMediaLayout getMediaViewLayout() {
        return this.playerViewController;
    }

    public void setContainerSize(int width, int height) {
        if (this.playerViewController != null) {
            this.playerViewController.setContainerSize(width, height);
        }

    }

    @Override
    public boolean isShowGestrue() {
        if (this.isPatchVideo()) {
            return false;
        } else if (this.isFeed && !this.isFullScreen()) {
            return false;
        } else if (this.isFullScreen()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setBrightnessAutoBySystem() {
        if (this.isContextAlive()) {
            Context context = this.contextRef.get();
            if (context instanceof Activity) {
                Activity activity = (Activity)context;

                try {
                    android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.screenBrightness = -1.0F;
                    activity.getWindow().setAttributes(params);
                } catch (Exception ex) {
                    ;
                }

            }
        }
    }

    @Override
    public void tryShowAdCover(boolean enabled) {
        if (this.playerViewController != null && this.article != null && this.adDuration > 0L && this.paused) {
            this.playerViewController.showAdCover(this.article, this.contextRef, enabled);
        }

    }

    protected long getTotalPlayDuration() {
        return this.videoEngine == null ? 0L : this.videoEngine.getPlayedTime();
    }

    @Override
    public int getPct() {
        return MediaHelper.timeToPercent(this.currentPosition, this.videoLength);
    }

    @Override
    public VideoPlayReporter getMediaController() {
        return this.videoStats;
    }

    @Override
    public long getCurrentPlayPosition() {
        return !this.isVideoPlaying() && !this.isVideoPaused() ? -1L : this.currentPosition;
    }

    /**
     * Used after the pre-roll patch to decide whether the main video may go through the proxy:
     * true when the article is preloading or preloading is on.
     */
    protected boolean isPlayableArticle(Article data) {
        return data.isVideoPreloading() || PreloadManager.isPreloadEnabled();
    }

    @Override
    public void setFullScreenListener(IVideoFullscreen iVideoFullscreen) {
        this.fullscreenRef = new WeakReference(iVideoFullscreen);
    }

    @Override
    public boolean isCurrentVideoAutoRotatable() {
        return this.shouldAutoRotate();
    }

    /**
     * Auto-rotation is off for direct play in the feed, in ratio mode and while autoRotateDisabled
     * is set. Otherwise the base class decides.
     */
    @Override
    protected boolean shouldAutoRotate() {
        if (this.isDirectPlay() && this.isFeed) {
            return false;
        } else if (ImageSizeHelper.isRatioEnabled(this.article, this.isFeed)) {
            return false;
        } else {
            return this.autoRotateDisabled ? false : super.shouldAutoRotate();
        }
    }

    @Override
    public boolean isPauseFromList() {
        return this.pausedFromList;
    }

    @Override
    public void stopAutoPlayAnimation() {
        if (this.playerViewController != null) {
            this.playerViewController.stopAutoPlayEndCover();
        }

    }

    public void playVideoById(String url, String id, int type) {
        // Plays in direct mode by passing true to tryPlay.
        this.tryPlay(true, url, id, type);
    }

    /**
     * Starts playback of one video id. After a fresh engine is built, the source is chosen in this
     * order: a readable local file, then the given URL after URL-decoding, then a cached preload
     * container, then a play-URL request to the server. The network receiver is registered last so
     * network changes are watched for the whole play.
     */
    public void tryPlay(boolean isDirectPlay, String url, String id, int type) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "tryPlay url : " + url + " videoId: " + id);
        this.engineTag = id;
        this.playerType = type;
        this.videoEngine = this.createVideoEngine(65536);
        // autoPlay is false only for direct play inside the feed. Every other combination
        // auto-plays.
        this.autoPlay = !this.directPlay || !this.isFeed;
        this.playerViewController.dismissCover();
        // A loading cover from detailVideoLargeImage is shown whenever the article has one, before
        // the spinner is shown.
        if (this.article != null) {
            if (!ItemFlags.isDetailValid(this.article) && !this.isFeed) {
                if (this.article.detailVideoLargeImage != null) {
                    this.playerViewController.showLoadingCover(this.article.detailVideoLargeImage);
                }
            } else if (this.article.detailVideoLargeImage != null) {
                this.playerViewController.showLoadingCover(this.article.detailVideoLargeImage);
            }
        }

        this.playerViewController.showLoading();
        if (this.hasLocalFile()) {
            // The label's type and style values are used as width and height, and only when both
            // are positive.
            if (this.article.getVideoLabelType() > 0 && this.article.getVideoLabelStyle() > 0) {
                this.playerViewController.setVideoSize(this.article.getVideoLabelType(), this.article.getVideoLabelStyle());
                this.videoWidth = this.article.getVideoLabelType();
                this.videoHeight = this.article.getVideoLabelStyle();
            }

            // Wraps the file path in a single low clarity with empty key and definition, so the
            // engine has the same container shape as for network videos. Proxying is turned off
            // for local paths.
            Clarity clarity = new Clarity();
            clarity.mainUrl = this.article.getVideoLabel();
            clarity.width = this.article.getVideoLabelType();
            clarity.height = this.article.getVideoLabelStyle();
            clarity.clarityKey = "";
            clarity.definition = "";
            NetworkTrafficInfo videoData = new NetworkTrafficInfo();
            videoData.lowClarity = clarity;
            VideoDataContainer container = new VideoDataContainer();
            container.videoRef = videoData;
            this.videoEngine.setVideoData(container);
            this.useProxyUrl = false;
            this.playVideo(this.article.getVideoLabel());
        } else {
            // Caching the article first lets getCachedContainer find its data. A blocked preload
            // id drops the proxy so the URL is played directly.
            PreloadManager.getInstance().cacheFromArticle(this.article);
            VideoDataContainer cachedContainer = PreloadManager.getInstance().getCachedContainer(id);
            if (cachedContainer != null) {
                if (this.useProxyUrl && PreloadManager.getInstance().isBlocked(id)) {
                    this.useProxyUrl = false;
                }

                this.videoEngine.setVideoData(cachedContainer);
            }

            if (!TextUtils.isEmpty(url)) {
                try {
                    // UTF-8 is always supported, so the catch below is not expected to run.
                    // lastUrl is updated only after playVideo is called.
                    this.playVideo(URLDecoder.decode(url, "UTF-8"));
                    this.lastUrl = url;
                } catch (UnsupportedEncodingException ex) {
                    ;
                }
            } else if (cachedContainer != null) {
                // Reuses cached data through the same path as a fresh server response, so patch
                // ads and live handling still apply.
                this.onDataLoaded(cachedContainer);
            } else {
                // The second argument is true when playerType is 0.
                this.videoEngine.requestPlayUrl(this.getVideoUrlForPlay(), this.playerType == 0);
            }
        }

        this.registerNetReceiver();
    }

    @Override
    public void resumeVideo() {
        Logger.d("NewBaseVideoController", "resumeVideo");
        if (this.videoEngine != null && !this.videoEngine.isPlaying()) {
            if (this.videoStats != null) {
                this.videoStats.reportContinueAd(this.videoEngine.stopIfPlaying());
            }

            this.playerViewController.sendDismissToolBarMsg();
            this.resume();
            if (this.playerViewController != null) {
                this.playerViewController.setPlayIcon(false, this.isLive);
            }
        }

    }

    @Override
    protected void playVideo(String videoSrc) {
        this.playerViewController.setPlayIcon(false, false);
        this.isLocalUrl = !HttpUtils.isHttpUrl(videoSrc);
        super.playVideo(videoSrc);
    }

    @Override
    public void pauseAtList() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "pauseAtList");
        Logger.d("NewBaseVideoController", "pauseAtList");
        if (this.playerViewController != null) {
            this.pausedFromList = true;
            if (this.videoEngine != null) {
                this.onPauseVideo();
                this.videoEngine.pause();
            }

            this.playerViewController.dismissNoWifiNoticeDialog();
            this.playerViewController.releaseMediaPlayer();
            if (this.firstViewRef != null) {
                this.firstViewRef.clear();
            }

            if (this.relatedViewRef != null) {
                View relOb = this.relatedViewRef.get();
                if (relOb != null && relOb instanceof RelativeLayout) {
                    ((RelativeLayout)relOb).removeAllViews();
                    relOb.setVisibility(View.GONE);
                }

                this.relatedViewRef.clear();
            }

        }
    }

    @Override
    public void continuePlay(boolean isDirectPlay) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "continuePlay");
        this.surfaceAttached = false;
        this.directPlay = isDirectPlay;
        this.pausedFromList = false;
        // Live videos pass 3, which keeps the current layout. Other videos are switched to
        // MediaViewLayout2 if needed.
        this.switchMediaLayout(this.isLive ? 3 : 1);
        this.playerViewController.showMediaPlayer(this.containerView);
        this.playerViewController.setIsLiveVideo(this.isLive);
        if (this.isPatchVideo()) {
            this.playerViewController.setIsPatchVideo(true, this.adLeftSeconds == -1);
        }

        // In direct play from a PlaybackReporter activity, the container is sized to the first
        // view so the player matches the item it replaces.
        if (this.contextRef != null && this.contextRef.get() instanceof PlaybackReporter && isDirectPlay && this.firstViewRef != null) {
            View firstView = this.firstViewRef.get();
            if (firstView != null) {
                this.setContainerSize(firstView.getWidth(), firstView.getHeight());
            }
        }

        this.playerViewController.reattachSurface();
        this.playerViewController.setDirectPlay(false);
        this.playerViewController.dismissToolBar(true, false);
        // Outside the feed, the landing button is offered only for a non-patch ad that has a
        // landing URL.
        if (this.adDuration > 0L && !this.isFeed && !StringUtils.isEmpty(this.adLandingUrl) && !this.isPatchVideo()) {
            this.playerViewController.setAdGoLanding(true);
        } else {
            this.playerViewController.setAdGoLanding(false);
        }

        this.playerViewController.dismissLoading();
        this.playerViewController.setPlayerSurfaceViewSize(!this.fullScreen);
        if (isDirectPlay && this.adDuration > 0L && this.isFeed && this.article != null) {
            this.playerViewController.handleBtnAdShowOrHide(true);
        }

        this.syncPosition(true);
        if (!this.pauseAfterPrepare) {
            this.resume();
        } else {
            this.playerViewController.disableAutoRotate();
            if (this.adDuration > 0L) {
                this.playerViewController.showAdCover(this.article, this.contextRef, true);
            } else {
                this.playerViewController.showNewCover(this.article);
            }
        }

    }

    /**
     * Switches the layout and state to the main video using the selected clarity: it restores the
     * clarity menu, applies the size, sets videoType to 3 and clears the patch flag. It builds an
     * engine only when none exists. With keep-position on, the saved ContinuePlayRecord position
     * becomes resumePosition before the source is played.
     */
    private void playMainVideo() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "playMainVideo");
        this.playerViewController.handleBtnAdShowOrHide(true);
        VideoDataContainer dataContainer = this.getDataContainer();
        if (dataContainer != null) {
            NetworkTrafficInfo data = dataContainer.videoRef;
            // Without a selected clarity nothing plays, and the method returns silently.
            Clarity clarity = data.getSelectedClarity();
            if (clarity != null) {
                this.playerViewController.restoreClaritySelectByCache(clarity.definition, data.highClarity, data.mediumClarity, data.lowClarity);
                this.playerViewController.switchClarity(clarity, (View)null, false);
                this.playerViewController.setVideoSize(clarity.width, clarity.height);
                this.videoWidth = clarity.width;
                this.videoHeight = clarity.height;
                this.videoType = 3;
                this.playerViewController.setIsPatchVideo(false, false);
                Pair mainPositionPair;
                if (this.videoEngine == null) {
                    this.handler = new WeakHandler(this);
                    this.videoEngine = new FallbackVideoPlayer(NewMediaApplication.getInst(), this, this.engineTag, 65536, this.playerProvider);
                    this.videoEngine.setUrlCallback((VideoDataCallback)this);
                    this.videoEngine.setRetryCallback((PlaybackStateListener)this);
                }

                this.playError = false;
                if (AppData.getInstance().isVideoKeepPos()) {
                    mainPositionPair = ContinuePlayRecord.getRecord(this.engineTag);
                    if (mainPositionPair != null) {
                        this.resumePosition = ((Long)mainPositionPair.first).longValue();
                    }
                }

                this.playVideo(MediaHelper.getVideoSource(clarity.mainUrl));
            }
        }

    }

    /**
     * Plays a live stream and returns true only when playback started. It needs an IComponent
     * context that is not destroyed and at least one stream. Status 2, 0 and 1 show the wait,
     * unknown and end messages and report live states 1, 2 and 3. Any other status plays the main
     * stream, or the backup stream when there is no main stream.
     */
    private boolean playLiveVideo(VideoDataContainer data) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "playLiveVideo");
        Context context = this.contextRef.get();
        if (context instanceof IComponent && this.isLive) {
            if (((IComponent)context).isDestroyed()) {
                return false;
            } else if (data != null && data.liveVideoRef != null && (data.liveVideoRef.mainStream != null || data.liveVideoRef.backupStream != null)) {
                if (data.liveVideoRef.status == 2) {
                    this.playerViewController.showLiveError(context.getResources().getString(R.string.live_video_error_wait), !this.isFeed);
                    this.videoStats.reportLiveState(1);
                    return false;
                } else if (data.liveVideoRef.status == 0) {
                    this.playerViewController.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !this.isFeed);
                    this.videoStats.reportLiveState(2);
                    return false;
                } else if (data.liveVideoRef.status == 1) {
                    this.playerViewController.showLiveError(context.getResources().getString(R.string.live_video_error_end), !this.isFeed);
                    this.videoStats.reportLiveState(3);
                    return false;
                } else {
                    LiveVideoRef liveStream = data.liveVideoRef.mainStream != null ? data.liveVideoRef.mainStream : data.liveVideoRef.backupStream;
                    this.playerViewController.setVideoSize(this.videoWidth, this.videoHeight);
                    this.playerViewController.setIsLiveVideo(true);
                    this.videoType = 3;
                    this.handler = new WeakHandler(this);
                    // Live streams use their own engine built by createVideoEngineForType and
                    // never go through the proxy.
                    this.videoEngine = this.createVideoEngineForType(131072, 1);
                    this.useProxyUrl = false;
                    this.playVideo(liveStream.url);
                    return true;
                }
            } else {
                this.playerViewController.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !this.isFeed);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void handleHideVideoTip() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleHideVideoTip");
        if (this.hideTipListenerRef != null) {
            IVideoController.IHideVideoTipListener hideVideoTipListener = this.hideTipListenerRef.get();
            if (hideVideoTipListener != null) {
                hideVideoTipListener.onHide();
            }
        }

    }

    @Override
    public void handleReplayClick() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleReplayClick");
        this.videoStats.reportReplay();
        boolean hasFinishedListener = false;
        if (this.playCompleteListenerRef != null) {
            IVideoController.IPlayCompleteListener videoControllerListener = this.playCompleteListenerRef.get();
            if (videoControllerListener != null) {
                hasFinishedListener = videoControllerListener.onReplay();
            }
        }

        if (!hasFinishedListener) {
            this.continueAfterEnd();
        }

    }

    @Override
    public void handleShareClick() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleShareClick");
        this.videoStats.reportShare();
        if (this.playCompleteListenerRef != null) {
            IVideoController.IPlayCompleteListener videoControllerListener2 = this.playCompleteListenerRef.get();
            if (videoControllerListener2 != null) {
                videoControllerListener2.onShare();
            }
        }

    }

    /**
     * Setting stopFlag lets the next trackVideoUrl call send the third-party monitor URL once more
     * for the replay.
     */
    public void continueAfterEnd() {
        this.stopFlag = true;
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleOnContinue");
        this.playerViewController.sendDismissToolBarMsg();
        this.videoStats.reportPlayOrContinue(this.videoEngine.stopIfPlaying());
        this.resume();
    }

    @Override
    public void handleAutoFeedFullScreenPlay() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleAutoFeedFullScreenPlay");
        if (this.feedHandler != null && this.isFeed && this.isFullScreen()) {
            if (this.autoPlayFeed != null) {
                this.autoPlayFeed.setCurrentArticle(this.article);
                Message message = this.feedHandler.obtainMessage(IVideoController.AUTO_PLAY_IN_FEED_FULLSCREEN, this.autoPlayFeed.getPlayPosition(), this.autoPlayFeed.getCardHeight(), this.autoPlayFeed);
                message.sendToTarget();
            }
        } else if (this.isFullScreen() && this.playerViewController != null) {
            this.handleFullScreenBackClick(this.playerViewController, (View)null);
            this.releaseEngine(true, false);
        }

    }

    @Override
    public void handleAutoFeedPlay() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleAutoFeedPlay");
        if (this.feedHandler != null && this.isFeed) {
            if (this.autoPlayFeed != null) {
                this.autoPlayFeed.setCurrentArticle(this.article);
                Message message = this.feedHandler.obtainMessage(IVideoController.AUTO_PLAY_IN_FEED_NORMAL, this.autoPlayFeed.getPlayPosition(), this.autoPlayFeed.getCardHeight(), this.autoPlayFeed);
                message.sendToTarget();
            }
        } else if (this.article != null && this.playerViewController != null) {
            this.releaseEngine(true, false);
        }

    }

    @Override
    public void onTrafficTipAction(VideoTrafficTipLayout.ActionCase actionCase, String extJson) {
        switch(actionCase) {
            case START_VIDEO:
                if (this.videoEngine == null || !this.videoEngine.hasPlaybackControls()) {
                    VideoDataContainer dataContainer = this.getDataContainer();
                    if (dataContainer != null) {
                        if (!this.isLive) {
                            if (!this.playPatchVideo(true) && dataContainer.videoRef != null) {
                                this.playMainVideo();
                            }
                        } else {
                            this.playLiveVideo(dataContainer);
                        }
                    }
                } else {
                    this.resume();
                }
                break;
            case PAUSE_VIDEO:
                this.pauseVideo();
                break;
            case RELEASE_VIDEO:
                this.releaseMedia();
                break;
            default:
                break;
        }

    }

    @Override
    public void handleRootViewClick(IMediaLayout view, View anchorView, boolean triggerByClick, boolean isTrailerPage) {
        Logger.d("NewBaseVideoController", "handleRootViewClick");
        if (this.videoEngine != null) {
            if (this.isPatchVideo()) {
                if (AppData.getInstance().isAdPatchClickToLanding()) {
                    this.handleAdGoLandingClick(false);
                    // A feed ad in fullscreen is also released after opening the landing page, so
                    // it does not keep playing behind it.
                    if (this.fullScreen2 && this.isFeed) {
                        this.releaseMedia();
                    }
                } else {
                    if (triggerByClick) {
                        this.playerViewController.showPlayBtn(true);
                        this.playerViewController.setPlayIcon(!this.isVideoPlaying(), false);
                    } else {
                        this.playerViewController.showPlayBtn(false);
                    }

                    this.playerViewController.removeDismissToolBarMsg();
                    this.playerViewController.sendDismissToolBarMsg();
                }

            } else {
                if (triggerByClick) {
                    this.videoStats.reportVideoEvent(this.isFeed ? "feed_click_screen" : "detail_click_screen");
                    this.playerViewController.setPlayIcon(!this.isVideoPlaying(), false);
                    if (this.paused && this.thirdPartnerInfo != null && !StringUtils.isEmpty(this.thirdPartnerInfo.openUrl) && !StringUtils.isEmpty(this.thirdPartnerInfo.downloadUrl) && !StringUtils.isEmpty(this.thirdPartnerInfo.packageName)) {
                        this.playerViewController.showToolBar(isTrailerPage, true, false);
                    } else if (this.fullScreen) {
                        this.playerViewController.showToolBar(isTrailerPage, false, true);
                    } else {
                        this.playerViewController.showToolBar(isTrailerPage);
                    }
                }

                // While playing, the auto-dismiss timer is restarted. While paused, the timer is
                // only removed, so the toolbar stays visible.
                if (this.videoEngine.isPlaying()) {
                    this.playerViewController.removeDismissToolBarMsg();
                    this.playerViewController.sendDismissToolBarMsg();
                } else {
                    this.playerViewController.removeDismissToolBarMsg();
                }

            }
        }
    }

    @Override
    public void handleBackClick(IMediaLayout view, View anchorView) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleBackClick");
        DetailPresenter detailCallback = null;
        if (this.fullScreen2) {
            this.fullScreen2 = !this.fullScreen2;
            if (this.detailCallbackRef != null) {
                detailCallback = this.detailCallbackRef.get();
            }

            if (!this.isFeed && detailCallback != null) {
                detailCallback.setVisible(this.fullScreen2);
            }

            if (this.playerViewController != null) {
                this.playerViewController.exitFullScreen(this.containerView);
            }

            this.requestOrienation(1);
        } else {
            this.releaseMedia();
            IVideoController.ICloseListener closeListener = this.closeListenerRef != null ? this.closeListenerRef.get() : null;
            if (!this.isFeed && closeListener != null) {
                closeListener.onClose(true);
                this.closeListenerRef = null;
            }
        }

    }

    @Override
    public void handleFullScreenBackClick(IMediaLayout view, View anchorView) {
        this.handleFullScreenBackClick(view, anchorView, false);
    }

    @Override
    public void handleFullScreenBackClick(IMediaLayout view, View anchorView, boolean fromClick) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleFullScreenBackClick");
        if (this.isContextAlive()) {
            this.fullScreen2 = !this.fullScreen2;
            DetailPresenter detailCallback = null;
            if (this.detailCallbackRef != null) {
                detailCallback = this.detailCallbackRef.get();
            }

            if (!this.isFeed && detailCallback != null) {
                detailCallback.setVisible(this.fullScreen2);
            }

            if (!(this.contextRef.get() instanceof Activity)) {
                Logger.d("NewBaseVideoController", "context is not activity, not support this function.");
            } else {
                if (this.playerViewController != null) {
                    this.playerViewController.exitFullScreen(this.containerView);
                    this.playerViewController.trySetTitleVisiable(this.isFeed && this.paused);
                }

                this.requestOrienation(1);
                IVideoFullscreen videoFullscreenListener = null;
                if (this.fullscreenRef != null) {
                    videoFullscreenListener = this.fullscreenRef.get();
                }

                if (videoFullscreenListener != null) {
                    videoFullscreenListener.onFullscreen(this.fullScreen2);
                }

                if (this.videoStats != null) {
                    this.videoStats.reportFullscreenExit(this.isFeed, fromClick);
                }

                if (this.autoPlayHelper != null) {
                    this.autoPlayHelper.reportFullscreenToggle(this.contextRef != null ? this.contextRef.get() : null, this.fullScreen2);
                }

            }
        }
    }

    @Override
    public void handleRetryClick(IMediaLayout view, View anchorView) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleRetryClick");
        this.loadStartTime = SystemClock.elapsedRealtime();
        if (!this.playPatchVideo(true)) {
            this.videoEngine = this.createVideoEngine(65536);
            this.videoEngine.requestPlayUrl(this.getVideoUrlForPlay(), this.playerType == 0);
        }

    }

    @Override
    public void handleNoWifiPositiveClick() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleNoWifiPositiveClick");
        if (this.videoEngine != null && this.videoEngine.hasPlaybackControls()) {
            this.resume();
        } else {
            VideoDataContainer dataContainer = this.getDataContainer();
            if (dataContainer != null) {
                if (!this.isLive) {
                    if (!this.playPatchVideo(true) && dataContainer.videoRef != null) {
                        this.playMainVideo();
                    }
                } else {
                    this.playLiveVideo(dataContainer);
                }
            }
        }

        this.videoStats.reportNetAlertConfirm();
    }

    @Override
    public void handleNoWifiCancelClick() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleNoWifiCancelClick");
        this.videoStats.reportNetAlertCancel();
        this.releaseMedia();
    }

    @Override
    public void handlePlayClick(IMediaLayout view, View anchorView) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handlePlayClick");
        if (this.videoEngine != null && this.isContextAlive()) {
            this.videoStats.reportPauseResume(this.videoEngine.isPlaying(), this.videoEngine.canPause(), this.paused);
            if (this.videoEngine.isPlaying()) {
                this.playerViewController.startPlayPauseAnimation(true);
                this.pauseVideo();
            } else {
                this.playerViewController.startPlayPauseAnimation(false);
                this.playerViewController.sendDismissToolBarMsg();
                if (!this.videoEngine.canPause()) {
                    this.manualPause = true;
                    this.playerViewController.showMediaPlayer(this.containerView);
                    this.playVideoById("", this.engineTag, this.playerType);
                    this.playerViewController.setPlayIcon(false, this.isLive);
                } else {
                    this.resume();
                    this.playerViewController.setPlayIcon(false, this.isLive);
                }
            }

        }
    }

    @Override
    public void handleCloseClick(IMediaLayout view, View anchorView) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleCloseClick");
        if (!this.isFeed) {
            this.videoStats.reportVideoEvent("detail_video_close_button");
            IVideoController.ICloseListener closeListener = this.closeListenerRef != null ? this.closeListenerRef.get() : null;
            if (closeListener != null) {
                closeListener.onClose(false);
            } else {
                Logger.e("NewBaseVideoController", "close listenerRef is null or empty");
            }
        } else {
            this.playerViewController.releaseMediaPlayer();
            this.releaseMedia();
        }

    }

    @Override
    public void handleAdGoLandingClick(boolean isClickBtn) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleAdGoLandingClick isClickBtn: " + isClickBtn);
        Context context = null;
        if (this.contextRef != null) {
            context = this.contextRef.get();
        }

        if (context == null) {
            context = NewMediaApplication.getInst();
        }

        if (!StringUtils.isEmpty(this.adLandingUrl)) {
            this.videoStats.reportAdClick(this.isPatchVideo(), isClickBtn, this.adLandingUrl);
            this.adLandingClicked = true;
            AdsAppActivity.startAdsAppActivity(context, this.adLandingUrl, (String)null, this.adName, this.adDuration);
        }

    }

    @Override
    public void handleAdJumpClick() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleAdJumpClick");
        if (this.adLeftSeconds <= 0) {
            if (this.videoType == 1) {
                this.releasePatchVideo(true);
                this.playMainVideo();
            } else if (this.videoType == 2) {
                this.releasePatchVideo(true);
            }

        }
    }

    @Override
    public void handleClarityChange() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleClarityChange");
        VideoDataContainer data = this.getDataContainer();
        if (data != null && data.videoRef != null) {
            String key = "";
            Clarity clarity = this.playerViewController.getSelectClarity();
            if (clarity != null) {
                key = clarity.clarityKey;
            }

            data.videoRef.setSelectedClarity(clarity);
            Pair pair = ContinuePlayRecord.getRecord(this.engineTag);
            if (pair != null) {
                // Without a saved record, the previous resumePosition is passed on unchanged.
                this.resumePosition = ((Long)pair.first).longValue();
            }

            this.videoEngine.changeClarity(key, this.resumePosition);
            if (this.playerViewController != null) {
                this.playerViewController.setPlayerSurfaceViewSize(!this.fullScreen);
                this.playerViewController.reattachSurface();
            }

            this.surfaceAttached = false;
        }
    }

    @Override
    public void handleVideoCoverGodetail(IMediaLayout view, View anchorView) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleVideoCoverGodetail");
        if (this.isContextAlive()) {
            this.videoStats.reportClickAd();
            IDetailMediator detailService = ServiceManager.getService(IDetailMediator.class);
            if (this.article != null && detailService != null) {
                detailService.startActivity(NewMediaApplication.getInst(), this.article, this.adDuration, this.category);
            }

        }
    }

    @Override
    public void handleVideoCoverReplay(IMediaLayout view, View anchorView) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleVideoCoverReplay");
        this.videoStats.reportReplayButton();
        // A replay from the cover is reported separately, then handled exactly like a play click.
        this.handlePlayClick(view, anchorView);
    }

    @Override
    public void handleThirdPartnerClick() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleThirdPartnerClick");
        if (this.thirdPartnerListenerRef != null) {
            IVideoController.IThirdPartnerListner thirdPartnerListner = this.thirdPartnerListenerRef.get();
            if (thirdPartnerListner != null) {
                thirdPartnerListner.onClick();
            }
        }

    }

    /**
     * Starts a patch ad and returns true if one was found. isBegin picks patch type 1, before the
     * main video, or 2, after it. The first ad reference of that type with a clarity wins. Its
     * size, ad id, name, landing URL and skip seconds become the current state, retries are turned
     * off and no position is recorded.
     */
    private boolean playPatchVideo(boolean isBegin) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "playPatchVideo isBegin: " + isBegin);
        if (!this.canPlayPatchAd()) {
            return false;
        } else {
            byte videoType;
            if (isBegin) {
                videoType = 1;
            } else {
                videoType = 2;
            }

            this.playerViewController.handleBtnAdShowOrHide(false);
            VideoDataContainer data = this.getDataContainer();
            if (data == null) {
                return false;
            } else {
                // canPlayPatchAd has already required a non-null ad list, so the loop only has to
                // skip null entries and entries without a clarity.
                for(int i = 0; i < data.videoAdRefList.size(); ++i) {
                    VideoAdRef videoAdRef = data.videoAdRefList.get(i);
                    if (videoAdRef != null && videoAdRef.patchType == videoType && videoAdRef.clarity != null) {
                        this.playerViewController.setVideoSize(videoAdRef.clarity.width, videoAdRef.clarity.height);
                        this.videoWidth = videoAdRef.clarity.width;
                        this.videoHeight = videoAdRef.clarity.height;
                        this.videoType = videoType;
                        this.fullScreen = true;
                        this.adDuration = videoAdRef.adId;
                        this.adName = videoAdRef.name;
                        this.adLandingUrl = videoAdRef.openUrl;
                        this.adLeftSeconds = videoAdRef.skipSeconds;
                        this.playerViewController.setIsPatchVideo(true, this.adLeftSeconds == -1);
                        this.playerViewController.updateAdLeftTime(videoAdRef.durationSeconds, this.adLeftSeconds);
                        this.handler = new WeakHandler(this);
                        // Pre-roll and end patches get different engine type values.
                        this.videoEngine = this.createVideoEngine(isBegin ? 196608 : 196609);
                        this.videoEngine.setRetryEnabled(false);
                        this.videoStats.reportAdShow(videoAdRef.trackInfo);
                        this.useProxyUrl = false;
                        this.recordPlayPosition = false;
                        this.playVideo(MediaHelper.getVideoSource(videoAdRef.clarity.mainUrl));
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Patch ads play only with ad data present, on WiFi, outside direct play and not after a
     * manual restart. Any failed condition sends playback straight to the main video.
     */
    private boolean canPlayPatchAd() {
        VideoDataContainer dataContainer = this.getDataContainer();
        return dataContainer != null && dataContainer.videoAdRefList != null && !this.manualPause && com.ss.android.common.util.NetworkUtils.isWifi(NewMediaApplication.getInst()) && !this.isDirectPlay();
    }

    /**
     * True when any ad reference of patch type 2 with a clarity exists. This decides whether the
     * main video still has a next item.
     */
    private boolean hasEndAdVideo() {
        VideoDataContainer dataContainer = this.getDataContainer();
        if (dataContainer != null && dataContainer.videoAdRefList != null && dataContainer.videoAdRefList.size() > 0) {
            int i = 0;

            while(true) {
                if (i >= dataContainer.videoAdRefList.size()) {
                    break;
                }

                VideoAdRef videoAdRef = dataContainer.videoAdRefList.get(i);
                if (videoAdRef != null && videoAdRef.patchType == 2 && videoAdRef.clarity != null) {
                    return true;
                }

                ++i;
            }
        }

        return false;
    }

    /**
     * Used when the engine reports error 100001. A failing pre-roll patch is dropped and the main
     * video starts; a failing end patch is treated as completion.
     */
    private void handlePatchEnd() {
        if (this.isPatchVideo()) {
            if (this.videoType == 1) {
                this.releasePatchVideo(false);
                this.playMainVideo();
            } else {
                this.handlePlayComplete(-1);
            }

        }
    }

    @Override
    public boolean isPatchVideo() {
        return this.videoType == 1 || this.videoType == 2;
    }

    /**
     * Tears down the current patch ad. It releases the engine and leaves fullscreen only when no
     * next video follows, then resets the toolbar, seek bar and time label to the main video's
     * length. It may show related videos or covers, reports the break and resets the per-item
     * fields. videoType ends at -1, so playMainVideo must run afterwards to set it to 3.
     */
    private void releasePatchVideo(boolean isSkip) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "releasePatchVideo isSkip: " + isSkip);
        if (this.videoEngine != null) {
            this.videoEngine.release();
        }

        DetailPresenter detailCallback = null;
        IVideoFullscreen videoFullscreenListener;
        // Fullscreen is kept while a next video follows, so going from pre-roll to main video does
        // not drop out of fullscreen.
        if (this.fullScreen2 && !this.hasNextVideo()) {
            this.fullScreen2 = !this.fullScreen2;
            if (this.detailCallbackRef != null) {
                detailCallback = this.detailCallbackRef.get();
            }

            if (!this.isFeed && detailCallback != null) {
                detailCallback.setVisible(this.fullScreen2);
            }

            this.playerViewController.exitFullScreen(this.containerView);
            this.requestOrienation(1);
            videoFullscreenListener = null;
            if (this.fullscreenRef != null) {
                videoFullscreenListener = this.fullscreenRef.get();
            }

            if (videoFullscreenListener != null) {
                videoFullscreenListener.onFullscreen(this.fullScreen2);
            }
        }

        this.playerViewController.setKeepScreenOnIfNeed(false);
        this.playerViewController.updateAdPatchVideoPanel(false);
        this.playerViewController.setPlayIcon(true, false);
        if (this.videoType != 1) {
            this.playerViewController.setIsPatchVideo(false, false);
        }

        this.playerViewController.setSeekProgress(100);
        this.playerViewController.setTimeDesc(this.mainVideoLength, this.mainVideoLength);
        this.playerViewController.removeDismissToolBarMsg();
        if (this.fullScreen) {
            this.playerViewController.showToolBar(true, false, !this.isPatchVideo());
        } else {
            this.playerViewController.showToolBar(true);
        }

        this.playerViewController.dismissLoading();
        this.playerViewController.trySetTitleVisiable(this.isFeed);
        // Related videos and end covers are shown only after an error-free play of an article with
        // a positive group id. Outside the feed this happens only after the end patch, or after
        // the main video when no end patch follows.
        if (!this.playError && this.article != null && this.article.mGroupId > 0L) {
            if (this.isFeed) {
                View relOb = this.relatedViewRef == null ? null : this.relatedViewRef.get();
                this.playerViewController.showRelatedVideo(this.getBindedTag(), relOb);
                if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && this.adDuration <= 0L && !this.isLive && this.thirdPartnerInfo == null) {
                    this.playerViewController.showNewCover(this.article);
                } else if (this.adDuration > 0L) {
                    this.playerViewController.showAdCover(this.article, this.contextRef, true);
                }
            } else if (this.videoType == 2 || this.videoType == 3 && !this.hasEndAdVideo()) {
                this.playerViewController.showCover(this.article.largeImage, this.isFeed);
                if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && this.adDuration <= 0L && !this.isLive && this.thirdPartnerInfo == null) {
                    this.playerViewController.showNewCover(this.article);
                } else if (this.adDuration > 0L) {
                    this.playerViewController.showAdCover(this.article, this.contextRef, true);
                }
            }
        }

        // Reported before the reset below, so the report still sees this item's duration, percent
        // and patch state.
        this.videoStats.reportPlayBreak(this.paused, this.directPlay, this.getTotalPlayDuration(), this.getPct(), isSkip, this.isPatchVideo(), this.enteredDetail, this.isAutoPlayEnabled(), this.autoPlayHelper);
        this.paused = false;
        this.playError = false;
        this.playPosition = 0L;
        this.resumePosition = -1L;
        this.videoHeight = 0;
        this.videoWidth = 0;
        this.videoType = -1;
        this.fullScreen = false;
        this.lastAdProgress = 0L;
        this.totalSeconds = 0;
        this.adLeftSeconds = 0;
        this.adDuration = 0L;
        this.fullScreen = false;
        this.unregisterNetReceiver();
    }

    @Override
    public void onEnterDetailEvent() {
        this.enteredDetail = true;
        this.videoStats.reportProgress(this.getTotalPlayDuration(), this.getPct());
    }

    @Override
    public String getCategoryLabel(String label) {
        return !this.isFeed && !StringUtils.isEmpty(this.categoryTag) ? this.categoryTag : (!StringUtils.isEmpty(this.category) ? label + "_" + this.category : label);
    }

    @Override
    public void registerStopEndCoverCallback() {
        // Each call registers a new instance. The unregister method removes the instance stored in
        // the field.
        this.stopEndCoverCallback = new NewBaseVideoController3.StopEndCoverCallback(this);
        if (this.stopEndCoverCallback != null) {
            CallbackCenter.addCallback(IVideoController.STOP_END_COVER, this.stopEndCoverCallback);
        }

    }

    @Override
    public void unregisterStopEndCoverCallback() {
        if (this.stopEndCoverCallback != null) {
            CallbackCenter.removeCallback(IVideoController.STOP_END_COVER, this.stopEndCoverCallback);
        }

    }

    @Override
    public void registerReshowEndCoverCallback() {
        this.reshowEndCoverCallback = new NewBaseVideoController3.ReshowEndCoverCallback(this);
        if (this.reshowEndCoverCallback != null) {
            CallbackCenter.addCallback(IVideoController.RESHOW_END_COVER, this.reshowEndCoverCallback);
        }

    }

    @Override
    public void unregisterReshowEndCoverCallback() {
        if (this.reshowEndCoverCallback != null) {
            CallbackCenter.removeCallback(IVideoController.RESHOW_END_COVER, this.reshowEndCoverCallback);
        }

    }

    @Override
    public AutoPlayManager getVideoAutoPlayHelperDetail() {
        return this.autoPlayHelper;
    }

    @Override
    public void handleFullScreenClick(IMediaLayout view, View anchorView) {
        this.handleFullScreenClick(view, anchorView, false, false);
    }

    @Override
    public void handleFullScreenClick(IMediaLayout view, View anchorView, boolean reverseLandscape, boolean fromAccelerometerRotation) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handleFullScreenClick reverseLandscape: " + reverseLandscape + "; fromAccelerometerRotation: " + fromAccelerometerRotation);
        if (this.isContextAlive()) {
            if (this.getContext() instanceof VideoProblemActivity) {
                return;
            }

            this.fullScreen2 = !this.fullScreen2;
            DetailPresenter detailCallback = null;
            if (this.detailCallbackRef != null) {
                detailCallback = this.detailCallbackRef.get();
            }

            if (!this.isFeed && detailCallback != null) {
                detailCallback.setVisible(this.fullScreen2);
            }

            if (anchorView != null && anchorView.getId() == R.id.video_full_screen) {
                this.fullScreenButtonClicked = true;
            }

            if (anchorView != null && anchorView.getId() == R.id.chat_video_full_screen) {
                this.fullScreenButtonClicked = true;
            }

            if (!(this.contextRef.get() instanceof Activity)) {
                Logger.d("NewBaseVideoController", "context is not activity, not support this function.");
            } else {
                // Reported only for Activity contexts, after the flag has flipped, so the report
                // carries the new state.
                this.videoStats.reportFullscreen(this.fullScreen2, fromAccelerometerRotation);
                int orientation;
                if (this.fullScreen2) {
                    if (this.playerViewController != null) {
                        this.playerViewController.enterFullScreen(this.containerView);
                        this.playerViewController.trySetTitleVisiable(false);
                    }

                    orientation = 0;
                    if (reverseLandscape) {
                        orientation = 8;
                    }

                    this.requestOrienation(orientation);
                } else {
                    if (this.playerViewController != null) {
                        this.playerViewController.exitFullScreen(this.containerView);
                        this.playerViewController.trySetTitleVisiable(this.isFeed && this.paused);
                    }

                    this.requestOrienation(1);
                }

                IVideoFullscreen videoFullscreenListener = null;
                if (this.fullscreenRef != null) {
                    videoFullscreenListener = this.fullscreenRef.get();
                }

                if (videoFullscreenListener != null) {
                    videoFullscreenListener.onFullscreen(this.fullScreen2);
                }

                if (this.autoPlayHelper != null && !this.isFeed) {
                    this.autoPlayHelper.reportFullscreenToggle(this.contextRef != null ? this.contextRef.get() : null, this.fullScreen2);
                }
            }

        }
    }

    @Override
    public void requestOrienation(int orientation) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "requestOrienation orientation: " + orientation);
        boolean targetFullscreen = false;
        if (this.isContextAlive()) {
            // Landscape and reverse landscape count as fullscreen. Any other
            // value clears fullScreenButtonClicked, which lets handleOrientationChanged drive
            // fullscreen again.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                targetFullscreen = false;
            } else {
                targetFullscreen = true;
            }

            if (!targetFullscreen) {
                this.fullScreenButtonClicked = false;
            }

            Context context = this.contextRef.get();
            if (context instanceof Activity) {
                Activity activity = (Activity)context;

                // When the ratio mode is on, the activity stays in portrait whatever was
                // requested. Errors from setRequestedOrientation are ignored.
                if (!ImageSizeHelper.isRatioEnabled(this.article, this.isFeed)) {
                    try {
                        activity.setRequestedOrientation(orientation);
                    } catch (Throwable ex) {
                        ;
                    }
                } else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    try {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } catch (Throwable ex) {
                        ;
                    }
                }

                // Volume, brightness and touch-seek overlays are hidden on every orientation
                // request, so none stays on screen across the change.
                if (this.playerViewController != null) {
                    this.playerViewController.dismissVolume();
                    this.playerViewController.dismissBrightness();
                    this.playerViewController.dismissTouchProgress();
                }

                // The fullscreen flag is cleared only when the layout is not animating.
                if (targetFullscreen) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else if (this.playerViewController == null || !this.playerViewController.isAnimating()) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

            }
        }
    }

    @Override
    public void onActivityDestroy() {
        if (this.autoPlayHelper != null) {
            this.autoPlayHelper = null;
            AutoPlayManager.release();
        }

    }

    protected void showWatermarkState() {
        // The watermark is shown for non-ad items and hidden for ads.
        this.playerViewController.showOrHideWatermark(!this.isAd());
    }

    private boolean isOutOfBuffer(int currPos) {
        return this.playerViewController.outOfBuffer(currPos);
    }

    @Override
    public void onStopTrackingTouch(IMediaLayout view, SeekBar seekBar) {
        if (this.videoEngine != null) {
            if (this.videoEngine.stopIfPlaying()) {
                this.resumePosition = this.playPosition;
                if (this.playerViewController != null) {
                    this.playerViewController.showMediaPlayer(this.containerView);
                }

                this.tryPlay(false, "", this.engineTag, this.playerType);
            } else {
                this.seekTo(this.playPosition, this.isOutOfBuffer(seekBar.getProgress()));
                this.videoStats.reportDragBar(this.playPosition, this.seekStartPosition, this.videoLength);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(IMediaLayout view, SeekBar seekBar) {
        // Remembers where the drag began for the drag report, and removes the toolbar timer so the
        // toolbar stays visible while dragging.
        this.seekStartPosition = this.playPosition;
        this.playerViewController.removeDismissToolBarMsg();
    }

    @Override
    public void onProgressChanged(IMediaLayout view, SeekBar seekBar, int progress, boolean fromUser) {
        if (this.isContextAlive()) {
            Context context = this.contextRef.get();
            if (this.videoLength > 0L) {
                this.playPosition = (int)(progress * this.videoLength * 1.0F / context.getResources().getInteger(R.integer.video_progress_max));
            } else {
                this.playPosition = 0L;
            }

            this.playerViewController.setTimePlayTv(this.playPosition);
        }
    }

    @Override
    protected void releaseEngine(boolean fullScreenReleaseOnly, boolean destroyVideo) {
        Logger.d("NewBaseVideoController", "releaseMedia forceRelease: " + fullScreenReleaseOnly + "; isPlayNew: " + destroyVideo);
        AppSdk.getInstance().cancelAll();
        if (this.isContextAlive()) {
            if (!this.paused && this.recordPlayPosition) {
                long currentPlayPosition = this.getCurrentPlayPosition();
                if (currentPlayPosition > 0L) {
                    ContinuePlayRecord.saveRecord(this.engineTag, currentPlayPosition, this.isFeed);
                }
            }

            if (this.playerViewController != null) {
                this.playerViewController.setKeepScreenOnIfNeed(false);
                this.playerViewController.dismissNoWifiNoticeDialog();
                this.playerViewController.clearView();
                // In detail fullscreen, when the auto-play manager has a next video, only its
                // overlays are dismissed and fullscreen and the player view are kept for the next
                // video. In every other case fullscreen is left and the player view is released.
                if (!this.isFeed && !this.isLive && !this.hasNextVideo() && this.autoPlayHelper != null && this.autoPlayHelper.checkNextVideo(this.fullScreen2, this.isAd(), this.thirdPartnerInfo) && this.fullScreen2) {
                    this.autoPlayHelper.dismissOverlays(this.playerViewController, false);
                } else {
                    DetailPresenter detailPresenter = null;
                    if (this.fullScreen2) {
                        this.fullScreen2 = !this.fullScreen2;
                        if (this.detailCallbackRef != null) {
                            detailPresenter = this.detailCallbackRef.get();
                        }

                        if (!this.isFeed && detailPresenter != null) {
                            detailPresenter.setVisible(this.fullScreen2);
                        }

                        this.playerViewController.exitFullScreen(this.containerView);
                        this.requestOrienation(1);
                        IVideoFullscreen videoFullscreenListener = null;
                        if (this.fullscreenRef != null) {
                            videoFullscreenListener = this.fullscreenRef.get();
                        }

                        if (videoFullscreenListener != null) {
                            videoFullscreenListener.onFullscreen(this.fullScreen2);
                        }
                    }

                    this.playerViewController.releaseMediaPlayer();
                }
            }

            if (this.firstViewRef != null) {
                this.firstViewRef.clear();
            }

            if (this.relatedViewRef != null) {
                View relOb = this.relatedViewRef.get();
                if (relOb != null && relOb instanceof RelativeLayout) {
                    ((RelativeLayout)relOb).removeAllViews();
                    relOb.setVisibility(View.GONE);
                }

                this.relatedViewRef.clear();
            }

            // A break is reported only when an engine and a video id exist, so a release with
            // nothing loaded sends no report.
            if (this.videoEngine != null && !TextUtils.isEmpty(this.getVideoId())) {
                this.videoStats.reportPlayBreakWithAd(this.paused, this.directPlay, this.getTotalPlayDuration(), this.getPct(), this.isPatchVideo(), this.enteredDetail, this.isAutoPlayEnabled(), this.autoPlayHelper, this.autoPlayCount);
            }

            if (this.autoPlayCount != 0L) {
                this.autoPlayCount = 0L;
            }

            // The feed auto-play count is reported and cleared only when both release flags are
            // false.
            if (!fullScreenReleaseOnly && !destroyVideo && this.getVideoAutoPlayHelperFeed() != null) {
                long autoPlayCountInFeed = this.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed();
                if (autoPlayCountInFeed != 0L) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "auto_play_stop", "list_quit_auto", autoPlayCountInFeed, 0L);
                    this.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                }
            }

            this.pausedFromList = false;
            this.pauseAfterPrepare = false;
            this.autoRotateDisabled = false;
            this.directPlay = false;
            this.enteredDetail = false;
            this.adLandingUrl = null;
            this.category = null;
            this.paused = false;
            this.playError = false;
            this.playPosition = 0L;
            this.resumePosition = -1L;
            this.videoHeight = 0;
            this.videoWidth = 0;
            // Clearing engineTag and article means later getVideoId and getVideoUrlForPlay calls
            // return null until the next tryPlay.
            this.engineTag = null;
            this.videoType = -1;
            this.article = null;
            this.thirdPartnerListenerRef = null;
            this.thirdPartnerInfo = null;
            this.surfaceAttached = false;
            this.fullScreen = false;
            this.lastAdProgress = 0L;
            this.totalSeconds = 0;
            this.adLeftSeconds = 0;
            this.manualPause = false;
            this.isLive = false;
            this.mainVideoLength = 0L;
            this.unregisterNetReceiver();
            this.useProxyUrl = false;
            super.releaseEngine(fullScreenReleaseOnly, destroyVideo);
        }
    }

    @Override
    public String resolvePath(String path) {
        // The engine asks for the play path through here, so every http source can be switched to
        // the proxy.
        return getVideoUrlForPlayProxy(path);
    }

    /**
     * Returns a proxy URL only for http URLs with useProxyUrl and the proxy setting on and no live
     * stream. Otherwise the URL comes back unchanged. The proxy key is engineTag followed by the
     * selected clarity's definition, so "v1" at definition "360p" uses "v1360p" and each clarity
     * is cached under its own key. The clarity's three backup URLs are passed along.
     */
    public String getVideoUrlForPlayProxy(String videoUrl) {
        Logger.d("NewBaseVideoController", "tryUseProxy: " + videoUrl);
        if (HttpUtils.isHttpUrl(videoUrl) && this.useProxyUrl && AppData.getInstance().isVideoProxyEnabled() && !this.isLive) {
            String proxyKey = this.engineTag;
            String s = null;
            String s2 = null;
            String s3 = null;
            VideoDataContainer dataContainer = this.getDataContainer();
            if (dataContainer != null && dataContainer.videoRef != null) {
                Clarity clarity = dataContainer.videoRef.getSelectedClarity();
                if (clarity != null) {
                    s = MediaHelper.getVideoSource(clarity.backupUrl1);
                    s2 = MediaHelper.getVideoSource(clarity.backupUrl2);
                    s3 = MediaHelper.getVideoSource(clarity.backupUrl3);
                    if (!TextUtils.isEmpty(clarity.definition)) {
                        proxyKey = proxyKey + clarity.definition;
                    }
                }
            }

            String proxyUrl = AppSdk.getInstance().getProxyUrl(proxyKey, videoUrl, s, s2, s3);
            // The engine is switched to the proxy's data source, and the proxy started, only when
            // the returned URL points at the local loopback host. Any other returned URL is played
            // as it is.
            if (proxyUrl.startsWith("http://127.0.0.1")) {
                this.videoEngine.setDataSource(AppSdk.getInstance().createDataSource(proxyKey));
                AppSdk.getInstance().startProxy(proxyKey, videoUrl, s, s2, s3);
            }

            return proxyUrl;
        } else {
            return videoUrl;
        }
    }

    @Override
    public void onBackPressed() {
        this.videoStats.reportReplayShow();
    }

    @Override
    public boolean hasNextVideo() {
        return this.videoType == 1 ? true : this.videoType == 3 && this.hasEndAdVideo();
    }

    @Override
    public boolean backPress(Activity activity) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "backPress");
        if (this.isVideoVisible()) {
            DetailPresenter detailPresenter;
            IVideoFullscreen videoFullscreenListener;
            IVideoController.ICloseListener closeListener;
            if (this.fullScreen2) {
                this.fullScreen2 = !this.fullScreen2;
                detailPresenter = null;
                if (this.detailCallbackRef != null) {
                    detailPresenter = this.detailCallbackRef.get();
                }

                if (!this.isFeed && detailPresenter != null) {
                    detailPresenter.setVisible(this.fullScreen2);
                }

                if (this.playerViewController != null) {
                    this.playerViewController.exitFullScreen(this.containerView);
                    this.playerViewController.trySetTitleVisiable(this.isFeed && this.paused);
                }

                this.requestOrienation(1);
                this.videoStats.reportVideoEvent(this.isFeed ? "fullscreen_exit_back_button_list" : "fullscreen_exit_back_button_detail");
                videoFullscreenListener = null;
                if (this.fullscreenRef != null) {
                    videoFullscreenListener = this.fullscreenRef.get();
                }

                if (videoFullscreenListener != null) {
                    videoFullscreenListener.onFullscreen(this.fullScreen2);
                }

                return true;
            }

            if (activity instanceof PlaybackReporter) {
                return false;
            }

            if (!this.isFeed && this.contextRef != null && this.contextRef.get() != null) {
                this.videoStats.reportVideoEvent("detail_video_close_key");
                this.releaseMedia();
                closeListener = null;
                if (this.closeListenerRef != null) {
                    closeListener = this.closeListenerRef.get();
                }

                if (closeListener != null) {
                    closeListener.onClose(false);
                } else {
                    Logger.e("NewBaseVideoController", "close listenerRef is null or empty");
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Handles the end of any item, either a normal completion or an error with playError set. In
     * order it updates the layout and fullscreen state, picks the end toolbar and covers, reports,
     * and then moves along the patch chain by videoType. Nothing past the keep-screen-on reset
     * runs when the context is dead or destroyed.
     */
    protected void handlePlayComplete(int errCode) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "handlePlayCompleteEvent");
        if (this.playerViewController != null) {
            this.playerViewController.setKeepScreenOnIfNeed(false);
        }

        // A clean finish clears the resume record so the next play starts from the beginning.
        // After an error the record is kept so a retry can resume.
        if (!this.playError) {
            ContinuePlayRecord.clear(this.engineTag);
        }

        DetailPresenter detailPresenter = this.detailCallbackRef == null ? null : this.detailCallbackRef.get();
        if (!this.isFeed && detailPresenter != null) {
            detailPresenter.setLoading(true);
        }

        if (this.isContextAlive()) {
            Context context = this.contextRef.get();
            if (context instanceof IComponent && this.playerViewController != null) {
                if (((IComponent)context).isDestroyed()) {
                    return;
                }

                CellRef nextCellRef = this.autoPlayFeed != null ? this.autoPlayFeed.getNextCellRef() : null;
                this.playerViewController.setArticle(this.article);
                int displayType = 0;
                boolean isDetailToChannel = false;
                // True in detail fullscreen when the auto-play manager accepts a next video. In
                // that case only overlays are dismissed and fullscreen is kept for the next video.
                isDetailToChannel = !this.isFeed && !this.isLive && !this.hasNextVideo() && this.autoPlayHelper != null && this.autoPlayHelper.checkNextVideo(this.fullScreen2, this.isAd(), this.thirdPartnerInfo) && this.fullScreen2;
                if (isDetailToChannel) {
                    if (this.autoPlayHelper != null) {
                        this.autoPlayHelper.dismissOverlays(this.playerViewController, false);
                    }
                } else {
                    // without fullscreen auto-play there is no next item to continue with
                    if (this.fullScreen2 && !AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()) {
                        nextCellRef = null;
                    }

                    // Fullscreen stays on only for feed auto-play of a non-ad next cell with both
                    // auto-play settings on. Otherwise, at the end of the chain or with partner
                    // data, fullscreen is left normally and the exit is reported.
                    if (this.fullScreen2 && (!this.hasNextVideo() || this.thirdPartnerInfo != null)) {
                        if (AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() && AppData.getInstance().getAbSettings().isListAutoPlayNext() && this.isFeed && nextCellRef != null && !this.isAd()) {
                            if (this.playerViewController != null) {
                                this.playerViewController.dismissVolume();
                                this.playerViewController.dismissBrightness();
                                this.playerViewController.dismissTouchProgress();
                            }
                        } else {
                            this.fullScreen2 = false;
                            if (!this.isFeed && detailPresenter != null) {
                                detailPresenter.setVisible(this.fullScreen2);
                            }

                            if (this.playerViewController != null) {
                                this.playerViewController.exitFullScreen(this.containerView);
                            }

                            this.requestOrienation(1);
                            IVideoFullscreen videoFullscreenListener = this.fullscreenRef != null ? this.fullscreenRef.get() : null;
                            if (videoFullscreenListener != null) {
                                videoFullscreenListener.onFullscreen(this.fullScreen2);
                            }

                            this.videoStats.reportVideoEvent(this.isFeed ? "feed_fullscreen_exit_normal" : "detail_fullscreen_exit_normal");
                        }
                    }
                }

                this.playerViewController.disableAutoRotate();
                if (this.videoType != 1) {
                    this.playerViewController.setIsPatchVideo(false, false);
                }

                this.playerViewController.setPlayIcon(true, this.isLive);
                this.playerViewController.setSeekProgress(100);
                this.playerViewController.setTimeDesc(this.mainVideoLength, this.mainVideoLength);
                this.playerViewController.removeDismissToolBarMsg();
                // Partner data with package, open and download URLs decides the end toolbar: an
                // installed package shows the open image (display type 1), otherwise the download
                // image (0).
                if (this.thirdPartnerInfo != null && !TextUtils.isEmpty(this.thirdPartnerInfo.packageName) && !TextUtils.isEmpty(this.thirdPartnerInfo.openUrl) && !TextUtils.isEmpty(this.thirdPartnerInfo.downloadUrl)) {
                    if (ToolUtils.isInstalledApp(NewMediaApplication.getInst(), this.thirdPartnerInfo.packageName)) {
                        displayType = 1;
                        this.playerViewController.setThirdImageUrl(this.thirdPartnerInfo.openImageUrl);
                    } else {
                        displayType = 0;
                        this.playerViewController.setThirdImageUrl(this.thirdPartnerInfo.downloadImageUrl);
                    }

                    if (this.thirdPartnerListenerRef != null) {
                        IVideoController.IThirdPartnerListner thirdPartnerListner2 = this.thirdPartnerListenerRef.get();
                        if (thirdPartnerListner2 != null) {
                            thirdPartnerListner2.onShowEvent(displayType != 0 ? "player_show_jump" : "player_show_download");
                        }
                    }

                    this.playerViewController.showToolBar(true, true, false);
                } else {
                    this.playerViewController.setThirdImageUrl((String)null);
                    if (this.fullScreen) {
                        this.playerViewController.showToolBar(true, false, !this.isPatchVideo());
                    } else {
                        this.playerViewController.showToolBar(true);
                    }
                }

                this.playerViewController.dismissLoading();
                this.playerViewController.trySetTitleVisiable(this.isFeed);
                if (this.isLive) {
                    this.playerViewController.showLiveError(context.getResources().getString(R.string.live_video_error_end), !this.isFeed);
                }

                // After an error-free play with a positive group id, the feed shows related videos
                // and a cover. Outside the feed a cover shows only at the end of the chain and
                // while auto-play is enabled or has no manager. The new cover is skipped where the
                // next video will auto-play.
                if (!this.playError && this.article != null && this.article.mGroupId > 0L) {
                    View relOb;
                    if (this.isFeed) {
                        relOb = this.relatedViewRef == null ? null : this.relatedViewRef.get();
                        this.playerViewController.showRelatedVideo(this.getBindedTag(), relOb);
                        if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && this.adDuration <= 0L && !this.isLive) {
                            if (!AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                                this.playerViewController.showNewCover(this.article);
                            } else if (!(!this.isFullScreen() && this.isFeed && this.article != null && !this.hasNextVideo() && !this.isLive && this.feedHandler != null && ImageSizeHelper.getImageRatio(this.article, true) == -1.0F && !this.isAd() && !this.article.hasUgcOrHuoshanSource() && AppData.getInstance().getAbSettings().isListAutoPlayNext() || this.isFullScreen() && this.isFeed && this.article != null && !this.hasNextVideo() && !this.isLive && this.feedHandler != null && !this.isAd() && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() && AppData.getInstance().getAbSettings().isListAutoPlayNext())) {
                                // the new cover is only shown when the next video will not auto-play
                                this.playerViewController.showNewCover(this.article);
                            }
                        } else if (this.adDuration > 0L) {
                            this.playerViewController.showAdCover(this.article, this.contextRef, true);
                        }
                    } else if ((this.videoType == 2 || this.videoType == 3 && !this.hasEndAdVideo()) && (this.autoPlayHelper == null || this.autoPlayHelper.isAutoPlayEnabled())) {
                        this.playerViewController.showCover(this.article.largeImage, this.isFeed);
                        if (AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && this.adDuration <= 0L && !this.isLive) {
                            if (!AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
                                this.playerViewController.showNewCover(this.article);
                            } else if (this.autoPlayHelper == null || this.hasNextVideo() || this.isFeed || this.isLive || !ItemFlags.isDetailValid(this.article) || this.thirdPartnerInfo != null || this.isAd() && !this.isPatchVideo()) {
                                this.playerViewController.showNewCover(this.article);
                            }
                        } else if (this.adDuration > 0L) {
                            this.playerViewController.showAdCover(this.article, this.contextRef, true);
                        }
                    }
                }

                // Marks the item as finished. isVideoPlayComplete and tryShowAdCover read this
                // flag.
                this.paused = true;
                // On error a toast shows a suffix: -977 with no network, -976 for errCode -10000,
                // and -975 otherwise. A proxied play also blocks its id in the preload manager.
                // releaseEngine then resets videoType to -1 and article to null, so none of the
                // chain branches or end covers below run.
                if (this.playError) {
                    String errorMessage;
                    if (!com.ss.android.common.util.NetworkUtils.isNetworkAvailable(context)) {
                        errorMessage = context.getString(R.string.video_mobile_codec_error) + "-977";
                    } else if (errCode == -10000) {
                        errorMessage = context.getString(R.string.video_mobile_codec_error) + "-976";
                    } else {
                        errorMessage = context.getString(R.string.video_mobile_codec_error) + "-975";
                    }

                    if (!StringUtils.isEmpty(this.engineTag) && this.useProxyUrl) {
                        this.useProxyUrl = false;
                        PreloadManager.getInstance().blockUrl(this.engineTag);
                    }

                    ToastUtils.showToast(context, errorMessage, context.getResources().getDrawable(R.drawable.close_popup_textpage));
                    this.releaseEngine(false, true);
                }

                this.videoStats.reportVideoOver(this.paused, this.directPlay, this.getTotalPlayDuration(), this.getPct(), this.isPatchVideo(), this.enteredDetail, this.isAutoPlayEnabled(), this.autoPlayHelper, this.autoPlayCount, false);
                // Read again because the fullscreen check above may have set it to null.
                nextCellRef = this.autoPlayFeed != null ? this.autoPlayFeed.getNextCellRef() : null;
                if (this.autoPlayCount != 0L) {
                    this.autoPlayCount = 0L;
                }

                // A fullscreen feed video at the end of its chain with both auto-play settings on
                // shows the end cover and returns early, skipping the chain step and the detail
                // auto-play handoff.
                if (this.isFullScreen() && this.isFeed && this.article != null && !this.hasNextVideo() && !this.isLive && this.feedHandler != null && !this.isAd() && !this.article.hasUgcOrHuoshanSource() && ImageSizeHelper.getImageRatio(this.article, true) == -1.0F && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                    this.playerViewController.showEndCover(nextCellRef, (Article)null);
                    return;
                }

                if (!this.isFullScreen() && this.isFeed && this.article != null && !this.hasNextVideo() && !this.isLive && this.feedHandler != null && ImageSizeHelper.getImageRatio(this.article, true) == -1.0F && !this.isAd() && !this.article.hasUgcOrHuoshanSource() && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                    this.playerViewController.showEndCover(nextCellRef, (Article)null);
                }

                // Moves along the chain: after the pre-roll patch the main video plays, with
                // proxying chosen by isPlayableArticle. After the main video any end patch starts.
                // After the end patch the engine is released and the per-item fields are reset.
                if (this.videoType == 1) {
                    this.releasePatchVideo(false);
                    if (this.article != null) {
                        this.useProxyUrl = this.isPlayableArticle(this.article);
                    }

                    this.playMainVideo();
                } else if (this.videoType == 3) {
                    if (this.hasEndAdVideo()) {
                        this.releasePatchVideo(false);
                        this.playPatchVideo(false);
                    } else {
                        this.pausedFromList = false;
                    }
                } else if (this.videoType == 2) {
                    if (this.autoPlayFeed != null) {
                        this.autoPlayFeed.getNextCellRef();
                    }

                    if (this.isFullScreen() && this.isFeed && this.article != null && !this.hasNextVideo() && !this.isLive && this.feedHandler != null && !this.isAd() && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                        this.playerViewController.showEndCover(nextCellRef, (Article)null);
                        return;
                    }

                    if (!this.isFullScreen() && this.isFeed && this.article != null && !this.hasNextVideo() && !this.isLive && this.feedHandler != null && !this.isAd() && AppData.getInstance().getAbSettings().isListAutoPlayNext()) {
                        this.playerViewController.showEndCover(nextCellRef, (Article)null);
                    }

                    if (this.videoEngine != null) {
                        this.videoEngine.release();
                    }

                    this.paused = false;
                    this.playPosition = 0L;
                    this.resumePosition = -1L;
                    this.videoHeight = 0;
                    this.videoWidth = 0;
                    this.videoType = -1;
                    this.fullScreen = false;
                    this.lastAdProgress = 0L;
                    this.totalSeconds = 0;
                    this.adLeftSeconds = 0;
                    this.adDuration = 0L;
                    this.pausedFromList = false;
                }

                // In detail, once nothing else is queued, and not for live, partner or non-patch
                // ad items, the auto-play manager is told the video finished so it can move on.
                if (this.autoPlayHelper != null && !this.hasNextVideo() && !this.isFeed && !this.isLive && this.thirdPartnerInfo == null && (!this.isAd() || this.isPatchVideo())) {
                    this.autoPlayHelper.onVideoCompleted(this, context, this.fullScreen2);
                }

            }
        }
    }

    @Override
    public void handleTrySkipAdClick() {
        this.videoStats.reportTrySkip();
    }

    /**
     * In the feed, auto-play counts as enabled once the feed helper has auto-played at least once.
     * In detail it asks the manager whether it has auto-played.
     */
    public boolean isAutoPlayEnabled() {
        if (this.isFeed) {
            return this.getVideoAutoPlayHelperFeed() != null && this.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() != 0L;
        } else {
            return this.autoPlayHelper != null && this.autoPlayHelper.hasAutoPlayed();
        }
    }

    @Override
    public void handleBrightness(float percent, boolean triggerByChange, int actionFrom) {
    }

    @Override
    public void handleVolume(float percent, boolean triggerByChange, int actionFrom) {
    }

    @Override
    public void onGestureSeek(VideoGestureController controller, float percent, boolean triggerByChange) {
        if (this.isContextAlive()) {
            if (controller != null && this.videoEngine != null && (this.videoEngine.isPlaying() || this.videoEngine.canPause())) {
                controller.seekByDrag(this.contextRef.get(), percent, triggerByChange, this.currentPosition, this.videoLength, this.videoStats);
            }

        }
    }

    @Override
    public void onGestureStart(VideoGestureController controller, float percent, boolean triggerByChange, int actionFrom) {
        if (this.isContextAlive()) {
            if (controller != null) {
                controller.adjustVolumeByDrag(this.contextRef.get(), this.videoEngine, percent, triggerByChange, actionFrom, this.videoStats);
            }

        }
    }

    @Override
    public void onGestureEnd(VideoGestureController controller, float percent, boolean triggerByChange, int actionFrom) {
        if (this.isContextAlive()) {
            if (controller != null) {
                controller.adjustBrightnessByDrag(this.contextRef.get(), percent, triggerByChange, actionFrom, this.videoStats);
            }

        }
    }

    @Override
    public void handleTouchUp() {
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        if (this.isVideoVisible() && !this.fullScreenButtonClicked) {
            if (this.videoEngine != null) {
                if (orientation == 0 && (this.videoEngine.canPause() || this.videoEngine.isPlaying() || this.videoEngine.canSeekBackward() || this.videoEngine.canSeekForward()) && !this.fullScreen2) {
                    this.handleFullScreenClick(this.playerViewController, (View)null);
                }

                if (orientation == 1 && this.fullScreen2) {
                    this.handleFullScreenClick(this.playerViewController, (View)null);
                }
            }

        }
    }

    @Override
    public void handlePatchRootViewClick() {
    }

    @Override
    public void handleTouchProgress(float percent, boolean triggerByChange) {
    }

    @Override
    public void onProgressUpdate(long position) {
        if (this.playerViewController != null) {
            if (this.playerViewController.dismissTouchProgress() && position != this.videoLength && this.fullScreen2 && this.videoLength > 0L) {
                this.playPosition = position;
                boolean isOutOfBuffer = this.isOutOfBuffer((int)(100L * this.playPosition / this.videoLength));
                this.seekTo(this.playPosition, isOutOfBuffer);
                this.videoStats.reportVideoEvent(this.isFeed ? "feed_move_bar" : "detail_move_bar");
            }

        }
    }

    @Override
    public void onPrepared() {
        Logger.d("video_sdk", "onPrepared");
        if (!this.supportsNewApi) {
            this.playerViewController.sendDismissToolBarMsg();
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NewBaseVideoController3.this.playerViewController != null) {
                        NewBaseVideoController3.this.playerViewController.dismissLoadingCover();
                        NewBaseVideoController3.this.playerViewController.dismissLoading();
                    }

                }
            }, 1000L);
        }

    }

    @Override
    public void handleMsg(Message msg) {
    }

    @Override
    public void onBeforeSeek() {
        Logger.d("video_sdk", "onLoading");
        this.playerViewController.setVisibility(View.VISIBLE);
        if (this.fullScreen) {
            this.playerViewController.dismissToolBar(false, !this.isPatchVideo());
            this.playerViewController.trySetTitleVisiable(false);
        } else if (this.isLive) {
            this.playerViewController.dismissToolBar(false, false);
        } else {
            this.playerViewController.showToolBar(false);
            this.playerViewController.trySetTitleVisiable(this.isFeed && !this.isFullScreen());
        }

        this.playerViewController.sendDismissToolBarMsg();
        this.playerViewController.showLoading();
        if (this.isPatchVideo()) {
            this.playerViewController.updateAdPatchVideoPanel(true);
        }

        if (this.isLive) {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "loading", this.article != null ? this.article.mGroupId : 0L, 0L);
        }

    }

    /**
     * Sends the article's third-party monitor URL once per stopFlag, and only for non-ad items.
     * Clearing the flag keeps progress and buffering callbacks from sending it again.
     */
    private void trackVideoUrl() {
        if (this.stopFlag) {
            if (this.article != null && this.adDuration <= 0L && !TextUtils.isEmpty(this.article.videoThirdMonitorUrl)) {
                MediaAppUtil.sendVideoTrackUrl(this.article.videoThirdMonitorUrl, this.article.mGroupId);
            }

            this.stopFlag = false;
        }

    }

    /**
     * Runs on render start, buffering end and seek completion. Only the first call after
     * loadStartTime is set reports load time. Each call keeps the screen on and hides the loading
     * views.
     */
    public void handleStarted() {
        Logger.d("video_sdk", "onStarted");
        if (this.loadStartTime > 0L) {
            this.videoStats.reportLoadTime(this.loadStartTime);
            this.loadStartTime = 0L;
        }

        this.trackVideoUrl();
        this.playerViewController.setKeepScreenOnIfNeed(true);
        this.playerViewController.dismissLoading();
        this.playerViewController.dismissLoadingCover();
        this.playerViewController.sendDismissToolBarMsg();
    }

    @Override
    public void onPauseVideo() {
        Logger.d("video_sdk", "onPaused");
        this.unregisterNetReceiver();
        this.playerViewController.setKeepScreenOnIfNeed(false);
        this.playerViewController.removeDismissToolBarMsg();
        if (!this.fullScreen) {
            this.playerViewController.showToolBar(true, false, !this.isPatchVideo() && this.fullScreen);
            this.playerViewController.setPlayIcon(true, false);
        } else if (this.isPatchVideo() && !AppData.getInstance().isAdPatchClickToLanding()) {
            this.playerViewController.setPlayIcon(true, false);
        } else if (this.autoRotateDisabled) {
            this.playerViewController.setPlayIcon(true, false);
        }

    }

    @Override
    public void onCompletion(int msgCode) {
        Logger.d("video_sdk", "onCompleted");
        this.handlePlayComplete(302);
        this.unregisterNetReceiver();
    }

    @Override
    public void onDataChanged(int msgCode) {
        if (msgCode == 1) {
            this.playerViewController.dismissLoading();
            if (this.contextRef != null && this.contextRef.get() != null) {
                this.playerViewController.showLiveError(this.contextRef.get().getResources().getString(R.string.live_video_error_unknow), !this.isFeed);
            }

            this.videoStats.reportVideoBreak(this.directPlay, this.getTotalPlayDuration(), this.getPct(), this.isPatchVideo(), this.enteredDetail, this.isAutoPlayEnabled(), this.autoPlayHelper, this.autoPlayCount);
            if ((!this.isFeed || this.isFeed && !this.isDirectPlay()) && this.isAutoPlayEnabled() && this.autoPlayCount != 0L) {
                this.autoPlayCount = 0L;
            }
        } else {
            if (this.playerViewController != null) {
                this.playerViewController.dismissLoading();
                this.playerViewController.showRetry();
            }

            if (this.contextRef != null && this.contextRef.get() != null) {
                ToastUtils.showToast(this.contextRef.get(), R.string.video_fetch_url_fail, R.drawable.close_popup_textpage);
            }
        }

    }

    @Override
    public void onDataLoaded(VideoDataContainer dataContainer) {
        if (dataContainer != null) {
            if (this.isLive) {
                this.playLiveVideo(dataContainer);
            } else if (!this.playPatchVideo(true) && dataContainer.videoRef != null) {
                this.playMainVideo();
            }
        }

    }

    private boolean isLocalSource() {
        return this.isLocalUrl;
    }

    @Override
    public void onError2(int errType) {
        Logger.d("video_sdk", "onError " + errType);
        this.playError = true;
        this.playerViewController.setKeepScreenOnIfNeed(false);
        if (errType == 100001) {
            if (this.isPatchVideo()) {
                this.handlePatchEnd();
            }
        } else if (errType == 100002) {
            if (this.playerViewController != null) {
                this.playerViewController.dismissLoading();
                this.playerViewController.showRetry();
            }
        } else {
            this.playerViewController.dismissLoading();
            if (this.contextRef != null && this.contextRef.get() != null) {
                this.playerViewController.showLiveError(this.contextRef.get().getResources().getString(R.string.live_video_error_unknow), !this.isFeed);
            }

            this.videoStats.reportVideoBreak(this.directPlay, this.getTotalPlayDuration(), this.getPct(), this.isPatchVideo(), this.enteredDetail, this.isAutoPlayEnabled(), this.autoPlayHelper, this.autoPlayCount);
            if ((!this.isFeed || this.isFeed && !this.isDirectPlay()) && this.isAutoPlayEnabled() && this.autoPlayCount != 0L) {
                this.autoPlayCount = 0L;
            }
        }

    }

    @Override
    public void onBufferingUpdate(int percent) {
        this.playerViewController.setSeekSecondaryProgress(percent);
        this.trackVideoUrl();
    }

    @Override
    public void onBufferingStart() {
        this.onBeforeSeek();
    }

    @Override
    public void onBufferingEnd() {
        this.handleStarted();
    }

    @Override
    public void onRenderStart() {
        this.handleStarted();
    }

    @Override
    public void onSeekComplete() {
        this.handleStarted();
    }

    @Override
    public void onProgress(long position, long duration) {
        this.trackVideoUrl();
        if (this.totalSeconds <= 0) {
            this.totalSeconds = (int)duration / 1000;
        }

        this.currentPosition = position;
        this.videoLength = duration;
        this.playerViewController.setTimeDesc(position, duration);
        int percent = MediaHelper.timeToPercent(position, duration);
        this.playerViewController.setSeekProgress(percent);
        if (this.recordPlayPosition) {
            ContinuePlayRecord.saveRecord(this.engineTag, position, this.isFeed);
        }

        if (!this.isPatchVideo()) {
            this.mainVideoLength = duration;
        }

        if (this.isPatchVideo()) {
            int elapsedSeconds = (int)(position - this.lastAdProgress) / 1000;
            if (elapsedSeconds > 0) {
                this.lastAdProgress = position;
                this.totalSeconds -= elapsedSeconds;
                this.adLeftSeconds -= elapsedSeconds;
                int leftSeconds = (int)((duration - position) / 1000L);
                if (this.adLeftSeconds > 0) {
                    this.playerViewController.updateAdLeftTime(leftSeconds, this.adLeftSeconds);
                } else {
                    this.playerViewController.updateAdLeftTime(leftSeconds, -1);
                }
            }
        }

    }

    public String getVideoUrlForPlay() {
        // Null without an article. Otherwise the URL is built from the article's ids, the
        // category, 1 for non-live or 2 for live, and adDuration.
        return this.article != null ? VideoUrlBuilder.buildUrl(this.article.getNatantFlag(), this.engineTag, this.article.mItemId, this.category, !this.isLive ? 1 : 2, this.adDuration) : null;
    }

    protected boolean checkTrafficTip(int actionType, VideoDataContainer dataContainer) {
        // Returns true, meaning go ahead, when the traffic-tip cover is off, on WiFi or with no
        // network. On mobile data the layout decides and may show its traffic cover.
        NetworkUtils.NetworkType networkType = com.ss.android.common.util.NetworkUtils.getNetworkType(this.getContext());
        if (AppData.getInstance().getAbSettings().isUseTrafficTipCover() && networkType != NetworkUtils.NetworkType.WIFI && networkType != NetworkUtils.NetworkType.NONE && this.playerViewController != null) {
            NetworkTrafficInfo videoData = dataContainer != null ? dataContainer.videoRef : null;
            return this.playerViewController.checkPlayable(this.contextRef, this.isFeed, this.directPlay, false, actionType, videoData, this.article);
        } else {
            return true;
        }
    }

    @Override
    public String getCategoryName() {
        // Outside the feed, a categoryTag longer than six characters loses its first six:
        // "click_news" gives "news". Otherwise the category is returned, or an empty string when
        // there is none.
        return !this.isFeed && !StringUtils.isEmpty(this.categoryTag) && this.categoryTag.length() > 6 ? this.categoryTag.substring(6, this.categoryTag.length()) : (!StringUtils.isEmpty(this.category) ? this.category : "");
    }

    @Override
    public int getMediaPlayerType() {
        // -1 when no engine exists.
        return this.videoEngine != null ? this.videoEngine.getPlayerType() : -1;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void setWendaExtra(JSONObject extraJson) {
        if (this.videoStats != null) {
            this.videoStats.extraJson = extraJson;
        }

    }

    /**
     * Registered with CallbackCenter under RESHOW_END_COVER. It holds the controller weakly, so
     * the registration does not keep the controller alive, ignores its arguments and asks the
     * layout to reshow its end cover.
     */
    private static final class ReshowEndCoverCallback implements SSCallback {
        private WeakReference<IVideoController> controllerRef;

        ReshowEndCoverCallback(IVideoController controller) {
            this.controllerRef = new WeakReference(controller);
        }

        @Override
        public Object onCallback(Object... objects) {
            IVideoController controller = null;
            if (this.controllerRef != null) {
                controller = this.controllerRef.get();
            }

            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }

            return null;
        }
    }

    /**
     * Registered under STOP_END_COVER. It holds the controller weakly and stops the auto-play end
     * cover animation when called, ignoring its arguments.
     */
    private static final class StopEndCoverCallback implements SSCallback {
        private WeakReference<IVideoController> controllerRef;

        StopEndCoverCallback(IVideoController controller) {
            this.controllerRef = new WeakReference(controller);
        }

        @Override
        public Object onCallback(Object... objects) {
            IVideoController controller = null;
            if (this.controllerRef != null) {
                controller = this.controllerRef.get();
            }

            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }

            return null;
        }
    }
}
