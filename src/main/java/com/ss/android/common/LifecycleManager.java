package com.ss.android.common;

/**
 * Whether the app as a whole is in the front or in the background.
 */
public class LifecycleManager {
    private static final LifecycleManager sInstance = new LifecycleManager();

    private volatile boolean mBackground = true;

    public static LifecycleManager getInstance() {
        return sInstance;
    }

    public void onAppSwitchToBackground() {
        mBackground = true;
    }

    public void onAppSwitchToFront() {
        mBackground = false;
    }
}
