package com.ss.android.newmedia.download;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.downloadlib.core.download.SsDownloadManager;
import com.ss.android.http.legacy.Header;

import java.io.File;
import java.util.List;

/**
 * Starts a download in the app's own download engine. dir is a folder when it is an absolute
 * path; any other text names the download (callers pass the app name there).
 */
public class MultiThreadDownloader {

    /**
     * The download's id, or -1 when it was not started (no URL, or Wi-Fi required but absent).
     */
    public static long download(String uri, String dir, boolean overwrite, Context context, String extraTitle,
                                List<Header> headers, boolean displayProgress, boolean notifyDownload,
                                boolean needWifi, boolean useInsideDownloadManager, String downloadSource) {
        if (TextUtils.isEmpty(uri) || context == null) {
            return -1;
        }
        if (needWifi && !NetworkUtils.isWifi(context)) {
            return -1;
        }
        SsDownloadManager.Request request = new SsDownloadManager.Request(uri)
                .setHeaders(headers)
                .setOverwrite(overwrite)
                .setShowNotification(displayProgress || notifyDownload)
                .setExtra(downloadSource);
        String title = extraTitle;
        if (!TextUtils.isEmpty(dir)) {
            File folder = new File(dir);
            if (folder.isAbsolute()) {
                request.setDestination(folder, null);
            } else if (TextUtils.isEmpty(title)) {
                title = dir;
            }
        }
        request.setTitle(title);
        return SsDownloadManager.getInstance(context).enqueue(request);
    }
}
