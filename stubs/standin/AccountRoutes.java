// Stand-in for the app's backend: sign-in by mobile number (a code is "sent" by keeping it in the store, since no
// SMS can be received; the send-code reply carries it too), sessions, the user's own profile and linked platforms,
// follow and block, and the user and topic lists of the mention page. Passport replies are {message, data}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

/**
 * Answers the app's account requests from the shared in-memory Store: register binds each path to
 * a handler, and each handler reads the request's params and session cookie, changes the store and
 * returns the reply body as a JSON string. Sign-in handlers end in login, which opens a session
 * and sets the sessionid cookie. A code from sendCode stays in smsCodes until checkCode consumes
 * it on a match.
 */
public class AccountRoutes {
    private static final String MOBILE_PATTERN = "^((\\+86)|(86))?(1\\d{10})$";
    // a one-pixel PNG, the picture of a captcha
    private static final String CAPTCHA_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC";

    private final Store mStore;
    private final Random mRandom = new Random();

    private AccountRoutes(Store store) {
        mStore = store;
    }

    static void register(StandInServer server) {
        AccountRoutes routes = new AccountRoutes(server.store);
        server.route("/passport/mobile/send_code/", routes::sendCode);
        server.route("/passport/mobile/sms_login/", routes::smsLogin);
        server.route("/passport/mobile/login/", routes::passwordLogin);
        server.route("/passport/mobile/register/", routes::register);
        server.route("/user/mobile/reset_password/", routes::resetPassword);
        // The captcha is a fixed picture, and no handler here reads a captcha answer, so a captcha
        // never blocks a sign-in or registration.
        server.route("/user/refresh_captcha/", request -> passport(captcha()));
        server.route("/passport/auth/share_login/", routes::shareLogin);
        server.route("/2/user/info/", routes::userInfo);
        server.route("/2/user/logout/", routes::logout);
        server.route("/2/auth/logout/", routes::unlink);
        server.route("/2/user/update/v2/", routes::updateUser);
        server.route("/2/user/audit_info/", routes::auditInfo);
        server.route("/2/user/update/v3/", routes::updateAudited);
        server.route("/2/user/upload_photo/", request -> routes.upload(request, "avatar_url"));
        server.route("/2/user/upload_image/", request -> routes.upload(request, "web_uri"));
        server.route("/2/user/check_name/", routes::checkName);
        server.route("/user/mobile/bind_mobile/v2/", routes::bindMobile);
        server.route("/user/mobile/change_password/", routes::changePassword);
        server.route("/2/relation/follow/v2/", request -> routes.follow(request, true));
        server.route("/2/relation/unfollow/", request -> routes.follow(request, false));
        server.route("/user/block/create/", request -> routes.block(request, true));
        server.route("/user/block/cancel/", request -> routes.block(request, false));
        server.route("/user/block/list/", routes::blockList);
        server.route("/ugc/publish/post/v1/contact/", request -> routes.contacts(request, ""));
        server.route("/ugc/publish/post/v1/suggest/", request -> routes.contacts(request, request.param("words", "")));
        server.route("/ugc/publish/post/v1/hot_forum/", request -> routes.topics(""));
        server.route("/ugc/publish/post/v1/hashtag/", request -> routes.topics(request.param("words", "")));
    }

    // ---- sign-in

    // a new code for a valid number; the number may already have an account or not. Changing the password (type 13)
    // sends no number: the code goes to the number bound to the session
    private String sendCode(Request request) {
        String mobile = mobileOf(request);
        if ("13".equals(request.param("type", ""))) {
            Store.User user = mStore.userOf(request);
            if (user == null) {
                return sessionExpired();
            }
            if (user.mobile.isEmpty()) {
                return passportError(1, "No mobile number is bound to this account", "");
            }
            mobile = user.mobile;
        }
        if (mobile == null) {
            return passportError(1, "Invalid mobile number", "");
        }
        String code = String.format("%04d", mRandom.nextInt(10000));
        mStore.smsCodes.put(mobile, code);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        // The 60-second retry_time is only reported: no handler here makes a caller wait before
        // asking again, and each new code replaces the number's earlier one.
        data.addProperty("retry_time", 60);
        data.addProperty("code", code);
        return passport(data);
    }

    // the code sent to the number logs in, creating the account on the first login
    private String smsLogin(Request request) {
        String mobile = mobileOf(request);
        String error = checkCode(mobile, request.param("code", ""));
        if (error != null) {
            return error;
        }
        Store.User user = mStore.userByMobile(mobile);
        boolean created = user == null;
        if (created) {
            user = newUser(mobile);
        }
        return login(request, user, created);
    }

    private String passwordLogin(Request request) {
        String mobile = mobileOf(request);
        Store.User user = mobile == null ? null : mStore.userByMobile(mobile);
        if (user == null || user.password.isEmpty()) {
            return passportError(1008, "No account is registered with this number", "");
        }
        if (!user.password.equals(request.param("password", ""))) {
            return passportError(1009, "Wrong password", "");
        }
        return login(request, user, false);
    }

    private String register(Request request) {
        String mobile = mobileOf(request);
        if (mobile != null && mStore.userByMobile(mobile) != null) {
            return passportError(1001, "This number is already registered", "");
        }
        String error = checkCode(mobile, request.param("code", ""));
        if (error != null) {
            return error;
        }
        Store.User user = newUser(mobile);
        user.password = request.param("password", "");
        return login(request, user, true);
    }

    // the code sent to the number and a new password set the password and log in
    private String resetPassword(Request request) {
        String mobile = mobileOf(request);
        Store.User user = mobile == null ? null : mStore.userByMobile(mobile);
        if (user == null) {
            return passportError(1008, "No account is registered with this number", "");
        }
        String error = checkCode(mobile, request.param("code", ""));
        if (error != null) {
            return error;
        }
        String password = request.param("password", "");
        if (password.isEmpty()) {
            return passportError(1012, "Please enter a password", "");
        }
        user.password = password;
        return login(request, user, false);
    }

    // the session of another app of the same accounts (share_opt) logs this app in as its user (share_user)
    private String shareLogin(Request request) {
        String userId = mStore.sessions.get(request.param("share_opt", ""));
        Store.User user = userId == null ? null : mStore.users.get(userId);
        if (user == null || !user.id.equals(request.param("share_user", ""))) {
            return passportError(0, "The shared account is no longer logged in", "session_expired");
        }
        return login(request, user, false);
    }

    private String userInfo(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        return passport(userJson(user, "", false));
    }

    private String logout(Request request) {
        mStore.sessions.remove(request.cookie("sessionid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        return reply.toString();
    }

    // LogoutThread: the platform named in the request is no longer linked to the user
    private String unlink(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        if (user.connects.remove(request.param("platform", "")) == null) {
            return passportError(0, "This platform is not linked", "");
        }
        return passport(new JsonObject());
    }

    private String login(Request request, Store.User user, boolean created) {
        String session = mStore.newSession(user);
        request.setCookie("sessionid", session);
        return passport(userJson(user, session, created));
    }

    private String checkCode(String mobile, String code) {
        if (mobile == null) {
            return passportError(1, "Invalid mobile number", "");
        }
        String sent = mStore.smsCodes.get(mobile);
        if (sent == null) {
            return passportError(1203, "Please get a verification code first", "");
        }
        if (!sent.equals(code)) {
            return passportError(1202, "Wrong verification code", "");
        }
        mStore.smsCodes.remove(mobile);
        return null;
    }

    private Store.User newUser(String mobile) {
        Store.User user = mStore.addUser("User" + mobile.substring(mobile.length() - 4), "");
        user.mobile = mobile;
        return user;
    }

    // the number without its country code, or null when it is no mobile number
    private static String mobileOf(Request request) {
        String mobile = request.param("mobile", "");
        if (!mobile.matches(MOBILE_PATTERN)) {
            return null;
        }
        return mobile.replaceFirst("^((\\+86)|(86))", "");
    }

    // UserInfoThread.parseUserInfo
    private JsonObject userJson(Store.User user, String session, boolean created) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", Long.parseLong(user.id));
        json.addProperty("name", user.name);
        json.addProperty("screen_name", user.name);
        json.addProperty("description", user.intro);
        json.addProperty("avatar_url", user.avatarUrl);
        json.addProperty("session_key", session);
        json.addProperty("new_user", created ? 1 : 0);
        json.addProperty("mobile", user.mobile);
        JsonArray connects = new JsonArray();
        for (Map.Entry<String, String> linked : user.connects.entrySet()) {
            JsonObject connect = new JsonObject();
            connect.addProperty("platform", linked.getKey());
            connect.addProperty("platform_screen_name", linked.getValue());
            connects.add(connect);
        }
        json.add("connects", connects);
        json.addProperty("followings_count", mStore.followsOf(user.id).size());
        int followers = 0;
        for (String id : mStore.users.keySet()) {
            followers += mStore.followsOf(id).contains(user.id) ? 1 : 0;
        }
        json.addProperty("followers_count", followers);
        json.addProperty("user_verified", false);
        return json;
    }

    // ---- the user's own profile

    // UserUpdateThread: one field a request, the saved value comes back
    private String updateUser(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        JsonObject data = new JsonObject();
        String name = request.param("name", null);
        String description = request.param("description", null);
        if (name != null) {
            for (Store.User other : mStore.users.values()) {
                if (other != user && other.name.equals(name)) {
                    return passportError(0, "This name is taken", "name_existed");
                }
            }
            user.name = name;
            data.addProperty("name", user.name);
        }
        if (description != null) {
            user.intro = description;
            data.addProperty("description", user.intro);
        }
        return passport(data);
    }

    // UserAuditModel: the profile as shown; edits are approved at once, so nothing waits for review
    private String auditInfo(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        return passport(audit(user));
    }

    private String updateAudited(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        String name = request.param("name", "");
        if (!name.isEmpty()) {
            user.name = name;
        }
        String description = request.param("description", "");
        if (!description.isEmpty()) {
            user.intro = description;
        }
        String avatar = request.param("avatar", "");
        if (!avatar.isEmpty()) {
            user.avatarUrl = avatar;
        }
        return passport(audit(user));
    }

    private JsonObject audit(Store.User user) {
        JsonObject current = new JsonObject();
        current.addProperty("user_id", Long.parseLong(user.id));
        current.addProperty("name", user.name);
        current.addProperty("avatar_url", user.avatarUrl);
        current.addProperty("description", user.intro);
        JsonObject pending = new JsonObject();
        pending.addProperty("is_auditing", false);
        pending.addProperty("audit_expire_time", 0);
        JsonObject data = new JsonObject();
        data.add("current_info", current);
        data.add("pgc_audit_info", pending);
        data.addProperty("description", "");
        return data;
    }

    // an uploaded picture is kept under a made-up address on the image host
    private String upload(Request request, String key) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        // Only the upload's size is checked: the picture bytes are not kept, just the made-up
        // address, whose name carries the user id and the current time in milliseconds.
        if (request.fileBytes == 0) {
            return passportError(0, "No picture was sent", "");
        }
        String url = "https://p.example/avatar/" + user.id + "/" + System.currentTimeMillis() + ".jpeg";
        if ("avatar_url".equals(key)) {
            user.avatarUrl = url;
        }
        JsonObject data = new JsonObject();
        data.addProperty(key, url);
        return passport(data);
    }

    // the name offered for a wanted one: itself while free, else with a number added
    private String checkName(Request request) {
        String wanted = request.param("name", "");
        String name = wanted;
        for (int n = 1; nameTaken(name); n++) {
            name = wanted + n;
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        return passport(data);
    }

    private boolean nameTaken(String name) {
        for (Store.User user : mStore.users.values()) {
            if (user.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private String bindMobile(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        String mobile = mobileOf(request);
        String error = checkCode(mobile, request.param("code", ""));
        if (error != null) {
            return error;
        }
        user.mobile = mobile;
        String password = request.param("password", "");
        if (!password.isEmpty()) {
            user.password = password;
        }
        return passport(new JsonObject());
    }

    private String changePassword(Request request) {
        Store.User user = mStore.userOf(request);
        if (user == null) {
            return sessionExpired();
        }
        String error = checkCode(user.mobile.isEmpty() ? null : user.mobile, request.param("code", ""));
        if (error != null) {
            return error;
        }
        user.password = request.param("password", "");
        return passport(new JsonObject());
    }

    // ---- follow and block

    // UserRelationThread: the followed user's relation to the viewer after the change
    private String follow(Request request, boolean follow) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return sessionExpired();
        }
        Store.User target = mStore.users.get(request.param("user_id", ""));
        if (target == null) {
            return passportError(0, "No such user", "");
        }
        if (follow && mStore.blocksOf(target.id).contains(viewer.id)) {
            return passportError(1408, "This user has blocked you", "");
        }
        if (follow) {
            mStore.followsOf(viewer.id).add(target.id);
        } else {
            mStore.followsOf(viewer.id).remove(target.id);
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", Long.parseLong(target.id));
        user.addProperty("is_following", mStore.followsOf(viewer.id).contains(target.id) ? 1 : 0);
        user.addProperty("is_followed", mStore.followsOf(target.id).contains(viewer.id) ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("user", user);
        return passport(data);
    }

    // blocking someone also ends the follows between the two
    private String block(Request request, boolean block) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return sessionExpired();
        }
        Store.User target = mStore.users.get(request.param("block_user_id", ""));
        if (target == null) {
            return passportError(0, "No such user", "");
        }
        if (block) {
            mStore.blocksOf(viewer.id).add(target.id);
            mStore.followsOf(viewer.id).remove(target.id);
            mStore.followsOf(target.id).remove(viewer.id);
        } else {
            mStore.blocksOf(viewer.id).remove(target.id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("block_user_id", Long.parseLong(target.id));
        return passport(data);
    }

    // UserListLoader with list key "users", paged by offset and count
    private String blockList(Request request) {
        Store.User viewer = mStore.userOf(request);
        if (viewer == null) {
            return sessionExpired();
        }
        int offset = request.intParam("offset", 0);
        int count = request.intParam("count", 20);
        JsonArray users = new JsonArray();
        int index = 0;
        for (String id : mStore.blocksOf(viewer.id)) {
            if (index++ < offset || users.size() >= count) {
                continue;
            }
            Store.User user = mStore.users.get(id);
            JsonObject json = new JsonObject();
            json.addProperty("user_id", Long.parseLong(user.id));
            json.addProperty("name", user.name);
            json.addProperty("screen_name", user.name);
            json.addProperty("description", user.intro);
            json.addProperty("avatar_url", user.avatarUrl);
            json.addProperty("is_blocking", 1);
            users.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.addProperty("has_more", offset + users.size() < mStore.blocksOf(viewer.id).size());
        data.addProperty("total_cnt", mStore.blocksOf(viewer.id).size());
        return passport(data);
    }

    // ---- the mention page

    // MentionContactLoadmoreModel: users the viewer follows first (type 2), then the others (type 0); with
    // words, those whose name contains them, or the typed name as a row without a user (type 7)
    private String contacts(Request request, String words) {
        Store.User viewer = mStore.userOf(request);
        JsonArray rows = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (Store.User user : mStore.users.values()) {
                boolean followed = viewer != null && mStore.followsOf(viewer.id).contains(user.id);
                if (user == viewer || followed != (pass == 0)) {
                    continue;
                }
                int at = words.isEmpty() ? -1 : user.name.toLowerCase().indexOf(words.toLowerCase());
                if (!words.isEmpty() && at < 0) {
                    continue;
                }
                JsonObject relation = new JsonObject();
                relation.addProperty("is_following", followed ? 1 : 0);
                JsonObject counts = new JsonObject();
                int followers = 0;
                for (String id : mStore.users.keySet()) {
                    followers += mStore.followsOf(id).contains(user.id) ? 1 : 0;
                }
                counts.addProperty("followers_count", followers);
                JsonObject tt = new JsonObject();
                tt.add("info", Shapes.userInfo(user));
                tt.add("relation", relation);
                tt.add("relation_count", counts);
                JsonObject row = new JsonObject();
                row.addProperty("type", followed ? 2 : 0);
                row.add("user", tt);
                row.add("highlight", highlight("name", at, words.length()));
                rows.add(row);
            }
        }
        if (!words.isEmpty() && rows.size() == 0) {
            JsonObject info = new JsonObject();
            info.addProperty("name", words);
            JsonObject tt = new JsonObject();
            tt.add("info", info);
            JsonObject row = new JsonObject();
            row.addProperty("type", 7);
            row.add("user", tt);
            rows.add(row);
        }
        return page(rows);
    }

    // MentionTopicLoadmoreModel: the categories with a concern are the topics; hot ones (type 5) by default
    private String topics(String words) {
        JsonArray rows = new JsonArray();
        for (Store.Category category : mStore.categories) {
            if (category.concernId.isEmpty()) {
                continue;
            }
            int at = words.isEmpty() ? -1 : category.title.toLowerCase().indexOf(words.toLowerCase());
            if (!words.isEmpty() && at < 0) {
                continue;
            }
            JsonObject forum = new JsonObject();
            forum.addProperty("concern_id", Long.parseLong(category.concernId));
            forum.addProperty("forum_name", category.title);
            forum.addProperty("schema", "sslocal://concern?concern_id=" + category.concernId);
            forum.addProperty("avatar_url", "");
            forum.addProperty("desc", "");
            JsonObject row = new JsonObject();
            row.addProperty("type", words.isEmpty() ? 5 : 0);
            row.add("forum", forum);
            row.add("highlight", highlight("forum_name", at, words.length()));
            rows.add(row);
        }
        return page(rows);
    }

    // the character positions of the found words, none without a search
    private static JsonObject highlight(String key, int at, int length) {
        JsonArray positions = new JsonArray();
        for (int i = 0; at >= 0 && i < length; i++) {
            positions.add(at + i);
        }
        JsonObject highlight = new JsonObject();
        highlight.add(key, positions);
        if ("name".equals(key)) {
            highlight.add("remark_name", new JsonArray());
        }
        return highlight;
    }

    /**
     * Paging is not read for the mention lists: every match comes back in one reply, with has_more
     * false and offset set to the row count.
     */
    private static String page(JsonArray rows) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err_no", 0);
        reply.addProperty("has_more", false);
        reply.addProperty("offset", rows.size());
        reply.add("data", rows);
        return reply.toString();
    }

    // ---- replies

    private static JsonObject captcha() {
        JsonObject data = new JsonObject();
        data.addProperty("captcha", CAPTCHA_PNG);
        return data;
    }

    private static String passport(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply.toString();
    }

    private static String passportError(int errorCode, String description, String name) {
        JsonObject data = new JsonObject();
        data.addProperty("error_code", errorCode);
        data.addProperty("description", description);
        data.addProperty("name", name);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "error");
        reply.add("data", data);
        return reply.toString();
    }

    private static String sessionExpired() {
        return passportError(0, "Please log in", "session_expired");
    }
}
