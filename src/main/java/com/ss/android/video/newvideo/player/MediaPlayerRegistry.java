/*
 * A process-wide singleton list of live media player wrappers, used only to log how many exist.
 * register adds non-null players, duplicates included; unregister removes one occurrence and then
 * logs the count.
 */
package com.ss.android.video.newvideo.player;

import com.bytedance.common.utility.Logger;
import com.ss.android.video.SSMediaPlayerWrapper;

import java.util.LinkedList;

/**
 * 播放器注册表
 */
public class MediaPlayerRegistry {
    /**
     * A LinkedList keeps duplicates, and remove drops only the first match, so a player registered
     * twice needs two unregisters.
     */
    private LinkedList<SSMediaPlayerWrapper> players = new LinkedList<>();

    private MediaPlayerRegistry() {

    }

    private static MediaPlayerRegistry instance;

    /**
     * Created lazily; the lock stops two threads from both creating an instance on the first
     * calls.
     */
    public static MediaPlayerRegistry getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerRegistry.class) {
                if (instance == null) {
                    instance = new MediaPlayerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册播放器
     */
    public void register(SSMediaPlayerWrapper player) {
        if (player != null) {
            players.add(player);
        }
    }

    /**
     * 注销播放器
     */
    public void unregister(SSMediaPlayerWrapper player) {
        // A missing or null player is ignored, but the count is still logged.
        if (player != null && players.contains(player)) {
            players.remove(player);
        }
        logPlayerCount();
    }

    /**
     * 当前在用播放器数量
     */
    public void logPlayerCount() {
        Logger.d("video_sdk", "media player count: " + players.size());
    }
}
