package com.ss.android.account.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.ss.android.account.SpipeData;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.SpipeUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class FollowManagerTest {
    private StandInServer server;
    private Store.User viewer;
    private Store.User target;
    private Store.User blocker;
    /**
     * -1 means no callback yet; waitForResult keeps waiting while doneAction is below 0.
     */
    private int doneError = -1;
    private int doneAction = -1;

    private final FollowManager.UserActionListener listener = new FollowManager.UserActionListener() {
        @Override
        public void onUserLoaded(int error, BaseUserRelation user) {
        }

        @Override
        public void onUserActionDone(int error, int actionType, BaseUserRelation user) {
            doneError = error;
            doneAction = actionType;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        SpipeData.init(RuntimeEnvironment.getApplication());
        // a logged-in device: the session cookie a login leaves behind
        viewer = server.store.addUser("Dora", "");
        // two users the viewer has not met; the relation state of a user id is shared process-wide,
        // so each test uses its own
        java.util.Iterator<Store.User> others = server.store.users.values().iterator();
        // target and blocker are the first two users in the store's iteration order.
        target = others.next();
        blocker = others.next();
        String session = server.store.newSession(viewer);
        // The cookie's Domain ".api.example" covers the "isub.api.example" host it is set for.
        CookieManager.getInstance().setCookie("https://isub.api.example/",
                "sessionid=" + session + "; Domain=.api.example; Path=/");
        // The manager is a singleton, so tearDown removes this listener; otherwise a later test
        // would also notify this test's listener.
        FollowManager.getInstance(RuntimeEnvironment.getApplication()).addListener(listener);
    }

    @After
    public void tearDown() {
        FollowManager.getInstance(RuntimeEnvironment.getApplication()).removeListener(listener);
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void followReachesTheServerAndMarksTheUserFollowed() throws Exception {
        SpipeUser user = new SpipeUser(Long.parseLong(target.id));
        assertTrue(FollowManager.getInstance(RuntimeEnvironment.getApplication()).followUser(user, true, "test"));
        waitForResult();

        // A successful follow is expected to report error 1009 and action 100.
        assertEquals(1009, doneError);
        assertEquals(100, doneAction);
        assertTrue(user.isFollowing());
        assertTrue(server.store.followsOf(viewer.id).contains(target.id));
    }

    @Test
    public void followOfAUserWhoBlockedTheViewerFailsAndMarksTheBlock() throws Exception {
        // The blocker's block list gets the viewer before the follow is sent.
        server.store.blocksOf(blocker.id).add(viewer.id);
        SpipeUser user = new SpipeUser(Long.parseLong(blocker.id));
        FollowManager.getInstance(RuntimeEnvironment.getApplication()).followUser(user, true, "test");
        waitForResult();

        // The request fails with error 18, the user is flagged blocked, and the server records no
        // follow.
        assertEquals(18, doneError);
        assertTrue(user.isBlocked());
        assertFalse(server.store.followsOf(viewer.id).contains(blocker.id));
    }

    private void waitForResult() throws Exception {
        // Up to 500 rounds of idle and a 10 ms sleep (about 5 s). It returns silently on timeout,
        // leaving -1 for the assertions to reject.
        for (int i = 0; i < 500 && doneAction < 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
