/*
 * Night mode here is simply ThemeConfig's toggled flag, read on each call.
 */
package com.ss.android.theme;

public class ThemeManager {

    public static boolean isNightMode() {
        return ThemeConfig.isNightModeToggled();
    }
}
