/*
 * Shows LoadDexActivity when DexExtractor reports that the APK needs extraction. It then makes the
 * calling thread wait on a marker file, load_dex.tmp in the cache directory, until the file is
 * deleted or about 30 seconds pass. Every method catches and prints any Throwable instead of
 * throwing.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.bytedance.components.multidex.DexExtractor;
import com.bytedance.components.multidex.DexInstaller;
import com.ss.android.newmedia.activity.LoadDexActivity;

import java.io.File;

public class DexLoadHelper {

    /**
     * 检查是否需要加载dex，需要时弹出加载界面
     */
    public static void checkAndLoadDex(Context context) {
        if (context == null)
            return;

        try {
            File sourceApk = new File(context.getApplicationInfo().sourceDir);
            // The CRC of the installed APK at sourceDir is passed with the APK to needsExtraction.
            // It is computed even when DexInstaller.installed is already true.
            long currentCrc = DexExtractor.getZipCrc(sourceApk);

            if (!DexInstaller.installed) {
                if (DexExtractor.needsExtraction(context, sourceApk, currentCrc)) {
                    startLoadDexActivity(context);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 要求尽快load dex，弹出loading界面
     */
    public static void startLoadDexActivity(Context context) {
        if (context == null)
            return;

        try {
            Intent intent = new Intent(context, LoadDexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The marker is created after the activity is launched and is then waited on. The
            // caller returns only once the marker is deleted, which deleteLoadDexFlag does, or the
            // wait times out; the wait's result is ignored.
            createLoadDexFlag(context);
            waitForDexLoad(context);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 在cache目录下创建load dex的标记文件
     */
    public static void createLoadDexFlag(Context context) {
        if (context == null)
            return;

        try {
            String cacheDir = context.getCacheDir().getAbsolutePath();
            File f = new File(cacheDir, "load_dex.tmp");
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 删除load dex flag
     */
    public static void deleteLoadDexFlag(Context context) {
        if (context == null)
            return;

        try {
            String cacheDir = context.getCacheDir().getAbsolutePath();
            File f = new File(cacheDir, "load_dex.tmp");
            if (f.exists()) {
                f.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 当检测到load dex flag, 则等待load完dex
     */
    public static boolean waitForDexLoad(Context context) {
        if (context == null)
            return false;

        try {
            String cacheDir = context.getCacheDir().getAbsolutePath();
            File f = new File(cacheDir, "load_dex.tmp");

            // 300 checks of 100 ms bound the wait. The loop breaks when the count exceeds 300, so
            // a marker present throughout causes 301 sleeps, about 30.1 seconds. It returns true
            // whether the marker vanished or the wait ran out, and false only when something
            // throws, such as an interrupted sleep.
            int max_count = 300;
            int sleep_count = 0;// 最多睡眠30s后继续

            while (f.exists()) {
                Thread.currentThread().sleep(100);
                Logger.i("DexHelper", "sleep count = " + sleep_count);
                if (++sleep_count > max_count) {
                    break;
                }
            }

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
