package com.bytedance.article.common.model.detail;

import org.json.JSONObject;

/**
 * The author of a piece of user content, with whether the reader follows them.
 */
public class UgcUser {
    public long user_id;
    public boolean follow;

    /**
     * Null for a missing object or one without a user id.
     */
    public static UgcUser extractFromUserInfoJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        long userId = json.optLong("user_id");
        if (userId <= 0) {
            return null;
        }
        UgcUser user = new UgcUser();
        user.user_id = userId;
        user.follow = json.optBoolean("follow");
        return user;
    }
}
