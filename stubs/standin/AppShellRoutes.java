// Stand-in for the app's backend: the home and follow feed's side calls (users to follow, following several at once, hot bars)
// and the articles of the keep notification bar.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AppShellRoutes {
    private final Store mStore;

    private AppShellRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        AppShellRoutes routes = new AppShellRoutes(server.store);
        server.route("/wendaapp/v1/follow/layer/", routes::followLayer);
        server.route("/user/relation/mfollow/", routes::followUsers);
        server.route("/wendaapp/v1/hottalk/brow/", routes::hotTalkBrow);
        server.route("/notification/feeds/", routes::notificationFeeds);
    }

    // FollowResponse: the users the viewer does not follow yet, each pre-ticked (is_choice 1); no add-friend card;
    // is_open 1 (skip the layer, show the feed) once the viewer follows someone
    private String followLayer(Request request) {
        Store.User viewer = mStore.userOf(request);
        JsonArray users = new JsonArray();
        for (Store.User user : mStore.users.values()) {
            if (viewer != null && (user.id.equals(viewer.id) || mStore.followsOf(viewer.id).contains(user.id))) {
                continue;
            }
            JsonObject cell = new JsonObject();
            cell.add("user", Shapes.user(user));
            cell.addProperty("is_choice", 1);
            users.add(cell);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.addProperty("add_insert_position", -1);
        data.addProperty("is_open", viewer != null && !mStore.followsOf(viewer.id).isEmpty() ? 1 : 0);
        return Shapes.ok(data);
    }

    // {err_no, follow_status: {user_id: 1}} for each known user of to_user_list; a visitor gets err_no 1
    private String followUsers(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "Log in first");
        }
        JsonObject status = new JsonObject();
        for (String id : request.param("to_user_list", "").split(",")) {
            String userId = id.trim();
            if (mStore.users.containsKey(userId) && !userId.equals(viewer.id)) {
                mStore.followsOf(viewer.id).add(userId);
                status.addProperty(userId, 1);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.add("follow_status", status);
        return reply.toString();
    }

    // oldhottalk.HotTalkBrow: no hot bars or hot talks are kept here
    private String hotTalkBrow(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("offset", 0);
        data.addProperty("has_more", 0);
        data.add("hot_talk_list", new JsonArray());
        data.add("hotbar_list", new JsonArray());
        return Shapes.ok(data);
    }

    // KeepArticleManager: {err_no, err_msg "success", data: [{title, author, comment, image_url, schema}]}, the newest
    // answers first, at most count of them
    private String notificationFeeds(Request request) {
        int count = request.intParam("count", 10);
        List<Store.Answer> answers = new ArrayList<>(mStore.answers.values());
        answers.sort(Comparator.comparingLong((Store.Answer answer) -> answer.createTime).reversed());
        JsonArray data = new JsonArray();
        for (int i = 0; i < answers.size() && i < count; i++) {
            Store.Answer answer = answers.get(i);
            JsonObject article = new JsonObject();
            article.addProperty("title", mStore.questions.get(answer.questionId).title);
            article.addProperty("author", mStore.users.get(answer.userId).name);
            article.addProperty("comment", mStore.commentsOf(answer.id).size());
            article.addProperty("image_url", "");
            article.addProperty("schema", "sslocal://answer_detail?ansid=" + answer.id);
            data.add(article);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.addProperty("err_msg", "success");
        reply.add("data", data);
        return reply.toString();
    }
}
