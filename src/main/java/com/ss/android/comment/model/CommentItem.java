/*
 * Holds one comment as bound by Gson. Its nested user, group and reply objects are kept as raw
 * Gson JsonObjects. Each getter converts its object to an org.json model on first use and caches
 * the result, which it returns on later calls.
 */
package com.ss.android.comment.model;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import com.ss.android.action.comment.model.CommentReplyTo;
import com.ss.android.action.comment.model.CommentUser;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem {
    @SerializedName("id")
    public long commentId;
    @SerializedName("text")
    public String text;
    @SerializedName("content_rich_span")
    public String contentRichSpan;
    @SerializedName("create_time")
    public int createTime;
    @SerializedName("user_digg")
    public int userDigg;
    @SerializedName("digg_count")
    public int diggCount;
    @SerializedName("comment_count")
    public int commentCount;

    @SerializedName("user")
    private JsonObject user;
    @SerializedName("group")
    private JsonObject group;
    @SerializedName("reply_to_comment")
    private JsonObject replyToComment;

    private CommentUser userModel;
    private CommentReplyTo replyModel;
    private CommentEntry groupModel;

    @Nullable
    public CommentUser getUserModel() {
        if (userModel == null && user != null) {
            try {
                // The Gson object is turned back into a string and parsed as an org.json object.
                // If that throws, userModel stays null and is tried again on the next call.
                userModel = CommentUser.fromJsonObject(new JSONObject(user.toString()), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userModel;
    }

    @Nullable
    public CommentReplyTo getReplyModel() {
        if (replyModel == null && replyToComment != null) {
            // The model is created before parsing, so a failed parse still caches a partly filled
            // reply that later calls return without parsing again.
            replyModel = new CommentReplyTo();
            try {
                replyModel.parse(new JSONObject(replyToComment.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return replyModel;
    }

    @Nullable
    public CommentEntry getGroupModel() {
        if (groupModel == null && group != null) {
            try {
                // This stays null, and is retried on each call, when CommentEntry.fromJson rejects
                // the group, for example because it has no positive group id.
                groupModel = CommentEntry.fromJson(new JSONObject(group.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groupModel;
    }
}
