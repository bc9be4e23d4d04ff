/*
 * Tests the activity detail fragment, which shows a post with digg, forward and comment tabs,
 * against a test server whose store is seeded before the page opens and read afterwards. Each test
 * opens the page the way its link does, through the scheme activity to WDRootActivity, and reads
 * what is on screen by gathering the text of every visible TextView. The tests cover the post's
 * text and a digg reaching the server, a seeded share in the forward tab, posting and deleting a
 * comment, and the tab labels when comments fail to load. storedDiggs asks the server over HTTP
 * instead of reading the store, and tearDown destroys the activity that open last built.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.dynamicdetail.view.item.DynamicCommentItemView;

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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class DynamicDetailFragmentTest {
    private StandInServer server;
    /**
     * Set by open each time it builds a page, so tearDown destroys the most recent one.
     */
    private ActivityController<WDRootActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        TestLogin.reset();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    @Test
    public void anActivityPageShowsThePostAndItsDiggReachesTheServer() throws Exception {
        // the activity of Alice answering the Moon question
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        // The answer's author and question title are the texts the page must show for this post.
        String author = server.store.users.get(answer.userId).name;
        String title = server.store.questions.get(answer.questionId).title;

        DynamicDetailFragment fragment = open(answer.id);
        View root = fragment.getView();
        // the digg tab has loaded its (empty) list too, so its counts no longer overwrite the tap's
        String noDiggs = fragment.getString(R.string.dynamic_tab_digg_no_data);
        // Both texts must be present together; the title alone shows only that the post has
        // loaded.
        TestWait.idleUntil(() -> texts(root).contains(title) && texts(root).contains(noDiggs));

        assertTrue(texts(root).contains(author));
        assertTrue(texts(root).contains(title));
        assertTrue(texts(root).contains(noDiggs));

        TestClicks.tap(root.findViewById(R.id.digg_view));
        String id = answer.id;
        // Polls the server's own report of the count, so the test passes only once the digg
        // request has been handled.
        TestWait.idleUntil(() -> storedDiggs(id) > 0);
        // One tap must give exactly one digg, whether the server counted it as a user's or an
        // anonymous digg.
        assertEquals(1, storedDiggs(id));
        // The digg tab's label must show the same count, read as the digits in its text.
        assertEquals(1, diggCount(root));
    }

    @Test
    public void theForwardTabListsTheRepostsOfTheActivity() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        Store.User reader = server.store.addUser("Reader", "");
        // Seeds a repost of the answer with a comment, by a second user, before the page opens, so
        // the forward tab's first load should list it with that user's name.
        server.store.addShare(reader.id, answer.id, "", "Worth reading before tonight", "");
        DynamicDetailFragment fragment = open(answer.id);
        TestWait.idleUntil(() -> texts(fragment.getView()).contains("Worth reading before tonight"));

        assertTrue(texts(fragment.getView()).contains("Worth reading before tonight"));
        assertTrue(texts(fragment.getView()).contains("Reader"));
    }

    @Test
    public void aCommentJustPostedShowsItsTimeAndItsWriterCanDeleteIt() throws Exception {
        // Logs in before posting, so the comment belongs to this user and the row offers a delete.
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        DynamicDetailFragment fragment = open(answer.id);
        View root = fragment.getView();
        TestWait.idleUntil(() -> texts(root).contains(server.store.questions.get(answer.questionId).title));

        TestClicks.tap(root.findViewById(R.id.write_comment_tv));
        // The write-comment tap shows the comment box as the latest dialog; its text field is
        // filled and its publish button sends the comment.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.ss_share_text)).setText("Closer than it looks");
        TestClicks.tap(box.findViewById(R.id.publish_btn));
        // Waits for the first comment row to appear anywhere in the page's view tree.
        TestWait.idleUntil(() -> TestClicks.find(root, DynamicCommentItemView.class) != null);
        DynamicCommentItemView row = TestClicks.find(root, DynamicCommentItemView.class);
        assertEquals(viewer.id, server.store.commentsOf(answer.id).get(0).userId);
        // A comment just posted must show a non-empty time text.
        assertFalse(((TextView) row.findViewById(R.id.time_tv)).getText().toString().isEmpty());

        TestClicks.tap(row.findViewById(R.id.delete));
        // Deleting asks for confirmation; the positive button confirms, and the store must then
        // hold no comment for the answer.
        TestClicks.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        TestWait.idleUntil(() -> server.store.commentsOf(answer.id).isEmpty());
        assertTrue(server.store.commentsOf(answer.id).isEmpty());
    }

    @Test
    public void theTabsKeepTheirLabelsWhenTheCommentsFailToLoad() throws Exception {
        // Every request to the comments path now throws, so the page gets no comments and must
        // show its network error text.
        server.route("/article/v2/tab_comments/", request -> { throw new java.io.IOException("busy"); });
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        DynamicDetailFragment fragment = open(answer.id);
        View root = fragment.getView();
        String noDiggs = fragment.getString(R.string.dynamic_tab_digg_no_data);
        String failed = fragment.getString(R.string.network_error_text);
        TestWait.idleUntil(() -> texts(root).contains(noDiggs) && texts(root).contains(failed));

        // The comment tab's label must still be the plain comment string, with no count.
        assertEquals(fragment.getString(R.string.comment),
                ((TextView) root.findViewById(R.id.comment_count)).getText().toString());
    }

    // the activity's link, as its card and the forward list open it, through the scheme activity to WDRootActivity
    private DynamicDetailFragment open(String dongtaiId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://dongtai_detail_new?dongtai_id=" + dongtaiId));
        Intent page = shadowOf(Robolectric.buildActivity(AdsAppActivity.class, link).create().get()).getNextStartedActivity();
        // Asserts that the scheme activity hands the link to WDRootActivity before building that
        // activity, whose primary container holds the fragment.
        assertEquals(WDRootActivity.class.getName(), page.getComponent().getClassName());
        controller = Robolectric.buildActivity(WDRootActivity.class, page).setup();
        return (DynamicDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
    }

    // the activity's diggs as the server now reports them (a visitor's digg counts as anonymous)
    private int storedDiggs(String dongtaiId) throws Exception {
        // Requests the same detail path the app uses, from the test's own server, and reads
        // data.dongtai from the JSON reply.
        java.net.URL url = new java.net.URL(server.url() + "/wendaapp/v2/dongtai/detail/?dongtai_id=" + dongtaiId);
        try (java.io.InputStream in = url.openStream()) {
            com.google.gson.JsonObject dongtai = new com.google.gson.JsonParser()
                    .parse(new java.io.InputStreamReader(in, "UTF-8")).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("dongtai");
            // The total is the user diggs plus the anonymous diggs, e.g. 0 + 1 = 1 after a
            // visitor's digg; a reply without either field makes the call throw.
            return dongtai.get("user_digg_count").getAsInt() + dongtai.get("anonymous_digg_count").getAsInt();
        }
    }

    // the digg tab's label reads "Likes N" once the activity has N diggs
    private static int diggCount(View root) {
        String label = ((TextView) root.findViewById(R.id.digg_count)).getText().toString();
        // Removes every non-digit, so "Likes 12" gives 12; a label with no digits gives 0, and
        // digits from different places in the label join into one number.
        String digits = label.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static List<String> texts(View view) {
        // Collects texts depth first, in view-tree order.
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
