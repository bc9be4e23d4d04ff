/*
 * Adapts an IMediaPlayer to MediaPlayer2. The constructor registers one listener for each of the
 * wrapped player's seven events, and each hands on to MediaPlayer2's notify methods, so listeners
 * receive this wrapper rather than the wrapped player. Control calls pass straight through, and
 * the data-source and reset calls also keep currentUrl in step. The notify methods look up their
 * listener at each event, so listeners set with MediaPlayer2's setters after construction still
 * receive events.
 */
package com.ss.android.video.newvideo.player.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * MediaPlayer2 on a third-party player (ijkplayer, or the SDK player through MediaPlayerProxy),
 * passing its events on.
 */
public class HttpMediaSource extends MediaPlayer2 {
    /**
     * Protected so subclasses such as LocalMediaSource reach the same wrapped player.
     */
    protected final IMediaPlayer player;

    public HttpMediaSource(IMediaPlayer player) {
        this.player = player;
        // Events reach listeners on whatever thread the wrapped player raises them; the forwarding
        // adds no thread switch.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                notifyPrepared();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                notifyCompletion();
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                notifyBufferingUpdate(percent);
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                notifySeekComplete();
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The answer goes back to the wrapped player unchanged: false when no error
                // listener is set or when it declines.
                return notifyError(what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The same rule as for errors: false without an info listener.
                return notifyInfo(what, extra);
            }
        });
        player.setOnLogListener(new IMediaPlayer.OnLogListener() {
            @Override
            public void onLogInfo(IMediaPlayer mp, String info) {
                notifyLog(info);
            }
        });
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        // The URL is recorded only after the wrapped call returns, so an IOException leaves the
        // earlier URL in place.
        setCurrentUrl(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
        setCurrentUrl(uri.toString());
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
        setCurrentUrl(uri.toString());
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
        // Cleared so that getCurrentUrl returns null until a new source is set; release leaves it
        // as it was.
        setCurrentUrl(null);
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void seekTo(long position) {
        // The long position passes through without being narrowed, unlike in SystemPlayerWrapper.
        player.seekTo(position);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setPlaybackSpeed(int speed) {
    }
}
