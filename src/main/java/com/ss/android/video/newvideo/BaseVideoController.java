/*
 * Abstract base for video controllers that owns one FallbackVideoPlayer, links it to the player
 * view and its surfaces, and answers most IVideoController and player callbacks with empty or
 * default bodies for subclasses to override. A play starts at playVideo, which resolves the path,
 * resizes and reattaches the surface, and calls startVideo. startVideo sets the engine timeout,
 * applies auto-rotate, calls play, requests audio focus and registers rotate callbacks.
 * createVideoEngine must run first, because startVideo and the surface callbacks act on
 * videoEngine. Surface callbacks hand the display to the engine once per surface, and
 * releaseEngine frees the engine and gives back audio focus.
 */
package com.ss.android.video.newvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.customview.dialog.LoginDialogHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.newvideo.player.FallbackVideoPlayer;
import com.ss.android.video.newvideo.player.MediaPlayerCallback;
import com.ss.android.video.newvideo.player.PlaybackStateListener;
import com.ss.android.video.newvideo.player.VideoDataCallback;
import com.ss.android.video.newvideo.player.media.PlayerEventListener;
import com.ss.android.video.newvideo.player.media.MediaPlayer2;

import java.lang.ref.WeakReference;

public abstract class BaseVideoController extends IVideoController.Stub
        implements VideoDataCallback, PlaybackStateListener, MediaPlayerCallback, NewVideoCallback {
    protected VideoMediaLayout playerViewController;
    protected WeakReference<Context> contextRef;
    protected FallbackVideoPlayer videoEngine;
    protected int playerType;
    protected String currentVideoPath;
    protected String engineTag;
    /**
     * Start position passed to the engine on the next play or resume; both reset it to -1 once
     * used, so a stored position applies to one start only.
     */
    protected long resumePosition;
    protected boolean stopFlag;
    /**
     * Cleared by startVideo and resume; AutoRotateCallback reads it and re-enables rotation only
     * while it is false.
     */
    protected boolean paused;
    /**
     * Cleared by every playVideo; when it is set as a texture surface arrives,
     * surfaceTextureCreated pauses right after attaching.
     */
    protected boolean pauseAfterPrepare = false;
    /**
     * True while the engine holds the current surface; it stops a second create callback from
     * attaching again, and playVideo and both destroy callbacks reset it.
     */
    protected boolean surfaceAttached = false;
    protected boolean fullScreen = false;
    protected boolean autoPlay = true;
    /**
     * Created lazily and reused so the same object can later be removed from CallbackCenter.
     */
    private AutoRotateCallback rotateCallback;
    /**
     * Kept so abandonAudioFocus in releaseEngine gets the same listener object that
     * requestAudioFocus registered.
     */
    private AudioFocusListener audioFocusListener;

    /**
     * Screen-off pauses playback at once; connectivity changes go to the onNetworkChanged hook,
     * which is empty in this class.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                pauseVideo();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onNetworkChanged(context);
            }
        }
    };
    /**
     * Guards against double registration and makes unregisterNetReceiver a no-op when nothing was
     * registered.
     */
    private boolean receiverRegistered = false;

    protected boolean shouldAutoRotate() {
        return true;
    }

    public Context getContext() {
        // Returns null instead of failing when no context was set or the referenced context has
        // been collected.
        return isContextAlive() ? contextRef.get() : null;
    }

    @Override
    public boolean backPress(Activity activity) {
        return false;
    }

    @Override
    public void tryShowAdCover(boolean show) {
    }

    @Override
    public void pauseAtList() {

    }

    protected boolean isContextAlive() {
        return contextRef != null && contextRef.get() != null;
    }

    protected FallbackVideoPlayer createVideoEngine(int playerType) {
        // -1 is handed on as the video definition.
        return createVideoEngineForType(playerType, -1);
    }

    /**
     * An existing engine is released before the field is overwritten, so the previous player is
     * not left running. The listener builds a new MediaPlayerInitializer for each createPlayer
     * call and keeps only the player from its pair. onPlayerUsed feeds the static use counts that
     * isPlayerTypeAvailable checks.
     */
    protected FallbackVideoPlayer createVideoEngineForType(int playerType, int videoDefinition) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "createVideoEngine");
        if (videoEngine != null) {
            videoEngine.release();
        }

        videoEngine = new FallbackVideoPlayer(NewMediaApplication.getInst(), this, engineTag, playerType, videoDefinition, new PlayerEventListener() {
            @Override
            public MediaPlayer2 createPlayer(int flag) {
                Pair<Integer, MediaPlayer2> result = new MediaPlayerInitializer().createPlayerWrapper(flag);
                return result.second;
            }

            @Override
            public void onPlayerUsed(int playerType) {
                MediaPlayerInitializer.recordPlayerUse(playerType);
            }
        });
        // The controller itself receives the engine's URL and retry callbacks.
        videoEngine.setUrlCallback(this);
        videoEngine.setRetryCallback(this);
        return videoEngine;
    }

    /**
     * Registers on the application context rather than contextRef, so the receiver's lifetime
     * follows the app; unregisterNetReceiver uses that same context.
     */
    protected void registerNetReceiver() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "registerNetReceiver");
        if (!receiverRegistered) {
            Context context = NewMediaApplication.getInst();
            // The flag is set before the attempt, so a later call does not try again even if
            // registerReceiver threw.
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            try {
                context.registerReceiver(connectivityReceiver, filter);
            } catch (Exception ex) {
                return;
            }

        }
    }

    protected void onNetworkChanged(Context context) {
    }

    @Override
    public void unRegisterReceiver() {
    }

    protected void unregisterNetReceiver() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "unregisterNetReceiver");
        if (receiverRegistered) {
            Context context = NewMediaApplication.getInst();
            // Cleared before the call, so the flag is false afterwards even if unregisterReceiver
            // throws.
            receiverRegistered = false;

            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (Exception ex) {
                return;
            }

        }
    }


    @Override
    public void onDataLoaded(VideoDataContainer dataContainer) {
    }

    /**
     * The path first goes through resolvePath, which returns it unchanged here. The surface is
     * sized for inline mode when fullScreen is false and is reattached even for an empty path, but
     * playback only starts for a non-empty one.
     */
    protected void playVideo(String videoPath) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "playVideo path: " + videoPath);
        videoPath = this.resolvePath(videoPath);
        this.currentVideoPath = videoPath;
        this.pauseAfterPrepare = false;
        if (this.playerViewController != null) {
            this.playerViewController.setPlayerSurfaceViewSize(!this.fullScreen);
            this.playerViewController.reattachSurface();
        }

        if (!StringUtils.isEmpty(videoPath)) {
            // Resetting the flag lets the next surface callback attach the fresh surface to the
            // engine.
            this.surfaceAttached = false;
            this.startVideo();
        }
    }

    public void onPauseVideo() {
    }

    public String resolvePath(String path) {
        return path;
    }

    /**
     * The onPauseVideo hook runs before the engine pauses, and it runs even when there is no
     * engine.
     */
    public void pauseVideo() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "pauseVideo");
        this.onPauseVideo();
        if (this.videoEngine != null) {
            this.videoEngine.pause();
        }

    }

    /**
     * Timeout rule: patch videos always get 3000 ms. Otherwise, when the retry policy is positive,
     * the retry interval in seconds is converted, so an interval of 5 gives 5000 ms. With a policy
     * of 0 the engine keeps whatever timeout it already had.
     */
    protected void startVideo() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "startVideo");
        if (isPatchVideo()) {
            videoEngine.setTimeout(3000);
        } else {
            if (AppData.getInstance().getVideoPlayRetryPolicy() > 0) {
                videoEngine.setTimeout(AppData.getInstance().getVideoPlayRetryInterval() * 1000);
            }
        }
        if (this.videoEngine != null) {
            if (this.playerViewController != null) {
                // Rotation is set before play, so registerAutoRotateCallback below sees the
                // current isAutoRotateEnabled state.
                if (!this.shouldAutoRotate()) {
                    this.playerViewController.disableAutoRotate();
                } else {
                    this.playerViewController.enableAutoRotate();
                }
            }

            this.videoEngine.play(this.currentVideoPath, this.resumePosition, this.autoPlay);
            this.trackAudioFocus();
            this.registerAutoRotateCallback();
            // The stored position is consumed here, so the next start has no position unless one
            // is set again.
            this.resumePosition = -1L;
        }

        // Set even when there is no engine.
        this.paused = false;
    }

    /**
     * Mirrors startVideo but calls resume with autoPlay and leaves the engine timeout unchanged.
     */
    protected void resume() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "resume");
        if (this.videoEngine != null) {
            if (this.playerViewController != null) {
                if (!this.shouldAutoRotate()) {
                    this.playerViewController.disableAutoRotate();
                } else {
                    this.playerViewController.enableAutoRotate();
                }
            }

            this.videoEngine.resume(autoPlay);
            this.trackAudioFocus();
            this.registerAutoRotateCallback();
            this.resumePosition = -1L;
        }

        this.paused = false;
    }

    public void onBeforeSeek() {
    }

    protected void seekTo(long position, boolean setResumePos) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "seekTo: " + position);
        if (this.videoEngine != null) {
            // The hook runs only when an engine exists; setResumePos is passed through to the
            // engine unchanged.
            this.onBeforeSeek();
            this.videoEngine.seekTo(position, setResumePos);
        }
    }

    @Override
    public void onProgress(long position, long duration) {
    }

    @Override
    public void releaseMedia() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "releaseVideo");
        // This base version of releaseEngine reads neither of its flags.
        this.releaseEngine(false, false);
    }

    @Override
    public boolean isVideoPlaying() {
        return this.videoEngine != null ? this.videoEngine.isPlaying() : false;
    }

    @Override
    public boolean isVideoPaused() {
        // Answers with the engine's canPause result, or false without an engine.
        return this.videoEngine != null ? this.videoEngine.canPause() : false;
    }

    public boolean isVideoPlaybackCompleted() {
        // Delegates to stopIfPlaying, or returns false without an engine.
        return videoEngine != null && videoEngine.stopIfPlaying();
    }

    /**
     * Requests STREAM_MUSIC focus on every start or resume. Any failure from the audio service is
     * swallowed, so playback goes on without focus.
     */
    private void trackAudioFocus() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "trackAudioFocus");
        if (NewMediaApplication.getInst() != null) {
            try {
                if (audioFocusListener == null) {
                    audioFocusListener = new AudioFocusListener(this);
                }

                AudioManager audioMgr = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
                audioMgr.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Throwable ex) {
            }

        }
    }

    /**
     * With auto-rotate enabled it listens for both the login-dialog and rotate-lock events;
     * otherwise it removes a callback added earlier.
     */
    protected void registerAutoRotateCallback() {
        if (this.playerViewController != null && this.playerViewController.isAutoRotateEnabled()) {
            if (rotateCallback == null) {
                rotateCallback = new AutoRotateCallback(this);
            }
            CallbackCenter.addCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE, rotateCallback);
            CallbackCenter.addCallback(BaseAppData.ROTATE_LOCK_TYPE, rotateCallback);
        } else if (rotateCallback != null) {
            CallbackCenter.removeCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE, rotateCallback);
            CallbackCenter.removeCallback(BaseAppData.ROTATE_LOCK_TYPE, rotateCallback);
        }
    }

    /**
     * Attaches only when no surface is attached, an engine exists and the context is alive, so a
     * surface created before the engine is not attached by this call.
     */
    public void surfaceCreated(IMediaLayout layout, SurfaceHolder holder) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "surfaceCreated");
        if (!this.surfaceAttached && this.videoEngine != null && this.isContextAlive()) {
            this.videoEngine.setDisplay(holder);
            this.surfaceAttached = true;
        }

    }

    public void surfaceChanged(IMediaLayout layout, SurfaceHolder holder, int format, int width, int height) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "surfaceChanged, format = " + format + ", width = " + width + ", height = " + height);
    }

    public void surfaceDestroyed(IMediaLayout layout, SurfaceHolder holder) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "surfaceDestroyed");
        this.surfaceAttached = false;
        if (this.videoEngine != null) {
            this.videoEngine.setDisplay(null);
        }

    }

    /**
     * Uses the same guards as surfaceCreated; after attaching, a pending pauseAfterPrepare pauses
     * playback at once.
     */
    public void surfaceTextureCreated(IMediaLayout layout, SurfaceTexture texture) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "surfaceTextureCreated");
        if (!this.surfaceAttached && this.videoEngine != null && this.isContextAlive()) {
            this.videoEngine.setSurfaceTexture(texture);
            this.surfaceAttached = true;
            if (this.pauseAfterPrepare) {
                this.pauseVideo();
            }
        }

    }

    public void surfaceTextureDestroyed(IMediaLayout layout, SurfaceTexture texture) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "surfaceTextureDestroyed");
        // Cleared first so the next texture-created callback may attach a new surface.
        this.surfaceAttached = false;
        if (this.videoEngine != null) {
            this.videoEngine.abandonSurfaceTexture(texture);
        }

    }

    /**
     * videoEngine is not set to null here; createVideoEngine is what replaces it. Audio focus is
     * abandoned only if a listener was ever created.
     */
    protected void releaseEngine(boolean notify, boolean reset) {
        if (this.videoEngine != null) {
            this.videoEngine.release();
        }
        if (this.audioFocusListener != null) {
            AudioManager audioMgr = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
            audioMgr.abandonAudioFocus(this.audioFocusListener);
        }
    }

    public void onEnterDetailEvent() {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onBufferingUpdate(int percentage) {
    }

    @Override
    public void onCompletion(int mode) {
    }

    @Override
    public void onError2(int errorCode) {
    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void handlePatchRootViewClick() {

    }

    @Override
    public void handleFullScreenBackClick(IMediaLayout layout, View view) {

    }

    @Override
    public void continuePlay(boolean play) {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void setPlayCompleteListener(IVideoController.IPlayCompleteListener listener) {

    }

    @Override
    public void setFullScreenListener(IVideoFullscreen fullscreen) {

    }

    @Override
    public void handleChatLiveFollow() {

    }

    @Override
    public void handleChatLiveShare() {

    }

    @Override
    public void handleExitChatLive() {

    }

    @Override
    public void onDataChanged(int type) {

    }

    @Override
    public IMediaLayout getMediaViewLayout() {
        return null;
    }

    @Override
    public void handleOrientationChanged(int orientation) {

    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public boolean isVideoVisible() {
        // Returns false here, so AutoRotateCallback changes nothing unless a subclass overrides
        // this.
        return false;
    }

    @Override
    public boolean isLiveVideo() {
        return false;
    }

    @Override
    public boolean isDirectPlay() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    @Deprecated
    public void handleNoWifiCoverPositiveClick() {

    }

    @Override
    public Object getBindedTag() {
        return null;
    }

    @Override
    @Deprecated
    public void setBindedTag(Object tag) {

    }

    @Override
    @Deprecated
    public void setmCurrentCellRef(CellRef cellRef) {

    }

    @Override
    public Article getArticle() {
        return null;
    }

    @Override
    public String getVideoId() {
        return null;
    }

    @Override
    public long getCurrentPlayPosition() {
        return 0;
    }

    @Override
    public boolean hasNextVideo() {
        return false;
    }

    @Override
    public boolean isPauseFromList() {
        return false;
    }

    @Override
    public int getPct() {
        return 0;
    }

    @Override
    public boolean isPatchVideo() {
        // Returns false here, so startVideo takes the retry-policy branch for its timeout.
        return false;
    }

    @Override
    public int getContainerHeight() {
        return 0;
    }

    @Override
    public void stopAutoPlayAnimation() {

    }

    /**
     * Holds the controller weakly, so the audio service's reference to this listener does not keep
     * the controller alive.
     */
    private static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private final WeakReference<BaseVideoController> controllerRef;

        AudioFocusListener(BaseVideoController controller) {
            controllerRef = new WeakReference(controller);
        }

        public void onAudioFocusChange(int focusChange) {
            BaseVideoController controller = controllerRef.get();
            if (controller != null) {
                // Only a permanent loss pauses playback; transient losses are ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS && controller.isVideoPlaying()) {
                    controller.pauseVideo();
                }
            }
        }
    }

    /**
     * Receives login-dialog and rotate-lock events whose first argument is a Boolean. True
     * disables auto-rotate. False re-enables it only while the video is visible, not paused and
     * allowed by shouldAutoRotate. Other arguments, a collected controller or a missing view do
     * nothing, and null is always returned.
     */
    private static final class AutoRotateCallback implements SSCallback {
        private WeakReference<BaseVideoController> controllerRef;

        AutoRotateCallback(BaseVideoController controller) {
            this.controllerRef = new WeakReference(controller);
        }

        public Object onCallback(Object... args) {
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                boolean show = ((Boolean) args[0]).booleanValue();
                BaseVideoController controller = controllerRef.get();
                if (controller != null) {
                    if (controller.playerViewController != null) {
                        if (controller.isVideoVisible()) {
                            if (show) {
                                controller.playerViewController.disableAutoRotate();
                            } else if (!controller.paused) {
                                if (!controller.shouldAutoRotate()) {
                                    return null;
                                }
                                controller.playerViewController.enableAutoRotate();
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
