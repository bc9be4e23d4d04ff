/*
 * Installs a plugin package through PluginPackageManager on a new background thread and posts the
 * outcome to the caller's callback on the main thread. The installed-check looks at one fixed
 * package name.
 */
package com.bytedance.services.plugin.impl;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.bytedance.services.plugin.api.PluginInstaller;
import com.ss.android.saveu.plugin.InstallCallback;

public class PluginInstallerImpl implements PluginInstaller {
    public final String TAG = PluginInstallerImpl.class.getSimpleName();

    @Override
    public void installPlugin(final String filePath, final InstallCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if installPackage throws, so an exception is reported as a failure.
                int result = -1;
                try {
                    result = PluginPackageManager.installPackage(filePath, true, 0);
                } catch (Exception e) {
                }
                // A null callback still runs the install but skips reporting.
                if (callback != null) {
                    // 1 means the install succeeded
                    if (result == 1) {
                        // Posting to the main looper runs the callback on the UI thread rather
                        // than on the worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean isPluginInstalled() {
        // Checks this one package name whatever file was installed.
        return PluginPackageManager.checkPluginInstalled("com.ss.android.ugc.live");
    }
}
