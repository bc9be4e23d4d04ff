/*
 * Pairs one download's DownloadInfo with its depend object. DownloadRunnable reads the target
 * file, id and progress fields through the info.
 */
package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.depend.DownloadDepend;

public class DownloadTask {
    private final DownloadInfo downloadInfo;
    private final DownloadDepend depend;

    public DownloadTask(DownloadInfo downloadInfo, DownloadDepend depend) {
        this.downloadInfo = downloadInfo;
        this.depend = depend;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadDepend getDepend() {
        return depend;
    }
}
