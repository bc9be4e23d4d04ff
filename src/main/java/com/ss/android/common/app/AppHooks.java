/*
 * Holds one hook of each kind in a static slot: a set method replaces the stored hook, passing
 * null clears it, and a get method returns whatever is stored, which is null until something is
 * set. Code that calls a hook must therefore check for null first. The two activity counters are
 * public fields that no code here changes, so keeping them in step with the activities' onStart,
 * onStop and finish is up to the code that calls these hooks.
 */
package com.ss.android.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hooks the application sets for its activities to call, and the activity counts they keep.
 */
public class AppHooks {
    /** Activities between onStart and onStop. */
    public static int mForegroundActivityNum = 0;
    /** Activities started at least once and not yet finished. */
    public static int mAvailableActivityNum = 0;

    /**
     * Each slot holds at most one hook; a second set replaces the first rather than adding to it.
     */
    private static InitHook sInitHook;
    private static ActivityLifeCycleHook sActivityHook;
    private static ActivityResultHook sActivityResultHook;
    private static AppBackgroundHook sAppBackgroundHook;
    private static AppStartMonitorHook sAppStartMonitorHook;

    public interface InitHook {
        void tryInit(Context context);
    }

    public interface ActivityLifeCycleHook {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    /**
     * Returning false leaves the result to the activity's own handling.
     */
    public interface ActivityResultHook {
        /**
         * True when the result was handled and the activity should not see it.
         */
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    public interface AppBackgroundHook {
        void onAppBackgroundSwitch(boolean isBackground, boolean isNotificationLaunch);
    }

    public interface AppStartMonitorHook {
        void onAppStartMonitor();
    }

    public static InitHook getInitHook() {
        return sInitHook;
    }

    public static void setInitHook(InitHook hook) {
        sInitHook = hook;
    }

    public static ActivityLifeCycleHook getActivityHook() {
        return sActivityHook;
    }

    public static void setActivityHook(ActivityLifeCycleHook hook) {
        sActivityHook = hook;
    }

    public static ActivityResultHook getActivityResultHook() {
        return sActivityResultHook;
    }

    public static void setActivityResultHook(ActivityResultHook hook) {
        sActivityResultHook = hook;
    }

    public static AppBackgroundHook getAppBackgroundHook() {
        return sAppBackgroundHook;
    }

    public static void setAppBackgroundHook(AppBackgroundHook hook) {
        sAppBackgroundHook = hook;
    }

    public static void setAppStartMonitorHook(AppStartMonitorHook hook) {
        sAppStartMonitorHook = hook;
    }
}
