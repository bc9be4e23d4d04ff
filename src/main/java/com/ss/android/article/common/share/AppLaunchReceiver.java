/*
 * Broadcast receiver that ignores the intent's contents and passes every received broadcast on to
 * ExternalAppLauncher.handleAppLaunch.
 */
package com.ss.android.article.common.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.article.common.share.external.ExternalAppLauncher;

public class AppLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ExternalAppLauncher.handleAppLaunch();
    }
}
