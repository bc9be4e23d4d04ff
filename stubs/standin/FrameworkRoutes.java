// Stand-in for the app's backend: plugin updates (the check json and the plugin files), the web page hijack rules and
// the report endpoints of content, comments, videos and users (the reports kept).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class FrameworkRoutes {
    static final String PLUGIN_CHECK_PATH = "/api/plugin/config/v1/";
    static final String PLUGIN_FILE_PATH = "/api/plugin/download/";

    // the plugins offered: package name -> version code
    private final Map<String, Integer> mPlugins = new LinkedHashMap<>();
    private final StandInServer mServer;

    private FrameworkRoutes(StandInServer server) {
        mServer = server;
        mPlugins.put("com.bytedance.common.plugin.wschannel", 2);
        mPlugins.put("com.bytedance.common.plugin.cronet", 1);
    }

    static void register(StandInServer server) {
        FrameworkRoutes routes = new FrameworkRoutes(server);
        server.route(PLUGIN_CHECK_PATH, routes::pluginCheck);
        for (String packageName : routes.mPlugins.keySet()) {
            server.route(PLUGIN_FILE_PATH + packageName + ".pl", request -> routes.pluginFile(packageName));
        }
        server.route("/get_blacklist/", request -> routes.blacklist());
        server.route("/feedback/1/report_json/", request -> routes.report(request, "group_id"));
        server.route("/video_api/report/", request -> routes.report(request, "video_id"));
        server.route("/feedback/1/report_comment/", request -> routes.report(request, "comment_id"));
        server.route("/feedback/1/report_user/", request -> routes.report(request, "user_id"));
    }

    // ss_plugin.json: {message, data: {update_plugins: [PluginItem json], delete_plugins: []}}; a plugin is offered
    // when the installed version the request lists (plugin_items: [{package_name, apk_version_code}]) is older
    private String pluginCheck(Request request) {
        Map<String, Integer> installed = new LinkedHashMap<>();
        String items = request.param("plugin_items", "[]");
        for (com.google.gson.JsonElement element : new JsonParser().parse(items).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            installed.put(item.get("package_name").getAsString(), item.get("apk_version_code").getAsInt());
        }
        JsonArray updates = new JsonArray();
        for (Map.Entry<String, Integer> plugin : mPlugins.entrySet()) {
            Integer have = installed.get(plugin.getKey());
            if (have != null && have >= plugin.getValue()) {
                continue;
            }
            JsonObject update = new JsonObject();
            update.addProperty("package_name", plugin.getKey());
            update.addProperty("version_code", plugin.getValue());
            update.addProperty("url", mServer.url() + PLUGIN_FILE_PATH + plugin.getKey() + ".pl");
            update.addProperty("size", pluginFile(plugin.getKey()).length());
            updates.add(update);
        }
        JsonObject data = new JsonObject();
        data.add("update_plugins", updates);
        data.add("delete_plugins", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply.toString();
    }

    // the plugin package itself; its bytes name the package and version
    private String pluginFile(String packageName) {
        return "plugin " + packageName + " version " + mPlugins.get(packageName);
    }

    // hijack rules: {message, data: [{host, paths}]}; a rule without paths blocks its whole host
    private String blacklist() {
        JsonArray rules = new JsonArray();
        rules.add(rule("ads.hijack.example", new String[0]));
        rules.add(rule("cdn.example", new String[]{"/inject/", "/ad.js"}));
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", rules);
        return reply.toString();
    }

    private static JsonObject rule(String host, String[] paths) {
        JsonObject rule = new JsonObject();
        rule.addProperty("host", host);
        JsonArray array = new JsonArray();
        for (String path : paths) {
            array.add(path);
        }
        rule.add("paths", array);
        return rule;
    }

    // {message: success} for a report, which is kept, {message: error} for anything else
    private String report(Request request, String targetKey) {
        JsonObject reply = new JsonObject();
        boolean kept = keepReport(mServer.store, request, targetKey, "report_content");
        reply.addProperty("message", kept ? "success" : "error");
        return reply.toString();
    }

    // a report names its target (targetKey) and carries report_type; it is kept with the text written (textKey)
    static boolean keepReport(Store store, Request request, String targetKey, String textKey) {
        if (request.param(targetKey, "").isEmpty() || request.param("report_type", "").isEmpty()) {
            return false;
        }
        Store.User user = store.userOf(request);
        store.addReport(user == null ? "" : user.id, targetKey, request.param(targetKey, ""),
                request.param("report_type", ""), request.param(textKey, ""));
        return true;
    }
}
