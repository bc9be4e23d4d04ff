/*
 * Handles a single accepted player socket. run calls serve, which parses the request line and
 * headers, finds or starts the download for the key, writes a response header, and hands off to
 * stream. stream copies bytes from the cache file while the download keeps filling it. Connections
 * for the same key share one download through a static map and wait on that download's lock, which
 * its finish listener notifies.
 */
package com.ralvotix.proxyserver;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.ralvotix.proxyserver.a.ProxyCache;
import com.ralvotix.proxyserver.b.VideoInfo2;
import com.ralvotix.proxyserver.b.VideoInfoDatabase;
import com.ralvotix.proxyserver.c.ProxyUtils;

/**
 * Serves one player connection: reads its request for /index?key=..&url=.., makes sure the video is
 * being downloaded into the cache (taking over a pre-download of the same key, or starting one),
 * and streams the requested byte range from the cache file as it fills.
 */
class SocketProxyTask extends CancellableTask implements Runnable {
    /**
     * Socket read timeout in milliseconds, so a read of the request fails after 10 seconds without
     * data.
     */
    private static final int READ_TIMEOUT = 10000;
    /**
     * Longest single wait before the file length and the download state are checked again.
     */
    private static final long WAIT_MILLIS = 500;

    /**
     * The download running for each key, shared by the connections asking for the same video.
     */
    private static final Map<String, VideoDownloadTask> downloads = new HashMap<>();

    private final ProxyServer server;
    private final ExecutorService pool;
    private final Socket socket;
    private final ProxyCache cache;
    private final VideoInfoDatabase database;
    private final TaskCallback callback;

    /**
     * The cache key of the video served; null until the request is read.
     */
    volatile String url;
    /**
     * Set only when this task created and started the download, so cancel stops that download and
     * leaves shared or taken-over ones running.
     */
    private volatile VideoDownloadTask ownDownload;

    SocketProxyTask(ProxyServer server, ExecutorService pool, Socket socket, ProxyCache cache,
                    VideoInfoDatabase database, TaskCallback callback) {
        this.server = server;
        this.pool = pool;
        this.socket = socket;
        this.cache = cache;
        this.database = database;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            success = serve();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The socket is closed and finish is called in finally so both happen even when serve
            // throws; the error record and the callback follow afterwards.
            ProxyUtils.closeQuietly(socket);
            finish();
        }
        // url is still null when the request failed before a key was read, so such failures get no
        // log entry.
        if (!success && url != null) {
            ProxyLogger.recordError(url);
        }
        if (callback != null) {
            if (success) {
                callback.onTaskComplete(this);
            } else {
                callback.onTaskError(this);
            }
        }
    }

    /**
     * Closes the connection and stops the download this task started.
     */
    @Override
    public void cancel() {
        super.cancel();
        // Closing the socket also breaks a blocked read or write in serve, so the serving thread
        // ends instead of waiting on the peer.
        ProxyUtils.closeQuietly(socket);
        VideoDownloadTask download = ownDownload;
        if (download != null) {
            download.cancel();
        }
    }

    private boolean serve() throws IOException, InterruptedException, RandomAccessFileWrapper.FileException {
        socket.setSoTimeout(READ_TIMEOUT);
        InputStream input = socket.getInputStream();
        OutputStream output = new BufferedOutputStream(socket.getOutputStream());
        String requestLine = readLine(input);
        String rangeHeader = null;
        String line;
        // Headers end at the first empty line. Only Range is kept, and its name before the colon
        // is matched case-insensitively.
        while ((line = readLine(input)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && "range".equals(line.substring(0, colon).trim().toLowerCase(Locale.US))) {
                rangeHeader = line.substring(colon + 1).trim();
            }
        }
        String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
        // For GET /index?key=k&url=u HTTP/1.1, parts[1] is /index?key=k&url=u. A missing target or
        // a target with no query gives 400.
        int queryStart = parts.length > 1 ? parts[1].indexOf('?') : -1;
        if (queryStart < 0) {
            writeStatus(output, 400, "Bad Request");
            return false;
        }
        Map<String, List<String>> params = UrlQueryBuilder.parse(parts[1].substring(queryStart + 1));
        List<String> keys = params.get(UrlQueryBuilder.KEY);
        List<String> urls = params.get(UrlQueryBuilder.URL);
        if (keys == null || TextUtils.isEmpty(keys.get(0)) || urls == null || urls.isEmpty()) {
            writeStatus(output, 400, "Bad Request");
            return false;
        }
        String key = keys.get(0);
        url = key;

        long rangeStart = 0;
        long rangeLast = -1;
        // Only bytes=start- and bytes=start-last are used: bytes=100- gives start 100 with an open
        // end, and bytes=100-199 gives 100 to 199.
        if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
            String spec = rangeHeader.substring(6);
            int dash = spec.indexOf('-');
            try {
                rangeStart = Long.parseLong(spec.substring(0, dash).trim());
                String last = spec.substring(dash + 1).trim();
                rangeLast = last.isEmpty() ? -1 : Long.parseLong(last);
            } catch (RuntimeException e) {
                rangeHeader = null;
                rangeStart = 0;
                rangeLast = -1;
            }
        }

        cache.acquire(key);
        try {
            File file = cache.getFile(key);
            VideoInfo2 info = database.get(key);
            VideoDownloadTask download = null;
            // A download is needed when the length is not known yet or the file is still shorter
            // than the recorded length; otherwise download stays null and counts as done.
            if (info == null || file.length() < info.length) {
                download = obtainDownload(key, urls);
            }
            // Waits until the length is known, the file reaches the requested start, or the
            // download ends. download is non-null inside the loop because isDone treats null as
            // done.
            while (info == null && file.length() <= rangeStart && !isDone(download) && !isCancelled()) {
                synchronized (download.lock) {
                    download.lock.wait(WAIT_MILLIS);
                }
                info = database.get(key);
            }
            if (isCancelled()) {
                return false;
            }
            // The total is the recorded length, else the file size once the download is over, else
            // -1 for unknown.
            long total = info != null ? info.length : (isDone(download) ? file.length() : -1);
            // A zero total, or an unknown total with an empty file after the download ended, means
            // nothing was fetched.
            if (total == 0 || (total < 0 && file.length() == 0 && isDone(download))) {
                writeStatus(output, 502, "Bad Gateway");
                return false;
            }
            if (total > 0 && rangeStart >= total) {
                writeStatus(output, 416, "Range Not Satisfiable");
                return false;
            }
            long limit = Long.MAX_VALUE;
            StringBuilder headers = new StringBuilder();
            if (total > 0) {
                // With total 1000 and bytes=100-, last is 999, limit is 1000 and Content-Length is
                // 900; a requested last of 5000 is clamped to 999 the same way.
                long last = rangeLast < 0 || rangeLast >= total ? total - 1 : rangeLast;
                limit = last + 1;
                if (rangeHeader != null) {
                    headers.append("HTTP/1.1 206 Partial Content\r\n");
                    headers.append("Content-Range: bytes ").append(rangeStart).append('-').append(last)
                            .append('/').append(total).append("\r\n");
                } else {
                    headers.append("HTTP/1.1 200 OK\r\n");
                }
                headers.append("Content-Length: ").append(limit - rangeStart).append("\r\n");
            } else {
                // With an unknown total there is no Content-Length, and limit stays at
                // Long.MAX_VALUE, so the body ends only when the download ends.
                headers.append("HTTP/1.1 200 OK\r\n");
            }
            headers.append("Content-Type: ").append(info != null && info.mime != null ? info.mime : "application/octet-stream").append("\r\n");
            headers.append("Accept-Ranges: bytes\r\n");
            headers.append("Connection: close\r\n\r\n");
            output.write(headers.toString().getBytes(ProxyUtils.CHARSET));

            // The status line is already written at this point, so a later failure can only cut
            // the body short.
            return stream(output, file, download, rangeStart, limit, total);
        } finally {
            cache.release(key);
        }
    }

    /**
     * Copies [position, limit) of the cache file to the player, waiting for the download to write
     * what is not there yet. With an unknown total it copies until the download ends.
     */
    private boolean stream(OutputStream output, File file, VideoDownloadTask download, long position,
                           long limit, long total) throws IOException, InterruptedException, RandomAccessFileWrapper.FileException {
        RandomAccessFileWrapper reader = null;
        byte[] buffer = new byte[8192];
        try {
            while (position < limit) {
                if (isCancelled()) {
                    return false;
                }
                long available = file.length();
                if (available > position) {
                    if (reader == null) {
                        reader = new RandomAccessFileWrapper(file, "r");
                    }
                    // Reads at most one buffer and never past what is on disk or past limit: with
                    // position 1000, 1500 bytes on disk and limit 1200, want is 200.
                    int want = (int) Math.min(buffer.length, Math.min(available, limit) - position);
                    byte[] chunk = want == buffer.length ? buffer : new byte[want];
                    reader.seek(position);
                    int count = reader.read(chunk);
                    if (count > 0) {
                        output.write(chunk, 0, count);
                        position += count;
                    }
                    continue;
                }
                output.flush();
                if (isDone(download)) {
                    // The download may have written more just before it finished, so the file is
                    // checked once more before ending.
                    if (file.length() > position) {
                        continue;
                    }
                    output.flush();
                    // Running out of data before limit with a known total means the body was cut
                    // short, so it fails. With an unknown total, success requires that the
                    // download neither failed nor was cancelled.
                    return total < 0 && !download.isFailed() && !download.isCancelled();
                }
                // The condition is checked again under the lock so that a notify sent just before
                // this point isn't waited for; the timed wait bounds the wait in either case.
                synchronized (download.lock) {
                    if (file.length() <= position && !isDone(download)) {
                        download.lock.wait(WAIT_MILLIS);
                    }
                }
            }
            output.flush();
            return true;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private static boolean isDone(VideoDownloadTask download) {
        return download == null || download.isFinished() || download.isCancelled();
    }

    /**
     * The live download of the key: one already serving another connection, a pre-download taken
     * over from the server, or a new one run on the pool.
     */
    private VideoDownloadTask obtainDownload(String key, List<String> urls) {
        // Every lookup and update of the shared map happens under its lock, so two connections for
        // the same key end up with one download.
        synchronized (downloads) {
            VideoDownloadTask download = downloads.get(key);
            // A finished or cancelled entry is ignored and replaced, since it can't supply more
            // data.
            if (download != null && !isDone(download)) {
                return download;
            }
            // A pre-download the server holds for this key is taken over. It goes into the map but
            // not into ownDownload, so cancel leaves it alone.
            download = server.fetchPreDownloadTaskByMd5Key(key);
            if (download == null) {
                download = new VideoDownloadTask(server.okHttpClient, key, key, urls, cache, database, -1,
                        new VideoDownloadTask.TaskListener() {
                            @Override
                            public void onFinished(String finishedKey) {
                                VideoDownloadTask finished;
                                synchronized (downloads) {
                                    // Removing the entry on finish makes the next request for the
                                    // key look again, and notifyAll wakes every connection waiting
                                    // on this download.
                                    finished = downloads.remove(finishedKey);
                                }
                                if (finished != null) {
                                    synchronized (finished.lock) {
                                        finished.lock.notifyAll();
                                    }
                                }
                            }
                        });
                ownDownload = download;
                downloads.put(key, download);
                pool.execute(download);
            } else {
                downloads.put(key, download);
            }
            return download;
        }
    }

    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        // Returns null only when the stream ended before any byte of the line; a last line with no
        // newline is still returned.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), ProxyUtils.CHARSET);
    }

    private static void writeStatus(OutputStream output, int code, String reason) throws IOException {
        output.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(ProxyUtils.CHARSET));
        output.flush();
    }

    /**
     * run reports the task here after the socket is closed: complete when serve returned true, and
     * error otherwise.
     */
    interface TaskCallback {
        void onTaskComplete(SocketProxyTask task);

        void onTaskError(SocketProxyTask task);
    }
}
