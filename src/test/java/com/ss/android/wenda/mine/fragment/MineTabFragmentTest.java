/*
 * Robolectric tests of the mine tab of the main screen against a local server: the login header
 * when logged out, the profile and its tabs when logged in, and the profile kept within the
 * refresh interval. Two more tests cover the drafts and liked entries, which open web pages.
 * openMineTab builds MainActivity2, taps the mine tab and stores the controller in `controller`
 * for tearDown. The web tests do not render HTML: they read the URL the web view was given and
 * fetch it through send with the user's session cookie. setUp publishes the server address and
 * clears the login flag, and tearDown undoes both.
 */
package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ss.android.account.helper.TestClicks.find;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.tablayout.TabFragmentAdapter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.main.activity.MainActivity2;
import com.ss.android.wenda.mine.view.UserLoginTopLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class MineTabFragmentTest {
    private StandInServer server;
    /**
     * Holds the main screen opened last; openMineTab replaces it, so a test that opens the tab
     * twice closes the first one itself.
     */
    private ActivityController<MainActivity2> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // The address is set before any activity is built and cleared in tearDown together with
        // the server.
        System.setProperty("wenda.server", server.url());
        // the account singleton outlives a test; this one starts logged out
        SpipeData.getInstance().setLoggedIn(false);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestLogin.reset();
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void loggedOutMineTabShowsTheLoginHeader() {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        TestClicks.tap(activity.findViewById(android.R.id.tabs).findViewWithTag("tab_mine"));
        ShadowLooper.idleMainLooper();

        Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("tab_mine");
        View loginHeader = mine.getView().findViewById(R.id.img_mobile_btn);
        // The header is found by walking up from the mobile login button to its
        // UserLoginTopLayout, since that layout's visibility is what is checked.
        while (!(loginHeader instanceof UserLoginTopLayout)) {
            loginHeader = (View) loginHeader.getParent();
        }
        assertEquals(View.VISIBLE, loginHeader.getVisibility());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.user_profile_top_layout).getVisibility());
    }

    // the app's main screen, its mine tab tapped
    private View openMineTab() {
        // Builds the main screen, taps the tab tagged tab_mine and runs the main looper so the
        // fragment's view exists before it is returned.
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        TestClicks.tap(controller.get().findViewById(android.R.id.tabs).findViewWithTag("tab_mine"));
        ShadowLooper.idleMainLooper();
        return controller.get().getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
    }

    @Test
    public void loggedInMineTabShowsTheProfileFromTheServerAndItsThreeTabs() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Store.User fan = server.store.addUser("Boots", "");
        // One other user follows the logged-in user, so the profile the tab loads should show a
        // fan count of 1.
        server.store.followsOf(fan.id).add(user.id);
        View mine = openMineTab();
        MainActivity2 activity = controller.get();
        TextView name = mine.findViewById(R.id.user_name_tv);
        TextView fans = mine.findViewById(R.id.fans_count_tv);
        // Polls up to 300 times, idling the main looper and sleeping 20 ms each round, which is
        // about 6 seconds, and stops as soon as the count reads 1.
        for (int i = 0; i < 300 && !"1".equals(fans.getText().toString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals("1", fans.getText().toString());
        assertEquals("Dora", name.getText().toString());
        assertTrue(hasText(mine, activity.getString(R.string.profile_digg_list)));
        assertTrue(hasText(mine, activity.getString(R.string.profile_favor_list)));
        assertTrue(hasText(mine, activity.getString(R.string.profile_follow_list)));

        // the right title button shares the profile
        TestClicks.tap(mine.findViewById(R.id.right_btn));
        ShadowLooper.idleMainLooper();
        // The share dialog is expected as the latest dialog, already showing after the looper
        // runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPasswordLoginOnTheTabFillsItsThreeTabsWithTheUsersOwnLists() throws Exception {
        // The user is created only on the server, with a number and password for the login and one
        // question and one answer so that each of her tabs has a row.
        Store.User user = server.store.addUser("Pat", "");
        user.mobile = "13800001234";
        user.password = "right-horse";
        Store.Question asked = server.store.addQuestion(user.id, "Where do swallows winter?", "", Collections.singletonList("6001"));
        Store.Answer answer = server.store.addAnswer(user.id, TestServer.question(server, "What makes the sky blue").id,
                "Sunlight scatters in the air");
        View mine = openMineTab();
        // The mobile login button starts the login activity, whose intent is handed to the
        // password login helper.
        TestClicks.tap(mine.findViewById(R.id.img_mobile_btn));
        TestLogin.logInByPassword(shadowOf(controller.get()).getNextStartedActivity(), user);

        // each tab shows her own rows: the activity card of her answer, the answer, the question she asked
        View tabs = mine.findViewById(R.id.profile_tab_layout);
        // The first tab, selected by default, must show the activity card of her answer before the
        // other two tabs are checked.
        TestWait.until(() -> TestClicks.shows(shownPage(mine), "answered"));
        TestClicks.tap(TestClicks.withText(tabs, "Answers"));
        TestWait.until(() -> TestClicks.shows(shownPage(mine), answer.content));
        TestClicks.tap(TestClicks.withText(tabs, "Questions"));
        TestWait.until(() -> TestClicks.shows(shownPage(mine), asked.title));
    }

    // the page of the tab the mine tab's pager is on
    private static View shownPage(View mine) {
        ViewPager pager = mine.findViewById(R.id.profile_view_pager);
        // The adapter is cast to TabFragmentAdapter to get the fragment at the pager's current
        // item, which is the page the user sees.
        return ((TabFragmentAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    @Test
    public void anAppOpenedAgainWithinTheRefreshIntervalShowsTheProfileItLoaded() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Store.User fan = server.store.addUser("Boots", "");
        server.store.followsOf(fan.id).add(user.id);
        View first = openMineTab();
        // The first open must load the count of 1 from the server before the app is closed.
        TestWait.until(() -> "1".contentEquals(((TextView) first.findViewById(R.id.fans_count_tv)).getText()));
        // Two back presses are expected to finish the main activity, which the next line checks
        // before it is destroyed.
        controller.get().onBackPressed();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // a second fan meanwhile: within the interval the tab shows what it loaded and asks nothing
        server.store.followsOf(server.store.addUser("Coco", "").id).add(user.id);

        View mine = openMineTab();
        TextView fans = mine.findViewById(R.id.fans_count_tv);
        // Waiting for 2 lets any refresh run; the asserts then require the values loaded on the
        // first open, so a new request within the interval fails the test.
        TestWait.idleUntil(() -> "2".contentEquals(fans.getText()));
        assertEquals("Dora", ((TextView) mine.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("1", fans.getText().toString());
    }

    @Test
    public void theDraftsEntryOpensAPageListingTheDraftsTheEditorSynced() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Store.Question sky = TestServer.question(server, "What makes the sky blue");
        // The session is sent as a cookie both when the draft is posted and when the page is
        // fetched, so the server treats both as the same user.
        String session = "sessionid=" + server.store.newSession(user);
        // the draft the answer editor synced for the question (DraftSaveTask's form)
        send("/wenda/v1/post/draft/", session, "qid=" + sky.id + "&content=Sunlight+scatters+in+the+air");
        ActivityController<WDRootActivity> drafts = openEntry(R.id.draft_list_tv);
        WebView page = find(drafts.get().getWindow().getDecorView(), WebView.class);

        // the page as the web view loads it, with the session the app's domain has
        URL url = new URL(shadowOf(page).getLastLoadedUrl());
        String html = send(url.getPath(), session, null);
        assertTrue(html.contains(sky.title));
        assertTrue(html.contains("Sunlight scatters in the air"));
        drafts.pause().stop().destroy();
    }

    @Test
    public void theLikedEntryOpensAPageListingTheAnswersTheUserLiked() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Store.Answer liked = TestServer.answerTo(server, "Why does bread dough");
        // The like is recorded on the server's answer, so the liked list must contain that
        // answer's content.
        liked.diggUserIds.add(user.id);
        ActivityController<WDRootActivity> list = openEntry(R.id.digg_list_tv);
        WebView page = find(list.get().getWindow().getDecorView(), WebView.class);

        URL url = new URL(shadowOf(page).getLastLoadedUrl());
        // getFile keeps the query string along with the path, so any parameters the app put in the
        // URL reach the server.
        String html = send(url.getFile(), "sessionid=" + server.store.newSession(user), null);
        // The HTML is passed as the assertion message, so a failure shows what the page held.
        assertTrue(html, html.contains(liked.content));
        list.pause().stop().destroy();
    }

    // Dora's mine tab entry, tapped, through the scheme activity to the web page it opens, loaded
    private ActivityController<WDRootActivity> openEntry(int entryId) throws Exception {
        View mine = openMineTab();
        MainActivity2 activity = controller.get();
        // Waiting until the name reads Dora makes sure the profile is loaded and the entry's link
        // is set before it is tapped.
        TestWait.until(() -> "Dora".contentEquals(((TextView) mine.findViewById(R.id.user_name_tv)).getText()));

        TestClicks.tap(mine.findViewById(entryId));
        // The entry starts the scheme activity, which is only created and then starts the
        // WDRootActivity holding the web view.
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class, shadowOf(activity).getNextStartedActivity())
                .create().get();
        ActivityController<WDRootActivity> entry =
                Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        WebView page = find(entry.get().getWindow().getDecorView(), WebView.class);
        // The returned page has been given a URL, but the caller must still close it, as both
        // tests do.
        TestWait.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        return entry;
    }

    private String send(String path, String cookie, String form) throws Exception {
        // A GET goes to the server address plus the path; when a form is given, setDoOutput makes
        // HttpURLConnection send it as a POST body.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole response body is read and decoded as UTF-8, and the stream is closed by
            // try-with-resources.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean hasText(View view, String text) {
        // Only shown TextViews whose whole text equals the given text count, and ViewGroups are
        // searched depth-first through their children.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
