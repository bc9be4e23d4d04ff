/*
 * Exercises the question invite page under Robolectric against a per-test StandInServer. The first
 * test logs in as the asker and opens the invite list through the router. It then taps the invite
 * button on a named user's row and checks both the server's recorded invitation and the row's
 * changed label. The second test opens the page by direct intent extras, moves to its search page
 * and submits an empty keyword. tearDown destroys any opened page, clears SpipeData's login and
 * stops the server, so no session carries into the next test; rowOf finds a list row by its
 * displayed user name.
 */
package com.ss.android.wenda.invitation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class InviteUserTabFragmentTest {
    private StandInServer server;
    /**
     * Set by each test when its page opens; tearDown destroys it only when it was set.
     */
    private ActivityController<WDRootActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Called in setUp so it is in place before any TestClicks.tap in either test.
        TestClicks.allow();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // SpipeData is a process-wide singleton; clearing its logged-in flag keeps one test's
        // session from carrying into the next.
        SpipeData.getInstance().setLoggedIn(false);
        TestServer.stop(server);
    }

    @Test
    public void anInvitedUserIsMarkedInvited() throws Exception {
        // The asker owns the question and is also made the session user below, so the invite page
        // is viewed by the question's owner.
        Store.User asker = server.store.addUser("Asker", "");
        Store.Question question = server.store.addQuestion(asker.id,
                "Which houseplants survive a dark north-facing room?", "", new ArrayList<String>());
        TestLogin.session(server, "https://api.example/", asker);
        // Added after the question and session exist; this distinct name is what rowOf looks for
        // in the list.
        Store.User gardener = server.store.addUser("Green Thumb Gardener", "");

        // the question's invite schema, as the scheme router opens it
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(),
                "sslocal://invite_user_list?qid=" + question.id).withParam("uri_host", "invite_user_list").buildIntent();
        // setup() runs the activity through create, start and resume, so the page starts loading
        // the invite list at once.
        controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // The list fills asynchronously, so the test waits until the gardener's row is bound; the
        // row is then looked up again because the lambda's result is not kept.
        TestWait.until(() -> rowOf(root, gardener.name) != null);
        View row = rowOf(root, gardener.name);
        TextView inviteText = (TextView) row.findViewById(R.id.invite_txt);
        // Before the tap, the row offers the can-invite label.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wd_can_invite_text), inviteText.getText());

        TestClicks.tap(row.findViewById(R.id.invite_btn));
        // Both conditions are awaited together, the store receiving the invitation and the label
        // turning to invited, since either may happen first.
        TestWait.until(() -> !server.store.invitations.isEmpty() && inviteText.getText().toString()
                .equals(RuntimeEnvironment.getApplication().getString(R.string.wd_invited_text)));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wd_invited_text), inviteText.getText());
        Store.Invitation invitation = server.store.invitations.get(0);
        assertEquals(question.id, invitation.questionId);
        assertEquals(gardener.id, invitation.toUserId);
        // After inviting, the button has no click listener left, so the row cannot be tapped
        // again.
        assertTrue(!row.findViewById(R.id.invite_btn).hasOnClickListeners());
    }

    @Test
    public void searchingAnEmptyNameFromTheInvitePageShowsTheEmptyKeywordHint() throws Exception {
        Store.User asker = server.store.addUser("Asker", "");
        Store.Question question = server.store.addQuestion(asker.id,
                "Which houseplants survive a dark north-facing room?", "", new ArrayList<String>());
        // Here the page is opened with uri_host and qid put in directly as extras rather than
        // through the router, and no session is created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "invite_user_list");
        intent.putExtra("qid", question.id);
        controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        // Tapping the search icon only records a started activity; its intent is taken from the
        // application's queue and the search page is built by hand.
        TestClicks.tap(controller.get().findViewById(R.id.iv_search));
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WDRootActivity searchPage = Robolectric.buildActivity(WDRootActivity.class, search).setup().get();
        // Lets work posted on the search page run before its search-box text is checked.
        ShadowLooper.idleMainLooper();
        // the search box says what it searches: people to invite
        assertTrue(TestClicks.withText(searchPage.getWindow().getDecorView(), "Search people") != null);

        EditText input = (EditText) searchPage.findViewById(R.id.search_input);
        // An empty string sent with the search IME action is the case under test; the page must
        // answer with the empty-keyword toast.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.question_keywork_empty_hint),
                ShadowToast.getTextOfLatestToast());
    }

    // the list row (a child of the RecyclerView) showing the given name
    private static View rowOf(View view, String name) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // A child counts as a row only if it holds both invite_btn and user_name and the
                // name text matches exactly; otherwise the search goes down into it depth-first,
                // returning the first match or null.
                if (child.findViewById(R.id.invite_btn) != null && child.findViewById(R.id.user_name) != null
                        && name.equals(((TextView) child.findViewById(R.id.user_name)).getText().toString())) {
                    return child;
                }
                View found = rowOf(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
