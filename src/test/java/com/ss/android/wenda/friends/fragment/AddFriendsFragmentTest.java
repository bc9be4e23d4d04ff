/*
 * Tests the add-friends page shown by WDRootActivity, opened either from the mine tab's left title
 * button through the scheme activity or directly with a uri_host extra. The tests cover following
 * a recommended user, whether a sina_weibo authorization result turns on friend sync, a contact
 * upload opening the contact list, paging through the recommendations by dragging, and an offline
 * retry footer. The three activity controllers are held in fields and destroyed in reverse order
 * of opening, then the login is cleared and the server stopped. dragUp sends a real touch gesture
 * to the friends activity, and rowOf and namesShown read rows by their user_name view.
 */
package com.ss.android.wenda.friends.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.bus.event.UploadContactEvent;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.main.activity.MainActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AddFriendsFragmentTest {
    private StandInServer server;
    /**
     * Each controller stays null unless its test opened that screen; tearDown destroys contacts,
     * then friends, then main.
     */
    private ActivityController<MainActivity2> main;
    private ActivityController<WDRootActivity> friends;
    private ActivityController<WDRootActivity> contacts;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
    }

    @After
    public void tearDown() throws Exception {
        if (contacts != null) {
            contacts.pause().stop().destroy();
        }
        if (friends != null) {
            friends.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        TestLogin.reset();
        TestServer.stop(server);
    }

    @Test
    public void theMineTabOpensTheRecommendedUsersAndOneIsFollowed() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        // The first stored user, a seeded one, is expected to be among the people recommended to
        // the logged-in user.
        Store.User recommended = server.store.users.values().iterator().next();
        main = Robolectric.buildActivity(MainActivity2.class).setup();
        // The tab is found by its tag; idling afterwards lets the tab's fragment be added, so it
        // can be found by the same tag.
        TestClicks.tap(main.get().findViewById(android.R.id.tabs).findViewWithTag("tab_mine"));
        idle();
        Fragment mine = main.get().getSupportFragmentManager().findFragmentByTag("tab_mine");

        // the mine tab's left title button: sslocal://add_friend through the scheme activity
        TestClicks.tap(mine.getView().findViewById(R.id.left_btn));
        // The left button only starts a link whose host is add_friend; the scheme activity built
        // from it then starts WDRootActivity, which is set up by hand.
        Intent link = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("add_friend", link.getData().getHost());
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class, link).create().get();
        friends = Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View page = friends.get().getSupportFragmentManager().findFragmentById(android.R.id.primary).getView();
        TestWait.until(() -> rowOf(page, recommended.name) != null);

        // nothing covers the list once it has loaded, and each row spans it
        assertFalse(page.findViewById(R.id.loading).isShown());
        // Each row on screen must be exactly as wide as the list.
        RecyclerView list = TestClicks.find(page, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(list.getWidth(), list.getChildAt(i).getWidth());
        }
        TextView follow = rowOf(page, recommended.name).findViewById(R.id.follow_btn);
        assertEquals(page.getContext().getString(R.string.fans_follow_add_text), follow.getText().toString());
        TestClicks.tap(follow);
        // First waits for the follow to reach the store, then for the button text to change; the
        // row is looked up again on each check instead of keeping the earlier view.
        TestWait.until(() -> server.store.followsOf(viewer.id).contains(recommended.id));
        TestWait.until(() -> page.getContext().getString(R.string.label_entry_followed).equals(
                ((TextView) rowOf(page, recommended.name).findViewById(R.id.follow_btn)).getText().toString()));

        // the title bar's back button shows its icon and its word, and leaves the page
        TextView back = TestClicks.withText(page, page.getContext().getString(R.string.back));
        // Index 0 of the compound drawables is the left one, so the back word must carry an icon
        // on its left.
        assertNotNull(back.getCompoundDrawables()[0]);
        TestClicks.tap(back);
        assertTrue(friends.get().isFinishing());
    }

    @Test
    public void onlyAnAcceptedWeiboAuthorizationTurnsOnFriendSync() throws Exception {
        // Opens the page directly with an intent and no login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "add_friend");
        friends = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        AddFriendsFragment page = (AddFriendsFragment) friends.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.primary);

        // startAuth starts an authorization activity, and the shadow answers it with a result;
        // here it is canceled.
        page.startAuth("sina_weibo");
        Intent auth = shadowOf(friends.get()).getNextStartedActivity();
        shadowOf(friends.get()).receiveResult(auth, Activity.RESULT_CANCELED, null);
        // the preferences are written on a worker thread
        Thread.sleep(200);
        assertFalse(AppPreferences.getInstance().getBoolean("sync_contacts_friend", false));

        page.startAuth("sina_weibo");
        auth = shadowOf(friends.get()).getNextStartedActivity();
        shadowOf(friends.get()).receiveResult(auth, Activity.RESULT_OK, null);
        // An accepted result must turn the preference on and then open the weibo_friend_list link.
        TestWait.until(() -> AppPreferences.getInstance().getBoolean("sync_contacts_friend", false));
        assertEquals("weibo_friend_list", shadowOf(friends.get()).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void aFinishedContactUploadOpensTheContactsWhoUseTheApp() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Iterator<Store.User> seeded = server.store.users.values().iterator();
        Store.User contact = seeded.next();
        // Two seeded users get mobile numbers, but only the first number is in the viewer's
        // uploaded contacts, so only that user should be listed.
        contact.mobile = "13800000002";
        Store.User stranger = seeded.next();
        stranger.mobile = "13800000003";
        server.store.contactMobiles.put(viewer.id, new HashSet<>(Collections.singleton(contact.mobile)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "add_friend");
        friends = Robolectric.buildActivity(WDRootActivity.class, intent).setup();

        // the contact upload (not in this source) reports its start and its success on the bus
        BusProvider.post(new UploadContactEvent(true, false, 0));
        BusProvider.post(new UploadContactEvent(false, true, 0));
        idle();
        // The upload's success opens the contact_friend_list link, which passes through the scheme
        // activity like the add_friend link.
        Intent link = shadowOf(friends.get()).getNextStartedActivity();
        assertEquals("contact_friend_list", link.getData().getHost());
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class, link).create().get();
        contacts = Robolectric.buildActivity(WDRootActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View page = contacts.get().getSupportFragmentManager().findFragmentById(android.R.id.primary).getView();
        TestWait.until(() -> rowOf(page, contact.name) != null);
        // The user whose number is not among the contacts must have no row.
        assertNull(rowOf(page, stranger.name));
    }

    @Test
    public void dragsToTheListsEndShowEveryRecommendedPersonThenNoMore() throws Exception {
        View page = openWithMoreThanAPage();
        // The expected order is the three seeded users, then Friend 1 to Friend 11, as they were
        // added.
        List<String> all = new ArrayList<>(Arrays.asList("Alice", "Bob", "Carol"));
        for (int i = 1; i <= 11; i++) {
            all.add("Friend " + i);
        }
        RecyclerView list = TestClicks.find(page, RecyclerView.class);
        String noMore = page.getContext().getString(R.string.no_more_data);

        // drags up to the list's end until it says there is no more: each person shows, once and in turn
        List<String> seen = new ArrayList<>(namesShown(list));
        // At most 12 drags, stopping early once the no-more text shows; names are added to seen
        // only the first time they appear, so rows seen on several drags count once and the
        // comparison checks both order and completeness.
        for (int i = 0; i < 12 && !TestClicks.shows(page, noMore); i++) {
            dragUp(list);
            for (String name : namesShown(list)) {
                if (!seen.contains(name)) {
                    seen.add(name);
                }
            }
        }
        assertEquals(all, seen);
        // a further drag at the end changes nothing
        dragUp(list);
        // After the extra drag, the last row on screen must still be Friend 11.
        List<String> shown = namesShown(list);
        assertEquals("Friend 11", shown.get(shown.size() - 1));
        assertTrue(TestClicks.shows(page, noMore));
    }

    @Test
    public void offlineTheListsEndOffersARetryThatShowsTheNextPeople() throws Exception {
        View page = openWithMoreThanAPage();
        RecyclerView list = TestClicks.find(page, RecyclerView.class);
        String retry = page.getContext().getString(R.string.ss_error_network_error);

        // offline, drags to the end of the first 10 end on the footer's retry
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting the active network to null
        // makes the device look offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Four drags, made while offline, must end on the footer's retry text.
        for (int i = 0; i < 4; i++) {
            dragUp(list);
        }
        assertTrue(TestClicks.shows(page, retry));

        // back online, a tap on it brings the people after them
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Taps the retry text's parent, the footer row, rather than the text itself.
        TestClicks.tap((View) TestClicks.withText(page, retry).getParent());
        // Each check drags again, so new rows scroll into view until Friend 11 is shown.
        TestWait.until(() -> {
            dragUp(list);
            return namesShown(list).contains("Friend 11");
        });
    }

    // logged in, Add friends as its deep link opens it, with 14 people to recommend, more than a page of 10:
    // the 3 seeded users and Friend 1 to Friend 11
    private View openWithMoreThanAPage() throws Exception {
        TestLogin.logIn(server, "Dora");
        // The eleven extra users are added after the login and before the page opens, so its first
        // load already has 14 people to recommend.
        for (int i = 1; i <= 11; i++) {
            server.store.addUser("Friend " + i, "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "add_friend");
        friends = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        View page = friends.get().getSupportFragmentManager().findFragmentById(android.R.id.primary).getView();
        // The page counts as loaded once the first seeded user's row appears.
        TestWait.until(() -> rowOf(page, "Alice") != null);
        return page;
    }

    // a finger drags the list up by 60% of its height and is lifted; the app's requests are answered meanwhile
    private void dragUp(View list) throws Exception {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The gesture starts at the list's horizontal centre and 80% down its height, in window
        // coordinates, because the events are dispatched to the whole activity.
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() * 0.8f;
        long time = SystemClock.uptimeMillis();
        // Sends twelve events 20 ms apart: a down, ten moves of 6% of the height each, and an up
        // at the last move's position; with a list 1000 px high, y runs from 800 to 200.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            friends.get().dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x,
                    y - Math.min(i, 10) * list.getHeight() * 0.06f, 0));
        }
        // Then idles the main looper twenty times with 20 ms sleeps, about 400 ms, so the page's
        // requests can be answered and their results shown.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    // the names in the list's rows, top to bottom
    private static List<String> namesShown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.user_name);
            // Rows without a user_name TextView, such as the footer, are skipped.
            if (name instanceof TextView) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    // the list row that shows a user's name
    private static View rowOf(View view, String name) {
        // Searches depth first and returns the first ViewGroup that is a direct child of a
        // RecyclerView and whose own user_name view is a TextView showing exactly that name; null
        // when no row matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View nameView = group.findViewById(R.id.user_name);
            if (group.getParent() instanceof android.support.v7.widget.RecyclerView && nameView instanceof TextView
                    && name.equals(((TextView) nameView).getText().toString())) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = rowOf(group.getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, such as fragment transactions and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
