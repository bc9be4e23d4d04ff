// Stand-in for the maker's utility library: reads and sets the screen brightness (0-255) of an activity window.
package com.bytedance.common.utility.display;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtils {

    public static int getBrightness(Activity activity) {
        if (activity == null) {
            return 0;
        }
        float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
        if (windowBrightness >= 0) {
            return Math.round(windowBrightness * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static void setBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        int value = Math.max(0, Math.min(255, brightness));
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(params);
    }
}
