/*
 * Extends the article JS bridge with account actions a web page can request: follow and unfollow,
 * block and unblock, reporting, and profile events. processJsMsg routes each function name to a
 * handler. Follow and block requests go to FollowManager, and their results arrive later in
 * onUserActionDone. That method answers the matching pending callback in recentActions and
 * broadcasts a page state change. registerListeners, started by the page's addEventListener call,
 * subscribes to account errors and night-mode changes once, and onDestroy removes both. Subclasses
 * supply onLoginStateChanged, which the night-mode callback calls when the flag it tracks flips.
 */
package com.ss.android.article.base.feature.app.browser.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.article.common.helper.DialogHelper;
import com.bytedance.article.common.pinterface.detail.TitleProvider;
import com.bytedance.common.utility.StringUtils;
import com.google.gson.Gson;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.UserAuditModel;
import com.ss.android.account.model.UserModel;
import com.ss.android.account.request.AccountErrorListener;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.theme.ThemeConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <b>添加事件处理：</b>
 * 实现{@link #processJsMsg(com.ss.android.newmedia.helper.BaseTTAndroidObject.JsMsg, org.json.JSONObject)}，
 * 返回true拦截事件，否则交由父类处理。
 *
 * <b>添加接口白名单:</b>
 * {@link #addProtectedFeature(java.util.List)}
 * {@link #addPublicFeature(java.util.List)}
 *
 */
public abstract class BaseAccountJsBridge extends WendaArticleJsObject implements AccountErrorListener {
    /**
     * FollowManager for the bridge's context; block requests go through this field, while follow
     * requests fetch the instance again.
     */
    protected FollowManager accountApi;
    /**
     * Guards registerListeners so the listeners are added at most once; cleared again in
     * onDestroy.
     */
    protected boolean registered;
    /**
     * Last night-mode flag read from AppData, which accountCallback compares against to detect a
     * change.
     */
    private boolean isLoggedIn;

    public abstract void onLoginStateChanged(boolean isLoggedIn);

    public BaseAccountJsBridge(AppData appData, Context context) {
        super(appData, context);

        accountApi = FollowManager.getInstance(context);
        // Seeding with the current flag means onLoginStateChanged fires only after a later change,
        // not for the starting value.
        isLoggedIn = AppData.getInstance().isNightModeToggled();
    }

    @Override
    protected boolean processJsMsg(JsMsg jsMsg, JSONObject result) throws Exception {
        if ("update_comment_delete".equals(jsMsg.func)) {
            return false;
        } else if ("update_report".equals(jsMsg.func)) {
            return handleReport(jsMsg.params, result);
        } else if ("block_user".equals(jsMsg.func)) {
            handleBlockUser(jsMsg.params, result, true);
            return false;
        } else if ("unblock_user".equals(jsMsg.func)) {
            handleBlockUser(jsMsg.params, result, false);
            return false;
        } else if ("update_digg".equals(jsMsg.func)) {
            result.put("code", 1);
            return true;
        } else if ("update_write_comment".equals(jsMsg.func)) {
            return false;
        } else if ("follow".equals(jsMsg.func)) {
            // handleFollowAction reads this flag to choose follow (true) or unfollow (false).
            jsMsg.params.put("action", true);
            handleFollowAction(jsMsg.params, result);
            return false;
        } else if ("unfollow".equals(jsMsg.func)) {
            jsMsg.params.put("action", false);
            handleFollowAction(jsMsg.params, result);
            return false;
        } else if ("addEventListener".equals(jsMsg.func)) {
            // The name the page passed is overwritten, so the base class always receives
            // page_state_change after the listeners are registered.
            jsMsg.params.put("name", "page_state_change");
            registerListeners();
            return super.processJsMsg(jsMsg, result);
        } else {
            return super.processJsMsg(jsMsg, result);
        }
    }

    /**
     * Returns at once while registered is true, so repeated addEventListener calls add nothing
     * twice.
     */
    public void registerListeners() {
        if (registered) {
            return;
        }
        registered = true;

        Context ctx = null;
        if (mContextRef != null) {
            ctx = mContextRef.get();
        }
        SpipeData.getInstance().addAccountErrorListener(this);
        CallbackCenter.addCallback(ThemeConfig.TYPE_NIGHT_MODE_CHANGED, accountCallback);
    }

    /**
     * Runs on each night-mode change notification and calls onLoginStateChanged only when the flag
     * differs from the stored one, updating the stored value first.
     */
    private SSCallback accountCallback = new SSCallback() {
        @Override
        public Object onCallback(Object... params) {
            boolean isNightModeToggled = AppData.getInstance().isNightModeToggled();
            if (isNightModeToggled != isLoggedIn) {
                isLoggedIn = isNightModeToggled;
                onLoginStateChanged(isLoggedIn);
            }

            return null;
        }
    };

    /**
     * Expects params with a positive id and an action flag. It writes code 0 and returns true when
     * the id is missing or not positive, the activity is inactive, the context is gone, or the
     * network is down (that case also shows a toast). Otherwise it starts the request and returns
     * false, and the JS answer comes later through onUserActionDone.
     */
    protected boolean handleFollowAction(JSONObject params, JSONObject result) throws JSONException {
        if (params == null || result == null) {
            return false;
        }
        long uid = optId(params, "id");

        if (uid <= 0L || !isCurrentActivityActivie()) {
            result.put("code", 0);
            return true;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            result.put("code", 0);
            return true;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            result.put("code", 0);
            ToastUtils.showToast(context, R.string.ss_error_no_connections, R.drawable.close_popup_textpage);
            return true;
        }

        boolean action = params.optBoolean("action");
        // Listeners learn of the intended action before the request runs, so they see it even if
        // the request later fails.
        CallbackCenter.notifyCallback(BaseAppData.TYPE_FOLLOW_ACTION, BaseAppData.TYPE_FOLLOW_ACTION, action, uid);

        String newReason = params.optString("new_reason");
        String newSource = params.optString("new_source");

        BaseUserRelation relation = new BaseUserRelation(uid);
        relation.mNewReason = newReason;
        relation.mNewSource = newSource;

        // The request source is the screen title when the hosting context provides one, otherwise
        // null.
        String source = null;
        if (context instanceof TitleProvider) {
            source = ((TitleProvider) context).getTitle();
        }

        // Marks the relation as in flight before handing it to FollowManager.
        relation.mIsLoading = true;
        FollowManager.getInstance(context).followUser(relation, action, source);

        return false;
    }

    @Override
    public void onUserActionDone(int error, int actionID, BaseUserRelation relation) {
        if (relation == null || relation.mUserId <= 0L) {
            return;
        }

        // Only the first pending entry for this user is answered and removed. For example, with
        // entries (7, cbA) and (7, cbB), a result for user 7 answers cbA only, and cbB waits for a
        // later result.
        Iterator<Pair<Long, String>> iterator = recentActions.iterator();
        while (iterator.hasNext()) {
            Pair<Long, String> pair = iterator.next();

            // pair.first is unboxed here, so the ids are compared by value.
            if (pair.first != relation.mUserId) {
                continue;
            }

            iterator.remove();
            // Entries without a callback id are removed without sending anything.
            if (!StringUtils.isEmpty(pair.second)) {
                try {
                    JSONObject result = new JSONObject();
                    int code = error == 0 || error == 1009 ? 1 : 0;
                    result.put("code", code);
                    result.put("id", relation.mUserId);

                    sendCallbackMsg(pair.second, result);
                } catch (Exception e) {
                }
            }

            break;
        }

        // actions 100/101 change following, 102/103 change blocking; error 1009 also counts as success
        if (actionID == 100 || actionID == 101) {
            // Follow changes are broadcast only on success, while block changes below are
            // broadcast whatever the error.
            if (error == 0 || error == 1009) {
                sendPageStateChange("user_action", relation.mUserId, toStatusCode(relation.isFollowing()));
            }

        } else if (actionID == 102 || actionID == 103) {
            sendPageStateChange("block_action", relation.mUserId, toStatusCode(relation.isBlocking()));
        }
    }

    /**
     * Builds a ReportModel from update_id, user_id and reply_id with fixed type 4 and source 1. It
     * opens the report dialog only while the context is still an Activity, leaves result untouched
     * and always returns false.
     */
    private boolean handleReport(JSONObject params, JSONObject result) throws JSONException {
        ReportModel reportModel = new ReportModel();
        reportModel.setUpdateId(optId(params, "update_id"));
        reportModel.setUserId(optId(params, "user_id"));
        reportModel.setType(4);
        reportModel.setReplyId(optId(params, "reply_id"));
        reportModel.setSource(1);

        if (mContextRef != null && mContextRef.get() != null && mContextRef.get() instanceof Activity) {
            DialogHelper dialogHelper = new DialogHelper((Activity) mContextRef.get());
            dialogHelper.showDialog(reportModel);
        }

        return false;
    }

    /**
     * Does nothing unless the context is a live Activity.
     */
    protected void handleBlockUser(JSONObject params, JSONObject result, boolean isBlock) {
        final Context context = mContextRef == null ? null : mContextRef.get();
        final long uid = optId(params, "id");

        if (!(context instanceof Activity)) {
            return;
        }

        // A logged-out user is sent to login, and the block request is not resumed afterwards; a
        // null SpipeData instance falls through to the block path.
        if (SpipeData.getInstance() != null && !SpipeData.getInstance().isLoggedIn()) {
            Bundle bundle = DialogBundles.create( "title_social",  "social_other");
            SpipeData.getInstance().login((Activity) context,bundle);
        } else {
            // Blocking asks for confirmation first; unblocking runs at once.
            if (isBlock) {
                confirmBlockUser(uid, isBlock);
            } else {
                setUserBlocked(uid, isBlock);
            }
        }
    }

    /**
     * Login state is checked again here because this also runs from the confirm dialog's OK
     * button, some time after the first check. The relation's blocking flag is set and then read
     * back as the requested state.
     */
    private void setUserBlocked(long uid, boolean block) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context instanceof Activity && SpipeData.getInstance() != null && !SpipeData.getInstance().isLoggedIn()) {
            SpipeData.getInstance().login((Activity) context);
        } else {
            BaseUserRelation relation = new BaseUserRelation(uid);
            relation.setIsBlocking(block);
            accountApi.blockUser(relation, relation.isBlocking(), "react_native");
        }
    }

    /**
     * Returns silently if the context is gone; otherwise it shows a confirm dialog whose OK button
     * performs the block.
     */
    private void confirmBlockUser(final long uid, final boolean block) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(context);
        builder.setTitle(context.getString(R.string.dlg_block_title));
        builder.setMessage(context.getString(R.string.dlg_block_content));
        builder.setPositiveButton(context.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setUserBlocked(uid, block);
                reportEvent("blacklist", "confirm_blacklist");
            }
        });
        builder.setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportEvent("blacklist", "quit_blacklist");
            }
        });
        AlertDialog dialog = builder.create();
        // Outside touches don't close the dialog, so the user normally picks OK or Cancel, and
        // each choice logs its own blacklist event.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }

        if (registered) {
            SpipeData.getInstance().removeAccountErrorListener(this);
            CallbackCenter.removeCallback(ThemeConfig.TYPE_NIGHT_MODE_CHANGED, accountCallback);
            registered = false;
        }
    }

    @Override
    public void onAccountRefresh(boolean success, int errorCode) {
        super.onAccountRefresh(success, errorCode);
    }

    @Override
    public void onAccountError(boolean success, int errorCode, String errorStr) {
        SpipeData mSpipe = SpipeData.getInstance();
        UserModel model = new UserModel();
        model.setUserId(mSpipe.getUserId());
        model.setUserName(mSpipe.getUserName());
        model.setAvatarUrl(mSpipe.getAvatarUrl());
        model.setDescription(mSpipe.getDescription());
        UserAuditModel authModel = new UserAuditModel();
        authModel.setCurrentModel(model);
        Gson gson = new Gson();
        String result = gson.toJson(authModel);
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_info", new JSONObject(result));
                sendEventMsg("accountProfileEvent", jsonObject);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Skips the analytics event when the context has already been collected.
     */
    private void reportEvent(String tag, String label) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            return;
        }
        MobClickCombiner.onEvent(context, tag, label);
    }
}
