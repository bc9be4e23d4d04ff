// Stand-in for the maker's plugin runtime: loads an installed plugin; the runtime is not rebuilt, so only installed packages count as loaded.
package com.bytedance.frameworks.plugin.refactor;

import com.bytedance.frameworks.plugin.core.OfflineFlagManager;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;

import java.util.HashSet;
import java.util.Set;

public class PluginLoader {
    private static final PluginLoader sInstance = new PluginLoader();
    private final Set<String> mLoaded = new HashSet<>();

    public static PluginLoader getInstance() {
        return sInstance;
    }

    /**
     * False when the plugin is not installed or is marked offline.
     */
    public synchronized boolean loadPlugin(String packageName) {
        if (!PluginPackageManager.checkPluginInstalled(packageName)
                || OfflineFlagManager.getInstance().hasOfflineFlag(packageName)) {
            return false;
        }
        mLoaded.add(packageName);
        return true;
    }
}
