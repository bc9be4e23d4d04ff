/*
 * Opens the comment detail page through the app's scheme link and drives it against a local test
 * server. It covers replies shown and written, deleting one's own reply, liking and unliking,
 * keeping an unsent draft, and the likers page. setUp logs in a viewer and adds a top-level
 * comment by the store's first user on its first answer. Each test seeds replies or likers before
 * open(), reads the page by searching visible text, and then checks both the screen and the store.
 * waitFor moves the main looper's clock on with each poll, since parts of the page appear only
 * after delayed messages.
 */
package com.ss.android.comment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.comment.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/**
 * A tap on a comment of an answer opens sslocal://comment_detail: the comment with its replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class CommentDetailActivityTest {
    private StandInServer server;
    private ActivityController<CommentDetailActivity> controller;
    private Store.User viewer;
    private Store.User writer;
    private Store.Comment comment;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        viewer = TestLogin.logIn(server, "Dora");
        Store.Answer answer = server.store.answers.values().iterator().next();
        writer = server.store.users.values().iterator().next();
        // The comment every test opens; replies are added with its id as their parent, and their
        // ids collect in its replyIds.
        comment = server.store.addComment(writer.id, answer.id, null, "Nice answer", "", "");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestLogin.reset();
        TestServer.stop(server);
    }

    @Test
    public void aReplyWrittenOnTheDetailPageLandsUnderItsComment() throws Exception {
        server.store.addComment(writer.id, comment.groupId, comment.id, "Glad it helped", "", "");
        View root = open();
        waitFor(() -> find(root, "Glad it helped") != null && find(root, "Nice answer") != null);
        assertNotNull(find(root, "Nice answer"));
        assertNotNull(find(root, "Glad it helped"));

        TestClicks.tap(root.findViewById(R.id.write_comment_tv));
        // Tapping the write box opens the reply dialog, which getLatestDialog then returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText("Me too");
        TestClicks.tap(dialog.findViewById(R.id.publish_btn));
        // The seeded reply comes first, so the new one is at index 1 of replyIds.
        waitFor(() -> comment.replyIds.size() == 2 && find(root, "Me too") != null);

        assertEquals(2, comment.replyIds.size());
        Store.Comment reply = server.store.comments.get(comment.replyIds.get(1));
        assertEquals("Me too", reply.text);
        assertEquals(viewer.id, reply.userId);
        assertNotNull(find(root, "Me too"));
    }

    @Test
    public void deletingOnesOwnReplyRemovesItFromTheList() throws Exception {
        Store.Comment mine = server.store.addComment(viewer.id, comment.groupId, comment.id, "Wrong thread", "", "");
        View root = open();
        waitFor(() -> find(root, "Wrong thread") != null);
        // Climbs from the reply's text to the nearest ancestor that holds a delete button, so the
        // button tapped is the one in this reply's row.
        View row = rowOf(find(root, "Wrong thread"), R.id.delete);

        TestClicks.tap(row.findViewById(R.id.delete));
        TestClicks.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> find(root, "Wrong thread") == null);

        assertNull(find(root, "Wrong thread"));
        // Deleting removes the reply from the store and takes its id out of the parent's replyIds.
        assertFalse(server.store.comments.containsKey(mine.id));
        assertTrue(comment.replyIds.isEmpty());
    }

    @Test
    public void aSecondLikeOfTheCommentTakesTheFirstBack() throws Exception {
        View root = open();
        // the likers' page joins the comment's once the drawer is open
        ViewGroup pager = (ViewGroup) root.findViewById(R.id.view_pager);
        waitFor(() -> find(root, "Nice answer") != null && pager.getChildCount() == 2);
        // The comment's header row is the nearest ancestor of its text that also holds the like
        // count.
        View header = rowOf(find(root, "Nice answer"), R.id.comment_digg_count);
        View digg = header.findViewById(R.id.digg_layout);
        TextView count = (TextView) header.findViewById(R.id.comment_digg_count);

        TestClicks.tap(digg);
        waitFor(() -> comment.diggUserIds.contains(viewer.id));
        assertTrue(comment.diggUserIds.contains(viewer.id));
        assertTrue(digg.isSelected());
        // After one like the count shows 1; after the second tap no likers are left and the count
        // is hidden.
        assertTrue(count.isShown() && count.getText().toString().contains("1"));

        TestClicks.tap(digg);
        waitFor(() -> comment.diggUserIds.isEmpty());
        assertTrue(comment.diggUserIds.isEmpty());
        assertFalse(digg.isSelected());
        assertFalse(count.isShown());
    }

    @Test
    public void aReplyBegunAfterOneWasSentIsKeptWhenTheBoxIsClosed() throws Exception {
        View root = open();
        ViewGroup pager = (ViewGroup) root.findViewById(R.id.view_pager);
        waitFor(() -> find(root, "Nice answer") != null && pager.getChildCount() == 2);
        TestClicks.tap(root.findViewById(R.id.write_comment_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText("Me too");
        TestClicks.tap(dialog.findViewById(R.id.publish_btn));
        // Sending closes the dialog, so the wait covers both the stored reply and the dialog being
        // gone.
        waitFor(() -> comment.replyIds.size() == 1 && !dialog.isShowing());

        TestClicks.tap(root.findViewById(R.id.write_comment_tv));
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText("And one more thing");
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        TestClicks.tap(root.findViewById(R.id.write_comment_tv));
        // Back closed the box without sending: the draft is still in the field and only the first
        // reply is stored.
        assertEquals("And one more thing", ((EditText) dialog.findViewById(R.id.ss_share_text)).getText().toString());
        assertEquals(1, comment.replyIds.size());
    }

    @Test
    public void theLikersPageShowsEachLikersIntro() throws Exception {
        Store.User liker = server.store.addUser("Ella", "Beekeeper");
        // The liker is added to the store before the page opens, so the page loads it with the
        // comment.
        comment.diggUserIds.add(liker.id);
        View root = open();
        ViewGroup pager = (ViewGroup) root.findViewById(R.id.view_pager);
        waitFor(() -> find(root, "Nice answer") != null && pager.getChildCount() == 2);
        View header = rowOf(find(root, "Nice answer"), R.id.comment_digg_count);

        TestClicks.tap(header.findViewById(R.id.comment_digg_count));
        waitFor(() -> find(root, "Ella") != null && find(root, "Beekeeper") != null);

        // Tapping the count switches the pager to page 1, the likers' page.
        assertEquals(1, ((ViewPager) pager).getCurrentItem());
        assertNotNull(find(root, "Ella"));
        assertNotNull(find(root, "Beekeeper"));
    }

    // the link a comment of the answer page opens, through the app's scheme activity
    private View open() throws Exception {
        // The link names the comment and its writer, as a comment on the answer page does.
        Uri link = Uri.parse("sslocal://comment_detail?comment_id=" + comment.id + "&to_user_id=" + writer.id);
        AdsAppActivity scheme = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).create().get();
        // The scheme activity is only created; the intent it starts is checked to target
        // CommentDetailActivity and is then used to build it.
        Intent started = shadowOf(scheme).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(CommentDetailActivity.class, started).setup();
        return controller.get().getWindow().getDecorView();
    }

    /**
     * Returns the view itself or its nearest ancestor whose subtree contains a view with the given
     * id.
     */
    private static View rowOf(View view, int id) {
        View row = view;
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly; null when
     * none is found, which the tests use to check that a row has gone.
     */
    private static TextView find(View view, String text) {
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

    // the page's clock moves on with the wait (the drawer opens 300 ms after the page starts)
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
