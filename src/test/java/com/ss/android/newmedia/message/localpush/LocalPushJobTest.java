/*
 * Robolectric tests of local push. LocalPushScheduleReceiver takes an intent whose local_push_data
 * extra is a JSON payload and, when both switches are on, posts a notification tagged "app_notify"
 * with the payload's id. The switches are the server setting handled by MessageSettingsManager and
 * the device push switch in PushClientManager. Two tests start a server: one has
 * LocalPushCacheService schedule a planned push as an alarm and fires it with the screen off, the
 * other sends a push while MainActivity is in front and taps the dialog it shows.
 */
package com.ss.android.newmedia.message.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.newmedia.message.MessageSettingsManager;
import com.ss.android.newmedia.message.lockscreen.LockScreenNotificationActivity;
import com.ss.android.newmedia.message.lockscreen.LockScreenNotifier;
import com.ss.android.pushmanager.client.PushClientManager;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class LocalPushJobTest {
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // push settings live in process-wide singletons, which outlast a test
        PushClientManager.getInstance().setPushNotifyEnable(context, true);
        // Sets LockScreenNotifier's private static field instance to null, dropping what an
        // earlier test left in it.
        Field lockScreen = LockScreenNotifier.class.getDeclaredField("instance");
        lockScreen.setAccessible(true);
        lockScreen.set(null, null);
    }

    private void alarmFires(int id) throws Exception {
        // Default payload: the given id, a title, a text and the link the notification opens.
        alarmFires(new JSONObject().put("id", id).put("title", "A new answer")
                .put("text", "Someone answered your question").put("open_url", "sslocal://answer_detail?ansid=9"));
    }

    private void alarmFires(JSONObject data) throws Exception {
        Intent intent = new Intent("com.ss.android.newmedia.message.localpush").putExtra("local_push_data", data.toString());
        // The receiver is called directly rather than through a broadcast, so it runs before the
        // next line.
        new LocalPushScheduleReceiver().onReceive(context, intent);
    }

    private void localPushSwitch(int enable) throws Exception {
        // 1 turns local push on in the server settings, 0 turns it off.
        MessageSettingsManager.getInstance().onServerSettings(new JSONObject().put("wenda_local_push_enable", enable));
    }

    @Test
    public void aLocalPushBecomesANotificationThatOpensItsLink() throws Exception {
        localPushSwitch(1);
        alarmFires(7);

        // Notifications are looked up by tag "app_notify" and the payload's id, here 7.
        Notification notification = notifications.getNotification("app_notify", 7);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("sslocal://answer_detail?ansid=9"), open.getData());
        // The default -1 would show a missing msg_id; the id must be 7.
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

    @Test
    public void aPushThatComesAgainIsNotShownAgain() throws Exception {
        localPushSwitch(1);
        // Ids 21 to 25 are each shown, with the looper clock advanced a minute after each.
        for (int id = 21; id <= 25; id++) {
            alarmFires(id);
            assertNotNull(notifications.getNotification("app_notify", id));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        for (int id = 21; id <= 25; id++) {
            alarmFires(id);
            assertNull(notifications.getNotification("app_notify", id));
        }
    }

    @Test
    public void aPlannedLocalPushFromTheServerShowsAtItsScheduledTime() throws Exception {
        StandInServer server = TestServer.start();
        try {
            // off on a new install, the server's settings switch local push and the lock-screen card on at the start
            localPushSwitch(0);
            // Adds tt_lockscreen_notification_enabled = 1 to the server's app settings before the
            // launch fetches them.
            server.store.appSettings.addProperty("tt_lockscreen_notification_enabled", 1);
            TestServer.launchApp();
            assertTrue(MessageSettingsManager.getInstance().isWendaLocalPushEnabled());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            // what ArticleApplication.startLocalPushService starts at the next start
            Robolectric.buildService(LocalPushCacheService.class).create().startCommand(0, 1);
            // Up to 100 polls 30 ms apart for the service to schedule an alarm.
            for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the store's one unanswered question, planned for the next whole hour
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull(alarm);
            // The alarm's PendingIntent carries the planned payload.
            JSONObject planned = new JSONObject(shadowOf(alarm.operation).getSavedIntent().getStringExtra("local_push_data"));
            // show_at is in seconds and the trigger time in milliseconds, e.g. show_at 3600 must
            // give 3600000.
            assertEquals(planned.getLong("show_at") * 1000, alarm.triggerAtTime);
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            int id = planned.getInt("id");
            // Nothing is posted before the alarm fires.
            assertNull(notifications.getNotification("app_notify", id));

            // With the display off the lock-screen card is expected; clearing started activities
            // makes it the next one read.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Firing the alarm delivers its saved intent to the receiver.
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = notifications.getNotification("app_notify", id);
            assertNotNull(notification);
            assertEquals("What makes the sky blue?", shadowOf(notification).getContentText().toString());
            Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LockScreenNotificationActivity.class.getName(), card.getComponent().getClassName());
            assertEquals("What makes the sky blue?", card.getStringExtra("text"));
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void aPushWhileTheAppIsInFrontShowsADialogWhoseViewButtonOpensItsLink() throws Exception {
        StandInServer server = TestServer.start();
        try {
            localPushSwitch(1);
            TestServer.launchApp();
            // MainActivity is built from the intent the launch started, putting the app in front.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            // A payload with style.setting.enabled = 1 and no title.
            alarmFires(new JSONObject().put("id", 10).put("text", "Someone answered your question")
                    .put("open_url", "sslocal://answer_detail?ansid=9")
                    .put("style", new JSONObject().put("setting", new JSONObject().put("enabled", 1))));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView view = dialog.findViewById(R.id.btn_right);
            assertEquals("View", view.getText().toString());

            // Touch events are used here rather than TestClicks.
            touch(view);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(open);
            assertEquals(Uri.parse("sslocal://answer_detail?ansid=9"), open.getData());
            assertFalse(dialog.isShowing());
            // The main activity is taken down through pause, stop and destroy before the server
            // stops.
            main.pause().stop().destroy();
        } finally {
            TestServer.stop(server);
        }
    }

    // a finger's tap on the view, through its window
    private static void touch(View view) {
        // Taps the view's centre in window coordinates, e.g. a view at (100, 200) sized 80x40 is
        // touched at (140, 220). Down and up go through the root view 50 ms apart, and the looper
        // is drained so the click's posted work runs.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
