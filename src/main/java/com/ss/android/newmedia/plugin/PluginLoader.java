package com.ss.android.newmedia.plugin;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;

/**
 * Loads the app's plugins. The plugin runtime is not rebuilt, so no plugin is installed and
 * nothing is loaded; the listener is not told of a finished install.
 */
public class PluginLoader {
    private static final String TAG = "PluginLoader";

    public interface ShareActionClickListener {
        /**
         * Plugins have been installed and can be used.
         */
        void onPluginInstallFinished() throws Throwable;
    }

    public static void load(Context context, ProcessType processType, ShareActionClickListener listener,
                            boolean isPushProcess) {
        Log.i(TAG, "plugins installed for " + processType + ": "
                + PluginPackageManager.getInstalledPackageNames());
    }

    /**
     * False when the plugin is not installed.
     */
    public static boolean loadPlugin(Context context, String packageName) {
        if (!PluginPackageManager.checkPluginInstalled(packageName)) {
            Log.i(TAG, "plugin not installed: " + packageName);
            return false;
        }
        return true;
    }
}
