package com.ss.android.account.activity.mobile;

import android.content.Context;

import com.ss.android.common.lib.MobClickCombiner;

/**
 * Logs the events of one screen group under a fixed category.
 */
public class EventLogger {

    private final String category;

    public EventLogger(String category) {
        this.category = category;
    }

    public void logEvent(Context context, String label) {
        MobClickCombiner.onEvent(context, category, label);
    }
}
