/*
 * Writes debug lines under one shared log tag, with the caller's tag as a prefix such as "Seek:
 * start".
 */
package com.ss.android.video;

import com.bytedance.common.utility.Logger;

public class VideoDebugLogger {
    public static void logDebug(String tag, String message) {
        Logger.d("VideoDebugInfo", tag + ": " + message);
    }
}
