/*
 * Combines the login and dialog views with resend countdown and input error callbacks.
 */
package com.ss.android.account.v2.view;

public interface MobileLoginView extends AccountLoginView, LoginDialogView {

    void updateResendCountdown(int countdown);

    void showMobileNumError();

    void showAuthCodeError(String s);
}
