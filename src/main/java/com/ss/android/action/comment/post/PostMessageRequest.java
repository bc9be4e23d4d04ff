/*
 * Gathers what is needed to post a message, which can also repost with share, and turns it into
 * string-valued parameters on top of those of the base class. Most optional fields are sent only
 * when they are positive, non-empty or above -1. The share flag decides the repost keys and
 * whether content is sent. The response it creates keeps a reference to this request, so it can
 * read back the source, content, rich span and group id when it parses the reply.
 */
package com.ss.android.action.comment.post;

import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.action.comment.base.AbstractCommentAction;
import com.ss.android.action.comment.base.CommentResponse;
import com.ss.android.action.comment.model.CommentRichSpanRelated;

import org.json.JSONObject;

public class PostMessageRequest extends AbstractCommentAction {

    /**
     * Sent as group_type every time, so 1 goes out unless setGroupType changes it.
     */
    private int groupType = 1;
    private long dongtaiCommentId;
    private long replyToCommentId;
    private String action;
    private boolean replyToSelf = false;
    private String text;
    private CommentRichSpanRelated richSpan;
    private String source;
    private boolean share;
    private String content;
    private String contentRichSpan;
    private String imageInfo;
    private String platform;
    private String tag;
    private long adId;
    /**
     * A value of -1 means "not sent"; any value from 0 up is added to the parameters.
     */
    private int readPct = -1;
    private long staytimeMs = -1;
    private long serviceId;

    /**
     * Package-visible and false by default. When true, reply_to_comment_id is sent even if
     * replyToSelf is set.
     */
    boolean isDongtai = false;

    /**
     * Copied into PostMessageResponse.state when the reply is an error.
     */
    private int state = 0;


    @Override
    protected CommentResponse createResponse() {
        return newPostMessageResponse();
    }

    public String getSource() {
        return source;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDongtaiCommentId(long dongtaiCommentId) {
        this.dongtaiCommentId = dongtaiCommentId;
    }

    /**
     * Overrides the base setter. The id goes into replyToCommentId, which is used only for
     * reply_to_comment_id, and the inherited comment id is not set here.
     */
    @Override
    public void setCommentId(long commentId) {
        this.replyToCommentId = commentId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRichSpan(CommentRichSpanRelated richSpan) {
        this.richSpan = richSpan;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isShare() {
        return share;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setContentRichSpan(String contentRichSpan) {
        this.contentRichSpan = contentRichSpan;
    }

    public String getContentRichSpan() {
        return this.contentRichSpan;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }


    public boolean isDongtaiComment() {
        return isDongtai;
    }

    public void setReplyToSelf(boolean replyToSelf) {
        this.replyToSelf = replyToSelf;
    }

    public int getState() {
        return state;
    }

    @Override
    public JSONObject buildParams() {
        // A null from the base class is returned as is, without any of the keys below.
        JSONObject params = super.buildParams();
        if (params != null) {
            try {
                if (!TextUtils.isEmpty(this.action)) {
                    params.put("action", action);
                }
                if (dongtaiCommentId > 0) {
                    params.put("dongtai_comment_id", String.valueOf(dongtaiCommentId));
                }
                if (replyToCommentId > 0) {
                    // For example, replyToSelf true with isDongtai false leaves
                    // reply_to_comment_id out, even though an id is set.
                    if (isDongtai || !replyToSelf)
                        params.put("reply_to_comment_id", String.valueOf(replyToCommentId));
                }
                // Sent as "0" on every request this method builds.
                params.put("is_comment", "0");
                params.put("group_type", String.valueOf(groupType));
                if (!TextUtils.isEmpty(platform)) {
                    params.put("platform", platform);
                }
                if (adId > 0) {
                    params.put("ad_id", String.valueOf(adId));
                }
                if (!TextUtils.isEmpty(tag)) {
                    params.put("tag", tag);
                }
                if (!TextUtils.isEmpty(text)) {
                    params.put("text", text);
                }

                // Each mention or span key is sent only when it is non-empty. The span key here is
                // text_rich_span.
                if(richSpan != null) {
                    if(!StringUtils.isEmpty(richSpan.mention_user)) {
                        params.put("mention_user", richSpan.mention_user);
                    }
                    if(!StringUtils.isEmpty(richSpan.mention_concern)) {
                        params.put("mention_concern", richSpan.mention_concern);
                    }
                    if(!StringUtils.isEmpty(richSpan.text_rich_span)) {
                        params.put("text_rich_span", richSpan.text_rich_span);
                    }
                }

                // With share, share_tt and repost are both "1" and content is added. Without it,
                // both are "0", and content is not sent even if it is set.
                if (share) {
                    params.put("share_tt", "1");
                    params.put("repost", "1");
                    if (!StringUtils.isEmpty(content)) {
                        params.put("content", content);
                    }
                    if (!StringUtils.isEmpty(contentRichSpan)) {
                        params.put("content_rich_span", contentRichSpan);
                    }
                } else {
                    params.put("share_tt", "0");
                    params.put("repost", "0");
                }

                if (!StringUtils.isEmpty(imageInfo)) {
                    params.put("image_info", imageInfo);
                }
                if(serviceId > 0) {
                    params.put("service_id", String.valueOf(serviceId));
                }
                // readPct 0 is sent as "0"; only the default -1 is left out.
                if (this.readPct > -1) {
                    params.put("read_pct", String.valueOf(readPct));
                }
                if (this.staytimeMs > -1) {
                    params.put("staytime_ms", String.valueOf(this.staytimeMs));
                }
            } catch (Exception e) {
            }
        }
        return params;
    }

    /**
     * Passes this request in, so the response can read the source, content and group id back while
     * it parses.
     */
    protected PostMessageResponse newPostMessageResponse() {
        return new PostMessageResponse(this);
    }
}
