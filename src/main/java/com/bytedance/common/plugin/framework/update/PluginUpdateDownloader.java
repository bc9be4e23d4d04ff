/*
 * Downloads a plugin file over HTTP into a local file and reports status, size and progress to an
 * optional callback. A downloader is made for one plugin name, and downloadFile then runs on the
 * caller's thread. When an etag is passed and a recent partial file exists, downloadFile resumes
 * it with Range and If-Match headers; otherwise it starts from zero and makes at most four request
 * attempts. The volatile cancelled flag is read between steps and ends the transfer while keeping
 * the partial file, and every status change passes through setStatus so the listener sees it.
 */
package com.bytedance.common.plugin.framework.update;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.plugin.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PluginUpdateDownloader {
    final Context context;
    final String pluginName;
    final DownloadCallback listener;
    /**
     * Starts as PENDING; the constructor sets it again so that the listener is also told.
     */
    DownloadStatus status = DownloadStatus.STATUS_PENDING;

    /**
     * Volatile, so a write from another thread is seen by the read loop in downloadFile without
     * locking.
     */
    volatile boolean cancelled;

    public PluginUpdateDownloader(Context context, String pluginName, DownloadCallback listener) {
        this.context = context;
        this.pluginName = pluginName;
        this.listener = listener;
        this.cancelled = false;
        // The listener gets its first status callback while the object is still being constructed.
        setStatus(DownloadStatus.STATUS_PENDING);
    }

    /**
     * Stores the status and calls the listener on the caller's thread, so listener code runs
     * inside downloadFile as well.
     */
    public void setStatus(DownloadStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onDownloadStatus(pluginName, this.status);
        }
    }

    /**
     * Returns true only when the stream ends and the received total matches the expected length,
     * or no length is known. A non-empty etag enables resume, and the caller's contentLength is
     * used only in that case.
     */
    public boolean downloadFile(String downloadUrl, String localFilename, String etag, int contentLength) {
        final String TAG = "PluginUpdateDownloader";
        // 50 * 1024 * 1024 = 52,428,800 bytes, which caps both resumable partial files and the
        // total received.
        final int MAX_APK_SIZE = 50 * 1024 * 1024; // 50MB.
        final byte[] buffer = new byte[4096];

        int downloadedPos = 0;
        HttpURLConnection con = null;
        FileOutputStream file = null;
        boolean success = false;
        try {
            setStatus(DownloadStatus.STATUS_RUNNING);
            File f = new File(localFilename);
            // A directory or other non-file at the target path must be removed before a stream can
            // be opened on it.
            if (f.exists() && !f.isFile()) {
                if (!f.delete()) {
                    return false;
                }
            }

            String oldEtag = "";
            boolean hasPartialFile = false;

            // Without an etag there is nothing to match a partial file against, so any existing
            // file is discarded and the download starts fresh.
            if (etag == null || etag.length() == 0) {
                if (f.exists() && !f.delete()) {
                    return false;
                }
            } else {
                // resume only a recent partial file that is still below the size limit
                if (f.exists() && f.isFile() &&
                        (System.currentTimeMillis() - f.lastModified() < 24 * 60 * 60 * 1000L) &&
                        f.length() < MAX_APK_SIZE) {
                    // The cast cannot overflow because the length is below MAX_APK_SIZE. For
                    // example, a 1,000,000-byte file written two hours ago resumes at 1000000.
                    downloadedPos = (int) f.length();
                    oldEtag = etag;
                    hasPartialFile = true;
                }
            }

            if (hasPartialFile) {
                // Append mode keeps the existing bytes so that the ranged response continues after
                // them.
                file = new FileOutputStream(f, true);
            } else {
                file = new FileOutputStream(f);
            }

            // Marks a resumed download, which allows exactly one restart from zero if the server
            // rejects the etag.
            boolean needVerifyLength = downloadedPos > 0;
            if (downloadedPos == 0) {
                // On a fresh download the length comes from the response headers instead.
                contentLength = -1;
            }

            // whether the target file is left in place when the download fails
            boolean keepFile = false;
            // Each pass of the loop, including every continue, uses one of the four attempts.
            int retry = 0;
            download:
            while (retry < 4) {
                URL url = new URL(downloadUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setInstanceFollowRedirects(true);
                con.setConnectTimeout(6000);
                con.setReadTimeout(6000);
                if (cancelled) {
                    keepFile = true;
                    break;
                }
                retry++;
                // With downloadedPos 1000000 this sends "bytes=1000000-". If-Match makes the
                // server answer 412 when the remote file no longer has the stored etag.
                if (downloadedPos > 0) {
                    if (oldEtag != null && oldEtag.length() > 0) {
                        con.addRequestProperty("If-Match", oldEtag);
                    }
                    con.addRequestProperty("Range", "bytes=" + downloadedPos +"-");
                }

                int status_code;
                try {
                    // getResponseCode is what actually performs the request, so connection
                    // failures appear here.
                    status_code = con.getResponseCode();
                } catch (IOException e) {
                    // Error making HTTP connection, retry only while the network is available.
                    if (!PluginManager.getPluginDepend().isNetworkAvailable(context)) {
                        keepFile = true;
                        break;
                    }
                    // Keeps the partial file and spends an attempt on reconnecting.
                    con.disconnect();
                    keepFile = true;
                    continue;
                } catch (Exception e) {
                    keepFile = false;
                    break;
                }

                // On a resumed download, 412 truncates the file by opening a non-append stream and
                // restarts from zero with no If-Match header. On a fresh download, 412 ends the
                // download.
                if (status_code == HttpURLConnection.HTTP_PRECON_FAILED) {
                    if (!needVerifyLength) {
                        keepFile = false;
                        break;
                    }
                    file.close();
                    file = new FileOutputStream(f);
                    downloadedPos = 0;
                    needVerifyLength = false;
                    con.disconnect();
                    oldEtag = "";
                    keepFile = false;
                    continue;
                }

                // A fresh request must get 200 and a ranged one 206. A 200 reply to a Range
                // request would append the whole body after the existing bytes.
                if ((downloadedPos == 0 && status_code != HttpURLConnection.HTTP_OK)
                        || (downloadedPos > 0 && status_code != HttpURLConnection.HTTP_PARTIAL)) {
                    Log.w(TAG, "download failed with code " + status_code);
                    keepFile = false;
                    break;
                }

                // Only the first full response records the etag and length; the listener receives
                // them through onDownloadSize.
                if (downloadedPos == 0) {
                    String newEtag = con.getHeaderField("Etag");
                    if (newEtag == null) {
                        newEtag = "";
                    }
                    oldEtag = newEtag;
                    String transferEncode = con.getHeaderField("Transfer-Encoding");
                    String contentLengthHeader = null;
                    // Content-Length is read only when there is no Transfer-Encoding. A
                    // non-numeric value makes parseInt throw, which is caught by the outer handler
                    // and reported as FAILED.
                    if (transferEncode == null) {
                        contentLengthHeader = con.getHeaderField("Content-Length");
                        if (contentLengthHeader != null) {
                            contentLength = Integer.parseInt(contentLengthHeader);
                        }
                    } else {
                        contentLength = -1;
                    }
                    Log.d(TAG, "header content-length: " + contentLengthHeader);
                    Log.d(TAG, "header Transfer-Encoding: " + transferEncode);
                    Log.d(TAG, "header Etag: " + oldEtag);

                    //can't get length, give up
                    if (contentLengthHeader == null
                            && (transferEncode == null || !transferEncode.equalsIgnoreCase
                            ("chunked"))) {
                        Log.w(TAG, "can not know content length, give up");
                        keepFile = false;
                        break;
                    } else if (null != listener) {
                        // contentLength is -1 here for chunked responses.
                        listener.onDownloadSize(pluginName, contentLength, oldEtag);
                    }
                }

                if (cancelled) {
                    keepFile = true;
                    break;
                }

                InputStream stream;
                try {
                    stream = con.getInputStream();
                } catch (IOException e) {
                    // Keeps the partial file; it retries only while the network is reported as
                    // available.
                    if (!PluginManager.getPluginDepend().isNetworkAvailable(context)) {
                        keepFile = true;
                        break;
                    }
                    //try again
                    Log.d(TAG, "IOException when getting enttity for " + downloadUrl +
                            ": " + e);
                    con.disconnect();
                    keepFile = true;
                    continue;
                }
                while (true) {
                    int bytesRead;
                    try {
                        bytesRead = stream.read(buffer);
                    } catch (IOException e) {
                        Log.d(TAG, "read failed");
                        try {
                            stream.close();
                        } catch (Exception e1) {
                        }
                        con.disconnect();
                        break;
                    }
                    if (bytesRead == -1) {
                        // downloadedPos counts earlier bytes too, so it is compared with the
                        // total. A header of 2,000,000 with 1,999,000 received fails, but the file
                        // is kept.
                        if (contentLength > 0 && contentLength != downloadedPos) {
                            Log.w(TAG, "content length mismatch");
                        } else {
                            success = true;
                        }
                        con.disconnect();
                        keepFile = true;
                        break download;
                    }

                    // The position is advanced before the write, so a write failure deletes the
                    // file rather than leaving a miscounted one.
                    downloadedPos += bytesRead;
                    try {
                        file.write(buffer, 0, bytesRead);
                    } catch (Exception ex) {
                        Log.w(TAG, "can not write data: " + ex);
                        con.disconnect();
                        keepFile = false;
                        break download;
                    }
                    // Stops once the total passes the cap; the file is kept.
                    if (downloadedPos > MAX_APK_SIZE) {
                        Log.w(TAG, "exceed max_apk_size: " + downloadedPos);
                        con.disconnect();
                        keepFile = true;
                        break download;
                    }

                    if (cancelled) {
                        con.disconnect();
                        keepFile = true;
                        break download;
                    }

                    if (listener != null) {
                        // Reported after each buffer of up to 4096 bytes.
                        listener.onDownloadProgress(pluginName, downloadedPos, contentLength);
                    }
                }

                // reading failed, retry from the current position
                keepFile = true;
            }

            // Reached after any break from the outer loop or after the four attempts are used up.
            file.close();
            if (success) {
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                    }
                }
                return true;
            }
            // When the attempts run out, keepFile holds whatever the last pass set.
            if (!keepFile) {
                f.delete();
            }
        } catch (Exception e) {
            // Covers failures such as opening the file or parsing a header. The file is closed but
            // not deleted, and the status becomes FAILED.
            Log.w(TAG, "download exception: " + e);
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ex) {
                }
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception ex) {
                }
            }
            setStatus(DownloadStatus.STATUS_FAILED);
            return false;
        } catch (Throwable t) {
            // Errors are rethrown after cleanup, with the status left unchanged.
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ex) {
                }
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception ex) {
                }
            }
            throw t;
        }
        // Every unsuccessful exit from the loop ends here with FAILED and false.
        if (con != null) {
            try {
                con.disconnect();
            } catch (Exception e) {
            }
        }
        setStatus(DownloadStatus.STATUS_FAILED);
        return false;
    }
}
