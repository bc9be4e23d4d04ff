/*
 * Tests how a question is shared. The answer list page's more button opens a panel whose system
 * share entry sends the question's link through the platform chooser. Separately,
 * QuestionShareContentBuilder gives each channel its own title, text and target url. question
 * parses a fixed JSON question with Gson and varies only the title. text flattens a built
 * ShareContent into one string, so a channel's whole result is compared in a single assertion.
 */
package com.ss.android.wenda.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.share.common.share.R;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.list.AnswerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class QuestionShareTest {

    private static Question question(String title) {
        // The title is pasted into the JSON as it is, so it must hold no quote or backslash. qid
        // and share_source are both 2001, and share_data carries the title, content and share url
        // that the builder reads.
        return new Gson().fromJson("{\"qid\":\"2001\",\"status\":0,\"share_data\":{\"title\":\"" + title + "\","
                + "\"content\":\"Distances in the solar system\",\"share_url\":\"https://m.example/question/2001/\","
                + "\"share_source\":\"2001\"}}", Question.class);
    }

    private static String text(ShareType.Share channel, Question question) {
        ShareContent content = new QuestionShareContentBuilder(channel, question).build();
        // String concatenation writes a null field as null. For LINK, whose text is the share url
        // and whose target url is unset, this gives title | url | null.
        return content.mTitle + " | " + content.mText + " | " + content.mTargetUrl;
    }

    /**
     * Reads only attached children, so labels follow the row's child order. That lets indexOf on a
     * label give the child index to tap.
     */
    private static List<String> labels(RecyclerView row) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((TextView) row.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return labels;
    }

    @Test
    public void questionPanelSendsTheQuestionLinkToTheSystemShareSheet() throws Exception {
        StandInServer server = TestServer.start();
        try {
            Store.Question moon = TestServer.question(server, "How far away is the Moon");
            Intent toPage = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class).putExtra("qid", moon.id);
            Activity page = Robolectric.buildActivity(AnswerListActivity.class, toPage).setup().get();
            // Waits until the question has loaded from the server and its title view exists before
            // the title bar is used.
            TestWait.until(() -> page.findViewById(com.ss.android.wenda.R.id.question_title) != null);
            // the title bar's more button
            TestClicks.tap(page.findViewById(com.ss.android.wenda.R.id.right_btn));
            ShadowLooper.idleMainLooper();
            // The latest dialog is the share panel, opened by the tap and then shown after the
            // looper idles.
            Dialog panel = ShadowDialog.getLatestDialog();
            RecyclerView row = (RecyclerView) panel.findViewById(R.id.recycler_view);

            // WeChat and QQ are not installed here, and the panel still lists them
            List<String> labels = labels(row);
            // Counts adapter items rather than children, so the check holds even for cells that
            // are not laid out.
            assertEquals(6, row.getAdapter().getItemCount());
            assertEquals(page.getString(R.string.action_weixin_share), labels.get(1));
            assertEquals(page.getString(R.string.action_qq_share), labels.get(2));

            // The system share entry is found by its label, not by a fixed position.
            TestClicks.tap(row.getChildAt(labels.indexOf(page.getString(R.string.action_system_share))));

            // The tap starts a chooser, and the ACTION_SEND intent it wraps sits in EXTRA_INTENT.
            // That intent has the question title as subject and, as text, the question page link
            // built from the question id.
            Intent chooser = shadowOf(page).getNextStartedActivity();
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(moon.title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("https://api.example/wendawap/question/" + moon.id + "/", sent.getStringExtra(Intent.EXTRA_TEXT));
            // Picking a channel also dismisses the panel.
            assertFalse(panel.isShowing());
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void eachChannelGetsItsOwnText() {
        Question question = question("How far away is the Moon?");

        // WX and QZONE keep the title and content and append each channel's own query string to
        // the share url. TEXT keeps the title and content and sets no target url.
        assertEquals("How far away is the Moon? | Distances in the solar system | https://m.example/question/2001/"
                        + "?wxshare_count=1&tt_from=weixin&utm_source=weixin&utm_medium=topic_android&utm_campaign=client_share",
                text(ShareType.Share.WX, question));
        assertEquals("How far away is the Moon? | Distances in the solar system | https://m.example/question/2001/"
                        + "?tt_from=mobile_qq&utm_source=qzone&utm_medium=topic_android&utm_campaign=client_share",
                text(ShareType.Share.QZONE, question));
        assertEquals("How far away is the Moon? | https://m.example/question/2001/ | null",
                text(ShareType.Share.LINK, question));
        assertEquals("How far away is the Moon? | Distances in the solar system | null",
                text(ShareType.Share.TEXT, question));
    }

    @Test
    public void aQuestionWithoutTitleIsSharedUnderTheAppName() {
        ShareContent content = new QuestionShareContentBuilder(ShareType.Share.TEXT, question("")).build();

        // The activity is only built, not set up, because it is needed just to resolve app_name,
        // the title an empty question title falls back to.
        assertEquals(Robolectric.buildActivity(Activity.class).get().getString(com.ss.android.wenda.R.string.app_name),
                content.mTitle);
    }
}
