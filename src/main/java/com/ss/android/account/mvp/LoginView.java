/*
 * View contract for account screens: show an error message, and show or hide a loading indicator.
 */
package com.ss.android.account.mvp;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface LoginView extends MvpView {

    public void showErrorMessage(String errMsg);
    public void showLoading();
    public void hideLoading();

}
