package com.ss.android.article.base.app;

import com.bytedance.article.common.monitor.AppMonitor;
import com.ss.android.theme.ThemeConfig;

/**
 * App-wide state that screens read without depending on the app's data classes.
 */
public class AppComponents {
    private static final AppComponents sInstance = new AppComponents();

    public static AppComponents inst() {
        return sInstance;
    }

    public static AppComponents getInstance() {
        return sInstance;
    }

    public boolean isNightMode() {
        return ThemeConfig.isNightModeToggled();
    }

    /**
     * Marks the start of a launch of the main screen from inside the app.
     */
    public void recordLaunchTime(long time) {
        AppMonitor.markStart(time);
    }
}
