package com.bytedance.common.plugin.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.bytedance.common.plugin.framework.model.PluginInfo;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.ss.android.common.app.AbsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The host side of the plugin runtime: the app context, the installed plugins and the resources
 * plugin screens run with. No plugin code is loaded into this build, so plugin screens get the
 * host's resources.
 */
public class PluginFramework {
    private static final PluginFramework sInstance = new PluginFramework();

    public static PluginFramework getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return AbsApplication.getAppContext();
    }

    /**
     * Installed plugins with their version; empty while none is installed.
     */
    public static List<PluginInfo> getInstalledPlugins() {
        List<PluginInfo> plugins = new ArrayList<>();
        for (String packageName : PluginPackageManager.getInstalledPackageNames()) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.versionCode = PluginPackageManager.getInstalledPluginVersion(packageName);
            plugins.add(new PluginInfo(packageName, packageInfo));
        }
        return plugins;
    }

    public Resources getOriginResources() {
        Context context = getContext();
        return context != null ? context.getResources() : null;
    }

    public Resources getPluginResources() {
        return getOriginResources();
    }
}
