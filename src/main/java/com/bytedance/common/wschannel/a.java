/*
 * Turns each adapter call into a Message with a fixed what code (0 register, 1 unregister, 2 app
 * state, 4 parameter change, 5 payload, 6 plugin download) and hands it to send. send and the
 * connection callbacks share mPending, mMessenger and mBinding under the object's lock. While no
 * Messenger exists, each message is queued and the first one queued starts bindService.
 * onServiceConnected then flushes the queue through deliver, and later messages go straight to
 * deliver while the Messenger stays set.
 */
package com.bytedance.common.wschannel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.bytedance.common.newmedia.wschannel.WsAppAdapter;
import com.bytedance.common.newmedia.wschannel.model.WsApi;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.model.SsWsApp;
import com.bytedance.common.wschannel.model.WsComponent;
import com.bytedance.common.wschannel.server.WsChannelService;
import com.ss.android.common.applog.AppLog;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app side of the push channel, loaded by WsAppManager: it binds WsChannelService and sends
 * it the app's registration, state and messages as Messages. Messages sent before the binding
 * is up wait and go out in order.
 * <p>
 * Registration parameters: "app_id" (or "aid", "f_pid"), "device_id" and "install_id" (the app log's
 * when missing), "component" (class of the app's service that takes frames) and "accept_apis"
 * (JSON array of {"service", "method"}).
 */
public class a implements WsAppAdapter {
    private static final String TAG = "WsAppAdapter";
    /**
     * arg1 values for what 2 messages, sent from onActivityResume and onActivityPause.
     */
    static final int APP_STATE_FOREGROUND = 1;
    static final int APP_STATE_BACKGROUND = 2;

    private final List<Message> mPending = new ArrayList<>();
    private Messenger mMessenger;
    /**
     * True from a bindService call until it connects or fails, so a burst of messages starts one
     * bind instead of one bind each.
     */
    private boolean mBinding;
    /**
     * The last app sent with what 0 or 4; unRegisterWsApp sends it again with what 1.
     */
    private SsWsApp mApp;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Message> pending;
            synchronized (a.this) {
                // A null binder leaves the Messenger unset, and deliver then drops each pending
                // message.
                mMessenger = service != null ? new Messenger(service) : null;
                mBinding = false;
                // The queue is copied and cleared under the lock and delivered outside it, so the
                // service's send does not run while the lock is held.
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Message message : pending) {
                deliver(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (a.this) {
                // The next send queues again and, because mBinding is false, binds anew.
                mMessenger = null;
            }
        }
    };

    @Override
    public void registerWsApp(Context context, Map<String, String> wsParams) {
        SsWsApp app = buildApp(context, wsParams);
        synchronized (this) {
            mApp = app;
        }
        sendApp(context, 0, app);
    }

    @Override
    public void unRegisterWsApp(Context context) {
        SsWsApp app;
        synchronized (this) {
            app = mApp;
            mApp = null;
        }
        // Without an earlier register, nothing is sent.
        if (app != null) {
            sendApp(context, 1, app);
        }
    }

    @Override
    public void onWsAppParametersChange(Context context, Map<String, String> params) {
        SsWsApp app = buildApp(context, params);
        synchronized (this) {
            mApp = app;
        }
        sendApp(context, 4, app);
    }

    @Override
    public void onActivityResume(Context context) {
        send(context, Message.obtain(null, 2, APP_STATE_FOREGROUND, 0));
    }

    @Override
    public void onActivityPause(Context context) {
        send(context, Message.obtain(null, 2, APP_STATE_BACKGROUND, 0));
    }

    @Override
    public void onPluginDownload(Context context) {
        send(context, Message.obtain(null, 6));
    }

    @Override
    public void sendPayload(Context context, WsChannelMsg msg) {
        if (msg == null) {
            return;
        }
        Message message = Message.obtain(null, 5);
        Bundle data = new Bundle();
        data.putParcelable("payload", msg);
        message.setData(data);
        send(context, message);
    }

    private void sendApp(Context context, int what, SsWsApp app) {
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putParcelable("ws_app", app);
        message.setData(data);
        send(context, message);
    }

    private void send(Context context, Message message) {
        if (context == null) {
            return;
        }
        boolean bind = false;
        boolean queued = false;
        synchronized (this) {
            // Decisions are made under the lock, but bindService and deliver run outside it.
            if (mMessenger == null) {
                mPending.add(message);
                queued = true;
                // Only the first message sent while unbound starts a bind; later ones wait in
                // mPending.
                if (!mBinding) {
                    mBinding = true;
                    bind = true;
                }
            }
        }
        if (bind) {
            // The application context keeps the binding from being tied to the calling activity's
            // lifetime.
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            try {
                if (!appContext.bindService(new Intent(appContext, WsChannelService.class),
                        mConnection, Context.BIND_AUTO_CREATE)) {
                    // When binding is refused, the flag is cleared so the next send tries again;
                    // queued messages stay in mPending until then.
                    synchronized (this) {
                        mBinding = false;
                    }
                }
            } catch (Throwable e) {
                Logger.w(TAG, "bind WsChannelService failed: " + e);
                synchronized (this) {
                    mBinding = false;
                }
            }
            return;
        }
        // A message queued while a bind is still in progress waits for onServiceConnected.
        if (!queued) {
            deliver(message);
        }
    }

    private void deliver(Message message) {
        Messenger messenger;
        synchronized (this) {
            messenger = mMessenger;
        }
        // The Messenger may have been cleared by a disconnect since send checked it; the message
        // is then lost.
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(message);
        } catch (Throwable e) {
            Logger.w(TAG, "send to WsChannelService failed: " + e);
        }
    }

    private static SsWsApp buildApp(Context context, Map<String, String> params) {
        if (params == null) {
            params = Collections.emptyMap();
        }
        int appId = 0;
        // The first key whose value parses wins: with app_id missing and aid "13", the id is 13. A
        // missing key throws inside parseInt and the loop moves on; when no key parses, the id
        // stays 0.
        for (String key : new String[]{"app_id", "aid", "f_pid"}) {
            try {
                appId = Integer.parseInt(params.get(key));
                break;
            } catch (Exception ignored) {
            }
        }
        String deviceId = params.get("device_id");
        String installId = params.get("install_id");
        List<WsComponent> components = new ArrayList<>();
        String componentClass = params.get("component");
        // A component needs the context for the app's package name; without "component" the list
        // stays empty.
        if (!TextUtils.isEmpty(componentClass) && context != null) {
            List<WsApi> apis = new ArrayList<>();
            try {
                // A missing or malformed accept_apis ends parsing early; apis read so far are kept
                // and the component is still added.
                JSONArray array = new JSONArray(params.get("accept_apis"));
                for (int i = 0; i < array.length(); i++) {
                    WsApi api = new WsApi();
                    api.parseFromJson(array.optJSONObject(i));
                    apis.add(api);
                }
            } catch (Exception ignored) {
            }
            components.add(new WsComponent(new ComponentName(context.getPackageName(), componentClass), apis));
        }
        // An empty or missing id falls back to the one from AppLog.
        return new SsWsApp(appId, TextUtils.isEmpty(deviceId) ? AppLog.getServerDeviceId() : deviceId,
                TextUtils.isEmpty(installId) ? AppLog.getInstallId() : installId, components);
    }
}
