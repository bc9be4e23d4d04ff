package com.ss.android.woproxy;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Activate" in the activation dialog: hands over to the carrier SDK's activation.
 */
public class ActivateClickListener implements DialogInterface.OnClickListener {
    private final Activity mActivity;

    public ActivateClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        com.unicom.xiaowo.a_2.a().a(mActivity);
    }
}
