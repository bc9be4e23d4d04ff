package com.bytedance.hijack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HijackInterceptHelperTest {
    private Application app;
    private WebView webView;
    private StandInServer server;

    /**
     * Settings stub shared by both tests: always enabled, with a check interval of 60.
     */
    private final HijackInterceptHelper.HijackSettings enabled = new HijackInterceptHelper.HijackSettings() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public long getCheckInterval() {
            return 60;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        webView = new WebView(app);
        // Resets the private static "instance" by reflection so that init builds a new helper with
        // this test's rules and preferences.
        Field instance = HijackInterceptHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system choose a free port, so tests never collide on one.
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("wenda.server");
        server.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("hijack_info", Context.MODE_PRIVATE);
    }

    private WebResourceResponse intercept(String url) {
        return HijackInterceptHelper.interceptRequest(webView, Uri.parse(url));
    }

    @Test
    public void storedRulesBlockListedHostsAndPathPrefixesOnly() {
        // A rule with "paths" blocks only those prefixes on its host, while a rule without them
        // blocks the whole host; commit writes it synchronously so init sees it.
        prefs().edit().putString("url_path_store",
                "[{\"host\":\"cdn.example\",\"paths\":[\"/inject/\"]},{\"host\":\"ads.hijack.example\"}]").commit();
        HijackInterceptHelper.init(app, enabled);

        WebResourceResponse blocked = intercept("http://cdn.example/inject/tracker.js");
        assertNotNull(blocked);
        // Splitting on ";" drops any charset parameter, so only the bare type is compared.
        assertEquals("text/plain", blocked.getMimeType().split(";")[0]);
        assertNotNull(intercept("https://ads.hijack.example/any/page.html"));
        // The host is listed, but "/lib/" is outside its only prefix "/inject/", so the request
        // passes.
        assertNull(intercept("http://cdn.example/lib/app.js"));
        // the rule names the bare host, so the same host on another port passes
        assertNull(intercept("http://cdn.example:8080/inject/tracker.js"));
        // A matching path on an unlisted host is not enough to block.
        assertNull(intercept("http://other.example/inject/tracker.js"));
    }

    @Test
    public void checkSettingsFetchesBlacklistAndKeepsIt() throws Exception {
        HijackInterceptHelper helper = HijackInterceptHelper.init(app, enabled);
        // Nothing is stored before the check, so nothing is blocked yet.
        assertNull(intercept("http://cdn.example/ad.js"));

        helper.checkSettings();
        // Polls up to 100 times, idling the main looper and sleeping 50 ms each time (about 5 s),
        // until the fetched list has been written to the preferences.
        for (int i = 0; i < 100 && prefs().getString("url_path_store", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The expectations show the served list blocks "/ad.js" on cdn.example but not "/app.js",
        // and blocks the whole ads host.
        assertNotNull(intercept("http://cdn.example/ad.js"));
        assertNull(intercept("http://cdn.example/app.js"));
        assertNotNull(intercept("http://ads.hijack.example/"));
        assertEquals(true, prefs().getString("url_path_store", "").contains("ads.hijack.example"));
    }
}
