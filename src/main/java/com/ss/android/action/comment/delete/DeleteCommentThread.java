/*
 * Deletes a comment or a reply on a background thread and reports the outcome on the main thread.
 * run picks the endpoint from the action type and turns action.buildParams() into request
 * parameters. It posts them up to twice, then lets the action parse the reply's data object and
 * record its message. A success reply adds the reply id to the response detail before the callback
 * runs. Any other outcome stores an error code and a fresh detail in the response, then calls
 * back. The posted runnables share the action with this thread and may read its response after run
 * has returned.
 */
package com.ss.android.action.comment.delete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.action.comment.api.CommentApi;
import com.ss.android.action.comment.base.dongtai.DongtaiCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentAction;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentResponse;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DeleteCommentThread extends AbsApiThread {

    private final Context context;
    private final Handler handler;
    private DongtaiCommentAction action;
    private DongtaiCallback callback;

    public DeleteCommentThread(Context context, DongtaiCommentAction action, DongtaiCallback callback) {
        super("CommentDeleteThread");
        // Only the application context is kept, so the thread never holds a shorter-lived context;
        // a null context stays null.
        this.context = (context == null) ? null : context.getApplicationContext();
        // Bound to the main looper, so every callback below runs on the UI thread, not on this
        // worker thread.
        handler = new Handler(Looper.getMainLooper());
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        UrlBuilder urlBuilder = new UrlBuilder();
        // Type 1 deletes a comment and type 2 deletes a reply. Any other type returns at once, and
        // no callback is ever made.
        if (action.getActionType() == 1) {
            urlBuilder.setUrl(CommentApi.deleteCommentUrl);
        } else if (action.getActionType() == 2) {
            urlBuilder.setUrl(CommentApi.deleteReplyUrl);
        } else {
            return;
        }

        // Every value is sent in its string form through optString, so numbers and booleans become
        // text.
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
        // Both codes start at 18. errNo is kept if a reply comes back but does not succeed;
        // exceptionErrNo comes from the last thrown attempt.
        int errNo = 18;
        int exceptionErrNo = 18;
        int i = 0;
        // only a thrown request is retried
        for (; i < 2; i++) {
            try {
                String result = NetworkUtils.executePost(8192, url, postParams);
                if (result != null && result.length() != 0) {
                    JSONObject json = new JSONObject(result);
                    // getString throws if the key "message" is missing. The catch below counts
                    // that as a thrown attempt, so it is retried.
                    String message = json.getString("message");
                    boolean success = "success".equals(message);
                    JSONObject data = json.optJSONObject("data");
                    if (action != null) {
                        action.parseResponse(data);
                        action.getResponse().setMessage(message);
                    }
                    if (success) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread, so the reply id is added to the
                                    // detail's commentIds before the callback sees the response.
                                    if (null != action.getResponse().getDetail()) {
                                        action.getResponse().getDetail().commentIds.add(action.getReplyId());
                                    }
                                    if (callback != null) {
                                        callback.onResponse(action.getResponse());
                                    }
                                }
                            });
                        }
                        return;
                    }
                    // The message "error" keeps 18, and any other non-success message gives 17.
                    errNo = "error".equals(message) ? 18 : 17;
                    Logger.w("appsdk", "update_delete error: " + result);
                }
            } catch (Throwable t) {
                // The value is only used if the second attempt also throws.
                exceptionErrNo = NetUtils.checkApiException(context, t);
                continue;
            }
            // Reached when the reply is empty or does not succeed; neither case is retried.
            break;
        }
        // i reaches 2 only when both attempts threw. For example, a throw and then an "error"
        // reply leaves i at 1 and errNo at 18.
        if (i >= 2) {
            // every attempt threw
            errNo = exceptionErrNo;
        }

        //failed, call callback
        action.getResponse().setErrNo(errNo);
        // Any detail parsed from the reply is replaced by a new one whose status mirrors errNo.
        action.getResponse().setDetail(new DongtaiCommentResponse.Detail());
        action.getResponse().getDetail().status = errNo;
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
