package com.ss.android.newmedia.message.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.newmedia.message.MessageSettingsManager;
import com.ss.android.pushmanager.client.PushClientManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class LocalPushJobTest {
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // push settings live in process-wide singletons, which outlast a test
        PushClientManager.getInstance().setPushNotifyEnable(context, true);
    }

    private void alarmFires(int id) throws Exception {
        JSONObject data = new JSONObject().put("id", id).put("title", "A new answer")
                .put("text", "Someone answered your question").put("open_url", "sslocal://answer_detail?ansid=9");
        Intent intent = new Intent("com.ss.android.newmedia.message.localpush").putExtra("local_push_data", data.toString());
        new LocalPushScheduleReceiver().onReceive(context, intent);
    }

    private void localPushSwitch(int enable) throws Exception {
        MessageSettingsManager.getInstance().onServerSettings(new JSONObject().put("wenda_local_push_enable", enable));
    }

    @Test
    public void aLocalPushBecomesANotificationThatOpensItsLink() throws Exception {
        localPushSwitch(1);
        alarmFires(7);

        Notification notification = notifications.getNotification("app_notify", 7);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("sslocal://answer_detail?ansid=9"), open.getData());
        assertTrue(open.getBooleanExtra("from_notification", false));
        assertEquals(7, open.getIntExtra("msg_id", -1));
    }

    @Test
    public void aLocalPushIsDroppedWhenTheSwitchIsOff() throws Exception {
        localPushSwitch(0);
        alarmFires(8);
        assertNull(notifications.getNotification("app_notify", 8));
    }

    @Test
    public void aLocalPushIsDroppedWhenPushIsOffOnTheDevice() throws Exception {
        localPushSwitch(1);
        PushClientManager.getInstance().setPushNotifyEnable(context, false);
        alarmFires(9);
        assertNull(notifications.getNotification("app_notify", 9));
    }
}
