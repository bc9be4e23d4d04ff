package com.bytedance.common.plugin.component;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.common.plugin.PluginManager;

import java.util.Map;

/**
 * Maps plugin components to the host components (proxies) declared for them in
 * PluginManager.sHostNameMap, which holds host class name to plugin class name.
 */
public class ComponentHelper {
    public enum COMPONENT_TYPE {
        ACTIVITY
    }

    /**
     * The intent re-aimed at the host proxy when it names a plugin component; null when it does
     * not.
     */
    public static Intent[] tryConvertPlugin2Proxy(Context context, COMPONENT_TYPE type, Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        String pluginClass = intent.getComponent().getClassName();
        for (Map.Entry<String, String> entry : PluginManager.sHostNameMapView.entrySet()) {
            if (TextUtils.equals(pluginClass, entry.getValue())) {
                String packageName = context != null ? context.getPackageName()
                        : intent.getComponent().getPackageName();
                Intent proxyIntent = new Intent(intent);
                proxyIntent.setComponent(new ComponentName(packageName, entry.getKey()));
                return new Intent[]{proxyIntent};
            }
        }
        return null;
    }

    /**
     * The plugin's provider, made through the context's class loader; null when the class is not
     * there.
     */
    public static ContentProvider loadPluginProvider(Context context, String pluginClass) {
        if (context == null || TextUtils.isEmpty(pluginClass)) {
            return null;
        }
        try {
            Class<?> clazz = context.getClassLoader().loadClass(pluginClass);
            return (ContentProvider) clazz.newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
