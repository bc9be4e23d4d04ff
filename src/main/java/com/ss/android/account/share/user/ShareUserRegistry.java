/*
 * Signs in with another app's shared account by posting its user id and session to the passport
 * share-login URL on a background thread. Progress reaches the registered AccountShareCallback2
 * objects through AccountShareManager's proxy: onQueryStart first, then exactly one of onUserInfo
 * or onAuthCancelled.
 */
package com.ss.android.account.share.user;

import android.text.TextUtils;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.account.share.AccountShareCallback2;
import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.model.UserInfoModel;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in with an account shared by another of the maker's apps: the passport server takes that
 * app's user id (share_user) and session (share_opt), starts a session for this app and answers
 * the user. Progress goes to the AccountShareCallback2 callbacks.
 */
public class ShareUserRegistry {
    private static final String TAG = "ShareUserRegistry";
    public static final String SHARE_LOGIN_URL = "https://isub.api.example/passport/auth/share_login/";

    private static ShareUserRegistry sInstance;

    /**
     * Lazily created once; synchronized so two threads cannot each build an instance.
     */
    public static synchronized ShareUserRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ShareUserRegistry();
        }
        return sInstance;
    }

    /**
     * Returns false, and starts nothing, when either value is missing.
     */
    public boolean queryShareUserInfo(final String shareUser, final String shareOpt) {
        if (TextUtils.isEmpty(shareUser) || TextUtils.isEmpty(shareOpt)) {
            return false;
        }
        // Called here on the caller's thread, while the two later calls come from the worker, so
        // the proxy posts them to the main thread.
        final AccountShareCallback2 callback = AccountShareManager.getCallback(AccountShareCallback2.class);
        callback.onQueryStart();
        new ThreadPlus() {
            @Override
            public void run() {
                UserInfoModel userInfo = null;
                try {
                    List<HttpHeaderItem> params = new ArrayList<>();
                    params.add(new HttpHeaderItem("share_user", shareUser));
                    params.add(new HttpHeaderItem("share_opt", shareOpt));
                    // Sends share_user and share_opt as form fields.
                    String response = NetworkUtils.executePost(-1, SHARE_LOGIN_URL, params);
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    // Only a reply whose message is "success" and that carries a data object
                    // yields a user; anything else falls through to onAuthCancelled.
                    if ("success".equals(json.optString("message")) && data != null) {
                        userInfo = JsonParser.getInstance().fromJson(data.toString(), UserInfoModel.class);
                    }
                } catch (Throwable t) {
                    // Network errors and unparsable or null responses land here and are reported
                    // as a cancel, not a separate failure.
                    Logger.w(TAG, "share login failed: " + t);
                }
                if (userInfo != null) {
                    callback.onUserInfo(userInfo);
                } else {
                    callback.onAuthCancelled();
                }
            }
        }.start();
        // True means the request was started, not that sign-in succeeded.
        return true;
    }
}
