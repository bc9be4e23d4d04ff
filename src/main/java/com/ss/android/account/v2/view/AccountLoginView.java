/*
 * Declares what a login screen offers its presenter: showing a message and starting an activity
 * for a result.
 */
package com.ss.android.account.v2.view;

import android.content.Intent;

import com.ss.android.account.mvp.LoginView;

/**
 * 登录view，可以提示消息，也可以开启另一个activity
 */
public interface AccountLoginView extends LoginView {


    void showMessage(String message);

    void startActivityForResult(Intent intent, int loginRequestCode);
}
