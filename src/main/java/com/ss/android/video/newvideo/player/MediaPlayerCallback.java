/*
 * Receives playback events from BaseVideoEngine, which calls it through a weak reference from its
 * message handler.
 */
package com.ss.android.video.newvideo.player;

public interface MediaPlayerCallback {
    void onProgress(long current, long duration);

    void onError2(int extra);

    void onCompletion(int extra);

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onPrepared();

    void onBufferingStart();

    void onBufferingEnd();

    void onRenderStart();
}
