/*
 * Controls how the main activity closes and what is torn down when it does. onBackPressed needs
 * two presses within two seconds, unless the static quick-exit flag is set. Every exit path stops
 * background services, saves settings and finishes the activity. onDestroy runs a wider cleanup
 * only when the helper is not in the background and exitApp has not started. exitApp kills plugin
 * processes and, if setExitFlags turned it on, also ends its own process; all of these kills are
 * posted to the handler. The two static flags are shared by every instance.
 */
package com.ss.android.newmedia.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.R;
import com.ss.android.common.applog.AppLog;
import com.ss.android.image.BaseImageManager;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.BatchActionService;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.update.UpdateManager2;

import java.util.List;

public abstract class ActivityExitHelper {

    /**
     * Bound to the thread that builds the helper; exitApp posts its process kills here, so they
     * run on a later turn of that thread's message loop rather than inside exitApp itself.
     */
    protected final Handler handler = new Handler();

    /**
     * Set by exitActivity just before finish() and cleared by init().
     */
    protected boolean finishRequested = false;
    protected boolean inBackground;
    /**
     * Set as soon as exitApp starts, so the later onDestroy skips cleanupOnExit.
     */
    protected boolean exitStarted;
    /**
     * Time of the first back press of a pending pair; 0 means no press is waiting for a second
     * one.
     */
    protected long lastBackPressTime = 0;
    protected Activity activity;
    protected NotificationManager notificationManager;
    protected BaseAppData app;

    /**
     * Static, so one setExitFlags call governs every instance of the helper.
     */
    private static boolean killAfterExit;
    private static boolean exitImmediately;

    protected ActivityExitHelper(Activity activity) {
        this.activity = activity;
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        app = BaseAppData.inst();

        inBackground = false;
        exitStarted = false;
    }

    /**
     * Called once the main activity has set itself up: starts a fresh exit cycle (no back press
     * counted yet, not in background, no exit started).
     */
    public void init() {
        finishRequested = false;
        inBackground = false;
        exitStarted = false;
        lastBackPressTime = 0;
    }

    /**
     * Cleanup runs only when the activity is being destroyed while in the foreground and without
     * an exitApp call first.
     */
    public void onDestroy() {
        if (!inBackground && !exitStarted) {
            cleanupOnExit();
        }
    }

    /**
     * Each guarded block swallows its failure, so a failing notification cancel or service start
     * does not stop the steps after it.
     */
    protected void cleanupOnExit() {
        try {
            notificationManager.cancel(R.id.notify_downloading);
            notificationManager.cancel(R.id.notify_download_done);
        } catch (Exception e) {
        }

        if (app.allowOnlineUpdate()) {
            app.checkUpdateHint(activity);
            UpdateManager2.getInstance().getUpdateChecker().onExitCleanup();
        }
        BaseImageManager.getInstance(activity).tryClearCache();

        try {
            Intent batchServiceintent = new Intent(activity, BatchActionService.class);
            activity.startService(batchServiceintent);
        } catch (Throwable t) {
        }

        SpipeData.getInstance().refreshSession(activity);

        AppLog.checkANRLog();
        MediaAppData.getInstance().onUserSettingChanged(true);
    }

    protected void stopBackgroundServices() {
        UpdateManager2.getInstance().getUpdateChecker().stopBackgroundService();

        // batch service
        Intent batchServiceintent = new Intent(activity, BatchActionService.class);
        activity.stopService(batchServiceintent);
        BatchActionService.requestStop();

        app.releaseHelper();

        try {
            CookieSyncManager.getInstance().sync();
        } catch (Throwable t) {
        }
    }

    protected void reportQuit() {
        AppLog.onQuit();
    }

    @SuppressWarnings("deprecation")
    public void exitApp() {
        exitStarted = true;
        ActivityManager am = (ActivityManager) activity.getSystemService(android.app.Activity.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null && !list.isEmpty()) {
            for (final RunningAppProcessInfo processInfo : list) {
                // Matches every running process whose name contains the plugin suffix, and posts a
                // separate kill for each one.
                if (processInfo.processName != null && processInfo.processName.contains(":PluginProcess")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(processInfo.pid);
                        }
                    });
                }
            }
        }

        if (killAfterExit) {
            handler.post(new Runnable() {
                public void run() {
                    // Reporting the quit and sending the broadcast must come first, because
                    // nothing in this process runs after killProcess on its own pid.
                    reportQuit();
                    sendKillBroadcast();
                    Process.killProcess(Process.myPid());
                }
            });
        }
    }

    public void onBackPressed() {
        if (exitImmediately) {
            exitActivity();
        } else {
            // For example, a press at 10000 ms shows the toast and records 10000. A press at 11500
            // ms (1500 ≤ 2000) exits and resets the time to 0. A press at 12500 ms instead would
            // be 2500 ms late, so it shows the toast again and re-arms. With the initial value 0,
            // the first press always falls into the toast branch.
            if (System.currentTimeMillis() - lastBackPressTime <= 2 * 1000) {
                exitActivity();
                lastBackPressTime = 0;
            } else {
                lastBackPressTime = System.currentTimeMillis();
                try {
                    Toast tipToast = Toast.makeText(activity, R.string.back_pressed_continuous_tip, Toast.LENGTH_SHORT);
                    if (tipToast != null) {
                        tipToast.setGravity(Gravity.BOTTOM, 0, (int) UIUtils.dip2Px(activity, 80));
                        tipToast.show();
                    }
                } catch (Exception e) {
                    Logger.throwException(e);
                }
            }
        }
    }

    /**
     * Services are stopped and settings saved before finish(), while the activity is still valid.
     */
    protected void exitActivity() {
        stopBackgroundServices();
        app.persistSettings(activity);
    
        finishRequested = true;
        activity.finish();
    }

    private void sendKillBroadcast() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.ss.android.newmedia.killApplication");
        // Only receivers that hold this package's KILL_APPLICATION permission get the broadcast.
        activity.sendBroadcast(intent, activity.getPackageName() + ".permission.KILL_APPLICATION");
    }

    /**
     * Read later by exitApp and onBackPressed.
     */
    public static void setExitFlags(boolean needsExtraKill, boolean needsQuickExit) {
        killAfterExit = needsExtraKill;
        exitImmediately = needsQuickExit;
    }

}
