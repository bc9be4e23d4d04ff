// Stand-in for the app's backend: shares posted from the app's Weibo/forward editors and reposts inside the app.
package standin;

import com.google.gson.JsonObject;

public class ShareRoutes {
    private final Store mStore;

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

    // ShareApiThread (POST): the share of group_id to platform (forward_to) with the text written (text or
    // forward_content) is kept; {message}, a missing session as {message "error", data {name "session_expired"}}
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
        String platform = request.param("platform", request.param("forward_to", ""));
        if (platform.isEmpty()) {
            return message("error");
        }
        mStore.addShare(user.id, request.param("group_id", request.param("item_id", "")), platform,
                request.param("text", request.param("forward_content", "")), "");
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

    // RepostPresenter: the repost of opt_id (or, without one, of fw_id) is kept and comes back as the new thread
    // {thread_id, content, content_rich_span, schema, create_time, user}; with repost_to_comment 1 its text is also
    // posted as a comment on the item, and the reply carries that comment
    private String repost(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return Shapes.error(105, "session expired");
        }
        String optId = request.param("opt_id", "0");
        Store.Share repost = mStore.addShare(user.id, "0".equals(optId) ? request.param("fw_id", "") : optId, "",
                request.param("content", ""), request.param("content_rich_span", ""));
        String threadId = repost.id;
        JsonObject author = new JsonObject();
        author.addProperty("user_id", user.id);
        author.addProperty("name", user.name);
        author.addProperty("avatar_url", user.avatarUrl);
        JsonObject thread = new JsonObject();
        thread.addProperty("thread_id", threadId);
        thread.addProperty("content", repost.content);
        thread.addProperty("content_rich_span", repost.richSpan);
        thread.addProperty("schema", "sslocal://thread_detail?tid=" + threadId);
        thread.addProperty("create_time", repost.createTime);
        thread.add("user", author);
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.add("thread", thread);
        if (request.intParam("repost_to_comment", 0) == 1) {
            reply.add("comment", comment(mStore.addComment(user.id, repost.itemId, null, repost.content,
                    repost.richSpan, null), user));
        }
        return reply.toString();
    }

    // CommentRepostEntity under "raw_data": the comment_base, its writer a TTUser (the writer's own relation and
    // block flags, and the new comment's action counts, all 0)
    private static JsonObject comment(Store.Comment comment, Store.User user) {
        JsonObject writer = new JsonObject();
        writer.add("info", Shapes.userInfo(user));
        writer.add("relation", new JsonObject());
        writer.add("block", new JsonObject());
        JsonObject base = new JsonObject();
        base.addProperty("id", Long.parseLong(comment.id));
        base.addProperty("content", comment.text);
        base.addProperty("content_rich_span", comment.richSpan);
        base.addProperty("create_time", comment.createTime);
        base.addProperty("detail_schema", "sslocal://comment_detail?comment_id=" + comment.id);
        base.add("action", new JsonObject());
        base.add("user", writer);
        JsonObject rawData = new JsonObject();
        rawData.add("comment_base", base);
        JsonObject json = new JsonObject();
        json.add("raw_data", rawData);
        return json;
    }
}
