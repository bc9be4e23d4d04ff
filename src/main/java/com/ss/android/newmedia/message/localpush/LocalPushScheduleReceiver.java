/*
 * Handles a scheduled local-push broadcast. When push is allowed on the device, the action matches
 * and the Wenda local-push switch is on, the "local_push_data" string extra is handed to
 * LocalPushSender.send.
 */
package com.ss.android.newmedia.message.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.message.LocalPushSender;
import com.ss.android.newmedia.message.MessageSettingsManager;

public class LocalPushScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The device-level check comes first, so no intent is inspected at all while push is
        // disallowed.
        if (!MessageSettingsManager.getInstance().isPushAllowedOnDevice()) {
            Logger.i("LocalPushScheduleReceiver", "notify enable = " + MessageSettingsManager.getInstance().isPushAllowedOnDevice());
            return;
        }
        if ("com.ss.android.newmedia.message.localpush".equals(intent.getAction()) && MessageSettingsManager.getInstance().isWendaLocalPushEnabled()) {
            String data = intent.getStringExtra("local_push_data");
            Logger.d("MessageScheduleReceiver", "local_push_data, onReceive: " + data);
            LocalPushSender.send(context, data, BaseAppData.inst(), 101, null, true);
        }
    }
}
