package com.bytedance.article.common.monitor;

import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.app.AbsApplication;

/**
 * Measures how long something stays on screen, from start() to stop(), and logs the time as a
 * "stay_<tag>" event. A tracker set inactive (the user went on from it) logs nothing.
 */
public class StayTimeTracker {
    private final String mTag;
    private long mStartTime;
    private boolean mActive = true;

    public StayTimeTracker(String tag) {
        mTag = tag;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void stop() {
        if (mStartTime <= 0) {
            return;
        }
        long duration = System.currentTimeMillis() - mStartTime;
        mStartTime = 0;
        if (mActive && AbsApplication.getInst() != null) {
            MobClickCombiner.onEvent(AbsApplication.getInst(), "stay_" + (mTag == null ? "alert" : mTag), "duration", duration, 0);
        }
    }
}
