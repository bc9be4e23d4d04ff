package com.ss.android.newmedia.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.update.PluginUpdateHelper;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.ss.android.common.AppContext;

/**
 * Loads the app's plugins: starts the plugin update helper (install and update check). The plugin runtime is not
 * rebuilt, so there is nothing to install: the install is finished at once and the listener is told so on the main
 * thread.
 */
public class PluginLoader {
    private static final String TAG = "PluginLoader";

    public interface ShareActionClickListener {
        /**
         * Plugins have been installed and can be used.
         */
        void onPluginInstallFinished() throws Throwable;
    }

    public static void load(Context context, ProcessType processType, final ShareActionClickListener listener,
                            boolean isPushProcess) {
        Log.i(TAG, "plugins installed for " + processType + ": "
                + PluginPackageManager.getInstalledPackageNames());
        AppContext appContext = (AppContext) context.getApplicationContext();
        PluginUpdateHelper.init(context, appContext.getUpdateVersionCode(), appContext.getManifestVersionCode(),
                processType, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onPluginInstallFinished();
                } catch (Throwable t) {
                    Log.w(TAG, "plugin install callback failed", t);
                }
            }
        });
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
