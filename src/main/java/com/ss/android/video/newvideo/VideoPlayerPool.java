package com.ss.android.video.newvideo;

import android.util.Pair;

import com.ss.android.video.newvideo.player.media.MediaPlayer2;

import java.util.HashMap;
import java.util.Map;

/**
 * The players handed out by type, so that a type's player can be released later by its type.
 */
public class VideoPlayerPool {
    private static final Map<Integer, MediaPlayer2> players = new HashMap<>();

    /**
     * A new player for the type, as MediaPlayerInitializer picks it (the type actually used
     * first); it replaces and releases the type's earlier player.
     */
    public Pair<Integer, MediaPlayer2> obtain(int type) {
        Pair<Integer, MediaPlayer2> result = new MediaPlayerInitializer().createPlayerWrapper(type);
        MediaPlayer2 previous;
        synchronized (players) {
            previous = players.put(type, result.second);
        }
        if (previous != null && previous != result.second) {
            previous.release();
        }
        return result;
    }

    public static void release(int type) {
        MediaPlayer2 player;
        synchronized (players) {
            player = players.remove(type);
        }
        if (player != null) {
            player.release();
        }
    }
}
