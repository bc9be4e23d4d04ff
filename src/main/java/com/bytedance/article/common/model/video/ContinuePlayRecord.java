package com.bytedance.article.common.model.video;

import android.util.LruCache;
import android.util.Pair;

/**
 * Where each video was left off, so a later play resumes there: the position in ms and whether it
 * was watched in a list (true) or on a detail page (false). Keeps the 100 most recent videos.
 */
public class ContinuePlayRecord {
    private static final LruCache<String, Pair<Long, Boolean>> records = new LruCache<>(100);
    private static String lastReadKey;

    public static synchronized Pair<Long, Boolean> getRecord(String videoId) {
        if (videoId == null) {
            return null;
        }
        lastReadKey = videoId;
        return records.get(videoId);
    }

    public static synchronized void saveRecord(String videoId, long position, boolean fromList) {
        if (videoId != null && position > 0) {
            records.put(videoId, Pair.create(position, fromList));
        }
    }

    public static synchronized void clear(String videoId) {
        if (videoId != null) {
            records.remove(videoId);
        }
    }

    /**
     * Starting playback failed: the position last read may be what broke it, so it is dropped.
     */
    public static synchronized void onPlayFailed() {
        if (lastReadKey != null) {
            records.remove(lastReadKey);
            lastReadKey = null;
        }
    }
}
