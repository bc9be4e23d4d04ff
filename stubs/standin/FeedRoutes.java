// Stand-in for the app's backend: the home feed area (category list, category feed paged by behot_time, refresh tips).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedRoutes {
    // CategoryManager posts to Constants.CATEGORY_URL, which the code does not spell out; this is its path here
    public static final String CATEGORY_LIST_PATH = "/wendaapp/v1/category/list/";
    private static final int PAGE_SIZE = 10;
    private static final String FOLLOW_CATEGORY = "answer_follow";
    // QuestionFeedActivity's feed of questions to answer
    private static final String QUESTION_FEED_CATEGORY = "question_and_answer";
    private final Store mStore;

    private FeedRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        FeedRoutes routes = new FeedRoutes(server.store);
        server.route(CATEGORY_LIST_PATH, routes::categoryList);
        server.route("/wendaapp/v1/recommend/feed/", routes::feed);
        server.route("/wendaapp/v1/category/refreshtips/", routes::refreshTips);
    }

    // read by CategoryManager.fetchCategories: {err_no, data: {version, data: [category items]}}
    private String categoryList(Request request) {
        JsonArray list = new JsonArray();
        for (Store.Category category : mStore.categories) {
            JsonObject item = new JsonObject();
            item.addProperty("category", category.name);
            item.addProperty("category_id", category.name);
            item.addProperty("concern_id", category.concernId);
            item.addProperty("name", category.title);
            item.addProperty("type", 4);
            item.addProperty("default_add", true);
            item.addProperty("flags", 0);
            item.addProperty("description", "");
            item.addProperty("icon_url", "");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", String.valueOf(mStore.categories.size()));
        data.add("data", list);
        return Shapes.ok(data);
    }

    // RecommendFeedPage: min_behot_time asks for newer cells (refresh), max_behot_time for older ones (load more)
    private String feed(Request request) {
        Store.User viewer = mStore.userOf(request);
        long minBehotTime = request.longParam("min_behot_time", 0);
        long maxBehotTime = request.longParam("max_behot_time", 0);
        int count = request.intParam("count", PAGE_SIZE);
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject cell : cellsOf(request.param("category", "answer_feed"), viewer)) {
            long behotTime = cell.get("behot_time").getAsLong();
            if (maxBehotTime > 0 ? behotTime < maxBehotTime : behotTime > minBehotTime) {
                matched.add(cell);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = 0; i < matched.size() && i < count; i++) {
            page.add(matched.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("login_status", viewer != null ? 1 : 0);
        data.addProperty("total_number", matched.size());
        data.addProperty("has_more", matched.size() > page.size() ? 1 : 0);
        data.addProperty("has_more_to_refresh", 0);
        if (maxBehotTime <= 0) {
            JsonObject tips = new JsonObject();
            tips.addProperty("type", "");
            tips.addProperty("display_info", page.size() > 0 ? page.size() + " new items" : "No new items");
            tips.addProperty("display_duration", "2");
            data.add("tips", tips);
        }
        data.add("data", page);
        return Shapes.ok(data);
    }

    // CategoryTipsManager: {count, tip} of the cells newer than min_behot_time
    private String refreshTips(Request request) {
        long minBehotTime = request.longParam("min_behot_time", 0);
        int count = 0;
        for (JsonObject cell : cellsOf(request.param("category", "answer_feed"), mStore.userOf(request))) {
            if (cell.get("behot_time").getAsLong() > minBehotTime) {
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        data.addProperty("tip", count > 0 ? String.valueOf(count) : "");
        return Shapes.ok(data);
    }

    // FeedCell list of a category, newest first: an answer cell (36) per answer, a question cell (256) per
    // question without answers; a category with a concern id keeps the questions tagged with it; the follow
    // category (answer_follow) keeps what the people the viewer follows asked or answered
    private List<JsonObject> cellsOf(String categoryName, Store.User viewer) {
        List<JsonObject> cells = new ArrayList<>();
        if (QUESTION_FEED_CATEGORY.equals(categoryName)) {
            for (Store.Question question : mStore.questions.values()) {
                cells.add(questionCell(question, viewer));
            }
            cells.sort(Comparator.comparingLong((JsonObject cell) -> cell.get("behot_time").getAsLong()).reversed());
            return cells;
        }
        boolean follow = FOLLOW_CATEGORY.equals(categoryName);
        Store.Category category = mStore.category(categoryName);
        if (category == null && !follow) {
            return cells;
        }
        Set<String> followed = follow && viewer != null ? mStore.followsOf(viewer.id) : new HashSet<String>();
        for (Store.Question question : mStore.questions.values()) {
            if (!follow && !category.concernId.isEmpty() && !question.concernIds.contains(category.concernId)) {
                continue;
            }
            if (question.answerIds.isEmpty() && (!follow || followed.contains(question.userId))) {
                cells.add(questionCell(question, viewer));
            }
            for (String answerId : question.answerIds) {
                Store.Answer answer = mStore.answers.get(answerId);
                if (!follow || followed.contains(answer.userId)) {
                    cells.add(answerCell(answer, viewer));
                }
            }
        }
        cells.sort(Comparator.comparingLong((JsonObject cell) -> cell.get("behot_time").getAsLong()).reversed());
        return cells;
    }

    private JsonObject answerCell(Store.Answer answer, Store.User viewer) {
        JsonObject extra = new JsonObject();
        extra.addProperty("show_answer", 1);
        extra.addProperty("schema", "sslocal://answer_detail?ansid=" + answer.id);
        extra.addProperty("show_mode", 0);
        extra.add("wenda_image", Shapes.noImages());
        JsonObject answerCell = new JsonObject();
        answerCell.add("question", Shapes.question(mStore, mStore.questions.get(answer.questionId), viewer));
        answerCell.add("answer", Shapes.answer(mStore, answer, viewer));
        answerCell.add("extra", extra);
        JsonObject cell = cell(answer.id, 36, answer.createTime);
        cell.add("answer_cell", answerCell);
        return cell;
    }

    private JsonObject questionCell(Store.Question question, Store.User viewer) {
        JsonObject questionCell = new JsonObject();
        questionCell.add("question", Shapes.question(mStore, question, viewer));
        questionCell.add("extra_image", Shapes.noImages());
        JsonObject cell = cell(question.id, 256, question.createTime);
        cell.add("question_cell", questionCell);
        return cell;
    }

    private static JsonObject cell(String id, int cellType, long behotTime) {
        JsonObject style = new JsonObject();
        style.addProperty("is_on_top", 0);
        style.addProperty("is_light_answer", 0);
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_id", Long.parseLong(id));
        cell.addProperty("cell_type", cellType);
        cell.addProperty("behot_time", behotTime);
        cell.addProperty("cursor", behotTime);
        cell.add("cell_common_style", style);
        cell.add("filter_words", new JsonArray());
        return cell;
    }
}
