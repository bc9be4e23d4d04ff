package com.ss.android.newmedia.installer.callback;

import com.bytedance.common.utility.Logger;
import com.bytedance.mira.Mira;

/**
 * Runs once the plugins of this start are installed: the installed ones are loaded.
 */
public class PluginInstallCallbacks {
    private static final String TAG = "PluginInstallCallbacks";

    public static void onInstallFinished() {
        for (String packageName : Mira.getInstalledPackageNames()) {
            boolean loaded = Mira.loadPlugin(packageName);
            Logger.d(TAG, "plugin " + packageName + " loaded " + loaded);
        }
    }
}
