package com.ss.android.video.newvideo.player.engine;

import com.ss.android.video.newvideo.player.media.MediaPlayer2;
import com.ss.android.video.newvideo.player.media.PlayerEventListener;

/**
 * Hands out a player of a type and takes it back; an engine asks for players through it.
 */
public abstract class PlayerProvider implements PlayerEventListener {
    public abstract MediaPlayer2 getPlayer(int type);

    public abstract void releasePlayer(int type);

    @Override
    public MediaPlayer2 createPlayer(int flag) {
        return getPlayer(flag);
    }

    @Override
    public void onPlayerUsed(int playerType) {
        releasePlayer(playerType);
    }
}
