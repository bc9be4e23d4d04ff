package com.bytedance.common.wschannel.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bytedance.common.utility.collection.WeakHandler;

/**
 * A service that apps bind to and send Messages; each arrives in handleMsg on the main thread.
 */
public abstract class AbsMessengerService extends Service implements WeakHandler.IHandler {
    protected final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private final Messenger mMessenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
