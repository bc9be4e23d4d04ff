// Stand-in for the app's backend: the main screen's badge counts (message tab, mine and follow tabs).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class BadgeRoutes {
    private final Store mStore;

    private BadgeRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        BadgeRoutes routes = new BadgeRoutes(server.store);
        server.route("/wendaapp/v3/msgtab/count/", request -> routes.badges(request, "count_list", 0, 1));
        server.route("/wendaapp/v1/my/tips/", request -> routes.badges(request, "mytips", 64, 71));
    }

    // BadgeInfoResponse: {<list key>: [{count_type, count, show_type}]}, show_type 2 shows the number, 0 nothing;
    // a visitor without a session has no badges
    private String badges(Request request, String listKey, int... countTypes) {
        Store.User user = mStore.userOf(request);
        JsonArray list = new JsonArray();
        if (user != null) {
            for (int countType : countTypes) {
                int count = user.badges.getOrDefault(countType, 0);
                JsonObject badge = new JsonObject();
                badge.addProperty("count_type", countType);
                badge.addProperty("count", count);
                badge.addProperty("show_type", count > 0 ? 2 : 0);
                list.add(badge);
            }
        }
        JsonObject data = new JsonObject();
        data.add(listKey, list);
        return Shapes.ok(data);
    }
}
