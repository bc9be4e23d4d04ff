/*
 * Static helpers for Android housekeeping: naming and classifying the current process, choosing a
 * cache directory, emptying directories, checking installed apps, building launch intents, adding
 * launcher shortcuts, media scans, notification state and the dialer. The process checks all go
 * through getCurProcessName, which computes the name and keeps it in a static field. The other
 * helpers are independent calls that take a Context, and several of them turn failures into false,
 * null or a silent return.
 */
package com.ss.android.common.util;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class ToolUtils {
    private static final String PROCESS_SUFFIX_MESSAGE = ":push";
    private static final String PROCESS_SUFFIX_NO_DEX = ":nodex";

    /**
     * Cached result of getCurProcessName. It stays null until a non-null name is found, so a null
     * result is recomputed on the next call.
     */
    private static String sCurProcessName;

    public static String getCurProcessName(Context context) {
        if (sCurProcessName != null) {
            return sCurProcessName;
        }
        String name = null;
        // From API 28 the platform reports the name directly; before that, or when it comes back
        // empty, the running processes are scanned for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            // A null context or process list throws here; the exception is swallowed and the
            // package-name fallback below is tried.
            try {
                android.app.ActivityManager am = (android.app.ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                int pid = android.os.Process.myPid();
                for (android.app.ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(name) && context != null) {
            name = context.getPackageName();
        }
        sCurProcessName = name;
        return name;
    }

    public static boolean isMainProcess(Context context) {
        String name = getCurProcessName(context);
        // The main process is the one whose name equals the package name; secondary processes
        // carry a suffix after a colon, which the two checks below match.
        return name != null && context != null && name.equals(context.getPackageName());
    }

    public static boolean isMessageProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.endsWith(PROCESS_SUFFIX_MESSAGE);
    }

    public static boolean isNoDexProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.endsWith(PROCESS_SUFFIX_NO_DEX);
    }

    public static boolean isMiui() {
        // Compares Build.MANUFACTURER with a fixed name, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getCacheDirPath(Context context) {
        File dir = null;
        try {
            // External cache is used only when storage is mounted; otherwise, or if that call
            // throws or returns null, the internal cache directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalCacheDir();
            }
        } catch (Exception ignored) {
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static void clearDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        // Depth first: a subdirectory is emptied before its own delete, because delete fails on a
        // non-empty directory; the directory at path itself is kept.
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child.getAbsolutePath());
            }
            child.delete();
        }
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstalledApp(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that can answer an implicit start of this
        // intent.
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }
        // Unlike getLaunchIntent, this copy forces the launcher category, clears the package and
        // adds RESET_TASK_IF_NEEDED, so starting it acts like the launcher's own start intent.
        if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String getProviderAuthority(Context context, String className) {
        try {
            ProviderInfo info = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, className), 0);
            return info != null ? info.authority : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String handleZipEntryGetNameLeak(String name) {
        if (name == null) {
            return null;
        }
        // Loops because one pass can form a new "../": "....//a" becomes "../a", and then "a".
        while (name.contains("../")) {
            name = name.replace("../", "");
        }
        return name;
    }

    public static void installShortcut(Context context, String packageName) {
        try {
            // Without a launch intent the package has nothing to open, so no shortcut is sent.
            Intent launch = getLaunchIntentForPackage(context, packageName);
            if (launch == null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // duplicate false asks the launcher not to add a second shortcut with the same name.
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            // The icon comes from this app's own application icon, not from the target package.
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
            context.sendBroadcast(shortcut);
        } catch (Exception ignored) {
        }
    }

    public static void addImageMedia(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager is treated as enabled.
        return nm == null || nm.areNotificationsEnabled();
    }

    public static void startPhoneScreen(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
