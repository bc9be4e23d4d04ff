/*
 * Runs one share request on a worker thread and reports the outcome to a Handler: message 10 on
 * success, or message 11 on failure with the error code in arg1 and any expired platform name in
 * obj. Request mode 2 sends a GET with the params appended to the URL and reads err_no from the
 * reply. Every other mode POSTs the non-empty params as form items to the bare URL and reads a
 * message/data JSON reply. Any thrown error, including JSON parse failures, is turned into an
 * error code by NetUtils.checkApiException.
 */
package com.ss.android.article.share.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.helper.SessionMonitor;
import com.ss.android.article.share.image.UrlUtils2;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareApiThread extends AbsApiThread {

    final String url;

    final Handler handler;

    final Context context;

    /**
     * May be null, in which case the request goes out with no parameters.
     */
    private HashMap<String, String> params;

    /**
     * 2 means GET and any other value means POST; UrlUtils2 also leaves the URL bare for modes 1
     * and 3.
     */
    private int requestMode;

    public ShareApiThread(Context context, Handler handler, final String url,
                          HashMap<String, String> params, int requestMode) {
        this.handler = handler;
        // Only the application context is kept, so the thread holds no Activity reference while it
        // runs.
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.requestMode = requestMode;
    }

    @Override
    public void run() {
        @SuppressWarnings("resource")
        ArrayList<HttpHeaderItem> postdata = new ArrayList<HttpHeaderItem>();
        String requestUrl = url;
        String error = null;
        // Stays 18 when a POST reply is empty, unrecognised, or an error other than session
        // expiry.
        int errCode = 18; // default error code
        if (params != null) {
            // Only the GET branch uses this URL; the POST branch sends to url and carries the
            // params in the body.
            requestUrl = UrlUtils2.buildRequestUrl(requestMode, url, params);
            if (requestMode != 2) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with an empty key or value are dropped from the POST body.
                    if (!TextUtils.isEmpty(entry.getKey())
                            && !TextUtils.isEmpty(entry.getValue())) {
                        postdata.add(new HttpHeaderItem(entry.getKey(), entry
                                .getValue()));
                    }
                }
            }
        }
        try {
            String data = null;
            if (requestMode != 2) {
                data = NetworkUtils.executePost(10 * 1024, url, postdata);
                if (data != null && data.length() != 0) {
                    JSONObject obj = new JSONObject(data);
                    String message = obj.getString("message");
                    // Null when the reply names no expired platform; it becomes msg.obj on failure
                    // and stays null in GET mode.
                    error = obj.optString("expired_platform", null);
                    if ("error".equals(message)) {
                        JSONObject errorObj = obj.getJSONObject("data");
                        // Session expiry gives 108 when a platform is named, otherwise 105 along
                        // with an invalid-session report.
                        if ("session_expired".equals(errorObj.optString("name"))) {
                            if (!TextUtils.isEmpty(error)) {
                                errCode = 108;
                            } else {
                                SessionMonitor.getInstance().reportInvalidSession(url,
                                        3, "3_ShareCommonThread_run",
                                        105, "session_expired",
                                        "sharesdk module & ShareCommonThread.java");
                                errCode = 105;
                            }
                        } else {
                            Logger.e("snssdk", "share_message error: " + data);
                        }
                    } else if ("success".equals(message)) {
                        // Success returns early so the failure message at the end is not sent as
                        // well.
                        Message msg = handler.obtainMessage(10);
                        handler.sendMessage(msg);
                        return;
                    } else {
                        Logger.e("snssdk", "post_message fail: " + data);
                    }
                }
            } else {
                data = NetworkUtils.executeGet(10 * 1024, requestUrl);
                JSONObject resultObj = new JSONObject(data);
                // optInt yields 0 when err_no is absent, which counts as success here; a non-zero
                // value is passed on as arg1.
                errCode = resultObj.optInt("err_no");
                resultObj.optString("err_tips");
                if (errCode == 0) { // success
                    Message msg = handler.obtainMessage(10);
                    handler.sendMessage(msg);
                    return;
                }

            }
        } catch (Throwable e) {
            // Covers network failures and JSONException, for example a missing "message" key or a
            // body that is not JSON.
            errCode = NetUtils.checkApiException(context, e);
        }

        Message msg = handler.obtainMessage(11);
        msg.arg1 = errCode;
        msg.obj = error;
        handler.sendMessage(msg);

    }

}
