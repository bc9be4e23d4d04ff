/*
 * Comment request whose action type decides both the parameters sent and which ids must be
 * present. Types 3 and 4 are comment actions that send comment_id and an action_type of "1" or
 * "2", while other types send the id and reply_id when positive. After parsing, the request's ids
 * are stamped onto the response.
 */
package com.ss.android.action.comment.base.dongtai;

import com.ss.android.action.comment.base.AbstractCommentAction;
import com.ss.android.action.comment.base.CommentResponse;

import org.json.JSONObject;

public class DongtaiCommentAction extends AbstractCommentAction<DongtaiCommentResponse> {
    private int actionType;

    public long replyId;

    @Override
    protected DongtaiCommentResponse createResponse() {
        return createDongtaiResponse();
    }

    public DongtaiCommentAction(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    /**
     * Unlike the base class, these ids are put as numbers. For example, type 4 with commentId 7
     * and replyId 9 adds comment_id 7, reply_id 9 and action_type "2".
     */
    @Override
    public JSONObject buildParams() {
        JSONObject jsonObject = super.buildParams();
        if (null != jsonObject) {
            try {
                if (isCommentAction()) {
                    if (actionType == 3) {
                        jsonObject.put("comment_id", commentId);
                        jsonObject.put("action_type", "1");
                    } else if (actionType == 4) {
                        jsonObject.put("comment_id", commentId);
                        jsonObject.put("reply_id", replyId);
                        jsonObject.put("action_type", "2");
                    }
                } else {
                    if (commentId > 0L) {
                        jsonObject.put("id", commentId);
                    }
                    if (replyId > 0L) {
                        jsonObject.put("reply_id", replyId);
                    }
                }
            } catch (Exception e) {
            }
        }
        return jsonObject;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        // The base parse skips a null reply, so the response is created here to ensure the ids
        // below are always recorded.
        if (response == null) {
            response = createResponse();
        }
        response.setGroupId(super.getGroupId());
        response.setDongtaiId(super.getCommentId());
        response.setReplyDongtaiId(getReplyId());
    }

    protected DongtaiCommentResponse createDongtaiResponse() {
        return new DongtaiCommentResponse(actionType);
    }

    public boolean isCommentAction() {
        return (actionType == 3 || actionType == 4);
    }

    /**
     * Required ids per type: 1 needs commentId, 2 needs replyId, 3 needs groupId and commentId,
     * and 4 needs commentId and replyId. Any other type fails.
     */
    public boolean hasRequiredIds() {
        boolean ret = false;
        switch (actionType) {
            case 1:
                ret = commentId > 0;
                break;
            case 2:
                ret = replyId > 0;
                break;
            case 3:
                ret = groupId > 0 && commentId > 0;
                break;
            case 4:
                ret = commentId > 0 && replyId > 0;
                break;
            default:
                ret = false;
        }
        return ret;
    }
}
