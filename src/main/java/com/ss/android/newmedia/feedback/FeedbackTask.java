/*
 * The constructor that is used decides the task's mode: exactly one of mSubmitInfo and mLoadParams
 * is set, and run dispatches on it. submit posts the form, with the image as a file upload when
 * the path names a real file. load reads or fetches the conversation and writes server results
 * into FeedbackManager's per-app-key cache. Every outcome reaches the handler only through answer,
 * and once the task is canceled nothing is sent.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.newmedia.AbsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one feedback, or loads the feedback conversation, on a worker thread, and answers the
 * handler with message 10 on success or 11 with the error code in arg1. A load answers with its
 * FeedbackLoadParams filled. Load types: 5 reads the conversation kept on the device; 1 (full),
 * 4 (refresh) and -1 (check) fetch it from the server; 3 fetches the messages after the cursor.
 */
public class FeedbackTask extends AbsApiThread {
    public static final int MSG_OK = 10;
    public static final int MSG_ERROR = 11;
    /** No feedback at all to show. */
    public static final int ERROR_NO_DATA = 19;
    /**
     * Sent when the device reports no network, before any request is made.
     */
    private static final int ERROR_NO_CONNECTION = 12;
    /**
     * Sent when the server answers but its response does not pass isApiSuccess.
     */
    private static final int ERROR_API = 17;
    /**
     * Sent as "count" on every server load.
     */
    private static final int PAGE_COUNT = 50;

    /**
     * May be null, in which case answer posts nothing.
     */
    private final WeakHandler mHandler;
    private final Context mContext;
    private final FeedbackLoadParams mLoadParams;
    private final FeedbackSubmitInfo mSubmitInfo;

    public FeedbackTask(WeakHandler handler, Context context, FeedbackLoadParams params) {
        super("FeedbackTask");
        mHandler = handler;
        // The application context is kept so the worker thread holds no screen. The app-wide
        // context is used when none is given.
        mContext = context != null ? context.getApplicationContext() : AbsApplication.getAppContext();
        mLoadParams = params;
        mSubmitInfo = null;
    }

    public FeedbackTask(WeakHandler handler, Context context, FeedbackSubmitInfo info) {
        super("FeedbackTask");
        mHandler = handler;
        mContext = context != null ? context.getApplicationContext() : AbsApplication.getAppContext();
        mLoadParams = null;
        mSubmitInfo = info;
    }

    @Override
    public void run() {
        // Submit wins if both fields were somehow set. If neither is set, the task ends without
        // posting any message.
        if (mSubmitInfo != null) {
            submit();
        } else if (mLoadParams != null) {
            load();
        }
    }

    private void submit() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            answer(MSG_ERROR, ERROR_NO_CONNECTION, null);
            return;
        }
        FeedbackSubmitInfo info = mSubmitInfo;
        try {
            String response;
            // A path that is set but does not name an existing regular file falls back to the
            // plain post without an image.
            if (!TextUtils.isEmpty(info.imagePath) && new File(info.imagePath).isFile()) {
                // The form fields travel in the query string here, because the file upload call
                // takes only the URL and the file.
                Uri.Builder url = Uri.parse(AbsConstants.CMD_FEEDBACK_URL).buildUpon();
                for (BasicNameValuePair pair : submitParams(info)) {
                    url.appendQueryParameter(pair.getName(), pair.getValue());
                }
                response = NetworkUtils.postFile(20480, url.build().toString(), "image", info.imagePath);
            } else {
                response = NetworkUtils.executePost(20480, AbsConstants.CMD_FEEDBACK_URL, submitParams(info));
            }
            // A task canceled while the request ran posts nothing, even though the request was
            // already sent.
            if (isCanceled()) {
                return;
            }
            if (isApiSuccess(response)) {
                answer(MSG_OK, 0, info);
            } else {
                answer(MSG_ERROR, ERROR_API, null);
            }
        } catch (Throwable t) {
            // checkApiException turns the thrown error into the code carried in arg1.
            if (!isCanceled()) {
                answer(MSG_ERROR, NetUtils.checkApiException(mContext, t), null);
            }
        }
    }

    private List<BasicNameValuePair> submitParams(FeedbackSubmitInfo info) {
        List<BasicNameValuePair> params = new ArrayList<>();
        // Null fields are sent as empty strings. The OS version comes from Build.VERSION.RELEASE.
        params.add(new BasicNameValuePair("appkey", info.appKey == null ? "" : info.appKey));
        params.add(new BasicNameValuePair("content", info.content == null ? "" : info.content));
        params.add(new BasicNameValuePair("contact", info.contact == null ? "" : info.contact));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        return params;
    }

    private void load() {
        FeedbackLoadParams params = mLoadParams;
        FeedbackManager manager = FeedbackManager.getInstance();
        // Type 5 never touches the network and answers OK even for an empty cache, unlike server
        // loads, which report ERROR_NO_DATA.
        if (params.loadType == 5) {
            params.items = manager.getCachedItems(params.appKey);
            params.pending = false;
            answer(MSG_OK, 0, params);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            answer(MSG_ERROR, ERROR_NO_CONNECTION, params);
            return;
        }
        try {
            Uri.Builder url = Uri.parse(AbsConstants.CMD_FEEDBACK_URL).buildUpon()
                    .appendQueryParameter("appkey", params.appKey == null ? "" : params.appKey)
                    .appendQueryParameter("count", String.valueOf(PAGE_COUNT));
            // min_id is added only for type 3 with a positive cursor. With cursor 0, type 3
            // requests the same first page as the other types.
            if (params.loadType == 3 && params.cursor > 0) {
                url.appendQueryParameter("min_id", String.valueOf(params.cursor));
            }
            String response = NetworkUtils.executeGet(-1, url.build().toString());
            if (isCanceled()) {
                return;
            }
            // A null or malformed response throws here and ends in the catch below.
            JSONObject json = new JSONObject(response);
            if (!isApiSuccess(json)) {
                answer(MSG_ERROR, ERROR_API, params);
                return;
            }
            // A missing "data" or "extra_data" array gives an empty list.
            params.items = parseItems(json.optJSONArray("data"));
            params.extraItems = parseItems(json.optJSONArray("extra_data"));
            params.pending = false;
            // An empty page is an error for full, refresh and check loads, but for type 3 it only
            // means nothing new. params, with its extra items, still goes back with the error.
            if (params.loadType != 3 && params.items.isEmpty()) {
                answer(MSG_ERROR, ERROR_NO_DATA, params);
                return;
            }
            // Type 3 appends the new page to the cached conversation, so 30 cached items plus 5
            // new ones saves 35. Other types replace the cache. Extra items are never cached.
            if (params.loadType == 3) {
                List<FeedbackItem> all = manager.getCachedItems(params.appKey);
                all.addAll(params.items);
                manager.saveCachedItems(params.appKey, all);
            } else {
                manager.saveCachedItems(params.appKey, params.items);
            }
            answer(MSG_OK, 0, params);
        } catch (Throwable t) {
            if (!isCanceled()) {
                answer(MSG_ERROR, NetUtils.checkApiException(mContext, t), params);
            }
        }
    }

    /**
     * Entries that FeedbackItem.fromJson rejects are skipped, so the list can be shorter than the
     * array.
     */
    private static List<FeedbackItem> parseItems(JSONArray array) {
        List<FeedbackItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            FeedbackItem item = FeedbackItem.fromJson(array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Cancellation is checked again just before sending, so a task canceled between its last step
     * and this point posts nothing. arg1 is 0 on success.
     */
    private void answer(int what, int arg1, Object obj) {
        if (mHandler == null || isCanceled()) {
            return;
        }
        Message msg = mHandler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
