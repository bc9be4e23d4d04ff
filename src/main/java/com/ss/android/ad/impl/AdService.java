/*
 * Bound Android service that takes commands over a Messenger and forwards them to an adapter
 * loaded by reflection. onCreate builds the Messenger around a MessageHandler that calls back into
 * handleMsg, creates a host activity wrapper and tries to load the adapter; onBind gives clients
 * the Messenger's binder. Code 10 initializes the adapter with an app key and secret, code 11 asks
 * it to open a URL, and both do nothing when the adapter did not load.
 */
package com.ss.android.ad.impl;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.article.dex.DexPartyAdapter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.MessageHandler;

/**
 * 广告服务
 */
public class AdService extends Service implements MessageHandler.Callback {
    /**
     * Created in onCreate, so onBind depends on onCreate having run first.
     */
    private Messenger messenger;

    private Activity hostActivity;
    private DexPartyAdapter dexPartyAdapter;

    public void onCreate() {
        super.onCreate();
        Logger.d("AdService", "onCreate " + this);

        MessageHandler handlerMessage = new MessageHandler(AdService.this);
        messenger = new Messenger(handlerMessage);
        hostActivity = new AdHostActivity(getBaseContext());

        // Loading by class name lets the service start without that class present; any failure,
        // such as a missing class or a failing constructor, is logged and leaves dexPartyAdapter
        // null.
        try {
            Class<?> commodityKeplerDependAdapterClazz = Class.forName("com.ss.android.dex.party.e.a");

            Object commodityKeplerDependAdapterObj = commodityKeplerDependAdapterClazz.newInstance();

            // An instance of the wrong type is dropped without a log line, also leaving the
            // adapter null.
            if (commodityKeplerDependAdapterObj instanceof DexPartyAdapter) {
                dexPartyAdapter = (DexPartyAdapter) commodityKeplerDependAdapterObj;
            }
        } catch (Throwable throwable) {
            Log.d("DexParty", "load CommodityKeplerDependAdapter exception: " + throwable);
        }
    }

    public void onDestroy() {
        Logger.d("AdService", "onDestroy " + this);
        super.onDestroy();
    }

    public boolean onUnbind(Intent intent) {
        Logger.d("AdService", "onUnBind " + this);
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("AdService", "onBind " + this);
        return messenger.getBinder();
    }

    @Override
    public void handleMsg(Message msg) {
        try {
            Logger.d("AdService", "handleMsg msg.what = " + msg.what);
            // Messages without a reply Messenger are ignored before their code is looked at.
            if (msg.replyTo == null) {
                return;
            }
            switch (msg.what) {
                case 10: {
                    // msg.obj must be a Bundle; a null or other object ends in an exception caught
                    // below.
                    Bundle bundle = (Bundle) msg.obj;
                    String appId = bundle.getString("app_key");
                    String token = bundle.getString("key_secret");

                    if (dexPartyAdapter != null) {
                        dexPartyAdapter.init(getApplication(), appId, token);
                    }
                    break;
                }
                case 11: {
                    Bundle bundle = (Bundle) msg.obj;
                    String uri = bundle.getString("open_url");
                    String openExtras = bundle.getString("ext_info");

                    if (dexPartyAdapter != null) {
                        dexPartyAdapter.openUrl(uri, openExtras);
                    }

                    break;
                }
                default: {

                    break;
                }

            }
        } catch (Throwable t) {
            // Errors are printed and not rethrown, so nothing propagates out of handleMsg.
            t.printStackTrace();
        }
    }
}
