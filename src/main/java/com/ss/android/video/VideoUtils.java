/*
 * Static helpers for the video player UI: mm:ss formatting, an integer percentage, system UI flags
 * chosen by SDK level, and a multi-window check. The check reads two system properties once and
 * caches the result in AppData, so later calls skip the processes.
 */
package com.ss.android.video;

import android.os.Build;
import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.bytedance.common.utility.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VideoUtils {
    /**
     * Read once in the static initializer and used by setFullscreen.
     */
    private static int sdkVersion;

    static {
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public static String formatTime(long milliSeconds) {
        // Minutes are not capped at 60. For example, 754000 ms gives "12:34", 65000 gives "01:05"
        // and 3725000 gives "62:05".
        long minute = milliSeconds / 60000;
        milliSeconds %= 3600000;
        long second = (milliSeconds % 60000) / 1000;
        StringBuilder stringBuilder = new StringBuilder();
        if (minute >= 10) {
            stringBuilder.append(minute);
        } else if (minute > 0) {
            stringBuilder.append(0).append(minute);
        } else {
            stringBuilder.append(0).append(0);
        }
        stringBuilder.append(":");
        if (second >= 10) {
            stringBuilder.append(second);
        } else if (second > 0) {
            stringBuilder.append(0).append(second);
        } else {
            stringBuilder.append(0).append(0);
        }
        return stringBuilder.toString();
    }

    public static boolean isMultiWindow() {
        // cached value: -1 unknown, 1 enabled, 0 disabled
        int cached = AppData.getInstance().getVivoMultiwindow();
        // Any cached 0 or 1 skips running the processes.
        if (cached != -1) {
            return AppData.getInstance().getVivoMultiwindow() == 1;
        }
        BufferedReader reader = null;
        Process process = null;
        Process activeProcess = null;
        try {
            process = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow");
            activeProcess = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow_active");
            // Only the first line of each command's output is read; both must equal "true".
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String multiWindow = reader.readLine();
            reader.close();
            reader = new BufferedReader(new InputStreamReader(activeProcess.getInputStream()), 1024);
            String multiWindowActive = reader.readLine();
            reader.close();
            if (multiWindow != null && multiWindowActive != null
                    && StringUtils.equal(multiWindow, "true") && StringUtils.equal(multiWindowActive, "true")) {
                AppData.getInstance().setVivoMultiwindow(1);
                return true;
            }
            AppData.getInstance().setVivoMultiwindow(0);
            return false;
        } catch (Throwable e) {
            // Failures are not cached, so the next call runs the processes again.
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (process != null) {
                // Both processes are destroyed whether the check succeeded or not.
                process.destroy();
            }
            if (activeProcess != null) {
                activeProcess.destroy();
            }
        }
    }

    public static void setFullscreen(View decorView, boolean isFullscreen) {
        if (decorView != null) {
            if (isFullscreen) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    public static int calcPercent(long part, long total) {
        // The result is truncated: 1 of 3 gives 33. A zero or negative total gives 0.
        return total > 0 ? (int) (((double) part) * 1.0 / ((double) total) * 100.0) : 0;
    }
}
