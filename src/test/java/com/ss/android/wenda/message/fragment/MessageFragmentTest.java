/*
 * Tests the message tab of MainActivity2, and the pages its cells and links open, against a server
 * started for each test. Tests log in through TestLogin, add users, follows, answers, comments and
 * likes to the server's store, open the tab, and wait for given texts to be shown. Links leave
 * through AdsAppActivity, and the intent it starts next is used to build a WDRootActivity.
 * viewWithText walks the view tree for a shown TextView with exactly the given text, and rowOf
 * climbs from it to its RecyclerView row. tearDown destroys the pages opened from links, then the
 * main activity, before resetting login and stopping the server.
 */
package com.ss.android.wenda.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.main.activity.MainActivity2;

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

import java.util.concurrent.atomic.AtomicInteger;

import standin.Shapes;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class MessageFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity2> controller;
    /**
     * Each WDRootActivity opened from a link is kept so tearDown can destroy it; each test sets at
     * most one of these three.
     */
    private ActivityController<WDRootActivity> followers;
    private ActivityController<WDRootActivity> likes;
    private ActivityController<WDRootActivity> messages;
    /**
     * Counts requests to the message list route in the logged-out test, which expects zero.
     */
    private final AtomicInteger messageRequests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        // the account singleton outlives a test; this one starts logged out
        SpipeData.getInstance().setLoggedIn(false);
    }

    @After
    public void tearDown() throws Exception {
        if (messages != null) {
            messages.pause().stop().destroy();
        }
        if (likes != null) {
            likes.pause().stop().destroy();
        }
        if (followers != null) {
            followers.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestLogin.reset();
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void loggedOutRefreshShowsTheLoginPromptAndSendsNoRequest() throws Exception {
        // The route counts each request and answers with an error, so any request shows up in
        // messageRequests.
        server.route("/wendaapp/v3/msg/list/", request -> {
            messageRequests.incrementAndGet();
            return Shapes.error(1, "not logged in");
        });
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        TestClicks.tap(activity.findViewById(android.R.id.tabs).findViewWithTag("tab_message"));
        ShadowLooper.idleMainLooper();
        // The tab's fragment holds the MessageFragment as a child fragment, so findMessageFragment
        // searches its children.
        MessageFragment messages = findMessageFragment(activity.getSupportFragmentManager().findFragmentByTag("tab_message"));

        messages.refresh(1);
        // The real sleep and the idle that follows give any request time to arrive and its reply
        // time to be handled, before the count is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertNotNull(viewWithText(messages.getView().findViewById(R.id.not_login_layout),
                activity.getString(R.string.login_tip_text)));
        assertEquals(0, messageRequests.get());
    }

    @Test
    public void theFollowersCellOpensTheListOfNewFollowers() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Store.User follower = server.store.addUser("Boots", "");
        // The viewer's id is added to the follower's follows, so the tab should count one new
        // follower.
        server.store.followsOf(follower.id).add(viewer.id);
        View tab = openMessageTab();
        TestWait.until(() -> viewWithText(tab, "1 new") != null);

        TestClicks.tap(rowOf(viewWithText(tab, "1 new")));
        // The cell starts an intent whose data host is user_followed_list; AdsAppActivity handles
        // it and starts the intent that builds the list page.
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("user_followed_list", link.getData().getHost());
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class, link).create().get();
        followers = Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View list = followers.get().findViewById(android.R.id.primary);
        TestWait.until(() -> viewWithText(list, follower.name) != null);
    }

    @Test
    public void scrollingToTheEndOfTheFollowersLoadsTheOlderOnesInOnePage() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        // Twelve users each follow the viewer, the newest added last.
        for (int i = 1; i <= 12; i++) {
            server.store.followsOf(server.store.addUser("Fan " + i, "").id).add(viewer.id);
        }
        View tab = openMessageTab();
        TestWait.until(() -> viewWithText(tab, "12 new") != null);
        TestClicks.tap(rowOf(viewWithText(tab, "12 new")));
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).create().get();
        followers = Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View page = followers.get().findViewById(android.R.id.primary);
        TestWait.until(() -> viewWithText(page, "Fan 12") != null);

        // the first page holds the ten newest; one scroll to its end brings both older ones
        RecyclerView list = (RecyclerView) rowOf(viewWithText(page, "Fan 12")).getParent();
        // The last adapter position is getItemCount - 1; checking for exactly 12 as soon as the
        // count passes 10 means both older rows arrived together.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        TestWait.idleUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void anotherUsersCommentOnTheUsersAnswerIsListedAndItsLikesAreCounted() throws Exception {
        Store.User other = server.store.addUser("Boots", "");
        // The other user both comments on the answer and likes it, so the tab shows the comment
        // and the likes row counts one.
        answerOfTheUserCommentedBy(other).diggUserIds.add(other.id);
        View tab = openMessageTab();
        TestWait.until(() -> viewWithText(tab, "Mine keeps stealing my spoons") != null);

        // the likes row counts Boots's like, and its list shows it in a row as wide as the list
        assertNotNull(viewWithText(rowOf(viewWithText(tab, "Likes")), "1 new"));
        TestClicks.tap(rowOf(viewWithText(tab, "Likes")));
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).create().get();
        likes = Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View list = likes.get().findViewById(android.R.id.primary);
        TestWait.until(() -> viewWithText(list, other.name) != null);
        View row = rowOf(viewWithText(list, other.name));
        // The row's width must equal the width of its RecyclerView parent.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
    }

    @Test
    public void theMessageListLinkOpensThePageOfCommentsOnTheUsersAnswers() throws Exception {
        answerOfTheUserCommentedBy(server.store.addUser("Boots", ""));
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://message_list"))).create().get();
        messages = Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View page = messages.get().findViewById(android.R.id.primary);

        TestWait.until(() -> viewWithText(page, "Mine keeps stealing my spoons") != null);
        // The page's title shows the message string.
        assertNotNull(viewWithText(page, messages.get().getString(R.string.message)));
        // the title bar's Back shows its word, and leaves the page
        TestClicks.tap(TestClicks.withText(page, messages.get().getString(R.string.back)));
        // Tapping Back must finish the activity.
        assertTrue(messages.get().isFinishing());
    }

    @Test
    public void aPasswordLoginStartedOnTheTabLeavesTheTabShowingItsList() throws Exception {
        // the list fails to load, so it is still empty when the badge count that the login asks for comes back
        server.route("/wendaapp/v3/msg/list/", request -> Shapes.error(1, "busy"));
        Store.User user = server.store.addUser("Pat", "");
        // The mobile number and password are set so TestLogin.logInByPassword can log in as this
        // user.
        user.mobile = "13800001234";
        user.password = "right-horse";
        View tab = openMessageTab();
        // The already selected tab is tapped once more before the empty view's button is pressed.
        TestClicks.tap(controller.get().findViewById(android.R.id.tabs).findViewWithTag("tab_message"));
        // empty_btn starts the login screen; that started intent is passed to logInByPassword.
        TestClicks.tap(tab.findViewById(R.id.empty_btn));
        TestLogin.logInByPassword(shadowOf(controller.get()).getNextStartedActivity(), user);

        // Passing means the tab ends up showing its empty-list text after the login.
        TestWait.until(() -> viewWithText(tab, tab.getContext().getString(R.string.no_data_tip)) != null);
    }

    /**
     * Sets controller, selects the message tab and drains the looper so the tab's fragment exists,
     * then returns that fragment's root view.
     */
    private View openMessageTab() {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        TestClicks.tap(controller.get().findViewById(android.R.id.tabs).findViewWithTag("tab_message"));
        ShadowLooper.idleMainLooper();
        return controller.get().getSupportFragmentManager().findFragmentByTag("tab_message").getView();
    }

    // the list row that holds the view
    private static View rowOf(View view) {
        // Climbs parents until the direct parent is a RecyclerView, so the given view must lie
        // inside one.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View viewWithText(View view, String text) {
        // Only shown TextViews with exactly equal text match, so hidden copies of the text are
        // skipped; the search is depth-first and returns the first match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MessageFragment findMessageFragment(Fragment tab) {
        // Only the tab's direct child fragments are searched; the test fails if none of them is a
        // MessageFragment.
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (child instanceof MessageFragment) {
                return (MessageFragment) child;
            }
        }
        throw new AssertionError("no message list in the message tab");
    }

    // the logged-in user Dora's answer, with the other user's comment on it
    private Store.Answer answerOfTheUserCommentedBy(Store.User other) throws Exception {
        // Logging in here means callers need not log in themselves; the comment text is the one
        // the tests wait for.
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Store.Answer answer = server.store.addAnswer(viewer.id, TestServer.question(server, "Why does bread").id,
                "Knead it less and let it rest longer.");
        server.store.addComment(other.id, answer.id, null, "Mine keeps stealing my spoons", "", "");
        return answer;
    }
}
