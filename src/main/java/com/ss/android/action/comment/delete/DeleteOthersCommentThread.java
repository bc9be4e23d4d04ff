/*
 * Deletes a comment through the author-action endpoint on a background thread, then reports to the
 * callback on the main thread. run copies action.buildParams() into request parameters and posts
 * them up to twice. Any non-empty reply is handed whole to action.parseResponse and counts as
 * delivered, whatever it says. Reading the outcome is left to the action's response. If no reply
 * arrives, the response gets error code 15 and the callback is still made.
 */
package com.ss.android.action.comment.delete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.action.comment.api.CommentApi;
import com.ss.android.action.comment.base.dongtai.DongtaiCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentAction;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DeleteOthersCommentThread extends AbsApiThread {

    private final Context context;
    private final Handler handler;
    private DongtaiCommentAction action;
    private DongtaiCallback callback = null;

    public DeleteOthersCommentThread(Context context, DongtaiCommentAction action, DongtaiCallback callback) {
        super("DeleteOthersCommentThread");
        this.context = (context == null) ? null : context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        UrlBuilder urlBuilder = new UrlBuilder();
        // The endpoint is the same whatever the action type, unlike DeleteCommentThread.
        urlBuilder.setUrl(CommentApi.deleteAuthorCommentUrl);

        JSONObject params = action.buildParams();
        if (params != null) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                urlBuilder.addParam(key, params.optString(key));
            }
        }
        String url = urlBuilder.getUrl();
        List<HttpHeaderItem> postParams = urlBuilder.getParamList();
        // only a thrown request is retried
        for (int i = 0; i < 2; i++) {
            try {
                String result = NetworkUtils.executePost(8192, url, postParams);
                // An empty or null reply skips this block and ends the loop through the break
                // below, without a retry.
                if (result != null && result.length() != 0) {
                    JSONObject json = new JSONObject(result);
                    // The whole top-level JSON is passed on, not its data object, so the action
                    // sees the message and the data together.
                    action.parseResponse(json);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResponse(action.getResponse());
                                }
                            }
                        });
                    }
                    return;
                }
            } catch (Throwable t) {
                // The error code this call returns is discarded, because this path reports 15
                // whatever the exception was.
                NetUtils.checkApiException(context, t);
                continue;
            }
            break;
        }

        //failed, call callback
        action.parseResponse(null);
        action.getResponse().setErrNo(15);
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResponse(action.getResponse());
                    }
                }
            });
        }
    }
}
