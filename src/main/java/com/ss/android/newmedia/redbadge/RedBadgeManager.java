package com.ss.android.newmedia.redbadge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The unread count shown as a badge on the launcher icon, kept in the "red_badge" preferences.
 * Drawing it on the icon needs each launcher maker's own API, which is not used here, so the
 * life-cycle and refresh calls that would redraw the badge have nothing to do.
 */
public class RedBadgeManager {
    private static RedBadgeManager sInstance;

    private final SharedPreferences mPrefs;

    private RedBadgeManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("red_badge", Context.MODE_PRIVATE);
    }

    public static synchronized RedBadgeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RedBadgeManager(context);
        }
        return sInstance;
    }

    public int getCount() {
        return mPrefs.getInt("count", 0);
    }

    public void setCount(int count) {
        mPrefs.edit().putInt("count", Math.max(0, count)).apply();
    }

    public int getBadgeCount() {
        return getCount();
    }

    public void clearBadge() {
        setCount(0);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityPaused() {
    }

    public void refresh() {
    }
}
