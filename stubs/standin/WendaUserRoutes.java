// Stand-in for the app's backend: the user area (a profile with its counts and lists, the message lists, recommended friends).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class WendaUserRoutes {
    private static final int PAGE_SIZE = 10;
    private final Store mStore;

    private WendaUserRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        WendaUserRoutes routes = new WendaUserRoutes(server.store);
        server.route("/wendaapp/v3/user/brow/", routes::userBrow);
        server.route("/wendaapp/v3/msg/list/", routes::msgList);
        server.route("/wendaapp/v3/notification/list/", routes::notificationList);
        server.route("/wendaapp/v2/msgfollower/list/", routes::followerList);
        server.route("/wendaapp/v2/msginvited/list/", routes::invitedList);
        server.route("/wendaapp/v1/add/friend/", routes::recommendFriends);
        server.route("/wendaapp/v1/contact/friend/", routes::contactFriends);
        server.route("/wendaapp/v1/cancel/myreddot/", routes::cancelRedDot);
        server.route("/wendaapp/v2/my/brow/", request -> routes.userFeed(request, true, false));
        server.route("/wendaapp/v2/my/questionbrow/", request -> routes.userFeed(request, false, true));
        server.route("/wendaapp/v3/dongtai/brow/", request -> routes.userFeed(request, true, true));
        server.route("/wendawap/v3/device/", routes::devicePage);
    }

    // the web page of a user's list (a plain page), other_uid 0 (or none) being the asking user: single_tab "digg" the
    // answers they digged, "collect" those they keep, "answer" their own, each linking to its answer page; "follow" the
    // users they follow, each linking to the profile
    private String devicePage(Request request) {
        String otherUid = request.param("other_uid", "0");
        Store.User user = "0".equals(otherUid) ? mStore.userOf(request) : mStore.users.get(otherUid);
        String tab = request.param("single_tab", "");
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>");
        int found = 0;
        if (user != null && "follow".equals(tab)) {
            for (String id : mStore.followsOf(user.id)) {
                Store.User followed = mStore.users.get(id);
                page.append("<p><a href=\"sslocal://profile?uid=").append(id).append("\">")
                        .append(WendaWriteRoutes.escape(followed.name)).append("</a></p>");
                found++;
            }
        } else if (user != null) {
            for (Store.Answer answer : mStore.answers.values()) {
                if ("digg".equals(tab) ? answer.diggUserIds.contains(user.id)
                        : "collect".equals(tab) ? answer.repinUserIds.contains(user.id)
                        : "answer".equals(tab) && answer.userId.equals(user.id)) {
                    page.append("<p><a href=\"sslocal://answer_detail?ansid=").append(answer.id).append("\">")
                            .append(WendaWriteRoutes.escape(mStore.questions.get(answer.questionId).title)).append("</a><br>")
                            .append(WendaWriteRoutes.escape(answer.content)).append("</p>");
                    found++;
                }
            }
        }
        if (found == 0) {
            page.append("<p>Nothing here yet</p>");
        }
        request.replyType = "text/html; charset=utf-8";
        return page.append("</body></html>").toString();
    }

    // mine.UserBrow; other_uid 0 (or none) is the asking user
    private String userBrow(Request request) throws Exception {
        Store.User viewer = mStore.userOf(request);
        String otherUid = request.param("other_uid", "0");
        Store.User user = "0".equals(otherUid) ? viewer : mStore.users.get(otherUid);
        if (user == null) {
            return Shapes.error(1, "user not found");
        }
        long diggCount = 0;
        for (Store.Answer answer : mStore.answers.values()) {
            if (answer.userId.equals(user.id)) {
                diggCount += answer.diggUserIds.size();
            }
        }
        JsonObject data = new JsonObject();
        data.add("user_info", Shapes.user(mStore, user, viewer));
        data.addProperty("follow_count", mStore.followsOf(user.id).size());
        data.addProperty("fans_count", followersOf(user.id).size());
        data.addProperty("digg_count", diggCount);
        data.addProperty("digg_schema", "sslocal://mydigg_list?other_uid=" + user.id);
        data.addProperty("favor_schema", "sslocal://my_favor_list?other_uid=" + user.id);
        data.addProperty("myanswer_schema", "sslocal://my_answer_list?other_uid=" + user.id);
        data.addProperty("draft_schema", "sslocal://mydraft_list?url="
                + URLEncoder.encode("https://api.example" + WendaWriteRoutes.DRAFT_PAGE_PATH, "UTF-8"));
        data.addProperty("invite_question_schema", "sslocal://msg_invited_list");
        data.addProperty("fans_schema", "sslocal://user_followed_list?other_uid=" + user.id);
        data.addProperty("follow_schema", "sslocal://my_following_list?other_uid=" + user.id);
        data.addProperty("show_blocked", viewer != null && !viewer.id.equals(user.id));
        // what sharing the profile sends: the user's name, intro, web profile and avatar
        JsonObject share = new JsonObject();
        share.addProperty("title", user.name);
        share.addProperty("content", user.intro);
        share.addProperty("share_url", "https://api.example/wendawap/v3/device/?other_uid=" + user.id);
        share.addProperty("image_url", user.avatarUrl);
        data.add("share_data", share);
        return Shapes.ok(data);
    }

    // message.MsgListResponse; request_type "comment" lists the others' comments on the user's answers, with the
    // aggregate rows (followers, likes, invitations, notifications), "digg" lists the likes on the user's answers
    private String msgList(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "not logged in");
        }
        List<JsonObject> likes = new ArrayList<>();
        List<JsonObject> comments = new ArrayList<>();
        for (Store.Answer answer : mStore.answers.values()) {
            if (!answer.userId.equals(viewer.id)) {
                continue;
            }
            Store.Question question = mStore.questions.get(answer.questionId);
            String title = question == null ? "" : question.title;
            String openUrl = "sslocal://answer_detail?ansid=" + answer.id;
            int index = 0;
            for (String diggUserId : answer.diggUserIds) {
                if (!diggUserId.equals(viewer.id) && mStore.users.containsKey(diggUserId)) {
                    likes.add(msgCell(mStore.users.get(diggUserId), viewer, "liked your answer", answer.content, title,
                            openUrl, answer.createTime, answer.createTime * 100 + index++));
                }
            }
            for (Store.Comment comment : mStore.commentsOf(answer.id)) {
                if (!comment.userId.equals(viewer.id) && mStore.users.containsKey(comment.userId)) {
                    comments.add(msgCell(mStore.users.get(comment.userId), viewer, "commented on your answer",
                            comment.text, title, openUrl, comment.createTime, comment.createTime));
                }
            }
        }
        boolean digg = "digg".equals(request.param("request_type", "comment"));
        JsonObject data = cursorPage(request, digg ? likes : comments, "msg_list");
        if (!digg) {
            JsonArray aggregates = new JsonArray();
            aggregates.add(aggregate("New followers", "user_followed_list", 0, followersOf(viewer.id).size()));
            aggregates.add(aggregate("Likes", "user_get_digg_list", 1, likes.size()));
            aggregates.add(aggregate("Invitations to answer", "msg_invited_list", 2, invitationsOf(viewer).size()));
            aggregates.add(aggregate("Notifications", "notification_list", 3, 0));
            data.add("aggr_list", aggregates);
        }
        return Shapes.ok(data);
    }

    // message.NotificationListResponse: an answer someone else gave to one of the user's questions
    private String notificationList(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "not logged in");
        }
        List<JsonObject> cells = new ArrayList<>();
        for (Store.Answer answer : mStore.answers.values()) {
            Store.Question question = mStore.questions.get(answer.questionId);
            if (question != null && question.userId.equals(viewer.id) && !answer.userId.equals(viewer.id)) {
                JsonObject cell = msgCell(mStore.users.get(answer.userId), viewer, "answered your question", answer.content,
                        question.title, "sslocal://answer_detail?ansid=" + answer.id, answer.createTime, answer.createTime);
                cell.addProperty("cell_type", 0);
                cell.addProperty("cell_id", answer.id);
                cells.add(cell);
            }
        }
        return Shapes.ok(cursorPage(request, cells, "noti_list"));
    }

    // message.MsgFollowerResponse for other_uid, or for the asking user
    private String followerList(Request request) {
        Store.User viewer = mStore.userOf(request);
        String uid = request.param("other_uid", viewer == null ? "" : viewer.id);
        if (!mStore.users.containsKey(uid)) {
            return Shapes.error(1, "user not found");
        }
        List<JsonObject> cells = new ArrayList<>();
        long cursor = 0;
        for (String followerId : followersOf(uid)) {
            JsonObject cell = new JsonObject();
            cell.add("user", Shapes.user(mStore, mStore.users.get(followerId), viewer));
            cell.addProperty("follow_status", viewer != null && mStore.followsOf(viewer.id).contains(followerId) ? 1 : 0);
            cell.addProperty("has_read", 1);
            cell.addProperty("cursor", ++cursor);
            cells.add(cell);
        }
        JsonObject data = cursorPage(request, cells, "follower_list");
        data.addProperty("anonymous_follower_count", 0);
        return Shapes.ok(data);
    }

    // message.MsgInvitedListResponse, paged by offset: the questions the user was invited to answer
    private String invitedList(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "not logged in");
        }
        List<JsonObject> cells = new ArrayList<>();
        for (Store.Invitation invitation : invitationsOf(viewer)) {
            Store.Question question = mStore.questions.get(invitation.questionId);
            if (question == null) {
                continue;
            }
            cells.add(msgCell(mStore.users.get(invitation.fromUserId), viewer, "invited you to answer", question.title,
                    question.title, "sslocal://wenda_list?qid=" + question.id, invitation.time, invitation.time));
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = offset; i < cells.size() && i < offset + count; i++) {
            page.add(cells.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("invited_list", page);
        data.addProperty("offset", offset + page.size());
        data.addProperty("has_more", offset + page.size() < cells.size() ? 1 : 0);
        return Shapes.ok(data);
    }

    // friends.RecommendFriendListResponse: the users the asker does not follow yet, paged by offset
    private String recommendFriends(Request request) {
        Store.User viewer = mStore.userOf(request);
        List<Store.User> candidates = new ArrayList<>();
        for (Store.User user : mStore.users.values()) {
            if (viewer == null || (!user.id.equals(viewer.id) && !mStore.followsOf(viewer.id).contains(user.id))) {
                candidates.add(user);
            }
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < candidates.size() && i < offset + count; i++) {
            JsonObject user = Shapes.user(mStore, candidates.get(i), viewer);
            user.addProperty("recommend_reason", "Answers questions you may like");
            list.add(user);
        }
        JsonObject data = new JsonObject();
        data.add("user_list", list);
        data.addProperty("recommend_title", "People you may know");
        data.addProperty("offset", offset + list.size());
        data.addProperty("has_more", offset + list.size() < candidates.size() ? 1 : 0);
        return Shapes.ok(data);
    }

    // friends.FriendUserListResponse ("contact"): the users whose mobile number is in the asker's uploaded contacts,
    // paged by offset
    private String contactFriends(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1, "not logged in");
        }
        Set<String> mobiles = mStore.contactMobiles.get(viewer.id);
        List<Store.User> friends = new ArrayList<>();
        for (Store.User user : mStore.users.values()) {
            if (mobiles != null && !user.id.equals(viewer.id) && !user.mobile.isEmpty() && mobiles.contains(user.mobile)) {
                friends.add(user);
            }
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < friends.size() && i < offset + count; i++) {
            JsonObject cell = new JsonObject();
            cell.add("user", Shapes.user(mStore, friends.get(i), viewer));
            cell.addProperty("contact_message", "In your contacts");
            list.add(cell);
        }
        JsonObject data = new JsonObject();
        data.add("contact", list);
        data.addProperty("offset", offset + list.size());
        data.addProperty("has_more", offset + list.size() < friends.size() ? 1 : 0);
        return Shapes.ok(data);
    }

    // mine.AnswerListResponse ("answers"), QuestionListResponse ("questions") or DynamicListResponse
    // ("dongtai_list": activity cells, as the follow feed's, of the questions asked and answers posted that the user
    // did not hide) of other_uid: FeedCells newest first, paged by cursor (the last cell's time; 0 starts over)
    private String userFeed(Request request, boolean answers, boolean questions) {
        Store.User viewer = mStore.userOf(request);
        String uid = request.param("other_uid", viewer == null ? "" : viewer.id);
        boolean dongtai = answers && questions;
        List<JsonObject> cells = new ArrayList<>();
        for (Store.Question question : mStore.questions.values()) {
            if (questions && question.userId.equals(uid) && !(dongtai && mStore.hiddenDongtais.contains(question.id))) {
                cells.add(dongtai ? Shapes.dongtaiCell(mStore, question.id, viewer)
                        : Shapes.questionCell(mStore, question, viewer));
            }
        }
        for (Store.Answer answer : mStore.answers.values()) {
            if (answers && answer.userId.equals(uid) && !(dongtai && mStore.hiddenDongtais.contains(answer.id))) {
                cells.add(dongtai ? Shapes.dongtaiCell(mStore, answer.id, viewer)
                        : Shapes.answerCell(mStore, answer, viewer));
            }
        }
        cells.sort(Comparator.comparingLong((JsonObject cell) -> cell.get("cursor").getAsLong()).reversed());
        long cursor = request.longParam("cursor", 0);
        int count = request.intParam("count", PAGE_SIZE);
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject cell : cells) {
            if (cursor <= 0 || cell.get("cursor").getAsLong() < cursor) {
                older.add(cell);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = 0; i < older.size() && i < count; i++) {
            page.add(older.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(dongtai ? "dongtai_list" : answers ? "answers" : "questions", page);
        data.addProperty("has_more", older.size() > page.size() ? 1 : 0);
        data.addProperty("cursor", page.size() > 0 ? cursorOf(page.get(page.size() - 1)) : cursor);
        data.addProperty("total", cells.size());
        return Shapes.ok(data);
    }

    // feed.FeedCell of a list
    private String cancelRedDot(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer != null) {
            viewer.badges.remove(request.intParam("count_type", -1));
        }
        return Shapes.ok(new JsonObject());
    }

    private List<String> followersOf(String userId) {
        List<String> followers = new ArrayList<>();
        for (String id : mStore.users.keySet()) {
            Set<String> follows = mStore.follows.get(id);
            if (follows != null && follows.contains(userId)) {
                followers.add(id);
            }
        }
        return followers;
    }

    private List<Store.Invitation> invitationsOf(Store.User user) {
        List<Store.Invitation> list = new ArrayList<>();
        for (Store.Invitation invitation : mStore.invitations) {
            if (invitation.toUserId.equals(user.id)) {
                list.add(0, invitation);
            }
        }
        return list;
    }

    // message.BaseMsgCell
    private JsonObject msgCell(Store.User from, Store.User viewer, String headline, String text, String groupTitle,
                               String openUrl, long showTime, long cursor) {
        JsonObject group = new JsonObject();
        group.addProperty("title", groupTitle);
        group.addProperty("text", groupTitle);
        group.addProperty("image_url", "");
        group.addProperty("open_url", openUrl);
        JsonObject cell = new JsonObject();
        cell.add("user", Shapes.user(mStore, from, viewer));
        cell.addProperty("headline_text", headline);
        cell.addProperty("text", text);
        cell.addProperty("open_url", openUrl);
        cell.add("group_cell", group);
        cell.addProperty("show_time", showTime);
        cell.addProperty("has_read", 1);
        cell.addProperty("cursor", cursor);
        cell.addProperty("msg_id", String.valueOf(cursor));
        cell.addProperty("msg_type", 0);
        return cell;
    }

    // message.AggregateCell
    private static JsonObject aggregate(String title, String host, int countType, int count) {
        JsonObject cell = new JsonObject();
        cell.addProperty("title", title);
        cell.addProperty("text", count > 0 ? count + " new" : "");
        cell.addProperty("image_url", "");
        cell.addProperty("open_url", "sslocal://" + host);
        cell.addProperty("count_type", countType);
        return cell;
    }

    // a CursorPage under listKey: newest first; min_cursor asks for newer cells, max_cursor for older ones, and the
    // reply names its newest cell max_cursor and its oldest min_cursor, as the app's response classes read them
    private static JsonObject cursorPage(Request request, List<JsonObject> cells, String listKey) {
        cells.sort(Comparator.comparingLong((JsonObject cell) -> cell.get("cursor").getAsLong()).reversed());
        long minCursor = request.longParam("min_cursor", 0);
        long maxCursor = request.longParam("max_cursor", 0);
        int count = request.intParam("count", PAGE_SIZE);
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject cell : cells) {
            long cursor = cell.get("cursor").getAsLong();
            if (maxCursor > 0 ? cursor < maxCursor : cursor > minCursor) {
                matched.add(cell);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = 0; i < matched.size() && i < count; i++) {
            page.add(matched.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(listKey, page);
        data.addProperty("has_more", matched.size() > page.size() ? 1 : 0);
        data.addProperty("max_cursor", page.size() > 0 ? cursorOf(page.get(0)) : minCursor);
        data.addProperty("min_cursor", page.size() > 0 ? cursorOf(page.get(page.size() - 1)) : maxCursor);
        return data;
    }

    private static long cursorOf(JsonElement cell) {
        return cell.getAsJsonObject().get("cursor").getAsLong();
    }
}
