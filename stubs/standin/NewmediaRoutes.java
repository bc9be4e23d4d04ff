// Stand-in for the app's backend: feedback, the JS bridge's per-page permissions, the queued
// action uploads, a file to download, the planned local pushes and the app update check.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewmediaRoutes {
    private final Map<String, List<JsonObject>> mFeedback = new HashMap<>();
    private final Map<String, List<String>> mJsCalls = new HashMap<>();
    private final List<JsonObject> mBatchActions = new ArrayList<>();
    private final List<String> mItemActionUnits = new ArrayList<>();
    private long mNextFeedbackId = 1;
    private final Store mStore;
    // the newest release offered by the update check: version code, name, what's new, whether it is forced
    private int mReleaseCode;
    private String mReleaseName = "";
    private String mReleaseNotes = "";
    private boolean mReleaseForced;

    private NewmediaRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        NewmediaRoutes routes = new NewmediaRoutes(server.store);
        server.newmedia = routes;
        server.route("/command/feedback/", routes::feedback);
        server.route("/client_auth/js_sdk/config/v1/", routes::jsSdkConfig);
        server.route("/user_data/batch_action/", routes::batchAction);
        server.route("/2/data/batch_item_action/", routes::batchItemAction);
        server.route("/download/app.apk", routes::download);
        server.route("/wendaapp/v1/localpush/list/", routes::localPushList);
        server.route("/check_version/v1/", routes::checkVersion);
        server.route("/service/settings/v2/", routes::settings);
        server.route("/service/2/app_alert/", routes::appAlert);
    }

    /**
     * Lets the page on domain with this client id make these JS bridge calls.
     */
    public synchronized void grantJsCalls(String domain, String clientId, String... calls) {
        mJsCalls.put(domain + "|" + clientId, new ArrayList<>(Arrays.asList(calls)));
    }

    /**
     * Offers this release to apps that ask with an older version_code.
     */
    public synchronized void publishRelease(int versionCode, String versionName, String notes, boolean forced) {
        mReleaseCode = versionCode;
        mReleaseName = versionName;
        mReleaseNotes = notes;
        mReleaseForced = forced;
    }

    public synchronized List<JsonObject> batchActions() {
        return new ArrayList<>(mBatchActions);
    }

    public synchronized List<String> itemActionUnits() {
        return new ArrayList<>(mItemActionUnits);
    }

    private static String success(JsonObject reply) {
        reply.addProperty("message", "success");
        return reply.toString();
    }

    private static String error(String tips) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "error");
        reply.addProperty("tips", tips);
        return reply.toString();
    }

    // a device's feedback per app key: POST adds one (appkey, content, contact), GET lists them
    // oldest first, those after min_id when it is given
    private synchronized String feedback(Request request) {
        String key = request.param("appkey", "") + "|" + request.param("device_id", "");
        List<JsonObject> list = mFeedback.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mFeedback.put(key, list);
        }
        if ("POST".equals(request.method)) {
            String content = request.param("content", "");
            if (content.isEmpty()) {
                return error("content is empty");
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", mNextFeedbackId++);
            item.addProperty("type", 0);
            item.addProperty("content", content);
            item.addProperty("image_url", request.fileBytes > 0 ? "/feedback/image/" + item.get("id").getAsLong() : "");
            item.addProperty("timestamp", System.currentTimeMillis() / 1000);
            list.add(item);
            return success(new JsonObject());
        }
        long minId = request.longParam("min_id", 0);
        int count = request.intParam("count", 50);
        JsonArray data = new JsonArray();
        for (JsonObject item : list) {
            if (item.get("id").getAsLong() > minId && data.size() < count) {
                data.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return success(reply);
    }

    // the calls a partner page may make: {"data": {"call": [...], "info": [], "event": []}}
    private synchronized String jsSdkConfig(Request request) {
        List<String> calls = mJsCalls.get(request.param("partner_domain", "") + "|" + request.param("client_id", ""));
        if (calls == null) {
            return error("unknown partner");
        }
        JsonObject data = new JsonObject();
        JsonArray call = new JsonArray();
        for (String name : calls) {
            call.add(name);
        }
        data.add("call", call);
        data.add("info", new JsonArray());
        data.add("event", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return success(reply);
    }

    // queued actions ({"actions": [...]}, sent gzipped) are kept; the cells (id) a signed-in user or a visitor's
    // device dislikes are left out of their feeds
    private synchronized String batchAction(Request request) {
        String actions = request.param("actions", "");
        if (actions.isEmpty()) {
            return error("no actions");
        }
        Set<String> disliked = mStore.dislikesOf(request);
        for (com.google.gson.JsonElement action : new JsonParser().parse(actions).getAsJsonArray()) {
            mBatchActions.add(action.getAsJsonObject());
            if ("dislike".equals(action.getAsJsonObject().get("action").getAsString())) {
                disliked.add(action.getAsJsonObject().get("id").getAsString());
            }
        }
        return success(new JsonObject());
    }

    // item actions as one "platform-group-item-aggr-time|..." unit
    private synchronized String batchItemAction(Request request) {
        String unit = request.param("action_unit", "");
        if (unit.isEmpty()) {
            return error("no action_unit");
        }
        mItemActionUnits.add(unit);
        return success(new JsonObject());
    }

    // an app package to download: size bytes (default 64 KB) of a repeating pattern
    private String download(Request request) {
        return downloadBody(Math.max(0, Math.min(request.intParam("size", 64 * 1024), 4 * 1024 * 1024)));
    }

    private static String downloadBody(int size) {
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append((char) ('a' + i % 26));
        }
        return sb.toString();
    }

    // LocalPushData {message_list: [LocalPushMessage]}: for the signed-in user the invitations to answer and the
    // others' answers to their questions, for anyone the questions still without an answer (not their own);
    // one an hour, from the next whole hour on
    private String localPushList(Request request) {
        Store.User viewer = mStore.userOf(request);
        JsonArray list = new JsonArray();
        if (viewer != null) {
            for (Store.Invitation invitation : mStore.invitations) {
                Store.Question question = mStore.questions.get(invitation.questionId);
                if (viewer.id.equals(invitation.toUserId) && question != null) {
                    list.add(localPush(Long.parseLong(question.id), "You are invited to answer", question.title,
                            "sslocal://wenda_list?qid=" + question.id));
                }
            }
            for (Store.Answer answer : mStore.answers.values()) {
                Store.Question question = mStore.questions.get(answer.questionId);
                if (question != null && viewer.id.equals(question.userId) && !viewer.id.equals(answer.userId)) {
                    list.add(localPush(Long.parseLong(answer.id), "New answer to your question", question.title,
                            "sslocal://answer_detail?ansid=" + answer.id));
                }
            }
        }
        for (Store.Question question : mStore.questions.values()) {
            if (question.answerIds.isEmpty() && (viewer == null || !viewer.id.equals(question.userId))) {
                list.add(localPush(Long.parseLong(question.id), "Can you answer this?", question.title,
                        "sslocal://wenda_list?qid=" + question.id));
            }
        }
        long nextHour = (System.currentTimeMillis() / 1000 / 3600 + 1) * 3600;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getAsJsonObject().addProperty("show_at", nextHour + i * 3600L);
        }
        JsonObject data = new JsonObject();
        data.add("message_list", list);
        return Shapes.ok(data);
    }

    // SettingsFetchTask: {message, data: {app, default}}; the defaults only for the first fetch (default=1)
    private String settings(Request request) {
        JsonObject data = new JsonObject();
        data.add("app", mStore.appSettings);
        if (request.intParam("default", 0) == 1) {
            data.add("default", mStore.defaultSettings);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return success(reply);
    }

    // MarketRatingTask: {message, data: [AlertItem]}; an alert that opens a market only for a device with one
    private String appAlert(Request request) {
        boolean hasMarket = request.intParam("has_market", 0) == 1;
        JsonArray data = new JsonArray();
        for (JsonObject alert : mStore.alerts) {
            if (hasMarket || !alert.has("open_url") || !alert.get("open_url").getAsString().startsWith("market:")) {
                data.add(alert);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return success(reply);
    }

    private static JsonObject localPush(long id, String title, String text, String openUrl) {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("title", title);
        message.addProperty("text", text);
        message.addProperty("open_url", openUrl);
        message.addProperty("image_url", "");
        message.addProperty("image_type", 0);
        message.addProperty("use_led", 0);
        return message;
    }

    // the update check: {message, data: {}} when the asking version_code is the newest, else data holds the
    // release (version_code, version_name, whats_new, download_url to its package and that package's md5,
    // force_update, pre_download, tips)
    private synchronized String checkVersion(Request request) throws Exception {
        JsonObject data = new JsonObject();
        if (mReleaseCode > request.intParam("version_code", 0)) {
            int size = 48 * 1024;
            byte[] apk = downloadBody(size).getBytes("UTF-8");
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(apk)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            data.addProperty("version_code", mReleaseCode);
            data.addProperty("version_name", mReleaseName);
            data.addProperty("whats_new", mReleaseNotes);
            data.addProperty("download_url", "http://api.example/download/app.apk?size=" + size);
            data.addProperty("md5", md5.toString());
            data.addProperty("force_update", mReleaseForced ? 1 : 0);
            data.addProperty("pre_download", 0);
            data.addProperty("tips", 1);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return success(reply);
    }
}
