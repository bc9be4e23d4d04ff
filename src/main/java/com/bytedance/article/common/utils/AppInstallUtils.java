/*
 * Checks whether one fixed package is installed on the device, and whether a given package name
 * equals it. Both methods compare against the single constant below.
 */
package com.bytedance.article.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.common.utility.StringUtils;

public class AppInstallUtils {
    private static final String LIVE_PACKAGE = "com.ss.android.ugc.live";

    /**
     * Returns false for a null context. Any exception from the package lookup, including the
     * not-found case, also yields false.
     */
    public static boolean isAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            PackageInfo info = pm.getPackageInfo(LIVE_PACKAGE, 16777216);
            installed = info != null;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isLivePackage(String packageName) {
        return StringUtils.equal(packageName, LIVE_PACKAGE);
    }
}
