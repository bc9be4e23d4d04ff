/*
 * Adds a showProgress call to the MobileLoginView contract.
 */
package com.ss.android.account.v2.view;

public interface LoadingView2 extends MobileLoginView {

    void showProgress();

}
