/*
 * Contract for the mobile-number entry screen: progress dialog, prefilling the number, flagging it
 * invalid and showing toasts.
 */
package com.ss.android.account.v2.view;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface RetrievePasswordView extends MvpView {
    void showProgress();

    void hideProgress();
    /**
     * 填入手机号
     */
    void fillMobileNum(String mobile);
    /**
     * 显示手机号错误
     */
    void showMobileError();

    /**
     * 显示信息
     */
    void showToast(String content);
}
