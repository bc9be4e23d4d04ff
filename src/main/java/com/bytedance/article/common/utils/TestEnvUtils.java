/*
 * Decides test-environment status from the logger's debug flag and the channel property in the
 * app's properties.
 */
package com.bytedance.article.common.utils;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.TtProperties;

public class TestEnvUtils {
    public static boolean isDebugMode(Context context) {
        return Logger.debug() || isLocalTestChannel(context);
    }

    /**
     * True only when the channel property is exactly local_test; a missing property gives false.
     */
    public static boolean isLocalTestChannel(Context context) {
        final String channelName = TtProperties.inst(context).get("meta_umeng_channel");
        return "local_test".equals(channelName);
    }
}
