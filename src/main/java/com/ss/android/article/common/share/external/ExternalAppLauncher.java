package com.ss.android.article.common.share.external;

import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;

/**
 * Holds the share that is under way in another app (the share dialog's event params and the
 * chosen share type) until the result comes back or the app is launched again.
 */
public class ExternalAppLauncher {
    private static ExternalAppLauncher sInstance;

    private ShareDialogBuilder.EventPoint mShareDialog;
    private ShareDialogBuilder.EventPoint mEventParams;
    private ShareType mShareType;

    public static synchronized ExternalAppLauncher getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalAppLauncher();
        }
        return sInstance;
    }

    /**
     * The app was launched again, so a share handed to another app is over; its state is dropped.
     */
    public static void handleAppLaunch() {
        ExternalAppLauncher launcher = getInstance();
        synchronized (launcher) {
            launcher.mShareDialog = null;
            launcher.mEventParams = null;
            launcher.mShareType = null;
        }
    }

    public synchronized ShareDialogBuilder.EventPoint getShareDialog() {
        return mShareDialog;
    }

    public synchronized ShareDialogBuilder.EventPoint getEventParams() {
        return mEventParams;
    }

    public synchronized ShareType getShareType() {
        return mShareType;
    }
}
