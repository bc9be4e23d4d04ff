package com.bytedance.article.common.monitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch timing. The application marks its start and end, the splash its creation and finish;
 * when the splash finishes, the launch is reported through MonitorToutiao as "app_launch".
 * The first splash of the process belongs to the cold launch; a later one starts a hot start,
 * timed from its creation.
 */
public class AppMonitor {
    private static long sAppLaunchTime;
    private static long sAppLaunchEndTime;
    private static long sSplashCreateTime;
    private static long sSplashStartTime;
    private static long sLaunchDuration;
    private static boolean sColdLaunch;
    private static boolean sFirstSplashCreated;
    private static boolean sHotStart;
    private static boolean sPermissionRequested;
    private static boolean sSplashAdAbsent;
    private static int sLastVersionCode;
    private static int sVersionCode;

    public static synchronized void markStart(long time) {
        sAppLaunchTime = time;
    }

    public static synchronized void markEnd(long time) {
        sAppLaunchEndTime = time;
    }

    public static synchronized long getAppLaunchTime() {
        return sAppLaunchTime;
    }

    /**
     * 0 clears the splash creation, which also ends a hot start's timing.
     */
    public static synchronized void setSplashCreateTime(long time) {
        sSplashCreateTime = time;
        if (time > 0) {
            sHotStart = sFirstSplashCreated;
            sFirstSplashCreated = true;
        }
    }

    /**
     * The creation time of a hot start's splash, or 0.
     */
    public static synchronized long getHotStartTime() {
        return sHotStart ? sSplashCreateTime : 0;
    }

    public static synchronized void setSplashStartTime(long time) {
        sSplashStartTime = time;
    }

    /**
     * From the application's start to the splash's creation, or 0 when either is unknown.
     */
    public static synchronized long calcLaunchDuration() {
        if (sAppLaunchTime <= 0 || sSplashCreateTime <= 0) {
            return 0;
        }
        return sSplashCreateTime - sAppLaunchTime;
    }

    public static synchronized void setLaunchDuration(long duration) {
        sLaunchDuration = duration;
    }

    public static synchronized void setColdLaunch(boolean coldLaunch) {
        sColdLaunch = coldLaunch;
    }

    public static synchronized void onAppStart(int lastVersionCode, int versionCode) {
        sLastVersionCode = lastVersionCode;
        sVersionCode = versionCode;
    }

    public static synchronized void markPermissionRequest(boolean requested) {
        sPermissionRequested = requested;
    }

    public static synchronized void markSplashAdAbsent(boolean absent) {
        sSplashAdAbsent = absent;
    }

    public static void markSplashFinish(boolean finished) {
        JSONObject duration = new JSONObject();
        JSONObject extra = new JSONObject();
        synchronized (AppMonitor.class) {
            try {
                duration.put("application", sAppLaunchEndTime > 0 ? sAppLaunchEndTime - sAppLaunchTime : 0);
                duration.put("launch", sLaunchDuration);
                duration.put("splash", sSplashStartTime > 0 ? System.currentTimeMillis() - sSplashStartTime : 0);
                extra.put("cold_launch", sColdLaunch);
                extra.put("permission_request", sPermissionRequested);
                extra.put("splash_ad_absent", sSplashAdAbsent);
                extra.put("upgrade", sLastVersionCode > 0 && sLastVersionCode != sVersionCode);
            } catch (JSONException ignored) {
            }
        }
        MonitorToutiao.monitorStatusAndDuration("app_launch", finished ? 0 : 1, duration, extra);
    }
}
