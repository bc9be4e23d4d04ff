/*
 * Checks that reposting with empty text through RepostPresenter ends in success and posts a
 * RepostCommentEvent whose content is the default forward text. setUp starts a local server and
 * publishes its url under the wenda.server property. It also marks the account logged in, with a
 * session cookie for a new user, and registers the test on the message bus; tearDown undoes these
 * in reverse. The result callback and the bus subscriber each fill a field, and waitFor polls both
 * fields.
 */
package com.ss.android.wenda.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.ss.android.account.SpipeData;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.module.depend.RepostDepend;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.wenda.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class RepostPresenterTest {
    private StandInServer server;
    private RepostCommentEvent reposted;
    /**
     * Boxed so that null means onFinished has not run yet; once set, it holds the success flag
     * that was passed in.
     */
    private Boolean finished;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and url() then carries that port.
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        SpipeData.init(RuntimeEnvironment.getApplication());
        SpipeData.getInstance().setLoggedIn(true);
        Store.User user = server.store.addUser("Dora", "");
        CookieManager.getInstance().setCookie("http://api.example/",
                "sessionid=" + server.store.newSession(user) + "; Domain=.api.example; Path=/");
        BusProvider.register(this);
    }

    @After
    public void tearDown() {
        BusProvider.unregister(this);
        SpipeData.getInstance().setLoggedIn(false);
        System.clearProperty("wenda.server");
        server.stop();
    }

    /**
     * Runs only because setUp registered this object on the bus; it keeps the last event so the
     * test can read the content that was sent.
     */
    @Subscriber
    public void onRepost(RepostCommentEvent event) {
        reposted = event;
    }

    @Test
    public void repostWithoutTextIsSentWithTheDefaultText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepostModel model = new RepostModel();
        model.group_id = 1004;
        model.fw_id = 1004;
        model.fw_id_type = 2;

        new RepostPresenter().repost(activity, "", model, new RepostDepend.RepostResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFinished(boolean success, Throwable throwable) {
                finished = success;
            }
        });
        waitFor(() -> finished != null && reposted != null);

        assertTrue(finished);
        assertEquals(activity.getString(R.string.prefix_blank_forward), reposted.mRepost.content);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between 20 ms sleeps so posted callbacks
     * run. On timeout it returns without error, and the assertions that follow then report the
     * failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
