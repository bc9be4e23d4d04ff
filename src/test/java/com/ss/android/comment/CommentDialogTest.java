package com.ss.android.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.image.FrescoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The comment box of an answer (source 2, a comment of type 1 on answer 1004).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class CommentDialogTest {
    private Activity activity;
    private CommentDialog dialog;
    private CommentParams posted;

    @Before
    public void setUp() {
        SpipeData.init(RuntimeEnvironment.getApplication());
        FrescoUtils.initFrescoLib(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new CommentDialog(activity, 2, 1, "1004", new CommentDialog.OnCommentPostListener() {
            @Override
            public void onCommentPost(int sourceType, int commentType, CommentParams params) {
                posted = params;
            }

            @Override
            public void onCommentPostCancel(int commentType, String replyId) {
            }
        });
        dialog.show();
    }

    @After
    public void tearDown() {
        SpipeData.getInstance().setLoggedIn(false);
    }

    private void type(String text) {
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText(text);
    }

    @Test
    public void sendHandsTheTrimmedTextForTheAnswerToThePage() {
        SpipeData.getInstance().setLoggedIn(true);
        type("  Very clear, thanks  ");

        TestClicks.tap(dialog.findViewById(R.id.publish_btn));

        assertEquals("Very clear, thanks", posted.getUserName());
        assertEquals("1004", posted.getReplyToId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blankTextCannotBeSent() {
        SpipeData.getInstance().setLoggedIn(true);
        type("   ");

        assertFalse(dialog.findViewById(R.id.publish_btn).isEnabled());
    }

    @Test
    public void commentWaitingForLoginIsNotSentWithoutNetwork() {
        SpipeData.getInstance().setLoggedIn(false);
        type("Very clear, thanks");
        TestClicks.tap(dialog.findViewById(R.id.publish_btn));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog.onAccountRefresh(true, 0);

        assertNull(posted);
        assertEquals(activity.getString(R.string.ss_comment_error_no_network), ShadowToast.getTextOfLatestToast());
    }
}
