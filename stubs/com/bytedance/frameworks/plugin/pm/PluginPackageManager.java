// Stand-in for the maker's plugin runtime's package registry; the runtime is not rebuilt, so no plugin is ever installed.
package com.bytedance.frameworks.plugin.pm;

import java.util.ArrayList;
import java.util.List;

public class PluginPackageManager {
    public static boolean checkPluginInstalled(String packageName) {
        return false;
    }

    /**
     * -1 when the plugin is not installed.
     */
    public static int getInstalledPluginVersion(String packageName) {
        return -1;
    }

    public static List<String> getInstalledPackageNames() {
        return new ArrayList<>();
    }

    /**
     * 1 means installed; any other value is a failure.
     */
    public static int installPackage(String apkPath, boolean overwrite, int flags) {
        return -1;
    }

    /**
     * 0 means deleted; -1 that the package is not installed.
     */
    public static int deletePackage(String packageName, int flags) {
        return -1;
    }
}
