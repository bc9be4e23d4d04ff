/*
 * Posts a digg for a reply to the reply-digg endpoint on a background thread. It uses the same
 * three-attempt retry on mapped error codes 13 and 14 as the comment digg thread. No callback is
 * made and run ignores sendDigg's result, so the outcome is only left in the request's response
 * object.
 */
package com.ss.android.action.comment.digg2;

import android.content.Context;

import com.ss.android.action.comment.api.CommentApi;
import com.ss.android.action.comment.digg.CommentDiggRequest;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;

import java.util.Iterator;

import org.json.JSONObject;

public class ReplyDiggThread extends AbsApiThread {
    private Context context;
    private CommentDiggRequest comment;

    public ReplyDiggThread(Context context, CommentDiggRequest comment) {
        super("ReplyDiggThread");

        this.context = context != null ? context.getApplicationContext() : null;
        this.comment = comment;
    }

    @Override
    public void run() {
        // No comment-id check is made before sending, unlike the comment digg thread; a null
        // request just returns false.
        sendDigg(context, comment);
    }

    private boolean sendDigg(final Context context, final CommentDiggRequest comment) {
        if (comment == null) {
            return false;
        }

        for (int i = 0; i < 3; ++i) {
            try {
                UrlBuilder builder = new UrlBuilder();
                String url = CommentApi.diggReplyUrl;
                JSONObject json = comment.buildParams();
                if (json != null) {
                    Iterator itr = json.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        builder.addParam(key, json.optString(key));
                    }
                }

                String rst = NetworkUtils.executePost(20480, url, builder.getParamList());
                // Only null is treated as a failed response here. An empty body goes on to the
                // JSONObject constructor, which throws, and is handled by the catch block below.
                if (rst == null) {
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
                    comment.getResponse().setErrNo(errorCode);
                    return false;
                }
            }
        }

        return false;
    }
}
