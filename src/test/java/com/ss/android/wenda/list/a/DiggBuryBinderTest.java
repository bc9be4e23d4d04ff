/*
 * Checks that tapping the digg button of an answer's digg/bury layout records the digg both in the
 * view and on the test server, and that a second tap takes it back. setUp starts a server, and
 * tearDown destroys any activity a test opened before stopping that server. The test gets a
 * question from TestServer.question and its first answer from the server's store. It then opens
 * AnswerListActivity with that question's id and waits first on the store, then on the view.
 */
package com.ss.android.wenda.list.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.list.AnswerListActivity;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class DiggBuryBinderTest {
    private StandInServer server;
    /**
     * Set only once a test builds the activity, so tearDown checks it for null before running the
     * lifecycle down.
     */
    private ActivityController<AnswerListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the lifecycle down in order (pause, stop, destroy) before the server is stopped
            // on the next line.
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    @Test
    public void diggingAnAnswerCountsItHereAndOnTheServerAndASecondTapTakesItBack() throws Exception {
        Store.Question moon = TestServer.question(server, "How far away is the Moon");
        Store.Answer answer = server.store.answers.get(moon.answerIds.get(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class);
        intent.putExtra("qid", moon.id);
        controller = Robolectric.buildActivity(AnswerListActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // The list loads in the background, so the looper is idled until the layout shows up in
        // the tree; find is then called again to get it.
        TestWait.idleUntil(() -> find(root) != null);
        DiggBuryLayout diggBury = find(root);
        // Child 0 is taken as the digg button; the cast needs that child to be a TextView.
        TextView digg = (TextView) diggBury.getChildAt(0);

        TestClicks.tap(digg);
        // Waiting on the server's set of digging users means the request has arrived before the
        // view is checked; the label must then contain the count 1.
        TestWait.idleUntil(() -> answer.diggUserIds.size() == 1);
        assertEquals(1, answer.diggUserIds.size());
        assertTrue(digg.isSelected());
        assertTrue(digg.getText().toString().contains("1"));

        TestClicks.tap(digg);
        TestWait.idleUntil(() -> answer.diggUserIds.isEmpty());
        assertTrue(answer.diggUserIds.isEmpty());
        assertFalse(digg.isSelected());
    }

    /**
     * Depth-first search over children in index order: returns the view itself if it is a
     * DiggBuryLayout, else the first match below it, else null.
     */
    private static DiggBuryLayout find(View view) {
        if (view instanceof DiggBuryLayout) {
            return (DiggBuryLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DiggBuryLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
