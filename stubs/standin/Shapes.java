// Stand-in for the app's backend: the JSON shapes of the app's entities (com.ss.android.wenda.api.entity.*) and of its
// reply wrapper, built from the store for the user who asks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Shapes {

    // SimpleApiResponse: err_no 0 is success
    public static String ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.addProperty("err_tips", "");
        reply.add("data", data);
        return reply.toString();
    }

    public static String error(int errNo, String tips) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", errNo);
        reply.addProperty("err_tips", tips);
        return reply.toString();
    }

    // common.User
    public static JsonObject user(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("uname", user.name);
        json.addProperty("user_intro", user.intro);
        json.addProperty("avatar_url", "");
        json.addProperty("is_verify", 0);
        json.addProperty("user_schema", "sslocal://profile?uid=" + user.id);
        json.addProperty("is_followed", 0);
        json.addProperty("is_following", 0);
        return json;
    }

    // common.Question; viewer may be null
    public static JsonObject question(Store store, Store.Question question, Store.User viewer) {
        boolean own = viewer != null && viewer.id.equals(question.userId);
        boolean answered = false;
        for (String answerId : question.answerIds) {
            answered |= viewer != null && viewer.id.equals(store.answers.get(answerId).userId);
        }
        JsonObject content = new JsonObject();
        content.addProperty("text", question.text);
        content.add("large_image_list", new JsonArray());
        content.add("thumb_image_list", new JsonArray());
        JsonArray tags = new JsonArray();
        for (Store.Category category : store.categories) {
            if (!category.concernId.isEmpty() && question.concernIds.contains(category.concernId)) {
                JsonObject tag = new JsonObject();
                tag.addProperty("concern_id", category.concernId);
                tag.addProperty("name", category.title);
                tags.add(tag);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("qid", question.id);
        json.addProperty("title", question.title);
        json.addProperty("create_time", question.createTime);
        json.add("user", user(store.users.get(question.userId)));
        json.add("content", content);
        json.addProperty("nice_ans_count", question.answerIds.size());
        json.addProperty("normal_ans_count", 0);
        json.addProperty("status", 0);
        json.add("concern_tag_list", tags);
        json.addProperty("is_follow", viewer != null && question.followerIds.contains(viewer.id) ? 1 : 0);
        json.addProperty("follow_count", question.followerIds.size());
        json.addProperty("can_answer", 1);
        json.addProperty("is_answered", answered ? 1 : 0);
        json.addProperty("can_edit", own ? 1 : 0);
        json.addProperty("show_edit", own ? 1 : 0);
        json.addProperty("can_delete", own ? 1 : 0);
        json.addProperty("show_delete", own ? 1 : 0);
        json.addProperty("can_report", own ? 0 : 1);
        json.addProperty("question_list_schema", "sslocal://wenda_list?qid=" + question.id);
        return json;
    }

    // common.Answer; status 1 is a standing answer (0 reads as deleted)
    public static JsonObject answer(Store store, Store.Answer answer, Store.User viewer) {
        Store.Question question = store.questions.get(answer.questionId);
        JsonObject json = new JsonObject();
        json.addProperty("ansid", answer.id);
        json.addProperty("qid", answer.questionId);
        json.addProperty("content", answer.content);
        json.addProperty("abstract_text", answer.content.length() > 100 ? answer.content.substring(0, 100) : answer.content);
        json.addProperty("create_time", answer.createTime);
        json.add("user", user(store.users.get(answer.userId)));
        json.addProperty("digg_count", answer.diggUserIds.size());
        json.addProperty("is_digg", viewer != null && answer.diggUserIds.contains(viewer.id) ? 1 : 0);
        json.addProperty("bury_count", answer.buryUserIds.size());
        json.addProperty("is_buryed", viewer != null && answer.buryUserIds.contains(viewer.id) ? 1 : 0);
        json.addProperty("is_repin", viewer != null && answer.repinUserIds.contains(viewer.id) ? 1 : 0);
        json.addProperty("comment_count", store.commentsOf(answer.id).size());
        json.addProperty("brow_count", 0);
        json.addProperty("can_comment", 1);
        json.addProperty("status", 1);
        json.addProperty("question_title", question.title);
        json.addProperty("nice_ans_count", question.answerIds.size());
        json.addProperty("normal_ans_count", 0);
        json.addProperty("answer_schema", "sslocal://answer_detail?ansid=" + answer.id);
        json.addProperty("question_schema", "sslocal://wenda_list?qid=" + answer.questionId);
        json.add("thumb_image_list", new JsonArray());
        json.add("large_image_list", new JsonArray());
        return json;
    }

    // feed.WendaImage with every list empty: the feed shows the cell as text only
    public static JsonObject noImages() {
        JsonObject json = new JsonObject();
        json.add("large_image_list", new JsonArray());
        json.add("medium_image_list", new JsonArray());
        json.add("small_image_list", new JsonArray());
        json.add("three_image_list", new JsonArray());
        json.add("thumb_image_list", new JsonArray());
        return json;
    }

    // feed cell 36: an answer with its question
    public static JsonObject answerCell(Store store, Store.Answer answer, Store.User viewer) {
        JsonObject extra = new JsonObject();
        extra.addProperty("show_answer", 1);
        extra.addProperty("schema", "sslocal://answer_detail?ansid=" + answer.id);
        extra.addProperty("show_mode", 0);
        extra.add("wenda_image", noImages());
        JsonObject answerCell = new JsonObject();
        answerCell.add("question", question(store, store.questions.get(answer.questionId), viewer));
        answerCell.add("answer", answer(store, answer, viewer));
        answerCell.add("extra", extra);
        JsonObject cell = feedCell(answer.id, 36, answer.createTime);
        cell.add("answer_cell", answerCell);
        return cell;
    }

    // feed cell 256: a question
    public static JsonObject questionCell(Store store, Store.Question question, Store.User viewer) {
        JsonObject questionCell = new JsonObject();
        questionCell.add("question", question(store, question, viewer));
        questionCell.add("extra_image", noImages());
        JsonObject cell = feedCell(question.id, 256, question.createTime);
        cell.add("question_cell", questionCell);
        return cell;
    }

    // ordered by its time (behot_time and cursor), with the common style off
    private static JsonObject feedCell(String id, int cellType, long time) {
        JsonObject style = new JsonObject();
        style.addProperty("is_on_top", 0);
        style.addProperty("is_light_answer", 0);
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_id", Long.parseLong(id));
        cell.addProperty("cell_type", cellType);
        cell.addProperty("behot_time", time);
        cell.addProperty("cursor", time);
        cell.add("cell_common_style", style);
        cell.add("filter_words", new JsonArray());
        return cell;
    }
}
