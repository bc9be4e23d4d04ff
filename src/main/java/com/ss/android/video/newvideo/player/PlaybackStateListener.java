/*
 * Declares callbacks for when a video starts, pauses or stops.
 */
package com.ss.android.video.newvideo.player;

public interface PlaybackStateListener {

    void onVideoStart();

    void onVideoPause();

    void onVideoStop();
}
