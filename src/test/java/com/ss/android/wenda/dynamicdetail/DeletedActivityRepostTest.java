/*
 * Opens two activity detail pages through the app's scheme activity. The first uses id "0", whose
 * page must show the content-deleted tip. The second is for an answer posted by the test. The
 * logged-in user reposts from the second page through the forward button and the repost dialog.
 * The test then checks that the second page's forward count reads one, that the store records the
 * repost under that user, and that the first page is neither finishing nor changed. setUp starts
 * the server before any tap, and tearDown clears the login before stopping the server.
 */
package com.ss.android.wenda.dynamicdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

/**
 * J19: a repost from one activity page while another page, of a deleted activity, stays open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class DeletedActivityRepostTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
    }

    @After
    public void tearDown() throws Exception {
        TestLogin.reset();
        TestServer.stop(server);
    }

    @Test
    public void aRepostFromAnotherPagePassesTheDeletedActivitysPage() throws Exception {
        Store.User me = TestLogin.logIn(server, "Dora");
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        // The deleted activity's page is opened first, so it is already behind the answer's page
        // when the repost goes through.
        Activity deleted = open("0");
        String deletedTip = deleted.getString(R.string.content_deleted_tip);
        TestWait.until(() -> TestClicks.shows(deleted.getWindow().getDecorView(), deletedTip));
        Activity page = open(answer.id);
        // The question's title is what shows that the answer's page has loaded, so the forward
        // button is checked only after it appears.
        String title = server.store.questions.get(answer.questionId).title;
        TestWait.until(() -> TestClicks.shows(page.getWindow().getDecorView(), title));
        View forward = page.findViewById(R.id.forward_view);
        assertTrue(forward.isShown());

        TestClicks.tap(forward);
        // The forward tap shows the repost bar in a dialog; its right button sends the repost.
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.repost_root);
        TestClicks.tap(bar.findViewById(R.id.right_btn));
        // the reply's repost event has reached the pages: this one counts it
        String counted = page.getString(R.string.forward_with_count, "1");
        TextView forwards = page.findViewById(R.id.forward_count);
        TestWait.until(() -> counted.contentEquals(forwards.getText()));

        // The first stored repost of the answer must belong to the logged-in user.
        assertEquals(me.id, server.store.repostsOf(answer.id).get(0).userId);
        // The deleted page must still be open and still show its tip after the repost event
        // reaches it.
        assertFalse(deleted.isFinishing());
        assertTrue(TestClicks.shows(deleted.getWindow().getDecorView(), deletedTip));
    }

    // sslocal://dongtai_detail_new?dongtai_id=... through the app's scheme activity
    private static Activity open(String dongtaiId) {
        // The scheme activity is only created, which is enough for it to start the next activity;
        // that started intent is then used to build and fully set up WDRootActivity.
        Uri link = Uri.parse("sslocal://dongtai_detail_new?dongtai_id=" + dongtaiId);
        AdsAppActivity scheme = Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, link)).create().get();
        return Robolectric.buildActivity(WDRootActivity.class, shadowOf(scheme).getNextStartedActivity()).setup().get();
    }

}
