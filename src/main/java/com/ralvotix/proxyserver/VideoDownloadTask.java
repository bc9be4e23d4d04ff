/*
 * Downloads one cache entry into the ProxyCache file for url, trying each candidate in urls in
 * order and resuming from the file's current length with a Range request. run wraps downloadAll in
 * cache.acquire and release, then cancels the call, flushes statistics, marks the task finished
 * and notifies the listener. Each written chunk is followed by notifyAll on lock, so threads
 * waiting on it can read the new bytes. Candidates that give an HTTP error, no response or an
 * uncacheable body are excluded; IOExceptions are logged and retried.
 */
package com.ralvotix.proxyserver;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.ralvotix.proxyserver.a.ProxyCache;
import com.ralvotix.proxyserver.b.VideoInfo2;
import com.ralvotix.proxyserver.b.VideoInfoDatabase;
import com.ralvotix.proxyserver.c.ProxyUtils;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class VideoDownloadTask extends CancellableTask implements Runnable {
    private final OkHttpClient client;
    protected final String url;
    private final String key;
    private final List<String> urls;
    private final ProxyCache cache;
    private final VideoInfoDatabase database;
    /**
     * A positive value stops the download once the file holds that many bytes; zero or negative
     * disables the limit.
     */
    private final int rangeEnd;

    private final TaskListener listener;

    private volatile Call call;
    protected volatile boolean succeeded;
    /**
     * Set only when the cache file itself cannot be opened, seeked or written.
     */
    private volatile boolean failed;

    /**
     * Bytes and request counts add up between flushes and are reset to zero when flushStats logs
     * them.
     */
    private final AtomicInteger downloadedBytes = new AtomicInteger();

    private final AtomicInteger requestCount = new AtomicInteger();
    /**
     * -1 means nothing measured yet; otherwise the lowest measured KB/s. The reset to 0 is still
     * treated as unset by the <= 0 check.
     */
    private volatile float averageSpeed = -1;

    /**
     * The task itself is the monitor that waiters synchronize on.
     */
    final Object lock;

    /**
     * getAndSet lets only the first flush log, although release runs from both cancel and run.
     */
    private final AtomicBoolean statsPending = new AtomicBoolean(true);

    public VideoDownloadTask(OkHttpClient client, String url, String key,
                             List<String> urls, ProxyCache cache, VideoInfoDatabase database,
                             int rangeEnd, TaskListener listener) {
        if (client == null || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(key) || urls == null || urls.isEmpty()
                || cache == null || database == null)
            throw new IllegalArgumentException("argument can't be empty!");

        this.client = client;
        this.url = url;
        this.key = key;
        this.urls = urls;
        this.cache = cache;
        this.database = database;
        this.rangeEnd = rangeEnd;
        this.listener = listener;
        this.lock = this;
    }

    @Override
    public void run() {
        cache.acquire(url);
        succeeded = downloadAll();

        cache.release(url);

        release();
        finish();
        if (listener != null)
            listener.onFinished(url);
    }

    /**
     * Any call after the first returns at once, so the statistics are logged once per task.
     */
    private void flushStats() {
        boolean pending = statsPending.getAndSet(false);
        if (!pending)
            return;

        ProxyLogger.addBytes(key, downloadedBytes.getAndSet(0));
        ProxyLogger.addRequests(key, requestCount.getAndSet(0));
        ProxyLogger.recordSpeed(key, averageSpeed);
        averageSpeed = 0;
    }

    boolean isFailed() {
        return failed;
    }

    /**
     * Returns true when cancelled or when a candidate's downloadUrl returns 0 or 2, and false on a
     * file error or once all candidates are used up. For example, with urls [a, b], a 404 from a
     * excludes it, the retry loop breaks, and b completing gives true.
     */
    private boolean downloadAll() {
        int size = urls.size();
        for (int i = 0; i < size; i++) {
            if (isCancelled())
                return true;

            String url = urls.get(i);
            if (isExcluded(url))
                continue;

            // Two attempts per candidate; an IOException does not exclude the url, so the second
            // attempt resumes from the new file length.
            for (int retry = 0; retry < 2; retry++) {
                if (isCancelled())
                    return true;

                if (isExcluded(url))
                    break;

                try {
                    int ret = downloadUrl(url);
                    if (ret != 1)
                        return true;
                } catch (IOException ex) {
                    if (ex instanceof SocketTimeoutException) {
                        ProxyLogger.recordTimeout(key);
                    } else if (ex instanceof UnknownHostException) {
                        ProxyLogger.recordUnknownHost(key);
                    } else if (ex instanceof SocketException) {
                        ProxyLogger.recordSocketError(key);
                    }
                } catch (RandomAccessFileWrapper.FileException fileException) {
                    fileException.printStackTrace();
                    failed = true;
                    return false;
                }
            }
        }
        return false;
    }

    // Returns 0 when nothing more is to be fetched, 1 when this url failed, 2 when cancelled.
    private int downloadUrl(String url) throws IOException, RandomAccessFileWrapper.FileException {
        // The field url names the cache file and database entry; the parameter url is the network
        // address being tried.
        File cacheFile = this.cache.getFile(this.url);
        long cacheLength = cacheFile.length();
        if (this.rangeEnd > 0 && cacheLength >= this.rangeEnd)
            return 0;

        VideoInfo2 videoInfo = database.get(this.url);
        if (videoInfo != null && cacheLength >= videoInfo.length)
            return 0;

        // The request resumes where the file ends; e.g. with 300000 bytes cached, the range starts
        // at offset 300000.
        int offset = (int) cacheLength;
        requestCount.incrementAndGet();
        Request request = buildRequest(url, offset, rangeEnd);
        // Stored so that release, called from cancel on another thread, can abort the blocking
        // execute or body read.
        Call call = this.call = client.newCall(request);
        if (isCancelled())
            return 2;

        Response response = call.execute();
        if (response == null) {
            exclude(url);
            return 1;
        }
        if (!response.isSuccessful()) {
            StringBuilder errorInfoBuilder = new StringBuilder(String.valueOf(response.code()));
            if (!TextUtils.isEmpty(response.message()))
                errorInfoBuilder.append(",").append(response.message());
            String rangeHeader = request.header("Range");
            if (!TextUtils.isEmpty(rangeHeader))
                errorInfoBuilder.append(",").append(rangeHeader);

            ProxyLogger.recordHttpError(key, response.code());
            if (response.body() != null)
                response.body().close();
            exclude(url);
            return 1;
        }

        // Returns 1 without excluding, so the retry loop may try the same url again.
        if (response.body() == null)
            return 1;

        if (!ProxyUtils.isCacheable(response)) {
            response.body().close();
            exclude(url);
            return 1;
        }

        RandomAccessFileWrapper file = null;
        InputStream input = null;
        try {
            // "rwd" makes each write of file content reach storage synchronously.
            file = new RandomAccessFileWrapper(cacheFile, "rwd");
            file.seek(cacheLength);
            // The type and length are recorded before the body is read, so the completion check at
            // the top works on later runs.
            cacheResponseInfo(response);
            input = response.body().byteStream();

            long start = SystemClock.elapsedRealtime();
            byte[] buf = new byte[8192];
            int localDownloadedBytes = 0;
            while (true) {
                int byteCount = input.read(buf);
                // End of stream counts as success.
                if (byteCount < 0) {
                    return 0;
                }
                localDownloadedBytes += byteCount;

                // Keeps the lowest speed in KB/s measured over intervals of at least one second.
                long now = SystemClock.elapsedRealtime();
                long diff = now - start;
                if (diff >= 1000) {
                    // For example, 307200 bytes in 1500 ms gives 300 KB over 1.5 s, or 200 KB/s.
                    float speed = (localDownloadedBytes / 1024.0f) / (diff / 1000.0f);
                    if (averageSpeed <= 0) {
                        averageSpeed = speed;
                    } else {
                        averageSpeed = Math.min(averageSpeed, speed);
                    }

                    localDownloadedBytes = 0;
                    start = now;
                }

                // Checked before writing, so no chunk is written after a cancel has been seen.
                if (isCancelled()) {
                    return 2;
                }

                if (byteCount > 0) {
                    file.write(buf, 0, byteCount);
                    offset += byteCount;

                    // Wakes readers waiting on lock after each chunk so they can read the bytes
                    // just written.
                    synchronized (lock) {
                        lock.notifyAll();
                    }

                    downloadedBytes.addAndGet(byteCount);
                }

                if (isCancelled()) {
                    return 2;
                }

                // The whole chunk has already been written, so the file may end a little past
                // rangeEnd; e.g. rangeEnd 1000 and offset 1024 still returns 0.
                if (this.rangeEnd > 0 && offset >= this.rangeEnd) {
                    return 0;
                }
            }

        } finally {
            ProxyUtils.closeQuietly(input);
            if (file != null)
                file.close();
        }
    }

    /**
     * Writes an entry only if none exists and the response is a video type with a positive length.
     */
    private void cacheResponseInfo(Response response) throws IOException {
        VideoInfo2 videoInfo = database.get(url);
        if (videoInfo != null)
            return;

        String contentType = response.header("Content-Type", null);
        int length = ProxyUtils.contentLength(response);
        if (!ProxyUtils.isVideoType(contentType) || length <= 0)
            return;

        videoInfo = new VideoInfo2(url, contentType, length);
        database.put(videoInfo);
    }

    private Request buildRequest(String url, int offset, int rangeEnd) {
        String rangeHeader = ProxyUtils.rangeHeader(offset, rangeEnd);
        // FORCE_NETWORK bypasses OkHttp's own cache; the Range header is added only when
        // ProxyUtils.rangeHeader gives a non-empty value.
        Request.Builder requestBuilder = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK);
        if (!TextUtils.isEmpty(rangeHeader)) {
            requestBuilder.addHeader("Range", rangeHeader);
        }
        return requestBuilder.build();
    }

    @Override
    public void cancel() {
        super.cancel();
        release();
    }

    /**
     * Clears the field before cancelling, so a later release finds no call to cancel.
     */
    private void release() {
        flushStats();
        Call call = this.call;
        this.call = null;
        if (call != null)
            call.cancel();
    }

    public interface TaskListener {
        void onFinished(String url);
    }
}
