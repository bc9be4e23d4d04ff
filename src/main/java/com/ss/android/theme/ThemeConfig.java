package com.ss.android.theme;

import android.app.ProgressDialog;
import android.content.Context;

import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.dialog.AlertDialog;

/**
 * Whether the user switched night mode on, and dialogs built in the matching theme.
 */
public class ThemeConfig {
    /**
     * Notified when night mode is switched.
     */
    public static final CallbackCenter.TYPE TYPE_NIGHT_MODE_CHANGED = new CallbackCenter.TYPE("night_mode_changed");

    private static volatile boolean sNightModeToggled;

    public static boolean isNightModeToggled() {
        return sNightModeToggled;
    }

    /**
     * Sets the mode, for example from stored settings, without notifying anyone.
     */
    public static void setNightModeToggledWithoutNotify(boolean toggled) {
        sNightModeToggled = toggled;
    }

    /**
     * The app's AlertDialog follows the night mode itself.
     */
    public static AlertDialog.Builder getThemedAlertDlgBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static ProgressDialog getThemedProgressDialog(Context context) {
        int theme = sNightModeToggled ? android.R.style.Theme_DeviceDefault_Dialog
                : android.R.style.Theme_DeviceDefault_Light_Dialog;
        return new ProgressDialog(context, theme);
    }
}
