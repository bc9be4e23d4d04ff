// Stand-in for the app's backend: reading questions and answers (the question page, an answer's page), following a
// question, favorites, digg and bury, deleting a question or an answer.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WendaReadRoutes {
    private static final int PAGE_SIZE = 10;
    private final Store mStore;

    private WendaReadRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        WendaReadRoutes routes = new WendaReadRoutes(server.store);
        server.route("/wendaapp/v2/question/brow/", routes::questionBrow);
        server.route("/wendaapp/v1/commit/repin/", routes::repin);
        server.route("/wendaapp/v1/cancel/invite/", request -> Shapes.ok(new JsonObject()));
        server.route("/wendaapp/v2/commit/digg/", routes::digg);
        server.route("/wendaapp/v1/commit/buryanswer/", routes::buryAnswer);
        server.route("/wendaapp/v1/commit/deletequestion/", routes::deleteQuestion);
        server.route("/wendaapp/v1/commit/deleteanswer/", routes::deleteAnswer);
        server.route("/wendaapp/v1/opanswer/comment/", routes::banComments);
        server.route("/wendaapp/v1/commit/report/", request -> FrameworkRoutes.keepReport(server.store, request,
                "item_id", "report_message") ? Shapes.ok(new JsonObject()) : Shapes.error(1, "nothing to report"));
        server.route("/wendaapp/v2/dongtai/detail/", routes::dongtaiDetail);
        server.route("/wendaapp/v2/digg/list/", routes::diggList);
        server.route("/ugc/repost/v1/list/", routes::repostList);
        server.route("/article/v2/tab_comments/", routes::dongtaiComments);
        server.route("/wendaapp/v1/commit/comment/", routes::commitComment);
        server.route("/wendaapp/v1/commit/deletecomment/", routes::deleteComment);
        server.route("/wendaapp/v1/dongtai/bury/", routes::buryDongtai);
        server.route("/wendaapp/v1/commit/canceldongtai", routes::hideDongtai);
        server.route("/wendaapp/v2/hottalk/brow/", routes::hotTalk);
        server.routePrefix("/wendaapp/v2/answer/detail/", routes::answerDetail);
        server.route("/wendaapp/v1/answer/information/", routes::answerInformation);
        server.route("/wendaapp/v1/answer/list/", routes::nextAnswers);
        server.route("/wendaapp/v1/recommend/follow/", routes::recommendFollow);
    }

    // QuestionBrowResponse: the question, a page of its answers (AnswerListInfo, paged by offset; request_type 1 the
    // folded ones, with the reasons the page's answers are folded) and the bottom toolbar's modules (icon_type 1
    // invite, 2 follow) and answer button
    private String questionBrow(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        if (question == null) {
            return Shapes.error(1, "question not found");
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        boolean folded = request.intParam("request_type", 0) == 1;
        List<String> answerIds = mStore.answerIdsOf(question, folded);
        JsonArray page = new JsonArray();
        Set<String> foldReasons = new LinkedHashSet<>();
        for (int i = offset; i < answerIds.size() && i < offset + count; i++) {
            Store.Answer answer = mStore.answers.get(answerIds.get(i));
            foldReasons.add(answer.foldReason);
            JsonObject info = new JsonObject();
            info.add("answer", Shapes.answer(mStore, answer, viewer));
            info.addProperty("cell_type", 0);
            info.addProperty("layout_type", 0);
            info.addProperty("max_lines", 6);
            info.addProperty("show_lines", 6);
            page.add(info);
        }
        JsonObject questionJson = Shapes.question(mStore, question, viewer);
        JsonArray modules = new JsonArray();
        modules.add(module(1, "Invite", "Invite", "sslocal://invite_user_list?qid=" + question.id));
        modules.add(module(2, "Follow", "Following", ""));
        JsonObject data = new JsonObject();
        data.add("question", questionJson);
        data.add("data", page);
        data.addProperty("offset", offset + page.size());
        data.addProperty("has_more", offset + page.size() < answerIds.size() ? 1 : 0);
        data.addProperty("session_id", "");
        data.add("module_list", modules);
        // the asker is offered the others to invite (1), those invited already (0) and those who answered (2) marked
        JsonArray invites = new JsonArray();
        for (Store.User user : mStore.users.values()) {
            if (viewer != null && viewer.id.equals(question.userId) && !user.id.equals(viewer.id)) {
                invites.add(WendaWriteRoutes.inviteCell(mStore, question, user, ""));
            }
        }
        data.add("invite_user_list", invites);
        data.addProperty("answer_icon_text", "Write answer");
        if (folded) {
            JsonObject reason = new JsonObject();
            reason.addProperty("title", String.join("; ", foldReasons));
            reason.addProperty("open_url", "");
            data.add("fold_reason", reason);
        }
        return Shapes.ok(data);
    }

    private static JsonObject module(int iconType, String text, String selectText, String schema) {
        JsonObject module = new JsonObject();
        module.addProperty("icon_type", iconType);
        module.addProperty("unselect_text", text);
        module.addProperty("select_text", selectText);
        module.addProperty("unselect_icon_url", "");
        module.addProperty("select_icon_url", "");
        module.addProperty("schema", schema);
        return module;
    }

    // repin_type 1 adds, 0 takes away: a question id follows the question, an answer id keeps the answer as a favorite
    private String repin(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "not logged in");
        }
        boolean add = request.intParam("repin_type", 1) == 1;
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        if (answer != null) {
            toggle(answer.repinUserIds, viewer.id, add);
        } else if (question != null) {
            toggle(question.followerIds, viewer.id, add);
        } else {
            return Shapes.error(1, "not found");
        }
        return Shapes.ok(new JsonObject());
    }

    // item_type 1 an activity, 2 an answer, 3 a comment; digg_type 1 diggs, 2 takes the digg back. Replies the
    // CommitDiggData of the item.
    private String digg(Request request) {
        Store.User viewer = mStore.userOf(request);
        String itemId = request.param("item_id", "");
        int itemType = request.intParam("item_type", 2);
        String userId = actorOf(request);
        boolean digg = request.intParam("digg_type", 1) == 1;
        Set<String> diggers;
        if (itemType == 1 && isDongtai(itemId)) {
            diggers = mStore.dongtaiDiggs.computeIfAbsent(itemId, id -> new HashSet<>());
            if (digg) {
                mStore.dongtaiBuries.getOrDefault(itemId, new HashSet<>()).remove(userId);
            }
        } else if (itemType == 3 && mStore.comments.containsKey(itemId)) {
            diggers = mStore.comments.get(itemId).diggUserIds;
        } else if (mStore.answers.containsKey(itemId)) {
            Store.Answer answer = mStore.answers.get(itemId);
            diggers = answer.diggUserIds;
            if (digg) {
                answer.buryUserIds.remove(userId);
            }
        } else {
            return Shapes.error(1, "item not found");
        }
        toggle(diggers, userId, digg);
        JsonObject data = new JsonObject();
        data.addProperty("digg_count", diggers.size());
        data.addProperty("is_digg", digg ? 1 : 0);
        if (viewer != null) {
            data.add("user", Shapes.user(viewer));
        }
        return Shapes.ok(data);
    }

    // bury_type 0 marks the answer unhelpful, 1 takes that back
    private String buryAnswer(Request request) {
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        if (answer == null) {
            return Shapes.error(1, "answer not found");
        }
        String userId = actorOf(request);
        boolean bury = request.intParam("bury_type", 0) == 0;
        toggle(answer.buryUserIds, userId, bury);
        if (bury) {
            answer.diggUserIds.remove(userId);
        }
        return Shapes.ok(new JsonObject());
    }

    // only the asker may delete a question; its answers go with it
    private String deleteQuestion(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        if (question == null) {
            return Shapes.error(1, "question not found");
        }
        if (viewer == null || !viewer.id.equals(question.userId)) {
            return Shapes.error(2, "no permission");
        }
        mStore.removeQuestion(question.id);
        return Shapes.ok(new JsonObject());
    }

    private String deleteAnswer(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        if (answer == null) {
            return Shapes.error(1, "answer not found");
        }
        if (viewer == null || !viewer.id.equals(answer.userId)) {
            return Shapes.error(2, "no permission");
        }
        mStore.removeAnswer(answer.id);
        return Shapes.ok(new JsonObject());
    }

    // op_type 0 bans comments on the answer, 1 allows them again; only its author may
    private String banComments(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        if (answer == null || viewer == null || !viewer.id.equals(answer.userId)) {
            return Shapes.error(2, "no permission");
        }
        answer.commentsBanned = request.intParam("op_type", 1) == 0;
        return Shapes.ok(new JsonObject());
    }

    // AnswerDetailData of /wendaapp/v2/answer/detail/<answer id>/: the answer and the page's wenda_extra; an
    // unknown answer is a missing resource (404)
    private String answerDetail(Request request) {
        String[] parts = request.path.split("/");
        Store.Answer answer = mStore.answers.get(parts[parts.length - 1]);
        if (answer == null) {
            return null;
        }
        Store.User viewer = mStore.userOf(request);
        Store.Question question = mStore.questions.get(answer.questionId);
        JsonObject extra = new JsonObject();
        extra.addProperty("title", question.title);
        extra.addProperty("qid", question.id);
        extra.addProperty("ansid", answer.id);
        extra.addProperty("content", answer.content);
        extra.addProperty("etag", etag(answer));
        extra.addProperty("list_schema", "sslocal://wenda_list?qid=" + question.id);
        extra.add("image_list", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("answer", Shapes.answer(mStore, answer, viewer));
        data.add("wenda_extra", extra);
        return Shapes.ok(data);
    }

    // AnswerInfo: the answer with the viewer's permissions on it; the author may edit and delete it
    private String answerInformation(Request request) {
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        if (answer == null) {
            return Shapes.error(1, "answer not found");
        }
        Store.User viewer = mStore.userOf(request);
        boolean own = viewer != null && viewer.id.equals(answer.userId);
        JsonObject perm = new JsonObject();
        perm.addProperty("can_ban_comment", own ? 1 : 0);
        perm.addProperty("can_delete_answer", own ? 1 : 0);
        perm.addProperty("can_delete_comment", own ? 1 : 0);
        perm.addProperty("can_post_answer", own ? 0 : 1);
        perm.addProperty("can_comment_answer", 1);
        perm.addProperty("can_digg_answer", 1);
        perm.addProperty("can_edit_answer", own ? 1 : 0);
        perm.addProperty("can_report", own ? 0 : 1);
        JsonObject data = new JsonObject();
        data.add("answer", Shapes.answer(mStore, answer, viewer));
        data.add("perm", perm);
        data.addProperty("etag", etag(answer));
        data.addProperty("context", "");
        data.addProperty("question_schema", "sslocal://wenda_list?qid=" + answer.questionId);
        return Shapes.ok(data);
    }

    // NextAnswerList: the other answers of the same question, after the given one
    private String nextAnswers(Request request) {
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        if (answer == null) {
            return Shapes.error(1, "answer not found");
        }
        List<String> ids = mStore.questions.get(answer.questionId).answerIds;
        JsonArray list = new JsonArray();
        for (int i = ids.indexOf(answer.id) + 1; i < ids.size(); i++) {
            JsonObject next = new JsonObject();
            next.addProperty("ansid", ids.get(i));
            next.addProperty("schema", "sslocal://answer_detail?ansid=" + ids.get(i));
            next.addProperty("show_toast", 0);
            list.add(next);
        }
        JsonObject data = new JsonObject();
        data.add("answer_list", list);
        data.addProperty("has_more", 0);
        return Shapes.ok(data);
    }

    // changes whenever the answer's text does, so the app can tell a cached detail is stale
    private static String etag(Store.Answer answer) {
        return Integer.toHexString((answer.id + answer.content).hashCode());
    }

    // DynamicDetail: {dongtai: Dynamic}
    private String dongtaiDetail(Request request) {
        String id = request.param("dongtai_id", "");
        if (!isDongtai(id)) {
            return Shapes.error(1, "activity not found");
        }
        JsonObject data = new JsonObject();
        data.add("dongtai", Shapes.dongtai(mStore, id, mStore.userOf(request)));
        return Shapes.ok(data);
    }

    // an activity is a question asked or an answer posted, until its author hides it
    private boolean isDongtai(String id) {
        return (mStore.answers.containsKey(id) || mStore.questions.containsKey(id)) && !mStore.hiddenDongtais.contains(id);
    }

    // bury_type 1 buries an activity, 2 takes that back
    private String buryDongtai(Request request) {
        String id = request.param("dongtai_id", "");
        if (!isDongtai(id)) {
            return Shapes.error(1, "activity not found");
        }
        boolean bury = request.intParam("bury_type", 1) == 1;
        toggle(mStore.dongtaiBuries.computeIfAbsent(id, key -> new HashSet<>()), actorOf(request), bury);
        if (bury) {
            mStore.dongtaiDiggs.getOrDefault(id, new HashSet<>()).remove(actorOf(request));
        }
        return Shapes.ok(new JsonObject());
    }

    // its author hides an activity: later feeds and pages leave it out
    private String hideDongtai(Request request) {
        Store.User viewer = mStore.userOf(request);
        String id = request.param("dongtai_id", "");
        Store.Answer answer = mStore.answers.get(id);
        Store.Question question = mStore.questions.get(id);
        String authorId = answer != null ? answer.userId : question != null ? question.userId : null;
        if (viewer == null || !viewer.id.equals(authorId)) {
            return Shapes.error(2, "no permission");
        }
        mStore.hiddenDongtais.add(id);
        return Shapes.ok(new JsonObject());
    }

    // the signed-in user, or a visitor by the device
    private String actorOf(Request request) {
        Store.User viewer = mStore.userOf(request);
        return viewer != null ? viewer.id : "visitor:" + request.param("device_id", "");
    }

    // SimpleListResponse<DiggData, User>: the signed-in users who digged the activity, the visitors as a count
    private String diggList(Request request) {
        Set<String> diggers = mStore.dongtaiDiggs.getOrDefault(request.param("group_id", ""), new HashSet<>());
        JsonArray users = new JsonArray();
        int anonymous = 0;
        for (String digger : diggers) {
            if (mStore.users.containsKey(digger)) {
                users.add(Shapes.user(mStore.users.get(digger)));
            } else {
                anonymous++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("user_list", users);
        data.addProperty("has_more", 0);
        data.addProperty("cursor", 0);
        data.addProperty("user_digg_count", users.size());
        data.addProperty("anonymous_digg_count", anonymous);
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.add("data", data);
        return reply.toString();
    }

    // answerlist.RecommendFollowData, asked after following userid (on a profile or an answer): the users neither
    // the asker nor userid is, whom the asker does not follow yet
    private String recommendFollow(Request request) {
        Store.User viewer = mStore.userOf(request);
        String followedId = request.param("userid", "");
        JsonArray users = new JsonArray();
        for (Store.User user : mStore.users.values()) {
            if (users.size() < PAGE_SIZE && !user.id.equals(followedId) && (viewer == null
                    || (!user.id.equals(viewer.id) && !mStore.followsOf(viewer.id).contains(user.id)))) {
                users.add(Shapes.user(user));
            }
        }
        JsonObject data = new JsonObject();
        data.add("reco_follow_users", users);
        data.addProperty("recommend_title", "People you may like");
        data.addProperty("add_friend_schema", "sslocal://add_friend");
        return Shapes.ok(data);
    }

    // PostDetailForwardResponse: the reposts of the item "id", newest first, paged by offset
    private String repostList(Request request) {
        List<Store.Share> reposts = mStore.repostsOf(request.param("id", ""));
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < reposts.size() && i < offset + count; i++) {
            Store.Share repost = reposts.get(i);
            JsonObject user = new JsonObject();
            user.add("info", Shapes.userInfo(mStore.users.get(repost.userId)));
            JsonObject json = new JsonObject();
            json.addProperty("id", Long.parseLong(repost.id));
            json.addProperty("content", repost.content);
            json.addProperty("content_rich_span", repost.richSpan);
            json.addProperty("create_time", repost.createTime);
            json.addProperty("detail_schema", "sslocal://thread_detail?tid=" + repost.id);
            json.add("user", user);
            list.add(json);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.add("reposts", list);
        reply.addProperty("total_number", reposts.size());
        reply.addProperty("has_more", offset + list.size() < reposts.size());
        reply.addProperty("offset", offset + list.size());
        return reply.toString();
    }

    // CommentListResponse of an activity's comments, newest first: {data: [{comment: {...}}], total_number, has_more}
    private String dongtaiComments(Request request) {
        Store.User viewer = mStore.userOf(request);
        List<Store.Comment> all = mStore.commentsOf(request.param("group_id", ""));
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray cells = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            JsonObject cell = new JsonObject();
            cell.add("comment", comment(all.get(i), viewer));
            cells.add(cell);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", cells);
        reply.addProperty("total_number", all.size());
        reply.addProperty("has_more", offset + cells.size() < all.size());
        return reply.toString();
    }

    private JsonObject comment(Store.Comment comment, Store.User viewer) {
        Store.User writer = mStore.users.get(comment.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", Long.parseLong(comment.id));
        json.addProperty("text", comment.text);
        json.addProperty("create_time", comment.createTime);
        json.addProperty("digg_count", comment.diggUserIds.size());
        json.addProperty("user_digg", viewer != null && comment.diggUserIds.contains(viewer.id) ? 1 : 0);
        json.addProperty("user_id", Long.parseLong(comment.userId));
        json.addProperty("user_name", writer != null ? writer.name : "");
        json.addProperty("user_profile_image_url", writer != null ? writer.avatarUrl : "");
        json.addProperty("user_verified", false);
        return json;
    }

    // a comment on an activity (item_id); replies name the comment they answer (comment_id). Replies CommentData.
    private String commitComment(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "not logged in");
        }
        String text = request.param("text", "");
        if (text.trim().isEmpty()) {
            return Shapes.error(2, "empty comment");
        }
        Store.Comment comment = mStore.addComment(viewer.id, request.param("item_id", ""), null, text, null,
                request.param("comment_id", ""));
        JsonObject commentJson = new JsonObject();
        commentJson.addProperty("comment_id", comment.id);
        commentJson.addProperty("content", comment.text);
        // CommentData's create_time is a String the row shows as it is
        commentJson.addProperty("create_time", new SimpleDateFormat("MM-dd HH:mm").format(new Date(comment.createTime * 1000L)));
        commentJson.addProperty("digg_count", 0);
        commentJson.addProperty("user_digg", 0);
        commentJson.add("user", Shapes.user(viewer));
        JsonObject data = new JsonObject();
        data.add("comment", commentJson);
        return Shapes.ok(data);
    }

    private String deleteComment(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Comment comment = mStore.comments.get(request.param("comment_id", ""));
        if (comment == null) {
            return Shapes.error(1, "comment not found");
        }
        Store.Answer answer = mStore.answers.get(comment.groupId);
        boolean own = viewer != null && (viewer.id.equals(comment.userId)
                || answer != null && viewer.id.equals(answer.userId));
        if (!own) {
            return Shapes.error(2, "no permission");
        }
        mStore.removeComment(comment.id);
        return Shapes.ok(new JsonObject());
    }

    // HotTalkBrow: answers ranked by their diggs (hot_value), the users who wrote the top ones
    private String hotTalk(Request request) {
        Store.User viewer = mStore.userOf(request);
        List<Store.Answer> answers = new ArrayList<>(mStore.answers.values());
        answers.sort(Comparator.comparingInt((Store.Answer answer) -> answer.diggUserIds.size())
                .thenComparingLong(answer -> answer.createTime).reversed());
        JsonArray ranked = new JsonArray();
        JsonArray users = new JsonArray();
        Set<String> rankedUsers = new HashSet<>();
        for (Store.Answer answer : answers) {
            Store.Question question = mStore.questions.get(answer.questionId);
            JsonObject hotTalk = new JsonObject();
            hotTalk.addProperty("id", answer.id);
            hotTalk.addProperty("title", question.title);
            hotTalk.addProperty("schema", "sslocal://answer_detail?ansid=" + answer.id);
            hotTalk.addProperty("hot_value", String.valueOf(answer.diggUserIds.size()));
            hotTalk.add("answer", Shapes.answer(mStore, answer, viewer));
            hotTalk.addProperty("max_line", 3);
            ranked.add(hotTalk);
            if (rankedUsers.add(answer.userId) && users.size() < 3) {
                users.add(Shapes.user(mStore.users.get(answer.userId)));
            }
        }
        JsonObject data = new JsonObject();
        data.add("answer_rank", ranked);
        data.add("user_rank", users);
        data.add("activity_rank", new JsonArray());
        data.addProperty("user_rank_schema", "");
        data.addProperty("activity_rank_schema", "");
        return Shapes.ok(data);
    }

    private static void toggle(Set<String> set, String id, boolean add) {
        if (add) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }
}
