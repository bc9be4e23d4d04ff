package com.ss.android.newmedia.download;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.download.api.DownloadController;
import com.ss.android.downloadlib.core.download.SsDownloadManager;

/**
 * Hands the app's download pieces to the screens that show downloads: the download manager that
 * runs them and the controller registered for looking them up and binding listeners.
 */
public class DownloadManagerProvider {
    private static volatile DownloadManagerProvider sInstance;

    public static DownloadManagerProvider getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManagerProvider.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManagerProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * The download manager, to be initialised once at app start.
     */
    public SsDownloadManager getDownloader() {
        return getDownloadManager();
    }

    public SsDownloadManager getDownloadManager() {
        return SsDownloadManager.getInstance(AbsApplication.getInst());
    }

    /**
     * The controller registered with the service manager, or null before registration.
     */
    public DownloadController getDownloadController() {
        return ServiceManager.getService(DownloadController.class);
    }
}
