/*
 * Robolectric test of the blacklist page opened from settings, against a local server whose store
 * holds who blocks whom. A blocked user is seeded on the server, and the test opens the list and
 * taps the row's unblock action. It then checks that the server dropped the block and the row's
 * label flipped, and that a newly opened list is empty. openBlackList builds the settings activity
 * directly from an intent and then the page it starts. Every page is recorded in `opened` so
 * tearDown can close them all.
 */
package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class BlackListFragmentTest {
    private StandInServer server;
    /**
     * The test opens the settings page and the blacklist twice, so every controller built is
     * collected here for tearDown to close.
     */
    private final List<ActivityController<WDRootActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so url() is only known after it starts.
        server = StandInServer.start(0);
        // The address is set before any page is built and cleared in tearDown, so no later test
        // sees this server's address.
        System.setProperty("wenda.server", server.url());
        TestClicks.allow();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<WDRootActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        TestLogin.reset();
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void aBlockedUserIsListedAndUnblockingRemovesThem() throws Exception {
        Store.User viewer = TestLogin.logIn(server, "Dora");
        Store.User blocked = server.store.addUser("Swiper", "");
        // The block is added to the viewer's set on the server, so the list the page loads must
        // contain the blocked user.
        server.store.blocksOf(viewer.id).add(blocked.id);

        View list = openBlackList();
        TestWait.until(() -> rowOf(list, blocked.name) != null);
        // The label's TextView is captured once; the later wait checks that the same row's label
        // changes rather than that a new row appears.
        TextView action = rowOf(list, blocked.name).findViewById(R.id.txt_action_name);
        assertEquals(list.getContext().getString(R.string.social_item_action_unblock), action.getText().toString());

        TestClicks.tap(rowOf(list, blocked.name).findViewById(R.id.action_layout));
        // The unblock must first reach the server's set, then show as the block label on the row.
        TestWait.until(() -> !server.store.blocksOf(viewer.id).contains(blocked.id));
        TestWait.until(() -> list.getContext().getString(R.string.social_item_action_block).equals(action.getText().toString()));

        // A newly opened list loads from the server again, so the empty message and the missing
        // row show that the unblock was stored, not just drawn.
        View reopened = openBlackList();
        TestWait.until(() -> hasText(reopened, reopened.getContext().getString(R.string.social_profile_blacklist_none)));
        assertNull(rowOf(reopened, blocked.name));
    }

    // Settings → blacklist row: the page MineSettingsPresenter.openBlacklist starts
    private View openBlackList() throws Exception {
        // The settings page is built from an intent carrying the uri_host extra and not through
        // the scheme activity, so the test starts straight at WDRootActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "setting");
        ActivityController<WDRootActivity> settings = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        opened.add(settings);
        idle();
        TestClicks.tap(settings.get().findViewById(R.id.layout_black_list));
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        // The intent the row starts must name BlackListFragment in its fragment extra; the same
        // activity class is then built from that intent.
        assertEquals(BlackListFragment.class.getName(), started.getStringExtra("fragment"));
        ActivityController<WDRootActivity> blackList = Robolectric.buildActivity(WDRootActivity.class, started).setup();
        opened.add(blackList);
        idle();
        TestClicks.allow();
        // The page's content is the view in android.R.id.primary of the second activity.
        return blackList.get().findViewById(android.R.id.primary);
    }

    // the list row that shows a user's name
    private static View rowOf(View view, String name) {
        // Depth-first search that returns the first ViewGroup sitting directly in a ListView and
        // showing the name; it returns null when no row matches, which the waits and the final
        // check rely on.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getParent() instanceof ListView && hasText(group, name)) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = rowOf(group.getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Only shown TextViews whose whole text equals the given text count, so a hidden view or a
        // longer text containing it does not match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
