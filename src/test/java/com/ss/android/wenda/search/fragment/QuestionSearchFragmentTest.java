/*
 * Drives the question search page through typing, searching and asking. The page is opened through
 * the router as WDRootActivity, with its fragment in android.R.id.primary. Each test types into
 * search_input and fires the search action by hand, then reads a toast, the association list, the
 * result WebView or the next started activity. Two tests start a local server and publish its url
 * under the wenda.server property. They clear the property and stop the server in finally, so a
 * failed assertion does not leave them set for later tests.
 */
package com.ss.android.wenda.search.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ss.android.account.helper.TestClicks.find;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.image.FrescoUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.tiwen.TiWenActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class QuestionSearchFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, so the image library is ready before any page is built.
        FrescoUtils.initFrescoLib(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void searchingBlankTextShowsTheEmptyKeywordHint() {
        // the home header's search icon opens //search with uri_host "search"
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "//search")
                .withParam("uri_host", "search").buildIntent();
        ActivityController<WDRootActivity> controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        // Lets work posted during setup run, so findFragmentById finds the page in the primary
        // container.
        ShadowLooper.idleMainLooper();
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);

        EditText input = (EditText) page.getView().findViewById(R.id.search_input);
        // Only spaces, so getting the empty-keyword hint shows that the text is judged after
        // trimming, not by its raw length.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.question_keywork_empty_hint),
                ShadowToast.getTextOfLatestToast());
        // closed, so the association request the typing sent ends silently, not in the next test
        controller.pause().stop().destroy();
    }
    @Test
    public void typingShowsTheServersMatchingQuestions() throws Exception {
        standin.StandInServer server = standin.StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        try {
            standin.Store.User asker = server.store.addUser("Asker", "");
            String title = "How long should sourdough starter ferment before baking?";
            // The question has an empty description and no tags; its title is the text the
            // association row must show.
            standin.Store.Question question = server.store.addQuestion(asker.id, title, "", new java.util.ArrayList<String>());
            Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "//search")
                    .withParam("uri_host", "search").buildIntent();
            ActivityController<WDRootActivity> controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
            ShadowLooper.idleMainLooper();
            Fragment page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);

            EditText input = (EditText) page.getView().findViewById(R.id.search_input);
            input.setText("sourdough");
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                    page.getView().findViewById(R.id.search_association_rv);
            long end = System.currentTimeMillis() + 10000;
            // Robolectric does not lay views out on its own, so each pass measures and lays out
            // the list at 1080 by 1920 to turn adapter rows into children. The loop ends at the
            // first child or after 10 seconds.
            while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                list.measure(1080, 1920);
                list.layout(0, 0, 1080, 1920);
                Thread.sleep(20);
            }
            android.widget.TextView first = (android.widget.TextView) list.getChildAt(0).findViewById(R.id.question_title);
            assertEquals(title, first.getText().toString());

            // searching opens the result page, each question linking to its page
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestWait.until(() -> find(page.getView(), WebView.class) != null
                    && shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl() != null);
            // getFile keeps only the loaded url's path and query, so the same page is fetched
            // again from the local server. The html must hold a link carrying the question's id,
            // with the title as its text.
            URL url = new URL(shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl());
            try (InputStream in = new URL(server.url() + url.getFile()).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.contains("<a href=\"sslocal://wenda_list?qid=" + question.id + "\">" + title + "</a>"));
            }
        } finally {
            // Cleared before stopping, so no later test reads the url of a server that is gone.
            System.clearProperty("wenda.server");
            server.stop();
        }
    }

    @Test
    public void askingFromTheSearchPassesTheSearchsApiParamOn() throws Exception {
        standin.StandInServer server = standin.StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        try {
            // a search opened with the api_param of the page it came from
            Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "//search")
                    .withParam("uri_host", "search").withParam("api_param", "{\"enter_from\":\"feed\"}").buildIntent();
            ActivityController<WDRootActivity> controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
            ShadowLooper.idleMainLooper();
            Fragment page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);

            ((EditText) page.getView().findViewById(R.id.search_input)).setText("Moon");
            // The typed text Moon becomes the new question's title once the ask button is tapped.
            View ask = page.getView().findViewById(R.id.ask_btn);
            // The ask button is polled until it is shown, since it is not visible the moment the
            // text is set.
            TestWait.until(() -> ask.isShown());
            TestClicks.tap(ask);

            // The tap's started intent carries api_param as JSON. Its enter_from is replaced by
            // wenda_vertical_search, and the search's own enter_from, feed, moves to
            // parent_enterfrom.
            Intent toAsk = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(TiWenActivity.class.getName(), toAsk.getComponent().getClassName());
            assertEquals("Moon", toAsk.getStringExtra("title"));
            JSONObject apiParam = new JSONObject(toAsk.getStringExtra("api_param"));
            assertEquals("wenda_vertical_search", apiParam.getString("enter_from"));
            assertEquals("feed", apiParam.getString("parent_enterfrom"));
            // Destroyed inside the try, so the page is closed before finally stops the server.
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("wenda.server");
            server.stop();
        }
    }
}
