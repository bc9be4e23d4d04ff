/*
 * Writes one chunk of a download. It creates the target's directory if needed, fills in the total
 * size from Content-Length while it is still unknown, then streams the connection's body into the
 * file from the chunk's current offset. Each write advances the chunk's offset and the download's
 * byte count and reports progress. pause and cancel only set flags the copy loop checks before
 * each read, so download then returns normally, without an exception.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.thread.ChunkRunnable;
import com.ss.android.socialbase.downloader.thread.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Copies one chunk's response body into the target file at the chunk's offset.
 */
public class ChunkDownloader {
    private static final int BUFFER_SIZE = 8192;

    private final DownloadInfo downloadInfo;
    private final HttpConnection connection;
    private final DownloadChunk chunk;
    private final ChunkRunnable chunkRunnable;
    private final DownloadCallback callback;
    private volatile boolean paused;
    private volatile boolean canceled;

    public ChunkDownloader(DownloadInfo downloadInfo, HttpConnection connection, DownloadChunk chunk,
                           ChunkRunnable chunkRunnable, DownloadCallback callback) {
        this.downloadInfo = downloadInfo;
        this.connection = connection;
        this.chunk = chunk;
        this.chunkRunnable = chunkRunnable;
        this.callback = callback;
    }

    public void download() throws BaseException {
        File target = downloadInfo.getTargetFile();
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new BaseException(1030, "can't create download dir " + dir);
        }
        String length = connection.getResponseHeaderField("Content-Length");
        // Content-Length is taken as the bytes still to come after the chunk's offset, and is used
        // only while the total is negative, meaning unknown. Example: offset 1000 and length 4000
        // give a total of 5000; a header that is not a number is ignored.
        if (length != null && downloadInfo.getTotalBytes() < 0) {
            try {
                downloadInfo.setTotalBytes(chunk.getCurrentOffset() + Long.parseLong(length));
            } catch (NumberFormatException ignored) {
            }
        }
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            in = connection.getInputStream();
            out = new RandomAccessFile(target, "rw");
            out.seek(chunk.getCurrentOffset());
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!paused && !canceled && !chunk.isFinished() && (read = in.read(buffer)) != -1) {
                // With a known end offset, which is inclusive, bytes read past the end are
                // dropped. Example: current offset 995, end 999 and 8192 bytes read, so only 5 are
                // written.
                if (chunk.getEndOffset() >= 0) {
                    read = (int) Math.min(read, chunk.getEndOffset() - chunk.getCurrentOffset() + 1);
                }
                out.write(buffer, 0, read);
                chunk.setCurrentOffset(chunk.getCurrentOffset() + read);
                downloadInfo.setCurBytes(downloadInfo.getCurBytes() + read);
                if (callback != null) {
                    callback.onProgress(chunkRunnable, read, downloadInfo.getTotalBytes());
                }
            }
        } catch (IOException e) {
            // Read and write failures become error 1023; both streams are closed either way, with
            // close errors ignored.
            throw new BaseException(1023, e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public long getCurrentOffset() {
        return chunk.getCurrentOffset();
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        canceled = true;
    }
}
