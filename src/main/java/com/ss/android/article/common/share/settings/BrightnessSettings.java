package com.ss.android.article.common.share.settings;

/**
 * What the display settings page reads: the screen brightness (0-255, -1 when unknown) and the
 * theme.
 */
public interface BrightnessSettings {

    int getBrightness();

    boolean isNightMode();
}
