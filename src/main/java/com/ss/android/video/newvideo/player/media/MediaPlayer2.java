/*
 * Defines the player interface that callers drive whatever engine plays underneath. Subclasses
 * implement the abstract control calls and feed their engine's events into the protected notify
 * methods, which pass this object to the one listener of each kind. Listeners are plain fields, so
 * setting one replaces the earlier one and null removes it. Subclasses keep currentUrl through
 * setCurrentUrl, setting it in setDataSource and clearing it in reset.
 */
package com.ss.android.video.newvideo.player.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * The player NewVideoPlayer drives: the system player or a wrapped third-party player, with one
 * set of listeners whatever plays underneath.
 */
public abstract class MediaPlayer2 {
    /**
     * Each slot holds at most one listener and is read at event time, so a listener set after the
     * subclass wired its engine still gets events.
     */
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnLogListener onLogListener;
    /**
     * Null until a data source is set, and null again after reset in both wrappers.
     */
    private String currentUrl;

    public abstract void setDataSource(String path) throws IOException;

    public abstract void setDataSource(Context context, Uri uri) throws IOException;

    public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(long position);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setSurface(Surface surface);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setWakeMode(Context context, int mode);

    public abstract void setLooping(boolean looping);

    /**
     * Speed in percent of normal (100 is normal speed); players that cannot change speed ignore it.
     */
    public abstract void setPlaybackSpeed(int speed);

    /**
     * Called before a release that follows; players that need to stop work early do it here.
     */
    public void preRelease() {
    }

    /**
     * Only routes to setScreenOnWhilePlaying, so subclasses implement just that one.
     */
    public void setScreenOn(boolean screenOn) {
        setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The length of the media in ms.
     */
    public long getPlayDuration() {
        // The same value as getDuration unless a subclass overrides it; e.g. a getDuration of
        // 90000 is reported as 90000.
        return getDuration();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Protected so that only subclasses move the URL in step with their data source.
     */
    protected void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnLogListener(OnLogListener listener) {
        onLogListener = listener;
    }

    /**
     * Each notify method does nothing while its listener is unset, so events raised before wiring
     * are dropped, not queued.
     */
    protected void notifyPrepared() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    protected void notifyCompletion() {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    protected void notifyBufferingUpdate(int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected void notifySeekComplete() {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
    }

    protected boolean notifyError(int what, int extra) {
        // False without a listener, so the engine is told that the error went unhandled.
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }

    protected boolean notifyInfo(int what, int extra) {
        // Follows the rule of notifyError: false without a listener.
        return onInfoListener != null && onInfoListener.onInfo(this, what, extra);
    }

    protected void notifyLog(String log) {
        if (onLogListener != null) {
            // HttpMediaSource feeds this; SystemPlayerWrapper never calls notifyLog.
            onLogListener.onLog(this, log);
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer2 mediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer2 mediaPlayer);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer2 mediaPlayer, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer2 mediaPlayer);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer2 mediaPlayer, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer2 mediaPlayer, int what, int extra);
    }

    public interface OnLogListener {
        void onLog(MediaPlayer2 mediaPlayer, String log);
    }
}
