package com.ss.android.account.share;

import com.ss.android.account.share.model.UserInfoModel;

/**
 * Progress of signing in with a shared account: the user info lookup starting, its result
 * (onUserInfo, received by some screens as onUserInfoLoaded) and the user cancelling.
 */
public interface AccountShareCallback2 {
    default void onQueryStart() {
    }

    default void onUserInfo(UserInfoModel userInfo) {
        onUserInfoLoaded(userInfo);
    }

    default void onUserInfoLoaded(UserInfoModel userInfo) {
    }

    default void onAuthCancelled() {
    }
}
