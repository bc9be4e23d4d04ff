/*
 * Runs a local HTTP server on a free loopback port and checks NetworkUtils.executeGet against it.
 * A request whose path is /ok/ gets 200 with a small JSON body, and any other path gets 500 with a
 * plain body. The server's address goes into the wenda.server system property before each test and
 * is cleared after. The tests expect this server's replies even though their URLs name another
 * host, so they rely on that property to route requests here.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private HttpServer mServer;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which getAddress reads back when the property
        // is set.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the exact path /ok/ succeeds; /broken/ and every other path take the 500
                // branch.
                boolean ok = exchange.getRequestURI().getPath().equals("/ok/");
                byte[] body = (ok ? "{\"message\":\"success\"}" : "broken").getBytes("UTF-8");
                // The body length is sent with the headers before the body is written, and closing
                // the stream ends the exchange.
                exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        System.setProperty("wenda.server", "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("wenda.server");
        mServer.stop(0);
    }

    @Test
    public void returnsBodyOfSuccessfulGet() throws Exception {
        assertEquals("{\"message\":\"success\"}", NetworkUtils.executeGet(4096, "http://api.example/ok/", false, false));
    }

    @Test
    public void throwsHttpResponseExceptionWithStatusOnServerError() throws Exception {
        try {
            NetworkUtils.executeGet(4096, "http://api.example/broken/", false, false);
            // Reached only if executeGet returns normally; a 500 has to surface as an
            // HttpResponseException carrying that status.
            fail("expected HttpResponseException");
        } catch (HttpResponseException e) {
            assertEquals(500, e.getStatusCode());
        }
    }
}
