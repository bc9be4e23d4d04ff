/*
 * Tests the comment box that the answer page's toolbar opens: posting, blank text, the mention and
 * emoji buttons, sending with no network and answers whose comments are banned. open routes an
 * answer_detail link through SmartRouter into NewAnswerDetailActivity and idles until the page is
 * loaded, the digg/bury action shows and two fragments exist. write taps the toolbar entry, takes
 * the latest dialog as the box and types into it. openAndComment then taps send and waits until
 * the comment is both in the server's store and shown in the window.
 */
package com.ss.android.wenda.detail.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Shapes;
import standin.StandInServer;
import standin.Store;

/**
 * "Write a comment" in the answer page's toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AnswerCommentTest {
    private StandInServer server;
    /**
     * Set by open; tearDown ends this activity.
     */
    private ActivityController<NewAnswerDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // SpipeData is one shared instance, so the login flag is cleared to keep it out of the
        // next test.
        SpipeData.getInstance().setLoggedIn(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    @Test
    public void aCommentWrittenOnTheAnswerIsPostedAndTopsItsList() throws Exception {
        Store.User viewer = server.store.addUser("Dora", "");
        // the session a login leaves on the account domain
        TestLogin.session(server, "https://i.api.example/", viewer);
        Store.Answer answer = server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0));
        View root = openAndComment(answer, "Clear and short, thanks");

        List<Store.Comment> comments = server.store.commentsOf(answer.id);
        // Exactly one comment must be stored, with the typed text and the viewer as author, shown
        // in the window and announced by the success toast.
        assertEquals(1, comments.size());
        assertEquals("Clear and short, thanks", comments.get(0).text);
        assertEquals(viewer.id, comments.get(0).userId);
        assertNotNull(find(root, "Clear and short, thanks"));
        assertEquals(controller.get().getString(R.string.write_comment_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentOnTheFirstOfTwoAnswersShowsWhenTheCommentListsFailedToLoad() throws Exception {
        TestLogin.session(server, "https://i.api.example/", server.store.addUser("Dora", ""));
        // Every tab_comments request gets error code 1 with the tips "busy", so the comment lists
        // fail to load and the new comment has to show anyway.
        server.route("/article/v3/tab_comments/", request -> Shapes.error(1, "busy"));
        Store.Answer first = server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0));
        // the pager holds both answers' pages, each told of the comment
        View root = openAndComment(first, "Which flour works best?");

        assertEquals(1, server.store.commentsOf(first.id).size());
        assertNotNull(find(root, "Which flour works best?"));
        // Two fragments, one for each answer's page.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void blankTextCannotBeSent() throws Exception {
        TestLogin.session(server, "https://i.api.example/", server.store.addUser("Dora", ""));
        Store.Answer answer = server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0));
        open(answer);

        // Three spaces count as blank, so the send button stays disabled.
        TextView send = write("   ").findViewById(R.id.publish_btn);
        assertFalse(send.isEnabled());
        // and looks so: not in the colour it has when it can be pressed
        assertNotEquals(send.getTextColors().getDefaultColor(), send.getCurrentTextColor());
    }

    @Test
    public void theBoxsMentionAndEmojiButtonsShowAndTheEmojiOneOpensTheBoard() throws Exception {
        // No login here; the box's mention and emoji buttons must still show.
        open(server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0)));
        Dialog box = write("Ask ");
        assertNotNull(((ImageView) box.findViewById(R.id.send_post_at_icon)).getDrawable());
        ImageView emoji = (ImageView) box.findViewById(R.id.send_post_emoji_icon);
        assertNotNull(emoji.getDrawable());

        // Idling the main looper lets the emoji board show after the tap.
        TestClicks.tap(emoji);
        ShadowLooper.idleMainLooper();
        assertTrue(box.findViewById(R.id.board_emoji).isShown());
        // and the button back to the keyboard shows in its place
        ImageView keyboard = (ImageView) box.findViewById(R.id.ime_button);
        assertTrue(keyboard.isShown() && keyboard.getDrawable() != null);
    }

    @Test
    public void withoutNetworkTheCommentIsNotSentAndStaysInTheBox() throws Exception {
        TestLogin.session(server, "https://i.api.example/", server.store.addUser("Dora", ""));
        Store.Answer answer = server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0));
        open(answer);
        Dialog dialog = write("Clear and short, thanks");
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes only after the text is typed, so the send is the first step to meet no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestClicks.tap(dialog.findViewById(R.id.publish_btn));
        ShadowLooper.idleMainLooper();

        // Expects the network error toast, the box still showing and nothing stored on the server.
        assertEquals(controller.get().getString(R.string.network_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(server.store.commentsOf(answer.id).isEmpty());
    }

    @Test
    public void writingOnABannedAnswerSaysItsCommentsAreClosed() throws Exception {
        Store.Answer answer = server.store.answers.get(TestServer.question(server, "Why does bread").answerIds.get(0));
        // The flag is set before the page opens, so the page loads with comments banned.
        answer.commentsBanned = true;
        open(answer);

        TestClicks.tap(controller.get().findViewById(R.id.write_comment_tv));
        // Tapping the write entry must show the banned-comment hint as a toast.
        assertEquals(controller.get().getString(R.string.wenda_baned_comment_hint), ShadowToast.getTextOfLatestToast());
    }

    // the answer page as its link opens it, and a comment written in its toolbar and sent
    private View openAndComment(Store.Answer answer, String text) throws Exception {
        View root = open(answer);
        TestClicks.tap(write(text).findViewById(R.id.publish_btn));
        // Waits for both the server's store and the window, so callers may assert on either.
        TestWait.idleUntil(() -> !server.store.commentsOf(answer.id).isEmpty() && find(root, text) != null);
        return root;
    }

    private View open(Store.Answer answer) throws Exception {
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(),
                "sslocal://answer_detail?ansid=" + answer.id).withParam("uri_host", "answer_detail").buildIntent();
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // the toolbar is bound once the answer's info is in
        TestWait.idleUntil(() -> hasPage(root) && root.findViewById(R.id.action_digg_bury).isShown()
                && controller.get().getSupportFragmentManager().getFragments().size() == 2);
        return root;
    }

    // the comment box the toolbar's "write a comment" opens, the text typed in
    private Dialog write(String text) {
        TestClicks.tap(controller.get().findViewById(R.id.write_comment_tv));
        // The latest dialog is taken as the comment box that the tap opened; the text is set
        // directly, not typed key by key.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText(text);
        return dialog;
    }

    // the answer's web view has been given its page
    private static boolean hasPage(View view) {
        // True once any WebView has been given data through loadDataWithBaseURL.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static TextView find(View view, String text) {
        // Matches only a shown TextView whose text, as a String, equals the given text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
