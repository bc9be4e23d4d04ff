/*
 * Keeps a cache of JS SDK configs, each holding call, info and event string lists, keyed by
 * partner domain and client id, and refreshes them in the background over HTTP. getConfig returns
 * a cached entry, or returns null and queues a load. The loader runs fetchConfig off the calling
 * thread and then hands the result to onConfigLoaded. onConfigLoaded stamps the time, caches a
 * successful result and notifies BaseTTAndroidObject either way. One lazily created instance
 * shares the cache and loader.
 */
package com.ss.android.newmedia.helper;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.AbsConstants;
import com.ss.android.newmedia.config.JsConfigItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsSdkConfigManager {
    private static JsSdkConfigManager instance;

    private final Context appContext;
    private final MaxSizeLinkedHashMap<String, JsConfigItem> configCache;
    private final JsConfigItem emptyConfig;

    private AsyncLoader.LoaderProxy<String, String, String, Void, JsConfigItem> loaderProxy;
    private AsyncLoader<String, String, String, Void, JsConfigItem> configLoader;

    /**
     * The method is synchronized, so concurrent first calls still create a single instance; later
     * calls ignore their context argument.
     */
    public synchronized static JsSdkConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new JsSdkConfigManager(context);
        }
        return instance;
    }

    private JsSdkConfigManager(Context context) {
        appContext = context.getApplicationContext();
        configCache = new MaxSizeLinkedHashMap<String, JsConfigItem>(16, 16);
        // This shared placeholder is returned whenever the key built from the arguments is empty,
        // so callers then get a non-null item without a network call.
        emptyConfig = new JsConfigItem("", null, null);
        loaderProxy = new AsyncLoader.LoaderProxy<String, String, String, Void, JsConfigItem>() {
            @Override
            public JsConfigItem doInBackground(String key, String partnerDomain, String clientId) {
                return fetchConfig(key, partnerDomain, clientId);
            }

            @Override
            public void onLoaded(String key, String partnerDomain, String clientId, Void result,
                    JsConfigItem loaded) {
                onConfigLoaded(key, loaded, partnerDomain);
            }
        };

        configLoader = new AsyncLoader<String, String, String, Void, JsConfigItem>(16, 2, loaderProxy);
    }

    /**
     * Returns the cached config, or null while a fresh one is being loaded.
     *
     * @param partnerDomain
     * @param clientId
     * @return
     */
    public JsConfigItem getConfig(String partnerDomain, String clientId) {
        String key = JsConfigItem.makeKey(partnerDomain, clientId);
        if (StringUtils.isEmpty(key)) {
            return emptyConfig;
        }
        JsConfigItem config = configCache.get(key);
        long currentTime = System.currentTimeMillis();
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(appContext);
        // && binds before ||. For example, an entry 900000 ms (15 minutes) old is reloaded when
        // online but still served offline, and only past 1200000 ms does it count as stale offline
        // too. In that offline case null is returned without queuing a load.
        if (config == null || currentTime - config.updateTime >= 600000
                && (hasNetwork || currentTime - config.updateTime >= 1200000)) {

            // 更新config
            if (hasNetwork) {
                configLoader.loadData(key, partnerDomain, clientId, null);
            }
            return null;
        }
        return config;
    }

    /**
     * Runs on the loader's worker thread. It yields null for blank arguments, an empty response,
     * an API failure, a missing data object or any thrown exception.
     */
    JsConfigItem fetchConfig(String key, String partnerDomain, String clientId) {
        // 参数非法直接返回
        if (StringUtils.isEmpty(partnerDomain) || StringUtils.isEmpty(clientId)) {
            return null;
        }

        try {
            UrlBuilder builder = new UrlBuilder(AbsConstants.JS_SDK_CONFIG_URL);
            builder.addParam("client_id", clientId);
            builder.addParam("partner_domain", partnerDomain);

            String resp = NetworkUtils.executeGet(-1, builder.build());
            if (StringUtils.isEmpty(resp)) {
                return null;
            }

            JSONObject rootObject = new JSONObject(resp);
            if (!AbsApiThread.isApiSuccess(rootObject)) {
                return null;
            }
            JSONObject data = rootObject.optJSONObject("data");
            if (data == null) {
                return null;
            }

            JsConfigItem config = new JsConfigItem(key, partnerDomain, clientId);
            // Parsing errors are swallowed so that lists filled before the failure are kept and a
            // partial config is still returned.
            try {
                parseStringArray(data.optJSONArray("call"), config.callList);
                parseStringArray(data.optJSONArray("info"), config.infoList);
                parseStringArray(data.optJSONArray("event"), config.eventList);
            } catch (Exception e) {
            }

            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null config is not cached, but the listener below is still told of the failed load.
     */
    void onConfigLoaded(String key, JsConfigItem config, String partnerDomain) {
        // 错误处理
        if (key == null) {
            return;
        }
        if (config != null) {
            config.updateTime = System.currentTimeMillis();
            configCache.put(key, config);
        }
        BaseTTAndroidObject.onJsConfigLoaded(key, config, partnerDomain);
    }

    private void parseStringArray(JSONArray array, List<String> list) {
        if (array == null || list == null) {
            return;
        }
        int count = array.length();
        for (int i = 0; i < count; i++) {
            // optString gives an empty string for a missing entry, and those are skipped.
            String item = array.optString(i);
            if (!StringUtils.isEmpty(item)) {
                list.add(item);
            }
        }
    }
}
