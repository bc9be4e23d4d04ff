package com.bytedance.article.common.impression;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Impression record helper.
 * Analyze an impression happened Metric:
 * 1. How large area view occupies in the screen;
 * 2. How long the view has been viewed till now;
 */
class ImpressionTracker {

    VisibilityCallback visibilityListener; // 卡片可见监听器
    ImpressionCallback2 callback;           // 留存准则达成回调
    long minDuration;                      // 单次可见时间超过此时长视为有效
    long minVisibleDuration;               // 不可见变为可见并保持此时长才发送有效
    float minVisibleRatio;                 // 要求卡片面积多大时可被视作可见
    private boolean allowed = false;

    private ImpressionStats stats;
    boolean impressed = false;              // 留存准则有效落地后设定此变量为true
    private boolean paused = false;
    private boolean started;
    private boolean enabled = true; // stop forever for a card

    private ImpressionTimer timer = new ImpressionTimer();

    /**
     * Private: instances come only from ImpressionTrackerBuilder.
     */
    private ImpressionTracker() {
    }

    /**
     * Start tracking the period when the impression taken place.
     * If tracking has been started, it will pause the timer.
     */
    public void startTracking() {
        // A second call does not restart the timer; it pauses it and keeps the stats already
        // collected. Only the first call clears stats.
        if (started) {
            pauseTracking();
        } else {
            resetStats();
            timer.start();
            started = true;
        }
    }

    /**
     * Pause tracking. It is used when the impression be hidden.
     */
    public void pauseTracking() {
        timer.pause();
    }

    /**
     * Mark an impression is taken place. Update the impression
     * statistics immediate.
     */
    public void recordImpression() {
        // Durations at or below minDuration are dropped. Stats are created on the first kept
        // duration, so getStats returns null until then.
        long duration = timer.takeDuration();
        if (isLongEnough(duration)) {
            initStats();
            stats.durations.add(duration);
            stats.maxDuration = Math.max(duration, stats.maxDuration);
            stats.totalDuration += duration;
        }
    }

    /**
     * Reset all stats.
     *
     */
    public void resetStats() {
        stats = null;
    }

    /**
     * To find if the system is timing.
     * @return Return false if it's an idle system.
     */
    public boolean isTiming() {
        return timer.isRunning();
    }

    /**
     * Fetch back all stats.
     * @return Return the stats of all records in this time.
     */
    public ImpressionStats getStats() {
        return stats;
    }

    /**
     * To find if this tracker is enabled and not paused.
     * @return Return true if enabled stats.
     */
    public boolean isEnabled() {
        // setEnabled(false) stops tracking for good. paused is toggled by the helper's onResume
        // and onPause.
        return enabled && !paused;
    }

    /**
     * Returns the allowed flag from the builder. The helper's notifier starts and records tracking
     * only when this is true.
     */
    public boolean isImpressed() {
        return allowed;
    }

    private void initStats() {
        if (stats == null) {
            stats = new ImpressionStats();
            // startTime is set once per stats object, when the first duration is kept.
            stats.startTime = SystemClock.elapsedRealtime();
        }
    }

    private boolean isLongEnough(long duration) {
        // A negative minDuration counts as 0. With minDuration 500, a duration of 500 is dropped
        // and 501 is kept.
        return duration > Math.max(0, this.minDuration);
    }

    /**
     * Pauses or resumes the tracker.
     *
     * @param paused True to pause feature.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setMinVisibleDuration(long minVisibleDuration) {
        this.minVisibleDuration = minVisibleDuration;
    }

    public void setMinVisibleRatio(float minVisibleRatio) {
        this.minVisibleRatio = minVisibleRatio;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(ImpressionCallback2 callback) {
        this.callback = callback;
    }

    public void setVisibilityListener(VisibilityCallback visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Class to represent all the stats we care in an impression.
     *
     */
    static class ImpressionStats {
        /**
         * Counters for all duration value is over the adjustment threshold.
         */
        List<Long> durations = new ArrayList<Long>();
        /**
         * Time of the first recorded impression.
         */
        long startTime;
        /**
         * Sum of all recorded durations.
         */
        long totalDuration;
        /**
         * Used to statistics the maximum of a single duration.
         */
        long maxDuration;
    }

    /**
     * 留存策略构造
     */
    public static class ImpressionTrackerBuilder {
        private long minDuration;               // 卡片单次可见时长
        private long minVisibleDuration;        // 卡片可见且保持此时间后视为有效
        private float minVisibleRatio;          // 卡片可见面积
        private boolean allowed;
        private ImpressionCallback2 callback; // 留存“有效”回调
        private VisibilityCallback visibilityListener;  // 卡片可见监听

        public ImpressionTrackerBuilder setMinDuration(long minDuration) {
            this.minDuration = minDuration;
            return this;
        }

        public ImpressionTrackerBuilder setMinVisibleDuration(long minVisibleDuration) {
            this.minVisibleDuration = minVisibleDuration;
            return this;
        }

        public ImpressionTrackerBuilder setMinVisibleRatio(float minVisibleRatio) {
            this.minVisibleRatio = minVisibleRatio;
            return this;
        }

        public ImpressionTrackerBuilder setAllowed(boolean allowed) {
            this.allowed = allowed;
            return this;
        }

        public ImpressionTrackerBuilder setCallback(ImpressionCallback2 callback) {
            this.callback = callback;
            return this;
        }

        public ImpressionTrackerBuilder setVisibilityListener(VisibilityCallback visibilityListener) {
            this.visibilityListener = visibilityListener;
            return this;
        }

        /**
         * Unset fields default to zero or false: minVisibleDuration 0 reports at once,
         * minVisibleRatio 0 skips the area check, and minDuration 0 keeps any positive duration.
         */
        public ImpressionTracker build() {
            ImpressionTracker ret = new ImpressionTracker();
            ret.setMinDuration(minDuration);
            ret.setMinVisibleDuration(minVisibleDuration);
            ret.setMinVisibleRatio(minVisibleRatio);
            ret.setAllowed(allowed);
            ret.setCallback(callback);
            ret.setVisibilityListener(visibilityListener);
            return ret;
        }
    }
}
