/*
 * Drives MainActivity2 under Robolectric against a server started for each test, whose url reaches
 * the app through the wenda.server system property. The tests check the four tab indicators'
 * titles and visibility and the toast shown on the first Back press. They also check that the home
 * feed still shows after a switch to the follow tab and back. Another test checks that a home
 * config holding only its tab part still builds the tabs, and another that a message count from
 * the server appears as a badge with light pixels drawn inside it. tearDown destroys any activity,
 * resets login, clears the property and stops the server, in that order.
 */
package com.ss.android.wenda.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.wenda.TestServer;
import com.ss.android.article.base.app.AppData;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestWait;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class MainActivity2Test {
    private StandInServer server;
    private ActivityController<MainActivity2> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Set before any activity is built, so the app talks to this test's server.
        System.setProperty("wenda.server", server.url());
        // the account singleton outlives a test; this one starts logged out
        SpipeData.getInstance().setLoggedIn(false);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs whether or not the test logged in, after the activity is already destroyed.
        TestLogin.reset();
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void showsItsTabsAndTheFirstBackAsksForASecondPress() {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // Drains posted main-thread work so the tab views exist before they are looked up.
        ShadowLooper.idleMainLooper();
        MainActivity2 activity = controller.get();

        View tabs = activity.findViewById(android.R.id.tabs);
        assertTitle(tabs, "tab_stream", R.string.main_title_stream);
        assertTitle(tabs, "tab_follow", R.string.follow_add_text);
        assertTitle(tabs, "tab_message", R.string.main_title_message);
        // While logged out, the fourth tab carries the not-logged-in title.
        assertTitle(tabs, "tab_mine", R.string.main_title_notlogin);

        // A single press: the tip toast must appear and the activity must stay open, as the two
        // asserts below check.
        activity.onBackPressed();

        assertEquals(activity.getString(R.string.back_pressed_continuous_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeStillShowsItsFeedAfterTheFollowTab() throws Exception {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        View tabs = controller.get().findViewById(android.R.id.tabs);
        // The wait matches the title exactly as the server's question holds it, so the feed must
        // fetch and show that question.
        String title = TestServer.question(server, "What makes the sky").title;
        TestWait.until(() -> TestClicks.shows(screen, title));

        TestClicks.tap(tabs.findViewWithTag("tab_follow"));
        // Switches away and back; the test passes only once the same title is shown again.
        TestClicks.tap(tabs.findViewWithTag("tab_stream"));

        TestWait.until(() -> TestClicks.shows(screen, title));
    }

    @Test
    public void aHomeConfigFromTheServerWithOnlyItsTabPartStillOpensTheTabs() throws Exception {
        JsonObject tabConfig = new JsonObject();
        // tab_config holds only a version, and wd_home_page_ui_config holds nothing but
        // tab_config, the partial shape this test covers.
        tabConfig.addProperty("version", 2);
        JsonObject homeConfig = new JsonObject();
        homeConfig.add("tab_config", tabConfig);
        server.store.appSettings.add("wd_home_page_ui_config", homeConfig);
        // The setting is stored before launchApp, and the activity is built only after it.
        TestServer.launchApp();

        controller = Robolectric.buildActivity(MainActivity2.class).setup();

        View tabs = controller.get().findViewById(android.R.id.tabs);
        assertTitle(tabs, "tab_stream", R.string.main_title_stream);
        assertTitle(tabs, "tab_mine", R.string.main_title_notlogin);
    }


    @Test
    public void theServersMessageCountShowsAsANumberOnTheTab() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        // Badge key 0 is given the count 3, and the tab is expected to show exactly "3".
        user.badges.put(0, 3);
        // the badge loader outlives a test: a new process starts it with nothing fetched
        AppData.getInstance().getQuestionHelper().reset();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainTabIndicator messages = (MainTabIndicator) controller.get().findViewById(android.R.id.tabs)
                .findViewWithTag("tab_message");
        // tipView becomes visible only once the count has come back, so the text is read after
        // this wait.
        TestWait.until(() -> messages.tipView.isShown());

        assertEquals("3", messages.tipView.getText().toString());
        // the white digit is drawn inside the red badge
        View badge = messages.tipView;
        // The whole indicator is drawn into an ARGB_8888 bitmap of its own size, and the badge's
        // left, top, right and bottom bound the pixels scanned.
        Bitmap tab = Bitmap.createBitmap(messages.getWidth(), messages.getHeight(), Bitmap.Config.ARGB_8888);
        messages.draw(new Canvas(tab));
        int light = 0;
        for (int x = badge.getLeft(); x < badge.getRight(); x++) {
            for (int y = badge.getTop(); y < badge.getBottom(); y++) {
                // A pixel counts as light when its green channel is above 0xc0 (192); red has
                // little green, so mostly the white digit's pixels are counted.
                light += Color.green(tab.getPixel(x, y)) > 0xc0 ? 1 : 0;
            }
        }
        // More than five light pixels rules out a badge drawn without its digit.
        assertTrue(light > 5);
    }

    /**
     * Finds the indicator by tag, failing with the tag as the message if it is absent, then checks
     * that it is visible and that its title equals the string resource.
     */
    private static void assertTitle(View tabs, String tag, int titleId) {
        MainTabIndicator indicator = (MainTabIndicator) tabs.findViewWithTag(tag);
        assertNotNull(tag, indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(tabs.getContext().getString(titleId), indicator.titleView.getText().toString());
    }
}
