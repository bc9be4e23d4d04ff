package com.ss.android.video.newvideo.player.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * MediaPlayer2 on the SDK player (through MediaPlayerProxy), which also knows the SDK's version.
 */
public class LocalMediaSource extends HttpMediaSource {
    private String playerVersion;

    public LocalMediaSource(IMediaPlayer player) {
        super(player);
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }
}
