/*
 * Base for plugin-facing proxies. It holds the BasePlugin it belongs to and exposes
 * MopAgent-annotated methods, each of which passes its parameter types and argument values to the
 * inherited MopAdapter helpers.
 */
package com.bytedance.common.plugin.baseface;

import android.content.res.Resources;

import com.bytedance.common.plugin.mop.MopAdapter;
import com.bytedance.common.plugin.mop.MopAgent;
import com.bytedance.common.plugin.mop.TargetType;

import java.util.Map;

public abstract class BaseProxy extends MopAdapter {
    /**
     * Set through setPlugin; nothing here requires it to be non-null.
     */
    private BasePlugin mPlugin;

    public BasePlugin getPlugin() {
        return mPlugin;
    }

    public void setPlugin(BasePlugin plugin) {
        mPlugin = plugin;
    }

    @MopAgent(targetType = TargetType.Plugin)
    public void setPluginRes(Resources res, String pluginApkPath) {
        // The Class array lists the parameter types in declaration order and must match the
        // arguments passed after it.
        mopAction(new Class<?>[] {Resources.class, String.class}, res, pluginApkPath);
    }

    @MopAgent(targetType = TargetType.Plugin)
    public void setHostResMap(Map<String, Integer> hostResMap, String packageName) {
        mopAction(new Class<?>[] {Map.class, String.class}, hostResMap, packageName);
    }

    @MopAgent(targetType = TargetType.Plugin)
    public Boolean check(String name) {
        Object rst = mopFuncSingle(new Class<?>[] {String.class}, name);
        // Any non-Boolean result, null included, is treated as true.
        return rst instanceof Boolean ? (Boolean) rst : true;
    }
}
