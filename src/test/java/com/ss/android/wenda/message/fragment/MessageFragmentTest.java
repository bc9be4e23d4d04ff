package com.ss.android.wenda.message.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.android.account.SpipeData;
import com.ss.android.wenda.R;
import com.ss.android.wenda.main.activity.MainActivity2;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import standin.Shapes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class MessageFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity2> controller;
    private final AtomicInteger messageRequests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        server.route("/wendaapp/v3/msg/list/", request -> {
            messageRequests.incrementAndGet();
            return Shapes.error(1, "not logged in");
        });
        System.setProperty("wenda.server", server.url());
        // the account singleton outlives a test; this one starts logged out
        SpipeData.getInstance().setLoggedIn(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void loggedOutRefreshShowsTheLoginPromptAndSendsNoRequest() throws Exception {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        // Robolectric's TabHost shadow attaches each indicator to the tab host itself
        activity.findViewById(android.R.id.tabhost).findViewWithTag("tab_message").performClick();
        ShadowLooper.idleMainLooper();
        MessageFragment messages = findMessageFragment(activity.getSupportFragmentManager().findFragmentByTag("tab_message"));

        messages.refresh(1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, messages.getView().findViewById(R.id.not_login_layout).getVisibility());
        assertEquals(activity.getString(R.string.login_tip_text),
                ((android.widget.TextView) messages.getView().findViewById(R.id.empty_view)).getText().toString());
        assertEquals(0, messageRequests.get());
    }

    private static MessageFragment findMessageFragment(Fragment tab) {
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (child instanceof MessageFragment) {
                return (MessageFragment) child;
            }
        }
        throw new AssertionError("no message list in the message tab");
    }
}
