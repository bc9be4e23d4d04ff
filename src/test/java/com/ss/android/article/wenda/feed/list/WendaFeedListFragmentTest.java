package com.ss.android.article.wenda.feed.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.db.FeedContract;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.model.DislikeEvent;
import com.ss.android.newmedia.BatchActionService;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class WendaFeedListFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        // lets the click throttle, global to the app, open again for the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.clearProperty("wenda.server");
        server.stop();
        WendaDatabase.releaseInstance();
    }

    private WendaFeedListFragment open(String category) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WendaFeedListFragment fragment = new WendaFeedListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // as the home page's category pager does for its current page
        fragment.setUserVisibleHint(true);
        return fragment;
    }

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

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCategoryFeedFromTheServerIsShownAndStoredInTheFeedTable() throws Exception {
        // "science" holds the Moon question (answered) and the sky question (no answer yet)
        WendaFeedListFragment fragment = open("science");
        waitFor(() -> shownCells(fragment).size() >= 2 && cachedKeys("science").size() >= 2);

        List<FeedCell> shown = shownCells(fragment);
        assertTrue(shown.size() >= 2);
        List<String> keys = cachedKeys("science");
        for (FeedCell cell : shown) {
            assertTrue(keys.contains(String.valueOf(cell.cell_id)));
        }
        assertTrue(cachedKeys("life").isEmpty());
    }

    // the dislike button of the cell's card opens the dialog of the reasons the server gave it; the first is picked
    private static void dislikeForTheFirstReason(WendaFeedListFragment fragment, FeedCell cell) {
        TestClicks.tap(dislikeButton(fragment.getView(), items(fragment).indexOf(findItem(fragment, cell))));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView reasons = dialog.findViewById(R.id.dislike_item_gridview);
        TestClicks.tap(((ViewGroup) reasons.getChildAt(0)).getChildAt(0));
        TestClicks.tap(dialog.findViewById(R.id.title_ok_btn));
    }

    @Test
    public void dislikeForAReasonRemovesTheCardAndItsRowAndSendsTheReason() throws Exception {
        WendaFeedListFragment fragment = open("life");
        waitFor(() -> shownCells(fragment).size() >= 2 && cachedKeys("life").size() >= 2);
        FeedCell first = shownCells(fragment).get(0);

        dislikeForTheFirstReason(fragment, first);
        waitFor(() -> !cachedKeys("life").contains(String.valueOf(first.cell_id))
                && !server.newmedia.batchActions().isEmpty());

        assertEquals(-1, items(fragment).indexOf(findItem(fragment, first)));
        assertTrue(!cachedKeys("life").contains(String.valueOf(first.cell_id)));
        // the reason picked, the cell's author
        assertEquals(first.filter_words.get(0).id,
                server.newmedia.batchActions().get(0).getAsJsonArray("filter_words").get(0).getAsString());
    }

    @Test
    public void offlineADislikeIsKeptAndSentWhenTheAppLeaves() throws Exception {
        WendaFeedListFragment fragment = open("science");
        waitFor(() -> shownCells(fragment).size() >= 2 && cachedKeys("science").size() >= 2);
        FeedCell first = shownCells(fragment).get(0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        dislikeForTheFirstReason(fragment, first);
        waitFor(() -> !cachedKeys("science").contains(String.valueOf(first.cell_id)));

        assertEquals(-1, items(fragment).indexOf(findItem(fragment, first)));
        List<DislikeEvent> queued = WendaDatabase.getInstance().queryReadItems(0, 10);
        assertEquals(1, queued.size());
        assertEquals(first.cell_id, queued.get(0).item.mGroupId);
        assertTrue(server.newmedia.batchActions().isEmpty());

        // back online, the batch upload started when the user leaves the app sends it
        shadowOf(connectivity).setActiveNetworkInfo(network);
        BatchActionService service = Robolectric.buildService(BatchActionService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertEquals(1, server.newmedia.batchActions().size());
        assertEquals(first.cell_id, server.newmedia.batchActions().get(0).get("id").getAsLong());
        assertTrue(WendaDatabase.getInstance().queryReadItems(0, 10).isEmpty());
    }

    private static List<?> items(WendaFeedListFragment fragment) {
        try {
            java.lang.reflect.Field field = BasePageListFragment.class.getDeclaredField("mAdapter");
            field.setAccessible(true);
            return ((SimpleListAdapter<?>) field.get(fragment)).getItems();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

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

    private static AdapterItem findItem(WendaFeedListFragment fragment, FeedCell cell) {
        for (Object item : items(fragment)) {
            if (((FeedCellItem) item).data == cell) {
                return (AdapterItem) item;
            }
        }
        return null;
    }
}
