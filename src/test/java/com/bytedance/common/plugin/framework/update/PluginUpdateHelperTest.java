/*
 * Simulates an app start after the plugin check URL has changed. The test seeds saved plugin state
 * under an old URL and serves a new URL through the js_actlog_url setting. It then resets the
 * PluginUpdateHelper singleton and runs PluginLoader. It waits until the wschannel plugin's update
 * is ready, then checks four things: a kill broadcast was sent, version 2 was saved, the new URL
 * was stored, and the downloaded file holds the expected text.
 */
package com.bytedance.common.plugin.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.ss.android.newmedia.plugin.PluginLoader;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateHelperTest {
    private static final String WS_PLUGIN = "com.bytedance.common.plugin.wschannel";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void aNewCheckUrlResetsTheOldStateAndTheOfferedPluginIsDownloaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the plugin state an older check url left, and the check url the server's settings now name (the app's
        // PluginDependFactory asks AppData.saveNewsPluginCheckUrl, which gives the js_actlog_url setting)
        SharedPreferences prefs = app.getSharedPreferences("ss_plugins_update", Context.MODE_PRIVATE);
        // Version 1 from the old URL is the stale record that the new check must replace.
        prefs.edit().putString("plugin_check_url", "http://old.example/check")
                .putString("plugin_update_" + WS_PLUGIN, new JSONObject().put("package_name", WS_PLUGIN)
                        .put("version_code", 1).put("url", "http://old.example/p.pl").toString()).commit();
        String checkUrl = server.url() + "/api/plugin/config/v1/";
        // The check URL points at the test server's plugin config endpoint, which offers version 2
        // of the plugin.
        server.store.appSettings.addProperty("js_actlog_url", checkUrl);
        TestServer.launchApp();

        // the plugin loading of the app's start, in a new process (the helper of an earlier test's app dropped)
        Field instance = PluginUpdateHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PluginLoader.load(app, ProcessType.MAIN, (PluginLoader.ShareActionClickListener) app, false);
        TestWait.until(() -> PluginUpdateHelper.getUpdatePlugin(WS_PLUGIN) != null
                && PluginUpdateHelper.getUpdatePlugin(WS_PLUGIN).isUpdateReady());

        boolean killSent = false;
        for (Intent intent : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            // |= keeps the flag true once any recorded broadcast carries the kill action.
            killSent |= "com.bytedance.common.plugin.framework.update.killApplication".equals(intent.getAction());
        }
        assertTrue("other processes told to restart", killSent);
        JSONObject item = new JSONObject(prefs.getString("plugin_update_" + WS_PLUGIN, null));
        assertEquals(2, item.getInt("version_code"));
        assertEquals(checkUrl, prefs.getString("plugin_check_url", null));
        // local_url is a file: URL; stripping the scheme prefix leaves a filesystem path.
        File file = new File(item.getString("local_url").substring("file://".length()));
        assertEquals("plugin " + WS_PLUGIN + " version 2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
