package com.ss.android.newmedia.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.android.http.legacy.Header;

import java.io.File;
import java.util.List;

/**
 * Hands a download to the system download manager, into dir (absolute) or the public Download
 * folder.
 */
public class SimpleDownloader {

    public static long download(String uri, String dir, boolean overwrite, Context context, String extraTitle,
                                List<Header> headers, boolean displayProgress) {
        if (TextUtils.isEmpty(uri) || context == null) {
            return -1;
        }
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                return -1;
            }
            Uri source = Uri.parse(uri);
            DownloadManager.Request request = new DownloadManager.Request(source);
            if (headers != null) {
                for (Header header : headers) {
                    if (header != null) {
                        request.addRequestHeader(header.getName(), header.getValue());
                    }
                }
            }
            String fileName = source.getLastPathSegment();
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            if ("..".equals(fileName) || ".".equals(fileName)) {
                fileName = null;
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = "download_" + System.currentTimeMillis();
            }
            File destination;
            if (!TextUtils.isEmpty(dir) && new File(dir).isAbsolute()) {
                destination = new File(dir, fileName);
            } else {
                destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            }
            if (overwrite && destination.exists()) {
                destination.delete();
            }
            request.setDestinationUri(Uri.fromFile(destination));
            if (!TextUtils.isEmpty(extraTitle)) {
                request.setTitle(extraTitle);
            }
            request.setNotificationVisibility(displayProgress ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_HIDDEN);
            return manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
