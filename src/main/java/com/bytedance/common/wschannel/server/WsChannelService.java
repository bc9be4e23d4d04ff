/*
 * Runs as an Android service that holds one push channel connection for a set of registered client
 * apps, sends their outgoing payloads through it and routes incoming frames back to their
 * components. Requests arrive as messages in handleMsg, or as intents that handleIntent turns into
 * the same message codes. Registered apps live in a map keyed by device, app and install id, which
 * is saved as a JSON array in settings and reloaded in onCreate. Outgoing messages become protobuf
 * frames with a rising sequence id, while incoming bytes are queued and decoded on one dispatcher
 * thread. Two content observers track the URL list and the enabled flag, and no connection is
 * opened while that flag is zero or below.
 */
package com.bytedance.common.wschannel.server;

import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.common.newmedia.wschannel.WsGlobalState;
import com.bytedance.common.newmedia.wschannel.model.WsApi;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.common.plugin.faces.WsChannelProxy;
import com.bytedance.common.plugin.framework.update.PluginUpdateHelper;
import com.bytedance.common.plugin.interfaces.wschannel.IMessageHandler;
import com.bytedance.common.plugin.interfaces.wschannel.IWsPushManager;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.common.wschannel.app.AbsMessengerService;
import com.bytedance.common.wschannel.app.IWsApp;
import com.bytedance.common.wschannel.model.SsWsApp;
import com.bytedance.common.wschannel.model.WsChannelProtocol;
import com.bytedance.common.wschannel.model.WsComponent;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsChannelService extends AbsMessengerService implements IMessageHandler {

    /**
     * Assigned in initPushManager even when the plugin is absent, but init runs only when the
     * plugin exists; onDestroy clears it, and most callers check it for null first.
     */
    private IWsPushManager wsPushManager;

    /**
     * Registered apps keyed by appKey; a concurrent map so the dispatcher thread and the
     * background connect task can iterate it while handleMsg adds or removes entries. Writes are
     * paired with persistApps under the class lock.
     */
    private Map<String, IWsApp> apps = new ConcurrentHashMap<>();
    /**
     * Filled by loadFrontierUrls and handed to every openConnection and onParameterChange call;
     * copy-on-write so readers can iterate while loadFrontierUrls clears and refills it.
     */
    private CopyOnWriteArrayList<String> frontierUrls = new CopyOnWriteArrayList<>();
    /**
     * Makes only the first background connect load the URL list before trying to connect; after
     * that the URL observer keeps the list current.
     */
    private boolean firstRun = true;
    /**
     * Incremented before each outgoing frame is built, so the first frame sent carries 1, the
     * second 2, and so on.
     */
    protected AtomicLong seqId = new AtomicLong(0);
    /**
     * Last URL JSON string applied; an identical string read again is not parsed a second time.
     */
    private String lastFrontierUrls = "";
    /**
     * Stays -1 until settings are read; any value of zero or below makes openConnection return at
     * once and makes onFrontierEnabledChanged stop the connection.
     */
    private int frontierEnabled = -1;

    /**
     * Starts true so onMessage does not submit a second task while the one started in onCreate is
     * alive; the task sets it false when its loop ends, and the next onMessage then submits a
     * fresh task.
     */
    private static AtomicBoolean isDispatching = new AtomicBoolean(true);
    /**
     * Unbounded queue, so onMessage never blocks the caller and frames wait here until the
     * dispatcher takes them in arrival order.
     */
    private BlockingQueue<byte[]> messageQueue = new LinkedBlockingQueue<>();
    /**
     * A single worker thread, so frames are decoded and routed one at a time in the order they
     * were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Runnable dispatchTask = createDispatchTask();
    /**
     * Kept so onDestroy can cancel with interrupt, which wakes the dispatcher out of its blocking
     * take.
     */
    private Future<?> dispatchFuture = null;

    //实时连接状态
    private int connectionType = -1;
    /**
     * Last state passed to onConnection; -1 means none yet, and tryOpenConnection replays the
     * stored values only when this is set.
     */
    private int connectionState = -1;
    private String connectionUrl = "";

    // 是否已经初始化
    private boolean initialized = false;

    /**
     * Set before a background connect is scheduled and cleared at the end of it, so repeated
     * openConnection calls do not queue overlapping attempts.
     */
    AtomicBoolean connecting = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "onCreate");
        }
        super.onCreate();

        // Order matters: the enabled flag and the stored apps must be loaded before the connect
        // request, because openConnection returns while frontierEnabled is zero or below and
        // tryOpenConnection does nothing with an empty app map.
        initPushManager();

        try {
            dispatchFuture = executor.submit(dispatchTask);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        loadFrontierEnabled();
        registerObservers();
        restoreApps();
        try {
            // Runs the init-and-open request through handleMsg, the same path a client request
            // with code 7 takes.
            Message message = new Message();
            message.what = 7;
            handleMsg(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early once initialized; if the plugin is not present yet, initialized stays false
     * and later calls from codes 7 or 6 try again.
     */
    void initPushManager() {
        try {
            if (initialized) {
                return;
            }
            wsPushManager = WsChannelProxy.inst();
            if (WsChannelProxy.inst().getPlugin() != null) {
                wsPushManager.init(this, this);
                initialized = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (wsPushManager != null) {
                // Destroys the proxy's instance and resets the flag so a later onCreate
                // initializes it again.
                WsChannelProxy.inst().destroy();
                wsPushManager = null;
                initialized = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (dispatchFuture != null) {
                // Interrupting the worker ends its blocking take with an exception, which leaves
                // the loop and sets isDispatching to false.
                dispatchFuture.cancel(true);
                dispatchFuture = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Observers are dropped last so settings changes stop reaching this instance.
        unregisterObservers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "onStartCommand");
        }
        // Without a push manager the service asks to stop, yet the intent for this start is still
        // handled below; START_STICKY asks the system to recreate the service after it is killed.
        if (wsPushManager == null) {
            stopSelf();
        }
        handleIntent(intent);
        return START_STICKY;
    }

    /**
     * Maps three actions onto message codes: appstate to 2 and networkstate to 3, each carrying
     * its extra in arg1 (-1 when missing), and plugindownload to 6; null intents and other actions
     * are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.bytedance.article.wschannel.appstate".equals(action)) {
            int appState = intent.getIntExtra("app_state", -1);
            Message message = new Message();
            message.what = 2;
            message.arg1 = appState;
            handleMsg(message);
        } else if ("com.bytedance.article.wschannel.networkstate".equals(action)) {
            int netState = intent.getIntExtra("network_state", -1);
            Message message = new Message();
            message.what = 3;
            message.arg1 = netState;
            handleMsg(message);
        } else if ("com.bytedance.article.wschannel.plugindownload".equals(action)) {
            Message message = new Message();
            message.what = 6;
            handleMsg(message);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The base class handles the message first; the switch below is wrapped so any failure is
        // printed and not thrown, and unknown codes fall through without effect.
        super.handleMsg(msg);
        if (msg == null) {
            return;
        }
        if (Logger.debug()) {
            Logger.d("WsChannelService", "handleMsg msg.what = " + msg.what);
        }
        try {
            switch (msg.what) {
                case 7: // init and open connection
                    initPushManager();
                    openConnection();
                    break;
                case 6: // plugin downloaded: install, init and open connection
                    PluginUpdateHelper.getInstance().startInstall(true);
                    initPushManager();
                    openConnection();
                    break;
                case 0: // app start connection
                    // The class loader must be set before getParcelable, or the bundle cannot
                    // rebuild the SsWsApp parcel.
                    msg.getData().setClassLoader(SsWsApp.class.getClassLoader());
                    Bundle bundleAppStart = msg.getData();
                    Parcelable parcelableAppStart = bundleAppStart.getParcelable("ws_app");
                    if (parcelableAppStart instanceof IWsApp) {
                        IWsApp wsApp = (IWsApp) parcelableAppStart;
                        String appKey = appKey(wsApp);
                        // Map update and save happen under one lock so the stored JSON matches the
                        // map when two updates race.
                        synchronized (WsChannelService.class) {
                            apps.put(appKey, wsApp);
                            persistApps();
                        }
                    }
                    // Called even when the parcel was not an app; tryOpenConnection then finds
                    // whether any app is registered.
                    openConnection();
                    break;
                case 1: // app stop connection
                    msg.getData().setClassLoader(SsWsApp.class.getClassLoader());
                    Bundle bundleAppStop = msg.getData();
                    Parcelable parcelableAppStop = bundleAppStop.getParcelable("ws_app");
                    if (parcelableAppStop instanceof IWsApp) {
                        IWsApp wsApp = (IWsApp) parcelableAppStop;
                        String appKey = appKey(wsApp);
                        synchronized (WsChannelService.class) {
                            apps.remove(appKey);
                            persistApps();
                        }
                    }
                    // The connection is stopped only once the last registered app has been
                    // removed.
                    stopConnectionIfIdle();
                    break;
                case 2: // app state change
                    int appState = msg.arg1;
                    if (Logger.debug()) {
                        Logger.d("WsChannelService", "appState = " + appState);
                    }
                    if (wsPushManager != null) {
                        wsPushManager.onAppStateChanged(appState);
                    }
                    break;
                case 3: // network state change
                    int netState = msg.arg1;
                    if (Logger.debug()) {
                        Logger.d("WsChannelService", "networkState = " + netState);
                    }
                    if (wsPushManager != null) {
                        wsPushManager.onNetworkStateChanged(netState);
                    }
                    break;
                case 4: // parameter change
                    msg.getData().setClassLoader(SsWsApp.class.getClassLoader());
                    Bundle bundleChange = msg.getData();
                    Parcelable parcelableParamChange = bundleChange.getParcelable("ws_app");
                    if (parcelableParamChange instanceof IWsApp) {
                        IWsApp wsApp = (IWsApp) parcelableParamChange;
                        String appKey = appKey(wsApp);
                        synchronized (WsChannelService.class) {
                            // An app equal to the one already stored ends handleMsg here: nothing
                            // is saved and the push manager is not told.
                            if (wsApp.equals(apps.get(appKey))) {
                                return;
                            }
                            apps.put(appKey, wsApp);
                            persistApps();
                        }
                        // The overload with common parameters is preferred; if they are null or
                        // that call throws, the two-argument overload runs instead.
                        try {
                            Map<String, Object> configMap = WsGlobalState.getCommonParams();
                            if (configMap != null) {
                                wsPushManager.onParameterChange(configMap, wsApp, frontierUrls);
                            } else {
                                throw new IllegalArgumentException("configMap is empty !!!");
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            wsPushManager.onParameterChange(wsApp, frontierUrls);
                        }
                    }

                    break;

                case 5: // wschannel 发送给数据
                    // Encodes the payload into a frame and sends it; if the message names a reply
                    // component, a receipt intent carries the send result and the payload's MD5
                    // hex so the sender can match the receipt to what it sent.
                    msg.getData().setClassLoader(WsChannelMsg.class.getClassLoader());
                    Bundle bundle = msg.getData();
                    Parcelable parcelable = bundle.getParcelable("payload");
                    if (parcelable instanceof WsChannelMsg) {
                        WsChannelMsg wsChannelMsg = (WsChannelMsg) parcelable;
                        if (wsPushManager != null) {
                            boolean result;
                            result = wsPushManager.sendMessage(encodeFrame(wsChannelMsg));
                            if (Logger.debug()) {
                                Logger.d("WsChannelService", "send payload success = " + result);
                            }
                            ComponentName componentName = wsChannelMsg.getReplayToComponentName();
                            if (componentName != null) {
                                try {
                                    //send回执
                                    Intent intent = new Intent();
                                    intent.setAction("com.bytedance.article.wschannel.send.payload");
                                    intent.setComponent(componentName);
                                    intent.putExtra("send_result", result);
                                    intent.putExtra("payload_md5", DigestUtils.md5Hex(wsChannelMsg.getPayload()));
                                    if (Logger.debug()) {
                                        Logger.d("WsChannelService", "send result = " + result + " payloadMd5 = " + intent.getStringExtra("payload_md5"));
                                    }
                                    startService(intent);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns while disabled; otherwise schedules one background task unless one is already
     * running, and that task loads URLs on the first run and then tries to connect.
     */
    private void openConnection() {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "doOpenConnection");
        }
        //push sdk enabled
        if (frontierEnabled <= 0) {
            return;
        }

        if (!connecting.get()) {
            connecting.getAndSet(true);
            AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if (firstRun) {
                        firstRun = false;
                        loadFrontierUrlsInitially();
                    }

                    try {
                        tryOpenConnection();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // Cleared after every attempt, including failed ones, because the exception is
                    // caught above.
                    connecting.getAndSet(false);
                    return null;
                }
            }, new Void[0]);
        }
    }

    private void loadFrontierUrlsInitially() {
        loadFrontierUrls();
    }

    /**
     * Does nothing without registered apps. When already connected it replays the last known state
     * through onConnection so newly registered components learn it, instead of reconnecting;
     * otherwise it asks the push manager to open a connection once per app.
     */
    private void tryOpenConnection() {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "tryOpenConnection");
        }
        if (apps == null || apps.size() <= 0) {
            return;
        }
        if (wsPushManager != null && wsPushManager.isConnected()) {
            Logger.d("WsChannelService", "state = " + connectionState + " url = " + connectionUrl);
            try {
                if (connectionState != -1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", connectionType);
                    jsonObject.put("state", connectionState);
                    jsonObject.put("url", connectionUrl);
                    onConnection(jsonObject);
                }
            } catch (Throwable throwable) {
            }
            return;
        }
        // Each non-null app triggers its own openConnection call, all with the same URL list.
        for (Map.Entry<String, IWsApp> entry : apps.entrySet()) {
            IWsApp wsApp = entry.getValue();
            if (wsApp != null) {
                if (wsPushManager != null) {
                    if (Logger.debug()) {
                        Logger.d("WsChannelService", "mWsPushManager.openConnection");
                    }
                    try {
                        // Same fallback as the parameter-change case: common parameters first, the
                        // short overload if they are missing or the call fails.
                        Map<String, Object> configMap = WsGlobalState.getCommonParams();
                        if (configMap != null) {
                            wsPushManager.openConnection(configMap, wsApp, frontierUrls);
                        } else {
                            throw new IllegalArgumentException("configMap is empty !!!");
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        wsPushManager.openConnection(wsApp, frontierUrls);
                    }
                }
            }
        }

    }

    /**
     * Returns while any app is still registered, so one app leaving does not drop the others'
     * connection.
     */
    private void stopConnectionIfIdle() {
        if (apps != null && apps.size() > 0) {
            return;
        }

        if (wsPushManager != null) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "mWsPushManager.stopConnection");
            }
            wsPushManager.stopConnection();
        }
    }

    @Override
    public void onMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            //添加到队列
            messageQueue.offer(data);
            if (!isDispatching.get()) {
                dispatchTask = createDispatchTask();
                try {
                    dispatchFuture = executor.submit(dispatchTask);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop takes frames one by one and hands them to dispatchMessage, which catches its own
     * failures, so the loop ends only when take fails or the thread is interrupted; the flag then
     * turns false.
     */
    private Runnable createDispatchTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("MessageDispatcher");
                    while (!Thread.currentThread().interrupted()) {
                        isDispatching.getAndSet(true);
                        byte[] data = messageQueue.take();
                        dispatchMessage(data);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                isDispatching.getAndSet(false);
            }
        };
    }

    /**
     * Parses the bytes as a protobuf frame and copies logid, service, method, headers, encoding,
     * type and payload into a WsChannelMsg; payload stays null when the frame has none, and the
     * sequence id is only logged.
     */
    private void dispatchMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "data = " + WsGlobalState.getWsDepend().bytesToString(data) +
                        " data.length = " + data.length);
            }
            WsChannelProtocol.Frame outFra = WsChannelProtocol.Frame.parseFrom(data);
            long seqId = outFra.getSeqid();
            long logId = outFra.getLogid();
            int service = outFra.getService();
            int method = outFra.getMethod();
            List<WsChannelProtocol.Frame.ExtendedEntry> headers = outFra.getHeadersList();
            String payloadEncoding = outFra.getPayloadEncoding();
            String payloadType = outFra.getPayloadType();
            byte[] payload = null;
            if (outFra.hasPayload()) {
                payload = outFra.getPayload().toByteArray();
            }
            final WsChannelMsg wsChannelMsg = new WsChannelMsg();
            // Sets this service as the reply target, so receivers can send replies back through
            // it.
            ComponentName componentName = new ComponentName(WsChannelService.this, WsChannelService.class);
            wsChannelMsg.setReplayToComponentName(componentName);
            wsChannelMsg.setLogId(logId);
            wsChannelMsg.setService(service);
            wsChannelMsg.setMethod(method);
            if (headers != null && headers.size() >= 0) {
                List<WsChannelMsg.MsgHeader> msgHeaders = new ArrayList<>();
                WsChannelMsg.MsgHeader msgHeader;
                for (WsChannelProtocol.Frame.ExtendedEntry extendedEntry : headers) {
                    msgHeader = new WsChannelMsg.MsgHeader();
                    msgHeader.setKey(extendedEntry.getKey());
                    msgHeader.setValue(extendedEntry.getValue());
                    msgHeaders.add(msgHeader);
                }
                wsChannelMsg.setMsgHeaders(msgHeaders);
            }
            wsChannelMsg.setPayloadEncoding(payloadEncoding);
            wsChannelMsg.setPayloadType(payloadType);
            wsChannelMsg.setPayload(payload);
            if (Logger.debug()) {
                Logger.d("WsChannelService", "version =  seqId = " + seqId + " logId = " + logId + " wsChannelMsg = " + wsChannelMsg.toString());
            }

            // A frame that arrives while no app is registered is decoded and then dropped.
            if (apps == null || apps.size() <= 0) {
                return;
            }

            // Sends one intent per matching accepted API of every component of every app. For
            // example, a frame with service 5 and method 1 reaches each component listing that
            // pair, and a component listing the pair twice receives it twice.
            for (Map.Entry<String, IWsApp> entry : apps.entrySet()) {
                IWsApp wsApp = entry.getValue();
                if (wsApp == null) {
                    continue;
                }

                List<WsComponent> wsComponentList = wsApp.getComponentList();
                if (wsComponentList != null && wsComponentList.size() > 0) {
                    for (WsComponent wsComponent : wsComponentList) {
                        if (wsComponent.getAcceptApis() != null && wsComponent.getAcceptApis().size() > 0) {
                            ComponentName mComponentName = wsComponent.getComponentName();
                            for (WsApi wsApi : wsComponent.getAcceptApis()) {
                                if (service == wsApi.getService() && method == wsApi.getMethod()) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction("com.bytedance.article.wschannel.receive.payload");
                                        intent.setComponent(mComponentName);
                                        intent.putExtra("payload", wsChannelMsg);
                                        startService(intent);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnection(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            connectionType = jsonObject.optInt("type", -1);
            connectionState = jsonObject.optInt("state", -1);
            connectionUrl = jsonObject.optString("url", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (apps == null || apps.size() <= 0) {
            return;
        }

        for (Map.Entry<String, IWsApp> entry : apps.entrySet()) {
            IWsApp wsApp = entry.getValue();
            if (wsApp == null) {
                continue;
            }

            List<WsComponent> wsComponentList = wsApp.getComponentList();
            if (wsComponentList != null && wsComponentList.size() > 0) {
                for (WsComponent wsComponent : wsComponentList) {
                    ComponentName mComponentName = wsComponent.getComponentName();
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.bytedance.article.wschannel.receive.connection");
                        intent.setComponent(mComponentName);
                        intent.putExtra("connection", jsonObject.toString());
                        startService(intent);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Joins device, app and install id with underscores, so ids 11, 2 and 33 give "11_2_33"; a
     * null app gives an empty key. Apps sharing all three ids replace each other in the map.
     */
    private String appKey(IWsApp wsApp) {
        if (wsApp == null) {
            return "";
        }
        return wsApp.getDeviceId() + "_" + wsApp.getAppId() + "_" + wsApp.getInstallId();
    }

    /**
     * Serializes each app with toJson into a JSON array under the class lock, which callers may
     * already hold since the lock is reentrant, then writes it under "ws_apps"; an app whose
     * toJson throws is left out.
     */
    private void persistApps() {
        if (apps == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();

        synchronized (WsChannelService.class) {
            for (Map.Entry<String, IWsApp> entry : apps.entrySet()) {
                try {
                    jsonArray.put(entry.getValue().toJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            WsGlobalState.getWsDepend().getSettings(this).putString("ws_apps", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses persistApps: an empty setting leaves the map unchanged, and each array element is
     * parsed with SsWsApp.JsonParser and stored under its appKey. If parsing fails partway, apps
     * already loaded stay in the map.
     */
    private void restoreApps() {
        if (apps == null) {
            apps = new LinkedHashMap<>();
        }

        try {
            String jsonString = WsGlobalState.getWsDepend().getSettings(this).getString("ws_apps", "");
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }

            JSONArray jsonArray = new JSONArray(jsonString);
            int len = jsonArray.length();
            if (jsonArray == null || len <= 0) {
                return;
            }

            SsWsApp app;
            for (int i = 0; i < len; i++) {
                app = new SsWsApp.JsonParser().parse(jsonArray.optJSONObject(i));
                apps.put(appKey(app), app);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the message fields into a new frame builder, taking the next sequence number from
     * seqId and adding headers in list order; ByteString.copyFrom copies the payload bytes into
     * the frame.
     */
    private byte[] encodeFrame(WsChannelMsg wsChannelMsg) {
        if (wsChannelMsg == null) {
            return null;
        }
        WsChannelProtocol.Frame.Builder out = WsChannelProtocol.Frame.newBuilder();
        out.setLogid(wsChannelMsg.getLogId());
        out.setSeqid(seqId.incrementAndGet());
        out.setService(wsChannelMsg.getService());
        out.setMethod(wsChannelMsg.getMethod());
        List<WsChannelMsg.MsgHeader> headers = wsChannelMsg.getMsgHeaders();
        if (headers != null) {
            for (WsChannelMsg.MsgHeader header : headers) {
                WsChannelProtocol.Frame.ExtendedEntry.Builder hb = WsChannelProtocol.Frame.ExtendedEntry.newBuilder();
                hb.setKey(header.getKey()).setValue(header.getValue());
                out.addHeaders(hb.build());
            }
        }
        out.setPayloadEncoding(wsChannelMsg.getPayloadEncoding());
        out.setPayloadType(wsChannelMsg.getPayloadType());
        out.setPayload(ByteString.copyFrom(wsChannelMsg.getPayload()));
        return out.build().toByteArray();
    }

    /**
     * Reads the URL JSON array and applies it only when it is non-empty and differs from the last
     * one applied; for ["u1","u2"] the list is cleared and refilled with u1 then u2.
     * lastFrontierUrls is updated before parsing, so a string that fails to parse is not tried
     * again.
     */
    private void loadFrontierUrls() {
        try {
            String urlsJson = WsGlobalState.getWsDepend().getSettings(WsChannelService.this).getString("frontier_urls", "");
            if (!TextUtils.isEmpty(urlsJson) && !urlsJson.equals(lastFrontierUrls)) {
                lastFrontierUrls = urlsJson;
                JSONArray jsonArray = new JSONArray(urlsJson);
                frontierUrls.clear();
                String url;
                for (int i = 0; i < jsonArray.length(); i++) {
                    url = jsonArray.optString(i);
                    frontierUrls.add(url);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An unset key reads as -1, which counts as disabled.
     */
    private void loadFrontierEnabled() {
        try {
            int pushSdkEnabled = WsGlobalState.getWsDepend().getSettings(WsChannelService.this).getInt("frontier_enabled", -1);
            if (Logger.debug()) {
                Logger.d("WsChannelService", "pushSdkEnabled = " + pushSdkEnabled);
            }
            if (pushSdkEnabled != frontierEnabled) {
                frontierEnabled = pushSdkEnabled;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reloads the flag, then stops the connection when it is zero or below, or opens one when it
     * is positive and the push manager reports no connection; with no push manager nothing
     * happens.
     */
    private void onFrontierEnabledChanged() {
        try {
            loadFrontierEnabled();
            if (frontierEnabled <= 0) {
                if (wsPushManager != null) {
                    wsPushManager.stopConnection();
                }
            } else if (wsPushManager != null) {
                if (!wsPushManager.isConnected()) {
                    openConnection();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reloads only the URL list when that setting changes; the connection is not reopened here.
     */
    private ContentObserver frontierUrlsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "KEY_FRONTIER_URLS");
            }
            loadFrontierUrls();
        }
    };

    /**
     * Runs onFrontierEnabledChanged whenever the enabled setting changes.
     */
    private ContentObserver frontierEnabledObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "KEY_FRONTIER_ENABLED");
            }
            onFrontierEnabledChanged();
        }
    };

    /**
     * Watches both settings URIs including descendants; a failure is ignored, leaving the service
     * with the values read at startup.
     */
    private void registerObservers() {
        try {
            getContentResolver().registerContentObserver(WsGlobalState.getWsDepend().getSettingsUri(WsChannelService.this, "frontier_urls", String.class), true, frontierUrlsObserver);
            getContentResolver().registerContentObserver(WsGlobalState.getWsDepend().getSettingsUri(WsChannelService.this, "frontier_enabled", int.class), true, frontierEnabledObserver);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Removes both observers; failures are ignored so onDestroy always completes.
     */
    private void unregisterObservers() {
        try {
            getContentResolver().unregisterContentObserver(frontierUrlsObserver);
            getContentResolver().unregisterContentObserver(frontierEnabledObserver);
        } catch (Throwable ignore) {
        }
    }


}
