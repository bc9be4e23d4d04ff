/*
 * resume runs tick at once, and tick reschedules itself every second through the main-thread
 * handler until remains reaches 0. pause clears running and any pending post. start sets new times
 * and restarts with a fresh tick.
 */
package com.ss.android.account.activity.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down the seconds until another code may be sent: retryInterval seconds from
 * lastSendTime. While resumed it reports the remaining seconds once a second on the main thread,
 * ending with one tick of 0.
 */
public class CountdownTimer {

    public interface TickListener {
        void onTick(long remains);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long lastSendTime;
    private int retryInterval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long remains = remains();
            listener.onTick(remains);
            if (remains > 0) {
                handler.postDelayed(this, 1000);
            } else {
                // Clearing running lets a later resume start again and report 0 once more.
                running = false;
            }
        }
    };

    public CountdownTimer(long lastSendTime, int retryInterval, TickListener listener) {
        this.lastSendTime = lastSendTime;
        this.retryInterval = retryInterval;
        this.listener = listener;
    }

    public void start(long lastSendTime, int retryInterval) {
        this.lastSendTime = lastSendTime;
        this.retryInterval = retryInterval;
        // Pausing first drops any pending tick and clears running, so resume is not skipped and
        // the new times apply at once.
        pause();
        resume();
    }

    public void resume() {
        if (running) {
            return;
        }
        running = true;
        tick.run();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private long remains() {
        // Seconds are rounded down: with retryInterval 60 and 2500 ms elapsed, elapsed is 2 and 58
        // remain; past the interval, max keeps the result at 0.
        long elapsed = (System.currentTimeMillis() - lastSendTime) / 1000;
        return Math.max(0, retryInterval - elapsed);
    }
}
