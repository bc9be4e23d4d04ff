/*
 * Represents a comment author on top of BaseUserRelation, converting between JSON and public
 * fields. fromJsonObject picks the id from user_id or id, constructs the user and fills it through
 * extractFields. extractFields first lets the parent read its own fields and then reads profile,
 * verification, follow and relation data. toJson extends the parent's JSON with the same keys.
 */
package com.ss.android.action.comment.model;

import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.common.AbsApiThread;
import com.ss.android.image.model.ImageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentUser extends BaseUserRelation {

    public final long userId;
    public String screenName;
    public String avatarUrl;
    public String description;
    public List<ImageInfo> authorBadge;
    public boolean userVerified;
    public boolean isFollowing;
    public boolean isFollowed;
    public String verifiedReason;
    public int role;
    public int userRelation;
    public String userDecoration;
    public String userAuthInfo;

    public CommentUser(long userId) {
        super(userId);
        this.userId = userId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("user_id", userId);
        json.put("screen_name", screenName);
        json.put("avatar_url", avatarUrl);
        json.put("description", description);
        json.put("user_verified", userVerified);
        json.put("is_followed", isFollowed ? 1 : 0);
        json.put("is_following", isFollowing ? 1 : 0);
        json.put("verified_reason", verifiedReason);
        json.put("role", role);
        json.put("user_relation", userRelation);
        json.put("user_decoration", userDecoration);
        JSONArray ja = ImageInfo.toJsonArray(authorBadge);
        if (ja != null) {
            json.put("author_badge", ja);
        }
        return json;
    }

    @Override
    public boolean extractFields(JSONObject json) {
        if (json != null && json.optLong("user_id", 0) > 0) {
            boolean hasIsFollow = json.has("is_following");
        }
        // The parent's return value is not used; this method itself always returns true.
        super.extractFields(json);

        // screen_name is preferred, then name, then user_name. When none is present, screenName
        // keeps its earlier value rather than being cleared.
        if (json.has("screen_name")) {
            screenName = json.optString("screen_name");
        } else if (json.has("name")) {
            screenName = json.optString("name");
        } else if (json.has("user_name")) {
            screenName = json.optString("user_name");
        }

        authorBadge = ImageInfo.optImageList(json, "author_badge", true);
        avatarUrl = json.optString("avatar_url");
        description = json.optString("description");
        userVerified = AbsApiThread.optBoolean(json, "user_verified", false);
        isFollowed = AbsApiThread.optBoolean(json, "is_followed", false);
        isFollowing = AbsApiThread.optBoolean(json, "is_following", false);
        verifiedReason = json.optString("verified_reason");
        role = json.optInt("role");
        userDecoration = json.optString("user_decoration");
        // is_friend can only turn friendship on: a user already marked as a friend stays one when
        // is_friend is 0 or missing.
        if (mStatus != null) {
            mStatus.setIsFriend(mStatus.isFriend() || json.optInt("is_friend") == 1);
        }
        userRelation = json.optInt("user_relation");
        userAuthInfo = json.optString("user_auth_info");
        return true;
    }

    public static CommentUser fromJsonObject(JSONObject json, boolean ignoreUserId) {
        if (json == null) {
            return null;
        }
        // When neither user_id nor id is present, the id stays 0 from this first read.
        long userId = json.optLong("user_id");
        if (json.has("user_id")) {
            userId = json.optLong("user_id");
        } else if (json.has("id")) {
            userId = json.optLong("id");
        }
        // Only negative ids are rejected, and only when ignoreUserId is true; an id of 0 still
        // produces a user. Example: id -1 gives null with true and a user with id -1 with false.
        if (ignoreUserId && (userId < 0)) {
            return null;
        }

        CommentUser user = new CommentUser(userId);
        if (json != null && json.optLong("user_id", 0) > 0) {
            boolean hasIsFollow = json.has("is_following");
        }
        if (user.extractFields(json)) {
            return user;
        } else {
            return null;
        }
    }
}
