/*
 * An OnClickListener that passes a click to onThrottledClick only if no throttled click happened
 * within the interval, which defaults to 500 ms.
 */
package com.ss.android.account.helper;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * Static and shared by every instance, so a click on one view also blocks clicks on all other
     * throttled views until the reset runs.
     */
    static boolean enabled = true; // single global enabled
    private static final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    private long intervalMillis;

    public ThrottledClickListener() {
        this(500L);
    }

    public ThrottledClickListener(long millis) {
        intervalMillis = millis;
    }

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            // The reset is scheduled before the handler runs, so the flag still comes back even if
            // onThrottledClick throws.
            v.postDelayed(resetRunnable, intervalMillis);
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
