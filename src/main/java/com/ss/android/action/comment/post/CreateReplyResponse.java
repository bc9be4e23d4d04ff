/*
 * Parses the reply to a create-reply request. On success it builds a Comment3 from data.comment
 * and keeps any forward_item. On failure it reads bind_mobile and an optional err_alert into an
 * ErrorAlert.
 */
package com.ss.android.action.comment.post;

import com.ss.android.action.comment.base.CommentResponse;
import com.ss.android.action.comment.model.Comment3;

import org.json.JSONObject;

public class CreateReplyResponse extends CommentResponse {

    public Comment3 comment;
    public int bindMobile = 0;
    public ErrorAlert errorAlert = null;
    public long groupId;
    public JSONObject forwardItem = null;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        if (isSuccess()) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject commentJson = data.optJSONObject("comment");
                if (commentJson != null) {
                    comment = Comment3.parse(commentJson);
                    // replyCount of the parsed comment is set to groupId, the value copied from
                    // the request's responseGroupId.
                    comment.replyCount = groupId;
                    // Read only when a comment object is present; otherwise forwardItem stays
                    // null.
                    forwardItem = data.optJSONObject("forward_item");
                }
            }
        } else {
            // A missing bind_mobile gives 0. err_alert is read from the top level, not from data.
            bindMobile = json.optInt("bind_mobile", 0);
            JSONObject err = json.optJSONObject("err_alert");
            if (err != null) {
                errorAlert = new ErrorAlert();
                errorAlert.errContent = err.optString("err_content");
                errorAlert.errTitle = err.optString("err_title");
                errorAlert.errSchema = err.optString("err_schema");
            }
        }
    }
}
