/*
 * Lazily created process-wide singleton exposing playing and paused flags; both start false and
 * nothing in this class changes them.
 */
package com.ss.android.video.newvideo;

public class PlaybackState {
    private boolean playing = false;
    private boolean paused = false;

    private static class Holder {
        static PlaybackState INSTANCE = new PlaybackState();
    }

    public static PlaybackState getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }
}
