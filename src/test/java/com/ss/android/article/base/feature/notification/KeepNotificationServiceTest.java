/*
 * Tests the keep-notification bar. KeepNotificationService acts on an intent's action: it posts a
 * notification under keep_notification_id, starts more services, and keeps fetched articles in the
 * "keep_article_sp" preferences. Robolectric only queues the services the app starts, so the
 * helpers run them by hand. handle runs the bar's service with an action, and runStarted takes the
 * next queued intent and runs its service. launchAndStartTheBar launches the app and runs the
 * queued start. setUp clears the process-wide statics and re-registers the settings provider so
 * each test begins like a new process.
 */
package com.ss.android.article.base.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.article.common.helper.KeepNotificationHelper;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.common.app.RedirectActivity;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInServer;
import standin.Store;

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
        // The forbidden flag is a static too; it is reset so that a value from an earlier test
        // cannot keep the bar from showing.
        KeepNotificationHelper.notificationForbidden = false;
        // Registered after its matcher was cleared, so the provider builds the matcher again for
        // this application.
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

    /**
     * Sets a private static field to null by reflection; a renamed field throws
     * NoSuchFieldException and fails setUp.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Creates the service and calls onHandleIntent directly on the calling thread, not through
     * IntentService's worker. A null action leaves the intent without one, the case the fetch test
     * expects to post nothing.
     */
    private static void handle(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepNotificationService.class);
        if (action != null) {
            intent.setAction(action);
        }
        Robolectric.buildIntentService(KeepNotificationService.class, intent).create().get().onHandleIntent(intent);
    }

    // the service an intent the app started names, run with that intent
    private static void runStarted(Class<? extends IntentService> service) {
        // Takes, and removes, the oldest queued service intent, so callers must run services in
        // the order they were started; with nothing queued the intent is null and the next line
        // throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // onHandleIntent is protected on IntentService, so it is called by reflection for any
        // service class.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(service, intent).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    // the app launched, and the start it sent the bar once it had the server's settings run
    private static void launchAndStartTheBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.launchApp();
        // peek leaves the head in place while getNextStartedService discards it, so this skips
        // every earlier service until the start action is next; if none is queued, peek returns
        // null and getAction throws.
        while (!"notification.action.start".equals(shadowOf(app).peekNextStartedService().getAction())) {
            shadowOf(app).getNextStartedService();
        }
        runStarted(KeepNotificationService.class);
        // The notification appears only after the start has done its work, so the test waits for
        // it.
        TestWait.until(() -> shadowOf(notificationManager()).getNotification(R.id.keep_notification_id) != null);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theServersSettingsStartTheBarAtLaunchAndATapOnItsArticleOpensIt() throws Exception {
        // the server's settings turn the bar on (here without a timed change of article)
        server.store.appSettings.getAsJsonObject("keep_notification").addProperty("auto_change", 0);
        Application app = RuntimeEnvironment.getApplication();
        launchAndStartTheBar();

        // the bar as the shade shows it, its article tapped
        Notification notification = shadowOf(notificationManager()).getNotification(R.id.keep_notification_id);
        Activity shade = Robolectric.setupActivity(Activity.class);
        // The expanded view is inflated inside a real activity so that the tap below reaches its
        // click handling.
        View bar = notification.bigContentView.apply(shade, new FrameLayout(shade));
        shade.setContentView(bar);
        String title = ((TextView) bar.findViewById(R.id.notification_title)).getText().toString();
        TestClicks.tap(bar.findViewById(R.id.notification_auto_scroll));
        // The tap's intent may not name a class, so the assertion resolves it through the package
        // manager to RedirectActivity.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // The queue is emptied so that the two runStarted calls see only the services
        // RedirectActivity starts, first the bar's service and then the click service.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(RedirectActivity.class, tap).create();
        runStarted(KeepNotificationService.class);
        runStarted(KeepNotificationClickedService.class);

        // the answer shown in the bar, through the app's link activity
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AdsAppActivity.class.getName(), opened.getComponent().getClassName());
        // The answer's "ansid" query parameter keys it in the store; its question's title must
        // equal the title the bar showed before the tap.
        Store.Answer answer = server.store.answers.get(opened.getData().getQueryParameter("ansid"));
        assertEquals(title, server.store.questions.get(answer.questionId).title);
    }

    @Test
    public void aBarTheServerKeepsForADayIsStillShownMinutesLater() throws Exception {
        // the server's settings keep the bar for a day (86400 s)
        server.store.appSettings.getAsJsonObject("keep_notification").addProperty("auto_change", 0);
        // 86400 s is 24 hours.
        server.store.appSettings.getAsJsonObject("keep_notification").addProperty("auto_disappear", 86400);
        Application app = RuntimeEnvironment.getApplication();
        launchAndStartTheBar();

        // five minutes on (the first start's time, kept by the app, moved back), the bar is started again, and
        // whatever that start asks for runs
        KeepNotificationSettings.setKeepNotificationStartTime(app,
                KeepNotificationSettings.getKeepNotificationStartTime(app) - Duration.ofMinutes(5).toMillis());
        shadowOf(app).clearStartedServices();
        handle("notification.action.start");
        // The queue is drained: the bar's own service is run, since it may queue more, and any
        // other service is discarded, until nothing is left.
        while (shadowOf(app).peekNextStartedService() != null) {
            if (KeepNotificationService.class.getName().equals(shadowOf(app).peekNextStartedService().getComponent().getClassName())) {
                runStarted(KeepNotificationService.class);
            } else {
                shadowOf(app).getNextStartedService();
            }
        }
        assertNotNull(shadowOf(notificationManager()).getNotification(R.id.keep_notification_id));
    }

    @Test
    public void aFetchPutsAFetchedArticleInTheNotificationBar() throws Exception {
        // Neither a missing action nor an unknown one may post anything, as the assertion below
        // checks.
        handle(null);
        handle("notification.action.unknown");
        assertEquals(0, shadowOf(notificationManager()).size());

        handle("notification.action.fetch.article");
        Notification notification = null;
        // Up to 200 polls 25 ms apart, about 5 s, idling the main looper each time, because the
        // fetched article reaches the bar later than handle returns.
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
        // The articles kept under "key_keep_article" must include the one the bar shows.
        assertTrue(context.getSharedPreferences("keep_article_sp", Context.MODE_PRIVATE)
                .getString("key_keep_article", "").contains(title));
    }

    @Test
    public void aFetchTheServerFailsStillPutsTheArticlesKeptFromTheLastOneInTheBar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        handle("notification.action.fetch.article");
        TestWait.until(() -> shadowOf(notificationManager()).getNotification(R.id.keep_notification_id) != null);
        // What the first fetch kept, so it can be compared with what the bar shows after the
        // failed fetch.
        String kept = context.getSharedPreferences("keep_article_sp", Context.MODE_PRIVATE).getString("key_keep_article", "");

        // the app runs again seven hours later, past both refresh intervals, and the feeds server fails
        notificationManager().cancelAll();
        // With the singletons cleared, the second fetch starts like a new process and has only the
        // kept preferences to fall back on.
        clear(KeepNotificationHelper.class, "instance");
        clear(KeepArticleManager.class, "instance");
        context.getSharedPreferences("keep_article_sp", Context.MODE_PRIVATE).edit()
                .putLong("last_fetch_time", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
        // Any request to the feeds path throws inside the server, so the fetch receives a failure.
        server.route("/notification/feeds/", request -> {
            throw new IllegalStateException("feeds unavailable");
        });
        handle("notification.action.fetch.article");
        TestWait.until(() -> shadowOf(notificationManager()).getNotification(R.id.keep_notification_id) != null);

        Notification notification = shadowOf(notificationManager()).getNotification(R.id.keep_notification_id);
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        String title = ((TextView) shown.findViewById(R.id.notification_title)).getText().toString();
        // The bar's title must come from the articles the first fetch kept.
        assertTrue(title, title.endsWith("?") && kept.contains(title));
    }
}
