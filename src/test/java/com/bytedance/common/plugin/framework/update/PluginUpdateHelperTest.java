package com.bytedance.common.plugin.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.common.plugin.PluginDepend;
import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.model.ProcessType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateHelperTest {
    private static final String PREFS = "ss_plugins_update";
    private static final String WS_PLUGIN = "com.bytedance.common.plugin.wschannel";

    private StandInServer server;
    private Application app;

    /** The app's depend as the plugin updater sees it: a check url and plain HTTP downloads. */
    private static class Depend implements PluginDepend {
        final String checkUrl;
        final boolean online;

        Depend(String checkUrl, boolean online) {
            this.checkUrl = checkUrl;
            this.online = online;
        }

        @Override
        public String getCheckUrl() {
            return checkUrl;
        }

        @Override
        public String buildUrl(String baseUrl, Map<String, String> params) {
            StringBuilder url = new StringBuilder(baseUrl);
            char sep = '?';
            for (Map.Entry<String, String> p : params.entrySet()) {
                url.append(sep).append(p.getKey()).append('=').append(android.net.Uri.encode(p.getValue()));
                sep = '&';
            }
            return url.toString();
        }

        @Override
        public boolean downloadFile(int updateType, String url, String dir, String name) {
            if (!online) {
                return false;
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String readFile(File file) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String getPrefsName() {
            return PREFS;
        }

        @Override
        public boolean isDownloadAllowed(Context context) {
            return online;
        }

        @Override
        public boolean isNetworkAvailable(Context context) {
            return online;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        // the updater is a process-wide singleton; each test starts a fresh one
        Field instance = PluginUpdateHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (String name : new String[]{"updatePluginItemMap", "deletePluginItemMap"}) {
            Field map = PluginUpdateHelper.class.getDeclaredField(name);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void updateCheckDownloadsOfferedPluginAndRecordsIt() throws Exception {
        String checkUrl = server.url() + "/api/plugin/config/v1/";
        PluginManager.setPluginDepend(new Depend(checkUrl, true));

        PluginUpdateHelper.init(app, 620, 620, ProcessType.MAIN, null);

        String saved = null;
        for (int i = 0; i < 200 && saved == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String item = prefs().getString("plugin_update_" + WS_PLUGIN, null);
            if (item != null && new JSONObject(item).optInt("download_status") == DownloadStatus.STATUS_SUCCESSFUL.getTypeValue()) {
                saved = item;
            } else {
                Thread.sleep(50);
            }
        }
        assertTrue("plugin download recorded", saved != null);
        assertEquals(checkUrl, prefs().getString("plugin_check_url", null));
        JSONObject item = new JSONObject(saved);
        assertEquals(2, item.getInt("version_code"));
        File file = new File(item.getString("local_url").substring("file://".length()));
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        assertEquals("plugin " + WS_PLUGIN + " version 2", new String(bytes, StandardCharsets.UTF_8));
        assertTrue(PluginUpdateHelper.getUpdatePlugin(WS_PLUGIN).isUpdateReady());
    }

    @Test
    public void changedCheckUrlResetsStoredUpdateState() throws Exception {
        JSONObject oldItem = new JSONObject()
                .put("package_name", WS_PLUGIN).put("version_code", 1).put("url", "http://old.example/p.pl");
        prefs().edit()
                .putString("plugin_check_url", "http://old.example/check")
                .putBoolean("plugin_updating", false)
                .putInt("plugin_updated_count", 0)
                .putString("plugin_update_" + WS_PLUGIN, oldItem.toString())
                .commit();
        PluginManager.setPluginDepend(new Depend(server.url() + "/api/plugin/config/v1/", false));

        PluginUpdateHelper.init(app, 620, 620, ProcessType.MAIN, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs().getBoolean("plugin_updating", false));
        assertEquals(-1, prefs().getInt("plugin_updated_count", 0));
        assertFalse(prefs().contains("plugin_update_" + WS_PLUGIN));
        assertEquals(null, PluginUpdateHelper.getUpdatePlugin(WS_PLUGIN));
        boolean killSent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            killSent |= "com.bytedance.common.plugin.framework.update.killApplication".equals(intent.getAction());
        }
        assertTrue("other processes told to restart", killSent);
    }
}
