/*
 * Sends a digg for one comment on a background thread and then reports back on the main thread.
 * run checks the comment id and calls sendDigg, which posts the request's parameters to the
 * comment action endpoint and parses the reply into the request. run then posts a Runnable that
 * hands the same request to the listener. The callback runs whether or not the post succeeded, so
 * the outcome has to be read from the request's response.
 */
package com.ss.android.action.comment.digg2;

import android.content.Context;
import android.os.Handler;

import com.ss.android.action.comment.api.CommentApi;
import com.ss.android.action.comment.digg.CommentDiggRequest;
import com.ss.android.action.comment.digg.DiggCallback;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;

import java.util.Iterator;

import org.json.JSONObject;

public class CommentDiggThread extends AbsApiThread {
    private Handler handler;
    private Context context;
    private CommentDiggRequest comment;
    private DiggCallback listener;

    public CommentDiggThread(Context context, CommentDiggRequest comment, DiggCallback listener) {
        super("CommentDiggThread");

        // Only the application context is kept. With a null context no Handler is created, so the
        // listener is never called.
        this.context = context != null ? context.getApplicationContext() : null;
        if (this.context != null) handler = new Handler(this.context.getMainLooper());
        this.comment = comment;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Non-positive ids skip both the network call and the callback.
        if (comment.commentId <= 0) {
            return;
        }

        sendDigg(context, comment);

        if (this.handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDigg(comment);
                    }
                }
            });
        }
    }

    private boolean sendDigg(final Context context, final CommentDiggRequest comment) {
        if (comment == null) {
            return false;
        }

        // Up to three attempts, with params rebuilt from buildParams on each. Example: errors
        // mapped to 13, 13, 13 use all three tries and fall through to return false.
        for (int i = 0; i < 3; ++i) {
            try {
                UrlBuilder builder = new UrlBuilder();
                String url = CommentApi.commentActionUrl;
                JSONObject json = comment.buildParams();
                if (json != null) {
                    Iterator itr = json.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        builder.addParam(key, json.optString(key));
                    }
                }

                String rst = NetworkUtils.executePost(20480, url, builder.getParamList());
                // An empty or null body fails at once, without retrying and without setting an
                // error number.
                if (rst == null || rst.length() == 0) {
                    return false;
                }

                json = new JSONObject(rst);
                comment.parseResponse(json);

                return comment.getResponse().isSuccess();
            } catch (Throwable e) {
                int errorCode = NetUtils.checkApiException(context, e);
                // only these two error codes are retried
                boolean retry = (errorCode == 13
                        || errorCode == 14);

                if (!retry) {
                    // Any other mapped code is stored on the response and ends the loop.
                    comment.getResponse().setErrNo(errorCode);
                    return false;
                }
            }
        }

        // Reached only after three retryable failures; errNo is not set on this path.
        return false;
    }
}
