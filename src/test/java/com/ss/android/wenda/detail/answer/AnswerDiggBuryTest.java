/*
 * Checks the digg and bury buttons of the answer detail page against a test server whose store the
 * test reads directly. The test routes to the page of the first stored answer. It waits until a
 * web view in the page has been given content and the digg/bury layout is shown, then taps digg
 * and then bury. After each tap it checks the store's user-id sets and the buttons' selected state
 * and text. tearDown winds the activity down before stopping the server, and skips that when no
 * activity was built.
 */
package com.ss.android.wenda.detail.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.Store;

/**
 * The digg and bury buttons of the answer page's toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AnswerDiggBuryTest {
    /**
     * The store behind this server is where the app's digg and bury requests end up, so the test
     * asserts on its sets rather than on the UI alone.
     */
    private StandInServer server;
    /**
     * Kept in a field so tearDown can pause, stop and destroy the activity; it stays null if the
     * test fails before building it.
     */
    private ActivityController<NewAnswerDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    @Test
    public void diggingCountsTheAnswerAndBuryingItTakesTheDiggBack() throws Exception {
        // Takes whichever answer the store iterates first, and records its digg count as a
        // baseline, so the checks hold for any seeded count: with 3 seeded diggs the tap must make
        // it 4.
        Store.Answer answer = server.store.answers.values().iterator().next();
        int diggs = answer.diggUserIds.size();
        // The router turns the link into an intent for the answer page; the uri_host parameter is
        // added beside the ansid query.
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(),
                "sslocal://answer_detail?ansid=" + answer.id).withParam("uri_host", "answer_detail").buildIntent();
        // setup() carries the activity through create, start and resume, so its views exist for
        // the lookups below.
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        DiggBuryLayout diggBury = (DiggBuryLayout) root.findViewById(R.id.action_digg_bury);
        // the buttons show once the answer's info has bound the toolbar
        TestWait.idleUntil(() -> hasPage(root) && diggBury.isShown());
        // The digg button is taken to be the layout's first child and bury its second.
        TextView digg = (TextView) diggBury.getChildAt(0);
        TextView bury = (TextView) diggBury.getChildAt(1);

        TestClicks.tap(digg);
        // The wait drives the main looper until the store shows one more digg; the assertion
        // repeats the check.
        TestWait.idleUntil(() -> answer.diggUserIds.size() == diggs + 1);
        assertEquals(diggs + 1, answer.diggUserIds.size());
        assertTrue(digg.isSelected());
        // The button's label must carry the new total, e.g. "4" after a tap on an answer seeded
        // with 3 diggs.
        assertTrue(digg.getText().toString().contains(String.valueOf(diggs + 1)));

        // A bury after a digg must add exactly one bury and take the digg back, so the digg count
        // returns to the baseline and only bury stays selected.
        TestClicks.tap(bury);
        // Expecting exactly one bury means the chosen answer starts with none in the store.
        TestWait.idleUntil(() -> answer.buryUserIds.size() == 1);
        assertEquals(1, answer.buryUserIds.size());
        assertEquals(diggs, answer.diggUserIds.size());
        assertTrue(bury.isSelected());
        assertFalse(digg.isSelected());
    }

    // the answer's web view has been given its page
    private static boolean hasPage(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
