/*
 * View contract for password login, adding no-account, error-dialog and field-error callbacks to
 * inherited login views.
 */
package com.ss.android.account.v2.view;

public interface PasswordLoginView extends AccountLoginView, LoginDialogView {

    void showNoAccountDialog();
    
    void showErrorDialog(String message);
    
    void showMobileError();
    
    void showPasswordError(String message);
}
