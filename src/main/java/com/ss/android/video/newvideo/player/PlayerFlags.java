/*
 * Holds one process-wide flag that NewVideoPlayer clears after setting a file or Uri data source.
 */
package com.ss.android.video.newvideo.player;

/**
 * 播放器flag
 */
public class PlayerFlags {
    public static boolean resetPending;
}
