/*
 * Performs one user-relation request on a background thread and returns the outcome through an
 * Android Message. The constructor attaches the user to message.obj so the receiver gets it back.
 * run picks requestFollow or requestBlock from the action type; both update flags on that same
 * user object from the server reply. run then stores the code in arg1 and sends the message only
 * if it has a target, and action types outside 1 to 4 send 18.
 */
package com.ss.android.account.follow;

import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends a follow/unfollow (1, 2) or block/unblock (3, 4) request and reports
 * the result code in the message's arg1.
 */
public class UserRelationThread extends AbsApiThread {

    private BaseUserRelation user;
    private String source;

    private int actionType;

    private Message message;

    /**
     * Setting obj here, before the thread starts, means the handler receives the user even when
     * the request fails.
     */
    public UserRelationThread(int actionType, Message message, BaseUserRelation user, String source) {
        this.actionType = actionType;
        this.message = message;
        if (this.message != null) {
            this.message.obj = user;
        }
        this.user = user;
        this.source = source;
    }

    @Override
    public void run() {
        int error = 18;

        switch (actionType) {
            case 1:
            case 2:
                error = requestFollow(actionType);
                break;

            case 3:
            case 4:
                error = requestBlock(actionType);
                break;
            default:
                break;
        }

        // A message with no target handler is never sent, so its result is not delivered.
        if (message != null && message.getTarget() != null) {
            message.arg1 = error;
            message.sendToTarget();
        }
    }

    /**
     * Posts user_id and reason, plus source, new_reason and new_source when present, to the follow
     * or unfollow endpoint. An empty reply gives 18. A non-success reply can mark the user blocked
     * (error_code 1408), copies any description into mFailReason, and gives 105 for a
     * session_expired name. Success gives 1009 and reads the follow flags and media id from
     * data.user.
     */
    private int requestFollow(int requestType) {
        int error = 18;

        try {
            String url = null;
            switch (requestType) {
                case 1:
                    url = SpipeData.FOLLOW_URL;
                    break;

                case 2:
                    url = SpipeData.UNFOLLOW_URL;
                    break;

                default:
                    return error;
            }

            List<HttpHeaderItem> params = new ArrayList<HttpHeaderItem>();
            params.add(new HttpHeaderItem("user_id", "" + user.mUserId));
            if (!StringUtils.isEmpty(source)) {
                params.add(new HttpHeaderItem("source", source));
            }

            params.add(new HttpHeaderItem("reason", "" + user.mReasonType));
            if (user.mNewReason != null) {
                params.add(new HttpHeaderItem("new_reason", user.mNewReason));
            }

            if (user.mNewSource != null) {
                params.add(new HttpHeaderItem("new_source", user.mNewSource));
            }

            String response = NetworkUtils.executePost(4096, url, params);
            if (StringUtils.isEmpty(response)) {
                return 18;
            }

            JSONObject json = new JSONObject(response);
            if (!isApiSuccess(json)) {
                // getJSONObject throws when data is missing, which lands in the catch below
                // instead of returning 18 directly.
                JSONObject data = json.getJSONObject("data");
                if (data != null) {
                    int errorCode = data.optInt("error_code");
                    // 1408: the target user has blocked the current user
                    if (errorCode == 1408) {
                        user.setIsBlocked(true);
                    }
                }
                if (data != null && !TextUtils.isEmpty(data.optString("description"))) {
                    user.mFailReason = data.optString("description");
                }
                return "session_expired".equals(data.optString("name")) ? 105 : error;
            }

            error = 1009;
            JSONObject data = json.optJSONObject("data");
            JSONObject userJson = null;
            if (data != null) {
                userJson = data.optJSONObject("user");
            }
            user.extractIsFollowed(userJson);
            user.extractIsFollowing(userJson);
            user.extractMediaId(userJson);

            return error;

        } catch (Throwable e) {
            // Exceptions, JSON parse errors included, are mapped by AccountCallbackProxy; a result
            // of 0 becomes 18, so this method never returns 0.
            error = AccountCallbackProxy.getInstance().getAccountErrorCode(null, e);
            return error == 0 ? 18 : error;
        }
    }

    /**
     * Sends block_user_id as a query parameter by GET to the create or cancel endpoint; isBlocked
     * records which one so success can set the blocking flag to match.
     */
    private int requestBlock(int requestType) {
        int error = 18;

        try {
            String url = null;
            boolean isBlocked = true;
            switch (requestType) {
                case 3:
                    url = SpipeData.BLOCK_CREATE_URL;
                    isBlocked = true;
                    break;

                case 4:
                    url = SpipeData.BLOCK_CANCEL_URL;
                    isBlocked = false;
                    break;

                default:
                    return error;
            }

            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.setUrl(url);
            urlBuilder.addParam("block_user_id", "" + user.mUserId);
            String response = NetworkUtils.executeGet(-1, urlBuilder.build());
            if (StringUtils.isEmpty(response)) {
                return 18;
            }

            JSONObject json = new JSONObject(response);
            if (!isApiSuccess(json)) {
                // As in requestFollow, a missing data object throws into the catch; no fail reason
                // is recorded for blocks.
                JSONObject data = json.getJSONObject("data");
                return "session_expired".equals(data.optString("name")) ? 105 : error;
            }

            error = 1009;
            JSONObject data = json.optJSONObject("data");

            // With no data object, the id falls back to the user's own, so the flag is set.
            // Example: blocking user 42 with data {"block_user_id":42} sets blocking to true.
            long userId = data != null ? data.optLong("block_user_id") : user.mUserId;
            // When data is present, the flag is updated only when the server echoes the same id. A
            // missing block_user_id reads as 0 and does not match.
            if (user.mUserId == userId) {
                user.setIsBlocking(isBlocked);
            }

            return error;

        } catch (Throwable e) {
            error = AccountCallbackProxy.getInstance().getAccountErrorCode(null, e);
            return error == 0 ? 18 : error;
        }
    }

}
