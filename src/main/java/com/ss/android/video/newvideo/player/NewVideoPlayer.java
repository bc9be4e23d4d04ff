/*
 * Runs every operation of a MediaPlayer2, the system player by default, on a dedicated
 * HandlerThread. It tracks lifecycle in playerState and relays player callbacks and query results
 * as messages to the caller's mainHandler. Most public methods go through postWhenReady, which
 * sends at once unless a stop is in progress, in which case the task is queued for
 * runPendingTasks. handleMsg checks each command against playerState: a command in the wrong state
 * sets ERROR and reports MSG_ERROR_CAUSED once per instance, while a thrown exception reports
 * MSG_ERROR_EXCEPTION with a 10xx code. Release quits the thread. A static log buffer and a static
 * saved volume are shared by all instances.
 */
package com.ss.android.video.newvideo.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.dns.PlayerDnsManager;
import com.ss.android.video.newvideo.player.media.MediaPlayer2;
import com.ss.android.video.newvideo.player.media.SystemPlayerWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class NewVideoPlayer implements WeakHandler.IHandler,
        MediaPlayer2.OnSeekCompleteListener, MediaPlayer2.OnCompletionListener, MediaPlayer2.OnBufferingUpdateListener,
        MediaPlayer2.OnErrorListener, MediaPlayer2.OnInfoListener, MediaPlayer2.OnPreparedListener, MediaPlayer2.OnLogListener {

    /**
     * Commands run on the work thread by handleMsg. Codes 108 and 109 are also reused as the event
     * types that carry the results to mainHandler.
     */
    private static final int MSG_START_PLAY = 100;
    private static final int MSG_PAUSE = 101;
    private static final int MSG_RESET = 102;
    private static final int MSG_RELEASE = 103;
    private static final int MSG_PREPARE = 104;
    private static final int MSG_STOP = 105;
    private static final int MSG_SEEK_TO = 106;
    private static final int MSG_SET_DATA_SOURCE = 107;
    private static final int MSG_GET_CURRENT_POSITION = 108;
    private static final int MSG_GET_DURATION = 109;
    private static final int MSG_SET_DISPLAY = 110;
    private static final int MSG_SET_SURFACE_TEXTURE = 111;

    /**
     * Values of playerState. ERROR passes none of the state checks in handleMsg.
     */
    private static final int PLAYER_STATE_ERROR = 200;
    private static final int PLAYER_STATE_IDLE = 201;
    private static final int PLAYER_STATE_PREPARING = 202;
    private static final int PLAYER_STATE_RELEASE = 203;
    private static final int PLAYER_STATE_PREPARED = 205;
    private static final int PLAYER_STATE_PLAYING = 206;
    private static final int PLAYER_STATE_PAUSED = 207;
    private static final int PLAYER_STATE_STOPPED = 208;
    private static final int PLAYER_STATE_COMPLETED = 209;

    // events sent to the main handler
    private static final int MSG_ON_PERCENT_UPDATE = 301;
    private static final int MSG_ON_COMPLETION = 302;
    private static final int MSG_ON_ERROR = 303;
    private static final int MSG_ON_INFO = 304;
    private static final int MSG_ON_PREPARED = 305;
    private static final int MSG_ON_SEEK_COMPLETE = 306;
    /**
     * Carries the command code that arrived in a wrong state.
     */
    private static final int MSG_ERROR_CAUSED = 308;
    /**
     * Sent on release. dispatchEvent restores the volume and quits the work looper before
     * forwarding it.
     */
    private static final int MSG_QUIT_HANDLER = 309;
    /**
     * Carries one of the 10xx codes below.
     */
    private static final int MSG_ERROR_EXCEPTION = 310;

    // error codes reported with MSG_ERROR_EXCEPTION
    private static final int MSG_ERROR_SET_DATA_SOURCE_EXCEPTION = 1001;
    private static final int MSG_ERROR_SET_DISPLAY_EXCEPTION = 1002;
    private static final int MSG_ERROR_PREPARE_EXCEPTION = 1003;
    private static final int MSG_ERROR_START_PLAY_EXCEPTION = 1004;
    private static final int MSG_ERROR_PAUSE_EXCEPTION = 1005;
    private static final int MSG_ERROR_RESET_EXCEPTION = 1006;
    private static final int MSG_ERROR_SEEK_EXCEPTION = 1007;
    private static final int MSG_ERROR_STOP_EXCEPTION = 1008;
    private static final int MSG_ERROR_RELEASE_EXCEPTION = 1009;
    private static final int MSG_ERROR_GET_POSITION = 1010;
    private static final int MSG_ERROR_GET_DURATION = 1011;

    /**
     * Most calls run on the work thread, but preRelease, setScreenOn, getPlayDuration,
     * setPlaybackSpeed and the detach in addSurfaceTexture run on the caller's thread.
     */
    private final MediaPlayer2 player;
    private static int savedVolume;
    private final Handler mainHandler;
    private final Handler workHandler;
    /**
     * Tasks held while suspended. The list is created on first use.
     */
    private ArrayList<Runnable> pendingTasks;
    /**
     * Set by stopPlayer before MSG_RELEASE is sent and cleared once the release has run. While it
     * is set, postWhenReady queues tasks instead of running them.
     */
    private boolean suspended;
    private final Context appContext;
    /**
     * Written by the work thread and by the player callbacks, and read by the public query
     * methods.
     */
    private int playerState = PLAYER_STATE_IDLE;
    /**
     * Set under the surfaceTextures lock at release, so addSurfaceTexture stops touching the
     * player.
     */
    private boolean stopping;
    private boolean looping = false;
    /**
     * A position to seek to right after the next start; -1 means none. Only values above 0 are
     * applied, so a resume at 0 does not seek.
     */
    private long pendingSeekPosition = -1;
    /**
     * Set by pausePlayer before the work thread acts on it, and cleared once a pause actually
     * runs. isPlaying and isPaused read it so they answer correctly in the meantime. onPrepared
     * reads it to pause instead of starting.
     */
    private boolean paused;
    /**
     * Static, so a restoreVolume on any instance clears it for all instances, and savedVolume is
     * shared by all instances as well.
     */
    private static boolean volumeOverridden;
    /**
     * Makes sure MSG_ERROR_CAUSED is dispatched at most once for each instance.
     */
    private boolean errorReported = false;
    /**
     * Stops a task that calls runPendingTasks from re-entering the loop.
     */
    private boolean dispatchingTasks;

    /**
     * Every instance starts its own HandlerThread, and work messages arrive in this instance's
     * handleMsg. The casts pick the listener interfaces this class implements, and looping starts
     * off.
     */
    public NewVideoPlayer(Context context, MediaPlayer2 customPlayer, Handler mainHandler) {
        appContext = context.getApplicationContext();
        this.mainHandler = mainHandler;
        HandlerThread thread = new HandlerThread("NewVideo-HandlerThread");
        thread.start();
        workHandler = new WeakHandler(thread.getLooper(), this);
        this.player = customPlayer == null ? new SystemPlayerWrapper() : customPlayer;
        this.player.setOnPreparedListener((MediaPlayer2.OnPreparedListener) this);
        this.player.setOnCompletionListener((MediaPlayer2.OnCompletionListener) this);
        this.player.setOnBufferingUpdateListener((MediaPlayer2.OnBufferingUpdateListener) this);
        this.player.setOnSeekCompleteListener((MediaPlayer2.OnSeekCompleteListener) this);
        this.player.setOnLogListener((MediaPlayer2.OnLogListener) this);
        this.player.setOnErrorListener((MediaPlayer2.OnErrorListener) this);
        this.player.setLooping(looping);
        this.player.setOnInfoListener((MediaPlayer2.OnInfoListener) this);
    }

    /**
     * With resume, the player is prepared and the position is stored; onPrepared then queues
     * MSG_START_PLAY, which applies the seek. Without resume, a start is sent after 50 ms. The
     * screen-on flag is the inverse of isHardwareNotAvailable.
     */
    public void restartPlayback(boolean resume, long position, boolean isHardwareNotAvailable) {
        paused = false;
        if (!isHardwareNotAvailable) {
            setScreenOn(true);
        } else {
            setScreenOn(false);
        }
        if (resume) {
            prepare2();
            pendingSeekPosition = position;
        } else {
            postWhenReady(new Runnable() {
                @Override
                public void run() {
                    workHandler.sendEmptyMessageDelayed(MSG_START_PLAY, 50);
                }
            });
        }
    }

    /**
     * Drops any queued start so it cannot override the pause. Setting paused first makes isPlaying
     * false at once.
     */
    public void pausePlayer() {
        workHandler.removeMessages(MSG_START_PLAY);
        paused = true;
        workHandler.sendEmptyMessage(MSG_PAUSE);
    }

    /**
     * Marks the state RELEASE at once, drops queued tasks and every message and runnable on the
     * work handler, then suspends new tasks and sends MSG_RELEASE. Exceptions from the handler
     * calls are swallowed.
     */
    public void stopPlayer() {
        playerState = PLAYER_STATE_RELEASE;
        clearPendingTasks();
        player.preRelease();
        try {
            workHandler.removeCallbacksAndMessages(null);
            suspended = true;
            workHandler.sendEmptyMessage(MSG_RELEASE);
        } catch (Throwable t){
        }
    }

    public void prepare2() {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                workHandler.sendEmptyMessage(MSG_PREPARE);
            }
        });
    }

    /**
     * The state is checked at call time; outside PAUSED, PLAYING or COMPLETED the request is
     * silently dropped and no error is reported.
     */
    public void seekTo(final long position) {
        if (playerState == PLAYER_STATE_PAUSED || playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_COMPLETED) {
            postWhenReady(new Runnable() {
                @Override
                public void run() {
                    workHandler.obtainMessage(MSG_SEEK_TO, position).sendToTarget();
                }
            });
        }
    }

    public void setSurfaceTexture(final SurfaceTexture surfaceTexture) {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                workHandler.obtainMessage(MSG_SET_SURFACE_TEXTURE, surfaceTexture).sendToTarget();
            }
        });
    }

    private final Set<SurfaceTexture> surfaceTextures = new HashSet<>();
    private boolean surfaceAttached;
    private Surface surface;

    /**
     * Registers the texture so MSG_SET_SURFACE_TEXTURE will skip it. If a surface is already
     * attached and no release has started, the player's surface is detached. In debug mode a
     * failure is rethrown.
     */
    public void addSurfaceTexture(@NonNull final SurfaceTexture surfaceTexture) {
        synchronized (surfaceTextures) {
            surfaceTextures.add(surfaceTexture);
            if (surfaceAttached && !stopping) {
                try {
                    player.setSurface((Surface) null);
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (TestEnvUtils.isDebugMode(appContext)) {
                        throw new RuntimeException("rethrow exception for debug & local_test, (TTMediaPlayerWrapper)", t);
                    }
                }
            }
        }

    }

    private boolean containsSurfaceTexture(@NonNull SurfaceTexture surfaceTexture) {
        synchronized (surfaceTextures) {
            return surfaceTextures.contains(surfaceTexture);
        }
    }

    public void setSurfaceHolder(final SurfaceHolder holder) {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                workHandler.obtainMessage(MSG_SET_DISPLAY, holder).sendToTarget();
            }
        });
    }

    /**
     * Bypasses postWhenReady. The answer comes to mainHandler as event 108 with a Long, and is 0
     * unless the player is playing or paused.
     */
    public void requestCurrentPosition() {
        workHandler.obtainMessage(MSG_GET_CURRENT_POSITION).sendToTarget();
    }

    /**
     * Same as requestCurrentPosition, but the answer is event 109.
     */
    public void requestDuration() {
        workHandler.obtainMessage(MSG_GET_DURATION).sendToTarget();
    }

    public void setDataSource(final String url) {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                workHandler.obtainMessage(MSG_SET_DATA_SOURCE, url).sendToTarget();
            }
        });
    }

    /**
     * Also true while a start is queued, for example during the 50 ms after
     * restartPlayback(false), unless a pause has been requested.
     */
    public boolean isPlaying() {
        return (playerState == PLAYER_STATE_PLAYING || workHandler.hasMessages(MSG_START_PLAY)) && !paused;
    }

    /**
     * A queued start outweighs the pause flag, so a pause followed by a restart reads as not
     * paused right away.
     */
    public boolean isPaused() {
        return (playerState == PLAYER_STATE_PAUSED || paused) && !workHandler.hasMessages(MSG_START_PLAY);
    }

    public boolean isPrepared() {
        return playerState == PLAYER_STATE_PREPARED;
    }

    public boolean isCompleted() {
        return playerState == PLAYER_STATE_COMPLETED;
    }

    public boolean isPreparing() {
        return playerState == PLAYER_STATE_PREPARING;
    }

    /**
     * Runs on the caller's thread, and any failure is ignored.
     */
    public void setScreenOn(boolean onOff) {
        try {
            player.setScreenOn(onOff);
        } catch (Throwable t) {
        }
    }

    /**
     * From API 18, quitSafely lets messages already due finish; earlier versions use quit, which
     * drops every pending message.
     */
    private void releaseHandlerThread() {
        if (workHandler.getLooper() != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    workHandler.getLooper().quitSafely();
                } else {
                    workHandler.getLooper().quit();
                }
                VideoDebugLogger.logDebug("TTMediaPlayerWrapper", "quit handler thread");
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Changes the device's music stream volume, not just this player's. With saveCurrent, the
     * current volume is saved only if it differs from the new one. For example, at 5, setVolume(0,
     * true) saves 5, but a later setVolume(2, true) saves 0, so restoreVolume returns to 0.
     */
    public void setVolume(int volume, boolean saveCurrent) {
        if (saveCurrent) {
            int tmpVolume = getVolume();
            if (tmpVolume != volume) {
                volumeOverridden = true;
                savedVolume = tmpVolume;
            }
        }
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getVolume() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    }

    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Read directly from the player on the caller's thread, unlike requestDuration.
     */
    public long getDuration() {
        return player.getPlayDuration();
    }

    public void setPlaybackSpeed(int speed) {
        this.player.setPlaybackSpeed(speed);
    }

    /**
     * Restores the saved volume once; the static flag is cleared for every instance.
     */
    public void restoreVolume() {
        if (volumeOverridden) {
            setVolume(savedVolume, false);
            volumeOverridden = false;
        }
    }

    private void dispatchEvent(int type, Object data) {
        if (type == MSG_QUIT_HANDLER) {
            restoreVolume();
            releaseHandlerThread();
        }
        mainHandler.obtainMessage(type, data).sendToTarget();
    }

    @Override
    public void onSeekComplete(final MediaPlayer2 mediaPlayer) {
        mainHandler.sendEmptyMessage(MSG_ON_SEEK_COMPLETE);
    }

    /**
     * When looping, the state stays PLAYING so start and pause remain valid.
     */
    @Override
    public void onCompletion(MediaPlayer2 mediaPlayer) {
        playerState = looping ? PLAYER_STATE_PLAYING : PLAYER_STATE_COMPLETED;
        mainHandler.obtainMessage(MSG_ON_COMPLETION).sendToTarget();
    }

    /**
     * Updates from any other player object are ignored.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer2 mediaPlayer, int i) {
        if (player != mediaPlayer) {
            return;
        }
        mainHandler.obtainMessage(MSG_ON_PERCENT_UPDATE, i).sendToTarget();
    }

    /**
     * ERROR makes every later state-checked command fail until the player is reset or released.
     */
    @Override
    public boolean onError(MediaPlayer2 mediaPlayer, int what, int extra) {
        playerState = PLAYER_STATE_ERROR;
        mainHandler.obtainMessage(MSG_ON_ERROR, what, extra).sendToTarget();
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer2 mediaPlayer, int what, int extra) {
        if (player != mediaPlayer) {
            return false;
        }
        mainHandler.obtainMessage(MSG_ON_INFO, what, extra).sendToTarget();
        return false;
    }

    /**
     * A pause requested during preparation is honoured on the work thread instead of starting.
     * Either way, mainHandler is told the player is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer2 mediaPlayer) {
        playerState = PLAYER_STATE_PREPARED;
        if (paused) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        player.pause();
                        playerState = PLAYER_STATE_PAUSED;
                        paused = false;
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            workHandler.sendMessage(workHandler.obtainMessage(MSG_START_PLAY, -1, -1));
        }
        mainHandler.sendEmptyMessage(MSG_ON_PREPARED);
    }

    public String getCurrentUrl() {
        return player.getCurrentUrl();
    }

    @Override
    public void onLog(MediaPlayer2 mediaPlayer, String log) {
        appendLog(log);
    }

    /**
     * Static, so logs from every instance collect here until drainLogs takes them.
     */
    public static final List<String> logBuffer = new ArrayList<>();
    private static Object lock = new Object();

    /**
     * Returns null when the buffer is empty. Otherwise it returns the buffered lines as an array
     * and clears the buffer under the same lock.
     */
    public static JSONArray drainLogs() {
        if (logBuffer.size() > 0) {
            synchronized (lock) {
                JSONArray result = new JSONArray(logBuffer);
                logBuffer.clear();
                return result;
            }
        }
        return null;
    }

    /**
     * Every line is written to the error log, but empty lines are not buffered.
     */
    public static void appendLog(String log) {
        Logger.e("TTMediaPlayerWrapper", "onIjkLog : " + log);
        if (TextUtils.isEmpty(log)) {
            return;
        }
        synchronized (lock) {
            if (logBuffer != null) {
                logBuffer.add(log);
            }
        }
    }

    private void enqueueTask(Runnable task) {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>();
        }
        pendingTasks.add(task);
    }

    /**
     * Runs a snapshot of the queue on the caller's thread, then clears the whole list.
     */
    public void runPendingTasks() {
        if (dispatchingTasks) {
            return;
        }
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }
        dispatchingTasks = true;
        for (Runnable task : new ArrayList<>(pendingTasks)) {
            task.run();
        }
        pendingTasks.clear();
        dispatchingTasks = false;
    }

    private void clearPendingTasks() {
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }
        pendingTasks.clear();
    }

    /**
     * The task runs on the caller's thread. The tasks in this class only send messages to the work
     * thread.
     */
    public void postWhenReady(Runnable task) {
        if (task == null) {
            return;
        }
        if (!suspended) {
            task.run();
        } else {
            enqueueTask(task);
        }
    }

    /**
     * Runs on the work thread. Each case checks playerState, calls the player, and records either
     * a wrong-state flag or an exception code for the reports at the end.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_RELEASE) {
            dispatchEvent(MSG_QUIT_HANDLER, null);
        }
        boolean needError = false;
        Integer exception = null;
        switch (msg.what) {
            case MSG_PREPARE:
                // Accepted only after a data source (PREPARING) or after a stop. The system player
                // is prepared synchronously and marked PREPARED here; other players prepare
                // asynchronously and reach PREPARED in onPrepared.
                if (playerState == PLAYER_STATE_PREPARING || playerState == PLAYER_STATE_STOPPED) {
                    try {
                        if (player instanceof SystemPlayerWrapper) {
                            ((SystemPlayerWrapper)player).getMediaPlayer().prepare();
                            playerState = PLAYER_STATE_PREPARED;
                        } else {
                            player.prepareAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = MSG_ERROR_PREPARE_EXCEPTION;
                    }
                } else {
                    needError = true;
                }
                break;
            // Textures registered through addSurfaceTexture are skipped. Otherwise a new Surface
            // is handed to the player before the previous one is released, so the player never
            // holds a released surface.
            case MSG_SET_SURFACE_TEXTURE:
                try {
                    SurfaceTexture surfaceTexture = (SurfaceTexture) msg.obj;
                    synchronized (surfaceTextures) {
                        if (!containsSurfaceTexture(surfaceTexture)) {
                            Surface old = surface;
                            surface = new Surface(surfaceTexture);
                            player.setSurface(surface);
                            if (old != null) {
                                old.release();
                            }
                            surfaceAttached = true;
                        }
                    }
                    player.setScreenOnWhilePlaying(true);
                    player.setWakeMode(appContext, 10);
                } catch (Exception e) {
                    exception = MSG_ERROR_SET_DISPLAY_EXCEPTION;
                    Logger.e("TTMediaPlayerWrapper", e.getMessage());
                }
                break;
            case MSG_SET_DISPLAY:
                try {
                    SurfaceHolder holder = (SurfaceHolder) msg.obj;
                    player.setDisplay(holder);
                    player.setScreenOnWhilePlaying(true);
                } catch (Exception e) {
                    exception = MSG_ERROR_SET_DISPLAY_EXCEPTION;
                    Logger.e("TTMediaPlayerWrapper", e.getMessage());
                }
                break;
            // On success, a stored resume position above 0 is applied and then cleared. A failure
            // is also reported to ContinuePlayRecord.
            case MSG_START_PLAY:
                if (playerState == PLAYER_STATE_PREPARED || playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_PAUSED || playerState == PLAYER_STATE_COMPLETED) {
                    try {
                        player.start();
                        playerState = PLAYER_STATE_PLAYING;
                        if (pendingSeekPosition > 0) {
                            player.seekTo(pendingSeekPosition);
                            pendingSeekPosition = -1;
                        }
                    } catch (Exception e) {
                        exception = MSG_ERROR_START_PLAY_EXCEPTION;
                        ContinuePlayRecord.onPlayFailed();
                    }
                } else {
                    needError = true;
                }
                break;
            case MSG_PAUSE:
                // A successful pause also clears the pending-pause flag.
                if (playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_PAUSED || playerState == PLAYER_STATE_COMPLETED) {
                    try {
                        player.pause();
                        playerState = PLAYER_STATE_PAUSED;
                        paused = false;
                    } catch (Exception e) {
                        exception = MSG_ERROR_PAUSE_EXCEPTION;
                    }
                } else {
                    needError = true;
                }
                break;
            case MSG_RESET:
                try {
                    player.reset();
                    playerState = PLAYER_STATE_IDLE;
                } catch (Exception e) {
                    exception = MSG_ERROR_RESET_EXCEPTION;
                }
                break;
            // stopping is set under the lock first, so addSurfaceTexture stops calling setSurface
            // on a player being released. suspended is cleared even if the release throws.
            case MSG_RELEASE:
                try {
                    synchronized (surfaceTextures) {
                        stopping = true;
                    }
                    player.release();
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = MSG_ERROR_RELEASE_EXCEPTION;
                }
                suspended = false;
                dispatchEvent(MSG_QUIT_HANDLER, null);
                playerState = PLAYER_STATE_RELEASE;
                break;
            case MSG_STOP:
                if (playerState == PLAYER_STATE_PREPARED || playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_STOPPED
                        || playerState == PLAYER_STATE_PAUSED || playerState == PLAYER_STATE_COMPLETED) {
                    try {
                        player.stop();
                        playerState = PLAYER_STATE_STOPPED;
                    } catch (Exception e) {
                        exception = MSG_ERROR_STOP_EXCEPTION;
                    }
                } else {
                    needError = true;
                }
                break;
            case MSG_SEEK_TO:
                if (playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_PAUSED || playerState == PLAYER_STATE_COMPLETED) {
                    try {
                        // The payload is the Long boxed by seekTo.
                        player.seekTo(((Long) msg.obj).longValue());
                    } catch (Exception e) {
                        exception = MSG_ERROR_SEEK_EXCEPTION;
                    }
                } else {
                    needError = true;
                }
                break;
            case MSG_GET_CURRENT_POSITION:
                // The position event is always sent, with 0 when the state check or the call
                // fails.
                long pos = 0;
                if (playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_PAUSED) {
                    try {
                        pos = player.getCurrentPosition();
                    } catch (Exception e) {
                        exception = MSG_ERROR_GET_POSITION;
                    }
                }
                dispatchEvent(MSG_GET_CURRENT_POSITION, pos);
                break;
            case MSG_GET_DURATION:
                long duration = 0;
                if (playerState == PLAYER_STATE_PLAYING || playerState == PLAYER_STATE_PAUSED) {
                    try {
                        duration = player.getDuration();
                    } catch (Exception e) {
                        exception = MSG_ERROR_GET_DURATION;
                    }
                }
                dispatchEvent(MSG_GET_DURATION, duration);
                break;

            case MSG_SET_DATA_SOURCE:
                // Allowed only from IDLE or RELEASE. Paths starting with "/" are set directly,
                // http URLs go through PlayerDnsManager, and anything else is parsed as a Uri.
                // PlayerFlags.resetPending is cleared for paths and Uris only.
                if (playerState == PLAYER_STATE_IDLE || playerState == PLAYER_STATE_RELEASE) {
                    try {
                        String data = (String) msg.obj;
                        if (data != null && data.startsWith("/")) {
                            player.setDataSource(data);
                            PlayerFlags.resetPending = false;
                        } else if (HttpUtils.isHttpUrl(data)) {
                            PlayerDnsManager.getInstance().setMediaDataSource(player, data);
                        } else {
                            Uri uri = Uri.parse(data);
                            player.setDataSource(appContext, uri);
                            PlayerFlags.resetPending = false;
                        }
                        // PREPARING is the state MSG_PREPARE requires, so a data source must be
                        // set before preparing.
                        playerState = PLAYER_STATE_PREPARING;
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = MSG_ERROR_SET_DATA_SOURCE_EXCEPTION;
                    }
                } else {
                    needError = true;
                }
                break;
        }
        // Exceptions are reported on every occurrence and leave playerState unchanged.
        if (exception != null) {
            VideoDebugLogger.logDebug("TTMediaPlayerWrapper", "MediaPlayer exception: " + exception + " at state: " + msg.what);
            dispatchEvent(MSG_ERROR_EXCEPTION, exception);
        }
        // A wrong-state command moves the player to ERROR. Only the first such command is reported
        // to mainHandler.
        if (needError) {
            VideoDebugLogger.logDebug("TTMediaPlayerWrapper", "Cause error at state " + msg.what + " currentState: " + playerState);
            playerState = PLAYER_STATE_ERROR;
            if (!errorReported) {
                dispatchEvent(MSG_ERROR_CAUSED, msg.what);
                errorReported = true;
            }
        }
    }
}
