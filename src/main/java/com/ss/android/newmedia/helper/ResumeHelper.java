package com.ss.android.newmedia.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

/**
 * Remembers which screen the user was on and when, so the next start knows where the app was
 * left: the last resumed activity is noted on every resume and written to the "resume_helper"
 * preferences when check() runs.
 */
public class ResumeHelper {
    private static ResumeHelper sInstance;
    private static WeakReference<Activity> sLastActivity;
    private static long sLastResumeTime;

    private final SharedPreferences mPrefs;

    private ResumeHelper(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("resume_helper", Context.MODE_PRIVATE);
    }

    public static synchronized ResumeHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResumeHelper(context);
        }
        return sInstance;
    }

    public static void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        sLastActivity = new WeakReference<>(activity);
        sLastResumeTime = System.currentTimeMillis();
    }

    public void check() {
        Activity activity = sLastActivity != null ? sLastActivity.get() : null;
        if (activity == null) {
            return;
        }
        mPrefs.edit().putString("last_activity", activity.getClass().getName())
                .putLong("last_resume_time", sLastResumeTime).apply();
    }
}
