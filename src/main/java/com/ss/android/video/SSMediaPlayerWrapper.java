/*
 * Wraps one MediaPlayer and tracks its state in its own field, which the guards in start, pause,
 * seekTo and the request methods check before touching the player. Listeners set at creation turn
 * player callbacks into handler messages. A start or seek requested before preparation is stored
 * and carried out by startNow when the controller calls execPendingActions after message 309.
 * onRelease and release keep the player reusable through setDataSource, while onDestroy releases
 * it and unregisters the wrapper. Log lines go to a static list shared by all instances.
 */
package com.ss.android.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.newvideo.player.MediaPlayerRegistry;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The player of VideoController: the system MediaPlayer, with its events sent to the controller's
 * handler as messages: 301 buffered percent (obj Integer), 302 completed, 303 error (arg1 what,
 * arg2 extra), 304 info (arg1 what, arg2 extra), 305 playing, 306 seek done, 308 error time (obj
 * Integer ms), 309 pending actions ready, 108 duration (obj Long ms), 109 position (obj Long ms).
 * States: 201 idle, 202 source set, 203 preparing, 205 prepared, 206 playing, 207 paused,
 * 208 stopped, 209 completed, 200 error.
 */
public class SSMediaPlayerWrapper {
    public static final int STATE_ERROR = 200;
    public static final int STATE_IDLE = 201;
    public static final int STATE_INITIALIZED = 202;
    public static final int STATE_PREPARING = 203;
    public static final int STATE_PREPARED = 205;
    public static final int STATE_STARTED = 206;
    public static final int STATE_PAUSED = 207;
    public static final int STATE_STOPPED = 208;
    public static final int STATE_COMPLETED = 209;

    /**
     * The static log list keeps only the most recent MAX_LOG_SIZE lines, shared across every
     * wrapper.
     */
    private static final int MAX_LOG_SIZE = 100;
    private static final List<String> sLogs = new ArrayList<>();
    private static int sNewPlayerFailTimes;

    /**
     * Receives every event message this wrapper sends.
     */
    private final WeakHandler handler;
    private final int playerType;
    private MediaPlayer player;
    /**
     * Only this class writes this field. Guards read it to avoid MediaPlayer calls that would
     * throw IllegalStateException in the current state.
     */
    private int state = STATE_IDLE;
    private int bufferPercent;
    /**
     * -1 means no pending seek; values of 0 or below are ignored by startNow. Milliseconds,
     * applied just before the next startNow.
     */
    private long pendingSeek = -1;
    /**
     * Set when start() arrives before the player is prepared. Cleared by pause, reset, onRelease
     * and onDestroy, and consumed by execPendingActions.
     */
    private boolean pendingStart;
    /**
     * The Surface this wrapper created from the last texture. It is owned here and released when
     * replaced or abandoned.
     */
    private Surface surface;

    public SSMediaPlayerWrapper(WeakHandler handler) {
        this(handler, -1);
    }

    /**
     * playerType 0 asks for the system player, which is also what -1 (no preference) gets here.
     */
    public SSMediaPlayerWrapper(WeakHandler handler, int playerType) {
        this.handler = handler;
        this.playerType = playerType;
        // The player exists and is registered as soon as the constructor returns.
        createPlayer();
    }

    private void createPlayer() {
        player = new MediaPlayer();
        state = STATE_IDLE;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration (108) is queued before 309, so the controller already has it when it
                // handles 309 and calls execPendingActions.
                state = STATE_PREPARED;
                send(108, 0, 0, (long) mp.getDuration());
                send(309, 0, 0, null);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Keeps a player in the error state from also reporting completion.
                if (state != STATE_ERROR) {
                    state = STATE_COMPLETED;
                    send(302, 0, 0, null);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                appendLog("error " + what + "," + extra);
                // The position is read only where getCurrentPosition is valid, and before state
                // changes to ERROR. Otherwise 0 is sent.
                int position = state == STATE_STARTED || state == STATE_PAUSED ? safePosition() : 0;
                state = STATE_ERROR;
                // The error time (308) goes out before the error (303), so the controller has it
                // when handling the failure.
                send(308, 0, 0, position);
                send(303, what, extra, null);
                // Returning true marks the error handled, so MediaPlayer does not call
                // onCompletion for it as well.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                send(304, what, extra, null);
                // Not consumed. Info events are only forwarded and change no state here.
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Kept for getDownloadSize, and also sent as message 301.
                bufferPercent = percent;
                send(301, 0, 0, percent);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                send(306, 0, 0, null);
            }
        });
        // Pairs with the unregister in onDestroy.
        MediaPlayerRegistry.getInstance().register(this);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        // The obj arrives boxed: a long cast sends a Long, an int sends an Integer.
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(msg);
    }

    /**
     * getCurrentPosition throws in some player states. This reports 0 instead.
     */
    private int safePosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public static void appendLog(String log) {
        synchronized (sLogs) {
            sLogs.add(log);
            // Adding the 101st line drops the oldest, so the list always holds the latest 100.
            if (sLogs.size() > MAX_LOG_SIZE) {
                sLogs.remove(0);
            }
        }
    }

    /**
     * Takes the recent player log lines, oldest first; null when there are none.
     */
    public static JSONArray getLogList() {
        synchronized (sLogs) {
            if (sLogs.isEmpty()) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (String log : sLogs) {
                array.put(log);
            }
            // The list is drained on each call, so a second call with no new lines returns null.
            sLogs.clear();
            return array;
        }
    }

    public int getCurrentState() {
        return state;
    }

    public int getMediaPlayerType() {
        // Fixed values, because only the system MediaPlayer is used.
        return 0;
    }

    public String getMediaPlayerVersion() {
        return "0";
    }

    /**
     * Counts a player that failed to load, for all players.
     */
    public void increaseNewPlayerFailTime() {
        sNewPlayerFailTimes++;
    }

    public void setDataSource(String url) {
        try {
            // A used player must be reset to idle before MediaPlayer accepts a new source. A
            // player already idle skips the reset.
            if (state != STATE_IDLE) {
                player.reset();
            }
            player.setDataSource(url);
            state = STATE_INITIALIZED;
            appendLog("source " + url);
            // prepareAsync returns at once, so the state reads PREPARING until onPrepared sets
            // PREPARED and sends 108 and 309.
            player.prepareAsync();
            state = STATE_PREPARING;
        } catch (Exception e) {
            // Any exception from reset, source or prepare ends in the error state and a 303
            // message carrying a fixed what/extra pair.
            appendLog("source failed " + e);
            state = STATE_ERROR;
            send(303, 1, -1004, null);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        try {
            // Failures are ignored, and state is left as it was.
            player.setDisplay(holder);
        } catch (RuntimeException ignored) {
        }
    }

    public void setSurface(SurfaceTexture surfaceTexture) {
        try {
            // The new surface is set before the old one is released, so the player never holds a
            // released surface. A null texture detaches the player. Each call wraps the texture in
            // a fresh Surface.
            Surface old = surface;
            surface = surfaceTexture != null ? new Surface(surfaceTexture) : null;
            player.setSurface(surface);
            if (old != null) {
                old.release();
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The surface texture is going away: the player stops drawing on it.
     */
    public void abandonSurfaceTexture(SurfaceTexture surfaceTexture) {
        try {
            // The player is detached first, so it does not draw to the surface being released.
            // State is unchanged.
            player.setSurface(null);
        } catch (RuntimeException ignored) {
        }
        releaseSurface();
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Uses a null listener, pairing with the requestAudioFocus(null, ...) in start.
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * Plays; before the player is prepared it plays once prepared. seekPosition above 0 is where
     * playback starts. pauseOtherAudio asks other apps' audio to pause while this plays.
     */
    public void start(boolean resume, long seekPosition, boolean pauseOtherAudio) {
        // A value of 0 or below keeps any seek already pending.
        if (seekPosition > 0) {
            pendingSeek = seekPosition;
        }
        if (pauseOtherAudio) {
            AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Transient focus on the music stream. It is given up in pause, onRelease and
                // onDestroy.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
        // These are the states where MediaPlayer accepts start. Including STARTED means a repeated
        // start still applies a new pending seek. Any other state only marks the start as pending.
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED || state == STATE_STARTED) {
            startNow();
        } else {
            pendingStart = true;
        }
    }

    private void startNow() {
        try {
            // The seek is applied before start and then cleared. start(false, 5000, false) on a
            // prepared player seeks to 5000 ms, then plays.
            if (pendingSeek > 0) {
                player.seekTo((int) pendingSeek);
                pendingSeek = -1;
            }
            player.start();
            state = STATE_STARTED;
            send(305, 0, 0, null);
        } catch (IllegalStateException e) {
            appendLog("start failed " + e);
            // Message 310 carries the unchanged state as an Integer.
            send(310, 0, 0, state);
        }
    }

    public void pause() {
        // Also cancels a deferred start, so a later prepare does not begin playback.
        pendingStart = false;
        // Focus is given up even when nothing was playing.
        abandonAudioFocus();
        if (state == STATE_STARTED) {
            try {
                player.pause();
                state = STATE_PAUSED;
            } catch (IllegalStateException e) {
                send(310, 0, 0, state);
            }
        }
    }

    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void seekTo(long position) {
        // In these states the seek goes straight to the player, and completion is signalled by
        // 306. In any other state it is stored for the next startNow; seekTo(3000) while preparing
        // plays from 3000 ms once a pending start runs.
        if (state == STATE_STARTED || state == STATE_PAUSED || state == STATE_PREPARED || state == STATE_COMPLETED) {
            try {
                player.seekTo((int) position);
            } catch (IllegalStateException e) {
                send(310, 0, 0, state);
            }
        } else {
            pendingSeek = position;
        }
    }

    /**
     * The answer comes to the handler as message 109.
     */
    public void requestCurPosition() {
        if (state == STATE_STARTED || state == STATE_PAUSED) {
            // Sent only while started or paused. In any other state nothing is sent.
            send(109, 0, 0, (long) safePosition());
        }
    }

    /**
     * The answer comes to the handler as message 108.
     */
    public void requestDuration() {
        // Duration is only known once prepared. In other states nothing is sent.
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            try {
                send(108, 0, 0, (long) player.getDuration());
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * How much of the media is buffered, in percent.
     */
    public long getDownloadSize() {
        // A percentage from 0 to 100, not bytes. It is 0 until the first buffering update arrives.
        return bufferPercent;
    }

    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
        // Returns 0 when no audio service is available.
        return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public int getCurrentVolume() {
        AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    /**
     * Sets the music stream volume; showUi shows the system volume panel.
     */
    public void setVolume(int volume, boolean showUi) {
        AudioManager audioManager = (AudioManager) NewMediaApplication.getInst().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // volume is a step of the music stream, from 0 to getMaxVolume().
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, showUi ? AudioManager.FLAG_SHOW_UI : 0);
        }
    }

    /**
     * The system player keeps its own network buffer; these limits are not settable on it.
     */
    public void setSocketBuffer(int size) {
    }

    public void setMediaMaxCacheSeconds(int seconds) {
    }

    /**
     * Once prepared (message 309), starts the playback that start() asked for before.
     */
    public void execPendingActions() {
        // Acts only in PREPARED and only if a start is still pending. A pause before preparation
        // therefore leaves the player prepared and silent.
        if (pendingStart && state == STATE_PREPARED) {
            pendingStart = false;
            startNow();
        }
    }

    public void reset() {
        // Clears both pending actions so nothing starts or seeks after the reset.
        pendingStart = false;
        pendingSeek = -1;
        try {
            player.reset();
        } catch (IllegalStateException ignored) {
        }
        // Set to IDLE even if reset threw, so setDataSource will not reset again first.
        state = STATE_IDLE;
    }

    /**
     * Stops playback; the player can take a new source afterwards.
     */
    public void onRelease() {
        pendingStart = false;
        abandonAudioFocus();
        try {
            // stop is called only while started or paused. In other states it is skipped, but the
            // state still becomes STOPPED; setDataSource resets any non-idle player, which is what
            // lets a new source follow.
            if (state == STATE_STARTED || state == STATE_PAUSED) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        state = STATE_STOPPED;
    }

    public void release() {
        // Stops, then resets, leaving the player idle and ready for setDataSource.
        onRelease();
        reset();
    }

    /**
     * Frees the player for good.
     */
    public void onDestroy() {
        pendingStart = false;
        // The MediaPlayer is released and nothing here creates another one. The state is set to
        // IDLE afterwards even so.
        player.release();
        releaseSurface();
        abandonAudioFocus();
        state = STATE_IDLE;
        MediaPlayerRegistry.getInstance().unregister(this);
    }
}
