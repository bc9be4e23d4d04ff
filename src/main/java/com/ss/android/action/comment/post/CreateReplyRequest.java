/*
 * Describes a request that creates a reply and the response it produces. buildParams puts the
 * reply's ids, content, an optional image and optional rich-span fields into a new JSON object.
 * createResponse makes a CreateReplyResponse that already carries responseGroupId, which that
 * response then writes into the parsed comment.
 */
package com.ss.android.action.comment.post;

import android.text.TextUtils;

import com.ss.android.action.comment.base.AbstractCommentAction;
import com.ss.android.action.comment.base.CommentResponse;
import com.ss.android.action.comment.model.CommentRichSpanRelated;

import org.json.JSONObject;

public class CreateReplyRequest extends AbstractCommentAction<CreateReplyResponse> {

    private long id;
    public long replyCommentId;
    public long replyUserId;
    public String content;
    public CommentRichSpanRelated richSpan;
    public String imageInfo;
    public String platform;
    public String tag;
    public String extraText;
    /**
     * Copied into the response's groupId when the response is created, so it must be set before
     * createResponse runs.
     */
    public long responseGroupId;
    public String extraInfo;
    public boolean hasReply = false;
    // for a reply that is also reposted: whether to repost, and the replied-to reply's text, author and spans
    public boolean repost;
    public String replyText;
    public String replyUserName;
    public String replyRichSpan;
    public CommentRichSpanRelated repostRichSpan;

    @Override
    protected CreateReplyResponse createResponse() {
        return this.newCreateReplyResponse();
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setRichSpan(CommentRichSpanRelated richSpan) {
        this.richSpan = richSpan;
    }

    @Override
    public JSONObject buildParams() {
        // Starts from a new object instead of super.buildParams(), so no parameters from the base
        // class are included.
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            // With org.json, putting a null value removes the key, so a null content leaves
            // "content" out rather than sending null.
            params.put("content", content);
            params.put("reply_comment_id", replyCommentId);
            params.put("reply_user_id", replyUserId);

            if (!TextUtils.isEmpty(imageInfo)) {
                params.put("image_info", imageInfo);
            }

            // Each rich-span field is sent only when it is non-empty. Here the text span goes out
            // as content_rich_span, not text_rich_span.
            if(richSpan != null) {
                if(!TextUtils.isEmpty(richSpan.text_rich_span)) {
                    params.put("content_rich_span", richSpan.text_rich_span);
                }
                if(!TextUtils.isEmpty(richSpan.mention_user)) {
                    params.put("mention_user", richSpan.mention_user);
                }
                if(!TextUtils.isEmpty(richSpan.mention_concern)) {
                    params.put("mention_concern", richSpan.mention_concern);
                }
            }
        } catch (Throwable t) {
        }
        return params;
    }

    protected CreateReplyResponse newCreateReplyResponse() {
        CreateReplyResponse response = new CreateReplyResponse();
        response.groupId = responseGroupId;
        return response;
    }
}
