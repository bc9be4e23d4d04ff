// Stand-in for the maker's plugin framework: loads a native library that a plugin package ships; nothing loads while the plugin is not installed.
package com.bytedance.frameworks.plugin.core;

import com.bytedance.frameworks.plugin.pm.PluginPackageManager;

public class SafelyLibraryLoader {

    /**
     * True when the plugin is installed and its library was loaded.
     */
    public static boolean loadLibrary(String pluginPackage, String libName) {
        if (!PluginPackageManager.checkPluginInstalled(pluginPackage)) {
            return false;
        }
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
