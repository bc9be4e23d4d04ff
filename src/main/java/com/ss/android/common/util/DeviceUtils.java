/*
 * Screen and device helpers. Width and height come from the display's real size, with display
 * metrics as a fallback, and are ordered by min and max so they don't depend on rotation; the
 * other methods read resources or build fields and return false or 0 when the context is null or a
 * value is missing.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bytedance.httplegacy.R;

public class DeviceUtils {
    private static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        }
        // Falls back to display metrics when there is no window manager or the real size came back
        // zero.
        if (size.x <= 0 || size.y <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    public static int getEquipmentWidth(Context context) {
        Point size = getRealSize(context);
        // Shorter side, so a 2340x1080 landscape reading gives 1080, same as portrait.
        return Math.min(size.x, size.y);
    }

    public static int getEquipmentHeight(Context context) {
        Point size = getRealSize(context);
        return Math.max(size.x, size.y);
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Looks up the platform's status bar dimension by name; 0 when the name isn't found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isHuawei() {
        // Matches either the manufacturer or the brand, ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isLargeScreenPad(Context context, int widthPixels, int heightPixels) {
        if (context == null) {
            return false;
        }
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.large_pad_min_width);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.large_pad_min_height);
        // Orientation doesn't matter: the shorter side is compared with the minimum width and the
        // longer side with the minimum height, and both must pass.
        return Math.min(widthPixels, heightPixels) >= minWidth && Math.max(widthPixels, heightPixels) >= minHeight;
    }
}
