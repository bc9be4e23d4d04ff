// Stand-in for the app's backend: reading questions and answers (the question page, an answer's page), following a
// question, favorites, digg and bury, deleting a question or an answer.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        server.route("/wendaapp/v1/opanswer/comment/", request -> Shapes.ok(new JsonObject()));
        server.route("/wendaapp/v1/commit/report/", request -> Shapes.ok(new JsonObject()));
    }

    // QuestionBrowResponse: the question, a page of its answers (AnswerListInfo, paged by offset) and the bottom
    // toolbar's modules (icon_type 1 invite, 2 follow)
    private String questionBrow(Request request) {
        Store.User viewer = mStore.userOf(request);
        Store.Question question = mStore.questions.get(request.param("qid", ""));
        if (question == null) {
            return Shapes.error(1, "question not found");
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", PAGE_SIZE);
        List<String> answerIds = question.answerIds;
        JsonArray page = new JsonArray();
        for (int i = offset; i < answerIds.size() && i < offset + count; i++) {
            JsonObject info = new JsonObject();
            info.add("answer", Shapes.answer(mStore, mStore.answers.get(answerIds.get(i)), viewer));
            info.addProperty("cell_type", 0);
            info.addProperty("layout_type", 0);
            info.addProperty("max_lines", 6);
            info.addProperty("show_lines", 6);
            page.add(info);
        }
        JsonObject questionJson = Shapes.question(mStore, question, viewer);
        questionJson.addProperty("post_answer_url", "sslocal://answer_editor?qid=" + question.id);
        JsonArray modules = new JsonArray();
        modules.add(module(1, "Invite", "Invite", "sslocal://invite_answer?qid=" + question.id));
        modules.add(module(2, "Follow", "Following", ""));
        JsonObject data = new JsonObject();
        data.add("question", questionJson);
        data.add("data", page);
        data.addProperty("offset", offset + page.size());
        data.addProperty("has_more", offset + page.size() < answerIds.size() ? 1 : 0);
        data.addProperty("session_id", "");
        data.add("module_list", modules);
        data.add("invite_user_list", new JsonArray());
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
        Store.Answer answer = mStore.answers.get(request.param("item_id", ""));
        if (answer == null) {
            return Shapes.error(1, "item not found");
        }
        String userId = viewer != null ? viewer.id : "visitor:" + request.param("device_id", "");
        boolean digg = request.intParam("digg_type", 1) == 1;
        toggle(answer.diggUserIds, userId, digg);
        if (digg) {
            answer.buryUserIds.remove(userId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("digg_count", answer.diggUserIds.size());
        data.addProperty("is_digg", digg ? 1 : 0);
        if (viewer != null) {
            data.add("user", Shapes.user(viewer));
        }
        return Shapes.ok(data);
    }

    // bury_type 0 marks the answer unhelpful, 1 takes that back
    private String buryAnswer(Request request) {
        Store.Answer answer = mStore.answers.get(request.param("ansid", ""));
        Store.User viewer = mStore.userOf(request);
        if (answer == null) {
            return Shapes.error(1, "answer not found");
        }
        String userId = viewer != null ? viewer.id : "visitor:" + request.param("device_id", "");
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

    private static void toggle(Set<String> set, String id, boolean add) {
        if (add) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }
}
