/*
 * Adapts a Comment3 to the ImpressionCell interface, so a comment can be reported as an impression
 * by its id. It uses a fixed type code, zero duration and visibility thresholds, and no extras.
 * fromJson builds one from server JSON and returns null unless it has a positive id and
 * Comment3.bindJson accepts the data.
 */
package com.ss.android.action.comment.model;

import com.bytedance.article.common.impression.ImpressionCell;

import org.json.JSONObject;

public class CommentImpression implements ImpressionCell {
    private Comment3 comment = null;

    public CommentImpression(long commentId) {
        this.comment = new Comment3(commentId);
    }

    public CommentImpression(Comment3 comment) {
        this.comment = comment;
    }

    /**
     * Returns 0 when no comment is held; getContent likewise falls back to an empty string.
     */
    public long getCommentId() {
        if (comment != null) {
            return comment.id;
        } else {
            return 0;
        }
    }

    public String getContent() {
        if (comment != null) {
            return comment.content;
        } else {
            return "";
        }
    }

    public Comment3 getComment() {
        return comment;
    }

    private boolean bindFrom(JSONObject json) {
        return comment.bindJson(json);
    }

    public static CommentImpression fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        long id = 0;
        // id takes precedence even when it is zero. An object with id 0 and comment_id 5 yields 0
        // and so null, while one with only comment_id 5 yields 5.
        if (json.has("id")) {
            id = json.optLong("id");
        } else {
            id = json.optLong("comment_id");
        }
        if (id <= 0) {
            return null;
        }
        CommentImpression impression = new CommentImpression(id);
        if (impression.bindFrom(json)) {
            return impression;
        } else {
            return null;
        }
    }

    @Override
    public String getImpressionId() {
        return String.valueOf(comment.id);
    }

    @Override
    public JSONObject getImpressionExtras() {
        return null;
    }

    @Override
    public int getImpressionType() {
        return 20;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }
}
