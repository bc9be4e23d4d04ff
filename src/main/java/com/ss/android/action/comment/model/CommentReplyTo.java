/*
 * Holds the comment that a reply answers, as read by parse from a nested JSON object. Every key is
 * optional: missing strings become empty, missing numbers 0 and missing flags false. The author's
 * auth details come from a second JSON document stored as a string under user_auth_info.
 */
package com.ss.android.action.comment.model;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.AbsApiThread;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyTo {
    public long id;
    public long userId;
    public String userName = "";
    public String userProfileImageUrl = "";
    public boolean userVerified;
    public int isPgcAuthor;
    public boolean isFollowed;
    public boolean isFollowing;
    public int userRelation;
    public String text = "";
    public int isOwner;
    public String richSpan;
    public String authInfo;
    public String authType;

    public void parse(JSONObject obj) {
        // A null object leaves every field as it was, so a fresh instance keeps its empty-string
        // and zero defaults.
        if (obj == null) {
            return;
        }
        id = obj.optLong("id");
        userId = obj.optLong("user_id");
        userName = obj.optString("user_name");
        userProfileImageUrl = obj.optString("user_profile_image_url");
        userVerified = AbsApiThread.optBoolean(obj, "user_verified", false);
        isPgcAuthor = obj.optInt("is_pgc_author");
        isFollowed = AbsApiThread.optBoolean(obj, "is_followed", false);
        isFollowing = AbsApiThread.optBoolean(obj, "is_following", false);
        userRelation = obj.optInt("user_relation");
        text = obj.optString("text");
        isOwner = obj.optInt("is_ownner");
        richSpan = obj.optString("content_rich_span");

        try {
            // A malformed auth string is printed and skipped, leaving authInfo and authType null
            // on a fresh instance.
            if (obj.has("user_auth_info")) {
                String userAuthInfo = obj.optString("user_auth_info");
                if (!StringUtils.isEmpty(userAuthInfo)) {
                    JSONObject authObj = new JSONObject(userAuthInfo);
                    authInfo = authObj.optString("auth_info");
                    authType = authObj.optString("auth_type");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
