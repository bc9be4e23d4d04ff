/*
 * Creates a reply on a background thread and notifies a listener on the main thread. run calls
 * sendReply, which posts the request's parameters to the create-reply endpoint and parses the body
 * into the request. sendReply retries up to three times when the mapped error code is 13 or 14.
 * run then posts a Runnable that passes the same request to the listener. The listener runs even
 * when sendReply returned early, so the outcome has to be read from the request's response.
 */
package com.ss.android.action.comment.publish;

import android.content.Context;
import android.os.Handler;

import com.ss.android.action.comment.api.CommentApi;
import com.ss.android.action.comment.post.CreateReplyRequest;
import com.ss.android.action.comment.post.ReplyPublishListener;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;

import java.util.Iterator;

import org.json.JSONObject;

public class ReplyPublishThread extends AbsApiThread {
    private Handler handler;
    private Context context;
    private CreateReplyRequest reply;
    private ReplyPublishListener listener = null;

    public ReplyPublishThread(Context context, CreateReplyRequest reply, ReplyPublishListener listener) {
        super("TTCommentReplyThread");

        // With a null context no Handler exists and the listener is never called.
        this.context = context != null ? context.getApplicationContext() : null;
        if (this.context != null) handler = new Handler(this.context.getMainLooper());
        this.reply = reply;
        this.listener = listener;
    }

    @Override
    public void run() {
        sendReply(context, reply);

        if (this.handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReplyPublished(reply);
                    }
                }
            });
        }
    }

    private boolean sendReply(final Context context, final CreateReplyRequest reply) {
        if (reply == null) {
            return false;
        }

        // A non-positive id fails before any network call and sets no error number, yet run still
        // notifies the listener.
        if (reply.getId() <= 0) {
            return false;
        }

        for (int i = 0; i < 3; ++i) {
            try {
                UrlBuilder builder = new UrlBuilder();
                String url = CommentApi.createReplyUrl;
                JSONObject json = reply.buildParams();
                if (json != null) {
                    Iterator itr = json.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        builder.addParam(key, json.optString(key));
                    }
                }

                String rst = NetworkUtils.executePost(20480, url, builder.getParamList());
                // Only null counts as a failed body. An empty one throws in the JSONObject
                // constructor and goes through the retry check.
                if (rst == null) {
                    return false;
                }

                json = new JSONObject(rst);
                reply.parseResponse(json);

                return reply.getResponse().isSuccess();
            } catch (Throwable e) {
                int errorCode = NetUtils.checkApiException(context, e);
                // only these two error codes are retried
                boolean retry = (errorCode == 13
                        || errorCode == 14);

                if (!retry) {
                    // this.reply is the same object as the parameter, since run passes the field.
                    this.reply.getResponse().setErrNo(errorCode);
                    return false;
                }
            }
        }

        return false;
    }
}
