/*
 * Robolectric tests of how incoming links are routed. AppLinkActivity is built with a VIEW intent
 * for a web link and must finish after starting either the launcher activity with the link
 * rewritten to the app's custom scheme, or BrowserActivity for an outside page. AdsAppActivity
 * routes app-scheme links to their screens, which some tests then build to check what they show.
 * The feed test also starts a server through TestServer so the category screen has items to list.
 */
package com.ss.android.newmedia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.category.activity.CategoryActivity;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.list.AnswerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AppLinkJobTest {

    private AppLinkActivity open(String link) {
        // A null link gives an intent with no data, which the no-link test needs.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(AppLinkActivity.class, intent).setup().get();
    }

    private Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call takes the next recorded started-activity intent off the application's queue
        // and returns null once it is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aDetailLinkWithASchemeOpensThatSchemeInTheApp() {
        AppLinkActivity activity = open("https://m.news.example/m/detail/123/?scheme=sslocal%3A%2F%2Fanswer_detail%3Fansid%3D5");
        assertTrue(activity.isFinishing());

        Intent started = nextStarted();
        assertEquals(BaseAppData.inst().getLauncherActivityClass().getName(), started.getComponent().getClassName());
        assertEquals("answer_detail", started.getData().getHost());
        assertEquals("5", started.getData().getQueryParameter("ansid"));
        // The scheme is rewritten from sslocal to the app's custom scheme, not kept.
        assertEquals(AppLinkRouterActivity.getCustomScheme(), started.getData().getScheme());
    }

    @Test
    public void anOutsidePageOpensInTheInAppBrowser() {
        open("https://blog.example.org/posts/7");

        Intent started = nextStarted();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The outside URL is passed on unchanged as the intent's data.
        assertEquals("https://blog.example.org/posts/7", started.getDataString());
    }

    @Test
    public void anIntentWithoutALinkJustFinishes() {
        AppLinkActivity activity = open(null);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void anSslocalLinkIsRewrittenToTheAppsSchemeAndRoutedToItsScreen() {
        // what the invite and answer lists do before opening a card's schema
        String link = AppLinkRouterActivity.tryConvertScheme("sslocal://wenda_list?qid=1003");
        Uri uri = Uri.parse(link);
        assertEquals(AppLinkRouterActivity.getCustomScheme(), uri.getScheme());
        assertEquals("1003", uri.getQueryParameter("qid"));

        // Only create() is run: the router starts its target and finishes during onCreate, as the
        // isFinishing check shows.
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
        assertTrue(router.isFinishing());
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(AnswerListActivity.class.getName(), started.getComponent().getClassName());
        // The link's host and query parameters arrive as string extras: uri_host "wenda_list" and
        // qid "1003".
        assertEquals("wenda_list", started.getStringExtra("uri_host"));
        assertEquals("1003", started.getStringExtra("qid"));
    }

    @Test
    public void aWebviewLinkOpensItsPageInTheInAppBrowser() {
        // The target URL is encoded so its own ':' and '/' stay inside the url parameter; title is
        // "Help".
        Uri uri = Uri.parse("sslocal://webview?url=" + Uri.encode("https://help.example/faq") + "&title=Help");
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());

        // The intent the router started is fed to a real BrowserActivity to check what it loads.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        // The page's WebView is the one held by the fragment placed in content_view.
        WebView webView = ((BrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.content_view)).mWebview;
        assertEquals("https://help.example/faq", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", ((TextView) browser.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aFeedLinkOpensTheCategorysFeedUnderItsName() throws Exception {
        // The try/finally stops the server even when an assertion fails.
        StandInServer server = TestServer.start();
        try {
            Uri uri = Uri.parse("sslocal://feed?category=science&name=Science");
            AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
            Intent started = shadowOf(router).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());

            CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, started).setup().get();
            View content = screen.getWindow().getDecorView();
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText appends matches to found, matching text that contains the question
            // case-insensitively, so any match makes the list non-empty.
            TestWait.until(() -> {
                content.findViewsWithText(found, "How far away is the Moon?", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            assertEquals("Science", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        } finally {
            TestServer.stop(server);
        }
    }
}
