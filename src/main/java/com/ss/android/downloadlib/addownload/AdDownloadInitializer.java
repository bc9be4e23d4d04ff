/*
 * Performs one-time setup of the download library: it stores the application context, loads
 * configuration and installs an environment hook into the download manager.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.downloadlib.core.download.DownloadConfigLoader;
import com.ss.android.downloadlib.core.download.SsDownloadManager;

public class AdDownloadInitializer {
    private static volatile boolean initialized = false;

    public static void init(@NonNull Context context) {
        // Double-checked locking on the volatile flag: the fast path skips the lock, and the
        // second check inside it stops two threads from both running the setup.
        if (initialized) {
            return;
        }
        DownloadGlobals.setContext(context);
        synchronized (AdDownloadInitializer.class) {
            if (!initialized) {
                initDownloadModules(context);
                initialized = true;
            }
        }
    }

    private AdDownloadInitializer() {
    }

    private static void initDownloadModules(@NonNull Context context) {
        DownloadConfigLoader.load("misc_config");
        SsDownloadManager.setEnvironment(new DownloadEnvironmentHook(context));
    }
}
