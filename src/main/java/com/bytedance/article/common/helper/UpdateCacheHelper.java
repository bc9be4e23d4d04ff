/*
 * Runs an update check and a cache clear on background threads behind non-cancelable progress
 * dialogs. Each thread hands its outcome back through a WeakHandler as a message code, 1 to 4, and
 * handleMsg turns that code into a result dialog or toast and an UpdateCallback call. handleMsg
 * also dismisses the progress dialogs, but only while the component's view is valid.
 * clearCacheClickListener wires clearCache to a dialog button.
 */
package com.bytedance.article.common.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.article.base.R;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.FrescoUtils;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.update.UpdateManager;

import java.lang.ref.WeakReference;

public class UpdateCacheHelper implements WeakHandler.IHandler {
    private final WeakHandler handler = new WeakHandler(this);
    private final Context context;
    private final BaseAppData appDelegate;
    private final IComponent component;//just for deal msg
    private final UpdateCallback callback;

    private UpdateManager updateInfo;
    /**
     * Held weakly; handleMsg dismisses a dialog only if it is still reachable.
     */
    private WeakReference<AlertDialog> checkingDialog = null;
    private WeakReference<AlertDialog> clearingDialog = null;

    public static interface UpdateCallback {
        public void onUpdateFinished();

        public void onClearCacheFinished();

    }

    public UpdateCacheHelper(Context context, IComponent component, UpdateCallback updateCallback) {
        this.context = context;
        appDelegate = BaseAppData.inst();
        this.component = component;
        callback = updateCallback;
    }

    public void checkForUpdate() {
        // Fetched again on each check and kept for handleMsg, which needs it to show the update
        // dialog for code 3.
        updateInfo = appDelegate.getUpdateChecker();
        // A running download or no network ends the check with an info dialog, with no thread
        // started and no callback.
        if (updateInfo.isDownloading()) {
            ThemeConfig.getThemedAlertDlgBuilder(context).setTitle(R.string.tip)
                    .setMessage(R.string.info_downloading)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ThemeConfig.getThemedAlertDlgBuilder(context).setTitle(R.string.tip)
                    .setMessage(R.string.network_unavailable)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
            return;
        }
        AlertDialog dialog = ThemeConfig.getThemedAlertDlgBuilder(context).setTitle(
                R.string.tip)
                .setMessage(R.string.checking_update)
                .setCancelable(false)
                .show();
        checkingDialog = new WeakReference<AlertDialog>(dialog);
        new AbsApiThread("CheckVersionUpdate") {
            @Override
            public void run() {
                // A failed check sends 1 if the network is gone by then and 2 otherwise; a
                // successful check sends 2 with no update and 3 with one.
                if (!updateInfo.checkUpdate()) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    if (!updateInfo.hasUpdate()) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }.start();
    }


    public void clearCache() {
        AlertDialog dialog = ThemeConfig.getThemedAlertDlgBuilder(context).setTitle(R.string.tip)
                .setMessage(R.string.clearing_cache)
                .setCancelable(false)
                .show();
        clearingDialog = new WeakReference<AlertDialog>(dialog);
        new ThreadPlus() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                BaseImageManager.getInstance(context).clearAllCache();
                IVideoDepend iVideoDepend = ServiceLocator.getServiceOrProxy(IVideoDepend.class);
                iVideoDepend.clearCache();

                FrescoUtils.clearDiskCaches();
                // If clearing took under 500 ms the thread sleeps a full 500 ms more, so 120 ms of
                // work keeps the dialog up for about 620 ms; an interrupt only prints the trace,
                // and 4 is still sent.
                if (System.currentTimeMillis() - start < 500) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(4);
            }
        }.start();
    }

    @Override
    public void handleMsg(Message msg) {
        // With an invalid view the message is dropped entirely: progress dialogs stay open and no
        // callback runs.
        if (!component.isViewValid()) {
            return;
        }
        AlertDialog checking = checkingDialog != null ? checkingDialog.get() : null;
        AlertDialog clearing = clearingDialog != null ? clearingDialog.get() : null;
        // Both dialogs are dismissed on any code, so a clear finishing during a check also closes
        // the checking dialog.
        if (checking != null) {
            checking.dismiss();
        }
        if (clearing != null) {
            clearing.dismiss();
        }
        switch (msg.what) {
            // Code 1 shows a network error and, unlike 2 and 3, calls no callback.
            case 1:
                ThemeConfig.getThemedAlertDlgBuilder(context).setTitle(R.string.tip)
                        .setMessage(R.string.network_error)
                        .setPositiveButton(R.string.confirm, null)
                        .show();
                break;
            case 2:
                ThemeConfig.getThemedAlertDlgBuilder(context).setTitle(R.string.tip)
                        .setMessage(R.string.no_update_version)
                        .setPositiveButton(R.string.confirm, null)
                        .show();
                if (callback != null) {
                    callback.onUpdateFinished();
                }
                break;
            case 3:
                // Only code 3 opens the update manager's dialog; onUpdateFinished is called right
                // after showing it.
                if (updateInfo != null && context != null) {// sensitive to avoid context npe
                    updateInfo.showUpdateDialog(context, "more_tab", "update_version_confirm");
                }
                if (callback != null) {
                    callback.onUpdateFinished();
                }
                break;
            case 4:
                ToastUtils.showToast(context, R.string.toast_finish_clear, R.drawable.doneicon_popup_textpage);
                if (callback != null) {
                    callback.onClearCacheFinished();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Dismisses the dialog it is attached to before starting clearCache, which then shows its own
     * progress dialog.
     */
    DialogInterface.OnClickListener clearCacheClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            clearCache();
        }
    };
}
