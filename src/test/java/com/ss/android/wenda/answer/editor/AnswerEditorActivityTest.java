package com.ss.android.wenda.answer.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;
import com.ss.android.wenda.list.AnswerListActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AnswerEditorActivityTest {
    /**
     * A fresh server per test, started in setUp and stopped in tearDown, which also clears the
     * address property the app reads.
     */
    private StandInServer server;
    /**
     * The editor the test opened; null if it never opened one, which is why tearDown checks before
     * destroying it.
     */
    private ActivityController<AnswerEditorActivity> controller;
    private Store.Question question;
    private Store.User writer;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
        Store.User asker = server.store.addUser("Asker", "");
        question = server.store.addQuestion(asker.id, "Why do onions make people cry when they are cut?", "",
                new java.util.ArrayList<String>());
        // a logged-in account of its own, not the asker's
        writer = TestLogin.logIn(server, "Writer");
    }

    @After
    public void tearDown() {
        // Each test builds and destroys its other pages itself; only the editor is left for
        // tearDown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The account singleton outlives a test, so it goes back to logged out for the next one.
        SpipeData.getInstance().setLoggedIn(false);
        TestServer.stop(server);
    }

    @Test
    public void anAnswerWrittenForAQuestionIsPostedAndListedInTheQuestion() throws Exception {
        // Counted before the page opens; the wait below reads the same store question the posted
        // answer is added to.
        int before = question.answerIds.size();
        // the question page, still without answers, where the toolbar's "write answer" opens the editor
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class);
        toPage.putExtra("qid", question.id);
        ActivityController<AnswerListActivity> page = Robolectric.buildActivity(AnswerListActivity.class, toPage).setup();
        TextView answerButton = page.get().findViewById(R.id.answer_btn);
        // A visible button with a label means the page has loaded its question, so tapping it can
        // start the editor.
        TestWait.until(() -> answerButton.isShown() && answerButton.getText().length() > 0);
        TestClicks.tap(answerButton);
        // The tap only records the intent; routed sends it through the scheme activity to get the
        // editor's own intent.
        controller = Robolectric.buildActivity(AnswerEditorActivity.class, routed(shadowOf(page.get()).getNextStartedActivity())).setup();
        String text = "Cutting an onion releases a gas that reaches the eyes and makes them water.";
        typeAndSend(text);

        TestWait.until(() -> question.answerIds.size() > before);
        // The newest id is the list's last: with none before, index 0.
        Store.Answer answer = server.store.answers.get(question.answerIds.get(question.answerIds.size() - 1));
        assertEquals(writer.id, answer.userId);
        assertTrue(answer.content.contains(text));
        // Each check moves the main looper's clock on by 100 ms, so a finish posted with a delay
        // is still reached within the wait.
        TestWait.until(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return controller.get().isFinishing();
        });
        // The latest toast must be the editor's success message, taken from the app's resources.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.answer_editor_send_success),
                ShadowToast.getTextOfLatestToast());
        // the first answer tops the question page's list
        View pageRoot = page.get().getWindow().getDecorView();
        TestWait.until(() -> shows(pageRoot, text));
        page.pause().stop().destroy();
    }

    @Test
    public void aPostedAnswerStaysOnTopOnceWhenTheQuestionsNextPageOfAnswersLoads() throws Exception {
        // The answer contents in the order the page is expected to list them, top to bottom.
        List<String> listed = new ArrayList<>();
        // more than the page of ten the question page loads at first
        for (int i = 0; i < 11; i++) {
            // Seeded under the asker's id, so none of them is the writer's.
            listed.add(server.store.addAnswer(question.userId, question.id, "Answer number " + i + " of eleven.").content);
        }
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class);
        toPage.putExtra("qid", question.id);
        ActivityController<AnswerListActivity> page = Robolectric.buildActivity(AnswerListActivity.class, toPage).setup();
        View pageRoot = page.get().getWindow().getDecorView();
        TextView answerButton = page.get().findViewById(R.id.answer_btn);
        // Waiting for the first seeded answer too makes sure the first page is listed before the
        // post is added.
        TestWait.until(() -> answerButton.isShown() && answerButton.getText().length() > 0 && shows(pageRoot, listed.get(0)));
        TestClicks.tap(answerButton);
        controller = Robolectric.buildActivity(AnswerEditorActivity.class, routed(shadowOf(page.get()).getNextStartedActivity())).setup();
        String text = "Cutting an onion releases a gas that reaches the eyes and makes them water.";
        typeAndSend(text);
        // the posted answer tops the page's list
        TestWait.until(() -> shows(pageRoot, text));
        // Now twelve expected entries: the posted answer, then the eleven seeded ones in order.
        listed.add(0, text);

        // dragged to its end the list loads the next page below the first, and is dragged to its new end
        ExtendRecyclerView list = TestClicks.find(pageRoot, ExtendRecyclerView.class);
        // Counted before scrolling; a larger count afterwards means the next page arrived.
        int rows = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(rows - 1);
        // No verdict here: if the page never loads, the comparison below fails instead.
        TestWait.idleUntil(() -> list.getAdapter().getItemCount() > rows);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        TestWait.idleUntil(() -> answersShown(list).contains(listed.get(listed.size() - 1)));

        // the list's end reads on in order, without the posted answer again
        List<String> shown = answersShown(list);
        // Only the rows on screen are compared, against the same number of entries at the list's
        // tail: five rows shown must equal entries 7 to 11, so a repeated posted answer would
        // shift them and fail.
        assertEquals(listed.subList(listed.size() - shown.size(), listed.size()), shown);
        page.pause().stop().destroy();
    }

    @Test
    public void editingAnAnswerLoadsItsTextAndSavesTheChange() throws Exception {
        // The answer is the logged-in writer's own, the case in which the test expects the edit
        // view to show.
        Store.Answer old = server.store.addAnswer(writer.id, question.id, "Onions hold sulfur compounds.");
        // the writer's answer page, whose "Edit answer" opens the editor
        ActivityController<NewAnswerDetailActivity> page = Robolectric.buildActivity(NewAnswerDetailActivity.class,
                routed(new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://answer_detail?ansid=" + old.id)))).setup();
        View edit = page.get().findViewById(R.id.edit_answer_view);
        TestWait.until(() -> edit.isShown());
        TestClicks.tap(edit);
        controller = Robolectric.buildActivity(AnswerEditorActivity.class, routed(shadowOf(page.get()).getNextStartedActivity())).setup();
        EditText editor = (EditText) controller.get().findViewById(R.id.editor_textview);
        // Waits until the editor holds the answer's current text, so the appended text below
        // starts from it.
        TestWait.until(() -> editor.getText().toString().equals(old.content));

        typeAndSend(old.content + " Cutting them releases a gas that makes eyes water.");

        TestWait.until(() -> server.store.answers.get(old.id).content.contains("makes eyes water"));
        // An edit changes the stored answer in place: the question still has its one answer.
        assertEquals(1, question.answerIds.size());
        TestWait.until(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return controller.get().isFinishing();
        });
        // the editor opens the answer's page again, which shows the edit
        ActivityController<NewAnswerDetailActivity> edited = Robolectric.buildActivity(NewAnswerDetailActivity.class,
                routed(shadowOf(controller.get()).getNextStartedActivity())).setup();
        View root = edited.get().getWindow().getDecorView();
        // The wait gives no verdict; the assertion after it reports a page that never showed the
        // edit.
        TestWait.idleUntil(() -> loadedPage(root) != null && loadedPage(root).contains("makes eyes water"));
        assertTrue(loadedPage(root).contains("makes eyes water"));
        edited.pause().stop().destroy();
        page.pause().stop().destroy();
    }

    @Test
    public void anEmptyAnswerCannotBeSent() throws Exception {
        openEditor();
        ((EditText) controller.get().findViewById(R.id.editor_textview)).setText("");
        // Lets the editor react to the cleared text before the button is checked.
        ShadowLooper.idleMainLooper();

        assertFalse(controller.get().getTitleBar().rightBtn.isEnabled());
    }

    private void openEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // the question's post_answer_url as the server sends it, through the scheme router
        Intent intent = SmartRouter.buildRoute(app, "sslocal://answer_editor?qid=" + question.id)
                .withParam("uri_host", "answer_editor").buildIntent();
        // The router must resolve the link to the editor; a failure here points at the routing,
        // not the editor.
        assertEquals(AnswerEditorActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(AnswerEditorActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    // the page the scheme activity opens for the link the app starts it with
    private static Intent routed(Intent link) {
        // Only created, never started or resumed; the intent it started is read from its shadow,
        // null if it started none.
        return shadowOf(Robolectric.buildActivity(AdsAppActivity.class, link).create().get()).getNextStartedActivity();
    }

    private static boolean shows(View view, String text) {
        // Only shown text views count, and any that contains the text matches, so a longer row
        // text holding it is enough.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof check in the loop's condition skips the loop for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    // the answers the list's rows on the screen show, top to bottom
    private static List<String> answersShown(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order is not taken as screen order; sorting by each row's top gives the rows top
        // to bottom.
        rows.sort(Comparator.comparingInt(View::getTop));
        List<String> answers = new ArrayList<>();
        for (View row : rows) {
            TextView answer = row.findViewById(R.id.abstract_text);
            // Rows without a shown abstract text, such as a header or the loading footer, add
            // nothing.
            if (answer != null && answer.isShown()) {
                answers.add(answer.getText().toString());
            }
        }
        return answers;
    }

    // the HTML the answer's web view was given, or null before it got one
    private static String loadedPage(View view) {
        if (view instanceof WebView) {
            // Null while loadDataWithBaseURL has not been called; the first web view found depth
            // first decides.
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return data != null ? data.data : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String page = loadedPage(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    private void typeAndSend(String text) {
        ((EditText) controller.get().findViewById(R.id.editor_textview)).setText(text);
        // Runs the editor's reaction to the new text, which decides whether the send button is
        // enabled, before the tap.
        ShadowLooper.idleMainLooper();
        TestClicks.tap(controller.get().getTitleBar().rightBtn);
        // Runs what the tap posted, so the request is on its way when the caller starts waiting.
        ShadowLooper.idleMainLooper();
    }
}
