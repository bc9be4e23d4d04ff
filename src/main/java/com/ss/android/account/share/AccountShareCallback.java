package com.ss.android.account.share;

import com.ss.android.account.share.model.ShareAccount;

/**
 * Results of the shared-account provider chain: the account found by a query (null when none) and
 * whether publishing this app's account worked. The handlers report through onResult or
 * setAccount/setLoggedIn; screens receive them as onShareAccount or onAuthInfo, and as
 * onQueryResult or onLoginStateChanged.
 */
public interface AccountShareCallback {
    default void onResult(ShareAccount account) {
        onShareAccount(account);
        onAuthInfo(account);
    }

    default void setAccount(ShareAccount account) {
        onResult(account);
    }

    default void onResult(boolean success) {
        onQueryResult(success);
        onLoginStateChanged(success);
    }

    default void setLoggedIn(boolean success) {
        onResult(success);
    }

    default void onShareAccount(ShareAccount account) {
    }

    default void onAuthInfo(ShareAccount account) {
    }

    default void onQueryResult(boolean success) {
    }

    default void onLoginStateChanged(boolean success) {
    }
}
