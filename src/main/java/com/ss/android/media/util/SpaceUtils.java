package com.ss.android.media.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Whether the external storage has room for a recording (at least 50 MB free).
 */
public class SpaceUtils {
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    public static boolean hasEnoughSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
