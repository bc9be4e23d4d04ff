/*
 * Receives progress, ticks and errors from chunk work, and decides through shouldRetry and
 * checkRetry whether a failed chunk connection is attempted again.
 */
package com.ss.android.socialbase.downloader.thread;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;

public interface DownloadCallback {

    void onProgress(ChunkRunnable chunk, long newBytes, long totalBytes);

    void onTick(long completeDelta);

    void onError(BaseException e);

    boolean shouldRetry(BaseException e);

    RetryCheckStatus checkRetry(BaseException e, long completeDelta);
}
