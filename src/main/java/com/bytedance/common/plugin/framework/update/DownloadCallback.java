package com.bytedance.common.plugin.framework.update;

/**
 * Told of one plugin's download: its size and etag once known, progress, and status changes.
 */
public interface DownloadCallback {
    void onDownloadSize(String packageName, int size, String eTag);

    void onDownloadProgress(String packageName, int byteSoFar, int contentLength);

    void onDownloadStatus(String packageName, DownloadStatus status);
}
