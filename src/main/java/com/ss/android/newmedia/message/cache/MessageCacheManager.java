package com.ss.android.newmedia.message.cache;

import org.json.JSONObject;

/**
 * Keeps the server's rule for holding push messages back (tt_push_cache_rule): how many are kept
 * and for how long.
 */
public class MessageCacheManager {
    private static MessageCacheManager sInstance;

    private volatile int mMaxCount;
    private volatile long mExpireSeconds;

    public static synchronized MessageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageCacheManager();
        }
        return sInstance;
    }

    public void updateCacheRule(JSONObject rule) {
        if (rule == null) {
            return;
        }
        mMaxCount = rule.optInt("max_count", mMaxCount);
        mExpireSeconds = rule.optLong("expire_seconds", mExpireSeconds);
    }
}
