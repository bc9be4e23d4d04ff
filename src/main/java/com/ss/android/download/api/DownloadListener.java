package com.ss.android.download.api;

import com.ss.android.download.api.download.listener.DownloadStatusListener;

/**
 * Keeps the listeners told about every download's status changes.
 */
public interface DownloadListener {
    void addListener(DownloadStatusListener listener);

    void removeListener(DownloadStatusListener listener);
}
