/*
 * Tests the websocket channel service, which delivers server frames to registered app components.
 * The first test starts a one-shot local WebSocket server and binds the service under Robolectric.
 * It registers an app through WsAppManager and waits for the frame to arrive as a started-service
 * intent. The second test drives the service directly with handleMsg and onMessage. It checks that
 * frames are dropped with no apps, and dropped for a service number no app accepts. Settings live
 * in a map served by a WsDepend set in setUp. WsAppManager's adapter flag is reset there because
 * the manager outlives each test's Application.
 */
package com.bytedance.common.wschannel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.newmedia.wschannel.WsAppManager;
import com.bytedance.common.newmedia.wschannel.WsDepend;
import com.bytedance.common.newmedia.wschannel.WsGlobalState;
import com.bytedance.common.newmedia.wschannel.model.WsApi;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.common.wschannel.model.SsWsApp;
import com.bytedance.common.wschannel.model.WsChannelProtocol;
import com.bytedance.common.wschannel.model.WsComponent;
import com.google.protobuf.ByteString;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WsChannelServiceTest {
    /**
     * Component class name the registered app asks frames to be delivered to; delivery is checked
     * by this class name.
     */
    private static final String RECEIVER = "com.example.PushReceiverService";
    /**
     * Backs the Settings returned by the WsDepend, so tests can preset frontier options and read
     * back what the service writes, such as ws_apps.
     */
    private final Map<String, Object> settings = new HashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // WsAppManager is process-wide and outlasts a test's Application: its channel adapter may still wait on a
        // binding made for an earlier test's Application, so it is loaded afresh, as in the app's single process
        Field adapterLoaded = WsAppManager.class.getDeclaredField("mAdapterLoaded");
        adapterLoaded.setAccessible(true);
        adapterLoaded.set(WsAppManager.getInstance(), false);
        app = RuntimeEnvironment.getApplication();
        WsGlobalState.setWsDepend(new WsDepend() {
            @Override
            public String getAppKey() {
                return "wenda";
            }

            @Override
            public int getPid() {
                return 13;
            }

            @Override
            public String bytesToString(byte[] data) {
                // Returns only the byte count, which keeps binary frames out of log text.
                return String.valueOf(data.length);
            }

            @Override
            public Settings getSettings(Context context) {
                return new Settings() {
                    @Override
                    public String getString(String key, String defValue) {
                        Object v = settings.get(key);
                        // A key stored under another type reads as missing, so the default comes
                        // back.
                        return v instanceof String ? (String) v : defValue;
                    }

                    @Override
                    public int getInt(String key, int defValue) {
                        Object v = settings.get(key);
                        return v instanceof Integer ? (Integer) v : defValue;
                    }

                    @Override
                    public void putString(String key, String value) {
                        settings.put(key, value);
                    }
                };
            }

            @Override
            public Uri getSettingsUri(Context context, String key, Class<?> type) {
                return Uri.parse("content://test.wschannel/" + key);
            }
        });
    }

    /**
     * Builds a serialized protocol frame with fixed seqid, logid and one header k=v, so the tests
     * can check that headers and payload survive delivery.
     */
    private static byte[] frame(int service, int method, String payload) {
        return WsChannelProtocol.Frame.newBuilder().setSeqid(1).setLogid(77).setService(service).setMethod(method)
                .addHeaders(WsChannelProtocol.Frame.ExtendedEntry.newBuilder().setKey("k").setValue("v").build())
                .setPayloadEncoding("none").setPayloadType("text")
                .setPayload(ByteString.copyFromUtf8(payload)).build().toByteArray();
    }

    /**
     * Each round drains the main looper, then empties the queue of started-service intents looking
     * for the payload action. Other intents are discarded, and null comes back once the real-time
     * deadline passes.
     */
    private Intent waitForPayloadIntent(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if ("com.bytedance.article.wschannel.receive.payload".equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void registeredAppGetsFramesFromFrontier() throws Exception {
        Frontier frontier = new Frontier(frame(5, 1, "hello"));
        settings.put("frontier_enabled", 1);
        // The frontier URL list is a JSON array string naming the local server's random port.
        settings.put("frontier_urls", new JSONArray().put("ws://127.0.0.1:" + frontier.port() + "/ws").toString());
        WsChannelService service = Robolectric.buildService(WsChannelService.class).create().get();
        // Binding to the service's component in this Application returns this service's binder, so
        // registration reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WsChannelService.class), service.onBind(new Intent()));

        Map<String, String> params = new HashMap<>();
        params.put("app_id", "13");
        params.put("device_id", "42");
        params.put("install_id", "7");
        params.put("component", RECEIVER);
        // accept_apis limits the app to service 5, method 1, which matches the frame the server
        // sends.
        params.put("accept_apis", "[{\"service\":5,\"method\":1}]");
        WsAppManager.getInstance().registerWsApp(app, params);

        Intent delivered = waitForPayloadIntent(5000);
        assertNotNull("frame delivered to the app's component", delivered);
        assertEquals(RECEIVER, delivered.getComponent().getClassName());
        WsChannelMsg msg = delivered.getParcelableExtra("payload");
        assertEquals(5, msg.getService());
        assertEquals("hello", new String(msg.getPayload(), StandardCharsets.UTF_8));
        assertEquals("v", msg.getMsgHeaders().get(0).getValue());
        // The server's request line carries the registration's query, so device_id shows that the
        // connection used the registered parameters.
        assertTrue(frontier.requestLine.contains("device_id=42"));
        // Registration is persisted as JSON under the ws_apps setting.
        assertTrue(((String) settings.get("ws_apps")).contains("\"device_id\":\"42\""));
        frontier.close();
        service.onDestroy();
    }

    @Test
    public void framesGoOnlyToAppsAcceptingThemAndAreDroppedWithoutApps() throws Exception {
        WsChannelService service = Robolectric.buildService(WsChannelService.class).create().get();

        // With no registered app, a frame produces no intent within 300 ms.
        service.onMessage(frame(5, 1, "nobody"));
        assertNull(waitForPayloadIntent(300));

        WsApi api = new WsApi();
        api.setService(5);
        api.setMethod(1);
        SsWsApp wsApp = new SsWsApp(13, "42", "7", Collections.singletonList(
                new WsComponent(new ComponentName(app.getPackageName(), RECEIVER), Collections.singletonList(api))));
        // A message with what 0 carrying an SsWsApp under ws_app registers the app directly,
        // bypassing WsAppManager and binding.
        Message register = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putParcelable("ws_app", wsApp);
        register.setData(data);
        service.handleMsg(register);

        // Service 6 is not among the app's accepted APIs, so this frame is dropped.
        service.onMessage(frame(6, 1, "other service"));
        assertNull(waitForPayloadIntent(300));
        service.onMessage(frame(5, 1, "mine"));
        Intent delivered = waitForPayloadIntent(2000);
        assertNotNull(delivered);
        WsChannelMsg msg = delivered.getParcelableExtra("payload");
        assertEquals("mine", new String(msg.getPayload(), StandardCharsets.UTF_8));
        service.onDestroy();
    }

    /** The frontier server (a host not rebuilt): accepts one WebSocket client and sends it one binary frame. */
    private static class Frontier {
        /**
         * Port 0 picks a free local port, which port() then reports to the test.
         */
        private final ServerSocket serverSocket = new ServerSocket(0);
        /**
         * Written on the server thread and read on the test thread, so volatile makes the
         * handshake's first line visible to the assertions.
         */
        volatile String requestLine = "";
        private Socket socket;

        Frontier(final byte[] message) throws Exception {
            Thread thread = new Thread(() -> {
                try {
                    socket = serverSocket.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    requestLine = in.readLine();
                    String key = null;
                    String line;
                    // Reads header lines up to the blank line that ends the HTTP request, keeping
                    // the client's WebSocket key.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        if (line.startsWith("Sec-WebSocket-Key:")) {
                            key = line.substring("Sec-WebSocket-Key:".length()).trim();
                        }
                    }
                    // The accept value is the Base64 SHA-1 of the client key joined with the fixed
                    // string the WebSocket handshake appends; the client rejects the upgrade if it
                    // does not match.
                    String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    // 0x82 starts a final, unfragmented binary frame.
                    out.write(0x82);
                    // A single length byte with no mask bit only holds payloads under 126 bytes,
                    // so frames passed in must stay that small.
                    out.write(message.length);
                    out.write(message);
                    out.flush();
                    // Reading until end of stream keeps the socket open until the client closes it
                    // or close() is called.
                    while (socket.getInputStream().read() != -1) {
                        // keep the connection until the client goes
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not keep the JVM alive if a test ends while the server still
            // waits.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        /**
         * Closing the server socket alone would leave an accepted connection open, so the client
         * socket is closed too when one exists.
         */
        void close() throws Exception {
            serverSocket.close();
            if (socket != null) {
                socket.close();
            }
        }
    }
}
