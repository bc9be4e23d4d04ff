// Stand-in for the app's backend: feedback, the JS bridge's per-page permissions, the queued
// action uploads and a file to download.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewmediaRoutes {
    private final Map<String, List<JsonObject>> mFeedback = new HashMap<>();
    private final Map<String, List<String>> mJsCalls = new HashMap<>();
    private final List<JsonObject> mBatchActions = new ArrayList<>();
    private final List<String> mItemActionUnits = new ArrayList<>();
    private long mNextFeedbackId = 1;

    private NewmediaRoutes() {
    }

    static void register(StandInServer server) {
        NewmediaRoutes routes = new NewmediaRoutes();
        server.newmedia = routes;
        server.route("/command/feedback/", routes::feedback);
        server.route("/client_auth/js_sdk/config/v1/", routes::jsSdkConfig);
        server.route("/user_data/batch_action/", routes::batchAction);
        server.route("/2/data/batch_item_action/", routes::batchItemAction);
        server.route("/download/app.apk", routes::download);
    }

    /**
     * Lets the page on domain with this client id make these JS bridge calls.
     */
    public synchronized void grantJsCalls(String domain, String clientId, String... calls) {
        mJsCalls.put(domain + "|" + clientId, new ArrayList<>(Arrays.asList(calls)));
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

    // queued actions ({"actions": [...]}, sent gzipped) are kept
    private synchronized String batchAction(Request request) {
        String actions = request.param("actions", "");
        if (actions.isEmpty()) {
            return error("no actions");
        }
        for (com.google.gson.JsonElement action : new JsonParser().parse(actions).getAsJsonArray()) {
            mBatchActions.add(action.getAsJsonObject());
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
        int size = Math.max(0, Math.min(request.intParam("size", 64 * 1024), 4 * 1024 * 1024));
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append((char) ('a' + i % 26));
        }
        return sb.toString();
    }
}
