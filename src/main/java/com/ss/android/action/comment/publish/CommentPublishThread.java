/*
 * Publishes a new comment on a background thread and reports the result once on the main thread.
 * run picks the endpoint from isDongtaiComment, posts the request's parameters once with no retry,
 * and parses any reply into the request's response. It then sends a message to a main-looper
 * Handler whose callback is this class, and handleMessage hands that response to the listener.
 * Failures are recorded on the response, not thrown.
 */
package com.ss.android.action.comment.publish;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.action.comment.api.CommentApi;
import com.ss.android.action.comment.post.PostMessageCallback;
import com.ss.android.action.comment.post.PostMessageRequest;
import com.ss.android.action.comment.post.PostMessageResponse;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;

import java.util.Iterator;

import org.json.JSONObject;

public class CommentPublishThread extends AbsApiThread implements Handler.Callback {
    /**
     * handleMessage does not check msg.what, so any message delivered to this handler triggers the
     * listener.
     */
    private static final int MESSAGE_CODE_POST_COMMENT_RESULT = 1009;

    private final Handler handler;
    private PostMessageCallback listener = null;
    private PostMessageRequest comment = null;

    public CommentPublishThread(PostMessageRequest comment, PostMessageCallback listener) {
        this.comment = comment;
        handler = new Handler(Looper.getMainLooper(), this);
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener != null) {
            // The request's response must be a PostMessageResponse, or this cast throws on the
            // main thread.
            listener.onPostResult((PostMessageResponse)comment.getResponse());
        }

        return true;
    }

    @Override
    public void run() {
        // A null request ends the thread without sending a message, so the listener is never
        // called.
        if (comment == null) {
            return;
        }

        String url = "";
        if (comment.isDongtaiComment()) {
            url = CommentApi.postMessageUrl;
        } else {
            url = CommentApi.postMessageV5Url;
        }
        UrlBuilder builder = new UrlBuilder();
        JSONObject json = comment.buildParams();
        if (json != null) {
            Iterator itr = json.keys();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                builder.addParam(key, json.optString(key));
            }
        }

        try {
            String rst = NetworkUtils.executePost(1024, url, builder.getParamList());
            // An empty or null body leaves the response untouched; the listener is still notified
            // below.
            if (rst == null || rst.length() == 0) {
            } else {
                json = new JSONObject(rst);
                comment.parseResponse(json);
            }
        } catch (Throwable e) {
            ((PostMessageResponse)comment.getResponse()).setErrNo(18);
        }

        Message msg = handler.obtainMessage(MESSAGE_CODE_POST_COMMENT_RESULT);
        handler.sendMessage(msg);
    }
}
