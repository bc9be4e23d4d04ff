/*
 * Color helpers: a night-mode dimming filter that is built on first use and then reused, and a
 * rough test of whether two colors are similar.
 */
package com.ss.android.common.util;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class UiUtils {
    /**
     * Black at half alpha; SRC_ATOP draws it only over the image's opaque pixels, which darkens
     * them.
     */
    private static final int NIGHT_MASK_COLOR = 0x80000000;
    private static final double SIMILAR_COLOR_DISTANCE = 180.0;

    private static ColorFilter sNightColorFilter;

    public static ColorFilter getNightColorFilter() {
        if (sNightColorFilter == null) {
            sNightColorFilter = new PorterDuffColorFilter(NIGHT_MASK_COLOR, PorterDuff.Mode.SRC_ATOP);
        }
        return sNightColorFilter;
    }

    public static boolean isColorSimilar(int color1, int color2) {
        int dr = Color.red(color1) - Color.red(color2);
        int dg = Color.green(color1) - Color.green(color2);
        int db = Color.blue(color1) - Color.blue(color2);
        // Euclidean distance in RGB with alpha ignored: black against (100,100,100) gives about
        // 173.2, so similar; against (104,104,104) it gives about 180.1, so not similar.
        return Math.sqrt(dr * dr + dg * dg + db * db) < SIMILAR_COLOR_DISTANCE;
    }
}
