/*
 * Forwards plugin install requests and readiness checks to a PluginInstaller, looked up once from
 * ServiceManager when the class loads.
 */
package com.ss.android.article.base.feature.plugin;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.plugin.api.PluginInstaller;
import com.ss.android.saveu.plugin.InstallCallback;

@Deprecated
public class PluginServiceFacade {

    private volatile static PluginInstaller pluginService;

    static {
        pluginService = ServiceManager.getService(PluginInstaller.class);
    }

    public static void installPlugin(String apkName, InstallCallback installCallback) {
        // If the lookup returned null, this does nothing and never calls either callback method.
        if (pluginService != null) {
            pluginService.installPlugin(apkName, installCallback);
        }
    }

    public static boolean isPluginReady() {
        if (pluginService != null) {
            return pluginService.isPluginInstalled();
        }
        return false;
    }
}
