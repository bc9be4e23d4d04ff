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

    @Before
    public void setUp() throws Exception {
        video = new byte[300 * 1024];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31 + 7);
        }
        cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/v.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        cdn.start();
        cacheDir = Files.createTempDirectory("proxy-cache").toFile();
    }

    @After
    public void tearDown() {
        cdn.stop(0);
    }

    private static ProxyServer newServer() throws Exception {
        Constructor<ProxyServer> constructor = ProxyServer.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void proxyUrlStreamsSourceThroughCache() throws Exception {
        ProxyServer server = newServer();
        ProxyCache cache = new ProxyCache(cacheDir, 64L * 1024 * 1024);
        VideoInfoDatabase database = new VideoInfoDatabase(RuntimeEnvironment.getApplication());
        server.setCache(cache);
        server.setVideoProxyDB(database);
        server.start();

        String source = "http://cdn.example/video/42";
        String cdnUrl = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/v.mp4";
        String proxied = null;
        for (int i = 0; i < 100 && (proxied == null || !proxied.startsWith("http://127.0.0.1")); i++) {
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

        String key = UrlMd5.md5(source);
        assertArrayEquals(video, Files.readAllBytes(cache.getFile(key).toPath()));
        VideoInfo2 info = database.get(key);
        assertNotNull(info);
        assertEquals(video.length, info.length);
        assertEquals("video/mp4", info.mime);
    }

    @Test
    public void emptySourceOrNoCandidatesGivesNull() throws Exception {
        ProxyServer server = newServer();
        assertNull(server.proxyUrl("", "http://cdn.example/a.mp4"));
        assertNull(server.proxyUrl("http://cdn.example/a"));
    }

    @Test
    public void serverNotRunningGivesFirstCandidate() throws Exception {
        ProxyServer server = newServer();
        server.setCache(new ProxyCache(cacheDir, 1024));
        server.setVideoProxyDB(new VideoInfoDatabase(RuntimeEnvironment.getApplication()));
        assertEquals("http://cdn.example/a.mp4",
                server.proxyUrl("http://cdn.example/a", "http://cdn.example/a.mp4", "http://cdn.example/b.mp4"));
    }
}
