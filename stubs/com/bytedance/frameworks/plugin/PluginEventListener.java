// Stand-in for the maker's plugin runtime: told when a plugin is installed or loaded.
package com.bytedance.frameworks.plugin;

public interface PluginEventListener {
    void onPluginInstalled(String pluginPkgName, boolean success);

    void onPluginLoaded(String pluginPkgName);
}
