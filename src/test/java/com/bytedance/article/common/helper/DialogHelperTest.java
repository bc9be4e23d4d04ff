/*
 * Exercises the report dialog end to end against the local test server. The first test opens the
 * dialog directly from DialogHelper, ticks a reason, taps Done, then waits for the thank-you toast
 * and checks the stored report. The second signs a viewer in, opens the answer page through the
 * router, and long-presses a comment to reach Report. It then checks that the stored report names
 * the comment itself. Each test starts and stops its own server, and the second clears the login
 * in a finally block so later tests start signed out.
 */
package com.bytedance.article.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void reportingAnAnswerSendsTheReasonAndThanksTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = new DialogHelper(activity);
        ReportModel report = new ReportModel();
        // Type 5 together with id 1005 is the report that should reach the server; the test later
        // expects the id back as the string "1005".
        report.setReportType(5);
        report.setReportId(1005);
        helper.setShowResultToast(true);
        helper.showDialog(report);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) ((LinearLayout) dialog.findViewById(R.id.report_reason_list)).getChildAt(0)).setChecked(true);
        TestClicks.tap(dialog.findViewById(R.id.report_finish));

        String thanks = activity.getString(R.string.report_dialog_done_tips);
        // Waits for up to 100 rounds, each advancing main-looper time by 100 ms and sleeping 20 ms
        // of real time, so that the background request can finish and post the toast.
        for (int i = 0; i < 100 && !thanks.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(thanks, ShadowToast.getTextOfLatestToast());
        // the server keeps the report of the answer
        assertEquals(1, server.store.reports.size());
        assertEquals("1005", server.store.reports.get(0).targetId);
    }

    // a comment under an answer, long-pressed on the answer page: Report in its menu, a reason ticked, Done
    @Test
    @Config(application = ArticleApplication.class)
    public void aCommentReportedOnTheAnswerPageIsKeptAsThatComment() throws Exception {
        // The viewer is the signed-in user whose id the report must carry; the comment is written
        // by a second, separate user.
        Store.User viewer = server.store.addUser("Dora", "");
        TestLogin.session(server, "https://i.api.example/", viewer);
        try {
            // Uses the first answer of a question the test server already holds, so the comment
            // below is attached to a real answer page.
            Store.Answer answer = server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0));
            Store.Comment spam = server.store.addComment(server.store.addUser("Rex", "").id, answer.id, null,
                    "Buy my bread at cheap.example", null, null);
            // The intent is built through the router from an answer_detail URL, the same way the
            // app opens the page, rather than by naming the activity directly.
            Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(),
                    "sslocal://answer_detail?ansid=" + answer.id).withParam("uri_host", "answer_detail").buildIntent();
            View page = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup().get().getWindow().getDecorView();
            TestWait.until(() -> TestClicks.withText(page, spam.text) != null);
            View cell = TestClicks.withText(page, spam.text);
            // The text view found is usually an inner child, so the loop climbs parents until it
            // reaches the view that owns the long-click handler. This assumes some ancestor has
            // one; otherwise the walk would run past the root.
            while (!cell.hasOnLongClickListeners()) {
                cell = (View) cell.getParent();
            }
            assertTrue(cell.isShown());
            cell.performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView menu = TestClicks.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            // The menu row is matched by its visible label, and its index within the list is
            // passed to performItemClick so the list's own click handling runs.
            View report = TestClicks.withText(menu, page.getContext().getString(R.string.action_report));
            menu.performItemClick(report, menu.indexOfChild(report), 0);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TestClicks.tap(((LinearLayout) dialog.findViewById(R.id.report_reason_list)).getChildAt(0));
            TestClicks.tap(dialog.findViewById(R.id.report_finish));
            // Submission goes out on a background thread, so the test waits until the server has
            // stored at least one report.
            TestWait.until(() -> !server.store.reports.isEmpty());

            // the report names the comment, not only its writer
            Store.Report kept = server.store.reports.get(0);
            assertEquals(viewer.id, kept.userId);
            assertEquals("comment_id", kept.targetKey);
            assertEquals(spam.id, kept.targetId);
        } finally {
            // Sign-in state is process-wide, so it is reset even when an assertion fails.
            SpipeData.getInstance().setLoggedIn(false);
        }
    }
}
