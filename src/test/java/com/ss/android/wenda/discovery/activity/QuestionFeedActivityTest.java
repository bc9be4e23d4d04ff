/*
 * Checks that the question_feed link opens a feed of the questions to answer, with one card for
 * each question in the test server's store, and that a card's answer button opens the answer
 * editor. The server is started here and the app is pointed at it through the wenda.server system
 * property. tearDown clears the property, stops the server and releases the database instance. The
 * feed's contents are read from its presenter's page model rather than from views, and waitFor
 * pumps the main looper while the feed loads.
 */
package com.ss.android.wenda.discovery.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.feed.list.WendaFeedListFragment;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class QuestionFeedActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("wenda.server");
        server.stop();
        WendaDatabase.releaseInstance();
    }

    @Test
    public void theQuestionFeedLinkListsTheQuestionsToAnswer() throws Exception {
        WendaFeedListFragment feed = open();
        // Waits only for the number of question cards to match the store; the set comparison below
        // then checks which ids they are.
        waitFor(() -> shown(feed).size() == server.store.questions.size());
        List<String> expected = new ArrayList<>();
        for (Store.Question question : server.store.questions.values()) {
            expected.add(question.id);
        }
        // Compared as sets because the feed's order need not follow the store's iteration order.
        assertEquals(new java.util.HashSet<>(expected), new java.util.HashSet<>(shown(feed)));

        // a card's Answer opens the answer editor for its question
        TestClicks.tap(TestClicks.withText(feed.getView(), feed.getString(R.string.write_answer_text)));
        // The tap starts an activity rather than showing one, so the intent is read back from the
        // shadow and its link host names the screen.
        assertEquals("answer_editor", shadowOf(feed.getActivity()).getNextStartedActivity().getData().getHost());
    }

    /**
     * Asserts that the router maps the link to QuestionFeedActivity before building it, so a
     * routing change fails here and not later as a missing or wrongly cast fragment.
     */
    private static WendaFeedListFragment open() {
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "sslocal://question_feed").buildIntent();
        assertEquals(QuestionFeedActivity.class.getName(), intent.getComponent().getClassName());
        QuestionFeedActivity activity = Robolectric.buildActivity(QuestionFeedActivity.class, intent).setup().get();
        return (WendaFeedListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Copies the presenter's current items and keeps the cell_id of each cell whose cell_type is
     * 256, as a string so it compares with the store's question ids; cells of any other type are
     * skipped.
     */
    private static List<String> shown(WendaFeedListFragment feed) {
        List<String> ids = new ArrayList<>();
        for (Object cell : ((ListPresenter<?, ?, ?>) feed.getPresenter()).getPageModel().copyItems()) {
            if (((FeedCell) cell).cell_type == 256) {
                ids.add(String.valueOf(((FeedCell) cell).cell_id));
            }
        }
        return ids;
    }

    /**
     * Polls at most 200 times, idling the main looper and sleeping 25 ms between checks, so it
     * gives up after about 5 seconds plus idle time without failing; the assertions that follow
     * report the failure. The final idle runs work posted just as the condition became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
