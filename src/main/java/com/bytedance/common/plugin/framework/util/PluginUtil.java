package com.bytedance.common.plugin.framework.util;

import android.text.TextUtils;

/**
 * Process names: the main process is named after the package; work processes add ":name".
 */
public class PluginUtil {

    public static boolean isWorkProcess(String processName) {
        return !TextUtils.isEmpty(processName) && processName.contains(":");
    }
}
