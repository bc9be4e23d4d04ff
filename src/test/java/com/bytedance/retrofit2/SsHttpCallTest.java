package com.bytedance.retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.a_2;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SsHttpCallTest {

    interface TestApi {
        @HTTP(method = "{CUSTOM}")
        Call<String> send(@Method(value = "CUSTOM") String method, @Url String url,
                          @QueryMap(encode = true) Map<String, String> params, @Body TypedOutput body);

        @GET("/notification/feeds/")
        Call<String> feeds(@Query("count") int count, @AddCommonParam boolean addCommonParams);
    }

    private HttpServer mServer;
    private volatile String mMethod;
    private volatile String mPath;
    private volatile String mQuery;
    private volatile String mBody;

    @Before
    public void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mMethod = exchange.getRequestMethod();
                mPath = exchange.getRequestURI().getPath();
                mQuery = exchange.getRequestURI().getRawQuery();
                mBody = read(exchange.getRequestBody());
                boolean missing = mPath.startsWith("/missing/");
                byte[] reply = (missing ? "no such page" : "{\"message\":\"success\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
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
    public void customVerbCarriesQueryBodyAndCommonParamsToTheNamedServer() throws Exception {
        TestApi api = RetrofitUtils.a("https://api.example", TestApi.class);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("text", "a b&c");
        a_2 body = new a_2();
        body.a("item_id", "12");
        body.a("action", "digg");

        SsResponse<String> response = api.send("POST", "/wendaapp/v2/commit/digg/", params, body).execute();

        assertEquals("{\"message\":\"success\"}", response.body());
        assertEquals("POST", mMethod);
        assertEquals("/wendaapp/v2/commit/digg/", mPath);
        assertTrue(mQuery, mQuery.startsWith("text=a+b%26c&"));
        assertTrue(mQuery, mQuery.contains("&device_platform=android"));
        assertTrue(mQuery, mQuery.contains("&_rticket="));
        assertEquals("item_id=12&action=digg", mBody);
    }

    @Test
    public void addCommonParamFalseSendsOnlyTheMethodsParameters() throws Exception {
        TestApi api = RetrofitUtils.a("http://api.example", TestApi.class);

        api.feeds(3, false).execute();

        assertEquals("GET", mMethod);
        assertEquals("/notification/feeds/", mPath);
        assertEquals("count=3", mQuery);
    }

    @Test
    public void errorStatusReachesOnFailureAsHttpResponseException() throws Exception {
        TestApi api = RetrofitUtils.a("http://api.example", TestApi.class);
        final Throwable[] failure = new Throwable[1];
        final boolean[] responded = new boolean[1];

        api.send("GET", "/missing/page/", null, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                responded[0] = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                failure[0] = t;
            }
        });
        for (int i = 0; i < 250 && failure[0] == null && !responded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(responded[0]);
        if (!(failure[0] instanceof HttpResponseException)) {
            fail("expected HttpResponseException, got " + failure[0]);
        }
        assertEquals(404, ((HttpResponseException) failure[0]).getStatusCode());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
