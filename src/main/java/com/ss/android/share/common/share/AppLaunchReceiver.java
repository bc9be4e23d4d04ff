/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.ss.android.share.common.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用启动广播接收器
 */
public class AppLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
