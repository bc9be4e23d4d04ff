// Stand-in for the app's backend: the JSON shapes of the app's entities (com.ss.android.wenda.api.entity.*) and of its
// reply wrapper, built from the store for the user who asks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    // common.User with the viewer's relations to the user
    public static JsonObject user(Store store, Store.User user, Store.User viewer) {
        JsonObject json = user(user);
        json.addProperty("user_description", user.intro);
        json.addProperty("avatar_url", user.avatarUrl);
        json.addProperty("is_following", viewer != null && store.followsOf(viewer.id).contains(user.id) ? 1 : 0);
        json.addProperty("is_followed", viewer != null && store.followsOf(user.id).contains(viewer.id) ? 1 : 0);
        json.addProperty("is_blocking", viewer != null && store.blocksOf(viewer.id).contains(user.id) ? 1 : 0);
        json.addProperty("is_blocked", viewer != null && store.blocksOf(user.id).contains(viewer.id) ? 1 : 0);
        return json;
    }

    // ugc.user.UserInfo, the "info" of a TTUser
    public static JsonObject userInfo(Store.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", Long.parseLong(user.id));
        info.addProperty("name", user.name);
        info.addProperty("desc", user.intro);
        info.addProperty("avatar_url", user.avatarUrl);
        info.addProperty("schema", "sslocal://profile?uid=" + user.id);
        return info;
    }

    // the topics (categories with a concern id) a question is tagged with
    private static List<Store.Category> topicsOf(Store store, Store.Question question) {
        List<Store.Category> topics = new ArrayList<>();
        for (Store.Category category : store.categories) {
            if (!category.concernId.isEmpty() && question.concernIds.contains(category.concernId)) {
                topics.add(category);
            }
        }
        return topics;
    }

    // common.Question; viewer may be null
    public static JsonObject question(Store store, Store.Question question, Store.User viewer) {
        boolean own = viewer != null && viewer.id.equals(question.userId);
        boolean answered = false;
        for (String answerId : question.answerIds) {
            answered |= viewer != null && viewer.id.equals(store.answers.get(answerId).userId);
        }
        JsonArray images = new JsonArray();
        for (String uri : question.imageUris) {
            JsonObject image = new JsonObject();
            image.addProperty("uri", uri);
            image.addProperty("url", "https://p.example/" + uri);
            images.add(image);
        }
        JsonObject content = new JsonObject();
        content.addProperty("text", question.text);
        content.add("large_image_list", images);
        content.add("thumb_image_list", images);
        JsonArray tags = new JsonArray();
        for (Store.Category category : topicsOf(store, question)) {
            JsonObject tag = new JsonObject();
            tag.addProperty("concern_id", category.concernId);
            tag.addProperty("name", category.title);
            tags.add(tag);
        }
        JsonObject json = new JsonObject();
        json.addProperty("qid", question.id);
        json.addProperty("title", question.title);
        json.addProperty("create_time", question.createTime);
        json.add("user", user(store.users.get(question.userId)));
        json.add("content", content);
        json.addProperty("post_answer_url", "sslocal://answer_editor?qid=" + question.id);
        answerCounts(store, question, json);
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
        // as the answer's: QuestionShareContentBuilder reads the question's id from share_source
        JsonObject share = new JsonObject();
        share.addProperty("title", question.title);
        share.addProperty("content", question.text);
        share.addProperty("share_url", "https://api.example/wendawap/question/" + question.id + "/");
        share.addProperty("image_url", images.size() > 0 ? images.get(0).getAsJsonObject().get("url").getAsString() : "");
        share.addProperty("share_source", question.id);
        json.add("share_data", share);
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
        json.addProperty("is_ban_comment", answer.commentsBanned ? 1 : 0);
        json.addProperty("status", 1);
        json.addProperty("question_title", question.title);
        answerCounts(store, question, json);
        json.addProperty("answer_schema", "sslocal://answer_detail?ansid=" + answer.id);
        json.addProperty("question_schema", "sslocal://wenda_list?qid=" + answer.questionId);
        json.addProperty("answer_comment_schema", "sslocal://answer_detail?ansid=" + answer.id + "&is_show_comment=1");
        // the editor: the author's edits this answer, anyone else's writes a new one to the question
        String editor = "sslocal://answer_editor?qid=" + question.id;
        if (viewer != null && viewer.id.equals(answer.userId)) {
            editor += "&ansid=" + answer.id;
            json.addProperty("edit_answer_schema", editor);
        }
        json.addProperty("post_answer_schema", editor);
        // AnswerShareContentBuilder reads the answer's id from share_source
        JsonObject share = new JsonObject();
        share.addProperty("title", question.title);
        share.addProperty("content", json.get("abstract_text").getAsString());
        share.addProperty("share_url", "https://api.example/wendawap/answer/" + answer.id + "/");
        share.addProperty("image_url", "");
        share.addProperty("share_source", answer.id);
        json.add("share_data", share);
        json.add("thumb_image_list", new JsonArray());
        json.add("large_image_list", new JsonArray());
        json.add("video_list", videos(answer));
        json.add("repost_param", repostParam(answer.id, 1025, answer.userId, question.title));
        return json;
    }

    // repost.RepostParam: an answer (id type 1025) or a question (1026) reposted as a link inside the app (type 215)
    private static JsonObject repostParam(String id, int idType, String userId, String title) {
        JsonObject param = new JsonObject();
        param.addProperty("repost_type", 215);
        param.addProperty("fw_id", Long.parseLong(id));
        param.addProperty("fw_id_type", idType);
        param.addProperty("fw_user_id", Long.parseLong(userId));
        param.addProperty("opt_id", Long.parseLong(id));
        param.addProperty("opt_id_type", idType);
        param.addProperty("title", title);
        return param;
    }

    // feed.VideoInfo list: the answer's videos (played through the play-url api; the clips it serves are 3 seconds
    // long) with their covers
    private static JsonArray videos(Store.Answer answer) {
        JsonArray videos = new JsonArray();
        for (String videoId : answer.videoIds) {
            String coverUrl = "https://p.example/video/" + videoId + ".jpeg";
            JsonObject urlItem = new JsonObject();
            urlItem.addProperty("url", coverUrl);
            JsonArray urlList = new JsonArray();
            urlList.add(urlItem);
            JsonObject cover = new JsonObject();
            cover.addProperty("url", coverUrl);
            cover.add("url_list", urlList);
            cover.addProperty("width", 640);
            cover.addProperty("height", 360);
            JsonObject video = new JsonObject();
            video.addProperty("video_id", videoId);
            video.add("cover_pic", cover);
            video.addProperty("duration", 3);
            videos.add(video);
        }
        return videos;
    }

    // nice_ans_count: the answers shown on the question page; normal_ans_count: the folded ones
    private static void answerCounts(Store store, Store.Question question, JsonObject json) {
        json.addProperty("nice_ans_count", store.answerIdsOf(question, false).size());
        json.addProperty("normal_ans_count", store.answerIdsOf(question, true).size());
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
        JsonObject cell = feedCell(store, answer.id, 36, answer.createTime, store.questions.get(answer.questionId),
                answer.userId);
        cell.add("answer_cell", answerCell);
        return cell;
    }

    // feed cell 256: a question
    public static JsonObject questionCell(Store store, Store.Question question, Store.User viewer) {
        JsonObject questionCell = new JsonObject();
        questionCell.add("question", question(store, question, viewer));
        questionCell.add("extra_image", noImages());
        JsonObject cell = feedCell(store, question.id, 256, question.createTime, question, question.userId);
        cell.add("question_cell", questionCell);
        return cell;
    }

    // common.dynamic.Dynamic: an activity, the posting of an answer (dongtai_type 1028) or the asking of a question
    // (1029), under that answer's or question's id
    public static JsonObject dongtai(Store store, String id, Store.User viewer) {
        Store.Answer answer = store.answers.get(id);
        Store.Question question = store.questions.get(answer != null ? answer.questionId : id);
        String userId = answer != null ? answer.userId : question.userId;
        Set<String> diggers = store.dongtaiDiggs.getOrDefault(id, new HashSet<>());
        Set<String> buriers = store.dongtaiBuries.getOrDefault(id, new HashSet<>());
        int anonymous = 0;
        for (String digger : diggers) {
            anonymous += digger.startsWith("visitor:") ? 1 : 0;
        }
        JsonObject base = new JsonObject();
        base.add("question", question(store, question, viewer));
        base.addProperty("status", 1);
        base.addProperty("schema", answer != null ? "sslocal://answer_detail?ansid=" + id : "sslocal://wenda_list?qid=" + id);
        base.add("image_list", new JsonArray());
        base.add("large_image_list", new JsonArray());
        base.add("video_list", answer != null ? videos(answer) : new JsonArray());
        JsonObject dongtai = new JsonObject();
        if (answer != null) {
            JsonObject answerJson = answer(store, answer, viewer);
            base.add("answer", answerJson);
            base.add("repost_param", answerJson.get("repost_param"));
            dongtai.add("share_data", answerJson.get("share_data"));
            dongtai.addProperty("post_comment_schema", "sslocal://dongtai_detail_new?dongtai_id=" + id);
        } else {
            base.add("repost_param", repostParam(id, 1026, userId, question.title));
        }
        dongtai.addProperty("dongtai_id", id);
        dongtai.addProperty("create_time", answer != null ? answer.createTime : question.createTime);
        dongtai.addProperty("dongtai_type", answer != null ? 1028 : 1029);
        dongtai.addProperty("desc", answer != null ? "answered" : "asked");
        dongtai.addProperty("status", 1);
        dongtai.add("user", user(store, store.users.get(userId), viewer));
        dongtai.add("base", base);
        dongtai.addProperty("user_digg_count", diggers.size() - anonymous);
        dongtai.addProperty("anonymous_digg_count", anonymous);
        dongtai.addProperty("is_digg", viewer != null && diggers.contains(viewer.id) ? 1 : 0);
        dongtai.addProperty("bury_count", buriers.size());
        dongtai.addProperty("is_buryed", viewer != null && buriers.contains(viewer.id) ? 1 : 0);
        dongtai.addProperty("comment_count", store.commentsOf(id).size());
        dongtai.addProperty("fw_count", store.repostsOf(id).size());
        dongtai.addProperty("relative_type", 0);
        dongtai.addProperty("schema", answer != null ? "sslocal://dongtai_detail_new?dongtai_id=" + id
                : base.get("schema").getAsString());
        return dongtai;
    }

    // feed cell 271: an activity
    public static JsonObject dongtaiCell(Store store, String id, Store.User viewer) {
        Store.Answer answer = store.answers.get(id);
        Store.Question question = store.questions.get(answer != null ? answer.questionId : id);
        JsonObject dongtaiCell = new JsonObject();
        dongtaiCell.add("dongtai", dongtai(store, id, viewer));
        JsonObject cell = feedCell(store, id, 271, answer != null ? answer.createTime : question.createTime, question,
                answer != null ? answer.userId : question.userId);
        cell.add("dongtai_cell", dongtaiCell);
        return cell;
    }

    // ordered by its time (behot_time and cursor), with the common style off; the reasons a reader may give for
    // not wanting it (FilterWord) are its author and its question's topics
    private static JsonObject feedCell(Store store, String id, int cellType, long time, Store.Question question,
                                       String userId) {
        JsonArray filterWords = new JsonArray();
        filterWords.add(filterWord("user:" + userId, store.users.get(userId).name));
        for (Store.Category topic : topicsOf(store, question)) {
            filterWords.add(filterWord("concern:" + topic.concernId, topic.title));
        }
        JsonObject style = new JsonObject();
        style.addProperty("is_on_top", 0);
        style.addProperty("is_light_answer", 0);
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_id", Long.parseLong(id));
        cell.addProperty("cell_type", cellType);
        cell.addProperty("behot_time", time);
        cell.addProperty("cursor", time);
        cell.add("cell_common_style", style);
        cell.add("filter_words", filterWords);
        return cell;
    }

    private static JsonObject filterWord(String id, String name) {
        JsonObject word = new JsonObject();
        word.addProperty("filter_word_id", id);
        word.addProperty("name", name);
        word.addProperty("is_selected", 0);
        return word;
    }
}
