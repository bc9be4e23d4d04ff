/*
 * Builds the shared immersed status bar configuration, choosing its color and light-mode flag from
 * whether the device runs API 23 or later.
 */
package com.ss.android.article.wenda.utils;

import android.os.Build;

import com.ss.android.article.base.R;
import com.ss.android.common.util.ImmersedStatusBarHelper;

/**
 * status bar全局配置类：包括pre 23,post 23
 */
public class StatusBarConfigs {
    public static ImmersedStatusBarHelper.ImmersedStatusBarConfig createImmersedConfig() {
        // On API 23 or later the bar uses color c6 with the light status bar flag set. Below 23 it
        // uses status_bar_color_white and the flag is cleared.
        boolean isAtLeastMarshmallow = isAtLeastMarshmallow();
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig()
                .setStatusBarColor(isAtLeastMarshmallow ?
                        R.color.c6 : R.color.status_bar_color_white)
                .setIsUseLightStatusBar(isAtLeastMarshmallow);
    }

    /**
     * Build.VERSION_CODES.M is API level 23.
     */
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
