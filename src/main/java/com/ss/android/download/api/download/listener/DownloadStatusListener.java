package com.ss.android.download.api.download.listener;

import com.ss.android.download.api.model.DownloadShortInfo;

/**
 * Told about a download's progress. The event type is 1 while it downloads, 2 when it is paused and
 * 3 when it ended (info.status 8 done, 16 failed). Screens bound through the engine's controller
 * get onDownloadStatusChanged; those bound through the download service's controller get
 * onStatusChanged. A listener implements the calls it needs.
 */
public interface DownloadStatusListener {

    default void setDownloadId(long id) {
    }

    default void onDownloadStatusChanged(DownloadShortInfo info, int type, long totalBytes, long currentBytes,
                                         long bytesPerSecond) {
    }

    default void onDownloadEvent(long downloadId) {
    }

    default void onStatusChanged(DownloadShortInfo info, int eventType, long currentBytes, long totalBytes,
                                 long timestamp) {
    }

    /**
     * The download of url was deleted by the user.
     */
    default void onDownloadDeleted(String url) {
    }
}
