/*
 * View contract that AuthCodeInputDialog implements, adding a resend countdown and two field-error
 * callbacks to both login view interfaces.
 */
package com.ss.android.account.customview.dialog;

import com.ss.android.account.v2.view.AccountLoginView;
import com.ss.android.account.v2.view.LoginDialogView;

public interface AuthCodeInputView extends AccountLoginView, LoginDialogView {

    void showResendCountdown(int secondsCountdown);

    void showInputError();

    void showPasswordError();
}
