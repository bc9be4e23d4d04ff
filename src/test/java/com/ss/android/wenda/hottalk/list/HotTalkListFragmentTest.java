/*
 * Drives the hot-talk category end to end under Robolectric against a StandInServer started fresh
 * for each test. The test adds two diggs to one stored answer and opens the category through the
 * scheme-routing activity. It waits until the presenter has loaded its header data, then checks
 * the ranked page model, the name in the first-place slot and the ranking header text. tearDown
 * destroys the page before stopping the server, reversing setUp. The two private helpers walk the
 * fragment's view tree to gather TextView texts for contains-checks.
 */
package com.ss.android.wenda.hottalk.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.category.activity.CategoryActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.api.entity.hottalk.HotTalk;
import com.ss.android.wenda.hottalk.presenter.HotTalkPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class HotTalkListFragmentTest {
    private StandInServer server;
    /**
     * Kept in a field rather than a local so tearDown can drive the activity through pause, stop
     * and destroy; it stays null if the test fails before the page is built, which tearDown
     * checks.
     */
    private ActivityController<CategoryActivity> page;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so each test reads and changes its own store through
        // server.store.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // a page left open would still take the app's events in the tests that follow
        if (page != null) {
            page.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    @Test
    public void theHotTalkTabRanksTheMostDiggedAnswerFirstUnderTheRankingHeader() throws Exception {
        // Scans every stored answer and keeps the one whose question title starts with the bread
        // prefix; if several match, the last one in the map's iteration order wins.
        Store.Answer bread = null;
        for (Store.Answer answer : server.store.answers.values()) {
            if (server.store.questions.get(answer.questionId).title.startsWith("Why does bread")) {
                bread = answer;
            }
        }
        // The two added digg ids are meant to lift this answer above the other stored answers,
        // which the first-place assertions below depend on.
        bread.diggUserIds.add("reader-1");
        bread.diggUserIds.add("reader-2");

        // a link to the hot-talk category, as the scheme router opens it
        Uri link = Uri.parse("sslocal://feed?category=answer_hottalk&name=Hot&type=4");
        // Only create() runs on the router: the CategoryActivity intent it starts is read from its
        // shadow's started-activity queue and then built separately with a full setup().
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, link)).create().get();
        page = Robolectric.buildActivity(CategoryActivity.class, shadowOf(router).getNextStartedActivity()).setup();
        CategoryActivity activity = page.get();
        // The category page hosts the hot-talk list in R.id.content; the cast fails the test if
        // another fragment is there.
        HotTalkListFragment fragment = (HotTalkListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        HotTalkPresenter presenter = (HotTalkPresenter) fragment.getPresenter();
        // getHotTalkBrow() turning non-null is used as the sign that the hot-talk data has
        // arrived, so the assertions below see loaded data.
        TestWait.idleUntil(() -> presenter.getHotTalkBrow() != null);

        List<HotTalk> ranked = presenter.getPageModel().copyItems();
        // The ranking must hold exactly as many items as the store has answers.
        assertEquals(server.store.answers.size(), ranked.size());
        assertEquals(bread.id, ranked.get(0).id);
        // user_list_first must show the top answer's author, looked up in the store through the
        // answer's userId.
        TextView first = fragment.getView().findViewById(R.id.user_list_first);
        assertEquals(server.store.users.get(bread.userId).name, first.getText().toString());
        assertTrue(texts(fragment).contains(activity.getString(R.string.hot_ranking_text)));
    }

    private static List<String> texts(HotTalkListFragment fragment) {
        List<String> texts = new java.util.ArrayList<>();
        collect(fragment.getView(), texts);
        return texts;
    }

    /**
     * Pre-order walk: a TextView's text is added before its children are visited, and every
     * ViewGroup child is recursed into; hidden TextViews are collected too, since visibility is
     * not checked.
     */
    private static void collect(android.view.View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
