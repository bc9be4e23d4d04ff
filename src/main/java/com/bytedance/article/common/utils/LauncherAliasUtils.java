/*
 * Finds a launcher alias component named after the app's launch activity plus the suffix
 * DetailAlias, so it can be checked or disabled. Also reads a value embedded in an APK file.
 * disableAliasAndFetch disables the alias first and then reads that value.
 */
package com.bytedance.article.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ss.android.usergrowth.ApkCommentReader;
import com.ss.android.usergrowth.ApkUtil;

import java.io.IOException;

public class LauncherAliasUtils {
    /**
     * Returns true for any enabled setting other than explicitly disabled, including the default
     * state. Returns false when no launch intent or activity info is found.
     */
    public static boolean isLauncherAliasEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = getLauncherAlias(pm, context);

        if (pm == null || componentName == null) {
            return false;
        }

        return pm.getComponentEnabledSetting(componentName)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    private static ComponentName getLauncherAlias(PackageManager pm, Context context) {
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        ActivityInfo activityInfo;
        try {
            activityInfo = pm.getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // For an activity-alias, targetActivity names the real activity. A target of com.x.Main
        // gives the alias com.x.MainDetailAlias.
        String launcherAliasName = activityInfo.targetActivity;
        if (launcherAliasName == null) {
            launcherAliasName = activityInfo.name;
        }
        launcherAliasName += "DetailAlias";
        return new ComponentName(context, launcherAliasName);
    }

    private static void disableLauncherAlias(Context context) {
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive through the change.
        pm.setComponentEnabledSetting(getLauncherAlias(pm, context),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static String disableAliasAndFetch(Context context, String apkPath) throws IOException {
        disableLauncherAlias(context);
        return readApkProperty(apkPath);
    }

    /**
     * Tries the id-based read first. If that throws, the empty string is returned at once without
     * trying the comment. An empty or null result falls through to reading the APK comment; if
     * that read fails, the earlier result is kept.
     */
    public static String readApkProperty(String apkPath) throws IOException {
        String imeiFromApk = "";
        try {
            imeiFromApk = ApkUtil.readValueById(apkPath, 1903654776);
        } catch (Throwable t) {
            return imeiFromApk;
        }
        try {
            if (TextUtils.isEmpty(imeiFromApk)) {
                imeiFromApk = ApkCommentReader.read(apkPath);
            }
        } catch (Throwable t) {
        }
        return imeiFromApk;
    }
}
