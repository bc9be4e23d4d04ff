// Stand-in for the app's backend: the in-memory users, categories, questions and answers the routes read and change.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class User {
        public final String id;
        public String name;
        public String intro;
        // sign-in: the mobile number, the password ("" while none is set) and the avatar (a default one per user)
        public String mobile = "";
        public String password = "";
        public String avatarUrl;
        // linked platforms (sina_weibo, qzone_sns, weixin): the platform's key to the user's name there
        public final Map<String, String> connects = new LinkedHashMap<>();
        // badge count per count_type (0 messages, 1 notifications, 64 mine, 71 follow)
        public final Map<Integer, Integer> badges = new HashMap<>();

        User(String id, String name, String intro) {
            this.id = id;
            this.name = name;
            this.intro = intro;
            this.avatarUrl = "https://p.example/avatar/" + id + ".jpeg";
        }
    }

    public static class Category {
        public final String name;
        public final String title;
        // empty for the category that lists everything
        public final String concernId;

        Category(String name, String title, String concernId) {
            this.name = name;
            this.title = title;
            this.concernId = concernId;
        }
    }

    public static class Question {
        public final String id;
        public final String userId;
        public String title;
        public String text;
        public final List<String> concernIds;
        public final long createTime;
        public final List<String> answerIds = new ArrayList<>();
        // users who follow the question
        public final Set<String> followerIds = new HashSet<>();
        // the uploaded images (web_uri) of the description
        public final List<String> imageUris = new ArrayList<>();

        Question(String id, String userId, String title, String text, List<String> concernIds, long createTime) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.text = text;
            this.concernIds = concernIds;
            this.createTime = createTime;
        }
    }

    public static class Answer {
        public final String id;
        public final String questionId;
        public final String userId;
        public String content;
        public final long createTime;
        public final Set<String> diggUserIds = new HashSet<>();
        // users who marked the answer unhelpful, and who keep it as a favorite
        public final Set<String> buryUserIds = new HashSet<>();
        public final Set<String> repinUserIds = new HashSet<>();
        // the reason it is folded under the question's other answers (null while it is not); comments banned by its
        // author
        public String foldReason;
        public boolean commentsBanned;
        // the videos in the answer, by the ids the play-url api serves
        public final List<String> videoIds = new ArrayList<>();

        Answer(String id, String questionId, String userId, String content, long createTime) {
            this.id = id;
            this.questionId = questionId;
            this.userId = userId;
            this.content = content;
            this.createTime = createTime;
        }
    }

    // a comment on an answer (groupId), or a reply inside a comment (parentId set)
    public static class Comment {
        public final String id;
        public final String groupId;
        public final String parentId;
        public final String userId;
        public final String text;
        public final String richSpan;
        // the comment or reply this one answers ("" when none)
        public final String replyToId;
        public final long createTime;
        public final Set<String> diggUserIds = new HashSet<>();
        public final List<String> replyIds = new ArrayList<>();

        Comment(String id, String groupId, String parentId, String userId, String text, String richSpan,
                String replyToId, long createTime) {
            this.id = id;
            this.groupId = groupId;
            this.parentId = parentId;
            this.userId = userId;
            this.text = text;
            this.richSpan = richSpan;
            this.replyToId = replyToId;
            this.createTime = createTime;
        }
    }

    public static class Invitation {
        public final String questionId;
        public final String fromUserId;
        public final String toUserId;
        public final long time;

        Invitation(String questionId, String fromUserId, String toUserId, long time) {
            this.questionId = questionId;
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.time = time;
        }
    }

    // an item (an answer or an activity, by id) a user shared: to another platform through the app's share editor,
    // or inside the app as a repost (platform ""), with the text the user wrote
    public static class Share {
        public final String id;
        public final String userId;
        public final String itemId;
        public final String platform;
        public final String content;
        public final String richSpan;
        public final long createTime;

        Share(String id, String userId, String itemId, String platform, String content, String richSpan, long createTime) {
            this.id = id;
            this.userId = userId;
            this.itemId = itemId;
            this.platform = platform;
            this.content = content;
            this.richSpan = richSpan;
            this.createTime = createTime;
        }
    }

    // a report a user ("" for a visitor) sent about an item: its target (targetKey names what targetId is: item_id,
    // group_id, video_id, comment_id or user_id), the report types ticked and the text written
    public static class Report {
        public final String userId;
        public final String targetKey;
        public final String targetId;
        public final String reportType;
        public final String text;
        public final long createTime;

        Report(String userId, String targetKey, String targetId, String reportType, String text, long createTime) {
            this.userId = userId;
            this.targetKey = targetKey;
            this.targetId = targetId;
            this.reportType = reportType;
            this.text = text;
            this.createTime = createTime;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<String, Question> questions = new LinkedHashMap<>();
    public final Map<String, Answer> answers = new LinkedHashMap<>();
    // session id (the "sessionid" cookie) -> user id
    public final Map<String, String> sessions = new HashMap<>();
    // invitations to answer, oldest first
    public final List<Invitation> invitations = new ArrayList<>();
    // mobile number -> the last verification code sent to it (no SMS is sent; tests read it here)
    public final Map<String, String> smsCodes = new HashMap<>();
    // user id -> ids of the users they follow, and of the users they block
    public final Map<String, Set<String>> follows = new HashMap<>();
    public final Map<String, Set<String>> blocks = new HashMap<>();
    // user id (a visitor's: "device " and the device id) -> ids of the feed cells they disliked
    public final Map<String, Set<String>> dislikes = new HashMap<>();
    // user id -> the mobile numbers in the phone contacts they uploaded
    public final Map<String, Set<String>> contactMobiles = new HashMap<>();
    // comments and replies by id, oldest first
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    // shares, oldest first
    public final List<Share> shares = new ArrayList<>();
    // reports, oldest first
    public final List<Report> reports = new ArrayList<>();
    // activities: a question asked or an answer posted, under that question's or answer's id; the users who digged
    // or buried one, and the ones their authors hid
    public final Map<String, Set<String>> dongtaiDiggs = new HashMap<>();
    public final Map<String, Set<String>> dongtaiBuries = new HashMap<>();
    public final Set<String> hiddenDongtais = new HashSet<>();
    // user id and cell type -> the id of the cell recommending people to that user
    private final Map<String, String> recommendationIds = new HashMap<>();
    // the settings the app fetches: the server's ("app") and a first start's defaults of the user's own ("default")
    public final JsonObject appSettings = new JsonObject();
    public final JsonObject defaultSettings = new JsonObject();
    // alerts the app shows in a dialog (newmedia.alert.AlertItem), none at first
    public final List<JsonObject> alerts = new ArrayList<>();
    private long mLastSession = 0;
    private long mLastId = 1000;
    private long mLastTime;

    public Store() {
        // the features this server serves: the update check, the planned local pushes, video preloading (videos
        // play through the app's local cache proxy) and the keep-notification bar with its previous/next row
        appSettings.addProperty("update_sdk", 1);
        appSettings.addProperty("wenda_local_push_enable", 1);
        appSettings.addProperty("video_preloading_flag", 1);
        JsonObject keepNotification = new JsonObject();
        keepNotification.addProperty("keep_notification_enable", 1);
        keepNotification.addProperty("previous_next_enable", 1);
        appSettings.add("keep_notification", keepNotification);
        categories.add(new Category("answer_feed", "All", ""));
        categories.add(new Category("science", "Science", "6001"));
        categories.add(new Category("life", "Life", "6002"));

        User alice = addUser("Alice", "Gardener");
        User bob = addUser("Bob", "Amateur astronomer");
        User carol = addUser("Carol", "Cook");

        long now = System.currentTimeMillis() / 1000;
        Question moon = putQuestion(bob.id, "How far away is the Moon?", "", Arrays.asList("6001"), now - 6 * 3600);
        putAnswer(alice.id, moon.id, "About 384,400 km on average; the distance changes by some 40,000 km over a month.", now - 5 * 3600);
        Question bread = putQuestion(carol.id, "Why does bread dough need to rest?", "Mine comes out dense.", Arrays.asList("6002"), now - 4 * 3600);
        putAnswer(alice.id, bread.id, "Resting lets the yeast make gas and the gluten relax, so the loaf can rise.", now - 3 * 3600);
        Answer rising = putAnswer(bob.id, bread.id, "Give it time in a warm place until it has doubled in size.", now - 2 * 3600);
        rising.videoIds.add("dough-rising");
        Question balcony = putQuestion(alice.id, "Which plants grow well on a shady balcony?", "", Arrays.asList("6002"), now - 90 * 60);
        putAnswer(carol.id, balcony.id, "Ferns, mint and begonias do well with little direct sun.", now - 60 * 60);
        putQuestion(bob.id, "What makes the sky blue?", "", Arrays.asList("6001"), now - 30 * 60);
        // the community rules, the answer Settings opens; no one's activity that followers see
        Question rules = putQuestion(carol.id, "What are the community rules?", "", Arrays.asList(), now - 48 * 3600);
        Answer norms = putAnswer("6436980262889849090", alice.id, rules.id, "Be kind and respectful. Ask and answer "
                + "honestly and keep to the question. No spam, ads or personal attacks. Report posts that break these "
                + "rules.", now - 47 * 3600);
        hiddenDongtais.addAll(Arrays.asList(rules.id, norms.id));
    }

    public synchronized User addUser(String name, String intro) {
        User user = new User(String.valueOf(++mLastId), name, intro);
        users.put(user.id, user);
        return user;
    }

    public synchronized Question addQuestion(String userId, String title, String text, List<String> concernIds) {
        return putQuestion(userId, title, text, concernIds, nextTime());
    }

    public synchronized Answer addAnswer(String userId, String questionId, String content) {
        return putAnswer(userId, questionId, content, nextTime());
    }

    public synchronized String recommendationId(String userId, int cellType) {
        return recommendationIds.computeIfAbsent(userId + " " + cellType, key -> String.valueOf(++mLastId));
    }

    public synchronized String newSession(User user) {
        String session = Long.toHexString(System.nanoTime()) + Long.toHexString(++mLastSession);
        sessions.put(session, user.id);
        return session;
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public Set<String> followsOf(String userId) {
        return follows.computeIfAbsent(userId, id -> new HashSet<>());
    }

    public Set<String> blocksOf(String userId) {
        return blocks.computeIfAbsent(userId, id -> new HashSet<>());
    }

    // the cells disliked by the signed-in user, else by the device the request comes from
    public Set<String> dislikesOf(Request request) {
        User user = userOf(request);
        String key = user != null ? user.id : "device " + request.param("device_id", "");
        return dislikes.computeIfAbsent(key, id -> new HashSet<>());
    }

    // the ids of the question's answers that are folded, or of those that are not
    public List<String> answerIdsOf(Question question, boolean folded) {
        List<String> ids = new ArrayList<>();
        for (String answerId : question.answerIds) {
            if ((answers.get(answerId).foldReason != null) == folded) {
                ids.add(answerId);
            }
        }
        return ids;
    }

    public synchronized void removeQuestion(String questionId) {
        Question question = questions.remove(questionId);
        if (question != null) {
            for (String answerId : question.answerIds) {
                answers.remove(answerId);
            }
        }
    }

    public synchronized void removeAnswer(String answerId) {
        Answer answer = answers.remove(answerId);
        if (answer != null && questions.containsKey(answer.questionId)) {
            questions.get(answer.questionId).answerIds.remove(answerId);
        }
    }

    public synchronized Invitation addInvitation(String questionId, String fromUserId, String toUserId) {
        Invitation invitation = new Invitation(questionId, fromUserId, toUserId, nextTime());
        invitations.add(invitation);
        return invitation;
    }

    public synchronized Comment addComment(String userId, String groupId, String parentId, String text, String richSpan,
                                           String replyToId) {
        Comment comment = new Comment(String.valueOf(++mLastId), groupId, parentId, userId, text,
                richSpan == null ? "" : richSpan, replyToId == null ? "" : replyToId, nextTime());
        comments.put(comment.id, comment);
        Comment parent = parentId == null ? null : comments.get(parentId);
        if (parent != null) {
            parent.replyIds.add(comment.id);
        }
        return comment;
    }

    public synchronized Share addShare(String userId, String itemId, String platform, String content, String richSpan) {
        Share share = new Share(String.valueOf(++mLastId), userId, itemId, platform, content, richSpan, nextTime());
        shares.add(share);
        return share;
    }

    public synchronized Report addReport(String userId, String targetKey, String targetId, String reportType,
                                         String text) {
        Report report = new Report(userId, targetKey, targetId, reportType, text, nextTime());
        reports.add(report);
        return report;
    }

    // the reposts of an item, newest first
    public synchronized List<Share> repostsOf(String itemId) {
        List<Share> list = new ArrayList<>();
        for (Share share : shares) {
            if (share.platform.isEmpty() && share.itemId.equals(itemId)) {
                list.add(0, share);
            }
        }
        return list;
    }

    public synchronized void removeComment(String commentId) {
        Comment comment = comments.remove(commentId);
        if (comment == null) {
            return;
        }
        for (String replyId : comment.replyIds) {
            comments.remove(replyId);
        }
        Comment parent = comment.parentId == null ? null : comments.get(comment.parentId);
        if (parent != null) {
            parent.replyIds.remove(commentId);
        }
    }

    // the comments of an answer (not the replies inside them), newest first
    public synchronized List<Comment> commentsOf(String groupId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.parentId == null && comment.groupId.equals(groupId)) {
                list.add(0, comment);
            }
        }
        return list;
    }

    public User userOf(Request request) {
        String userId = sessions.get(request.cookie("sessionid"));
        return userId == null ? null : users.get(userId);
    }

    public Category category(String name) {
        for (Category category : categories) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }

    private Question putQuestion(String userId, String title, String text, List<String> concernIds, long time) {
        Question question = new Question(String.valueOf(++mLastId), userId, title, text, concernIds, time);
        questions.put(question.id, question);
        mLastTime = Math.max(mLastTime, time);
        return question;
    }

    private Answer putAnswer(String userId, String questionId, String content, long time) {
        return putAnswer(String.valueOf(++mLastId), userId, questionId, content, time);
    }

    private Answer putAnswer(String id, String userId, String questionId, String content, long time) {
        Answer answer = new Answer(id, questionId, userId, content, time);
        answers.put(answer.id, answer);
        questions.get(questionId).answerIds.add(answer.id);
        mLastTime = Math.max(mLastTime, time);
        return answer;
    }

    // seconds, and never the same twice, so that paging by time neither skips nor repeats an entry
    private long nextTime() {
        mLastTime = Math.max(mLastTime + 1, System.currentTimeMillis() / 1000);
        return mLastTime;
    }
}
