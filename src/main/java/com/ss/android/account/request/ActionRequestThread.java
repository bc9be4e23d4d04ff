/*
 * Posts user actions on feed items to the item-action endpoint on a background thread and reports
 * each outcome to a Handler. run picks one of three modes: with platformRequest set, the whole
 * batch goes out in one request; with batchRequest set, each share in the batch is posted on its
 * own; otherwise the single action built by the constructor is posted. postAction retries on two
 * account error codes. It records the server's counters and error state on the PendingShare
 * itself, so whoever receives the message reads the results from that object.
 */
package com.ss.android.account.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.model.PendingShare;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.HttpHeaderItem;
import com.ss.android.model.SpipeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActionRequestThread extends AbsApiThread {

    private final Context appContext;
    private final Handler handler;

    /**
     * Built by the constructor, so setTargetType always has an object to write to. run uses it
     * only when neither mode flag is set.
     */
    private PendingShare action;
    private ActionBatch batch;

    /**
     * run checks platformRequest first, so this flag only takes effect while platformRequest is
     * false.
     */
    private boolean batchRequest = false;

    private boolean platformRequest;

    /**
     * Upper bound on attempts per action in postAction. With zero or less, the loop never runs and
     * the post counts as failed without a request being made.
     */
    private int retryCount = 1;

    /**
     * Keeps the application context rather than the passed one, so a long request does not hold on
     * to an activity. adId goes into the PendingShare, while timestamp is stored separately and
     * later sent as ad_id, but only when it is positive.
     */
    public ActionRequestThread(Context context, Handler handler, String action, long adId, SpipeItem item, long timestamp, List<AccountPlatform> platforms, int maxRetryCount) {
        super("ActionThread2");
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.action = new PendingShare(action, adId, item, platforms);
        this.action.timestamp = timestamp;
        this.retryCount = maxRetryCount;
    }

    /**
     * Joins platform keys with commas, for example keys "a" and "b" give "a,b". A null or empty
     * list gives "", which postAction treats as "no platform share".
     */
    private static String joinIds(List<AccountPlatform> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            boolean first = true;
            for (AccountPlatform account : list) {
                if (!first) {
                    sb.append(",");
                }
                first = false;
                sb.append(account.platformKey);
            }
        }
        return sb.toString();
    }

    /**
     * Sent as target_type only when non-zero, so 0 means the parameter is left out.
     */
    public void setTargetType(int targetType) {
        if (this.action != null) {
            this.action.position = targetType;
        }
    }

    @Override
    public void run() {
        int message;
        // The Handler may be null; the request is still made, but nobody is told the result.
        if (this.platformRequest) {
            message = postBatch(this.batch, this.appContext) ? 1005 : 1006;
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(message, this.batch);
                this.handler.sendMessage(msg);
            }
        } else if (batchRequest) {
            // Each share's retryCount field receives 1005 or 1006 for its own result. A single
            // 1033 message then carries the whole batch.
            for (int i = 0, n = batch.items.size(); i < n; i++) {
                PendingShare share = batch.items.get(i);
                share.retryCount = postAction(share, appContext, retryCount) ? 1005 : 1006;
            }
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(1033, this.batch);
                this.handler.sendMessage(msg);
            }
        } else {
            // 1005 means postAction returned true and 1006 means false; the PendingShare travels
            // as msg.obj.
            message = postAction(this.action, this.appContext, retryCount) ? 1005 : 1006;
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(message, this.action);
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true when the request went through, even if a requested platform share failed; in
     * that case the failure shows in done and errorCode. Status is reset to 18 at the start of
     * every attempt.
     */
    private static boolean postAction(PendingShare action, Context context, int maxRetryCount) {
        for (int i = 0; i < maxRetryCount; i++) {
            action.status = 18;
            try {
                // A missing key ends the call with false on the first attempt; it is not retried.
                if (StringUtils.isEmpty(action.key)) {
                    return false;
                }

                List<HttpHeaderItem> edges = new ArrayList<>();
                edges.add(new HttpHeaderItem("action", action.key));
                edges.add(new HttpHeaderItem("group_id", String.valueOf(action.item.mGroupId)));
                edges.add(new HttpHeaderItem("item_id", String.valueOf(action.item.mItemId)));
                edges.add(new HttpHeaderItem("aggr_type", String.valueOf(action.item.mAggrType)));
                final String tag = action.item.getTag();
                if (!StringUtils.isEmpty(tag)) {
                    edges.add(new HttpHeaderItem("tag", tag));
                }
                if (action.timestamp > 0L) {
                    edges.add(new HttpHeaderItem("ad_id", String.valueOf(action.timestamp)));
                }
                if (action.position != 0) {
                    edges.add(new HttpHeaderItem("target_type", String.valueOf(action.position)));
                }

                String platformId = joinIds(action.platforms);
                boolean hasPlatformId = !StringUtils.isEmpty(platformId);
                if (hasPlatformId) {
                    edges.add(new HttpHeaderItem("platform", platformId));
                }

                // An empty response counts as a failure and is not retried; only exceptions can
                // lead to another attempt.
                String response = NetworkUtils.executePost(20 * 1024, SpipeData.ITEM_ACTION_URL, edges);
                if (response == null || response.length() == 0) {
                    return false;
                }

                JSONObject json = new JSONObject(response);
                boolean success = isApiSuccess(json);

                // sent starts true and is cleared when the response carries a non-empty
                // action_exist text, which is also kept in errorText.
                action.sent = true;
                action.errorText = json.optString("action_exist");
                if (!StringUtils.isEmpty(action.errorText)) {
                    action.sent = false;
                }
                // Each counter is -1 when its key is absent. The JSON keys map to fields as
                // written here and do not follow the field names.
                action.shareCount = json.optInt("digg_count", -1);
                action.commentCount = json.optInt("bury_count", -1);
                action.diggCount = json.optInt("repin_count", -1);
                action.repostCount = json.optInt("comment_count", -1);
                action.favoriteCount = json.optInt("like_count", -1);

                // Without platforms, the API's success flag alone decides the result.
                if (!hasPlatformId && !success) {
                    //NOTE: 不需要平台分享，但是请求失败，返回false
                    action.sent = false;
                    return false;
                }

                if (!hasPlatformId) {
                    //NOTE: 不需要平台分享，并且请求成功，返回success
                    return true;
                }

                action.done = success;

                // Null rather than "" when absent; this null check picks between error codes 108
                // and 105 below.
                action.errorMessage = json.optString("expired_platform", null);

                // Failure defaults to 18. A data.name of "session_expired" gives 108 when
                // expired_platform is present and 105 when it is not; any other failure is only
                // logged.
                if (!action.done) {
                    //NOTE: 需要平台分享，但是平台分享请求失败
                    action.errorCode = 18;
                    JSONObject obj = json.optJSONObject("data");
                    if (obj != null) {
                        if ("session_expired".equals(obj.optString("name"))) {
                            if (!StringUtils.isEmpty(action.errorMessage)) {
                                action.errorCode = 108;
                            } else {
                                action.errorCode = 105;
                            }
                        } else {
                            Logger.e("snssdk", "item action error: " + response);
                        }
                    }
                }

                return true;
            } catch (Throwable t) {
                // Codes 13 and 14 move on to the next attempt. For example, with maxRetryCount 3,
                // two such failures followed by a good response return on the third pass, and
                // three such failures end in the final return false.
                int errorCode = AccountCallbackProxy.getInstance().getAccountErrorCode(context, t);
                if (errorCode == 13 || errorCode == 14) {
                    // retry on these error codes
                    continue;
                }

                // Any other code is stored as the status and ends the loop at once.
                action.status = AccountCallbackProxy.getInstance().getAccountErrorCode(context, t);
                return false;
            }
        }

        return false;
    }

    /**
     * Sends every share in one request, using the batch's action name and JSON-style id lists. A
     * null batch or item list throws inside the try and so yields false.
     */
    private static boolean postBatch(ActionBatch batch, Context context) {
        try {
            // Rejecting an empty list here guarantees that each builder ends with a comma for the
            // trim below to remove.
            if (StringUtils.isEmpty(batch.action) || batch.items.isEmpty()) {
                return false;
            }

            List<HttpHeaderItem> edges = new ArrayList<>();
            StringBuilder groupIds = new StringBuilder("[");
            StringBuilder itemIds = new StringBuilder("[");
            for (PendingShare action : batch.items) {
                groupIds.append(action.item.mGroupId);
                groupIds.append(",");
                itemIds.append(action.item.mItemId);
                itemIds.append(",");
            }
            // Drops the trailing comma, so ids 7 and 9 give "[7,9]".
            groupIds.setLength(groupIds.length() - 1);
            itemIds.setLength(itemIds.length() - 1);
            groupIds.append("]");
            itemIds.append("]");
            edges.add(new HttpHeaderItem("action", batch.action));
            edges.add(new HttpHeaderItem("group_ids", groupIds.toString()));
            edges.add(new HttpHeaderItem("item_ids", itemIds.toString()));

            String response = NetworkUtils.executePost(20 * 1024, SpipeData.ITEM_ACTION_URL, edges);
            if (response == null || response.length() == 0) {
                return false;
            }

            // success is written only when a response was parsed; an early return or an exception
            // leaves it unchanged.
            return batch.success = isApiSuccess(new JSONObject(response));
        } catch (Throwable t) {
            return false;
        }
    }

}
