/*
 * Adapts Android's MediaPlayer to MediaPlayer2. One MediaPlayer is created with the wrapper, and
 * its six event listeners are set in the constructor and hand on to the notify methods. Each
 * control call goes straight to that MediaPlayer. The data-source calls record the URL after
 * MediaPlayer accepts it, and reset clears it. No log event is wired, so onLog listeners never
 * fire for this class. Playback speed takes effect only on API 23 and later.
 */
package com.ss.android.video.newvideo.player.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * MediaPlayer2 on the system's MediaPlayer.
 */
public class SystemPlayerWrapper extends MediaPlayer2 {
    /**
     * Created with the wrapper and never replaced; a released MediaPlayer cannot be used again, so
     * after release a new wrapper is needed.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public SystemPlayerWrapper() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                notifyPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCompletion();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                notifyBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                notifySeekComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false, either because no listener is set or because it declines, lets
                // MediaPlayer go on to call its completion listener, so completion can follow an
                // error.
                return notifyError(what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return notifyInfo(what, extra);
            }
        });
    }

    /**
     * Calls made on the returned player bypass currentUrl tracking, and setting its listeners
     * would replace this wrapper's forwarding.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
        // The URL is set only after MediaPlayer accepts the path; an IOException leaves the
        // earlier URL in place.
        setCurrentUrl(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
        setCurrentUrl(uri.toString());
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
        setCurrentUrl(uri.toString());
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
        setCurrentUrl(null);
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void seekTo(long position) {
        // MediaPlayer.seekTo takes int milliseconds, so the position is narrowed; e.g. 90000
        // passes unchanged.
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // MediaPlayer reports the duration as int milliseconds, widened to long here.
        return mediaPlayer.getDuration();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setPlaybackSpeed(int speed) {
        // PlaybackParams only exists from API 23, so below that the speed is dropped; zero and
        // negative speeds are dropped as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed > 0) {
            // Converts percent to a factor: 150 becomes 1.5f and 50 becomes 0.5f. The float
            // divisor matters, because the integer division 150 / 100 would give 1.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed / 100f));
        }
    }
}
