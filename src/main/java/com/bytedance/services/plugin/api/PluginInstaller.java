/*
 * Contract for installing a plugin package from a file path with a callback, and for checking
 * installation.
 */
package com.bytedance.services.plugin.api;

import com.ss.android.saveu.plugin.InstallCallback;

public interface PluginInstaller {

    /**
     * 安装插件包
     *
     * @param filePath 插件包路径
     */
    public void installPlugin(String filePath, InstallCallback callback);

    /**
     * 判断插件是否安装完毕
     */
    public boolean isPluginInstalled();
}
