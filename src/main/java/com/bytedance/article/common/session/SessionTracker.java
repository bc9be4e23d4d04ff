package com.bytedance.article.common.session;

/**
 * The app's foreground sessions: one starts when the app comes to the front and ends when it goes
 * to the background.
 */
public class SessionTracker {
    private static final SessionTracker sInstance = new SessionTracker();

    private long mSessionStart;
    private long mLastSessionDuration;
    private int mSessionCount;

    public static SessionTracker getInstance() {
        return sInstance;
    }

    public synchronized void onForeground() {
        if (mSessionStart == 0) {
            mSessionStart = System.currentTimeMillis();
            mSessionCount++;
        }
    }

    public synchronized void onBackground() {
        if (mSessionStart > 0) {
            mLastSessionDuration = System.currentTimeMillis() - mSessionStart;
            mSessionStart = 0;
        }
    }
}
