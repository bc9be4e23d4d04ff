/*
 * Holds one comment parsed from a JSON object. parse reads a positive id from "id" or, when that
 * key is absent, from "comment_id", builds the instance and lets bindJson fill the other fields.
 * It returns null if the id is not positive or no user object was present. Identity is the id
 * alone, so equals and hashCode treat two parses of the same comment as equal whatever their
 * content.
 */
package com.ss.android.action.comment.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.common.AbsApiThread;
import com.ss.android.image.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment3 {
    
    public final long id;
    public String content;
    public CommentUser user;
    public long replyId;
    public CommentUser replyUser;
    public long createTime;
    public long replyCount;
    public List<Image> thumbImages;
    public List<Image> largeImages;
    public CommentReplyTo replyToComment;
    public boolean hasReplyToComment;
    public boolean showReplyToComment = true;
    public String contentRichSpan;
    public boolean isLocal = false;

    // String form of the id, empty when the id is not positive
    protected final String idText;

    public boolean isOwner;
    public boolean pgcAuthor;
    public boolean userDigg;
    public int diggCount = 0;
    public int localIndex = 0;
    public int userStatus;

    public Comment3(long id) {
        this.id = id;
        // Only positive ids get a text form. parse never constructs a comment with id <= 0, but
        // direct callers may.
        this.idText = id > 0 ? String.valueOf(id) : "";
    }
    
    /**
     * True only when a user is bound and its isFollowing flag is set, so it is false before
     * bindJson has run.
     */
    public boolean isUserVerified() {
        return user != null && user.isFollowing;
    }
    
    public boolean isUserPgcAuthor() {
        return user != null && user.isFollowed;
    }
    
    private CommentFlags stats = new CommentFlags();

    /**
     * Overwrites fields from json and reports success as whether a "user" object was parsed. The
     * image lists and showReplyToComment keep their earlier values when their keys are missing.
     */
    public boolean bindJson(JSONObject json) {
        createTime = json.optLong("create_time");
        contentRichSpan = json.optString("content_rich_span");
        content = json.optString("content");
        user = CommentUser.fromJsonObject(json.optJSONObject("user"), false);
        replyUser = CommentUser.fromJsonObject(json.optJSONObject("reply_user"), false);
        replyId = json.optLong("reply_id");
        diggCount = json.optInt("digg_count", 0);
        userDigg = AbsApiThread.optBoolean(json, "user_digg", false);
        pgcAuthor = AbsApiThread.optBoolean(json, "is_pgc_author", false);
        Gson gson = new Gson();
        JSONArray thumbImagesArr = json.optJSONArray("thumb_image_list");
        if (thumbImagesArr != null) {
            // Gson maps the array's JSON text into a list of Image through the anonymous
            // TypeToken, which keeps the generic element type at runtime.
            thumbImages = gson.fromJson(thumbImagesArr.toString(), new TypeToken<ArrayList<Image>>(){}.getType());
        }
        JSONArray largeImagesArr = json.optJSONArray("large_image_list");
        if (largeImagesArr != null) {
            largeImages = gson.fromJson(largeImagesArr.toString(), new TypeToken<ArrayList<Image>>(){}.getType());
        }
        // Derived after user is parsed, so it falls back to 0 when the payload had no usable user.
        userStatus = user == null ? 0 : user.userRelation;
        if (json.has("reply_to_comment")) {
            hasReplyToComment = true;
            JSONObject obj = json.optJSONObject("reply_to_comment");
            replyToComment = new CommentReplyTo();
            replyToComment.parse(obj);
            // Defaults to true, so a reply block without the flag is shown.
            showReplyToComment = json.optBoolean("show_reply_to_comment", true);
        } else {
            hasReplyToComment = false;
        }

        isOwner = json.optBoolean("is_owner", false);

        return user != null;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        Comment3 comment = (Comment3) obj;

        return id == comment.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same mix Long.hashCode uses. For example,
        // id 4294967297 (high word 1, low word 1) hashes to 0.
        return (int) (id ^ (id >>> 32));
    }

    public static Comment3 parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        long comment_id;
        // has() decides the key. An "id" that is present but not numeric gives 0, so the comment
        // is rejected instead of falling back to "comment_id".
        if (json.has("id")) {
            comment_id = json.optLong("id");
        } else {
            comment_id = json.optLong("comment_id");
        }
        if (comment_id <= 0) {
            return null;
        }
        Comment3 comment = new Comment3(comment_id);
        if (comment.bindJson(json)) {
            return comment;
        }

        return null;
    }
}
