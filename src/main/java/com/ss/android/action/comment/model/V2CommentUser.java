/*
 * Serializable user record for comments whose snake_case fields mirror the server's JSON keys.
 * extract picks the id from user_id or id and fills the rest through extractFields, and toJson
 * writes the fields back out. getName and hasBlockRelation derive a display name and a blocking
 * state from the stored values. The display name is read from any of three keys but stored only in
 * name.
 */
package com.ss.android.action.comment.model;

import android.text.TextUtils;

import com.bytedance.utils.commonutils.keep.SerializableCompat;
import com.ss.android.common.AbsApiThread;
import com.ss.android.image.model.ImageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2CommentUser implements SerializableCompat {
    public long user_id;
    public String name;
    public String avatar_url;
    public String description;
    public String user_name;
    public List<ImageInfo> author_badge;
    public int is_friend;
    public int user_relation;
    public boolean is_following;
    public boolean is_followed;
    public boolean is_blocking;
    public boolean is_blocked;
    public long message_user_id;
    public String screen_name;
    public boolean user_verified;
    public String verified_reason;
    public int role;
    public String user_decoration;
    public String user_auth_info;

    public V2CommentUser() {
    }

    public V2CommentUser(long userId) {
        this.user_id = userId;
    }

    /**
     * Prefers screen_name, then name, then user_name, skipping null or empty values. extractFields
     * stores the chosen name in name and never sets screen_name or user_name, so a user filled
     * from JSON returns name here.
     */
    public String getName() {
        if (!TextUtils.isEmpty(screen_name)) {
            return screen_name;
        } else if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(user_name)) {
            return user_name;
        }

        return "";
    }

    /**
     * name is written under screen_name, so extractFields reads it back into name. is_friend and
     * user_name are not written. Follow flags go out as 1 or 0, block flags as booleans.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", user_id);
        json.put("screen_name", name);
        json.put("avatar_url", avatar_url);
        json.put("description", description);
        json.put("user_verified", user_verified);
        json.put("user_relation", user_relation);
        json.put("is_followed", is_followed ? 1 : 0);
        json.put("is_following", is_following ? 1 : 0);
        json.put("is_blocking", is_blocking);
        json.put("is_blocked", is_blocked);
        json.put("message_user_id", message_user_id);
        json.put("verified_reason", verified_reason);
        json.put("role", role);
        json.put("user_decoration", user_decoration);

        JSONArray ja = ImageInfo.toJsonArray(author_badge);

        if (ja != null) {
            json.put("author_badge", ja);
        }

        // extractFields sets user_auth_info through optString, which gives an empty string for a
        // missing key. An extracted user therefore always writes this key, possibly empty.
        if (user_auth_info != null) {
            json.put("user_auth_info", user_auth_info);
        }

        return json;
    }

    /**
     * Returns false only for null JSON and true otherwise. user_id is not read here; it keeps the
     * value given to the constructor.
     */
    public boolean extractFields(JSONObject json) {
        if (json == null) {
            return false;
        }
        if (json.optLong("user_id", 0) > 0) {
            boolean hasIsFollow = json.has("is_following");
        }
        is_following = AbsApiThread.optBoolean(json, "is_following", false);
        is_followed = AbsApiThread.optBoolean(json, "is_followed", false);
        // These two use JSONObject.optBoolean directly instead of AbsApiThread.optBoolean. Only a
        // boolean or the strings true and false are understood, so a numeric 1 yields the default
        // false.
        is_blocking = json.optBoolean("is_blocking", false);
        is_blocked = json.optBoolean("is_blocked", false);
        message_user_id = json.optLong("message_user_id");

        // When none of the three name keys is present, name keeps its earlier value.
        if (json.has("screen_name")) {
            name = json.optString("screen_name");
        } else if (json.has("name")) {
            name = json.optString("name");
        } else if (json.has("user_name")) {
            name = json.optString("user_name");
        }

        author_badge = ImageInfo.optImageList(json, "author_badge", true);
        avatar_url = json.optString("avatar_url");
        description = json.optString("description");
        user_verified = AbsApiThread.optBoolean(json, "user_verified", false);
        verified_reason = json.optString("verified_reason");
        role = json.optInt("role");
        user_decoration = json.optString("user_decoration");
        is_friend = json.optInt("is_friend");

        user_relation = json.optInt("user_relation");
        user_auth_info = json.optString("user_auth_info");

        return true;
    }

    public static V2CommentUser extract(JSONObject json, boolean ignoreUserId) {
        if (json == null) {
            return null;
        }
        long userId = json.optLong("user_id");
        if (json.has("user_id")) {
            userId = json.optLong("user_id");
        } else if (json.has("id")) {
            userId = json.optLong("id");
        }
        // Same rule as the id check in CommentUser: only negative ids are refused, and only when
        // ignoreUserId is true, so 0 passes.
        if (ignoreUserId && (userId < 0)) {
            return null;
        }

        V2CommentUser user = new V2CommentUser(userId);
        if (json != null && json.optLong("user_id", 0) > 0) {
            boolean hasIsFollow = json.has("is_following");
        }

        if (user.extractFields(json)) {
            return user;
        } else {
            return null;
        }
    }

    public boolean hasBlockRelation() {
        return is_blocking || is_blocked;
    }
}
