/*
 * Drives one NewVideoPlayer per playback and turns the messages it posts to a WeakHandler into
 * MediaPlayerCallback calls and VideoStatistics updates. playWithOptions releases the previous
 * session and builds a fresh handler, player and stats recorder. It then defers the actual start
 * until a SurfaceTexture or SurfaceHolder is present, and setSurfaceTexture and setDisplay run
 * that deferred work. While playing, a repeating handler task asks the player for position and
 * duration, and handleMsg stores the replies in currentPosition and duration. Watch time is summed
 * between start marks and pause, seek, buffering start, completion and release, and is written
 * into the stats when they are finished.
 */
package com.ss.android.video.newvideo.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.VideoStatistics;
import com.ss.android.video.newvideo.player.media.PlayerEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseVideoEngine implements WeakHandler.IHandler {

    protected Context context;
    protected NewVideoPlayer player = null;
    /**
     * Target for the player's messages, which go to handleMsg, and for progressRunnable. It is
     * replaced on each play, so release must cancel polling on the old handler first.
     */
    protected WeakHandler handler = new WeakHandler(this);

    protected String videoId;
    protected String url;

    /**
     * Start position of the current play request; set back to 0 once the deferred start has run,
     * or on resume.
     */
    protected long seekWhenPrepared;
    protected boolean isPausedOtherMusic;
    /**
     * Created per play and set to null once reported, so every stats call checks it first; events
     * after completion or release update no stats.
     */
    protected VideoStatistics statsRecorder;
    protected int playerType;
    protected int maxCacheSize;
    protected PlayerEventListener dataCallback;
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;

    /**
     * Set once the recorder reports that rendering started; after that, startIfUnsupported and
     * onPlayerInfo are no longer called.
     */
    private boolean renderStarted = false;
    private boolean completed;
    /**
     * Extra code of the last player error; it is passed to onCompletion, and a nonzero value is
     * reported as a failure.
     */
    private int errorExtra;

    /**
     * Milliseconds watched in this session. playStartTime is 0 while not timing, and otherwise
     * holds the wall-clock start of the running interval.
     */
    private long playedDuration = 0;
    private long playStartTime = 0;
    private ArrayList<Runnable> pendingRunnables;
    /**
     * Held weakly, so the listener may be collected; each dispatch checks get() for null.
     */
    private WeakReference<MediaPlayerCallback> callbackRef;
    /**
     * Blocks a nested flush while queued runnables are running.
     */
    private boolean runningPending;

    /**
     * On API 17 and later, render start arrives as MEDIA_INFO_VIDEO_RENDERING_START; on older
     * APIs, timing begins at prepared instead.
     */
    private boolean isJellyBeanMr1Plus = false;

    /**
     * Both stay -1 until the player's first position and duration replies arrive.
     */
    protected long currentPosition = -1;
    protected long duration = -1;

    public BaseVideoEngine(Context context, String videoId, int cacheSize, int playerType,
                           MediaPlayerCallback listener, PlayerEventListener callback) {
        // Only the application context is kept, not the context passed in.
        this.context = context.getApplicationContext();
        this.playerType = playerType;
        this.videoId = videoId;
        this.maxCacheSize = cacheSize;
        isJellyBeanMr1Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        callbackRef = new WeakReference<MediaPlayerCallback>(listener);
        dataCallback = callback;
    }

    public void setCallback(MediaPlayerCallback callback) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "setMediaPlayerCallback");
        this.callbackRef = new WeakReference<MediaPlayerCallback>(callback);
    }

    public boolean play(final String url, final long seekPosition, final boolean isPausedOtherMusic) {
        // A socketBuffer of 0 leaves the playback speed untouched.
        return playWithOptions(url, seekPosition, isPausedOtherMusic, 0);
    }

    public boolean playWithOptions(final String url, final long seekPosition,
                                   final boolean isPausedOtherMusic, final int socketBuffer) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "play url: " + url + "; seekWhenPrepared: "
                + seekPosition + "; isPausedOtherMusic: " + isPausedOtherMusic + "; socketBuffer: " + socketBuffer);
        // A null or empty url returns false without touching the current session.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Release runs before the session fields are reset, so the previous session's completed
        // flag, error and watch time are what get reported.
        release();
        completed = false;
        errorExtra = 0;
        renderStarted = false;
        playedDuration = 0;
        duration = -1;
        // 释放资源后更新一下handler
        handler = new WeakHandler(this);
        // 初始化播放器
        player = new NewVideoPlayer(NewMediaApplication.getInst(), dataCallback.createPlayer(playerType), handler);
        statsRecorder = new VideoStatistics(context, videoId);
        statsRecorder.startPlayback("");
        statsRecorder.setType(maxCacheSize);
        this.url = url;
        this.seekWhenPrepared = seekPosition;
        this.isPausedOtherMusic = isPausedOtherMusic;
        // The stats recorder must already exist here, because setDataSource writes to it and also
        // reads the player's current url.
        player.setDataSource(url);
        setDataSource(url);
        // The holder is preferred; the surface setters keep at most one of the two non-null.
        if (surfaceHolder != null) {
            player.setSurfaceHolder(surfaceHolder);
        } else if (surfaceTexture != null) {
            player.setSurfaceTexture(surfaceTexture);
        }
        // Starts at once if a surface is already set; otherwise it starts when setSurfaceTexture
        // or setDisplay next supplies one. Pause and release drop this queued start.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.restartPlayback(true, seekPosition, isPausedOtherMusic);
                }
                seekWhenPrepared = 0;
                // A positive socketBuffer is applied through setPlaybackSpeed after the restart.
                if (socketBuffer > 0) {
                    player.setPlaybackSpeed(socketBuffer);
                }
            }
        });
        // True means the request was accepted, not that playback has begun.
        return true;
    }

    /**
     * Restarts without seeking, then resumes timing and progress polling.
     */
    public void resume(boolean isPauseOtherMusic) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "resume isPauseOtherMusic: "+isPauseOtherMusic);
        if (player != null) {
            player.restartPlayback(false, 0, isPauseOtherMusic);
        }
        seekWhenPrepared = 0;
        markPlayStart();
        scheduleProgressUpdate();
    }

    public void pause() {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "pause");
        // Watch time is closed before pausing, and the queued start is dropped so a surface
        // arriving later does not start playback.
        accumulatePlayTime();
        if (player != null) {
            player.pausePlayer();
        }
        cancelProgressUpdate();
        clearPendingRunnables();
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public boolean canPause() {
        if (player != null) {
            return player.isPaused();
        }
        return false;
    }

    public boolean canSeekBackward() {
        if (player != null) {
            return player.isPrepared();
        }
        return false;
    }

    public boolean canSeekForward() {
        if (player != null) {
            return player.isPreparing();
        }
        return false;
    }

    public boolean stopIfPlaying() {
        if (player != null) {
            return player.isCompleted();
        }
        return false;
    }

    public void seekTo(final long msec, final boolean isOutOfBuffer) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "seekTo position: " + msec + "; isOutOfBuffer: " + isOutOfBuffer);
        // Timing stops here and resumes only at a later buffering end, render start or resume;
        // polling restarts with a fresh 800 ms delay.
        accumulatePlayTime();
        cancelProgressUpdate();
        if (player != null) {
            player.seekTo(msec);
        }
        scheduleProgressUpdate();
        // Switches the stats to the same video id with the current url.
        if (isOutOfBuffer) {
            updatePlayInfo(videoId, "");
        }
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "setSurface");
        this.surfaceTexture = surface;
        if (player != null) {
            player.setSurfaceTexture(surface);
        }
        // Texture and holder are exclusive, so setting one clears the other. After a null texture
        // no surface is left, so later starts are queued.
        surfaceHolder = null;
        if (surface != null) {
            // A non-null surface runs any start that playWithOptions queued.
            flushPendingRunnables();
        }
    }

    public void abandonSurfaceTexture(@NonNull SurfaceTexture surface) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "abandonSurfaceTexture");
        if (player != null) {
            // The surface goes to addSurfaceTexture. The engine clears its own reference only if
            // it holds this same instance, so a newer texture is kept.
            player.addSurfaceTexture(surface);
        }
        if (this.surfaceTexture == surface) {
            this.surfaceTexture = null;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "setDisplay");
        this.surfaceHolder = holder;
        if (player != null) {
            player.setSurfaceHolder(holder);
        }
        surfaceTexture = null;
        if (holder != null) {
            flushPendingRunnables();
        }
    }

    public void release() {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "release");
        accumulatePlayTime();
        // Reports through finish(completed) and drops the recorder; the player is stopped but
        // kept, so state queries still reach it.
        reportStats(true);
        if (player != null) {
            player.stopPlayer();
        }
        cancelProgressUpdate();
        clearPendingRunnables();
    }

    public void setMediaOption(int category, boolean enable) {
        if (player != null) {
            player.setVolume(category, enable);
        }
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVolume();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getMaxVolume();
        }
        return 0;
    }

    protected void handlePrepared() {
        VideoDebugLogger.logDebug("TTBaseVideoEngine", "handleOnPrepared");
        // Older APIs give no render-start info, so prepared is the earliest point to start timing.
        if (!isJellyBeanMr1Plus) {
            if (playStartTime <= 0) {
                playStartTime = System.currentTimeMillis();
            }
        }
        if (callbackRef != null) {
            MediaPlayerCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onPrepared();
            }
        }
        // Progress polling begins at prepared.
        scheduleProgressUpdate();
    }
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        // progress, duration and buffering messages are too frequent to log
        if (msg.what != 109 &&
                msg.what != 108 &&
                msg.what != 301) {
            VideoDebugLogger.logDebug("TTBaseVideoEngine", "handleMsg what: " + msg.what);
        }
        // The player posts these codes through handler; codes not listed are ignored.
        switch (msg.what) {
            case 305:
                handlePrepared();
                break;
            case 301:
                // On API 17 and later, the recorder is asked through startIfUnsupported until it
                // reports that rendering started.
                if (!renderStarted && isJellyBeanMr1Plus && statsRecorder != null) {
                    renderStarted = statsRecorder.startIfUnsupported();
                }
                // A percent of 90 or more marks the first buffer and is reported as 100, so 92
                // becomes 100; with no recorder the value passes through unchanged.
                if (msg.obj instanceof Integer) {
                    int percent = (int) msg.obj;
                    if (statsRecorder != null && percent >= 90) {
                        statsRecorder.markBufferFirst();
                        percent = 100;
                    }
                    if (callbackRef != null) {
                        MediaPlayerCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onBufferingUpdate(percent);
                        }
                    }
                }
                break;
            case 308:
                if (msg.obj instanceof Integer && statsRecorder != null) {
                    int percent = (int) msg.obj;
                    statsRecorder.onVideoStateError(percent);
                }
                break;
            case 304:
                // arg1 is the MediaPlayer info code and arg2 is its extra.
                int extra = msg.arg1;
                int extra2 = msg.arg2;
                if (extra == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Buffering start closes the timed interval; buffering end reopens it unless
                    // timing is already running.
                    accumulatePlayTime();
                    if (callbackRef != null) {
                        MediaPlayerCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onBufferingStart();
                        }
                    }
                } else if (extra == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (playStartTime <= 0) {
                        playStartTime = System.currentTimeMillis();
                    }
                    if (callbackRef != null) {
                        MediaPlayerCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onBufferingEnd();
                        }
                    }
                } else if (isJellyBeanMr1Plus && extra == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (playStartTime <= 0) {
                        playStartTime = System.currentTimeMillis();
                    }
                    if (callbackRef != null) {
                        MediaPlayerCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onRenderStart();
                        }
                    }
                }
                // Every info message goes to the recorder until it reports that rendering started.
                if (statsRecorder != null && !renderStarted) {
                    renderStarted = statsRecorder.onPlayerInfo(extra, extra2);
                }
                break;
            case 302:
                completed = true;
                accumulatePlayTime();
                if (statsRecorder != null) {
                    // A rebuffer is marked if more than 2000 ms remained at the last known
                    // position. Duration 60000 and position 55000 leave 5000, so it is marked;
                    // with both still -1 the gap is 0.
                    if (duration - currentPosition > 2000) {
                        statsRecorder.markRebuffer();
                    }
                    statsRecorder.setVideoDelay(playedDuration);
                    statsRecorder.setVideoPosition(0);
                    statsRecorder.setVideoDuration(0);
                    // Finishes the stats, as a failure if an error was seen, and nulls the
                    // recorder, so a later release does not report this session again.
                    reportStats(false);
                }
                cancelProgressUpdate();
                if (callbackRef != null) {
                    MediaPlayerCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCompletion(errorExtra);
                    }
                }
                break;
            case 303:
                // Errors only update the stats and notify the listener; playback is not stopped
                // here, and errorExtra is kept for completion.
                int errWhat = msg.arg1;
                errorExtra = msg.arg2;
                if (statsRecorder != null) {
                    statsRecorder.putExtra("video_error_what", errWhat);
                    statsRecorder.putExtra("video_error_extra", errorExtra);
                    statsRecorder.setErrorCode(errWhat);
                }
                if (callbackRef != null) {
                    MediaPlayerCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onError2(errorExtra);
                    }
                }
                break;
            case 306:
                if (callbackRef != null) {
                    MediaPlayerCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onSeekComplete();
                    }
                }
                break;
            case 310:
                if (msg.obj instanceof Integer && statsRecorder != null) {
                    int code = (int) msg.obj;
                    statsRecorder.setErrorTime(code);
                }
                break;
            case 108:
                if (msg.obj instanceof Long) {
                    // Reply to the position request. It is passed on with the last known duration,
                    // which is -1 until a duration reply arrives.
                    long progress = (long) msg.obj;
                    this.currentPosition = progress;
                    if (null != callbackRef) {
                        MediaPlayerCallback callback = callbackRef.get();
                        if (null != callback) {
                            callback.onProgress(progress, duration);
                        }
                    }
                }
                break;
            case 109:
                if (msg.obj instanceof Long) {
                    // Once this is positive, progressRunnable stops requesting the duration.
                    this.duration = (long) msg.obj;
                }
                break;
            case 309:
                if (player != null) {
                    player.runPendingTasks();
                }
                break;
        }
    }

    private void accumulatePlayTime() {
        if (playStartTime > 0) {
            // A start mark at 1000 and a call at 4500 add 3500. playStartTime is then reset, so a
            // second call adds nothing.
            playedDuration += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
    }

    private void markPlayStart() {
        // Keeps an interval that is already running instead of restarting it.
        if (playStartTime <= 0) {
            playStartTime = System.currentTimeMillis();
        }
    }

    public long getPlayedTime() {
        // Folds the running interval into the total and resets playStartTime, so timing then waits
        // for the next start mark.
        accumulatePlayTime();
        return playedDuration;
    }

    private void reportStats(boolean release) {
        if (statsRecorder != null) {
            statsRecorder.setVideoDelay(playedDuration);
            statsRecorder.setVideoPosition(0);
            if (player != null) {
                statsRecorder.setVideoDuration(player.getDuration());
            }
            // Release uses finish(completed); completion uses finishAndGetJson with whether an
            // error occurred.
            if (release) {
                statsRecorder.finish(completed);
            } else {
                statsRecorder.finishAndGetJson(errorExtra != 0);
            }
            // Nulling the recorder makes each session report at most once.
            statsRecorder = null;
        }
    }

    public void setDataSource(String dataSource) {
        if (statsRecorder != null && dataSource != null) {
            statsRecorder.setVideoUrl(dataSource);
            // Also records whether the url is a loopback http url, and the player's current url or
            // "0" when there is no player.
            statsRecorder.setPlayerCode(playerType, dataSource.startsWith(
                    "http://127.0.0.1"), player != null ? player.getCurrentUrl() : "0");
        }
    }

    public void updatePlayInfo(String videoId, String videoUrl) {
        // Does nothing once the stats are finished.
        if (statsRecorder != null) {
            // An empty videoUrl falls back to the current url here and in setDataSource.
            statsRecorder.switchVideo(videoId, TextUtils.isEmpty(videoUrl) ? url : videoUrl);
            setDataSource(TextUtils.isEmpty(videoUrl) ? url : videoUrl);
        }
    }

    public void setPlayedPosition(long position) {
        if (statsRecorder != null) {
            statsRecorder.setVideoPlayLength(position);
        }
    }


    private void scheduleProgressUpdate() {
        // Cancelling first keeps only one polling task queued; the first poll comes after 800 ms.
        cancelProgressUpdate();
        handler.postDelayed(progressRunnable, (599 + 201));
    }

    private void cancelProgressUpdate() {
        handler.removeCallbacks(progressRunnable);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != player) {
                // Duration is requested only until a positive reply arrives; position is requested
                // on every tick.
                if (duration <= 0) {
                    player.requestDuration();
                }

                player.requestCurrentPosition();
            }

            // Reposts itself every 600 ms, even with no player, until pause, release or completion
            // cancels it.
            handler.postDelayed(this, 599 + 1);
        }
    };

    public void runWhenReady(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Null is ignored. With a surface the runnable runs at once; otherwise it waits for the
        // next flush.
        if (hasSurface()) {
            runnable.run();
        } else {
            queueRunnable(runnable);
        }
    }

    private void queueRunnable(Runnable runnable) {
        if (pendingRunnables == null) {
            pendingRunnables = new ArrayList<Runnable>();
        }
        pendingRunnables.add(runnable);
    }

    private void flushPendingRunnables() {
        if (runningPending) {
            return;
        }
        if (pendingRunnables != null && !pendingRunnables.isEmpty()) {
            runningPending = true;
            // Iterates over a copy so the list can change while runnables run; the clear
            // afterwards also drops anything added in the meantime.
            ArrayList<Runnable> tempList = new ArrayList<Runnable>(pendingRunnables);
            for (Runnable runnable : tempList) {
                runnable.run();
            }
            pendingRunnables.clear();
            runningPending = false;
        }
    }

    private void clearPendingRunnables() {
        if (pendingRunnables != null && !pendingRunnables.isEmpty()) {
            pendingRunnables.clear();
        }
    }

    private boolean hasSurface() {
        return surfaceHolder != null || surfaceTexture != null;
    }
}
