package com.ss.android.article.wenda.feed.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.view.DynamicAnswerFeedItem;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.feed.view.FeedItemViewManager;
import com.ss.android.article.wenda.feed.view.RecommendCardFeedItem;
import com.ss.android.article.wenda.feed.view.RecommendUserFeedItem;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.feed.tab.TabFollowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class FollowUserFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, once for each test.
     */
    private StandInServer server;
    /**
     * Set only by followAliceAndOpenHerCard, together with bread and alices; in tests that do not
     * call it they stay null.
     */
    private Store.User finn;
    private Store.Question bread;
    private Store.Answer alices;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
    }

    @After
    public void tearDown() throws Exception {
        // lets the click throttle, global to the app, open again for the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.stop(server);
        // The login is reset after the server stops, so the next test starts logged out.
        TestLogin.reset();
    }

    private static Fragment feed(TabFollowFragment tab) {
        // Null until the tab has put its feed into fragment_container.
        return tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static FollowUserFragment followLayer(TabFollowFragment tab) {
        Fragment feed = feed(tab);
        // Null while the feed is missing or once the layer is gone; tests wait on null as the sign
        // that the layer closed.
        return feed == null ? null
                : (FollowUserFragment) feed.getChildFragmentManager().findFragmentByTag(FollowUserFragment.TAG);
    }

    private static Button submit(TabFollowFragment tab) {
        FollowUserFragment layer = followLayer(tab);
        // Null until the layer has a view, so tests can poll it from the moment the tab is added.
        return layer == null || layer.getView() == null ? null
                : (Button) layer.getView().findViewById(R.id.follow_submit_btn);
    }

    private static List<?> items(Fragment feed) throws Exception {
        // mAdapter is declared on BasePageListFragment, so the field is looked up on that class
        // and not on the feed's own class.
        Field field = BasePageListFragment.class.getDeclaredField("mAdapter");
        field.setAccessible(true);
        return ((SimpleListAdapter<?>) field.get(feed)).getItems();
    }

    private static List<FeedCell> shownCells(Fragment feed) throws Exception {
        List<FeedCell> cells = new ArrayList<>();
        for (Object item : items(feed)) {
            FeedCell cell = ((FeedCellItem) item).data;
            // Cells whose cell_id is 0 or below are left out; the divider test at the end shows
            // that the last-read divider is such a cell.
            if (cell.cell_id > 0) {
                cells.add(cell);
            }
        }
        return cells;
    }

    @Test
    public void anEmptyFollowFeedOffersUsersAndFollowingThemFillsIt() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabFollowFragment tab = new TabFollowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        // while its people load, the layer shows no blank button at its foot
        for (int i = 0; i < 300 && submit(tab) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertFalse(submit(tab).isShown());
        // Waits until the button has a label, which comes only once the users have arrived.
        TestWait.idleUntil(() -> submit(tab) != null && submit(tab).getText().length() > 0);

        // the three users of the store, each ticked by the server
        assertEquals(activity.getString(R.string.follow_button_text, 3), submit(tab).getText().toString());
        // the layer lies over the feed's loading view, which stays up until the feed first loads
        ViewGroup feedRoot = (ViewGroup) feed(tab).getView();
        // The layer's view being the last child of the feed's root means it is drawn above
        // everything else there.
        assertSame(followLayer(tab).getView(), feedRoot.getChildAt(feedRoot.getChildCount() - 1));
        assertTrue(server.store.followsOf(viewer.id).isEmpty());

        TestClicks.tap(submit(tab));
        // Waits for both: the layer removed and at least eight content cells shown.
        TestWait.idleUntil(() -> followLayer(tab) == null && shownCells(feed(tab)).size() >= 8);

        assertEquals(3, server.store.followsOf(viewer.id).size());
        assertEquals(activity.getString(R.string.user_toast_follow), ShadowToast.getTextOfLatestToast());
        assertNull(followLayer(tab));
        // the followed people's activities: the four questions they asked and the four answers they posted
        assertEquals(8, shownCells(feed(tab)).size());
    }

    @Test
    public void theFollowFeedShowsTheActivitiesOfFollowedPeopleAndKeepsABury() throws Exception {
        TabFollowFragment tab = followAliceAndOpenHerCard();

        // Alice asked one question and answered two; the other cells offer the people Finn does not follow
        assertEquals(3, shownCells(feed(tab)).stream().filter(cell -> cell.cell_type == 271).count());
        ViewGroup bury = answerCard(tab.getView(), bread.title).findViewById(R.id.digg_bury_layout);
        // The bury control is the last child of digg_bury_layout, while the digg is the first (see
        // the digg test below).
        TestClicks.tap(bury.getChildAt(bury.getChildCount() - 1));
        TestWait.idleUntil(() -> server.store.dongtaiBuries.containsKey(alices.id));

        // The server recorded a bury for Alice's answer, and Finn is among those who buried it.
        assertTrue(server.store.dongtaiBuries.get(alices.id).contains(finn.id));

        // the card of someone followed offers unfollow behind its more button
        View more = answerCard(tab.getView(), bread.title).findViewById(R.id.more_btn);
        // Shown and given a width means laid out and tappable, not just present in the tree.
        assertTrue(more.isShown() && more.getWidth() > 0);
        TestClicks.tap(more);
        TestClicks.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_follow));
        TestWait.idleUntil(() -> !server.store.followsOf(finn.id).contains(alices.userId));
        assertFalse(server.store.followsOf(finn.id).contains(alices.userId));
    }

    @Test
    public void aDiggTheServerRefusesIsTakenBackOnTheCard() throws Exception {
        TabFollowFragment tab = followAliceAndOpenHerCard();
        // The first child of digg_bury_layout is the digg; its text is kept to compare after the
        // refusal.
        TextView digg = (TextView) ((ViewGroup) answerCard(tab.getView(), bread.title).findViewById(R.id.digg_bury_layout)).getChildAt(0);
        String shown = digg.getText().toString();
        assertFalse(digg.isSelected());

        // Alice deletes her answer while it is on Finn's screen, so the server refuses his digg
        server.store.removeAnswer(alices.id);
        TestClicks.tap(digg);
        // The digg shows as selected at once, before the server answers, and is cleared when the
        // refusal arrives, with its text back to the value it had before.
        assertTrue(digg.isSelected());
        TestWait.idleUntil(() -> !digg.isSelected());

        assertFalse(digg.isSelected());
        assertEquals(shown, digg.getText().toString());
    }

    @Test
    public void theFollowFeedOffersPeopleToFollowAndFollowsThoseTicked() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Finn");
        // Alice is taken as the author of the answer to the question beginning "How far".
        Store.User alice = server.store.users.get(TestServer.answerTo(server, "How far").userId);
        server.store.followsOf(viewer.id).add(alice.id);
        TestServer.launchApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View screen = main.get().getWindow().getDecorView();
        // The follow tab is found by its tag tab_follow among the tabs.
        TestClicks.tap(main.get().findViewById(android.R.id.tabs).findViewWithTag("tab_follow"));
        TestWait.until(() -> TestClicks.withText(screen, "People you may like") != null);
        // the tip counts Alice's three posts (her two answers and the question she asked), not the people to follow
        assertTrue(TestClicks.shows(screen, "3 new items"));

        // the cards' header: the title, and More on its right in the same row; the avatars' placeholder
        TextView title = TestClicks.withText(screen, "People you may like");
        TextView more = TestClicks.withText((View) title.getParent(), "More");
        // Same row: More begins right of the title's right edge, and their vertical ranges
        // overlap.
        assertTrue(more.getLeft() > title.getRight() && more.getTop() < title.getBottom() && title.getTop() < more.getBottom());
        View card = title;
        // Walks up to the enclosing RecommendCardFeedItem; if no ancestor is one, the window's
        // root has a parent that is not a View, and the cast throws.
        while (!(card instanceof RecommendCardFeedItem)) {
            card = (View) card.getParent();
        }
        assertTrue(((AsyncImageView) card.findViewById(R.id.user_avatar)).getHierarchy().hasPlaceholderImage());

        // near the feed's end: Bob and Carol ticked and followed together
        RecyclerView list = (RecyclerView) card.getParent();
        // Scrolls one list height on each poll until a RecommendUserFeedItem has been bound.
        TestWait.until(() -> {
            list.scrollBy(0, list.getHeight());
            return TestClicks.find(list, RecommendUserFeedItem.class) != null;
        });
        RecommendUserFeedItem people = TestClicks.find(list, RecommendUserFeedItem.class);
        // its close button shows
        assertNotNull(((ImageView) people.findViewById(R.id.dislike_view)).getDrawable());
        for (String name : new String[]{"Bob", "Carol"}) {
            // Each user's check box sits two parents above the text with that user's name.
            TestClicks.tap(((View) TestClicks.withText(people, name).getParent().getParent()).findViewById(R.id.user_check_box));
        }
        TestClicks.tap(TestClicks.withText(people, "Follow"));
        // Three follows: Alice from the start, plus Bob and Carol.
        TestWait.until(() -> server.store.followsOf(viewer.id).size() == 3);
        main.pause().stop().destroy();
    }

    // Finn logged in and following Alice, and the follow tab shown with her answer's card to the bread question
    private TabFollowFragment followAliceAndOpenHerCard() throws Exception {
        finn = TestLogin.logIn(server, "Finn");
        bread = TestServer.question(server, "Why does bread");
        // The first answer to the bread question is Alice's, and its author is the user followed.
        alices = server.store.answers.get(bread.answerIds.get(0));
        server.store.followsOf(finn.id).add(alices.userId);
        return openFollowTabWithCard(bread.title);
    }

    // the follow tab opened and shown, once the card of the answer to the question titled so is on it
    private static TabFollowFragment openFollowTabWithCard(String title) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabFollowFragment tab = new TabFollowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        // Waits until the feed exists and the card for that title is in the tab's views.
        TestWait.idleUntil(() -> feed(tab) != null && answerCard(tab.getView(), title) != null);
        return tab;
    }

    // the activity card of an answer to the question of that title
    private static DynamicAnswerFeedItem answerCard(View view, String title) {
        // contentEquals compares the TextView's CharSequence by its content; the search is
        // depth-first and returns the first match.
        if (view instanceof DynamicAnswerFeedItem && title.contentEquals(((TextView) view.findViewById(R.id.question_name)).getText())) {
            return (DynamicAnswerFeedItem) view;
        }
        // The loop condition checks for a ViewGroup on every round, so a leaf view simply skips
        // the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DynamicAnswerFeedItem found = answerCard(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFollowTheServerRefusesShowsTheFailureAndKeepsTheList() throws Exception {
        // a visitor: the server lists the users but refuses to follow them for nobody
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabFollowFragment tab = new TabFollowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        TestWait.idleUntil(() -> submit(tab) != null && submit(tab).getText().length() > 0);

        TestClicks.tap(submit(tab));
        TestWait.idleUntil(() -> activity.getString(R.string.user_toast_follow_failure).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(activity.getString(R.string.user_toast_follow_failure), ShadowToast.getTextOfLatestToast());
        // Every user's follow set is still empty, so nothing was stored for anyone.
        assertTrue(server.store.follows.values().stream().allMatch(java.util.Set::isEmpty));
        // The layer is still there after the failure.
        assertTrue(followLayer(tab) != null);
    }

    @Test
    public void aRefreshBringingMoreThanNineNewCellsInsertsTheLastReadDivider() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Erin");
        Store.User bob = null;
        for (Store.User user : server.store.users.values()) {
            // The viewer follows every other user, and Bob is found in the same pass; if no user
            // is named Bob, bob stays null and addQuestion below throws.
            if (!user.id.equals(viewer.id)) {
                server.store.followsOf(viewer.id).add(user.id);
            }
            if (user.name.equals("Bob")) {
                bob = user;
            }
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabFollowFragment tab = new TabFollowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        // following someone already, the server closes the follow layer and the feed loads
        TestWait.idleUntil(() -> followLayer(tab) == null && feed(tab) != null && shownCells(feed(tab)).size() >= 8);
        assertEquals(8, shownCells(feed(tab)).size());

        for (int i = 0; i < 10; i++) {
            server.store.addQuestion(bob.id, "New question " + i + "?", "", java.util.Arrays.asList("6001"));
        }
        tab.refresh(1);
        TestWait.idleUntil(() -> shownCells(feed(tab)).size() >= 18);

        // the ten new cells, then the divider, then the eight read before
        List<Long> order = new ArrayList<>();
        for (Object item : items(feed(tab))) {
            FeedCell cell = ((FeedCellItem) item).data;
            if (cell.cell_id > 0) {
                order.add(cell.cell_id);
            } else if (cell.displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LAST_READ.getValue()) {
                order.add(-1L);
            }
        }
        // 19 entries are the 10 new cells, one divider and the 8 earlier cells; with the divider's
        // first and last index both 10, there is exactly one, just after the new cells.
        assertEquals(19, order.size());
        assertEquals(10, order.indexOf(-1L));
        assertEquals(10, order.lastIndexOf(-1L));
    }
}
