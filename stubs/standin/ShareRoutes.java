// Stand-in for the app's backend: shares posted from the app's Weibo/forward editors and reposts inside the app.
package standin;

import com.google.gson.JsonObject;

public class ShareRoutes {
    private final Store mStore;
    private int mReposts;

    private ShareRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        ShareRoutes routes = new ShareRoutes(server.store);
        server.route("/2/data/share_message/", routes::shareMessage);
        server.route("/2/pgc/share_media_account/", routes::shareMessage);
        server.route("/ttdiscuss/v1/share/", routes::discussShare);
        server.route("/ugc/publish/repost/v6/commit/", routes::repost);
    }

    private static String message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply.toString();
    }

    // ShareApiThread (POST): {message}, a missing session as {message "error", data {name "session_expired"}}
    private String shareMessage(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            JsonObject data = new JsonObject();
            data.addProperty("name", "session_expired");
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "error");
            reply.add("data", data);
            return reply.toString();
        }
        return message("success");
    }

    // ShareApiThread (GET, forward to a discussion): {err_no}
    private String discussShare(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return Shapes.error(105, "session expired");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        return reply.toString();
    }

    // RepostPresenter: the repost comes back as the new thread {thread_id, content, content_rich_span, schema,
    // create_time, user}
    private String repost(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return Shapes.error(105, "session expired");
        }
        String threadId = String.valueOf(1_000_000 + ++mReposts);
        JsonObject author = new JsonObject();
        author.addProperty("user_id", user.id);
        author.addProperty("name", user.name);
        author.addProperty("avatar_url", user.avatarUrl);
        JsonObject thread = new JsonObject();
        thread.addProperty("thread_id", threadId);
        thread.addProperty("content", request.param("content", ""));
        thread.addProperty("content_rich_span", request.param("content_rich_span", ""));
        thread.addProperty("schema", "sslocal://thread_detail?tid=" + threadId);
        thread.addProperty("create_time", System.currentTimeMillis() / 1000);
        thread.add("user", author);
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.add("thread", thread);
        return reply.toString();
    }
}
