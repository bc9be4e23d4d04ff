/*
 * Runs DexInstaller.install on a high-priority background thread and then calls the registered
 * callback. Calls made after sInstalling is set return early, because the flag is set before the
 * thread starts and is never cleared.
 */
package com.ss.android.newmedia;

import android.content.Context;

import com.bytedance.components.multidex.DexInstaller;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.AbsApiThread;

public class DexInstallHelper {

    private static volatile boolean sInstalling;
    private static InstallCallback sCallback;

    public interface InstallCallback {
        void onDexInstalled();
    }

    public static void setInstallCallback(InstallCallback callback) {
        sCallback = callback;
    }

    public static void installDexAsync(final Context context) {
        if (sInstalling || context == null)
            return;

        sInstalling = true;

        new AbsApiThread("DexInstaller", IRequest.Priority.HIGH) {
            @Override
            public void run() {
                DexInstaller.install(context);
                // The callback is read when the install finishes and cleared after one call, so a
                // callback registered after that is never called.
                if (sCallback != null) {
                    sCallback.onDexInstalled();
                    sCallback = null;
                }
            }
        }.start();
    }
}
