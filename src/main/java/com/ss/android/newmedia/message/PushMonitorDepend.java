/*
 * Supplies the push library's PushDepend callbacks, mostly by forwarding them to AppLog, the TTNet
 * config, the network utilities and the notification helpers. A lazily created singleton registers
 * itself on the message bus so that onMonitorInited receives MonitorInitEvent. sendMonitorLog adds
 * the push channel flags to each log and sends it at once while monitorReady is true, or otherwise
 * queues it. onMonitorInited sets monitorReady and drains the queue in arrival order.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.util.Pair;

import com.bytedance.article.common.monitor.MonitorInitEvent;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttnet.config.TTNetConfig;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.CommonConstants;
import com.ss.android.common.util.NetUtils;
import com.ss.android.message.PushMessageHelper;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.pushmanager.PushDepend;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class PushMonitorDepend implements PushDepend {

    /**
     * Service endpoints built from relative paths by the CommonConstants helpers.
     */
    public static final String srvAppNotifyUrl = CommonConstants.srv("/service/2/app_notify/");
    public static final String serviceAddrsUrl = CommonConstants.i("/push/get_service_addrs/");
    public static final String promotionUrl = CommonConstants.i("/promotion/app/lt/");
    public static final String updateTokenUrl = CommonConstants.i("/service/1/update_token/");
    public static final String redBadgeCallbackUrl = CommonConstants.i("/cloudpush/callback/android_red_badge/");

    /**
     * volatile pairs with the double-checked lock in getInstance, so another thread never sees a
     * reference to a partly built instance.
     */
    private static volatile PushMonitorDepend instance;
    private static boolean monitorReady = true;
    /**
     * Thread-safe FIFO queue of log type and payload pairs waiting for the monitor to become
     * ready.
     */
    private static final Queue<Pair<String, JSONObject>> pendingMonitorLogs = new LinkedBlockingQueue<>();

    public static PushMonitorDepend getInstance() {
        if (instance == null) {
            synchronized (PushMonitorDepend.class) {
                if (instance == null) {
                    instance = new PushMonitorDepend();
                }
            }
        }
        return instance;
    }

    private PushMonitorDepend() {
        // Registration on the bus is what makes onMonitorInited receive init events.
        BusProvider.register(this);
    }

    @Override
    public void initMonitor(Context context) {
        try {
            // Any failure in the init hook is swallowed so that push setup goes on.
            AppHooks.InitHook initHook = AppHooks.getInitHook();
            if (null != initHook) {
                initHook.tryInit(context);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    @Override
    public String getTtnetString(Context context, String key) {
        return TTNetConfig.getInstance(context).getConfig(key);
    }

    @Override
    public void onEvent(Context context, String category, String tag, String label, long values, long ack, JSONObject extJson) {
        AppLog.onEvent(context, category, tag, label, values, ack, extJson);
    }

    @Override
    public Pair<String, String> getFirstPushAppKeys() {
        return new Pair<String, String>("YOUR_APP_ID_1", "YOUR_APP_KEY_1");
    }

    @Override
    public Pair<String, String> getSecondPushAppKeys() {
        return new Pair<String, String>("YOUR_APP_ID_2", "YOUR_APP_KEY_2");
    }

    @Override
    public Pair<String, String> getThirdPushAppKeys() {
        return new Pair<String, String>("YOUR_APP_ID_3", "YOUR_APP_KEY_3");
    }

    @Override
    public Pair<String, String> getFourthPushAppKeys() {
        return new Pair<String, String>("YOUR_APP_ID_4", "YOUR_APP_KEY_4");
    }

    @Override
    public int checkHttpError(Throwable t, String[] previousCode) {
        return NetUtils.checkHttpRequestException(t, previousCode);
    }

    @Override
    public void sendMonitorLog(Context context, String logType, JSONObject json) {
        // A null context, a null json or an empty logType drops the log silently.
        if (context != null && !StringUtils.isEmpty(logType) && json != null) {
            try{
                // Adds five channel flags from AppLog to the caller's own json object before it is
                // sent or queued, so the caller's object changes.
                json.put("myself_push", AppLog.getAllowPushService(2));
                json.put("mi_push", AppLog.getAllowPushService(1));
                json.put("umeng_push", AppLog.getAllowPushService(6));
                json.put("mz_push", AppLog.getAllowPushService(8));
                json.put("hw_push", AppLog.getAllowPushService(7));

                if (monitorReady) {
                    if (Logger.debug()){
                        Logger.d("MessageDepend", " logType = " + logType + " json = " + json);
                    }
                    MonitorToutiao.monitorLogSend(logType, json);
                } else {
                    if (Logger.debug()) {
                        Logger.d("MessageDepend", "addToMonitor enqueue");
                    }
                    pendingMonitorLogs.offer(new Pair<String, JSONObject>(logType, json));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Subscriber
    public void onMonitorInited(MonitorInitEvent event) {
        try {
            if (Logger.debug()) {
                Logger.d("MessageDepend", "onMonitorInited");
            }

            // A null event or a status of 0 or less returns early and leaves queued logs in place.
            if (event == null || event.status <= 0) {
                return;
            }

            monitorReady = true;
            // poll can still return null if another thread empties the queue between isEmpty and
            // poll, hence the null check.
            while(!pendingMonitorLogs.isEmpty()) {
                Pair<String, JSONObject> pair = pendingMonitorLogs.poll();
                if (pair != null) {
                    if (Logger.debug()) {
                        Logger.d("MessageDepend", "json = " + pair.second);
                    }
                    MonitorToutiao.monitorLogSend(pair.first, pair.second);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public String getSessionKey() {
        return AppLog.getSessionKey();
    }

    @Override
    public PushMessageHelper getMessageHelper() {
        return NotificationHelper.getInstance();
    }

    @Override
    public void handleUnhandledNotificationClick(final Context context,
                                                 final int type, final String obj,
                                                 final int from, final String extra) {
        Logger.d("Push", "onClickNotPassThroughNotification() called with: " +
                "context = [" + context + "]," +
                " type = [" + type + "]," +
                " obj = [" + obj + "]," +
                " from = [" + from + "]," +
                " extra = [" + extra + "]");

        // Clicks the push library did not handle go to LocalPushSender, with AppData and false as
        // the final flag.
        LocalPushSender.handleNotificationClick(context, obj, AppData.inst(), from, extra, false);
    }

    @Override
    public void onEventV3(String event, JSONObject jsonObject) {
        AppLogNewUtils.onEventV3(event, jsonObject);
    }
}
