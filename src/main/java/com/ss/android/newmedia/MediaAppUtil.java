/*
 * Static helpers that send ad and video tracking URLs, fill placeholder macros in those URLs with
 * device values, build request headers and a WebView user agent, and wrap package, media-store and
 * intent lookups. Tracking depends on network state. When NetworkUtils reports no network,
 * sendAdsStats and sendVideoTrackUrl park the URLs in the MediaAppData singleton, and
 * sendLastAdsStats and sendLastVideoTrackUrls later drain and resend them. Online ad URLs go
 * through AdsStatsTask on an AsyncTask, while video URLs go through a ThreadPlus thread that
 * handles a wider set of macros. Video tracking, IP lookup and AdsStatsTask event logging read the
 * shared mContext, so setApplicationContext should run before them.
 */
package com.ss.android.newmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.bytedance.common.util.UserAgentUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.EventsSender;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.NameValueHeader;
import com.ss.android.newmedia.track.AdsStatsRecord;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAppUtil {
    private static final String TAG = "MediaAppUtil";
    /**
     * Process-wide context set by setApplicationContext. It is read by the sendVideoTrackUrl
     * worker, getIPAddress and AdsStatsTask event logging, none of which take a context of their
     * own.
     */
    protected static Context mContext;
    
    /**
     * Overwrites any earlier value. Because the field is static, whatever context is passed stays
     * referenced for the life of the process.
     */
    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when PackageManager finds the fixed package name. getPackageInfo throws
     * NameNotFoundException for a missing package, and the catch turns that, like any other
     * failure, into false.
     */
    public static boolean isWeixinInstalled(Context context) {
        boolean result = false;
        try {
            final String packageName = "com.tencent.mm";
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            result = (null != pi);
        } catch (Exception ex) {
            Logger.d(TAG, "check weixin install exceptin: " + ex);
        }
        return result;
    }

    /**
     * Both conditions must hold: pkgName appears in the package list of a process the system rates
     * IMPORTANCE_FOREGROUND, and appData currently holds a resumed activity. A foreground process
     * with no resumed activity therefore gives false. An empty name, a null process list or any
     * exception also gives false.
     */
    public static boolean isForegroundApp(Context context, String pkgName, MediaAppData appData) {
        if (StringUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            for (RunningAppProcessInfo appProcess : appProcesses) {
                // A process can host several packages, so every entry of pkgList is compared.
                // Processes with a null or empty list are skipped.
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.pkgList != null
                        && appProcess.pkgList.length != 0) {
                    for (String processName : appProcess.pkgList) {
                        if (pkgName.equals(processName) && appData.getResumedActivity() != null) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.d("ToolUtils", "check task foreground exception " + e);
        }
        return false;
    }
    
    /**
     * Wraps the single URL in a list and forwards it with ad id 0 and an empty log extra. A null
     * or empty URL sends nothing.
     */
    public static void sendAdsStats(String jointUrl, Context context,  boolean isAdEvent) {
        if (!StringUtils.isEmpty(jointUrl)) {
            List<String> urls = new ArrayList<>();
            urls.add(jointUrl);
            sendAdsStats(urls, context, 0, "", isAdEvent);
        }
    }
   
    /**
     * Defaults to a non-ad event and trackMode 0, the mode in which AdsStatsTask fills macros.
     */
    public static void sendAdsStats(List<String> urls, Context context) {
        sendAdsStats(urls, context, false, 0);
    }

    public static void sendAdsStats(List<String> urls, Context context, boolean isAdEvent,
            int trackMode) {
        sendAdsStats(urls, context, 0, "", isAdEvent, trackMode);
    }

    public static void sendAdsStats(List<String> urls, Context context, long adId, String logExtra,
            boolean isAdEvent) {
        sendAdsStats(urls, context, adId, logExtra, isAdEvent, 0);
    }

    /**
     * Central overload that every other sendAdsStats reaches. A null context or a null or empty
     * list ends early. When offline, the whole list is stored as one pending record with retry
     * count 0; isAdEvent and trackMode are not stored with it. When online, a new task is built
     * for each call, because an AsyncTask instance can be executed only once. isAdEvent is handed
     * to the task as its isAdClick flag.
     */
    public static void sendAdsStats(List<String> urls, Context context, long adId,
            String logExtra, boolean isAdEvent, int trackMode) {
        if (context == null || urls == null || urls.isEmpty()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MediaAppData pns = MediaAppData.getInstance();
            pns.addPendingRecord(urls, adId, logExtra, 0);
        } else {
            AdsStatsTask adsTask = new AdsStatsTask(new AdsStatsRecord(urls, adId, logExtra, 0), isAdEvent);
            // trackMode is set before execute so that doInBackground sees it. Any nonzero value
            // skips macro filling and the EventsSender copy.
            adsTask.trackMode = trackMode;
            adsTask.execute();
        }
    }

    /**
     * Resends the records queued while offline. A null result from drainPendingRecords means
     * nothing is pending. Records with no URLs are dropped. Every other record gets its own task
     * that carries its stored retry count, so sendTrackUrls can stop once that count reaches 5.
     */
    public static void sendLastAdsStats() {
        MediaAppData pn = MediaAppData.getInstance();
        List<AdsStatsRecord> urls = pn.drainPendingRecords();
        
        //send pending url
        if(urls == null) return;
        for (AdsStatsRecord data : urls) {
            if (data.getTrackUrls() != null &&  data.getTrackUrls().size() > 0) {
                // Builds a new record keeping the URLs, ad id, log extra and retry count.
                // isAdClick is true for every record replayed here, so each URL passes through
                // handleAdClickTrackUrl.
                AdsStatsTask adsTask = new AdsStatsTask(new AdsStatsRecord(data.getTrackUrls(), data.getAdId(),
                        data.getLogExtra(), data.getRetryCount()), true);
                adsTask.trackMode = 0;
                adsTask.execute();
            }
        }
    }

    /**
     * Replays video track URLs counted while offline or after HTTP failures. The map holds, for
     * each URL, a Pair of (count, groupId). For example, a URL with count 3 is sent three times
     * through sendVideoTrackUrl, which may store it again if the network is still down.
     */
    public static void sendLastVideoTrackUrls() {
        MediaAppData pn = MediaAppData.getInstance();
        final Map<String, Pair<Integer, Long>> videoTrackUrlSets = pn.drainGroupCounts();
        
        //send pending video track url
        if (videoTrackUrlSets == null || videoTrackUrlSets.isEmpty()) {
            return;
        }
        
        for (Map.Entry<String, Pair<Integer, Long>> item : videoTrackUrlSets.entrySet()) {
            String url = item.getKey();
            Pair<Integer, Long> value = item.getValue();
            // Skips empty URLs, null pairs and counts of zero or less. value.second is passed as
            // the group id.
            if (!TextUtils.isEmpty(url) && null != value && value.first > 0) {
                for (int i=0; i<value.first; i++) {
                    sendVideoTrackUrl(url, value.second);
                }
            }
        }
    } 
    
    /**
     * Non-http URLs are ignored. Offline, the URL is counted under its groupId in MediaAppData for
     * sendLastVideoTrackUrls. Online, a ThreadPlus worker fills the macros, in both __NAME__ and
     * {NAME} forms, issues a GET and logs a video_track_url event. Each macro is replaced only
     * when its value is non-empty, so a macro whose value is unavailable stays literally in the
     * URL.
     */
    public static void sendVideoTrackUrl(final String trackUrl, final long groupId) {
        if (!HttpUtils.isHttpUrl(trackUrl)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) { // 无网络时先保存，稍后再发送统计
            MediaAppData.getInstance().addGroupCount(trackUrl, groupId);
        } else {
            new ThreadPlus(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = trackUrl;
                        // __MAC__ takes the MD5 hex of the MAC with its colons removed and
                        // upper-cased. __MAC1__ below hashes the upper-cased MAC with its colons
                        // kept, so the same device yields two different hashes.
                        if (url.contains("__MAC__") || url.contains("{MAC}")) {
                            String mac = getMacAddress();
                            if (!TextUtils.isEmpty(mac)) {
                                String md5mac = DigestUtils.md5Hex(mac.replaceAll(":", "").toUpperCase());
                                url = url.replace("__MAC__", md5mac).replace("{MAC}", md5mac);
                            }
                        }

                        // __ANDROIDID1__ receives the raw Android ID, while __ANDROIDID__ below
                        // receives its MD5 hex.
                        if (url.contains("__ANDROIDID1__") || url.contains("{ANDROIDID1}")) {
                            String androidId = getAndroidId(mContext);
                            if (!TextUtils.isEmpty(androidId)) {
                                url = url.replace("__ANDROIDID1__", androidId).replace("{ANDROIDID1}", androidId);
                            }
                        }

                        if (url.contains("__IMEI__") || url.contains("{IMEI}")) {
                            // getDeviceId throws a SecurityException when the phone-state
                            // permission is missing. The inner catch keeps that from skipping the
                            // remaining macros.
                            try {
                                TelephonyManager tm = (TelephonyManager) mContext
                                        .getSystemService(Context.TELEPHONY_SERVICE);
                                String imei = tm.getDeviceId();
                                if (!TextUtils.isEmpty(imei)) {
                                    url = url.replace("__IMEI__", imei);
                                    url = url.replace("{IMEI}", imei);
                                }
                            } catch (Throwable e) {
                            }
                        }

                        if (url.contains("__MAC1__") || url.contains("{MAC1}")) {
                            String mac = getMacAddress();
                            if (!TextUtils.isEmpty(mac)) {
                                String md5mac = DigestUtils.md5Hex(mac.toUpperCase());
                                url = url.replace("__MAC1__", md5mac).replace("{MAC1}", md5mac);
                            }
                        }

                        if (!url.contains("__AAID__") && !url.contains("{AAID}")) {
                        }

                        // AppLog.getSSIDs fills the map, and only its openudid entry is used here.
                        if (url.contains("__OPENUDID__") || url.contains("{OPENUDID}")) {
                            HashMap<String, String> params = new HashMap<String, String>(5);
                            AppLog.getSSIDs(params);
                            String openudid = params.get("openudid");
                            if (!TextUtils.isEmpty(openudid)) {
                                url = url.replace("__OPENUDID__", openudid);
                                url = url.replace("{OPENUDID}", openudid);
                            }
                        }

                        if (url.contains("__ANDROIDID__") || url.contains("{ANDROIDID}")) {
                            String androidId = getAndroidId(mContext);
                            if (!TextUtils.isEmpty(androidId)) {
                                String md5AndroidId = DigestUtils.md5Hex(androidId);
                                url = url.replace("__ANDROIDID__", md5AndroidId).replace("{ANDROIDID}", md5AndroidId);
                            }
                        }

                        // The user agent is URI-encoded before insertion because it contains
                        // spaces and other characters that are not allowed inside a URL.
                        if (url.contains("__UA__") || url.contains("{UA}")) {
                            String ua = NetworkUtils.getUserAgent();
                            if (!TextUtils.isEmpty(ua)) {
                                try {
                                    String uaEncoded = Uri.encode(ua);
                                    if (!TextUtils.isEmpty(uaEncoded)) {
                                        url = url.replace("__UA__", uaEncoded);
                                        url = url.replace("{UA}", uaEncoded);
                                    }
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // The OS macro is always filled with the fixed text 0.
                        if (url.contains("__OS__") || url.contains("{OS}")) {
                            url = url.replace("__OS__", "0");
                            url = url.replace("{OS}", "0");
                        }

                        // The IP comes from getIPAddress and may be null offline or on networks
                        // other than mobile or Wi-Fi, in which case the macro stays.
                        if (url.contains("__IP__") || url.contains("{IP}")) {
                            String ip = getIPAddress();
                            if (!TextUtils.isEmpty(ip)) {
                                url = url.replace("__IP__", ip);
                                url = url.replace("{IP}", ip);
                            }
                        }

                        // The timestamp is in milliseconds since the epoch and is taken when this
                        // worker runs, not when the URL was first queued.
                        if (url.contains("__TS__") || url.contains("{TS}")) {
                            String ts = String.valueOf(System.currentTimeMillis());
                            url = url.replace("__TS__", ts);
                            url = url.replace("{TS}", ts);
                        }
                        
                        try {
                            // The response body is discarded. Only an HttpResponseException
                            // requeues the URL. It stores the original trackUrl with its macros
                            // intact, so they are refilled with fresh values on replay. Other
                            // failures are printed and dropped, and the event below is logged
                            // whether or not the GET succeeded.
                            NetworkUtils.executeGet(40960, url, false, false);
                        } catch (HttpResponseException e) {
                            // 请求失败则暂存以便稍后再发送
                            MediaAppData.getInstance().addGroupCount(trackUrl, groupId);
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        MobClickCombiner.onEvent(mContext, "video_track_url", "play_track_url", groupId,
                                0L);

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, "", true).start();
        }
    }

    /**
     * Get the device's IPv4 address on mobile or wifi networks
     */
    private static String getIPAddress() {
        // Returns null when mContext is unset, nothing is connected, the active network is neither
        // mobile nor Wi-Fi, or the lookup fails. On mobile it walks every network interface and
        // returns the first non-loopback IPv4 address in enumeration order. On Wi-Fi it reads the
        // integer address from WifiManager and formats it.
        String ip = null;
        if (null != mContext) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用2G/3G/4G网络
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); null != en && en
                                .hasMoreElements();) {
                            NetworkInterface nif = en.nextElement();
                            for (Enumeration<InetAddress> inet = nif.getInetAddresses(); null != inet && inet
                                    .hasMoreElements();) {
                                InetAddress ipv4 = inet.nextElement();
                                if (ipv4 instanceof Inet4Address) {
                                    if (!ipv4.isLoopbackAddress()) {
                                        return ipv4.getHostAddress();
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
                    try {
                        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAsInt = wifiInfo.getIpAddress();
                        ip = intIP2StringIP(ipAsInt);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ip;
    }

    /**
     * Reads the octets from the least to the most significant byte, matching how WifiInfo packs
     * the address. For example, 0x0101A8C0 becomes 192.168.1.1. The mask after >> 24 clears the
     * sign bits that the arithmetic shift copies in when the top octet is 128 or more.
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * Tries eth0, then wlan0, and formats the hardware address as upper-case two-digit hex pairs
     * joined by colons, such as 0A:1B:2C:3D:4E:5F. Returns null when neither interface exists, the
     * interface has no hardware address, or an error is thrown.
     */
    private static String getMacAddress() {
        String mac = null;
        StringBuilder sb = new StringBuilder();
        try {
            NetworkInterface inf = NetworkInterface.getByName("eth0");
            if (inf == null) {
                inf = NetworkInterface.getByName("wlan0");
            }
            if (inf == null) {
                return null;
            }
            byte[] addr = inf.getHardwareAddress();
            if (addr == null) {
                return null;
            }
            for (byte b : addr) {
                sb.append(String.format("%02X:", b));
            }
            // Removes the trailing colon. An empty address array leaves an empty string, which
            // callers treat like null through TextUtils.isEmpty.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            mac = sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mac;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        // Reads Settings.Secure.ANDROID_ID. A null context or any thrown error yields null.
        String id = null;
        try {
            if (context == null) {
                return null;
            }
            ContentResolver cr = context.getContentResolver();
            id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * One-shot AsyncTask that sends every URL of one AdsStatsRecord in the background and logs one
     * stat event per URL with the HTTP outcome. doInBackground ignores its varargs and works from
     * statsData, and the Integer it returns is always 0.
     */
    private static class AdsStatsTask extends AsyncTask<String, Void, Integer> {
        /**
         * 0 enables macro filling and the EventsSender copy; any other value sends the URLs as
         * stored. Callers set it before execute.
         */
        public int trackMode = 0; 

        protected Integer doInBackground(String... urls) {
            return sendTrackUrls(urls);
        }

        /**
         * Comes from the callers' isAdEvent, or is true for replayed records. When set, each URL
         * passes through StringUtils.handleAdClickTrackUrl after macro filling.
         */
        private boolean isAdClick;

        private AdsStatsRecord statsData;

        /**
         * Captured at construction so that URLs failing with an HTTP status can be stored for a
         * later send.
         */
        private MediaAppData trackStore;

        private AdsStatsTask(AdsStatsRecord data, boolean isAdClick) {
            this.statsData = data;
            this.isAdClick = isAdClick;
            trackStore = MediaAppData.getInstance();
        }

        /**
         * Fills {TS} and __TS__ with the current milliseconds, and {UID} and __UID__ with AppLog's
         * server device id, skipping UID when that id is empty. Returns the URL unchanged when it
         * is empty or trackMode is nonzero. If an exception is thrown, it returns the URL with
         * whatever replacements were already made.
         */
        private String replaceMacros(String url) {
            if (!StringUtils.isEmpty(url)) {
                try {
                    if (trackMode != 0) {
                        return url;
                    }
                    // __TS__
                    if (url.contains("{TS}") || url.contains("__TS__")) {
                        long ts = System.currentTimeMillis();
                        url = url.replace("{TS}", String.valueOf(ts));
                        url = url.replace("__TS__", String.valueOf(ts));
                    }

                    // __UID__
                    String uid = AppLog.getServerDeviceId();
                    if ((url.contains("{UID}") || url.contains("__UID__")) && !StringUtils
                            .isEmpty(uid)) {
                        url = url.replace("{UID}", uid);
                        url = url.replace("__UID__", uid);
                    }
                } catch (Exception e) {
                }
            }
            return url;
        }

        /**
         * Sends each http URL of the record in list order; non-http URLs are skipped silently.
         * Each outcome is logged under tag ad_stat, or under embeded_ad with log_extra when the
         * record is an ad event, with label track_url. The code is 200 on success, the HTTP status
         * on HttpResponseException and -1 on any other exception. A record whose retryCount is 5
         * or more sends nothing, because the count does not change inside the loop.
         */
        protected Integer sendTrackUrls(String... tcList) {
            if (statsData == null) {
                return 0;
            }
            List<String> tcs = statsData.getTrackUrls();
            long adId = statsData.getAdId();
            String logExtra = statsData.getLogExtra();
            int retryCount = statsData.getRetryCount();
            
            if (tcs != null && !tcs.isEmpty()) {
                for (int i = 0; i < tcs.size(); i++) {
                    if (retryCount < 5) {
                        String trackUrl = tcs.get(i);
                        if (HttpUtils.isHttpUrl(trackUrl)) {
                            trackUrl = replaceMacros(trackUrl);
                            if (isAdClick) {
                                trackUrl = StringUtils.handleAdClickTrackUrl(trackUrl);
                            }
                            // In mode 0, a copy of the final URL goes to EventsSender when that
                            // sender is enabled. Errors there are swallowed so that they never
                            // block the GET.
                            if (trackMode == 0) {
                                try {
                                if(EventsSender.inst().isSenderEnable()){
                                    
                                    JSONObject json = new JSONObject();
                                    json.put("TrackUrl", trackUrl);
                                    
                                    EventsSender.inst().putEvent(json);
                                }
                                } catch (Exception e) {
                                }

                            }
                            String eventTag = "ad_stat";
                            String eventLabel = "track_url";
                            // The ext JSON always carries the final URL. The ad-event branch
                            // switches the tag and adds log_extra and is_ad_event 1 before the
                            // request is made, so success and failure events share the same
                            // fields.
                            JSONObject extJson = new JSONObject();
                            try {
                                extJson.putOpt("url", trackUrl);

                                if (statsData.isAdEvent()) {
                                    eventTag = "embeded_ad";
                                    extJson.putOpt("log_extra", logExtra).putOpt("is_ad_event", 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                NetworkUtils.executeGet(40960,  
                                        trackUrl, false, false);
                                
                                if (statsData.isAdEvent()) {
                                    MobAdClickCombiner.onAdEvent(mContext, eventTag, eventLabel,
                                            adId, 200, extJson, 0);
                                } else {
                                    MobClickCombiner.onEvent(mContext, eventTag, eventLabel, 200, 0, extJson);
                                }
                            } catch (HttpResponseException e) {
                                // Only HTTP status failures are stored for another send. Each URL
                                // is stored separately with retryCount + 1, already macro-filled
                                // and click-handled, unlike the video path, which stores the raw
                                // URL. The event then adds error_msg and reports the status code.
                                Logger.d("AdsStats", "error=" + e.toString());
                                try {
                                    extJson.putOpt("error_msg", e.getMessage());
                                    if (trackStore != null) {
                                        trackStore.addPendingSend(trackUrl, adId, logExtra, retryCount + 1);
                                    }
                                    if (statsData.isAdEvent()) {
                                        MobAdClickCombiner.onAdEvent(mContext, eventTag, eventLabel, 
                                                adId, e.getStatusCode(), extJson, 0);
                                    } else {
                                        MobClickCombiner.onEvent(mContext, eventTag,
                                                eventLabel, e.getStatusCode(), 0, extJson);
                                    }
                                } catch (Exception ex) {
                                }
                            } catch (Exception e) {
                                // Non-HTTP failures, such as I/O or parse errors, are logged with
                                // code -1 and are not stored for retry.
                                try {
                                    extJson.putOpt("error_msg", e.getMessage());
                                    
                                    if (statsData.isAdEvent()) {
                                        MobAdClickCombiner.onAdEvent(mContext, eventTag, eventLabel,
                                                adId, -1, extJson, 0);
                                    } else {
                                        MobClickCombiner.onEvent(mContext, eventTag, eventLabel,
                                                -1, 0, extJson);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            }
            return 0;
        }
    }


    public static final int TYPE_AD_ULR = 0;
    public static final int TYPE_CNTV = 1;

    /**
     * @param list
     *            出参，结果会填充在这个list上面
     * @param userAgent
     *            可为null
     * @param extraJson
     *            可为null
     */
    public static void appendUserAgentandWapHeader(List<Header> list, String userAgent,
            JSONObject extraJson) {
        // Appends one header for each extraJson entry whose key and optString value are both
        // non-empty, in the JSON object's key order, then adds User-Agent last if one is given.
        // Duplicates are not checked, so a User-Agent key in extraJson produces two User-Agent
        // headers. A null list adds nothing.
        if (list == null) {
            return;
        }

        if (extraJson != null) {// 自定义头
            Iterator<String> it = extraJson.keys();
            while (it != null && it.hasNext()) {
                try {
                    String key = it.next();
                    String value = extraJson.optString(key);
                    if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value))
                        continue;
                    list.add(new NameValueHeader(key, value));
                } catch (Exception e) {
                }
            }
        }
        if (!StringUtils.isEmpty(userAgent)) {// UA
            list.add(new NameValueHeader("User-Agent", userAgent));
        }
    }

    /**
     * @param map
     *            出参，结果会填充在这个map上面
     * @param userAgent
     *            可为null
     * @param extraJson
     *            可为null
     */
    public static void appendUserAgentandWapHeader(HashMap<String, String> map, String userAgent,
            JSONObject extraJson) {
        // Follows the same rules as the list version, but map.put overwrites. Because it is put
        // last, a given userAgent replaces any User-Agent taken from extraJson.
        if (map == null) {
            return;
        }

        if (extraJson != null) {// 自定义头
            Iterator<String> it = extraJson.keys();
            while (it != null && it.hasNext()) {
                try {
                    String key = it.next();
                    String value = extraJson.optString(key);
                    if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value))
                        continue;
                    map.put(key, value);
                } catch (Exception e) {
                }
            }
        }
        if (!StringUtils.isEmpty(userAgent)) {// UA
            map.put("User-Agent", userAgent);
        }
    }

    /**
     * Cached default user agent shared across calls. It is set from a passed WebView, from
     * UserAgentUtils or from a temporary WebView.
     */
    private static String sWebViewUserAgent;
    /**
     * Limits the temporary-WebView fallback to at most one attempt per process, even when that
     * attempt fails.
     */
    private static boolean sUserAgentInited;

    /**
     * 获取WebView的默认UA
     */
    public static String getWebViewDefaultUserAgent(Context context, WebView webViewMaybeNull) {
        // Lookup order: the UA of a passed WebView, which also refreshes the cache; then the
        // cache; then UserAgentUtils; then, once, a throwaway WebView built from an Activity
        // context. Returns null if every step fails.
        String ua = null;
        if (webViewMaybeNull != null) {
            ua = webViewMaybeNull.getSettings().getUserAgentString();
            if (!StringUtils.isEmpty(ua)) {
                sWebViewUserAgent = ua;
                return ua;
            }
        }
        if (!StringUtils.isEmpty(sWebViewUserAgent)) {
            return sWebViewUserAgent;
        }

        sWebViewUserAgent = UserAgentUtils.getDefaultUserAgent(context);
        if (!StringUtils.isEmpty(sWebViewUserAgent)) {
            return sWebViewUserAgent;
        }

        // 仅在未传入WebView且context为Activity时临时创建WebView获取UA
        if (!sUserAgentInited && webViewMaybeNull == null && context != null
                && context instanceof Activity) {
            // The flag is set before the try, so a WebView constructor that throws is not
            // attempted again on later calls. The temporary WebView is destroyed as soon as its
            // settings have been read.
            sUserAgentInited = true;
            try {
                WebView webView = new WebView(context);
                ua = webView.getSettings().getUserAgentString();
                sWebViewUserAgent = ua;
                webView.destroy();

            } catch (Throwable e) {
            }

        }

        return sWebViewUserAgent;
    }

    /**
     * Finds the external MediaStore image row whose DATA column equals path and returns its
     * content URI with the row id appended; for example, id 42 gives the images URI ending in /42.
     * Only the first match is used. Returns null for an empty path, no match or any query error,
     * and the cursor is closed in finally.
     */
    public static Uri convertPathToUri(Context context, String path) {
        if (StringUtils.isEmpty(path))
            return null;

        Uri uri = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA
                            + "= ?", new String[] { path }, null);

            if (cursor.moveToFirst()) {
                String id = cursor.getString(0);
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uri = ContentUris.withAppendedId(baseUri, Long.parseLong(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Opens an SMS composer through ACTION_SENDTO with an empty smsto: recipient and the text as
     * sms_body. If no app can handle it, the exception is swallowed.
     */
    public static void openMessageActivity(Context context, String text) {
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", text);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Types the ACTION_SEND intent as message/rfc822 so the chooser lists mail apps, attaches the
     * stream only when one is given, and shows the chooser with an empty title. Failures to start
     * are ignored.
     */
    public static void openMailActivity(Context context, String subject, String extraText,
            Uri extraStream) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        intent.setType("message/rfc822");
        if (extraStream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, extraStream);
        }
        try {
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
        }
    }

    public static boolean isSameUrl(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        }
        if (url1.equals(url2)) {
            return true;
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        if (TextUtils.isEmpty(uri1.getPath()) && TextUtils.isEmpty(uri1.getQuery())) {
            url1 += "/";
        }
        if (TextUtils.isEmpty(uri2.getPath()) && TextUtils.isEmpty(uri2.getQuery())) {
            url2 += "/";
        }
        int index = url1.indexOf('#');
        if (index > 0) {
            url1 = url1.substring(0, index);
        }
        index = url2.indexOf('#');
        if (index > 0) {
            url2 = url2.substring(0, index);
        }
        return url1.equals(url2);
    }

    /**
     * @return 版本号，获取失败时为-1
     */
    public static int getVersionCode(Context context, String packageName) {
        // Returns the installed versionCode of packageName, or -1 for a null context, an empty
        // name or a package that is not found.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                return pi.versionCode;
            } catch (NameNotFoundException e) {
            }
        }
        return -1;
    }

    /**
     * 判断app是否有升级
     * 
     * @param urlVersionCode
     *            资源的版本号
     */
    public static boolean isAppUpgrade(Context context, String urlVersionCode, String packageName) {
        // True only when the package is installed and urlVersionCode parses as an int greater than
        // the installed code. With 120 installed, "121" gives true, while "120", "abc" or an
        // uninstalled package give false.
        int versionCodeInPhone = MediaAppUtil.getVersionCode(context, packageName);
        boolean result = false;
        // 未安装或读取版本号异常，默认checkVersion失败
        if (versionCodeInPhone != -1 && !TextUtils.isEmpty(urlVersionCode)) {
            try {
                int urlVersion = Integer.valueOf(urlVersionCode);
                if (urlVersion > versionCodeInPhone) {
                    result = true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Logs a wap_stat/app_download event with the message's label and its ext_json object. The
     * parameter shadows the static mContext, and messages with an empty label are dropped.
     */
    protected static void onEvent(Context mContext, JSONObject message) {
        if (mContext == null || message == null) {
            return;
        }
        try {
            String label = message.optString("label");
            JSONObject extJson = message.optJSONObject("ext_json");
            if (StringUtils.isEmpty(label))
                return;
            MobClickCombiner.onEvent(mContext, "wap_stat", "app_download", label, 0, 0, extJson);
        } catch (Exception e) {
        }
    }

    /**
     * Same checks as onEvent, but the event is logged as app_download_banned.
     */
    public static void onForbidEvent(Context context, JSONObject message) {
        if (context == null || message == null) {
            return;
        }
        try {
            String label = message.optString("label");
            JSONObject extJson = message.optJSONObject("ext_json");
            if (StringUtils.isEmpty(label))
                return;
            MobClickCombiner.onEvent(context, "wap_stat", "app_download_banned", label, 0, 0,
                    extJson);
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to AppLog with isAmp false.
     */
    public static void appendCommonParams(StringBuilder sb) {
        appendCommonParams(sb, false);
    }

    public static void appendCommonParams(StringBuilder sb, boolean isAmp) {
        AppLog.appendCommonParams(sb, isAmp);
    }

    public static void debugWebHistory(WebView webView, String tag, String url) {
    }

    /**
     * True for the status values 13, 14 and 15 and false for every other value.
     */
    public static boolean isNetworkError(int status) {
        return status == 13 || status == 14
                || status == 15;
    }
}
