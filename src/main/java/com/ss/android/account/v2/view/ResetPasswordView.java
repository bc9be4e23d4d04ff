/*
 * Reset-step screen contract: progress, a resend countdown, field-specific errors and toast
 * messages, on top of LoginDialogView.
 */
package com.ss.android.account.v2.view;

public interface ResetPasswordView extends LoginDialogView {

    void showProgress();

    void hideProgress();

    void updateResendTimer(int timer);

    void showPasswordError(String errorMessage);

    void  showAuthCodeError(String errorMessage);

    void showToast(String content);

    void showMessageRes(int duration, int messageRes);
}
