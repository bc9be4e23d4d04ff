package com.bytedance.article.common.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Debug switches for test builds; off in this build.
 */
public class DebugFlags {
    public static boolean enabled = false;

    /**
     * Keeps the screen on while a debug build is looked at; persistent also keeps it across
     * activities of the task.
     */
    public static void applyFlags(Activity activity, boolean persistent) {
        if (!enabled || activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
