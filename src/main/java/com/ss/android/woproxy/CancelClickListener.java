package com.ss.android.woproxy;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Cancel" in the activation dialog: the screen closes without activating.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final Activity mActivity;

    public CancelClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.finish();
    }
}
