// Stand-in for the app's backend: comments on answers and the replies inside them (post, list, detail, digg,
// delete) and the emoji config.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentRoutes {
    private static final int PAGE_SIZE = 20;
    private final Store mStore;
    // diggs of visitors without a session, per comment or reply id
    private final Map<String, Integer> mAnonymousDiggs = new HashMap<>();

    private CommentRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        CommentRoutes routes = new CommentRoutes(server.store);
        server.route("/2/data/v5/post_message/", routes::postMessage);
        server.route("/2/data/post_message/", routes::postMessage);
        server.route("/article/v3/tab_comments/", routes::tabComments);
        server.route("/article/v1/tab_comments/", routes::tabComments);
        server.route("/2/comment/v3/detail/", routes::detail);
        server.route("/2/comment/v3/reply_list/", routes::replyList);
        server.route("/2/comment/v1/digg_list/", routes::diggList);
        server.route("/2/comment/v3/create_reply/", routes::createReply);
        server.route("/2/data/comment_action/", request -> routes.digg(request, request.param("comment_id", "")));
        server.route("/2/comment/v1/digg_reply/", request -> routes.digg(request, request.param("reply_id", "")));
        server.route("/2/comment/v1/delete_comment/", request -> routes.delete(request, request.param("id", ""), false));
        server.route("/2/comment/v1/delete_reply/", request -> routes.delete(request, request.param("reply_id", ""), false));
        server.route("/ugc/comment/author_action/v2/delete/", routes::authorDelete);
        server.route("/user/expression/config/", request -> Shapes.ok(new JsonObject()));
    }

    // the comment list pages and the detail read the comment's id under "id" or "comment_id"
    private static String commentIdOf(Request request) {
        return request.param("comment_id", request.param("id", ""));
    }

    private static String message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply.toString();
    }

    private static String sessionExpired() {
        JsonObject data = new JsonObject();
        data.addProperty("name", "session_expired");
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "error");
        reply.add("data", data);
        return reply.toString();
    }

    // PostMessageRequest: a comment on group_id (an answer), or a reply to reply_to_comment_id posted as a comment;
    // PostMessageResponse reads {message, data: Comment2}
    private String postMessage(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        String groupId = request.param("group_id", "");
        String text = request.param("text", "");
        if (groupId.isEmpty() || text.trim().isEmpty()) {
            return message("error");
        }
        Store.Comment comment = mStore.addComment(user.id, groupId, null, text, request.param("text_rich_span", ""),
                request.param("reply_to_comment_id", ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", comment(comment, user));
        return reply.toString();
    }

    // CommentListThread: {message, data: [{cell_type 1, comment}], has_more, total_number}, newest first, paged by
    // offset and count
    private String tabComments(Request request) {
        Store.User viewer = mStore.userOf(request);
        List<Store.Comment> all = mStore.commentsOf(request.param("group_id", ""));
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray cells = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            JsonObject cell = new JsonObject();
            cell.addProperty("cell_type", 1);
            cell.add("comment", comment(all.get(i), viewer));
            cells.add(cell);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", cells);
        reply.addProperty("has_more", offset + count < all.size());
        reply.addProperty("total_number", all.size());
        return reply.toString();
    }

    // CommentItemWrapper: {data: CommentItem}
    private String detail(Request request) {
        Store.Comment comment = mStore.comments.get(commentIdOf(request));
        if (comment == null) {
            return message("error");
        }
        Store.User viewer = mStore.userOf(request);
        JsonObject item = new JsonObject();
        item.addProperty("id", Long.parseLong(comment.id));
        item.addProperty("text", comment.text);
        item.addProperty("content_rich_span", comment.richSpan);
        item.addProperty("create_time", comment.createTime);
        item.addProperty("user_digg", isDigged(comment.diggUserIds, viewer) ? 1 : 0);
        item.addProperty("digg_count", diggCount(comment.id, comment.diggUserIds));
        item.addProperty("comment_count", comment.replyIds.size());
        item.add("user", user(comment.userId, viewer));
        JsonObject group = new JsonObject();
        group.addProperty("group_id", comment.groupId);
        group.addProperty("item_id", comment.groupId);
        Store.Answer answer = mStore.answers.get(comment.groupId);
        if (answer != null) {
            group.addProperty("title", mStore.questions.get(answer.questionId).title);
            group.addProperty("content", answer.content);
            group.addProperty("user_id", answer.userId);
        }
        item.add("group", group);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", item);
        return reply.toString();
    }

    // CommentReplyListResponse: {message, data: {has_more, total_count, offset, data: [reply], hot_comments: []}},
    // newest first
    private String replyList(Request request) {
        Store.Comment comment = mStore.comments.get(commentIdOf(request));
        if (comment == null) {
            return message("error");
        }
        Store.User viewer = mStore.userOf(request);
        List<String> replyIds = new ArrayList<>(comment.replyIds);
        java.util.Collections.reverse(replyIds);
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray replies = new JsonArray();
        for (int i = offset; i < replyIds.size() && i < offset + count; i++) {
            replies.add(reply(mStore.comments.get(replyIds.get(i)), viewer));
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Long.parseLong(comment.id));
        data.addProperty("has_more", offset + count < replyIds.size());
        data.addProperty("total_count", replyIds.size());
        data.addProperty("offset", Math.min(offset + count, replyIds.size()));
        data.add("data", replies);
        data.add("hot_comments", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply.toString();
    }

    // CommentListResponse2: {data: {total_count, anonymous_count, has_more, data: [user]}}
    private String diggList(Request request) {
        Store.Comment comment = mStore.comments.get(commentIdOf(request));
        if (comment == null) {
            return message("error");
        }
        Store.User viewer = mStore.userOf(request);
        JsonArray users = new JsonArray();
        for (String userId : comment.diggUserIds) {
            users.add(user(userId, viewer));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_count", diggCount(comment.id, comment.diggUserIds));
        data.addProperty("anonymous_count", mAnonymousDiggs.getOrDefault(comment.id, 0));
        data.addProperty("has_more", false);
        data.add("data", users);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply.toString();
    }

    // ReplyPublishThread: a reply inside comment "id", answering reply_comment_id when set;
    // CreateReplyResponse reads {message, data: {comment: reply}}
    private String createReply(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        Store.Comment parent = mStore.comments.get(request.param("id", ""));
        String content = request.param("content", "");
        if (parent == null || content.trim().isEmpty()) {
            return message("error");
        }
        String replyTo = request.param("reply_comment_id", "");
        Store.Comment reply = mStore.addComment(user.id, parent.groupId, parent.id, content,
                request.param("content_rich_span", ""), "0".equals(replyTo) ? "" : replyTo);
        JsonObject data = new JsonObject();
        data.add("comment", reply(reply, user));
        JsonObject result = new JsonObject();
        result.addProperty("message", "success");
        result.add("data", data);
        return result.toString();
    }

    // CommentDiggThread / ReplyDiggThread: action "digg" or "cancel_digg"; a visitor's digg counts anonymously
    private String digg(Request request, String id) {
        Store.Comment comment = mStore.comments.get(id);
        if (comment == null) {
            return message("error");
        }
        boolean digg = !"cancel_digg".equals(request.param("action", "digg"));
        Store.User user = mStore.userOf(request);
        if (user != null) {
            if (digg) {
                comment.diggUserIds.add(user.id);
            } else {
                comment.diggUserIds.remove(user.id);
            }
        } else {
            int anonymous = mAnonymousDiggs.getOrDefault(id, 0) + (digg ? 1 : -1);
            mAnonymousDiggs.put(id, Math.max(0, anonymous));
        }
        return message("success");
    }

    // DeleteCommentThread: only the writer deletes; the reply's data is read as {err_no, err_tips}
    private String delete(Request request, String id, boolean asAuthor) {
        Store.User user = mStore.userOf(request);
        Store.Comment comment = mStore.comments.get(id);
        if (user == null) {
            return sessionExpired();
        }
        if (comment == null) {
            return message("error");
        }
        boolean allowed = comment.userId.equals(user.id);
        if (asAuthor) {
            Store.Answer answer = mStore.answers.get(comment.groupId);
            allowed |= answer != null && answer.userId.equals(user.id);
        }
        if (!allowed) {
            JsonObject data = new JsonObject();
            data.addProperty("err_no", 1);
            data.addProperty("err_tips", "Only the writer can delete this");
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "error");
            reply.add("data", data);
            return reply.toString();
        }
        mStore.removeComment(id);
        JsonObject data = new JsonObject();
        data.addProperty("err_no", 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply.toString();
    }

    // DeleteOthersCommentThread: the answer's author removes a comment (action_type 1) or a reply (2)
    private String authorDelete(Request request) {
        String id = "2".equals(request.param("action_type", "1")) ? request.param("reply_id", "")
                : request.param("comment_id", "");
        return delete(request, id, true);
    }

    private int diggCount(String id, java.util.Set<String> diggUserIds) {
        return diggUserIds.size() + mAnonymousDiggs.getOrDefault(id, 0);
    }

    private static boolean isDigged(java.util.Set<String> diggUserIds, Store.User viewer) {
        return viewer != null && diggUserIds.contains(viewer.id);
    }

    // CommentUser: user_id, screen_name, avatar_url and the viewer's relation
    private JsonObject user(String userId, Store.User viewer) {
        Store.User user = mStore.users.get(userId);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", Long.parseLong(userId));
        json.addProperty("screen_name", user != null ? user.name : "");
        json.addProperty("name", user != null ? user.name : "");
        json.addProperty("avatar_url", user != null ? user.avatarUrl : "");
        json.addProperty("description", user != null ? user.intro : "");
        boolean following = viewer != null && mStore.followsOf(viewer.id).contains(userId);
        boolean followed = viewer != null && mStore.followsOf(userId).contains(viewer.id);
        json.addProperty("is_following", following ? 1 : 0);
        json.addProperty("is_followed", followed ? 1 : 0);
        return json;
    }

    // Comment2 (a comment of the list): text and content_rich_span must be present
    private JsonObject comment(Store.Comment comment, Store.User viewer) {
        Store.User user = mStore.users.get(comment.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", Long.parseLong(comment.id));
        json.addProperty("group_id", comment.groupId);
        json.addProperty("text", comment.text);
        json.addProperty("content_rich_span", comment.richSpan);
        json.addProperty("create_time", comment.createTime);
        json.addProperty("user_id", Long.parseLong(comment.userId));
        json.addProperty("user_name", user != null ? user.name : "");
        json.addProperty("user_profile_image_url", user != null ? user.avatarUrl : "");
        json.addProperty("digg_count", diggCount(comment.id, comment.diggUserIds));
        json.addProperty("user_digg", isDigged(comment.diggUserIds, viewer) ? 1 : 0);
        json.addProperty("reply_count", comment.replyIds.size());
        Store.Comment replyTo = mStore.comments.get(comment.replyToId);
        if (replyTo != null) {
            json.add("reply_to_comment", replyTo(replyTo));
        }
        return json;
    }

    // Comment3 (a reply): content, the writer under "user", and the viewer's own flags
    private JsonObject reply(Store.Comment reply, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Long.parseLong(reply.id));
        json.addProperty("content", reply.text);
        json.addProperty("content_rich_span", reply.richSpan);
        json.addProperty("create_time", reply.createTime);
        json.add("user", user(reply.userId, viewer));
        json.addProperty("digg_count", diggCount(reply.id, reply.diggUserIds));
        json.addProperty("user_digg", isDigged(reply.diggUserIds, viewer) ? 1 : 0);
        json.addProperty("is_owner", viewer != null && viewer.id.equals(reply.userId));
        Store.Comment replyTo = mStore.comments.get(reply.replyToId);
        if (replyTo != null) {
            json.add("reply_user", user(replyTo.userId, viewer));
            json.add("reply_to_comment", replyTo(replyTo));
        }
        return json;
    }

    // CommentReplyTo
    private JsonObject replyTo(Store.Comment comment) {
        Store.User user = mStore.users.get(comment.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", Long.parseLong(comment.id));
        json.addProperty("user_id", Long.parseLong(comment.userId));
        json.addProperty("user_name", user != null ? user.name : "");
        json.addProperty("text", comment.text);
        json.addProperty("content_rich_span", comment.richSpan);
        return json;
    }
}
