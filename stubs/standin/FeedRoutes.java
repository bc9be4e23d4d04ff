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

    // RecommendFeedPage: min_behot_time asks for newer cells (refresh), max_behot_time for older ones (load more); the
    // app puts a follow feed's refresh above what it shows, but replaces any other feed with it (feed_load_more_new, on
    // by default), so there a refresh is the newest page, the cells newer than min_behot_time first
    private String feed(Request request) {
        Store.User viewer = mStore.userOf(request);
        String category = request.param("category", "answer_feed");
        long minBehotTime = request.longParam("min_behot_time", 0);
        long maxBehotTime = request.longParam("max_behot_time", 0);
        int count = request.intParam("count", PAGE_SIZE);
        List<JsonObject> matched = new ArrayList<>();
        int newer = 0;
        for (JsonObject cell : cellsOf(category, viewer, mStore.dislikesOf(request))) {
            long behotTime = cell.get("behot_time").getAsLong();
            newer += isNewPost(cell, minBehotTime) ? 1 : 0;
            if (maxBehotTime > 0 ? behotTime < maxBehotTime : !FOLLOW_CATEGORY.equals(category) || behotTime > minBehotTime) {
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
            tips.addProperty("display_info", newer > 0 ? Math.min(newer, page.size()) + " new items" : "No new items");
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
        for (JsonObject cell : cellsOf(request.param("category", "answer_feed"), mStore.userOf(request),
                mStore.dislikesOf(request))) {
            if (isNewPost(cell, minBehotTime)) {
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
    // category (answer_follow) holds activity cells (271) of the viewer and the people the viewer follows: each
    // question asked and answer posted that its author did not hide, and the people to follow; the cells the viewer
    // disliked are left out
    private List<JsonObject> cellsOf(String categoryName, Store.User viewer, Set<String> disliked) {
        List<JsonObject> cells = new ArrayList<>();
        if (QUESTION_FEED_CATEGORY.equals(categoryName)) {
            for (Store.Question question : mStore.questions.values()) {
                cells.add(Shapes.questionCell(mStore, question, viewer));
            }
            cells.sort(Comparator.comparingLong((JsonObject cell) -> cell.get("behot_time").getAsLong()).reversed());
            return withoutDisliked(cells, disliked);
        }
        boolean follow = FOLLOW_CATEGORY.equals(categoryName);
        Store.Category category = mStore.category(categoryName);
        if (category == null && !follow) {
            return cells;
        }
        Set<String> authors = new HashSet<>();
        if (follow && viewer != null) {
            authors.addAll(mStore.followsOf(viewer.id));
            authors.add(viewer.id);
        }
        for (Store.Question question : mStore.questions.values()) {
            if (follow) {
                addDongtai(cells, question.id, question.userId, authors, viewer);
                for (String answerId : question.answerIds) {
                    addDongtai(cells, answerId, mStore.answers.get(answerId).userId, authors, viewer);
                }
                continue;
            }
            if (!category.concernId.isEmpty() && !question.concernIds.contains(category.concernId)) {
                continue;
            }
            if (question.answerIds.isEmpty()) {
                cells.add(Shapes.questionCell(mStore, question, viewer));
            }
            for (String answerId : question.answerIds) {
                cells.add(Shapes.answerCell(mStore, mStore.answers.get(answerId), viewer));
            }
        }
        cells.sort(Comparator.comparingLong((JsonObject cell) -> cell.get("behot_time").getAsLong()).reversed());
        if (follow && viewer != null && !cells.isEmpty()) {
            addRecommendations(cells, viewer);
        }
        return withoutDisliked(cells, disliked);
    }

    // the people the viewer does not follow yet, in a row of cards (267) under the newest activity, and in a list to
    // tick and follow together (269) above the feed's last cell
    private void addRecommendations(List<JsonObject> cells, Store.User viewer) {
        JsonArray users = new JsonArray();
        JsonArray choices = new JsonArray();
        for (Store.User user : mStore.users.values()) {
            if (!user.id.equals(viewer.id) && !mStore.followsOf(viewer.id).contains(user.id)) {
                users.add(Shapes.user(mStore, user, viewer));
                JsonObject choice = new JsonObject();
                choice.add("user", Shapes.user(mStore, user, viewer));
                choice.addProperty("is_choice", 0);
                choices.add(choice);
            }
        }
        if (users.size() == 0) {
            return;
        }
        JsonObject card = new JsonObject();
        card.add("user_list", users);
        card.addProperty("title", "People you may like");
        card.addProperty("add_friend_schema", "sslocal://add_friend");
        cells.add(1, recommendationCell(viewer, 267, cells.get(0), "recommend_user_cell", card));
        JsonObject list = new JsonObject();
        list.add("user_list", choices);
        list.addProperty("icon_text", "Follow");
        list.addProperty("text", "Follow ## people");
        cells.add(cells.size() - 1, recommendationCell(viewer, 269, cells.get(cells.size() - 2), "follow_reco_user_cell", list));
    }

    // at the time of the cell above it
    private JsonObject recommendationCell(Store.User viewer, int cellType, JsonObject above, String name, JsonObject users) {
        long time = above.get("behot_time").getAsLong();
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_id", Long.parseLong(mStore.recommendationId(viewer.id, cellType)));
        cell.addProperty("cell_type", cellType);
        cell.addProperty("behot_time", time);
        cell.addProperty("cursor", time);
        cell.add(name, users);
        return cell;
    }

    // a cell newer than the time, other than the people to follow, which are no new items
    private static boolean isNewPost(JsonObject cell, long minBehotTime) {
        int cellType = cell.get("cell_type").getAsInt();
        return cell.get("behot_time").getAsLong() > minBehotTime && cellType != 267 && cellType != 269;
    }

    private List<JsonObject> withoutDisliked(List<JsonObject> cells, Set<String> disliked) {
        cells.removeIf(cell -> disliked.contains(cell.get("cell_id").getAsString()));
        return cells;
    }

    private void addDongtai(List<JsonObject> cells, String id, String authorId, Set<String> authors, Store.User viewer) {
        if (authors.contains(authorId) && !mStore.hiddenDongtais.contains(id)) {
            cells.add(Shapes.dongtaiCell(mStore, id, viewer));
        }
    }
}
