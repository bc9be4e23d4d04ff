package com.ss.android.wenda.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.google.gson.Gson;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.contact.app.MentionActivity;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.detail.AnswerShareDialogs;
import com.ss.android.wenda.repost.activity.RepostActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

/**
 * J19: forward an answer from its share panel, mention a user with "@", post the repost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class RepostJobTest {
    private StandInServer server;
    private Store.User friend;
    private RepostCommentEvent reposted;

    @Before
    public void setUp() throws Exception {
        // the activity stack is process-wide and tracks one application; each test has its own
        Field initialized = ActivityStack.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field stack = ActivityStack.class.getDeclaredField("sStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear();
        ActivityStack.init(RuntimeEnvironment.getApplication());
        TestClicks.allow();

        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        SpipeData.init(RuntimeEnvironment.getApplication());
        SpipeData.getInstance().setLoggedIn(true);
        Store.User me = server.store.addUser("Dora", "");
        friend = server.store.addUser("Milo", "Astronomer");
        CookieManager.getInstance().setCookie("http://api.example/",
                "sessionid=" + server.store.newSession(me) + "; Domain=.api.example; Path=/");
        BusProvider.register(this);
    }

    @After
    public void tearDown() {
        // lets the click throttle's queued reset run
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BusProvider.unregister(this);
        SpipeData.getInstance().setLoggedIn(false);
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Subscriber
    public void onRepost(RepostCommentEvent event) {
        reposted = event;
    }

    @Test
    public void forwardAnAnswerMentioningAUser() throws Exception {
        Activity answerPage = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Gson().fromJson("{\"ansid\":\"3001\",\"share_data\":{\"title\":\"How far away is the Moon?\","
                + "\"share_url\":\"https://m.example/answer/3001/\"},\"repost_param\":{\"repost_type\":215,\"fw_id\":3001,"
                + "\"fw_id_type\":1025,\"title\":\"How far away is the Moon?\"}}", Answer.class);
        AnswerShareDialogs.shareAnswer(answerPage, answer, new JSONObject().put("enter_from", "answer"));
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        TestClicks.tap(panel.findViewById(R.id.repost_root));

        Intent toRepost = shadowOf(answerPage).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), toRepost.getComponent().getClassName());
        RepostActivity repost = Robolectric.buildActivity(RepostActivity.class, toRepost).setup().get();
        EditText input = (EditText) repost.findViewById(R.id.content_input_et);
        input.getText().append("Ask ");
        input.setSelection(input.length());
        input.getText().append("@");

        Intent toMention = shadowOf(repost).getNextStartedActivity();
        assertEquals(MentionActivity.class.getName(), toMention.getComponent().getClassName());
        MentionActivity mention = Robolectric.buildActivity(MentionActivity.class, toMention).setup().get();
        ((EditText) mention.findViewById(R.id.mention_search)).setText("mil");
        RecyclerView list = (RecyclerView) mention.findViewById(R.id.mention_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Milo", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestClicks.tap(list.getChildAt(0));
        ShadowLooper.idleMainLooper();

        assertTrue(mention.isFinishing());
        assertEquals("Ask @Milo ", input.getText().toString());

        TestClicks.tap(repost.findViewById(R.id.title_bar).findViewById(R.id.right_btn));
        waitFor(() -> reposted != null && repost.isFinishing());

        assertEquals("Ask @Milo", reposted.mRepost.content);
        assertTrue(reposted.mRepost.content_rich_span.contains("\"link\":\"sslocal://profile?uid=" + friend.id + "\",\"length\":5,\"start\":4"));
        assertEquals(repost.getString(R.string.repost_success), ShadowToast.getTextOfLatestToast());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
