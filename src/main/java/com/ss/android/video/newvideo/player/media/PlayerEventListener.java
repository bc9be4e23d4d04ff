package com.ss.android.video.newvideo.player.media;

/**
 * What a video engine asks of its owner: a player of a type, and a note that a type was used up
 * (it timed out) so it is offered less.
 */
public interface PlayerEventListener {
    MediaPlayer2 createPlayer(int flag);

    void onPlayerUsed(int playerType);
}
