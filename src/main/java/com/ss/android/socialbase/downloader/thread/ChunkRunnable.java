/*
 * Downloads one chunk of a task on a background thread, looping until the chunk finishes, is
 * paused or canceled, or the callback stops it. Each pass builds the URL, rewritten when the
 * task's depend is a UrlHandler. It then opens a connection with chunk-aware headers, checks the
 * response code and hands the connection to a new ChunkDownloader. Failures are thrown as
 * BaseException and passed to the callback, which decides whether another pass runs. cancel and
 * pause set volatile flags that run checks between steps, and they forward to the current
 * ChunkDownloader.
 */
package com.ss.android.socialbase.downloader.thread;

import android.annotation.SuppressLint;
import android.os.Process;

import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.downloader.ChunkDownloader;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;
import com.ss.android.socialbase.downloader.handler.UrlHandler;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpService;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class ChunkRunnable implements Runnable {

    private static final String TAG = "b";

    private final DownloadInfo downloadInfo;

    private final DownloadChunk chunk;

    private final DownloadTask task;

    private final DownloadCallback callback;

    /**
     * Replaced on each pass that gets a valid response; cancel and pause read it from other
     * threads, so a call made before it exists only sets the flag.
     */
    private ChunkDownloader chunkDownloader;

    /**
     * Written by cancel from another thread and polled by run; volatile so the download thread
     * sees the change without locking.
     */
    private volatile boolean canceled;

    private volatile boolean paused;

    public ChunkRunnable(DownloadChunk chunk, DownloadTask task, DownloadCallback callback) {
        this.chunk = chunk;
        this.task = task;
        // A null task leaves downloadInfo null, and run dereferences both, so a task is required.
        this.downloadInfo = task != null ? task.getDownloadInfo() : null;
        this.callback = callback;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        // Runs chunk work below normal thread priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        HttpConnection connection = null;
        // Fixed for the whole run, so the delta given to checkRetry counts bytes since run began
        // across all passes: start 1000 and downloader offset 5000 give 4000.
        final long startOffset = chunk.getCurrentOffset();
        boolean isFirstConnect = true;
        do {
            BaseException retryException = null;
            try {
                // Checked on every pass, so a pause or cancel that arrives before a retry ends the
                // loop without reconnecting.
                if (canceled || paused) return;

                UrlHandler urlHandler = null;
                final DownloadDepend depend = task.getDepend();
                if (depend != null) {
                    if (depend instanceof UrlHandler) {
                        urlHandler = (UrlHandler) depend;
                    }
                }

                String url = downloadInfo.getConnectionUrl();
                if (urlHandler != null) url = urlHandler.handleUrl(url, false);

                // a failure before the chunk downloader exists is retried like a first connection
                isFirstConnect = true;
                List<HttpHeader> headers = DownloadUtils.buildRequestHeaders(downloadInfo.getExtraHeaders(),
                        downloadInfo.geteTag(), chunk);
                HttpService httpService = DownloadComponentManager.getHttpService();
                if (httpService == null) {
                    throw new BaseException(1022, new IOException(
                            "download can't continue, because httpService not exist"));
                }

                try {
                    connection = httpService.openConnection(downloadInfo.getMaxBytes(), url, headers);
                } catch (IOException e) {
                    // An SSL handshake failure gets its own code, 1011; any other IOException
                    // becomes 1023, and both go through the same retry decision.
                    if (e instanceof SSLHandshakeException) {
                        throw new BaseException(1011, e);
                    }
                    throw new BaseException(1023, e);
                }

                if (connection == null) {
                    throw new BaseException(1022, new IOException(
                            "download can't continue, firstConnection is null"));
                }

                final int responseCode;
                try {
                    responseCode = connection.getResponseCode();
                    // A rejected response code becomes BaseException 1002 and is retried like an
                    // I/O error.
                    if (!DownloadUtils.isResponseCodeValid(responseCode)) {
                        throw new BaseException(1002, String.format(
                                "Http response error , code is : %d ", responseCode));
                    }
                } catch (IOException e) {
                    if (e instanceof SSLHandshakeException) {
                        throw new BaseException(1011, e);
                    }
                    throw new BaseException(1023, e);
                }

                chunkDownloader = new ChunkDownloader(downloadInfo, connection, chunk, this, callback);
                // From here on a failure counts as mid-download and is retried with the progress
                // made so far.
                isFirstConnect = false;

                // Flags may have been set while connecting; returning here still ends the
                // connection in finally.
                if (canceled || paused) return;

                chunkDownloader.download();

                // A pause or cancel that arrived while download ran is forwarded again to this
                // downloader.
                if (paused) {
                    chunkDownloader.pause();
                } else if (canceled) {
                    chunkDownloader.cancel();
                }

                return;
            } catch (BaseException e) {
                retryException = e;
            } finally {
                try {
                    if (null != retryException) {
                        // When shouldRetry is false the error is reported and run ends; otherwise
                        // a checkRetry result of RETURN ends run and any other status starts a new
                        // pass.
                        if (callback.shouldRetry(retryException)) {
                            if (isFirstConnect) {
                                // No bytes count for a failure before the downloader exists, so
                                // the delta is 0.
                                final RetryCheckStatus status = callback.checkRetry(retryException, 0);
                                if (status == RetryCheckStatus.RETURN) {
                                    return;
                                }
                            } else if (chunkDownloader != null) {
                                final long completeDelta = chunkDownloader.getCurrentOffset() - startOffset;
                                final RetryCheckStatus status = callback.checkRetry(retryException, completeDelta);
                                if (status == RetryCheckStatus.RETURN) {
                                    return;
                                }
                            } else {
                                callback.onError(retryException);
                                return;
                            }
                        } else {
                            callback.onError(retryException);
                            return;
                        }
                    }
                } finally {
                    // the connection is released before every retry and on every exit
                    if (connection != null) {
                        connection.end();
                    }
                }
            }
        } while (true);
    }

    /**
     * Sets the flag run polls and stops the current ChunkDownloader, if any.
     */
    public void cancel() {
        canceled = true;
        if (chunkDownloader != null) chunkDownloader.cancel();
    }

    /**
     * Same as cancel, but with the pause flag and the downloader's pause.
     */
    public void pause() {
        paused = true;
        if (chunkDownloader != null) chunkDownloader.pause();
    }
}
