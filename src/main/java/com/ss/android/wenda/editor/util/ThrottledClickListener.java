/*
 * Lets only the first click in each burst through: that click clears the enabled flag, posts a
 * task on the main looper to set it again after the interval (500 ms by default), and then calls
 * onThrottledClick.
 */
package com.ss.android.wenda.editor.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Abstract click listener to prevent bursty-click, like double-click.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * The handler is shared by every instance; because it uses the main looper, the re-enable task
     * always runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long intervalMillis;
    private boolean enabled = true;
    private final Runnable reenableTask = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    public ThrottledClickListener() {
        this(500);
    }

    public ThrottledClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public final void onClick(View v) {
        if (enabled) {
            // The flag is cleared and the re-enable is posted before the callback runs. With a 500
            // ms interval, clicks at 0, 200 and 600 ms reach onThrottledClick at 0 and 600 only.
            enabled = false;
            mainHandler.postDelayed(reenableTask, intervalMillis);
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
