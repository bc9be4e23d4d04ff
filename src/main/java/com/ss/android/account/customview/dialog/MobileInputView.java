/*
 * Joins LoginView and LoginDialogView into the one view type MobileNumberInputDialog implements.
 */
package com.ss.android.account.customview.dialog;

import com.ss.android.account.mvp.LoginView;
import com.ss.android.account.v2.view.LoginDialogView;

public interface MobileInputView extends LoginView, LoginDialogView {
}
