/*
 * Tests the user profile page that WDRootActivity shows for uri_host "profile", run against a
 * local test server whose store each test seeds before opening the page. openProfile builds and
 * resumes the activity and keeps its controller for tearDown. drag feeds synthetic touch sequences
 * through the activity, so tests can tell a tap from a scroll. hasText and checkRows walk the view
 * tree depth-first to find shown text and to check each activity card's row layout. The server's
 * URL reaches the app through the wenda.server system property, which setUp sets and tearDown
 * clears.
 */
package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class NewUserProfileFragmentTest {
    /**
     * Local test server, started fresh for each test; tests seed users, questions and answers in
     * its store before opening the page, and read follows and hidden items back from it.
     */
    private StandInServer server;
    /**
     * Set only by openProfile, so it stays null in a test that fails before opening the page;
     * tearDown checks for that.
     */
    private ActivityController<WDRootActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Points the app's requests at this test's server; tearDown clears it so no later test
        // reaches a stopped server.
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs the rest of the lifecycle so the page's fragments and listeners are released
            // before the server stops.
            controller.pause().stop().destroy();
        }
        // Undoes any logIn, since several tests log in as the viewer.
        TestLogin.reset();
        System.clearProperty("wenda.server");
        server.stop();
    }

    // sslocal://profile?uid=... opens WDRootActivity with uri_host "profile"
    private WDRootActivity openProfile(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "profile");
        // Without a uid the extra is left out entirely, which is the case
        // aProfileWithoutAUserIdClosesThePage relies on.
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        // setup() takes the activity through create, start, resume and becoming visible; idling
        // the main looper afterwards runs the work it posted while starting.
        controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void aProfileWithoutAUserIdClosesThePage() {
        // Opened without a uid, the activity must already be finishing once setup and the looper
        // idle are done.
        assertTrue(openProfile(null).isFinishing());
    }

    @Test
    public void aProfileShowsTheUserAndWhatTheyAnswered() throws Exception {
        // Takes whichever answer the store yields first; its author and its question then drive
        // the assertions below.
        Store.Answer answer = server.store.answers.values().iterator().next();
        // Alice, who asked one question and answered two, under a long name
        String name = "Maximiliana Wolkenstein-Ravensworth";
        // Renaming the author in the store before the page loads makes the server send the long
        // name, which checkRows expects to be ellipsized.
        server.store.users.get(answer.userId).name = name;
        String title = server.store.questions.get(answer.questionId).title;
        WDRootActivity page = openProfile(answer.userId);
        View root = page.getWindow().getDecorView();
        // the activity tab lists it as an activity card: who did what
        TestWait.until(() -> hasText(root, name) && hasText(root, title) && hasText(root, "answered")
                && hasText(root, "asked"));

        // Given a valid uid, the page stays open, unlike the uid-less case.
        assertFalse(page.isFinishing());
        // each card's row shrinks the name and keeps the action word, time and Follow whole on it
        Set<String> actions = new HashSet<>();
        checkRows(root, actions);
        // Equality, not containment: every shown card's action word must be one of these two, and
        // both must appear.
        assertEquals(new HashSet<>(Arrays.asList("asked", "answered")), actions);
    }

    @Test
    public void theAnswersTabHeadsItsListWithHowManyTheUserAnswered() throws Exception {
        // A fresh user with no other content, so the three answers below make up the whole count.
        Store.User user = server.store.addUser("Reader", "");
        Store.Question question = server.store.questions.values().iterator().next();
        for (int i = 0; i < 3; i++) {
            // Three answers to the same question; the expected header is the total_number_title
            // format filled with 3.
            server.store.addAnswer(user.id, question.id, "Try the ridge path, part " + i + ".");
        }
        WDRootActivity page = openProfile(user.id);
        View tabs = page.findViewById(R.id.profile_tab_layout);
        // The tab strip fills in after the page loads, so the test waits for the Answers tab
        // before tapping it.
        TestWait.until(() -> TestClicks.withText(tabs, "Answers") != null);

        TestClicks.tap(TestClicks.withText(tabs, "Answers"));
        // the list's header, above the answers
        TestWait.until(() -> page.findViewById(R.id.total_view) != null && page.findViewById(R.id.total_view).isShown());
        TextView total = page.findViewById(R.id.total_view);
        // Compares against the app's own formatted string rather than a literal, so the check
        // follows whatever wording the resource holds.
        assertEquals(page.getString(R.string.total_number_title, 3), total.getText().toString());
    }

    /**
     * Walks the tree depth-first from view. For every shown user_info_layout it checks the row and
     * records the row's action word in actions. The name's first line must be ellipsized. The
     * action word, the time and Follow must each be shown on one line and end within the row's
     * width. Each one's inner width (its width minus total left and right padding) must be at
     * least the measured width of its text, so none is cut.
     */
    private static void checkRows(View view, Set<String> actions) {
        if (view.getId() == R.id.user_info_layout && view.isShown()) {
            ViewGroup row = (ViewGroup) view;
            TextView name = row.findViewById(R.id.user_name);
            assertTrue(name.getLayout().getEllipsisCount(0) > 0);
            for (int id : new int[] {R.id.user_action_view, R.id.dynamic_time, R.id.follow_tv}) {
                TextView part = row.findViewById(id);
                String text = part.getText().toString();
                // Passing text as the message names the failing part in the assertion error.
                assertTrue(text, part.isShown() && part.getLineCount() == 1 && part.getRight() <= row.getWidth()
                        && part.getWidth() - part.getTotalPaddingLeft() - part.getTotalPaddingRight()
                        >= part.getPaint().measureText(text));
            }
            actions.add(((TextView) row.findViewById(R.id.user_action_view)).getText().toString());
        }
        // The loop condition fails at once for plain views, so leaves need no separate check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            checkRows(((ViewGroup) view).getChildAt(i), actions);
        }
    }

    @Test
    public void hidingOnesOwnActivityDropsItsCard() throws Exception {
        // The viewer opens their own profile, which is where the card's more button is expected to
        // show.
        Store.User me = TestLogin.logIn(server, "Dora");
        // A question asked by the logged-in user becomes an activity card on their profile.
        Store.Question asked = server.store.addQuestion(me.id, "Where do swallows winter?", "", Collections.singletonList("6001"));
        View root = openProfile(me.id).getWindow().getDecorView();
        TestWait.until(() -> hasText(root, asked.title));
        // findViewById returns the first more_btn found in the tree.
        View more = root.findViewById(R.id.more_btn);
        assertTrue(more.isShown());

        // More opens a dialog with the hide choice, which in turn asks for confirmation in an
        // alert; the positive button sends the hide to the server.
        TestClicks.tap(more);
        TestClicks.tap(ShadowDialog.getLatestDialog().findViewById(R.id.hide_dynamic_tv));
        TestClicks.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The server records the question's id among hidden items, and only after that is the card
        // expected to be gone.
        TestWait.until(() -> server.store.hiddenDongtais.contains(asked.id));
        assertFalse(hasText(root, asked.title));
    }

    /**
     * True when view or any descendant is a shown TextView whose text contains text as a
     * substring. A hidden TextView never counts, so a card that is gone or collapsed fails the
     * check.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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

    @Test
    public void followingAndUnfollowingChangeTheFansCountAndADragFromTheHeaderTapsNothing() throws Exception {
        // A logged-in viewer is needed so that Follow sends a follow request for someone.
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Store.User user = server.store.addUser("Reader", "Reads on trains");
        WDRootActivity page = openProfile(user.id);
        TextView fans = page.findViewById(R.id.fans_count_tv);
        // The new user starts with no fans; waiting for the loaded count also means the header has
        // been filled in.
        TestWait.until(() -> "0".equals(fans.getText().toString()));

        // the header's Follow; the title bar holds a hidden twin
        View follow = page.findViewById(R.id.user_profile_top_layout).findViewById(R.id.follow_tv);
        View header = page.findViewById(R.id.header_view_pager);
        ViewPager pager = page.findViewById(R.id.profile_view_pager);
        View tabs = page.findViewById(R.id.profile_tab_layout);
        // A dy of 0 is a plain tap: it selects the Answers tab, page 1 of the pager.
        drag(page, TestClicks.withText(tabs, "Answers"), 0);
        assertEquals(1, pager.getCurrentItem());
        // drags from the tab strip's Questions and from Follow scroll the header and tap neither
        drag(page, TestClicks.withText(tabs, "Questions"), 60);
        // The header's scroll offset after the first drag; later drags must raise it further.
        int scrolled = header.getScrollY();
        assertTrue(scrolled > 0);
        drag(page, follow, 60);
        assertTrue(header.getScrollY() > scrolled);
        assertEquals(1, pager.getCurrentItem());
        // Gives any follow request from the drag time to reach the server; the assertion after it
        // then requires that none did.
        TestWait.idleUntil(() -> server.store.followsOf(viewer.id).contains(user.id));
        assertFalse(server.store.followsOf(viewer.id).contains(user.id));

        // A tap through the same touch path as the drags does follow, raising the fans count to 1.
        drag(page, follow, 0);
        TestWait.until(() -> "1".equals(fans.getText().toString()));
        assertTrue(server.store.followsOf(viewer.id).contains(user.id));

        // A second tap unfollows and brings the count back to 0.
        TestClicks.tap(follow);
        TestWait.until(() -> "0".equals(fans.getText().toString()));
        assertFalse(server.store.followsOf(viewer.id).contains(user.id));
        // one from the introduction, which takes no touch of its own, scrolls the header too
        scrolled = header.getScrollY();
        drag(page, page.findViewById(R.id.user_desc_tv), 30);
        assertTrue(header.getScrollY() > scrolled);
        // a drag from Questions on till just past the header's end taps nothing either
        drag(page, TestClicks.withText(tabs, "Questions"), ((ViewGroup) header).getChildAt(0).getHeight() - header.getScrollY() + 15);
        // The pager must still be on Answers, so the drag that ended over the tab strip was not
        // taken as a tap on Questions.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theTitleBarOffersTheUsersNameAndFollowOnceTheHeadersFollowIsScrolledAway() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Store.User user = server.store.addUser("Selma Ortiz", "");
        // Six questions fill the list; the test waits for the last one to show before scrolling.
        for (int i = 0; i < 6; i++) {
            server.store.addQuestion(user.id, "Which trail is best in month " + i + "?", "", Collections.singletonList("6001"));
        }
        WDRootActivity page = openProfile(user.id);
        View root = page.getWindow().getDecorView();
        TestWait.until(() -> hasText(root, "Which trail is best in month 5?"));
        View header = page.findViewById(R.id.header_view_pager);
        View titleBar = page.findViewById(R.id.title_bar);
        View headerFollow = page.findViewById(R.id.user_profile_top_layout).findViewById(R.id.follow_tv);
        assertTrue(headerFollow.isShown());
        assertFalse(hasText(titleBar, "Selma Ortiz"));

        // scrolled down until the header's Follow lies under the title bar
        header.scrollTo(0, header.getHeight());
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(titleBar, "Selma Ortiz"));
        // on the 320 dp screen Follow lies whole beside More, which still shows its word, and a touch at its centre follows
        View follow = titleBar.findViewById(R.id.follow_tv);
        TextView more = titleBar.findViewById(R.id.right_btn);
        Rect followRect = new Rect();
        Rect moreRect = new Rect();
        follow.getGlobalVisibleRect(followRect);
        more.getGlobalVisibleRect(moreRect);
        // Rect.intersects is false only when the two visible areas share no pixels; the message
        // prints both rects on failure.
        assertFalse(followRect + " under " + moreRect, Rect.intersects(followRect, moreRect));
        // A visible rect as wide as the view means Follow is not clipped. withText must find
        // right_btn itself, and right_btn's inner width must fit the measured word.
        assertTrue(followRect.width() == follow.getWidth() && TestClicks.withText(titleBar, "More") == more
                && more.getWidth() - more.getTotalPaddingLeft() - more.getTotalPaddingRight() >= more.getPaint().measureText("More"));
        // Tapping the title bar's Follow sends the same follow that the header's would.
        drag(page, follow, 0);
        TestWait.until(() -> server.store.followsOf(viewer.id).contains(user.id));

        // back at the top, the header shows them again and the title bar no longer does
        header.scrollTo(0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(hasText(titleBar, "Selma Ortiz"));
    }

    @Test
    public void dragsDownAtTheListsTopBringTheHeaderBack() throws Exception {
        Store.User user = server.store.addUser("Reader", "");
        for (int i = 0; i < 6; i++) {
            server.store.addQuestion(user.id, "Which trail is best in month " + i + "?", "", Collections.singletonList("6001"));
        }
        WDRootActivity page = openProfile(user.id);
        TestWait.until(() -> hasText(page.getWindow().getDecorView(), "Which trail is best in month 5?"));
        View follow = page.findViewById(R.id.user_profile_top_layout).findViewById(R.id.follow_tv);
        View list = page.findViewById(R.id.profile_view_pager);

        // Dragging the list up 300 px must take the header's Follow fully off screen, so it has no
        // visible rect.
        drag(page, list, 300);
        assertFalse(follow.getGlobalVisibleRect(new Rect()));
        // Three downward drags of 300 px each, 900 px in all against the 300 px up, after which
        // Follow must be visible again.
        for (int i = 0; i < 3; i++) {
            drag(page, list, -300);
        }
        assertTrue(follow.getGlobalVisibleRect(new Rect()));
    }

    // a finger put on the middle of the view's shown part, moved up by dy px (down when negative) in ten steps and lifted; 0 is a tap
    private static void drag(WDRootActivity page, View view, int dy) {
        // Idling first lets pending layout and scroll work settle, so the visible rect read next
        // is current.
        ShadowLooper.idleMainLooper();
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        // A tap sends only DOWN and UP; any other distance is split into ten equal moves. With dy
        // 60: i=0 is DOWN at the centre, i=1..10 are MOVEs 6 px higher each and end 60 px up, and
        // i=11 is UP at that same spot. With dy 0: i=0 is DOWN and i=1 is UP, both at the centre.
        int steps = dy == 0 ? 0 : 10;
        // Events are stamped 50 ms apart from this start time, so a ten-step drag lasts 550 ms
        // from DOWN to UP.
        long time = SystemClock.uptimeMillis();
        TestClicks.allow();
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min caps i at steps, so the UP event repeats the last move's position instead
            // of going one step further.
            float y = shown.exactCenterY() - dy * Math.min(i, steps) / 10f;
            // Dispatching through the activity sends each event down the view hierarchy, so
            // parents can intercept a drag the way they would a finger's.
            page.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action, shown.exactCenterX(), y, 0));
        }
        ShadowLooper.idleMainLooper();
    }
}
