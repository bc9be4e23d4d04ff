package com.bytedance.common.plugin.framework.model;

import android.content.pm.PackageInfo;

/**
 * An installed plugin: its package and the package info of its APK.
 */
public class PluginInfo {
    public String packageName;
    public PackageInfo packageInfo;

    public PluginInfo(String packageName, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.packageInfo = packageInfo;
    }
}
