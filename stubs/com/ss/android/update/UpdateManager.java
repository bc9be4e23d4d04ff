// Stand-in for the maker's update SDK: checks for, downloads and installs a newer app version.
package com.ss.android.update;

import android.content.Context;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;

public interface UpdateManager {

    /**
     * Does nothing and never has an update.
     */
    UpdateManager EMPTY = new UpdateManager() {
        @Override
        public boolean isUpdateAvailable() {
            return false;
        }

        @Override
        public boolean isSilentUpdate() {
            return false;
        }

        @Override
        public boolean isUpdateForced() {
            return false;
        }

        @Override
        public void startUpdate(Context context, String url, String md5) {
        }

        @Override
        public boolean isDownloading() {
            return false;
        }

        @Override
        public boolean checkUpdate() {
            return false;
        }

        @Override
        public boolean hasUpdate() {
            return false;
        }

        @Override
        public void showUpdateDialog(Context context, String source, String event) {
        }
    };

    boolean isUpdateAvailable();

    boolean isSilentUpdate();

    boolean isUpdateForced();

    void startUpdate(Context context, String url, String md5);

    boolean isDownloading();

    /**
     * Asks the update server; false when the check could not be made.
     */
    boolean checkUpdate();

    boolean hasUpdate();

    void showUpdateDialog(Context context, String source, String event);

    /**
     * Cleans up update state when the user leaves the app; nothing is kept while no update runs.
     */
    default void onExitCleanup() {
    }

    /**
     * Stops the update download service; none runs while no update is downloading.
     */
    default void stopBackgroundService() {
    }

    /**
     * The implementation registered with ServiceManager, or EMPTY.
     */
    static UpdateManager getInstance() {
        UpdateManager manager = ServiceManager.getService(UpdateManager.class);
        return manager != null ? manager : EMPTY;
    }
}
