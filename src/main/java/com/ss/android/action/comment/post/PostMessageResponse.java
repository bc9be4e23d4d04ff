/*
 * Parses the reply to a post-message request, guided by the message that the base parser stores.
 * An "error" reply can change errNo for an expired session and fills the bind-mobile, description
 * and alert fields. It also copies the request's state. A "success" reply builds a Comment2 from
 * data and fills gaps from the request. Any exception during parsing is swallowed, and the fields
 * set before it stay as they were.
 */
package com.ss.android.action.comment.post;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.action.comment.base.CommentResponse;
import com.ss.android.action.comment.model.Comment2;

import org.json.JSONObject;

public class PostMessageResponse extends CommentResponse {

    /**
     * The request this response belongs to. It must not be null, because the success and error
     * branches both call into it.
     */
    private PostMessageRequest request = null;
    public Comment2 comment = null;
    public String expiredPlatform = null;
    public String hint = "";

    public String description = "";
    public int bindMobile = -1;
    public int state = 0;
    public ErrorAlert errorAlert = null;

    public PostMessageResponse(PostMessageRequest request) {
        super();
        this.request = request;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        try {
            // Becomes null, not an empty string, when expired_platform is missing.
            this.expiredPlatform = json.optString("expired_platform", null);
            if ("error".equals(this.message)) {
                // getJSONObject throws if data is missing. The catch below then ends parsing, and
                // the rest of the error fields stay at their defaults.
                JSONObject data = json.getJSONObject("data");
                String name = data.optString("name");
                // For example, a session_expired reply with expired_platform "x" sets errNo to
                // 108, and one with no expired_platform sets 105.
                if ("session_expired".equals(name)) {
                    if (!TextUtils.isEmpty(this.expiredPlatform)) {
                        this.errNo = 108;
                    } else {
                        this.errNo = 105;
                    }
                }

                if (data != null) {
                    this.bindMobile = data.optInt("bind_mobile");
                    this.description = data.optString("description");
                    // err_alert is read from the top-level JSON, not from data.
                    JSONObject alertJson = json.optJSONObject("err_alert");
                    if (alertJson != null) {
                        errorAlert = new ErrorAlert();
                        errorAlert.errSchema = alertJson.optString("err_schema");
                        errorAlert.errTitle = alertJson.optString("err_title");
                        errorAlert.errContent = alertJson.optString("err_content");
                    }
                }
                this.state = request.getState();
            } else if ("success".equals(this.message)) {
                this.comment = new Comment2();
                JSONObject data = json.optJSONObject("data");
                this.comment.parseFromJson(data);
                // A zero or negative group id in the reply is replaced by the request's group id.
                if (this.comment.groupId <= 0) {
                    // fall back to the group id of the request
                    this.comment.groupId = this.request.getGroupId();
                }
                // For a share, the request's content goes into createTimeText and its content rich
                // span goes into extraText.
                if (this.request.isShare()) {
                    this.comment.createTimeText = this.request.getContent();
                    this.comment.extraText = this.request.getContentRichSpan();
                }
                this.comment.extraData = this.request.getSource();
                if (!TextUtils.isEmpty(this.expiredPlatform)) {
                    // Kept only when it is non-empty, so an earlier extraInfo survives a reply
                    // without expired_platform.
                    this.comment.extraInfo = this.expiredPlatform;
                }
            } else {
                Logger.e("appsdk", "post_message fail: " + json);
            }
        } catch (Throwable e) {
        }
    }
}
