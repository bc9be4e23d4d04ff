/*
 * Blocks WebView requests whose host, and optionally a path prefix, appears in a blacklist by
 * answering them with an empty text response, and reports each blocked request to monitoring. A
 * single instance, created by init, holds a UrlPathStore that maps a host key to a UrlPath rule,
 * and each rule keeps a character trie of its path prefixes. The store is loaded from shared
 * preferences when the instance is built. checkSettings replaces the store with a list fetched
 * from the server, no more often than the configured interval, and saves it back. interceptRequest
 * checks each request against the current store, and matches are reported on the main thread.
 */
package com.bytedance.hijack;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.l;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 劫持拦截帮助类
 */

public class HijackInterceptHelper implements WeakHandler.IHandler {


    /**
     * Set once by init under the class lock; volatile so that the unlocked reads in init and
     * getInstance see a fully built instance.
     */
    private static volatile HijackInterceptHelper instance;

    /**
     * Holds the application context weakly; once it is cleared, getPreferences returns null and
     * loading or saving is skipped.
     */
    private WeakReference<Context> contextRef;

    /**
     * May be null, in which case blocking counts as enabled and checkSettings uses a default
     * interval.
     */
    private HijackSettings settings;

    /**
     * Wall-clock millis of the last started fetch, persisted with the store so the interval holds
     * across restarts.
     */
    private long lastCheckSettingsTime;

    /**
     * Wall-clock millis of the last user_count report; checked with DateUtils.isToday so that
     * counter is sent at most once per calendar day.
     */
    private long lastMonitorTime;

    /**
     * Replaced as a whole and not changed after it is installed, so readers see either the old
     * rule set or the new one.
     */
    private UrlPathStore pathStore;

    /**
     * Bound to the main looper and used only to post report work, since handleMsg is empty.
     */
    private WeakHandler handler;

    /**
     * True while a blacklist fetch is in flight; checkSettings and its callbacks clear it on each
     * exit so the next check can start.
     */
    private AtomicBoolean checking;

    /**
     * Builds and sends the intercept event on the main thread, which lets the WebView getters run
     * on the UI thread as WebView requires. The page's original URL is added only when it differs
     * from the current one, and any failure is printed and dropped.
     */
    private void reportIntercept(final WebView webView, final UrlPath path, final Uri uri, final String subPath) {
        if (path == null || uri == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject monitorJson = new JSONObject();
                    monitorJson.put("host", path.host);
                    if (!StringUtils.isEmpty(subPath)) {
                        monitorJson.put("path", subPath);
                    }
                    monitorJson.put("url", uri.toString());
                    if (null != webView) {
                        String webUrl = webView.getUrl();
                        String webOriginUrl = webView.getOriginalUrl();
                        monitorJson.put("web_url", webView.getUrl());
                        if (webOriginUrl != null && !webOriginUrl.equals(webUrl)) {
                            monitorJson.put("web_origin_url", webView.getOriginalUrl());
                        }
                    }
                    if (Logger.debug()) {
                        Logger.d("HiJackInterceptHelper", "monitor = " + monitorJson.toString());
                    }
                    MonitorToutiao.monitorLogSend("ss_hijack_intercept", monitorJson);
                    // Example: if lastMonitorTime falls on yesterday, user_count is sent and the
                    // time moves to now, so later intercepts today only add to total_count.
                    if (!DateUtils.isToday(lastMonitorTime)) {
                        MonitorToutiao.monitorOnCount("ss_hijack_intercept", "user_count", 1.0F);
                        lastMonitorTime = System.currentTimeMillis();
                    }
                    MonitorToutiao.monitorOnCount("ss_hijack_intercept", "total_count", 1.0F);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the persisted store synchronously, so saved rules apply as soon as init returns; a
     * null context throws.
     */
    private HijackInterceptHelper(Context context, HijackSettings settings) {
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
        this.checking = new AtomicBoolean(false);
        if (context == null) {
            throw new IllegalArgumentException("context is null !!!");
        }
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.settings = settings;
        loadData();
    }

    /**
     * Creates the instance lazily with a double check; once an instance exists, the arguments of
     * later calls are ignored.
     */
    public static HijackInterceptHelper init(Context context, HijackSettings settings) {
        if (instance == null) {
            synchronized (HijackInterceptHelper.class) {
                if (instance == null) {
                    instance = new HijackInterceptHelper(context, settings);
                }
            }
        }
        return instance;
    }

    /**
     * Throws until init has run; interceptRequest catches this and lets the request through.
     */
    public static HijackInterceptHelper getInstance() throws IllegalArgumentException {
        if (instance == null) {
            throw new IllegalArgumentException("HiJackInterceptHelper is not init !!!");
        }
        return instance;
    }

    /**
     * Returns an empty text/plain response to block the request, or null to let WebView load it
     * normally. Any exception, including a missing init, gives null, so a failure here never
     * blocks traffic.
     */
    public static WebResourceResponse interceptRequest(WebView webView, Uri uri) {
        if (webView == null || uri == null) {
            return null;
        }
        try {
            if (getInstance().settings != null && !getInstance().settings.isEnabled()) {
                return null;
            }
            // Appending "://" to the scheme makes isNetworkUrl true only for http and https, so
            // other schemes are never matched.
            if (URLUtil.isNetworkUrl(uri.getScheme() + "://") && getInstance().shouldIntercept(webView, uri)) {
                return new WebResourceResponse("text/plain; charset=UTF-8", "UTF-8", new ByteArrayInputStream("".getBytes()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false until a store has been loaded or fetched.
     */
    private boolean shouldIntercept(WebView webView, Uri uri) {
        if (pathStore == null || uri == null) {
            return false;
        }
        return pathStore.handleUrl(webView, uri);
    }

    /**
     * Starts a blacklist refresh at most once per interval and only when none is in flight; the
     * result arrives later through the enqueued callback.
     */
    public void checkSettings() {
        if (checking.get()) {
            return;
        }
        try {
            if (settings != null && !settings.isEnabled()) {
                return;
            }
            // Default interval in seconds, 43200 (twelve hours), used only when settings is null.
            long checkInterval = 43200L;
            if (settings != null) {
                checkInterval = settings.getCheckInterval();
            }
            long now = System.currentTimeMillis();
            // Example: with an interval of 43200 s the threshold is 43,200,000 ms, so a call made
            // 11 hours after the last start returns early.
            if (now - lastCheckSettingsTime < checkInterval * 1000L) {
                return;
            }
            // Stamped before the request is sent, so a failed fetch still waits a full interval
            // before the next try.
            lastCheckSettingsTime = now;
            checking.getAndSet(true);
            BlacklistApi api = BlacklistServiceFactory.create("https://dm.example");
            if (api != null) {
                api.fetchBlacklist(-1).enqueue(new com.bytedance.retrofit2.g<ApiResponse<List<UrlPath>>>() {
                    @Override
                    public void a(Call<ApiResponse<List<UrlPath>>> call, SsResponse<ApiResponse<List<UrlPath>>> ssResponse) {
                        checking.getAndSet(false);
                        if (ssResponse == null) {
                            return;
                        }
                        try {
                            ApiResponse<List<UrlPath>> response = ssResponse.body();
                            // Only a body whose message is exactly "success" replaces the store; a
                            // null body throws here and is silently ignored.
                            if (!"success".equals(response.message)) {
                                return;
                            }
                            // The new store, tries included, is fully built before it is swapped
                            // in, so interceptRequest never sees a half-filled map.
                            UrlPathStore pathStore = new UrlPathStore();
                            pathStore.setUrlPathMap(response.data);
                            synchronized (HijackInterceptHelper.class) {
                                HijackInterceptHelper.this.pathStore = pathStore;
                                if (Logger.debug()) {
                                    Logger.d("HiJackInterceptHelper", "tryCheckSettings = " + pathStore.toString());
                                }
                            }
                            // Persists the new rules together with both timestamps.
                            saveData();
                        } catch (Throwable e) {
                        }
                    }

                    // This callback and the others also clear the flag, so a later check is not
                    // blocked for good.
                    @Override
                    public void onResponse(Call<ApiResponse<List<UrlPath>>> call, SsResponse<ApiResponse<List<UrlPath>>> ssResponse) {
                        checking.getAndSet(false);
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<UrlPath>>> call, Throwable throwable) {
                        checking.getAndSet(false);
                    }

                    @Override
                    public void a(l request) {

                    }

                });
            } else {
                checking.getAndSet(false);
            }
        } catch (Throwable e) {
            checking.getAndSet(false);
            e.printStackTrace();
        }
    }

    /**
     * On API 11 and later, multi-process mode makes other processes reread the file instead of
     * using a stale cached copy.
     */
    private SharedPreferences getPreferences() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("hijack_info", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * Restores the store and both timestamps. When no store string is saved, the timestamps stay
     * at zero, so the first checkSettings fetches at once.
     */
    private void loadData() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        try {
            String data = preferences.getString("url_path_store", "");
            long lastCheckSettingsTime = preferences.getLong("last_try_check_settings_time", 0L);
            long lastMonitorTime = preferences.getLong("last_monitor_time", 0L);

            if (!StringUtils.isEmpty(data)) {
                if (Logger.debug()) {
                    Logger.d("HiJackInterceptHelper", "loadData = " + data);
                }
                UrlPathStore pathStore = new UrlPathStore();
                // If parsing fails, the store is still installed with no map, and it matches
                // nothing.
                try {
                    pathStore.setUrlPathMap(parseUrlPaths(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (HijackInterceptHelper.class) {
                    this.lastCheckSettingsTime = lastCheckSettingsTime;
                    this.lastMonitorTime = lastMonitorTime;
                    this.pathStore = pathStore;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @VisibleForTesting
    static List<UrlPath> parseUrlPaths(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        List<UrlPath> paths = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject pathJson = jsonArray.optJSONObject(i);
            String host = pathJson.optString("host");
            JSONArray pathArray = pathJson.optJSONArray("paths");
            int size = pathArray != null ? pathArray.length() : 0;
            List<String> subPaths = new ArrayList<>(size);
            if (pathArray != null) {
                for (int j = 0; j < pathArray.length(); j++) {
                    String subPath = pathArray.optString(j);
                    if (!TextUtils.isEmpty(subPath)) {
                        subPaths.add(subPath);
                    }
                }
            }
            UrlPath urlPath = new UrlPath();
            urlPath.host = host;
            urlPath.paths = subPaths;
            paths.add(urlPath);
        }
        return paths;
    }

    /**
     * Writes the current store as JSON together with both timestamps; does nothing without a store
     * or a live context.
     */
    private void saveData() {
        if (pathStore == null) {
            return;
        }
        try {
            JSONArray jsonArray = pathStore.toJson();
            if (jsonArray == null) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            if (preferences == null) {
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            String data = jsonArray.toString();
            if (Logger.debug()) {
                Logger.d("HiJackInterceptHelper", "saveData = " + data);
            }
            editor.putString("url_path_store", data);
            editor.putLong("last_try_check_settings_time", lastCheckSettingsTime);
            editor.putLong("last_monitor_time", lastMonitorTime);
            com.bytedance.common.utility.b.a_2.a(editor);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * 拦截规则，格式如下：
     * {
     * "host": "facebook.com:8080",
     * "paths": ["admon", "ssss"]
     * }
     */
    public static class UrlPath {
        /**
         * Compared with the request's "host" or "host:port" key, so a rule that names a port
         * covers only requests with that explicit port.
         */
        @SerializedName("host")
        String host;

        /**
         * Path prefixes for this host; null or empty blocks every path on it.
         */
        @SerializedName("paths")
        List<String> paths;

        /**
         * Built from paths by buildTrie and not serialized; if buildTrie never ran it stays null,
         * and a rule with paths then never matches.
         */
        transient PathTrie trie;

        /**
         * An empty path list matches any URI on the host. Otherwise the URI path must begin with a
         * stored prefix, and the matched prefix is sent with the report.
         */
        public boolean handleUrl(WebView webView, Uri uri) {
            if (uri == null) {
                return false;
            }
            if (Logger.debug()) {
                Logger.d("HiJackInterceptHelper", "UrlPath handleUrl = " + uri.toString());
            }
            if (paths == null || paths.size() <= 0) {
                HijackInterceptHelper.getInstance().reportIntercept(webView, this, uri, null);
                return true;
            } else {
                String[] results = new String[1];
                if (trie != null && PathTrie.matchPrefix(trie, uri.getPath(), results)) {
                    HijackInterceptHelper.getInstance().reportIntercept(webView, this, uri, results[0]);
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds only once, so later changes to paths are not reflected. The root character is
         * never compared, because matching starts at the root's children.
         */
        public void buildTrie() {
            if (trie != null) {
                return;
            }
            PathTrie _trie = new PathTrie(' ');
            if (paths != null) {
                for (String path : paths) {
                    PathTrie.insert(_trie, path);
                }
            }
            synchronized (UrlPath.class) {
                trie = _trie;
            }
        }

        /**
         * Leaves out host when empty and paths when null, matching what parseUrlPaths accepts.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            if (!StringUtils.isEmpty(host)) {
                jsonObject.put("host", host);
            }
            if (paths != null) {
                JSONArray jsonArray = new JSONArray();
                for (String subPath : paths) {
                    jsonArray.put(subPath);
                }
                jsonObject.put("paths", jsonArray);
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "UrlPath{" +
                    "mHost='" + host + '\'' +
                    ", mPaths=" + paths +
                    '}';
        }
    }

    /**
     * Indexes rules by host key so each request needs one map lookup.
     */
    public static class UrlPathStore {
        Map<String, UrlPath> urlPathMap;

        public boolean handleUrl(WebView webView, Uri uri) {
            if (urlPathMap == null || uri == null) {
                return false;
            }
            try {
                String host = uri.getHost();
                int port = uri.getPort();
                String key = host + ((port > 0) ? (":" + port) : "");
                UrlPath urlPath = urlPathMap.get(key);
                if (urlPath != null) {
                    return urlPath.handleUrl(webView, uri);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Builds each rule's trie and keys the rule by its host; when two rules share a host, the
         * later one wins. A null list leaves the previous map in place.
         */
        public void setUrlPathMap(List<UrlPath> paths) {
            if (paths == null) {
                return;
            }
            Map<String, UrlPath> map = new HashMap<>();
            for (UrlPath path : paths) {
                path.buildTrie();
                map.put(path.host, path);
            }
            synchronized (UrlPathStore.class) {
                urlPathMap = map;
            }
        }

        /**
         * Returns an empty array rather than null when no map is set, so saveData still writes
         * something.
         */
        public JSONArray toJson() {
            JSONArray jsonArray = new JSONArray();
            if (urlPathMap == null) {
                return jsonArray;
            }
            for (Map.Entry<String, UrlPath> urlPathMapEntry : urlPathMap.entrySet()) {
                if (urlPathMapEntry == null) {
                    continue;
                }
                try {
                    UrlPath urlPath = urlPathMapEntry.getValue();
                    if (urlPath == null) {
                        continue;
                    }
                    jsonArray.put(urlPath.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray;
        }

        @Override
        public String toString() {
            return "UrlPathStore{" +
                    "mUrlPathMap=" + urlPathMap +
                    '}';
        }
    }

    /**
     * 按字符存储路径的字典树
     */
    static class PathTrie {

        /**
         * ch is the character this node stands for; the count starts at zero.
         */
        public PathTrie(char ch) {
            this.ch = ch;
            this.count = 0;
        }

        char ch;

        /**
         * Number of inserted paths that pass through this node, counted once per distinct path
         * because insert skips paths already present.
         */
        int count;

        /**
         * Marks that a stored path ends at this node.
         */
        boolean isEnd = false;

        LinkedList<PathTrie> children = new LinkedList<>();

        /**
         * Scans the children in order and returns null when none holds ch.
         */
        public PathTrie getChild(char ch) {
            if (children != null) {
                for (PathTrie child : children) {
                    if (child.ch == ch) {
                        return child;
                    }
                }
            }
            return null;
        }

        /**
         * Skipping paths already present keeps counts from growing on duplicates.
         */
        public static void insert(PathTrie pathTrie, String path) {
            if (PathTrie.contains(pathTrie, path)) {
                return;
            }
            PathTrie cur = pathTrie;
            for (int i = 0; i < path.length(); i++) {
                PathTrie next = cur.getChild(path.charAt(i));
                if (next != null) {
                    cur = next;
                } else {
                    cur.children.add(new PathTrie(path.charAt(i)));
                    cur = cur.getChild(path.charAt(i));
                }
                cur.count++;
            }
            cur.isEnd = true;
        }

        /**
         * True only for an exact stored path, not for a path that is merely a prefix of one.
         */
        public static boolean contains(PathTrie pathTrie, String path) {
            PathTrie cur = pathTrie;
            for (int i = 0; i < path.length(); i++) {
                if (cur.getChild(path.charAt(i)) == null) {
                    return false;
                } else {
                    cur = cur.getChild(path.charAt(i));
                }
            }
            if (cur.isEnd) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 逐字符匹配，命中第一个完整路径即返回，命中的前缀写入 results[0]
         */
        public static boolean matchPrefix(PathTrie pathTrie, String path, String[] results) {
            // Example: with "/ad" and "/admon" stored, the path "/admonish" stops at "/ad" because
            // the shorter stored prefix ends first, and results[0] becomes "/ad". A path shorter
            // than every stored one returns false.
            StringBuilder sb = new StringBuilder();
            PathTrie cur = pathTrie;
            for (int i = 0; i < path.length(); i++) {
                cur = cur.getChild(path.charAt(i));
                if (cur == null) {
                    return false;
                }
                sb = sb.append(cur.ch);
                if (cur.isEnd) {
                    if (results != null && results.length > 0) {
                        results[0] = sb.toString();
                    }
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Supplied by the host app: isEnabled gates both intercepting and fetching, and
     * getCheckInterval is in seconds, since checkSettings multiplies it by 1000.
     */
    public interface HijackSettings {

        boolean isEnabled();

        long getCheckInterval();
    }
}
