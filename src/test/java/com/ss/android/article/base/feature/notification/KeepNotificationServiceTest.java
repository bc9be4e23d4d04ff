package com.ss.android.article.base.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.article.common.helper.KeepNotificationHelper;
import com.ss.android.article.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeepNotificationServiceTest {
    private StandInServer server;

    // the bar's helper, article manager and settings provider live once per process, in statics: start them
    // again on this test's application
    @Before
    public void setUp() throws Exception {
        clear(MultiProcessProvider.class, "uriMatcher");
        clear(KeepNotificationHelper.class, "instance");
        clear(KeepArticleManager.class, "instance");
        KeepNotificationHelper.notificationForbidden = false;
        Robolectric.setupContentProvider(MultiProcessProvider.class,
                "com.ss.android.article.base.feature.notification.MultiProcessProvider");
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("wenda.server");
        server.stop();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void handle(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepNotificationService.class);
        if (action != null) {
            intent.setAction(action);
        }
        Robolectric.buildIntentService(KeepNotificationService.class, intent).create().get().onHandleIntent(intent);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aFetchPutsAFetchedArticleInTheNotificationBar() throws Exception {
        handle(null);
        handle("notification.action.unknown");
        assertEquals(0, shadowOf(notificationManager()).size());

        handle("notification.action.fetch.article");
        Notification notification = null;
        for (int i = 0; i < 200 && notification == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(notificationManager()).getNotification(R.id.keep_notification_id);
        }

        assertNotNull(notification);
        Context context = RuntimeEnvironment.getApplication();
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        String title = ((TextView) shown.findViewById(R.id.notification_title)).getText().toString();
        String author = ((TextView) shown.findViewById(R.id.notification_author)).getText().toString();
        // one of the answered questions, with its answer's author
        assertTrue(title, title.endsWith("?"));
        assertTrue(author, author.matches("Alice|Bob|Carol"));
        assertTrue(context.getSharedPreferences("keep_article_sp", Context.MODE_PRIVATE)
                .getString("key_keep_article", "").contains(title));
    }
}
