package com.ss.android.video.newvideo.player.engine;

import com.ss.android.video.newvideo.player.media.MediaPlayer2;

/**
 * Hands out a player of a type and takes it back.
 */
public interface PlayerProvider {
    MediaPlayer2 getPlayer(int type);

    void releasePlayer(int type);
}
