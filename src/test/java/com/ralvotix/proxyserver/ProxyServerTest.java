/*
 * Tests ProxyServer, a local HTTP proxy that streams a remote video through a disk cache. A JDK
 * HttpServer acts as the CDN and serves a fixed 300 KB byte pattern. One context serves the whole
 * file; the other honours an open-ended "Range: bytes=N-" request and records each Range header.
 * Each test builds the server through its non-public constructor, gives it a ProxyCache directory
 * and a VideoInfoDatabase, starts it, and polls proxyUrl until it returns a loopback URL. The
 * tests then check the bytes delivered, the cache file keyed by the MD5 of the source URL, the
 * stored length and MIME type, and which byte ranges reached the CDN.
 */
package com.ralvotix.proxyserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvotix.proxyserver.a.ProxyCache;
import com.ralvotix.proxyserver.b.VideoInfo2;
import com.ralvotix.proxyserver.b.VideoInfoDatabase;
import com.ralvotix.proxyserver.c.UrlMd5;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {
    private HttpServer cdn;
    private byte[] video;
    private File cacheDir;

    /**
     * A thread-safe list, because the CDN handlers run on server threads while the test reads it.
     */
    private final java.util.List<String> cdnRanges = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // 300 * 1024 = 307200 bytes.
        video = new byte[300 * 1024];
        for (int i = 0; i < video.length; i++) {
            // A varying pattern, truncated to a byte, so any shifted or misplaced offset fails the
            // array comparison.
            video[i] = (byte) (i * 31 + 7);
        }
        // Binds to loopback on an ephemeral port; a backlog of 0 leaves it at the system default.
        cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/v.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        // a cdn that honours "Range: bytes=N-" and notes the ranges asked for
        cdn.createContext("/ranged.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf records "null" when a request carries no Range header.
            cdnRanges.add(String.valueOf(range));
            // "bytes=" is 6 characters, so "bytes=102400-" parses to start 102400; only the
            // open-ended form is understood.
            int start = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            if (start > 0) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + start + "-" + (video.length - 1) + "/" + video.length);
            }
            // For start 102400 this sends 206 with "bytes 102400-307199/307200" and a 204800-byte
            // body; with no range it sends 200 and the whole file.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, video.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, start, video.length - start);
            }
        });
        cdn.start();
        // A new temporary directory per test, so no test finds another's cache files.
        cacheDir = Files.createTempDirectory("proxy-cache").toFile();
    }

    @After
    public void tearDown() {
        cdn.stop(0);
    }

    private static ProxyServer newServer() throws Exception {
        // The no-argument constructor is not public, so it is opened by reflection.
        Constructor<ProxyServer> constructor = ProxyServer.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void proxyUrlStreamsSourceThroughCache() throws Exception {
        ProxyServer server = newServer();
        // A 64 MB limit, well above the 300 KB file.
        ProxyCache cache = new ProxyCache(cacheDir, 64L * 1024 * 1024);
        VideoInfoDatabase database = new VideoInfoDatabase(RuntimeEnvironment.getApplication());
        server.setCache(cache);
        server.setVideoProxyDB(database);
        server.start();

        String source = "http://cdn.example/video/42";
        String cdnUrl = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/v.mp4";
        String proxied = null;
        // Up to 300 tries of 50 ms (about 15 s); while the server is not ready, proxyUrl returns
        // something other than a loopback URL.
        for (int i = 0; i < 300 && (proxied == null || !proxied.startsWith("http://127.0.0.1")); i++) {
            Thread.sleep(50);
            proxied = server.proxyUrl(source, cdnUrl);
        }
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:") && proxied.contains("/index?"));

        HttpURLConnection connection = (HttpURLConnection) new URL(proxied).openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                received.write(buffer, 0, count);
            }
        }
        assertArrayEquals(video, received.toByteArray());

        // The cache entry is keyed by the MD5 of the source URL, not of the CDN URL.
        String key = UrlMd5.md5(source);
        assertArrayEquals(video, Files.readAllBytes(cache.getFile(key).toPath()));
        VideoInfo2 info = database.get(key);
        assertNotNull(info);
        // The stored length is the full 307200 bytes.
        assertEquals(video.length, info.length);
        assertEquals("video/mp4", info.mime);
    }

    @Test
    public void emptySourceOrNoCandidatesGivesNull() throws Exception {
        ProxyServer server = newServer();
        // An empty source gives null even with a candidate, and a source with no candidates also
        // gives null.
        assertNull(server.proxyUrl("", "http://cdn.example/a.mp4"));
        assertNull(server.proxyUrl("http://cdn.example/a"));
    }

    @Test
    public void serverNotRunningGivesFirstCandidate() throws Exception {
        ProxyServer server = newServer();
        server.setCache(new ProxyCache(cacheDir, 1024));
        server.setVideoProxyDB(new VideoInfoDatabase(RuntimeEnvironment.getApplication()));
        // Before start, proxyUrl falls back to the first candidate unchanged.
        assertEquals("http://cdn.example/a.mp4",
                server.proxyUrl("http://cdn.example/a", "http://cdn.example/a.mp4", "http://cdn.example/b.mp4"));
    }

    @Test
    public void aByteRangeIsServedFromTheDiskCacheAndOnlyTheMissingPartIsFetched() throws Exception {
        ProxyServer server = newServer();
        ProxyCache cache = new ProxyCache(cacheDir, 64L * 1024 * 1024);
        VideoInfoDatabase database = new VideoInfoDatabase(RuntimeEnvironment.getApplication());
        server.setCache(cache);
        server.setVideoProxyDB(database);
        String source = "http://cdn.example/video/43";
        String key = UrlMd5.md5(source);
        // the first 100 KB are on disk from an earlier play
        int cached = 100 * 1024;
        Files.write(cache.getFile(key).toPath(), java.util.Arrays.copyOf(video, cached));
        // The database already records the full 307200-byte length, although only 102400 bytes are
        // on disk.
        database.put(new VideoInfo2(key, "video/mp4", video.length));
        server.start();

        String cdnUrl = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/ranged.mp4";
        String proxied = null;
        for (int i = 0; i < 300 && (proxied == null || !proxied.startsWith("http://127.0.0.1")); i++) {
            Thread.sleep(50);
            proxied = server.proxyUrl(source, cdnUrl);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(proxied).openConnection();
        // Asks for bytes 51200 through 204799 inclusive, 153600 bytes. The first 51200 of them
        // (offsets 51200 to 102399) are already cached; the rest lie beyond the cache.
        connection.setRequestProperty("Range", "bytes=51200-204799");
        assertEquals(206, connection.getResponseCode());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                received.write(buffer, 0, count);
            }
        }

        // copyOfRange's end is exclusive, so 204800 matches the inclusive end 204799.
        assertArrayEquals(java.util.Arrays.copyOfRange(video, 51200, 204800), received.toByteArray());
        // Exactly one CDN request, starting where the cache ends (102400), rather than at 0 or at
        // the requested 51200.
        assertEquals(java.util.Collections.singletonList("bytes=" + cached + "-"), cdnRanges);
    }
}
