/*
 * Drives the launched app under Robolectric against a local test server and checks the home feed
 * list fragment. It covers server cards being shown and written to the feed table, category tabs
 * switching feeds, a second tap on the tab or a pull from the top putting new cards first, a
 * last-read row in the follow feed, and dislikes that remove a card and either send the reason or,
 * offline, queue it in the database. Each test starts the server in setUp and reaches the fragment
 * through open(), which builds MainActivity and searches the fragment tree. tearDown destroys the
 * activity, lets the click throttle expire, resets login, stops the server and releases the
 * database. Helpers read the adapter's items by reflection and find views by walking the
 * hierarchy.
 */
package com.ss.android.article.wenda.feed.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.db.FeedContract;
import com.ss.android.article.wenda.feed.view.DividerFeedItem;
import com.ss.android.article.wenda.feed.view.LastReadFeetItem;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.model.DislikeEvent;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.api.entity.feed.FeedCell;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class WendaFeedListFragmentTest {
    /**
     * Tests change its store directly, adding users, questions and follows that the feed's next
     * request from the server picks up.
     */
    private StandInServer server;
    /**
     * Set by open(); it stays null when a test never opens the app, which tearDown checks before
     * destroying anything.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // The restart test destroys its first activity itself and then calls open() again, so only
        // the activity still held here is torn down.
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        // lets the click throttle, global to the app, open again for the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestLogin.reset();
        TestServer.stop(server);
        // Releases the database singleton that the offline test reads back through getInstance().
        WendaDatabase.releaseInstance();
    }

    // the home tab's first feed ("All") of the launched app
    private WendaFeedListFragment open() throws Exception {
        TestServer.launchApp();
        // The launch goes through another activity first; the intent it starts is checked to
        // target MainActivity and is then used to build that activity.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        mMain = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The feed fragment appears some time after setup(), so the search is repeated until it
        // succeeds and run once more to return the result.
        TestWait.until(() -> feed(mMain.get().getSupportFragmentManager(), "answer_feed") != null);
        return feed(mMain.get().getSupportFragmentManager(), "answer_feed");
    }

    /**
     * Depth-first search of the fragment tree: returns the first visible WendaFeedListFragment
     * whose feed key equals category, or null. A tab that was switched away from is not visible,
     * so only the feed on screen can match.
     */
    private static WendaFeedListFragment feed(FragmentManager manager, String category) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof WendaFeedListFragment && fragment.isVisible()
                    && category.equals(((WendaFeedListFragment) fragment).getFeedKey())) {
                return (WendaFeedListFragment) fragment;
            }
            // Only added fragments have their child managers searched, which is how feeds nested
            // inside the home tab's fragments are found.
            WendaFeedListFragment found = fragment.isAdded() ? feed(fragment.getChildFragmentManager(), category) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the key column of the feed table rows for one category through the content resolver.
     * Tests compare these keys with String.valueOf(cell_id), and the result is an empty list when
     * the query returns no cursor.
     */
    private static List<String> cachedKeys(String category) {
        List<String> keys = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                FeedContract.FeedColumns.CONTENT_URI, new String[]{"key"}, "category=?", new String[]{category}, null);
        while (cursor != null && cursor.moveToNext()) {
            keys.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        return keys;
    }

    /**
     * Returns, in list order, the data of adapter items whose cell_id is above zero, so rows with
     * an id of zero or less are left out. Every adapter item is cast to FeedCellItem.
     */
    private static List<FeedCell> shownCells(WendaFeedListFragment fragment) {
        List<FeedCell> cells = new ArrayList<>();
        for (Object item : items(fragment)) {
            FeedCell cell = ((FeedCellItem) item).data;
            if (cell.cell_id > 0) {
                cells.add(cell);
            }
        }
        return cells;
    }

    @Test
    public void theHomeFeedFromTheServerIsShownAndStoredInTheFeedTable() throws Exception {
        WendaFeedListFragment fragment = open();
        // The card list and the table are filled separately, so the wait covers both before either
        // is checked.
        TestWait.idleUntil(() -> shownCells(fragment).size() >= 2 && cachedKeys("answer_feed").size() >= 2);

        List<FeedCell> shown = shownCells(fragment);
        assertTrue(shown.size() >= 2);
        List<String> keys = cachedKeys("answer_feed");
        // Every card on screen must have a row in the table whose key is its id.
        for (FeedCell cell : shown) {
            assertTrue(keys.contains(String.valueOf(cell.cell_id)));
        }
        // a line parts the cards
        assertTrue(TestClicks.find(fragment.getView(), DividerFeedItem.class).getHeight() > 0);
    }

    @Test
    public void theServersCategoriesAreTabsAndATapOnOneShowsItsQuestions() throws Exception {
        open();
        View strip = mMain.get().findViewById(R.id.category_strip);
        // The strip's tabs come from the server's categories, so the wait lasts until the reply
        // has built a tab labelled "Life".
        TestWait.until(() -> TestClicks.withText(strip, "Life") != null);

        TestClicks.tap(TestClicks.withText(strip, "Life"));
        TestWait.until(() -> feed(mMain.get().getSupportFragmentManager(), "life") != null && TestClicks.shows(
                feed(mMain.get().getSupportFragmentManager(), "life").getView(), "Why does bread dough need to rest?"));
    }

    @Test
    public void goingToAnotherCategoryAndBackLeavesOneWaitingCheckForNewCards() throws Exception {
        open();
        View strip = mMain.get().findViewById(R.id.category_strip);
        TestWait.until(() -> TestClicks.withText(strip, "Life") != null);
        TestClicks.tap(TestClicks.withText(strip, "Life"));
        TestWait.until(() -> feed(mMain.get().getSupportFragmentManager(), "life") != null);
        TestClicks.tap(TestClicks.withText(strip, "All"));
        TestWait.until(() -> feed(mMain.get().getSupportFragmentManager(), "answer_feed") != null);

        StringBuilder queue = new StringBuilder();
        // dump writes one line per queued main-looper message, and each check still waiting shows
        // up as a message that names CategoryTipsManager.
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences; for example "x CategoryTipsManager y" gives 2 pieces and a count
        // of 1.
        assertEquals(1, queue.toString().split("CategoryTipsManager", -1).length - 1);
    }

    @Test
    public void tappingHomeAgainBringsTheNewCardsAboveTheOnesShown() throws Exception {
        WendaFeedListFragment fragment = open();
        TestWait.idleUntil(() -> shownCells(fragment).size() >= 4);
        List<Long> before = new ArrayList<>();
        shownCells(fragment).forEach(cell -> before.add(cell.cell_id));
        Store.User dora = server.store.addUser("Dora", "");
        // The new question's id comes back as a decimal string, and its card's cell_id is expected
        // to equal that number.
        long asked = Long.parseLong(server.store.addQuestion(dora.id, "Do cats dream?", "", new ArrayList<>()).id);

        TestClicks.tap(mMain.get().findViewById(android.R.id.tabs).findViewWithTag("tab_stream"));
        TestWait.idleUntil(() -> !shownCells(fragment).isEmpty() && shownCells(fragment).get(0).cell_id == asked);

        List<Long> after = new ArrayList<>();
        shownCells(fragment).forEach(cell -> after.add(cell.cell_id));
        assertEquals(asked, (long) after.get(0));
        // The old cards must follow the new one unchanged, in the same order, with none dropped or
        // repeated.
        assertEquals(before, after.subList(1, after.size()));
    }

    @Test
    public void manyNewCardsAboveTheOnesShownEndAtARowSayingWhereTheUserReadTo() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Finn");
        // The follow feed is filled with the answer author's questions because the viewer follows
        // that author.
        Store.User alice = server.store.users.get(TestServer.answerTo(server, "How far").userId);
        server.store.followsOf(viewer.id).add(alice.id);
        open();
        View tabs = mMain.get().findViewById(android.R.id.tabs);
        TestClicks.tap(tabs.findViewWithTag("tab_follow"));
        TestWait.until(() -> feed(mMain.get().getSupportFragmentManager(), "answer_follow") != null
                && shownCells(feed(mMain.get().getSupportFragmentManager(), "answer_follow")).size() >= 3);
        WendaFeedListFragment follow = feed(mMain.get().getSupportFragmentManager(), "answer_follow");
        // Six new questions give the second refresh enough new cards for the last-read row to
        // appear below them.
        for (int i = 0; i < 6; i++) {
            server.store.addQuestion(alice.id, "Do ferns like coffee grounds, part " + i + "?", "", new ArrayList<>());
        }

        // the follow feed puts what is new above what it showed, and marks where the user had read to
        TestClicks.tap(tabs.findViewWithTag("tab_follow"));
        TestWait.until(() -> TestClicks.shows(follow.getView(), "Do ferns like coffee grounds, part 5?"));
        ExtendRecyclerView list = TestClicks.find(follow.getView(), ExtendRecyclerView.class);
        // Each check scrolls half a screen further, because the last-read row can lie below the
        // first screen; the loop stops once the row is laid out.
        TestWait.until(() -> {
            list.scrollBy(0, list.getHeight() / 2);
            return TestClicks.find(list, LastReadFeetItem.class) != null;
        });

        LastReadFeetItem lastRead = TestClicks.find(follow.getView(), LastReadFeetItem.class);
        assertTrue(lastRead.getHeight() > 0);
        assertTrue(TestClicks.shows(lastRead, follow.getString(R.string.feed_last_read_text)));
        // and a tap on it refreshes the feed
        int shown = shownCells(follow).size();
        server.store.addQuestion(alice.id, "Do ferns like tea leaves?", "", new ArrayList<>());
        TestClicks.tap(lastRead);
        // The row's tap must bring exactly the one question added since the previous refresh.
        TestWait.until(() -> shownCells(follow).size() == shown + 1);
    }

    @Test
    public void pullingTheListDownFromItsTopShowsTheLoadingPictureAndBringsTheNewCardsAboveTheOnesShown() throws Exception {
        WendaFeedListFragment fragment = open();
        TestWait.idleUntil(() -> shownCells(fragment).size() >= 4);
        // the "N new items" bar has folded away again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Store.User dora = server.store.addUser("Dora", "");
        long asked = Long.parseLong(server.store.addQuestion(dora.id, "Do cats dream?", "", new ArrayList<>()).id);

        ExtendRecyclerView list = TestClicks.find(fragment.getView(), ExtendRecyclerView.class);
        // With lift true the gesture ends in ACTION_UP, which releases the pull and starts the
        // refresh.
        pullDown(list, true);
        TestWait.idleUntil(() -> !shownCells(fragment).isEmpty() && shownCells(fragment).get(0).cell_id == asked);

        assertEquals(asked, shownCells(fragment).get(0).cell_id);
        // pulled again and held: the band above the list shows the header's loading picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pullDown(list, false);
        // The list's parent is the pull-to-refresh container, and its header band holds the
        // loading image.
        View pulled = (View) list.getParent();
        View loading = pulled.findViewById(R.id.pull_to_refresh_image);
        int[] bandTop = new int[2];
        int[] listTop = new int[2];
        int[] at = new int[2];
        pulled.getLocationInWindow(bandTop);
        list.getLocationInWindow(listTop);
        loading.getLocationInWindow(at);
        assertTrue(loading.isShown() && loading.getHeight() > 0);
        // The image must lie wholly between the container's top and the list's top, which is the
        // band that the pull uncovers above the list.
        assertTrue(at[1] >= bandTop[1] && at[1] + loading.getHeight() <= listTop[1]);
    }

    // a finger drawn 300 px down the list, in the window, and lifted or held there
    private void pullDown(View list, boolean lift) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        long time = SystemClock.uptimeMillis();
        View window = mMain.get().getWindow().getDecorView();
        for (int i = 0; i <= (lift ? 11 : 10); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, at[1] + 20 + Math.min(i, 10) * 30, 0));
        }
    }

    // the dislike button of the cell's card opens the dialog of the reasons the server gave it; the first is picked
    private static void dislikeForTheFirstReason(WendaFeedListFragment fragment, FeedCell cell) {
        // The card's adapter position picks the dislike view whose position tag matches it.
        TestClicks.tap(dislikeButton(fragment.getView(), items(fragment).indexOf(findItem(fragment, cell))));
        // Idling runs the click so the reasons dialog is created before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView reasons = dialog.findViewById(R.id.dislike_item_gridview);
        // The grid's first child is the first reason's cell, and that cell's first child is the
        // view that takes the tap.
        TestClicks.tap(((ViewGroup) reasons.getChildAt(0)).getChildAt(0));
        TestClicks.tap(dialog.findViewById(R.id.title_ok_btn));
    }

    @Test
    public void dislikeForAReasonRemovesTheCardAndItsRowAndSendsTheReason() throws Exception {
        WendaFeedListFragment fragment = open();
        TestWait.idleUntil(() -> shownCells(fragment).size() >= 2 && cachedKeys("answer_feed").size() >= 2);
        FeedCell first = shownCells(fragment).get(0);

        dislikeForTheFirstReason(fragment, first);
        // The wait covers both the row leaving the table and the server receiving a batch action,
        // since these happen separately.
        TestWait.idleUntil(() -> !cachedKeys("answer_feed").contains(String.valueOf(first.cell_id))
                && !server.newmedia.batchActions().isEmpty());

        // findItem returns null once the card is gone, and indexOf(null) on a list with no null
        // entry gives -1.
        assertEquals(-1, items(fragment).indexOf(findItem(fragment, first)));
        assertTrue(!cachedKeys("answer_feed").contains(String.valueOf(first.cell_id)));
        // the reason picked, the cell's author
        assertEquals(first.filter_words.get(0).id,
                server.newmedia.batchActions().get(0).getAsJsonArray("filter_words").get(0).getAsString());
    }

    @Test
    public void aCardAVisitorDislikedStaysAwayAfterARestart() throws Exception {
        WendaFeedListFragment fragment = open();
        TestWait.idleUntil(() -> shownCells(fragment).size() >= 3 && cachedKeys("answer_feed").size() >= 3);
        // a card neither of the other cases dislikes (a dialog keeps the reasons picked for its card)
        FeedCell card = shownCells(fragment).get(2);
        dislikeForTheFirstReason(fragment, card);
        TestWait.idleUntil(() -> !server.newmedia.batchActions().isEmpty());
        // The first activity is destroyed here, and the next open() replaces mMain with the
        // restarted one.
        mMain.pause().stop().destroy();
        // asked meanwhile: its card shows once the restarted feed has the server's reply
        Store.User dora = server.store.addUser("Dora", "");
        long asked = Long.parseLong(server.store.addQuestion(dora.id, "Do cats dream?", "", new ArrayList<>()).id);

        WendaFeedListFragment restarted = open();
        // Waiting for the question asked in between shows the restarted feed has the server's
        // reply, not just its cache, before the disliked card is checked to be absent.
        TestWait.idleUntil(() -> shownCells(restarted).stream().anyMatch(cell -> cell.cell_id == asked));
        for (FeedCell cell : shownCells(restarted)) {
            assertNotEquals(card.cell_id, cell.cell_id);
        }
    }

    @Test
    public void offlineADislikeIsKeptForLater() throws Exception {
        WendaFeedListFragment fragment = open();
        TestWait.idleUntil(() -> shownCells(fragment).size() >= 2 && cachedKeys("answer_feed").size() >= 2);
        // another card than the online case's: a dialog keeps the reasons picked for its card while the process lives
        FeedCell card = shownCells(fragment).get(1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        dislikeForTheFirstReason(fragment, card);
        TestWait.idleUntil(() -> !cachedKeys("answer_feed").contains(String.valueOf(card.cell_id)));

        assertEquals(-1, items(fragment).indexOf(findItem(fragment, card)));
        // Exactly one dislike event is waiting in the database, it carries the card's id as its
        // group id, and none reached the server.
        List<DislikeEvent> queued = WendaDatabase.getInstance().queryReadItems(0, 10);
        assertEquals(1, queued.size());
        assertEquals(card.cell_id, queued.get(0).item.mGroupId);
        assertTrue(server.newmedia.batchActions().isEmpty());
    }

    /**
     * Reads BasePageListFragment's private mAdapter by reflection and returns its items. A missing
     * field or a denied access becomes an AssertionError, so the test fails at that point.
     */
    private static List<?> items(WendaFeedListFragment fragment) {
        try {
            java.lang.reflect.Field field = BasePageListFragment.class.getDeclaredField("mAdapter");
            field.setAccessible(true);
            return ((SimpleListAdapter<?>) field.get(fragment)).getItems();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the view with id dislike_view whose position tag equals position.
     * Integer.equals returns false on a missing tag, and only rows currently laid out can match;
     * otherwise the result is null.
     */
    private static View dislikeButton(View view, int position) {
        if (view.getId() == R.id.dislike_view && Integer.valueOf(position).equals(view.getTag(R.id.position))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dislikeButton(((ViewGroup) view).getChildAt(i), position);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches by identity, so only the very FeedCell object taken from shownCells is found, not an
     * equal copy; the result is null once the card has been removed.
     */
    private static AdapterItem findItem(WendaFeedListFragment fragment, FeedCell cell) {
        for (Object item : items(fragment)) {
            if (((FeedCellItem) item).data == cell) {
                return (AdapterItem) item;
            }
        }
        return null;
    }
}
