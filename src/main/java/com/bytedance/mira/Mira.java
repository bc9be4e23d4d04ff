/*
 * Static facade for a plugin framework that holds no state of its own and passes each call to
 * another component. Setup calls go to the shared MiraManager instance: init, start, the
 * ActivityThread handler interceptor, event listeners and the error reporter. Install, uninstall
 * and installed-package queries go to PluginPackageManager's static methods. Loading goes to
 * PluginLoader, per-package offline flags to OfflineFlagManager, and config attributes to
 * PluginConfManager.
 */
package com.bytedance.mira;

import android.app.Application;

import com.bytedance.frameworks.plugin.ActivityThreadHInterceptor;
import com.bytedance.frameworks.plugin.ErrorReporter;
import com.bytedance.frameworks.plugin.PluginEventListener;
import com.bytedance.frameworks.plugin.core.OfflineFlagManager;
import com.bytedance.frameworks.plugin.dependency.PluginAttribute;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.bytedance.frameworks.plugin.refactor.PluginConfManager;
import com.bytedance.frameworks.plugin.refactor.PluginLoader;
import com.bytedance.mira.core.MiraManager;

import java.io.File;
import java.util.List;

public class Mira {

    /**
     * Forwards a null MiraParam, so MiraManager decides how a missing parameter is handled.
     */
    public static void init(Application hostContext) {
        init(hostContext, null);
    }

    public static void init(Application hostContext, MiraParam env) {
        MiraManager.getInstance().init(hostContext, env);
    }

    public static void start() {
        MiraManager.getInstance().start();
    }

    public static void setActivityThreadHInterceptor(ActivityThreadHInterceptor interceptor) {
        MiraManager.getInstance().setActivityThreadHInterceptor(interceptor);
    }

    public static void registerPluginEventListener(PluginEventListener listener) {
        MiraManager.getInstance().registerPluginEventListener(listener);
    }

    public static void unregisterPluginEventListener(PluginEventListener listener) {
        MiraManager.getInstance().unregisterPluginEventListener(listener);
    }

    public static void setErrorReporter(ErrorReporter reporter) {
        MiraManager.getInstance().setErrorReporter(reporter);
    }

    public static boolean isPluginInstalled(String packageName) {
        return PluginPackageManager.checkPluginInstalled(packageName);
    }

    public static int getIntalledPluginVersion(String packageName) {
        return PluginPackageManager.getInstalledPluginVersion(packageName);
    }

    public static List<String> getInstalledPackageNames() {
        return PluginPackageManager.getInstalledPackageNames();
    }

    /**
     * The loader's outcome is never checked, so this returns true whenever loadPlugin returns
     * without throwing.
     */
    public static boolean loadPlugin(String packageName) {
        PluginLoader.getInstance().loadPlugin(packageName);
        return true;
    }

    /**
     * Passes the absolute path, so a relative File is first resolved against the process working
     * directory.
     */
    public static void installPlugin(File file) {
        PluginPackageManager.installPackage(file.getAbsolutePath(), true, 0);
    }

    /**
     * Success means deletePackage returned 0; any other code comes back as false.
     */
    public static boolean unInstallPlugin(String packageName) {
        return PluginPackageManager.deletePackage(packageName, 0) == 0;
    }

    public static void markOfflineFlag(String packageName) {
        OfflineFlagManager.getInstance().markOfflineFlag(packageName);
    }

    public static boolean hasOfflineFlag(String packageName) {
        return OfflineFlagManager.getInstance().hasOfflineFlag(packageName);
    }

    public static void clearOfflineFlag(String packageName) {
        OfflineFlagManager.getInstance().clearOfflineFlag(packageName);
    }

    public static List<PluginAttribute> getPluginConfAttributes() {
        return PluginConfManager.getInstance().getPluginConfAttributes();
    }
}
