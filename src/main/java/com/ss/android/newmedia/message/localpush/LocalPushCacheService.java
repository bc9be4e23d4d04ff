/*
 * Fetches the local pushes the server has planned and arms one alarm for each message still in the
 * future. onStartCommand stops at once when the local push setting is off. Otherwise a worker
 * thread calls fetch, hands the result to schedule, and stops the service in finally, whether the
 * fetch worked or threw. Each alarm is a broadcast to LocalPushScheduleReceiver that carries the
 * message as Gson JSON.
 */
package com.ss.android.newmedia.message.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.google.gson.Gson;
import com.ss.android.newmedia.message.MessageSettingsManager;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.localpush.LocalPushData;
import com.ss.android.wenda.api.entity.localpush.LocalPushMessage;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;

/**
 * Fetches the local notifications the server has planned and sets an alarm for each, which
 * LocalPushScheduleReceiver turns into a notification at its show time. Runs once per start and
 * stops itself.
 */
public class LocalPushCacheService extends Service {
    private static final String TAG = "LocalPushCacheService";
    /**
     * The alarm intent's action, and the extra key under which the message JSON travels.
     */
    static final String ACTION_LOCAL_PUSH = "com.ss.android.newmedia.message.localpush";
    static final String EXTRA_LOCAL_PUSH_DATA = "local_push_data";
    private static final String LOCAL_PUSH_URL = "/wendaapp/v1/localpush/list/";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (!MessageSettingsManager.getInstance().isWendaLocalPushEnabled()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The network call runs on its own thread because onStartCommand runs on the main thread;
        // START_NOT_STICKY keeps a killed service from being restarted to fetch again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    schedule(fetch());
                } catch (Exception e) {
                    Logger.w(TAG, "local push fetch failed: " + e);
                } finally {
                    // Keyed to this startId, so the service ends after any outcome, including a
                    // null result or an exception.
                    stopSelf(startId);
                }
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    private LocalPushData fetch() throws Exception {
        WendaApi api = ApiServiceFactory.createService("", WendaApi.class);
        if (api == null) {
            return null;
        }
        Call<SimpleApiResponse<LocalPushData>> call = api.sendCustomLocalPush("GET", LOCAL_PUSH_URL, null, null);
        SsResponse<SimpleApiResponse<LocalPushData>> response = call.execute();
        SimpleApiResponse<LocalPushData> body = response != null ? response.body() : null;
        // Null when the API can't be built, the response or body is missing, or the API reports
        // failure; schedule treats null as nothing to do.
        return body != null && body.isApiOk() ? body.data : null;
    }

    /**
     * Messages already past their show time are dropped; show_at is in seconds.
     */
    private void schedule(LocalPushData data) {
        if (data == null || data.message_list == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Gson gson = new Gson();
        long now = System.currentTimeMillis();
        for (LocalPushMessage message : data.message_list) {
            // show_at is in seconds and now is in milliseconds, so show_at is multiplied by 1000.
            // For example, show_at 5 becomes 5000 ms and is skipped once now reaches 5000.
            if (message == null || message.show_at * 1000 <= now) {
                continue;
            }
            Intent alarm = new Intent(ACTION_LOCAL_PUSH);
            alarm.setClass(this, LocalPushScheduleReceiver.class);
            alarm.putExtra(EXTRA_LOCAL_PUSH_DATA, gson.toJson(message));
            // The request code is the id cast to int. Messages whose ids match after the cast
            // share one PendingIntent, so the later message replaces the earlier alarm and its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) message.id, alarm,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device; on newer Android, set()
            // lets the system defer delivery.
            alarmManager.set(AlarmManager.RTC_WAKEUP, message.show_at * 1000, pendingIntent);
        }
    }
}
