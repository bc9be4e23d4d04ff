/*
 * Reports total device memory from an ActivityManager.MemoryInfo. A reader is chosen once at class
 * load by API level: Jelly Bean and newer read totalMem, and older releases get 0.
 */
package com.bytedance.tea.common.memory;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class MemoryUtils {
    static LegacyMemoryReader reader;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            reader = new ModernMemoryReader();
        } else {
            reader = new LegacyMemoryReader();
        }
    }

    public static long getTotalMemory(ActivityManager.MemoryInfo info) {
        return reader.getTotalMemory(info);
    }

    private static class LegacyMemoryReader {
        public long getTotalMemory(ActivityManager.MemoryInfo info) {
            // MemoryInfo has no totalMem before API 16, so this fallback returns 0.
            return 0;
        }
    }

    /**
     * The static block creates this class only on API 16 or later, where totalMem exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class ModernMemoryReader extends LegacyMemoryReader {
        @Override
        public long getTotalMemory(ActivityManager.MemoryInfo info) {
            return info.totalMem;
        }
    }
}
