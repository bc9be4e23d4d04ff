/*
 * Tests reposting an answer from its question page. A link opens AnswerListActivity, the forward
 * panel's repost bar starts RepostActivity, and typing "@" or "#" in the editor starts
 * MentionActivity to pick a user or a topic. Each activity is built by hand from the intent the
 * previous one started, because Robolectric only records started intents. Sent reposts are checked
 * in the local server's store, including the rich-span JSON that links a mention or topic.
 * sendOffline redirects the wenda.server property to make a send fail, and waitFor polls in both
 * looper time and real time so background replies can land.
 */
package com.ss.android.wenda.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.contact.app.MentionActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.list.AnswerListActivity;
import com.ss.android.wenda.repost.activity.RepostActivity;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

/**
 * J19: forward an answer from the question page's repost bar, mention a user with "@" or a topic with "#", post the
 * repost (also as a comment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class RepostJobTest {
    /**
     * Started per test through TestServer, which also supplies the answer each test reposts.
     */
    private StandInServer server;
    /**
     * The question page's controller: openQuestion sets it, openEditor reads the intents it
     * started, and tearDown destroys it.
     */
    private ActivityController<AnswerListActivity> page;

    @Before
    public void setUp() throws Exception {
        TestServer.resetActivityStack();
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // lets the click throttle's queued reset run
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Guarded for a test that fails before openQuestion has run.
        if (page != null) {
            page.pause().stop().destroy();
        }
        TestLogin.reset();
        TestServer.stop(server);
    }

    @Test
    public void forwardAnAnswerMentioningAUser() throws Exception {
        Store.User me = TestLogin.logIn(server, "Dora");
        Store.User friend = server.store.addUser("Milo", "Astronomer");
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        View root = openQuestion(answer);
        // editors opened and closed before (a draft discarded when leaving): none of them takes the mention picked later
        for (int i = 0; i < 2; i++) {
            ActivityController<RepostActivity> closed = openEditor(root);
            ((EditText) closed.get().findViewById(R.id.content_input_et)).getText().append("Draft");
            TestClicks.tap(closed.get().findViewById(R.id.title_bar).findViewById(R.id.left_btn));
            // Discard in the leave dialog closes the editor without keeping the draft.
            TestClicks.tap(TestClicks.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Discard"));
            ShadowLooper.idleMainLooper();
            assertTrue(closed.get().isFinishing());
            closed.pause().stop().destroy();
        }
        RepostActivity repost = openEditor(root).get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);
        input.getText().append("Ask ");
        // The cursor goes to the end, so the "@" lands at the caret as a typed character would.
        input.setSelection(input.length());
        input.getText().append("@");

        // Typing "@" starts MentionActivity; only its intent is recorded, so the test builds that
        // activity from it.
        Intent toMention = shadowOf(repost).getNextStartedActivity();
        assertEquals(MentionActivity.class.getName(), toMention.getComponent().getClassName());
        MentionActivity mention = Robolectric.buildActivity(MentionActivity.class, toMention).setup().get();
        ((EditText) mention.findViewById(R.id.mention_search)).setText("mil");
        RecyclerView list = (RecyclerView) mention.findViewById(R.id.mention_list);
        // Searching "mil" must narrow the list to a single row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Milo", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // Advances a second before the tap, letting queued click-throttle work from earlier taps
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestClicks.tap(list.getChildAt(0));
        ShadowLooper.idleMainLooper();

        assertTrue(mention.isFinishing());
        // The pick inserts the name after "@", followed by a trailing space.
        assertEquals("Ask @Milo ", input.getText().toString());

        CheckBox alsoComment = (CheckBox) repost.findViewById(R.id.repost_comment_checkbox);
        // Posting as a comment is shown and checked from the start, so the send below also posts a
        // comment.
        assertTrue(alsoComment.isShown() && alsoComment.isChecked());
        TestClicks.tap(repost.findViewById(R.id.title_bar).findViewById(R.id.right_btn));
        // Done once the server holds a repost of the answer and the editor has finished.
        waitFor(() -> !server.store.repostsOf(answer.id).isEmpty() && repost.isFinishing());
        // posted also as a comment: the answer's comment count on the question page counts it
        TextView comments = (TextView) root.findViewById(R.id.comment_tv);
        waitFor(() -> "1".contentEquals(comments.getText()));
        assertEquals("1", comments.getText().toString());

        // The stored content drops the input's trailing space. The span starts at index 4, right
        // after the four characters of "Ask ", and runs 5 characters, the "@" and the four-letter
        // name, linking to the mentioned user's profile.
        Store.Share kept = server.store.repostsOf(answer.id).get(0);
        assertEquals(me.id, kept.userId);
        assertEquals("Ask @Milo", kept.content);
        assertTrue(kept.richSpan.contains("\"link\":\"sslocal://profile?uid=" + friend.id + "\",\"length\":5,\"start\":4"));
        assertEquals(repost.getString(R.string.repost_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserFoundOnTheMentionPageShowsTheirFollowers() throws Exception {
        TestLogin.logIn(server, "Dora");
        Store.User milo = server.store.addUser("Milo", "Astronomer");
        // A second user, who will follow the first so that the follower label shows a count of
        // one.
        Store.User fan = server.store.addUser("Fan", "");
        ActivityController<RepostActivity> editor = openEditor(openQuestion(TestServer.answerTo(server, "How far away is the Moon")));
        RepostActivity repost = editor.get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);
        input.setSelection(input.length());
        input.getText().append("@");
        ActivityController<MentionActivity> users = Robolectric.buildActivity(MentionActivity.class,
                shadowOf(repost).getNextStartedActivity()).setup();
        MentionActivity mention = users.get();
        RecyclerView list = (RecyclerView) mention.findViewById(R.id.mention_list);
        // everyone listed, no one followed yet
        waitFor(() -> TestClicks.withText(list, "Fan") != null);

        // then Milo gains a follower, and the search finds him
        server.store.followsOf(fan.id).add(milo.id);
        ((EditText) mention.findViewById(R.id.mention_search)).setText("mil");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Milo", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // The found row must show the one-follower label.
        assertTrue(TestClicks.shows(list.getChildAt(0), "1粉丝"));
        users.pause().stop().destroy();
        editor.pause().stop().destroy();
    }

    @Test
    public void forwardAnAnswerWithATopic() throws Exception {
        TestLogin.logIn(server, "Dora");
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        View root = openQuestion(answer);
        ActivityController<RepostActivity> editor = openEditor(root);
        RepostActivity repost = editor.get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);
        // Leaves the editor holding "Tonight #Science# ": the picked topic is wrapped in "#" on
        // both sides and followed by a space.
        typeWithATopic(repost, input, "Tonight ");
        assertEquals("Tonight #Science# ", input.getText().toString());
        // leaving asks first; keeping the draft stays with it
        TestClicks.tap(repost.findViewById(R.id.title_bar).findViewById(R.id.left_btn));
        TestClicks.tap(TestClicks.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Keep editing"));
        ShadowLooper.idleMainLooper();
        // Keep editing leaves the editor open with its text unchanged.
        assertTrue(!repost.isFinishing() && "Tonight #Science# ".equals(input.getText().toString()));

        TestClicks.tap(repost.findViewById(R.id.title_bar).findViewById(R.id.right_btn));
        waitFor(() -> !server.store.repostsOf(answer.id).isEmpty());
        // The topic's span links to its concern page by id.
        assertTrue(server.store.repostsOf(answer.id).get(0).richSpan.contains("\"link\":\"sslocal://concern?concern_id=6001\""));
        editor.pause().stop().destroy();
    }

    @Test
    public void topicsAreListedWhenImagesLoadOnlyFromTheCacheOnMobileData() throws Exception {
        // the server asks for no image downloads over mobile data, the connection here
        server.store.defaultSettings.addProperty("flow_mode", 2);
        TestLogin.logIn(server, "Dora");
        TestServer.launchApp();
        ActivityController<RepostActivity> editor = openEditor(openQuestion(TestServer.answerTo(server, "How far away is the Moon")));
        EditText input = (EditText) editor.get().findViewById(R.id.content_input_et);
        // The topic list must still fill and the pick must still insert the topic under this image
        // setting.
        typeWithATopic(editor.get(), input, "Tonight ");
        assertEquals("Tonight #Science# ", input.getText().toString());
        editor.pause().stop().destroy();
    }

    @Test
    public void theBackKeyAsksBeforeTheTextIsThrownAway() throws Exception {
        ActivityController<RepostActivity> editor = openEditorWithText();
        RepostActivity repost = editor.get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);

        // The back key must raise the same discard question as the title bar's back button, not
        // close the editor.
        repost.onBackPressed();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && TestClicks.shows(ask.getWindow().getDecorView(), "Discard this repost?"));
        TestClicks.tap(TestClicks.withText(ask.getWindow().getDecorView(), "Keep editing"));
        ShadowLooper.idleMainLooper();
        assertTrue(!repost.isFinishing() && "Worth a read".equals(input.getText().toString()));
        editor.pause().stop().destroy();
    }

    @Test
    public void aRepostThatCannotBeSentKeepsItsText() throws Exception {
        ActivityController<RepostActivity> editor = openEditorWithText();
        RepostActivity repost = editor.get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);

        // The failure toast shows while the editor stays open with its text, so the repost can be
        // sent again.
        sendOffline(repost);
        assertEquals(repost.getString(R.string.repost_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(!repost.isFinishing() && "Worth a read".equals(input.getText().toString()));
        editor.pause().stop().destroy();
    }

    @Test
    public void aTopicAfterLeadingBlanksKeepsItsPlaceWhenSentAgain() throws Exception {
        TestLogin.logIn(server, "Dora");
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        ActivityController<RepostActivity> editor = openEditor(openQuestion(answer));
        RepostActivity repost = editor.get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);
        // Two leading blanks come before the text.
        typeWithATopic(repost, input, "  Tonight ");

        // sendOffline overwrites the server property, so its value is saved here and put back for
        // the second send.
        String serverUrl = System.getProperty("wenda.server");
        sendOffline(repost);
        System.setProperty("wenda.server", serverUrl);
        // Advances a second before tapping send again, so queued work from the first tap has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestClicks.tap(repost.findViewById(R.id.title_bar).findViewById(R.id.right_btn));
        waitFor(() -> !server.store.repostsOf(answer.id).isEmpty());

        Store.Share kept = server.store.repostsOf(answer.id).get(0);
        // Leading blanks are trimmed from the content, so "  Tonight #Science# " is stored as
        // "Tonight #Science#". The topic therefore starts at index 8, the length of "Tonight ",
        // not at 10 as in the raw text; the span must follow the trim.
        assertEquals("Tonight #Science#", kept.content);
        assertTrue(kept.richSpan, kept.richSpan.contains("\"start\":8"));
        editor.pause().stop().destroy();
    }

    @Test
    public void theForwardPanelsRepostBarSaysItReposts() throws Exception {
        TestLogin.logIn(server, "Dora");
        View root = openQuestion(TestServer.answerTo(server, "How far away is the Moon"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestClicks.tap(TestClicks.withText(root, "Repost"));
        ShadowLooper.idleMainLooper();

        // the whole bar opens the repost editor, so its left word is no "Cancel"
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.repost_root);
        assertTrue(TestClicks.shows(bar, "Repost") && !TestClicks.shows(bar, "Cancel"));
    }

    // the answer's question page, from its link, with the forward button under the answer
    private View openQuestion(Store.Answer answer) throws Exception {
        // The sslocal link goes to AdsAppActivity, which routes it; the intent that activity
        // starts is what opens AnswerListActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://wenda_list?qid=" + answer.questionId));
        page = Robolectric.buildActivity(AnswerListActivity.class,
                shadowOf(Robolectric.buildActivity(AdsAppActivity.class, link).create().get()).getNextStartedActivity()).setup();
        View root = page.get().getWindow().getDecorView();
        // The question page counts as ready once the forward view under the answer is shown.
        TestWait.until(() -> root.findViewById(R.id.forward_view) != null && root.findViewById(R.id.forward_view).isShown());
        return root;
    }

    private ActivityController<RepostActivity> openEditor(View root) {
        // A second of looper time first, so a queued reset from earlier taps runs before this tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the forward button, by the word it shows beside its art
        TestClicks.tap(TestClicks.withText(root, "Repost"));
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Tapping the panel's repost bar starts RepostActivity from the question page, which is
        // where the intent is then read.
        TestClicks.tap(panel.findViewById(R.id.repost_root));

        Intent toRepost = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), toRepost.getComponent().getClassName());
        return Robolectric.buildActivity(RepostActivity.class, toRepost).setup();
    }

    // Dora's repost editor on an answer, with "Worth a read" typed in
    private ActivityController<RepostActivity> openEditorWithText() throws Exception {
        TestLogin.logIn(server, "Dora");
        ActivityController<RepostActivity> editor = openEditor(openQuestion(TestServer.answerTo(server, "How far away is the Moon")));
        ((EditText) editor.get().findViewById(R.id.content_input_et)).getText().append("Worth a read");
        return editor;
    }

    // types the text and "#", and picks #Science# on the topic page that opens
    private static void typeWithATopic(RepostActivity repost, EditText input, String text) throws Exception {
        input.getText().append(text);
        // Cursor to the end, so the "#" is typed at the caret.
        input.setSelection(input.length());
        input.getText().append("#");
        // the topic page lists the topics to pick
        ActivityController<MentionActivity> topics = Robolectric.buildActivity(MentionActivity.class,
                shadowOf(repost).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) topics.get().findViewById(R.id.mention_list);
        // The topic list loads from the server; once #Science# is listed, the first row is tapped,
        // and callers expect that row to insert #Science#.
        waitFor(() -> TestClicks.withText(list, "#Science#") != null);
        TestClicks.tap(list.getChildAt(0));
        topics.pause().stop().destroy();
    }

    // sends with the connection gone, and waits for the failure's toast
    private static void sendOffline(RepostActivity repost) throws Exception {
        // Redirects the app's requests away from the test server so the send fails; the property
        // stays changed until a caller restores it.
        System.setProperty("wenda.server", "http://127.0.0.1:1");
        TestClicks.tap(repost.findViewById(R.id.title_bar).findViewById(R.id.right_btn));
        waitFor(() -> repost.getString(R.string.repost_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Polls done for up to ten seconds, advancing the main looper 20 ms and sleeping 20 ms of real
     * time each round, so posted tasks and replies from background threads can both arrive. It
     * returns quietly on timeout, so a following assertion or a later step is what fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
