// Stand-in for the app's backend: the writing area (ask or edit a question, post or edit an answer, answer drafts,
// image upload, question search and invitations to answer).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WendaWriteRoutes {
    // the web page of the user's answer drafts (the mine tab's draft_schema opens it)
    static final String DRAFT_PAGE_PATH = "/wendawap/v1/mydraft/";
    private static final int PAGE_SIZE = 10;
    private final Store mStore;
    // user id -> question id -> the answer draft as the app sent it
    private final Map<String, Map<String, JsonObject>> mDrafts = new HashMap<>();
    private long mLastImage = 0;

    private WendaWriteRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        WendaWriteRoutes routes = new WendaWriteRoutes(server.store);
        server.route("/wendaapp/v2/question/association/", routes::newQuestionAssociation);
        server.route("/wendaapp/v1/question/association/", routes::questionAssociation);
        server.route("/wendaapp/v1/question/checktitle/", routes::checkTitle);
        server.route("/wendaapp/v1/commit/postquestion/", routes::postQuestion);
        server.route("/wendaapp/v1/commit/editquestion/", routes::editQuestion);
        server.route("/wenda/v1/upload/image/", routes::uploadImage);
        server.route("/wendaapp/v1/commit/postanswer/", routes::postAnswer);
        server.route("/wendaapp/v1/commit/editanswer/", routes::editAnswer);
        server.route("/wenda/v1/answer/raw/", routes::rawAnswer);
        server.route("/wenda/v1/original/permission/", routes::originalPermission);
        server.route("/wenda/v1/post/draft/", routes::saveDraft);
        server.route("/wenda/v1/fetch/answerdraft/", routes::fetchDraft);
        server.route("/wenda/v1/delete/draft/", routes::deleteDraft);
        server.route(DRAFT_PAGE_PATH, routes::draftPage);
        server.route("/wendaapp/v2/search/brow/", routes::searchPage);
        server.route("/wendaapp/v1/invite/userlist/", routes::inviteUserList);
        server.route("/wendaapp/v1/commit/inviteuser/", routes::inviteUser);
        server.route("/wendaapp/v1/invite/search/", routes::inviteSearch);
        server.route("/wendaapp/v1/invite/myfollow/", routes::inviteMyFollow);
    }

    // search.NewQuestionAssociationResponse: questions whose title shares a word with the typed title
    private String newQuestionAssociation(Request request) {
        Store.User viewer = mStore.userOf(request);
        String title = request.param("title", "");
        JsonArray result = new JsonArray();
        for (Store.Question question : matching(title)) {
            JsonObject item = new JsonObject();
            item.add("question", Shapes.question(mStore, question, viewer));
            if (!question.answerIds.isEmpty()) {
                item.add("answer", Shapes.answer(mStore, mStore.answers.get(question.answerIds.get(0)), viewer));
            }
            item.add("question_title", new JsonArray());
            result.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        data.addProperty("title", title);
        data.addProperty("max_line", 2);
        return Shapes.ok(data);
    }

    // search.QuestionAssociationResponse
    private String questionAssociation(Request request) {
        Store.User viewer = mStore.userOf(request);
        String title = request.param("title", "");
        JsonArray list = new JsonArray();
        for (Store.Question question : matching(title)) {
            list.add(Shapes.question(mStore, question, viewer));
        }
        JsonObject data = new JsonObject();
        data.add("question_list", list);
        data.addProperty("title", title);
        return Shapes.ok(data);
    }

    // question.QuestionCheckTitleData: similar_question is another question with the same title
    private String checkTitle(Request request) {
        Store.User viewer = mStore.userOf(request);
        String title = request.param("title", "").trim();
        String qid = request.param("qid", "");
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        for (Store.Question question : mStore.questions.values()) {
            if (!question.id.equals(qid) && question.title.trim().equalsIgnoreCase(title)) {
                data.add("similar_question", Shapes.question(mStore, question, viewer));
                break;
            }
        }
        return Shapes.ok(data);
    }

    // question.PostQuestionResponse: the new question is listed in the feed and can be opened by its schema
    private String postQuestion(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        String title = request.param("title", "").trim();
        if (title.isEmpty()) {
            return Shapes.error(1, "The question is empty");
        }
        Store.Question question = mStore.addQuestion(viewer.id, title, request.param("content", ""),
                listOf(request.param("concern_ids", "")));
        question.imageUris.addAll(listOf(request.param("pic_list", "")));
        JsonObject data = new JsonObject();
        data.addProperty("qid", question.id);
        data.addProperty("schema", "sslocal://wenda_list?qid=" + question.id);
        return Shapes.ok(data);
    }

    // question.EditQuestionResponse; only the asker may edit
    private String editQuestion(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        // TiWenPresenter.submitQuestion sends the question's id under an empty name
        Store.Question question = mStore.questions.get(request.param("qid", request.param("", "")));
        if (question == null || !question.userId.equals(viewer.id)) {
            return Shapes.error(1, "The question cannot be edited");
        }
        question.title = request.param("title", question.title).trim();
        question.text = request.param("content", question.text);
        question.imageUris.clear();
        question.imageUris.addAll(listOf(request.param("pic_list", "")));
        JsonObject data = new JsonObject();
        data.addProperty("schema", "sslocal://wenda_list?qid=" + question.id);
        return Shapes.ok(data);
    }

    // read by ImageUploadTask: {"message": "success", "data": {"web_uri"}}
    private String uploadImage(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("web_uri", "wenda-image/" + (++mLastImage) + "-" + request.fileBytes);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.addProperty("err_no", 0);
        reply.add("data", data);
        return reply.toString();
    }

    // answer.PostAnswerResponse: the answer shows in its question and in the user's answers
    private String postAnswer(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        String qid = request.param("qid", "");
        if (!mStore.questions.containsKey(qid)) {
            return Shapes.error(1, "The question does not exist");
        }
        String content = request.param("content", "");
        if (content.trim().isEmpty()) {
            return Shapes.error(1, "The answer is empty");
        }
        Store.Answer answer = mStore.addAnswer(viewer.id, qid, content);
        draftsOf(viewer).remove(qid);
        JsonObject data = new JsonObject();
        data.add("answer", Shapes.answer(mStore, answer, viewer));
        return Shapes.ok(data);
    }

    // answer.EditAnswerResponse; only the author may edit; the editor opens its answer_schema, whose type "new" has the
    // answer page fetch the edited answer instead of showing its cached copy
    private String editAnswer(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        if (answer == null || !answer.userId.equals(viewer.id)) {
            return Shapes.error(1, "The answer cannot be edited");
        }
        answer.content = request.param("content", answer.content);
        JsonObject edited = Shapes.answer(mStore, answer, viewer);
        edited.addProperty("answer_schema", edited.get("answer_schema").getAsString() + "&type=new");
        JsonObject data = new JsonObject();
        data.add("answer", edited);
        return Shapes.ok(data);
    }

    // editor.mode.WDAnswerRawResponse: the stored text of an answer, for editing it
    private String rawAnswer(Request request) {
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        JsonObject reply = new JsonObject();
        if (answer == null) {
            reply.addProperty("err_no", 1);
            reply.addProperty("err_tips", "The answer does not exist");
            return reply.toString();
        }
        reply.addProperty("err_no", 0);
        reply.addProperty("err_tips", "");
        reply.addProperty("content", answer.content);
        reply.addProperty("is_ban_comment", answer.commentsBanned ? 1 : 0);
        return reply.toString();
    }

    // editor.original.OriginalPermission: no one here may declare answers original
    private String originalPermission(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("can_show_original", 0);
        data.addProperty("word_limit", 0);
        return Shapes.ok(data);
    }

    // the app posts the draft's fields; the fetch reply is draft.WDFetchAnswerDraftResponse {err_no, answer}
    private String saveDraft(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        String qid = request.param("qid", "");
        Store.Question question = mStore.questions.get(qid);
        JsonObject draft = new JsonObject();
        draft.addProperty("qid", qid);
        draft.addProperty("question_title", question == null ? "" : question.title);
        draft.addProperty("draft", request.param("content", ""));
        draft.addProperty("answer_type", request.intParam("answer_type", 0));
        draft.addProperty("modify_time", System.currentTimeMillis() / 1000);
        draft.addProperty("schema", "sslocal://wenda_list?qid=" + qid);
        draftsOf(viewer).put(qid, draft);
        return Shapes.ok(new JsonObject());
    }

    private String fetchDraft(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        JsonObject draft = draftsOf(viewer).get(request.param("qid", ""));
        if (draft == null) {
            return Shapes.error(1, "No draft");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.addProperty("err_tips", "");
        reply.add("answer", draft);
        return reply.toString();
    }

    private String deleteDraft(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer != null) {
            draftsOf(viewer).remove(request.param("qid", ""));
        }
        return Shapes.ok(new JsonObject());
    }

    // a plain page: each draft of the signed-in user, newest first, its question linking to the answer editor
    private String draftPage(Request request) {
        Store.User viewer = mStore.userOf(request);
        List<JsonObject> drafts = new ArrayList<>(viewer == null ? new ArrayList<>() : draftsOf(viewer).values());
        drafts.sort(Comparator.comparingLong((JsonObject draft) -> draft.get("modify_time").getAsLong()).reversed());
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h1>My drafts</h1>");
        for (JsonObject draft : drafts) {
            page.append("<p><a href=\"sslocal://answer_editor?qid=").append(escape(draft.get("qid").getAsString()))
                    .append("\">").append(escape(draft.get("question_title").getAsString())).append("</a><br>")
                    .append(escape(draft.get("draft").getAsString())).append("</p>");
        }
        if (drafts.isEmpty()) {
            page.append("<p>No drafts</p>");
        }
        request.replyType = "text/html; charset=utf-8";
        return page.append("</body></html>").toString();
    }

    // the search result page (a plain page): the questions whose title shares a word with search_text, each linking
    // to its question page with its answer count; tab_name "answer" keeps the answered ones, with their first answer
    private String searchPage(Request request) {
        String text = request.param("search_text", "");
        boolean answers = "answer".equals(request.param("tab_name", "all"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>");
        int found = 0;
        for (Store.Question question : matching(text)) {
            if (answers && question.answerIds.isEmpty()) {
                continue;
            }
            page.append("<p><a href=\"sslocal://wenda_list?qid=").append(question.id).append("\">")
                    .append(escape(question.title)).append("</a><br>").append(escape(answers
                    ? mStore.answers.get(question.answerIds.get(0)).content : question.answerIds.size() + " answers"))
                    .append("</p>");
            found++;
        }
        if (found == 0) {
            page.append("<p>No results for ").append(escape(text)).append("</p>");
        }
        request.replyType = "text/html; charset=utf-8";
        return page.append("</body></html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Invitation.InviteUserResponse: one group of candidates, every user but the asker and the viewer
    private String inviteUserList(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        if (question == null) {
            return Shapes.error(1, "The question does not exist");
        }
        JsonArray candidates = new JsonArray();
        for (Store.User user : mStore.users.values()) {
            if (user.id.equals(question.userId) || (viewer != null && user.id.equals(viewer.id))) {
                continue;
            }
            candidates.add(inviteCell(mStore, question, user, "Answers questions like this one"));
        }
        JsonObject group = new JsonObject();
        group.add("candidate_invite_user", candidates);
        group.addProperty("aggr_message", "");
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject data = new JsonObject();
        data.add("invite_user_list", groups);
        return Shapes.ok(data);
    }

    // the invited user finds it in the invitation messages
    private String inviteUser(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return Shapes.error(1001, "Please log in first");
        }
        String qid = request.param("qid", "");
        String toUid = request.param("to_uid", "");
        if (!mStore.questions.containsKey(qid) || !mStore.users.containsKey(toUid)) {
            return Shapes.error(1, "Nothing to invite");
        }
        if (!isInvited(mStore, qid, toUid)) {
            mStore.addInvitation(qid, viewer.id, toUid);
        }
        return Shapes.ok(new JsonObject());
    }

    // Invitation.MyFollowDataResponse: the people the asker follows, paged by offset; the add-friend card is offered
    // while the asker follows nobody
    private String inviteMyFollow(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        List<Store.User> follows = new ArrayList<>();
        if (viewer != null) {
            for (String id : mStore.followsOf(viewer.id)) {
                if (mStore.users.containsKey(id)) {
                    follows.add(mStore.users.get(id));
                }
            }
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < follows.size() && i < offset + count; i++) {
            list.add(inviteCell(mStore, question, follows.get(i), "You follow this user"));
        }
        JsonObject card = new JsonObject();
        card.addProperty("schema", "sslocal://add_friend");
        card.addProperty("default_text", "Follow people to invite them");
        card.addProperty("icon_text", "Add friends");
        JsonObject data = new JsonObject();
        data.add("candidate_invite_user", list);
        data.addProperty("has_more", offset + list.size() < follows.size() ? 1 : 0);
        data.addProperty("offset", offset + list.size());
        data.addProperty("is_show_add_friend_card", follows.isEmpty() ? 1 : 0);
        data.add("add_friend_card", card);
        return Shapes.ok(data);
    }

    // a list of search.SearchUserInfo for the users whose name contains the search text
    private String inviteSearch(Request request) {
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        String text = request.param("text", "").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Store.User user : mStore.users.values()) {
            if (text.isEmpty() || !user.name.toLowerCase(Locale.ROOT).contains(text) || list.size() >= PAGE_SIZE) {
                continue;
            }
            JsonObject highlight = new JsonObject();
            highlight.addProperty("start", user.name.toLowerCase(Locale.ROOT).indexOf(text));
            highlight.addProperty("offset", text.length());
            JsonObject info = new JsonObject();
            info.add("user", inviteCell(mStore, question, user, ""));
            info.add("highlight", highlight);
            list.add(info);
        }
        return Shapes.ok(list);
    }

    // invite_status: 0 already invited, 1 can be invited, 2 already answered
    static JsonObject inviteCell(Store store, Store.Question question, Store.User user, String reason) {
        int status = 1;
        if (question != null) {
            for (String answerId : question.answerIds) {
                if (store.answers.get(answerId).userId.equals(user.id)) {
                    status = 2;
                }
            }
            if (status == 1 && isInvited(store, question.id, user.id)) {
                status = 0;
            }
        }
        JsonObject cell = new JsonObject();
        cell.add("user", Shapes.user(user));
        cell.addProperty("invite_status", status);
        cell.addProperty("invite_reason", reason);
        return cell;
    }

    private static boolean isInvited(Store store, String qid, String userId) {
        for (Store.Invitation invitation : store.invitations) {
            if (invitation.questionId.equals(qid) && invitation.toUserId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, JsonObject> draftsOf(Store.User user) {
        return mDrafts.computeIfAbsent(user.id, id -> new HashMap<>());
    }

    // newest first; a question matches when its title contains a word (2 or more letters) of the text
    private List<Store.Question> matching(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 2) {
                words.add(word);
            }
        }
        List<Store.Question> matched = new ArrayList<>();
        for (Store.Question question : mStore.questions.values()) {
            String title = question.title.toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (title.contains(word)) {
                    matched.add(question);
                    break;
                }
            }
        }
        Collections.reverse(matched);
        return matched.size() > PAGE_SIZE ? matched.subList(0, PAGE_SIZE) : matched;
    }

    // the items of a comma-separated list
    private static List<String> listOf(String value) {
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(value.split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
