/*
 * Generic server reply with message, data and errno fields, filled from JSON either through Gson's
 * SerializedName mapping or by parseJson.
 */
package com.ss.android.action.comment.base;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CommentResponse {

    @SerializedName("message")
    protected String message;

    @SerializedName("data")
    protected String data;

    /**
     * Starts at -1 before any parse, but parseJson sets it to 0 when "errno" is absent.
     */
    @SerializedName("errno")
    protected int errNo = -1;

    /**
     * Success depends only on message being exactly "success"; errNo is not consulted.
     */
    public boolean isSuccess() {
        if ("success".equals(message)) {
            return true;
        }
        return false;
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        errNo = jsonObject.optInt("errno", 0);
        message = jsonObject.optString("message");
        data = jsonObject.optString("data");
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }


    public void setMessage(String message) {
        this.message = message;
    }
}
