/*
 * A capped map of preload tasks keyed by string, holding the PreloadManager passed in at
 * construction.
 */
package com.ss.android.ad.preload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 预加载任务表，超出上限时移除最早加入的任务
 */
class PreloadTaskCache extends LinkedHashMap<String, PreloadTask> {
    private static final int MAX_PRELOAD_TASK_SIZE = 500;

    final PreloadManager manager;

    PreloadTaskCache(PreloadManager manager) {
        this.manager = manager;
    }

    /**
     * LinkedHashMap calls this after each insertion; once size reaches 501 it returns true and the
     * earliest-inserted task is evicted, so the map never holds more than 500. Replacing an
     * existing key keeps its position.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, PreloadTask> eldest) {
        return size() > MAX_PRELOAD_TASK_SIZE;
    }
}
