package com.ss.android.woproxy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The carrier SDK's answer to an activation: stores whether the proxy is now active and closes the
 * activation screen.
 */
public class WoProxyReceiver extends BroadcastReceiver {
    private final Activity mActivity;

    public WoProxyReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getBooleanExtra(WoProxyManager.KEY_ACTIVATED, false)) {
            context.getSharedPreferences(WoProxyManager.PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean(WoProxyManager.KEY_ACTIVATED, true).apply();
        }
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
