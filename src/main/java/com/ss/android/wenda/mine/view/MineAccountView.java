/*
 * Declares the view side of an MVP pair for an account screen: a presenter calls these methods to
 * end loading, toggle an empty state, show login and share dialogs, and push arrays of
 * AccountPlatform with follow results and per-entry states. It also hands the presenter a
 * FragmentManager through getFragmentManager2.
 */
package com.ss.android.wenda.mine.view;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.account.model.AccountPlatform;

public interface MineAccountView extends MvpView {
    void dismissLoading();

    void handleMessage(Message msg);

    void showShareDialog(View v, String accountName);

    void onUserLoaded(AccountPlatform platform);

    void setLoginState(final boolean isLogin);

    void onFollowResult(boolean retry, String errorMsg, int errorCode,
                        AccountPlatform[] accountPlatforms, boolean[] states);

    void showUsers(AccountPlatform[] accountPlatforms);

    void showLoginDialog();

    void updateUsers(AccountPlatform[] allPlatforms);

    void showEmpty();

    void hideEmpty();

    void showAccountPanel();

    void refreshAccount();

    FragmentManager getFragmentManager2();

}
