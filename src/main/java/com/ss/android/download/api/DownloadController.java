package com.ss.android.download.api;

import android.content.Context;

import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadShortInfo;

/**
 * Looks up downloads, pauses or resumes them, and binds listeners to a download's progress.
 */
public interface DownloadController {
    /**
     * @return the download of this url, or null when there is none
     */
    DownloadShortInfo getDownloadInfo(String url);

    /**
     * Pauses a running or pending download and resumes a paused one.
     */
    void changeDownloadStatus(Context context, int status, long id);

    /**
     * Sends the download's status changes to listener until it is unbound.
     */
    void bind(long id, DownloadStatusListener listener, String packageName, int source, String extra);

    void unbind(long id, DownloadStatusListener listener);

    /**
     * @return the extra text stored with the download, or null
     */
    String getDownloadExtra(long id);
}
