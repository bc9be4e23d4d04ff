package com.ss.android.wenda.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.router.SmartRouter;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.R;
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
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class NewAnswerDetailActivityTest {
    private StandInServer server;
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
    public void anAnswerDetailLinkLoadsTheAnswerFromTheServerIntoThePage() throws Exception {
        Store.Answer answer = TestServer.answerTo(server, "Which plants");
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(),
                "sslocal://answer_detail?ansid=" + answer.id).withParam("uri_host", "answer_detail").buildIntent();
        assertNotNull(intent);
        assertEquals(NewAnswerDetailActivity.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        TestWait.idleUntil(() -> loadedPage(root) != null);

        String page = loadedPage(root);
        assertNotNull(page);
        assertTrue(page.contains(answer.content));
    }

    @Test
    public void anAnswerLinkWithoutAPositiveIdGetsNoDetailExtras() {
        Intent withoutId = routed("sslocal://answer_detail?ansid=0");
        assertNotNull(withoutId);
        assertFalse(withoutId.hasExtra("view_single_id"));
        assertFalse(withoutId.hasExtra("group_id"));

        String id = server.store.answers.keySet().iterator().next();
        Intent withId = routed("sslocal://answer_detail?ansid=" + id);
        assertTrue(withId.getBooleanExtra("view_single_id", false));
        assertEquals(Long.parseLong(id), withId.getLongExtra("group_id", 0));
    }

    @Test
    public void nextAnswerPagingStopsAfterTheServerSaidTheLastAnswerCame() throws Exception {
        Store.Question bread = TestServer.question(server, "Why does bread");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAnswerDetailActivity.class);
        intent.putExtra("ansid", bread.answerIds.get(0));
        controller = Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        TestWait.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());

        // an answer posted after the server's has_more 0 is not paged in when the reader reaches the last page
        server.store.addAnswer(bread.userId, bread.id, "A late answer");
        pager.setCurrentItem(1);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, pager.getAdapter().getCount());
    }

    // the page the scheme activity opens for a link, as it does for links from inside and outside the app
    private static Intent routed(String url) {
        AdsAppActivity activity = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    // the HTML the answer's web view was given, or null before it got one
    private static String loadedPage(View view) {
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return data != null ? data.data : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String page = loadedPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
