package com.ss.android.article.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.common.newmedia.wschannel.WsAppManager;
import com.bytedance.common.wschannel.server.WsChannelService;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.account.state.LoginChecker;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.SingleAppData;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ItemFactory;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class ArticleApplicationTest {

    @Test
    public void onCreateSetsUpTheAppInTheMainProcess() {
        // The cast holds because @Config names ArticleApplication, and onCreate has already run
        // when the test body starts.
        ArticleApplication app = (ArticleApplication) RuntimeEnvironment.getApplication();

        assertNotNull(ServiceManager.getService(ItemFactory.class));
        assertTrue(AppData.getInstance() instanceof SingleAppData);
        // The flag is ORed over every registered receiver, so the test passes if any one filter
        // carries the kill action.
        boolean killReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            killReceiver |= wrapper.getIntentFilter().hasAction("com.ss.android.newmedia.killApplication");
        }
        assertTrue(killReceiver);
    }

    @Test
    public void theFinishedPluginInstallRegistersTheAppWithThePushChannel() throws Exception {
        ArticleApplication app = (ArticleApplication) RuntimeEnvironment.getApplication();
        // WsAppManager is process-wide and outlasts a test's Application: its channel adapter may still wait on a
        // binding made for an earlier test's Application, so it is loaded afresh, as in the app's single process
        Field adapterLoaded = WsAppManager.class.getDeclaredField("mAdapterLoaded");
        adapterLoaded.setAccessible(true);
        adapterLoaded.set(WsAppManager.getInstance(), false);
        // Running every queued main-looper task lets the reloaded adapter start the channel
        // service before the started-service list is read.
        shadowOf(Looper.getMainLooper()).idle();

        boolean bound = false;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Each started intent is matched on its component's class name; an intent without a
            // component would throw here and fail the test.
            bound |= WsChannelService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(bound);
    }

    @Test
    public void handleOpenUrlDropsAUrlWithoutSchemeAndRewritesSslocal() {
        ArticleApplication app = (ArticleApplication) RuntimeEnvironment.getApplication();

        // Without a scheme nothing is started, so the next started activity is null.
        app.handleOpenUrl("answer_detail?ansid=1");
        assertNull(shadowOf(app).getNextStartedActivity());

        app.handleOpenUrl("sslocal://answer_detail?ansid=1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The sslocal scheme is replaced by the app's own snssdk1165 scheme, and the intent is
        // flagged with is_from_self.
        assertEquals("snssdk1165", intent.getData().getScheme());
        assertTrue(intent.getBooleanExtra("is_from_self", false));
    }

    @Test
    public void theServersArticlePackageLeavesTheHijackScriptAtItsOwnAddress() throws Exception {
        StandInServer server = TestServer.start();
        try {
            // The server hands this value out as the wendaapp_article_assets setting; the app must
            // keep it as zip_js_url while hijack_js_url stays at the separate detect.js.dat
            // address checked below.
            String assets = "http://static.example/site/download/app/js/wenda_2_0123456789abcdef0123456789abcdef.zip";
            server.store.appSettings.addProperty("wendaapp_article_assets", assets);
            TestServer.launchApp();
            // the app data outlives a test: it stores through the context it was made with
            Field context = MediaAppData.class.getDeclaredField("context");
            context.setAccessible(true);
            SharedPreferences prefs = ((Context) context.get(BaseAppData.inst())).getSharedPreferences("app_setting", Context.MODE_PRIVATE);
            // Settings arrive asynchronously, so the test polls until zip_js_url holds the served
            // value and reads hijack_js_url only after that.
            TestWait.until(() -> assets.equals(prefs.getString("zip_js_url", null)));
            assertEquals("http://static.example/site/download/app/js/103/detect.js.dat", prefs.getString("hijack_js_url", null));
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void theLoginCheckerTellsWhetherTheUserIsLoggedIn() throws Exception {
        StandInServer server = TestServer.start();
        try {
            // Resetting first makes the checker start logged out whatever earlier tests did; the
            // reset in finally does the same for later tests.
            TestLogin.reset();
            // The checker is fetched once and asked twice, so isLoggedIn must reflect the login
            // state at call time, not at lookup.
            LoginChecker checker = ServiceManager.getService(LoginChecker.class);
            assertFalse(checker.isLoggedIn());
            TestLogin.logIn(server, "Ann");
            assertTrue(checker.isLoggedIn());
        } finally {
            TestLogin.reset();
            TestServer.stop(server);
        }
    }
}
