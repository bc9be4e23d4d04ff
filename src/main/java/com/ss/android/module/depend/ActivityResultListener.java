/*
 * Callback that receives an activity together with its request and result codes.
 */
package com.ss.android.module.depend;

import android.app.Activity;

public interface ActivityResultListener {
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode);
}
