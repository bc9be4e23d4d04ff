package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;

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

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class NewUserProfileFragmentTest {
    private StandInServer server;
    private ActivityController<WDRootActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("wenda.server");
        server.stop();
    }

    // sslocal://profile?uid=... opens WDRootActivity with uri_host "profile"
    private WDRootActivity openProfile(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "profile");
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void aProfileWithoutAUserIdClosesThePage() {
        assertTrue(openProfile(null).isFinishing());
    }

    @Test
    public void aProfileWithAUserIdStaysOpen() {
        Store.User user = server.store.addUser("Reader", "");
        assertFalse(openProfile(user.id).isFinishing());
    }
}
