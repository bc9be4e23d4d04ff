/*
 * Opens RepostActivity with share text, the platform "sina_weibo" and item info, and checks three
 * of its behaviours. Input is capped at 120 characters with the remaining count shown. Sending
 * without a network shows the no-network toast. Sending while logged out shows the not-logged-in
 * toast and starts AuthorizeActivity. setUp initialises SpipeData and builds a new activity for
 * each test.
 */
package com.ss.android.article.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.share.R;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareItemIdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Weibo editor a Weibo share opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RepostActivityTest {
    private RepostActivity activity;

    @Before
    public void setUp() {
        // SpipeData is initialised before the activity is built, and the logged-out test later
        // changes it through getInstance.
        SpipeData.init(RuntimeEnvironment.getApplication());
        BaseShareContent content = new BaseShareContent();
        content.setText("Worth reading");
        content.setTargetUrl(SpipeData.SHARE_MESSAGE_URL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class);
        intent.putExtra("share_content", content);
        intent.putExtra("platform", "sina_weibo");
        intent.putExtra("item_info", new ShareItemIdInfo(1004));
        activity = Robolectric.buildActivity(RepostActivity.class, intent).setup().get();
    }

    @Test
    public void inputIsCappedAt120Characters() {
        EditText input = (EditText) activity.findViewById(R.id.ss_share_text);
        // new char[150] is 150 '\0' characters, and the replace turns them into 150 'a's; the
        // input keeps 120, and the counter shows 120 − 120 = 0.
        input.setText(new String(new char[150]).replace('\0', 'a'));

        assertEquals(120, input.getText().length());
        assertEquals("0", ((TextView) activity.findViewById(R.id.ss_limit_text)).getText().toString());
    }

    @Test
    public void sendingWithoutNetworkShowsTheNoNetworkToast() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestClicks.tap(activity.findViewById(R.id.ss_share_btn));

        assertEquals(activity.getString(R.string.ss_comment_error_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingWhenLoggedOutAsksToLogIn() {
        // The logged-out state is set after the activity is built, so it takes effect when the tap
        // is handled.
        SpipeData.getInstance().setLoggedIn(false);
        TestClicks.tap(activity.findViewById(R.id.ss_share_btn));

        assertEquals(activity.getString(R.string.ss_error_not_login), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the activity must start AuthorizeActivity so the user can log in.
        assertEquals(AuthorizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
