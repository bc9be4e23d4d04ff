/*
 * Extends the browser JavaScript bridge with the messages used by the Q&A pages: processJsMsg
 * sends each known function name to a handler and the rest to the base bridge. Handlers do one of
 * three things. Some call network APIs and answer the page through sendCallbackMsg or
 * sendEventMsg. Some forward data to the hosting fragment when it is a CommonBrowserFragment or
 * ProfileBaseFragment. Others pass video requests to a registered VideoInfoListener. initProfile
 * stores page parameters that setStatusBarDark and setBlockedState later read to open and update
 * the profile share dialog, whose block action returns through userActionCallback.
 */
package com.ss.android.wenda.mine;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.google.gson.Gson;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.browser.jsbridge.BrowserJsBridge;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.newmedia.helper.BaseTTAndroidObject;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.common.CommonBrowserFragment;
import com.ss.android.wenda.mine.analytics.ProfileShareHelper;
import com.ss.android.wenda.mine.fragment.ProfileBaseFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaJsBridge extends BrowserJsBridge {

    public static final String TAG = "a";
    /**
     * Set from the page's init_profile message; until then it is null and the share and block
     * methods return without effect.
     */
    protected JSONObject pageParams;
    /**
     * One Gson instance, reused to parse ShareInfo JSON.
     */
    private final Gson gson;
    /**
     * Its parsed JSON is the starting point for the event extras of timeline shares.
     */
    private String sourceUrl;

    public WendaJsBridge(AppData mAppData, Context mContext, String sourceUrl) {
        super(mAppData, mContext);
        this.sourceUrl = sourceUrl;
        this.gson = new Gson();
    }

    public void setVideoListener(VideoInfoListener mVideoListener) {
        this.videoListener = mVideoListener;
    }

    /**
     * Optional; when unset, both video messages are parsed and then dropped.
     */
    private VideoInfoListener videoListener;

    @Override
    protected boolean processJsMsg(BaseTTAndroidObject.JsMsg jsMsg, JSONObject jsResult) throws Exception {
        if (jsMsg == null)
            return super.processJsMsg(jsMsg, jsResult);
        // A missing function name becomes an empty string so the string switch cannot throw. It
        // then goes to the base bridge like any unknown name.
        String func = TextUtils.isEmpty(jsMsg.func) ? "" : jsMsg.func;

        // Each handled name returns false here; only unmatched names reach super.processJsMsg.
        switch (func) {
            case "delete_history_btn":
                setTitleBarEnabled(jsMsg);
                return false;
            case "wendaDeleteQuestion": {
                deleteQuestion(jsMsg, jsResult);
            }
            return false;
            case "wendaDeleteAnswer": {
                deleteAnswer(jsMsg, jsResult);
            }
            return false;
            case "init_profile": {
                initProfile(jsMsg, jsResult);
            }
            return false;
            case "update_content_over": {
                disableHistory();
            }
            return false;
            case "timeline_digg": {
                timelineDigg(jsMsg);
            }
            return false;
            case "timeline_share": {
                timelineShare(jsMsg);
            }
            return false;
            case "share_data": {
                updateShareData(jsMsg);
            }
            return false;
            case "playNativeVideo":
                callNativePhone(jsMsg.params, jsMsg.callback_id);
                return false;
            case "playVideo":
                showAlert(jsMsg.params, jsMsg.callback_id);
                return false;
            default:
                break;
        }
        return super.processJsMsg(jsMsg, jsResult);
    }

    private void setTitleBarEnabled(BaseTTAndroidObject.JsMsg jsMsg) {
        JSONObject jsonObject = jsMsg.params;
        boolean isEnable = false;
        try {
            // A missing or non-numeric enable value leaves the button disabled, and any value
            // above 0 enables it. Nothing changes unless the host is a CommonBrowserFragment.
            isEnable = jsonObject.getInt("enable") > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Fragment fragment = mFragmentRef != null ? mFragmentRef.get() : null;
        if (fragment instanceof CommonBrowserFragment) {
            ((CommonBrowserFragment) fragment).getTitleBar().rightBtn.setEnabled(isEnable);
        }
    }

    protected void deleteQuestion(BaseTTAndroidObject.JsMsg msg, final JSONObject jsResult) {
        JSONObject jsonObject = msg.params;
        final String callbackId = msg.callback_id;

        final String qid = jsonObject.optString("qid");
        // Without a qid no request is made and the page's callback is never answered.
        if (TextUtils.isEmpty(qid))
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", qid);
        WendaApiCalls.deleteQuestion(qid, null, new Callback<SimpleApiResponse>() {
            // Code 1 is written for any response that arrives, and 0 only on a transport failure.
            // The result object the page passed in is filled and sent back under its callback id.
            @Override
            public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
                try {
                    jsResult.put("code", 1);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }
                WendaJsBridge.this.sendCallbackMsg(callbackId, jsResult);
            }

            @Override
            public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                try {
                    jsResult.put("code", 0);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }
                WendaJsBridge.this.sendCallbackMsg(callbackId, jsResult);
            }
        });
    }

    protected void deleteAnswer(BaseTTAndroidObject.JsMsg msg, final JSONObject jsResult) {
        JSONObject jsonObject = msg.params;
        final String callbackId = msg.callback_id;

        // Same contract as deleteQuestion: an empty ansid sends nothing, a response gives code 1
        // and a failure gives code 0.
        final String ansid = jsonObject.optString("ansid");
        if (TextUtils.isEmpty(ansid))
            return;
        WendaApiCalls.deleteAnswer(ansid, null, new Callback<SimpleApiResponse>() {
            @Override
            public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
                try {
                    jsResult.put("code", 1);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }
                WendaJsBridge.this.sendCallbackMsg(callbackId, jsResult);
            }

            @Override
            public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                try {
                    jsResult.put("code", 0);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }
                WendaJsBridge.this.sendCallbackMsg(callbackId, jsResult);
            }
        });
    }

    /**
     * The digg outcome goes back as a page_state_change event of type timeline_digg, status 1 or
     * 0, not as a callback. An empty id or missing params sends nothing.
     */
    private void timelineDigg(BaseTTAndroidObject.JsMsg jsMsg) {
        JSONObject jsonObject = jsMsg.params;
        if (jsonObject == null)
            return;
        final String id = jsonObject.optString("id");
        if (TextUtils.isEmpty(id))
            return;
        WendaApiCalls.diggCommit(
                id, 1, null,
                1, new Callback<SimpleApiResponse<CommitDiggData>>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse<CommitDiggData>> call,
                                           SsResponse<SimpleApiResponse<CommitDiggData>> response) {
                        sendEventStatus("timeline_digg", id, 1);
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<CommitDiggData>> call, Throwable t) {
                        sendEventStatus("timeline_digg", id, 0);
                    }
                });
    }

    private void timelineShare(BaseTTAndroidObject.JsMsg jsMsg) {
        JSONObject jsonObject = jsMsg.params;
        if (jsonObject == null)
            return;
        // The extras start from the source URL's parsed JSON and gain the list position, the
        // source, the item id as group_id and its subject_id. The share dialog then opens from the
        // page's share_data string.
        JSONObject json = StringParseUtils.parseJsonObject(sourceUrl);
        try {
            json.put("position", "list");
            json.put("source", "subject_dynamic_cell");
            json.put("group_id", jsonObject.optString("id"));
            json.put("subject_id", jsonObject.optString("subject_id"));
        } catch (JSONException e) {
            Logger.i(e.getMessage());
        }
        reportEvent(jsonObject.optString("share_data"), json.toString());
    }

    /**
     * Empty share data opens nothing; a parse or dialog failure is logged and swallowed.
     */
    public void reportEvent(String mShareData, String mEventExtrasStr) {
        if (TextUtils.isEmpty(mShareData))
            return;
        try {
            ShareInfo shareInfo = gson.fromJson(mShareData, ShareInfo.class);
            CommonShareUtil.showDialog(getActivityCtx(), shareInfo, StringParseUtils.parseJsonObject(mEventExtrasStr));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Only a CommonBrowserFragment host gets the share parameters; null params or any other host
     * is ignored.
     */
    protected void updateShareData(BaseTTAndroidObject.JsMsg msg) {
        Fragment fragment = mFragmentRef != null ? mFragmentRef.get() : null;
        if (fragment instanceof CommonBrowserFragment) {
            JSONObject params = msg.params;
            if (params == null)
                return;
            ((CommonBrowserFragment) fragment).updateShareData(params);
        }
    }

    /**
     * Opens the profile share dialog from pageParams, passing isDark through. It needs share,
     * user_id, custom.showBlock and custom.isBlocked; a missing key is logged and no dialog shows.
     */
    public void setStatusBarDark(boolean isDark) {
        if (pageParams == null)
            return;
        try {
            String shareJson = pageParams.getString("share");
            ShareInfo mShareInfo = gson.fromJson(shareJson, ShareInfo.class);
            JSONObject custom = pageParams.getJSONObject("custom");
            boolean showBlock = custom.getBoolean("showBlock");
            boolean isBlocked = custom.getBoolean("isBlocked");
            String userId = pageParams.getString("user_id");
            ProfileShareHelper.showShareDialog(getActivityCtx(), isDark, mShareInfo, showBlock, isBlocked, userId, userActionCallback);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes the new block state into pageParams.custom so the next dialog from setStatusBarDark
     * shows it; a missing custom object is ignored.
     */
    public void setBlockedState(boolean isBlocked) {
        if (pageParams == null || pageParams.optJSONObject("custom") == null)
            return;
        try {
            pageParams.optJSONObject("custom").put("isBlocked", isBlocked);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    protected void initProfile(BaseTTAndroidObject.JsMsg msg, JSONObject jsResult) {
        // Stored before the host check, so the parameters are kept even when the host is not a
        // ProfileBaseFragment.
        pageParams = msg.params;
        Fragment fragment = mFragmentRef != null ? mFragmentRef.get() : null;
        if (fragment instanceof ProfileBaseFragment) {
            ((ProfileBaseFragment) fragment).updateShareInfo(pageParams.optString("share"));
        }
    }

    protected void disableHistory() {
        Fragment fragment = mFragmentRef != null ? mFragmentRef.get() : null;
        if (fragment instanceof ProfileBaseFragment) {
            ((ProfileBaseFragment) fragment).updateContentOver();
        }
    }

    private void callNativePhone(JSONObject params, String callbackId) {
        if (params == null)
            return;
        String vid = "";
        int rate = 0;
        int ratio = 0;
        int status = 0;
        int duration = 0;
        try {
            vid = params.optString("vid");
            // Ratio comes from frame index 2 and duration from index 3. If frame is absent, the
            // exception is caught after vid and rate are read, so ratio, duration and status stay
            // 0 and the listener is still called.
            rate = params.optInt("sp");
            JSONArray framesize = params.optJSONArray("frame");
            ratio = framesize.optInt(2);
            duration = framesize.optInt(3);
            status = params.optInt("status");
        } catch (Exception e) {

        }
        if (videoListener != null)
            videoListener.requestVideoInfo(vid, rate, ratio, duration, status, callbackId);
    }


    private void showAlert(JSONObject params, String callbackId) {
        if (params == null)
            return;
        String img = "";
        int ratio = 0;
        int duration = 0;
        try {
            // Reads url instead of vid, with no rate or status, and uses the four-argument
            // listener call. A missing frame array leaves ratio and duration at 0.
            img = params.optString("url");
            JSONArray framesize = params.optJSONArray("frame");
            ratio = framesize.optInt(2);
            duration = framesize.optInt(3);
        } catch (Exception e) {

        }
        if (videoListener != null)
            videoListener.requestVideoInfo(img, ratio, duration, callbackId);
    }

    /**
     * Left empty, so login changes run no base-bridge handling here.
     */
    @Override
    public void onLoginStateChanged(boolean isLogin) {

    }

    /**
     * Tells the page how an action on one of its items ended: status 1 done, 0 failed.
     */
    public void sendEventStatus(String type, String id, int status) {
        // A null type or empty id sends nothing; otherwise type, id and status go out as a
        // page_state_change event.
        if (type == null || StringUtils.isEmpty(id)) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("id", id);
            params.put("status", status);
            sendEventMsg("page_state_change", params);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public void sendImageSize(String imgUrl, int height, String callbackId) {
        // Answers only when the height is positive and a callback id exists. The reply carries
        // code 1, the height and the image URL, and errors while building it are swallowed.
        if (height > 0 && !StringUtils.isEmpty(callbackId)) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 1);
                result.put("height", height);
                result.put("url", imgUrl);
                sendCallbackMsg(callbackId, result);
            } catch (Exception e) {

            }
        }
    }

    public void sendVideoSize(String vid, int height, String callbackId) {
        // Same rule as sendImageSize, with the video id in place of the URL.
        if (height > 0 && !StringUtils.isEmpty(callbackId)) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 1);
                result.put("height", height);
                result.put("vid", vid);
                sendCallbackMsg(callbackId, result);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The six-argument form serves playNativeVideo and the four-argument form serves playVideo.
     */
    public interface VideoInfoListener {
        void requestVideoInfo(String vid, int rate, int ratio, int last, int userStatus, String callbackId);

        void requestVideoInfo(String img, int ratio, int last, String callbackId);
    }

    public interface UserActionCallback {
        void onUserAction(String userId, boolean isBlocked);
    }

    /**
     * Connects the share dialog's block action to the base bridge: the user id goes as a number
     * under id, with isBlocked, to handleBlockUser.
     */
    private UserActionCallback userActionCallback = new UserActionCallback() {
        @Override
        public void onUserAction(String userId, boolean isBlocked) {
            JSONObject params = new JSONObject();
            try {
                params.put("id", Long.valueOf(userId));
                WendaJsBridge.this.handleBlockUser(params, null, isBlocked);
            } catch (JSONException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    };
}
