// Stand-in for the app's backend: a small in-memory HTTP server on 127.0.0.1 answering the paths the app's jobs call.
// Each area class registers its paths in the constructor below; a path is one route(path, handler) call.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public final Store store = new Store();
    // the newmedia part's routes, for tests to grant JS calls and read uploads
    public NewmediaRoutes newmedia;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    // paths with an id inside (e.g. /wendaapp/v2/answer/detail/<id>/), matched by their start
    private final Map<String, Route> mPrefixRoutes = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this::serve);
        FeedRoutes.register(this);
        AppShellRoutes.register(this);
        BadgeRoutes.register(this);
        WendaUserRoutes.register(this);
        WendaWriteRoutes.register(this);
        AccountRoutes.register(this);
        WendaReadRoutes.register(this);
        FrameworkRoutes.register(this);
        CommentRoutes.register(this);
        NewmediaRoutes.register(this);
        ShareRoutes.register(this);
        VideoRoutes.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public void routePrefix(String pathStart, Route route) {
        mPrefixRoutes.put(pathStart, route);
    }

    private Route routeOf(String path) {
        Route route = mRoutes.get(path);
        if (route == null) {
            for (Map.Entry<String, Route> entry : mPrefixRoutes.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return route;
    }

    // requests are served one at a time on the server's thread, so routes need no locking of the store
    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        Request request = null;
        try {
            request = new Request(exchange);
            Route route = routeOf(request.path);
            if (route == null) {
                System.err.println("standin: no route for " + request.method + " " + request.path);
            }
            reply = route == null ? null : route.answer(request);
            if (reply == null) {
                status = 404;
                reply = Shapes.error(404, "not found: " + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Shapes.error(500, String.valueOf(e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", request != null ? request.replyType : "application/json; charset=utf-8");
        if (request != null) {
            for (String cookie : request.replyCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
