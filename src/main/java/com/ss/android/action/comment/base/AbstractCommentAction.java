/*
 * Base for comment requests that holds the group, item and comment ids, turns them into request
 * JSON, and parses the server's JSON into a response created lazily by the subclass's factory.
 */
package com.ss.android.action.comment.base;

import org.json.JSONObject;

public abstract class AbstractCommentAction<T extends CommentResponse> {
    protected long groupId;
    protected long itemId;
    protected int aggrType;
    public long commentId;
    protected T response = null;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    protected abstract T createResponse();

    /**
     * Creates the response on first use and returns the same instance on every later call.
     */
    public final T getResponse() {
        if (null == response) {
            response = createResponse();
        }
        return response;
    }

    /**
     * Only positive ids are added, as strings; for example, groupId 42 gives "group_id":"42", and
     * a zero id is left out.
     */
    public JSONObject buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (groupId > 0) {
                jsonObject.put("group_id", groupId + "");
            }
            if (itemId > 0) {
                jsonObject.put("item_id", itemId + "");
            }
            if (aggrType > 0) {
                jsonObject.put("aggr_type", aggrType + "");
            }

        } catch (Throwable e) {//catch any exception.
        }
        return jsonObject;
    }

    /**
     * A null reply is ignored, so no response object is created in that case.
     */
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            getResponse().parseJson(jsonObject);
        }
    }
}
