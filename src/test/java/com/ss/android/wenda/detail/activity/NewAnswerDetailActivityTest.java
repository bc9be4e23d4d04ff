/*
 * Drives NewAnswerDetailActivity under Robolectric against the server TestServer starts. Answers
 * open from an sslocal answer_detail link, turned into an intent by SmartRouter or by the scheme
 * activity AdsAppActivity, or from a direct intent. The tests then idle the main looper until a
 * WebView has been handed its HTML or the toolbar shows. Helpers find shown text views, read the
 * HTML last loaded into a WebView and drag a finger across the ViewPager. tearDown ends whatever
 * activity the controller field holds, so a test must store there the activity it wants ended.
 */
package com.ss.android.wenda.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.answer.editor.AnswerEditorActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class NewAnswerDetailActivityTest {
    private StandInServer server;
    /**
     * Stays null in tests that only build intents; tearDown then skips the lifecycle calls.
     */
    private ActivityController<NewAnswerDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Ends the activity's lifecycle before the server is stopped and the login reset.
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
        TestLogin.reset();
    }

    @Test
    public void anAnswerDetailLinkLoadsTheAnswerFromTheServerIntoThePage() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "Which plants");
        // uri_host is passed as the link's host; the component check below proves that the route
        // lands on NewAnswerDetailActivity.
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(),
                "sslocal://answer_detail?ansid=" + answer.id).withParam("uri_host", "answer_detail").buildIntent();
        assertNotNull(intent);
        assertEquals(NewAnswerDetailActivity.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // The page loads asynchronously; the test goes on only once some WebView in the window has
        // been given HTML.
        TestWait.idleUntil(() -> loadedPage(root) != null);

        String page = loadedPage(root);
        assertNotNull(page);
        assertTrue(page.contains(answer.content));
        // the toolbar shows only what works on this page
        assertFalse(root.findViewById(R.id.next_answer_tv).isShown());
        // Neither the next-answer button nor the digg layout may show on this page.
        assertFalse(root.findViewById(R.id.digg_layout).isShown());
    }

    @Test
    public void theAnswerPagesStylesheetLinkIsClosedBeforeItsScript() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "Which plants");
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + answer.id)).setup();
        View root = controller.get().getWindow().getDecorView();
        TestWait.idleUntil(() -> loadedPage(root) != null);

        // With (?s) the dot spans newlines; the link whose href ends in css/android.css must close
        // with > and be followed by a <script tag with only whitespace between, and the href may
        // hold no quotes or angle brackets.
        assertTrue(loadedPage(root).matches("(?s).*<link rel=\"stylesheet\" type=\"text/css\" href=\"[^\"<>]*css/android\\.css\"\\s*>\\s*<script.*"));
    }

    @Test
    public void theTitleBarsFavorButtonKeepsTheAnswerAsAFavorite() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "Which plants");
        // Logging in before the page opens makes the favor tap count for this reader.
        Store.User reader = TestLogin.logIn(server, "Dora");
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + answer.id)).setup();
        View root = controller.get().getWindow().getDecorView();
        // Waits for the digg/bury action as well as the page, so the title bar is bound before the
        // favor button is looked up.
        TestWait.idleUntil(() -> loadedPage(root) != null && root.findViewById(R.id.action_digg_bury).isShown());
        View favor = root.findViewById(R.id.favor_btn);
        assertTrue(favor.isShown());

        TestClicks.tap(favor);
        // Favor counts as kept only once the server's answer lists the reader among its repin
        // users; the button must then also read as selected.
        TestWait.until(() -> answer.repinUserIds.contains(reader.id));
        assertTrue(favor.isSelected());
    }

    @Test
    public void anAnswerLinkToAnUnknownAnswerShowsTheErrorState() throws Exception {
        // An answer id of 0 must end in the error state, shown by the network error text.
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=0")).setup();
        View root = controller.get().getWindow().getDecorView();
        String error = controller.get().getString(R.string.network_error_text);
        TestWait.idleUntil(() -> viewWithText(root, error) != null);

        assertNotNull(viewWithText(root, error));
    }

    @Test
    public void theAuthorsMorePanelOffersTheShareRowAndThePageOffersEdit() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "Which plants");
        // The session belongs to the answer's author, so the page offers edit and the more panel
        // shows its share row.
        TestLogin.session(server, "https://api.example/", server.store.users.get(answer.userId));
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + answer.id)).setup();
        View root = controller.get().getWindow().getDecorView();
        View edit = root.findViewById(R.id.edit_answer_view);
        TestWait.idleUntil(() -> loadedPage(root) != null && edit.getVisibility() == View.VISIBLE);

        // Opens the more panel as the title bar's right button would; idling lets the dialog show
        // before it is taken as the latest dialog.
        controller.get().onTitleBarRightBtnClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(viewWithText(panel, controller.get().getString(com.ss.android.article.share.R.string.action_weixin_timeline)));

        TestClicks.tap(edit);
        // The edit tap starts an activity from a URI; routing that URI again must give
        // AnswerEditorActivity with the answer's id as the ansid extra.
        Intent editor = routed(shadowOf(controller.get()).getNextStartedActivity().getData().toString());
        assertEquals(AnswerEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(answer.id, editor.getStringExtra("ansid"));
    }

    @Test
    public void anAnswerLinkWithoutAPositiveIdGetsNoDetailExtras() {
        // Needs no page: ansid=0 must route without the view_single_id and group_id extras, while
        // a stored id sets view_single_id to true and group_id to the id parsed as a long.
        Intent withoutId = routed("sslocal://answer_detail?ansid=0");
        assertNotNull(withoutId);
        assertFalse(withoutId.hasExtra("view_single_id"));
        assertFalse(withoutId.hasExtra("group_id"));

        String id = server.store.answers.keySet().iterator().next();
        Intent withId = routed("sslocal://answer_detail?ansid=" + id);
        assertTrue(withId.getBooleanExtra("view_single_id", false));
        assertEquals(Long.parseLong(id), withId.getLongExtra("group_id", 0));
    }

    @Test
    public void nextAnswerPagingStopsAfterTheServerSaidTheLastAnswerCame() throws Exception {
        Store.Question bread = TestServer.question(server, "Why does bread");
        // Opened by a direct intent with the ansid extra rather than through a link; the pager
        // then holds one page for each of the question's two answers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAnswerDetailActivity.class);
        intent.putExtra("ansid", bread.answerIds.get(0));
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        TestWait.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());

        // an answer posted after the server's has_more 0 is not paged in when the reader reaches the last page
        server.store.addAnswer(bread.userId, bread.id, "A late answer");
        // Reaching the last page is where more answers could be asked for; 40 rounds of idling and
        // 25 ms sleeps, about one second, give such a request time to finish before the count is
        // checked.
        pager.setCurrentItem(1);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void afterSwipingToTheNextAnswerTheFavorButtonKeepsThatAnswer() throws Exception {
        Store.Question bread = TestServer.question(server, "Why does bread");
        Store.Answer second = server.store.answers.get(bread.answerIds.get(1));
        Store.User reader = TestLogin.logIn(server, "Dora");
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + bread.answerIds.get(0))).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        TestWait.idleUntil(() -> pager.getAdapter().getCount() == 2 && controller.get().findViewById(R.id.action_digg_bury).isShown());

        // Dragging from 90% to 10% of the width moves the pager to the second answer.
        swipe(pager, 0.9f, 0.1f);
        TestClicks.tap(controller.get().findViewById(R.id.favor_btn));
        TestWait.until(() -> second.repinUserIds.contains(reader.id));
        // The first answer must have no favorite at all, so the tap went only to the answer swiped
        // to.
        assertTrue(server.store.answers.get(bread.answerIds.get(0)).repinUserIds.isEmpty());
    }

    @Test
    public void swipingBackToTheFirstAnswerPagesBackAndKeepsThePageOpen() throws Exception {
        Store.Question bread = TestServer.question(server, "Why does bread");
        Store.Answer other = TestServer.answerTo(server, "Which plants");
        TestServer.resetActivityStack();
        // the answer page the reader came from lies beneath this one
        ActivityController<NewAnswerDetailActivity> beneath = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + other.id)).setup();
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + bread.answerIds.get(0))).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        TestWait.idleUntil(() -> pager.getAdapter().getCount() == 2 && controller.get().findViewById(R.id.action_digg_bury).isShown());
        swipe(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());

        // a swipe to the right across the page brings the first answer back; the page stays open
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(controller.get().isFinishing());
        beneath.pause().stop().destroy();
    }

    @Test
    public void anAnswerOpenedOfflineSettlesWithTheCommentsRetry() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "Which plants");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page opens offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, routed("sslocal://answer_detail?ansid=" + answer.id)).setup();
        View root = controller.get().getWindow().getDecorView();
        // the main looper idles once the page is laid out (it never did while the page laid itself out again on each frame)
        TestWait.idleUntil(() -> loadedPage(root) != null);

        // The comments area must show the network error text.
        assertNotNull(viewWithText(root, controller.get().getString(R.string.ss_error_network_error)));
    }

    // a finger dragged across the view from one fraction of its width to another
    private void swipe(View view, float from, float to) {
        // getLocationInWindow gives the view's left and top in window coordinates; every touch is
        // at the view's vertical middle.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * from, y, 0));
        // Eight moves, 20 ms apart, step x evenly; from 0.9 to 0.1, move 4 lands at 0.9 + (-0.8) *
        // 4 / 8 = 0.5 of the width.
        for (int i = 1; i <= 8; i++) {
            controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() * (from + (to - from) * i / 8), y, 0));
        }
        // The finger lifts at the target fraction 180 ms after the press, 20 ms after the last
        // move at 160 ms.
        controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, at[0] + view.getWidth() * to, y, 0));
        // the screen drawn while the page settles (the pager ends its scroll as it is drawn)
        View screen = controller.get().getWindow().getDecorView();
        // A bitmap the size of the decor view gives draw() a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten rounds of advancing the looper 100 ms and drawing, one second in all, let the pager
        // finish its scroll.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }

    // the page the scheme activity opens for a link, as it does for links from inside and outside the app
    private static Intent routed(String url) {
        // Only create() runs; the scheme activity's next started intent is read from its shadow
        // and may be null if it started nothing.
        AdsAppActivity activity = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View viewWithText(View view, String text) {
        // Only shown views count; contentEquals compares against the CharSequence without
        // converting it.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches children depth first and returns the first match in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the HTML the answer's web view was given, or null before it got one
    private static String loadedPage(View view) {
        if (view instanceof WebView) {
            // Only pages given through loadDataWithBaseURL count; the last such call wins.
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return data != null ? data.data : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String page = loadedPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
