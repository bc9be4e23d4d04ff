/*
 * Builds the parameters for a digg action on a comment or on a reply, for the shared
 * comment-action base class, and creates a plain CommentResponse for the result. Which ids are
 * sent depends on whether replyId is positive.
 */
package com.ss.android.action.comment.digg;

import android.text.TextUtils;

import com.ss.android.action.comment.base.AbstractCommentAction;
import com.ss.android.action.comment.base.CommentResponse;

import org.json.JSONObject;

public class CommentDiggRequest extends AbstractCommentAction<CommentResponse> {

    private String action;

    public long replyId;

    public CommentDiggRequest(String action, long commentId) {
        this.action = action;
        this.commentId = commentId;
    }

    /**
     * The second argument goes into commentId and the third into replyId. A positive third
     * argument makes buildParams use the reply form.
     */
    public CommentDiggRequest(String action, long groupId, long commentId) {
        this.action = action;
        this.commentId = groupId;
        this.replyId = commentId;
    }

    public String getAction() {
        return this.action;
    }

    @Override
    public JSONObject buildParams() {
        // If the base class returns null, null is returned unchanged and no action is added.
        JSONObject params = super.buildParams();
        if (params != null) {
            try {
                // An empty or null action falls back to "digg", and that value is written back to
                // the field, so getAction then returns it too.
                if (TextUtils.isEmpty(this.action)) {
                    this.action = "digg";
                }
                params.put("action", this.action);
                // For example, replyId 7 and commentId 3 send id=3 and reply_id=7. With replyId 0,
                // only comment_id=3 is sent.
                if (this.replyId > 0L) {
                    params.put("id", this.commentId);
                    params.put("reply_id", this.replyId);
                } else {
                    params.put("comment_id", this.commentId);
                }
            } catch (Exception e) {
            }
        }
        return params;
    }

    @Override
    protected CommentResponse createResponse() {
        return new CommentResponse();
    }
}
