// Stand-in for a vendor's playback SDK: the facade of the local video cache proxy (com.ralvotix.proxyserver), which it gives its cache and database and starts; videos are proxied, preloaded and their cache reported through it.
package com.ralvotix.sdk;

import android.content.Context;

import com.bytedance.common.utility.reflect.Reflector;
import com.ralvotix.proxyserver.ProxyServer;
import com.ralvotix.proxyserver.a.ProxyCache;
import com.ralvotix.proxyserver.b.VideoInfo2;
import com.ralvotix.proxyserver.b.VideoInfoDatabase;
import com.ralvotix.proxyserver.c.UrlMd5;
import com.ss.android.common.app.AbsApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AppSdk {
    private static final long CACHE_SIZE = 100L * 1024 * 1024;
    private static final AppSdk sInstance = new AppSdk();

    private ProxyCache mCache;
    private VideoInfoDatabase mDatabase;

    public static AppSdk getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The first call gives the proxy its cache (in the app's cache dir) and database and starts it;
     * the SDK's other calls make it first, so a player that never calls it still gets the proxy.
     */
    public synchronized void init() {
        Context context = AbsApplication.getInst();
        if (mCache != null || context == null) {
            return;
        }
        mCache = new ProxyCache(new File(context.getCacheDir(), "video_proxy"), CACHE_SIZE);
        mDatabase = new VideoInfoDatabase(context);
        ProxyServer server = ProxyServer.getInstance();
        Reflector.on(server).call("setCache", new Class[]{ProxyCache.class}, new Object[]{mCache});
        Reflector.on(server).call("setVideoProxyDB", new Class[]{VideoInfoDatabase.class}, new Object[]{mDatabase});
        server.start();
    }

    /**
     * The played video is released: its streams through the proxy stop.
     */
    public void reset() {
        proxy().cancel();
    }

    /**
     * A video starts playing: the preloads of others stop.
     */
    public void onVideoPlay() {
        proxy().cancelPreDownloads();
    }

    public void onPlayStart() {
    }

    public void pauseOtherPlayers() {
        proxy().cancel();
    }

    /**
     * The url to play for the key: the proxy's loopback url once it runs with its cache, else the
     * url itself.
     */
    public String getProxyUrl(String key, String url, String... hosts) {
        String proxyUrl = proxy().proxyUrl(key, candidates(url, hosts));
        return proxyUrl != null ? proxyUrl : url;
    }

    /**
     * What the proxy has cached for the key, as {"cached_size", "video_size"} (-1 when the length
     * is not known yet); null when nothing is cached.
     */
    public synchronized String getCacheInfo(String key) {
        if (mCache == null || key == null) {
            return null;
        }
        String md5 = UrlMd5.md5(key);
        File file = mCache.getFile(md5);
        if (!file.exists()) {
            return null;
        }
        VideoInfo2 info = mDatabase.get(md5);
        try {
            return new JSONObject().put("cached_size", file.length())
                    .put("video_size", info != null ? info.length : -1).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The stream the SDK serves for a proxied key; this stand-in hands none, so the player keeps
     * the proxy's url.
     */
    public String createDataSource(String key) {
        return null;
    }

    public void startProxy(String key, String url, String... hosts) {
    }

    public void preload(String key, String url, String... hosts) {
        proxy().preDownload(key, candidates(url, hosts));
    }

    public void cancelAll() {
        proxy().cancelPreDownloads();
    }

    public void setPreloadTimeout(long timeoutMillis) {
    }

    public void setPreloadSize(int size) {
    }

    private ProxyServer proxy() {
        init();
        return ProxyServer.getInstance();
    }

    private static String[] candidates(String url, String... hosts) {
        String[] candidates = new String[hosts.length + 1];
        candidates[0] = url;
        System.arraycopy(hosts, 0, candidates, 1, hosts.length);
        return candidates;
    }
}
