package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bytedance.article.common.cache.CategoryManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.action.ActionDispatcher;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.model.ItemType;
import com.ss.android.model.SpipeItem;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class BatchActionJobTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        WendaDatabase.getInstance().addAction(new DislikeEvent("dislike", new ItemIdInfo(11, 12, 0), 1,
                System.currentTimeMillis(), "{\"filter_words\":[\"repeated\"]}"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wenda.server");
        WendaDatabase.releaseInstance();
    }

    // what cleanupOnExit does when the user leaves the app
    private void startServiceAndWait() throws Exception {
        BatchActionService service = Robolectric.buildService(BatchActionService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void queuedDislikesAreUploadedAndThenForgotten() throws Exception {
        startServiceAndWait();

        List<JsonObject> uploaded = server.newmedia.batchActions();
        assertEquals(1, uploaded.size());
        assertEquals("dislike", uploaded.get(0).get("action").getAsString());
        assertEquals(11, uploaded.get(0).get("id").getAsLong());
        assertEquals("repeated", uploaded.get(0).getAsJsonArray("filter_words").get(0).getAsString());
        assertTrue(WendaDatabase.getInstance().queryReadItems(0, 10).isEmpty());
    }

    @Test
    public void queuedItemActionsAreUploadedAsActionUnitsAndThenForgotten() throws Exception {
        // what the digg helper queues when an item is dug
        long time = System.currentTimeMillis();
        ActionDispatcher.getInstance().sendItemAction(1, time, new SpipeItem(ItemType.ARTICLE, 21, 22, 0));
        startServiceAndWait();

        assertEquals(Collections.singletonList("digg-21-22-0-" + time / 1000), server.newmedia.itemActionUnits());
        assertTrue(WendaDatabase.getInstance().queryItems(0, 10).isEmpty());
    }

    @Test
    public void itemActionsStayQueuedWhileTheServerIsDown() throws Exception {
        ActionDispatcher.getInstance().sendItemAction(1, System.currentTimeMillis(), new SpipeItem(ItemType.ARTICLE, 21, 22, 0));
        server.stop();
        startServiceAndWait();

        assertEquals(1, WendaDatabase.getInstance().queryItems(0, 10).size());
    }

    @Test
    public void feedCardsOnScreenLeaveWithTheSessionWhenTheUserLeaves() throws Exception {
        // the app's singletons outlive a test, and a new process starts without them: without an earlier test's
        // categories, so the home page starts from its own, and without an impression helper that an earlier test's
        // session end, dropped with the main looper's queue between tests, had left waiting for a pack that never comes
        ReflectionHelpers.setStaticField(CategoryManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImpressionHelper.class, "sInstance", null);
        TestServer.launchApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the server's categories are tabs, and both cards that the checks below name are on screen, before the user
        // stays two seconds
        TestWait.until(() -> TestClicks.shows(main.get().getWindow().getDecorView(), "Life")
                && TestClicks.shows(main.get().getWindow().getDecorView(), "What makes the sky blue?")
                && TestClicks.shows(main.get().getWindow().getDecorView(), "Which plants grow well on a shady balcony?"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.pause().stop().destroy();

        TestWait.until(() -> sessionBatch() != null);
        // the batch also carries the lists that earlier sessions left unsent, some of the home feed too
        String shown = "";
        for (JsonElement list : sessionBatch().getAsJsonArray("item_impression")) {
            if ("answer_feed".equals(list.getAsJsonObject().get("key_name").getAsString())) {
                shown += list.getAsJsonObject().get("impression").toString();
            }
        }
        assertTrue(shown, shown.contains("\"id\":\"" + TestServer.question(server, "What makes the sky blue").id + "\""));
        assertTrue(shown, shown.contains("\"id\":\"" + TestServer.answerTo(server, "Which plants").id + "\""));
    }

    // the batch of the session that ended, as the app log keeps it; a batch that an earlier test's session end was still
    // waiting on may be logged here too, under its own session id
    private static JsonObject sessionBatch() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "applog/events.log");
        for (String line : log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
            JsonObject event = new JsonParser().parse(line).getAsJsonObject();
            if ("session".equals(event.get("category").getAsString()) && event.getAsJsonObject("params").has("item_impression")
                    && event.get("value").getAsLong() == ImpressionHelper.getInstance().getSessionId()) {
                return event.getAsJsonObject("params");
            }
        }
        return null;
    }

    @Test
    public void offlineTheActionsStayQueued() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startServiceAndWait();

        assertTrue(server.newmedia.batchActions().isEmpty());
        assertEquals(1, WendaDatabase.getInstance().queryReadItems(0, 10).size());
    }
}
