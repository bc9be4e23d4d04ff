// Stand-in for the maker's bridge SDK: its log lines.
package com.bytedance.sdk.bridge;

import com.bytedance.common.utility.Logger;

public class BridgeLogger {
    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.w(tag, msg);
    }
}
