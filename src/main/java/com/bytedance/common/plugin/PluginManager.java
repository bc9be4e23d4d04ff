/*
 * Static registry of plugin state shared across the process. It holds a host-to-plugin class name
 * map with a view of it, plugin versions, plugin infos keyed by name, and the set of known
 * PluginItem entries. findPluginItem and updatePluginItems work on the item set, while
 * containsPlugin reads only the info map. setPluginDepend must run before getPluginDepend, which
 * throws otherwise.
 */
package com.bytedance.common.plugin;

import android.text.TextUtils;

import com.bytedance.common.plugin.framework.model.PluginItem;
import com.bytedance.common.plugin.framework.model.DeletePluginItem;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.bytedance.common.plugin.framework.update.PluginUpdateHelper;
import com.bytedance.common.plugin.framework.util.PluginStringMap;
import com.bytedance.common.utility.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginManager {
    /**
     * Public and mutable; it holds an empty string until other code assigns it.
     */
    public static String sPluginHost = "";
    /**
     * Keyed by host component class name. BaseProxyProvider looks up its own class name here to
     * find the plugin provider class it should load.
     */
    public final static PluginStringMap<String, String> sHostNameMap = new PluginStringMap<>();
    public final static PluginStringMap<String, String> sHostNameMapView = sHostNameMap.getView();
    public final static Map<String, Integer> sPluginVersions = new HashMap<>();
    /**
     * Keyed by plugin name; containsPlugin checks only the keys of this map.
     */
    public final static Map<String, PluginInfo> sPluginInfos = new HashMap<>();
    /**
     * Membership depends on PluginItem equality, which updatePluginItems relies on to replace or
     * drop entries.
     */
    public static final Set<PluginItem> sPluginItems = new HashSet<>();
    private static PluginDepend sPluginDepend;

    /**
     * Linear scan that returns the first non-null item, in set iteration order, whose pluginName
     * equals the target. A null or empty name, or no match, gives null.
     */
    public static PluginItem findPluginItem(String targetPluginName) {
        if (TextUtils.isEmpty(targetPluginName)) {
            return null;
        }

        for (PluginItem pi : sPluginItems) {
            if (pi != null && targetPluginName.equals(pi.pluginName)) {
                return pi;
            }
        }
        return null;
    }

    /**
     * Null or empty names return false without touching the map.
     */
    public static boolean containsPlugin(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return sPluginInfos.containsKey(name);
    }

    public static class PluginInfo {
        public String pluginName;
        public String pluginPath;
        public ResourceType resourceType;
        public ProcessType processType;

        public PluginInfo(String name, String path, ResourceType rt, ProcessType pt) {
            pluginName = name;
            pluginPath = path;
            resourceType = rt;
            processType = pt;
        }
    }

    /**
     * For each update, an equal existing item is removed before the new one is added. HashSet.add
     * keeps the old element when an equal one is already present, so without the removal the new
     * item's fields would be discarded. Deletions are applied only after all updates.
     */
    public static void updatePluginItems(){
        List<PluginItem> list = PluginUpdateHelper.getUpdatePlugins();
        if(list != null) {
            for (PluginItem pluginItem : list) {
                // The debug check avoids building the log string when debug logging is off.
                if(Logger.debug()) {
                    Logger.d("Plugin", "updatePluginItems " + pluginItem.pluginName);
                }
                if (sPluginItems.contains(pluginItem)) {
                    sPluginItems.remove(pluginItem);
                }
                sPluginItems.add(pluginItem);
            }
        }

        // Because this runs after the additions, an item matched by a delete entry ends up removed
        // even if it was just updated.
        List<DeletePluginItem> deleteList = PluginUpdateHelper.getDeletePlugins();
        if(deleteList != null) {
            for (DeletePluginItem pluginItem : deleteList) {
                if (sPluginItems.contains(pluginItem)) {
                    sPluginItems.remove(pluginItem);
                }
            }
        }
    }

    public static void setPluginDepend(PluginDepend pluginDepend) {
        sPluginDepend = pluginDepend;
    }

    /**
     * Throws rather than returning null, so setPluginDepend must have run first.
     */
    public static PluginDepend getPluginDepend() {
        if (sPluginDepend == null) {
            throw new IllegalArgumentException("sPluginDepend is not init !!!");
        }

        return sPluginDepend;
    }
}
