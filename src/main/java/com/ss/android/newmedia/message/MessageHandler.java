package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.utility.Logger;

/**
 * Handles the message cache and pop-window requests MessageSettingsManager starts it with. Push
 * messages come from the push servers, which are not rebuilt, so no cached message is waiting and
 * the service stops once a request is handled.
 */
public class MessageHandler extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.d("MessageHandler", "handle " + action);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
