/*
 * Runs CategoryManager against a local HTTP server chosen through the wenda.server system
 * property. The test first reloads until the subscribed map holds the server's categories. It then
 * empties the server's list and reloads again, checking that the categories already subscribed
 * survive.
 */
package com.bytedance.article.common.cache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class CategoryManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system choose a free port, so parallel runs do not collide.
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("wenda.server");
        server.stop();
    }

    /**
     * The loop mixes main-looper idling with real sleeps, since network replies arrive on
     * background threads and then post work to the main thread.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void anEmptyCategoryListFromTheServerKeepsTheSubscribedCategories() throws Exception {
        CategoryManager manager = CategoryManager.getInstance(RuntimeEnvironment.getApplication());
        manager.reload();
        // Polls in 25 ms steps for up to 200 rounds, roughly five seconds, and stops as soon as
        // the category shows up.
        for (int i = 0; i < 200 && !manager.subscribedCategories.containsKey("science"); i++) {
            idleFor(25);
        }
        assertTrue(manager.subscribedCategories.containsKey("science"));

        server.store.categories.clear();
        manager.reload();
        // After an empty reply no change is expected, so there is nothing to poll for; a fixed
        // wait gives the reload time to finish before the check.
        idleFor(1500);

        assertTrue(manager.subscribedCategories.containsKey("science"));
        assertTrue(manager.subscribedCategories.containsKey("life"));
    }
}
