/*
 * Tracks one pending playback attempt and feeds its outcome into a per-network DnsCache, which
 * later decides whether a URL may be resolved with the system resolver. A caller opens the attempt
 * with createPlayConfig, may tag it through setLocalDnsFlag while the data source is set, and
 * closes it with markPlayConfig, which records the result and clears the attempt. The cache is
 * created lazily on the first recorded result and is tied to a network identity (the Wi-Fi SSID or
 * the access type); a connectivity broadcast empties it when that identity changes.
 * createPlayConfig and markPlayConfig return early when the play-assistant switch is off; the
 * other public methods do not check it.
 */
package com.ss.android.video.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.VideoStatistics;
import com.ss.android.video.dns2.DnsCache;
import com.ss.android.video.dns2.PlayUrlInfo;

import org.json.JSONObject;

/**
 * 缓存the playing result which can be set into the dns table
 *
 * 1. create play config
 * 2. mark play result with the play config
 * 3. check whether localDns is used in setting player data source
 */

public class PlayConfigManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile PlayConfigManager instance;          // 单例引用
    /**
     * Stays null until markPlayConfig records a result on a network with a known identity; until
     * then shouldUseLocalDns returns false and updateDnsCache does nothing.
     */
    private DnsCache dnsCache = null;    // 缓存对象
    private Context context = null;
    /**
     * The single in-flight attempt: each createPlayConfig replaces it and a matching
     * markPlayConfig nulls it, so only the most recently created URL can have its result recorded.
     */
    private PlayUrlInfo playConfig = null;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The switch is read on every broadcast, so while it is off a network change leaves
            // the cache as it is.
            if (!AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
                return;
            }
            if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 监听网络变化
                clearDnsCache();
            }
        }
    };

    private PlayConfigManager() {
        // 监听系统网络变化通知。
        registerConnectivityReceiver();
        context = NewMediaApplication.getInst().getApplicationContext();
    }

    public static PlayConfigManager getInstance() {
        if (instance == null) {
            synchronized (PlayConfigManager.class) {
                if (instance == null) {
                    instance = new PlayConfigManager();
                }
            }
        }
        return instance;
    }

    public void createPlayConfig(String url, boolean retry, boolean preloaded) {
        if (!AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
            return;
        }
        Logger.d("ss_video", "create play config url=" + url + " isRetry=" + retry + " isPreload=" + preloaded);
        playConfig = new PlayUrlInfo(url);
        // The retry flag is kept in isCached, which shouldUseLocalDns reads to keep retries off
        // the system resolver.
        playConfig.isCached = retry;                    // 是否为重试
        playConfig.preloaded = preloaded;               // 预加载标志
    }

    /**
     * 记录每次播放的结果
     */
    public void markPlayConfig(String url, JSONObject json) {
        if (!AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
            return;
        }
        // A result counts only when its URL equals the pending attempt's URL; results for any
        // earlier attempt are dropped silently.
        if (!TextUtils.isEmpty(url) && playConfig != null && url.equals(playConfig.getUrl())) {
            if (dnsCache == null) {
                String host = getNetworkIdentity(context);
                // The return comes before playConfig is reset, so on an unidentified network the
                // attempt stays pending and nothing is recorded.
                if (TextUtils.isEmpty(host)) {
                    // 如果网络标识为空,则不进行缓存的创建操作
                    return;
                }
                dnsCache = new DnsCache();
                dnsCache.currentHost = host;
            }
            Logger.d("ss_video", "mark play config url=" + url);
            playConfig.json = json;
            dnsCache.recordPlayResult(playConfig);
            if (playConfig.usedHttpDns) {
                // The flag goes into the statistics JSON: a play that took 3000 ms gets "1", one
                // that took 1500 ms gets "0"; plays that did not use HTTP DNS get no entry.
                if (playConfig.getEndTime() - playConfig.getStartTime() > 2 * DateUtils.SECOND_IN_MILLIS) {
                    VideoStatistics.putNestedExtra(json, "play", "useHttpDns", "1");
                } else {
                    VideoStatistics.putNestedExtra(json, "play", "useHttpDns", "0");
                }
            }
            // Clearing here means a second mark for the same URL finds no pending attempt and
            // records nothing.
            playConfig = null;
        }
    }

    public void setLocalDnsFlag(String url, boolean useHttpDns) {
        if (!TextUtils.isEmpty(url) && playConfig != null) {
            // Only the pending attempt can be tagged; a URL that does not match it is ignored.
            if (url.equals(playConfig.getUrl())) {
                playConfig.usedHttpDns = useHttpDns;
            }
        }
    }

    public void updateDnsCache(String host, boolean failed) {
        if (dnsCache != null) {
            dnsCache.setFailed(host, failed);
        }
    }

    /**
     * 判断视频播放的时候是否使用本地DNS
     */
    public boolean shouldUseLocalDns(String url) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (playConfig != null && url.equals(playConfig.getUrl())) {
            // 重试时不使用本地DNS解析
            if (playConfig.isCached) {
                Logger.d("ss_video", "use local dns false because url is retry");
                return false;
            }
        }
        if (dnsCache != null) {
            // Without a cache the answer stays false, so HTTP DNS is used until the first result
            // has been recorded.
            ret = dnsCache.useLocalDns(url);
        }
        return ret;
    }

    /**
     * 监听系统网络变化通知
     */
    private void registerConnectivityReceiver() {
        Context context = NewMediaApplication.getInst();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // A failed registration is swallowed; the cache is then never cleared on network
            // changes.
            context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e) {

        }
    }

    /**
     * 网络变化后清理缓存
     */
    private void clearDnsCache() {
        Logger.d("ss_video", "clear cache item");
        if (dnsCache == null) {
            return;
        }
        String host = getNetworkIdentity(context);
        // With no identity there is nothing to compare against, so all cached results are dropped.
        if (TextUtils.isEmpty(host)) {
            // 如果无法确定网络状况，则直接清除cache。
            dnsCache.clear();
            return;
        }
        String lastHost = dnsCache.currentHost;
        // A broadcast on the same SSID or access type keeps the results gathered on it.
        if (host.equals(lastHost)) {
            // 同一网络链接期间不清除
            return;
        }
        dnsCache.clear();
        // The new identity is stored so that the next broadcast on this network counts as
        // unchanged.
        dnsCache.currentHost = host;
    }

    private static String getNetworkIdentity(Context context) {
        String host = "";
        // On Wi-Fi the SSID separates networks; otherwise the access-type string is used, and any
        // failure while reading the SSID leaves the empty string.
        if (NetworkUtils.isWifi(context)) {
            try {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                // Wifi名称为唯一性标志
                host = info.getSSID();
            } catch (Exception | Error e) {

            }
        } else {
            host = NetworkUtils.getNetworkAccessType(context);
        }
        return host;
    }
}
