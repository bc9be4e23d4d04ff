/*
 * Wraps one non-cancelable, indeterminate ProgressDialog for an Activity, built on the first show.
 * show can be called again to change the message, and dismiss does nothing when no dialog is
 * showing.
 */
package com.ss.android.common.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a message while something is being sent.
 */
public class SendLoadingDialog {
    private final Activity mActivity;
    private ProgressDialog mDialog;

    public SendLoadingDialog(Activity activity) {
        mActivity = activity;
    }

    public void show(String message) {
        // Showing a dialog on a finishing activity can fail with a bad window token, so the call
        // is dropped.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(message);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
