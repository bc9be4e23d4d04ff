/*
 * run() prepares the chunk if the caller has not already done so, wraps it in a ChunkRunnable and
 * runs that on the calling thread. This object is the chunk's DownloadCallback, so errors and
 * retry decisions come back through onError, shouldRetry and checkRetry. cancel() may be called
 * from another thread, which is why alive, chunkRunnable and error are volatile. Once run()
 * returns, by success, error or cancel, isAlive() reports false.
 */
package com.ss.android.socialbase.downloader.thread;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;

/**
 * Downloads a whole task as one chunk, resuming after the bytes already in the target file, and
 * retrying a failed attempt up to MAX_RETRY times.
 */
public class DownloadRunnable implements Runnable, DownloadCallback {
    private static final int MAX_RETRY = 3;

    private final DownloadTask task;
    private DownloadChunk chunk;
    private volatile ChunkRunnable chunkRunnable;
    private volatile boolean alive = true;
    private volatile BaseException error;
    /**
     * Only checkRetry increments this and nothing resets it, so one runnable gets at most
     * MAX_RETRY continues over its whole life.
     */
    private int retryCount;

    public DownloadRunnable(DownloadTask task) {
        this.task = task;
    }

    public void prepareDownload() {
        File target = task.getDownloadInfo().getTargetFile();
        // A missing file resumes from 0. A file already holding 500 bytes gives a chunk starting
        // at 500 with an open end of -1.
        long existing = target.exists() ? target.length() : 0;
        task.getDownloadInfo().setCurBytes(existing);
        chunk = new DownloadChunk(0, existing, -1);
    }

    public int getDownloadId() {
        return task.getDownloadInfo().getId();
    }

    public boolean isAlive() {
        return alive;
    }

    public BaseException getError() {
        return error;
    }

    @Override
    public void run() {
        try {
            if (chunk == null) {
                prepareDownload();
            }
            chunkRunnable = new ChunkRunnable(chunk, task, this);
            // Checked after chunkRunnable is published: if cancel() ran before that, it had no
            // chunkRunnable to cancel, so this check is what stops the start.
            if (!alive) {
                return;
            }
            chunkRunnable.run();
        } finally {
            // Runs even when the chunk throws, so isAlive() never stays true after the work ends.
            alive = false;
        }
    }

    public void cancel() {
        alive = false;
        if (chunkRunnable != null) {
            chunkRunnable.cancel();
        }
    }

    @Override
    public void onProgress(ChunkRunnable chunk, long newBytes, long totalBytes) {
    }

    @Override
    public void onTick(long completeDelta) {
    }

    @Override
    public void onError(BaseException e) {
        error = e;
    }

    @Override
    public boolean shouldRetry(BaseException e) {
        // Declines once cancelled or once three retries have been counted.
        return alive && retryCount < MAX_RETRY;
    }

    @Override
    public RetryCheckStatus checkRetry(BaseException e, long completeDelta) {
        // The first three calls return CONTINUE. The fourth records e as the final error and
        // returns RETURN.
        retryCount++;
        if (retryCount > MAX_RETRY) {
            error = e;
            return RetryCheckStatus.RETURN;
        }
        return RetryCheckStatus.CONTINUE;
    }
}
