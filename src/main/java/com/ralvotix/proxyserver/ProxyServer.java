/*
 * Runs a singleton local HTTP proxy on a loopback port. start spawns a thread that binds an
 * ephemeral server socket, checks it with a self-ping, then accepts connections and hands each to
 * a SocketProxyTask on the shared pool. Once the server is running, proxyUrl rewrites a source url
 * into a request against that port; otherwise it falls back to the first candidate. preDownload
 * keeps at most one live VideoDownloadTask per url key, which fetchPreDownloadTaskByMd5Key lets a
 * caller take over. setCache and setVideoProxyDB must be called before proxying or pre-downloading
 * does anything, and close is one-way.
 */
package com.ralvotix.proxyserver;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.ralvotix.proxyserver.a.ProxyCache;
import com.ralvotix.proxyserver.b.VideoInfoDatabase;
import com.ralvotix.proxyserver.c.ProxyUtils;
import com.ralvotix.proxyserver.c.UrlMd5;
import okhttp3.OkHttpClient;

public class ProxyServer {
    static final String TAG = "TAG_PROXY_" + ProxyServer.class.getSimpleName();

    private static final int STATE_NONE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_CLOSED = 2;

    private static volatile ProxyServer instance;
    /**
     * Replaced by setTimeout; tasks built afterwards pick up the new client, and tasks already
     * built keep the old one.
     */
    volatile OkHttpClient okHttpClient;

    /**
     * Only meaningful after the server thread has bound the socket; proxyUrl reads it only when
     * state is running.
     */
    private volatile int listenPort;
    /**
     * Moves from none to running, or to closed; nothing moves it back, so a closed server stays
     * closed.
     */
    private volatile int state = STATE_NONE;
    private volatile ServerSocket serverSocket;
    /**
     * Makes start a one-time call: a later call returns even if the first run failed or the server
     * closed.
     */
    private volatile boolean startInvoked;
    private volatile ProxyCache cache;
    private volatile VideoInfoDatabase videoProxyDB;

    /**
     * No core threads and a SynchronousQueue, so each submitted task runs on an idle thread or a
     * newly created one and never waits in a queue; idle threads end after 60 seconds.
     */
    private final ExecutorService pool = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("video-proxyserver-" + thread.getId());
            return thread;
        }
    });

    /**
     * Guarded by its own monitor; tasks are added by the accept loop and removed through callback
     * or cancelProxyTasks.
     */
    private final Set<SocketProxyTask> pendingProxyTasks = new HashSet<>();

    /**
     * Completion and error are handled the same way: the task is dropped from the pending set.
     */
    private final SocketProxyTask.TaskCallback callback = new SocketProxyTask.TaskCallback() {
        @Override
        public void onTaskComplete(SocketProxyTask task) {
            removeTask(task);
        }

        @Override
        public void onTaskError(SocketProxyTask task) {
            removeTask(task);
        }

        // Ends the log for the task's url once no other pending task uses it.
        private void removeTask(SocketProxyTask task) {
            synchronized (pendingProxyTasks) {
                pendingProxyTasks.remove(task);
                for (SocketProxyTask pendingTask : pendingProxyTasks) {
                    if (TextUtils.equals(task.url, pendingTask.url)) {
                        return;
                    }
                }
                ProxyLogger.end(task.url);
            }
        }
    };

    private static final String PROXY_SERVER_LOG_KEY = "proxy_server_log_key";

    private static final int BACKLOG = 50;
    private static final String LOOPBACK_HOST = "127.0.0.1";

    /**
     * Keyed by the UrlMd5 key of the source url and guarded by synchronizing on the map itself.
     */
    private final Map<String, VideoDownloadTask> preFetchTasks = new HashMap<>();

    /**
     * Starts the server-wide log and sets 10-second connect, read and write timeouts.
     */
    private ProxyServer() {
        ProxyLogger.begin(PROXY_SERVER_LOG_KEY);
        setTimeout(10000, 10000, 10000);
    }

    /**
     * Double-checked locking; it relies on instance being volatile, so no thread can see a partly
     * built server.
     */
    public static ProxyServer getInstance() {
        if (instance == null) {
            synchronized (ProxyServer.class) {
                if (instance == null)
                    instance = new ProxyServer();
            }
        }
        return instance;
    }

    /**
     * Derives a new client from HttpClientFactory's instance, so it can share that instance's
     * setup; the values are in milliseconds.
     */
    public void setTimeout(long connectTimeout, long readTimeout, long writeTimeout) {
        okHttpClient = HttpClientFactory.getInstance().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).build();
    }

    void setCache(ProxyCache cache) {
        this.cache = cache;
    }

    void setVideoProxyDB(VideoInfoDatabase videoProxyDB) {
        this.videoProxyDB = videoProxyDB;
    }

    /**
     * Returns null on empty input, and the first candidate when no cache or database has been set,
     * before anything is logged.
     */
    public String proxyUrl(String sourceUrl, String... proxyUrlCandidates) {
        if (TextUtils.isEmpty(sourceUrl) || proxyUrlCandidates == null || proxyUrlCandidates.length <= 0)
            return null;

        if (this.cache == null || this.videoProxyDB == null)
            return proxyUrlCandidates[0];

        List<String> proxyUrlList = ProxyUtils.toList(proxyUrlCandidates);

        String keyMd5 = UrlMd5.md5(sourceUrl);
        ProxyLogger.begin(keyMd5);
        ProxyLogger.record(keyMd5, 2);

        // When the server is not running, the state is logged and the url's log is closed right
        // away, since no proxy task will end it.
        if (state != STATE_RUNNING || proxyUrlList == null) {
            ProxyLogger.recordState(keyMd5, state);
            ProxyLogger.end(keyMd5);
            return proxyUrlCandidates[0];
        }

        String query = UrlQueryBuilder.build(sourceUrl, keyMd5, proxyUrlList);
        return "http://" + LOOPBACK_HOST + ":" + listenPort + "/index?" + query;
    }

    /**
     * Silently does nothing unless the server is running and both cache and database are set.
     */
    public void preDownload(String sourceUrl, String... proxyUrlCandidates) {
        if (TextUtils.isEmpty(sourceUrl) || proxyUrlCandidates == null || proxyUrlCandidates.length <= 0)
            return;

        if (state != STATE_RUNNING || cache == null || videoProxyDB == null)
            return;

        String keyMd5 = UrlMd5.md5(sourceUrl);
        VideoDownloadTask downloadTask = null;
        // Lookup and insert share one lock, so two concurrent calls for the same url create only
        // one task; execution happens outside the lock.
        synchronized (preFetchTasks) {
            VideoDownloadTask task = getPreDownloadTaskByMd5Key(keyMd5);
            if (task == null) {
                // The key is passed as both url and key, and rangeEnd -1 turns off the task's
                // range-end checks, so it downloads until the stream ends.
                downloadTask = new VideoDownloadTask(okHttpClient, keyMd5, keyMd5, ProxyUtils.toList(proxyUrlCandidates), cache, videoProxyDB, -1, null);
                preFetchTasks.put(keyMd5, downloadTask);
            }
        }

        if (downloadTask != null) {
            pool.execute(downloadTask);
        }
    }

    /**
     * Handed to ProxyUtils.execute; cancels every registered task and empties the map.
     */
    public void cancelPreDownloads() {
        ProxyUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (preFetchTasks) {
                    for (Map.Entry<String, VideoDownloadTask> entry : preFetchTasks.entrySet()) {
                        entry.getValue().cancel();
                    }
                    preFetchTasks.clear();
                }
            }
        });
    }

    public void cancelPreDownload(final String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl))
            return;

        ProxyUtils.execute(new Runnable() {
            @Override
            public void run() {
                cancelPreDownloadByMd5Key(UrlMd5.md5(sourceUrl));
            }
        });
    }

    /**
     * Removes the entry in all cases, but calls cancel only on a task that is still active.
     */
    void cancelPreDownloadByMd5Key(String md5Key) {
        if (TextUtils.isEmpty(md5Key))
            return;

        synchronized (preFetchTasks) {
            VideoDownloadTask task = preFetchTasks.remove(md5Key);
            if (task == null || task.isCancelled() || task.isFinished())
                return;

            task.cancel();
        }
    }

    /**
     * Prunes cancelled or finished entries as it finds them, so only an active task is returned;
     * the nested synchronized is reentrant.
     */
    private VideoDownloadTask getPreDownloadTaskByMd5Key(String md5Key) {
        synchronized (preFetchTasks) {
            VideoDownloadTask task = preFetchTasks.get(md5Key);
            if (task == null) {
                return null;
            } else if (task.isCancelled() || task.isFinished()) {
                preFetchTasks.remove(md5Key);
                return null;
            }
            return task;
        }
    }

    /**
     * Hands the task over: once removed from the map, cancelPreDownload no longer reaches it, and
     * a later preDownload for the key starts a new one.
     */
    VideoDownloadTask fetchPreDownloadTaskByMd5Key(String md5Key) {
        VideoDownloadTask task = null;
        synchronized (preFetchTasks) {
            task = getPreDownloadTaskByMd5Key(md5Key);
            if (task != null) {
                preFetchTasks.remove(md5Key);
            }
        }
        return task;
    }

    public void start() {
        if (startInvoked)
            return;

        startInvoked = true;

        Thread serverThread = new Thread(runnable);
        serverThread.start();
    }

    public void cancel() {
        ProxyUtils.execute(new Runnable() {
            @Override
            public void run() {
                cancelProxyTasks();
            }
        });
    }

    /**
     * Checks the state again inside the lock, so concurrent callers close the socket and pool only
     * once.
     */
    private void close() {
        if (state == STATE_CLOSED)
            return;

        synchronized (this) {
            if (state == STATE_CLOSED)
                return;

            state = STATE_CLOSED;
            ProxyUtils.closeQuietly(serverSocket);
            // Interrupts running pool threads; the pool then accepts no more tasks.
            pool.shutdownNow();

            cancelProxyTasks();

            ProxyLogger.end(PROXY_SERVER_LOG_KEY);
        }
    }

    private void cancelProxyTasks() {
        synchronized (pendingProxyTasks) {
            for (SocketProxyTask task : pendingProxyTasks) {
                task.cancel();
            }
            pendingProxyTasks.clear();
        }
    }

    // Checks that the listening socket is reachable by connecting to it from the pool.
    private boolean pingTest() {
        // The ping must be submitted before answerPing blocks in accept; otherwise no client would
        // ever connect and accept would wait forever.
        PingTask pingTask = new PingTask(LOOPBACK_HOST, listenPort);
        final Future<Boolean> future = pool.submit(pingTask);
        answerPing();
        try {
            // Blocks until PingTask returns; a false reply or any failure, including an
            // interrupted wait, closes the server.
            boolean pingSuccess = future.get();
            if (!pingSuccess) {
                Log.e(TAG, "Ping error");
                ProxyLogger.recordError(PROXY_SERVER_LOG_KEY);
                close();
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ProxyLogger.recordError(PROXY_SERVER_LOG_KEY);
            close();
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly one connection and answers "OK" only if its first line is "Ping"; reads time
     * out after 2 seconds.
     */
    private void answerPing() {
        Socket socket = null;
        try {
            socket = serverSocket.accept();
            socket.setSoTimeout(2000);
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            if ("Ping".equals(line)) {
                OutputStream output = socket.getOutputStream();
                output.write("OK\n".getBytes(ProxyUtils.CHARSET));
                output.flush();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            ProxyUtils.closeQuietly(socket);
        }
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                serverSocket = new ServerSocket(0, BACKLOG, InetAddress.getByName(LOOPBACK_HOST));
            } catch (IOException ex) {
                ex.printStackTrace();
                ProxyLogger.recordIoError(PROXY_SERVER_LOG_KEY);
                close();
                return;
            }
            listenPort = serverSocket.getLocalPort();
            // getLocalPort returns -1 when the socket is not bound.
            if (listenPort == -1) {
                ProxyLogger.recordNoPort(PROXY_SERVER_LOG_KEY);
                close();
                return;
            }

            if (!pingTest()) {
                return;
            }

            // Set only after the ping succeeds, so proxyUrl never hands out a port that failed the
            // check.
            state = STATE_RUNNING;

            try {
                // Counts accept failures over the server's whole life, not in a row: the fourth
                // failure ends the loop and closes the server.
                int accessErrorCount = 0;
                while (state == STATE_RUNNING) {
                    Socket socket;
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        ProxyLogger.recordAcceptError(PROXY_SERVER_LOG_KEY);
                        if (++accessErrorCount > 3) {
                            break;
                        }
                        continue;
                    }

                    // Connections that arrive before cache and database are set are closed right
                    // away.
                    if (cache == null || videoProxyDB == null) {
                        ProxyUtils.closeQuietly(socket);
                        continue;
                    }

                    SocketProxyTask task = new SocketProxyTask(ProxyServer.this,
                            pool, socket, cache, videoProxyDB, callback);
                    pool.execute(task);
                    // Tracked so that cancel and close can reach running tasks; callback removes
                    // each one when it ends.
                    synchronized (pendingProxyTasks) {
                        pendingProxyTasks.add(task);
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                Log.e(TAG, "proxy server crashed!");
            } finally {
                close();
            }
        }
    };

    /**
     * Connects, sends "Ping\n", and returns true only if the reply line is exactly "OK"; any
     * exception gives false.
     */
    private static final class PingTask implements Callable<Boolean> {
        private final String host;
        private final int port;

        PingTask(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public Boolean call() throws Exception {
            Socket socket = null;
            try {
                socket = new Socket(host, port);
                socket.setSoTimeout(2000);
                OutputStream output = socket.getOutputStream();
                output.write("Ping\n".getBytes(ProxyUtils.CHARSET));
                output.flush();
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                return "OK".equals(line);
            } catch (Throwable ex) {
                ex.printStackTrace();
                return false;
            } finally {
                ProxyUtils.closeQuietly(socket);
            }
        }
    }

}
