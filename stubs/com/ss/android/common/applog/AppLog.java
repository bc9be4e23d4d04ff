// Stand-in for the maker's analytics SDK: keeps every event in a local log file; nothing is uploaded.
package com.ss.android.common.applog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Each event is one JSON line in {@code <files dir>/applog/events.log}, in the order sent:
 * category, tag, label, value, ext_value, params (the event's JSON), user_id and time. The device
 * registration server is not rebuilt: the device, install and client ids are made on this device
 * the first time a context is known and kept in the "applog_stats" preferences. A session starts when an activity of
 * the app shows (the session hook's start, with the start time as its id) and ends when none shows any more or the
 * app quits: the hook fills the session's batch (impressions included) off the main thread, and the batch is logged.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    static final String LOG_DIR = "applog";
    static final String LOG_FILE = "events.log";
    private static final String PREFS = "applog_stats";

    public static int mLaunchFrom;

    private static Context sContext;
    private static AppLog sInstance;
    private static int sAppId;
    private static String sChannel;
    private static String sReleaseBuild;
    private static String sHostLog;
    private static String sHostMon;
    private static String sHostI;
    private static boolean sNeedAntiCheating;
    private static boolean sAnrMonitorEnabled;
    private static int sTrafficGuard;
    private static boolean sCollectFreeSpace;
    private static FreeSpaceCollector sFreeSpaceCollector;
    private static ICustomInfo sCustomInfo;
    private static ILogEncryptConfig sLogEncryptConfig;
    private static AliYunUUIDHandler sAliYunHandler;
    private static Account sAccount;
    private static JSONObject sAppTrack;
    private static int sAppCount;
    private static int sImageSuccessCount;
    private static int sImageFailureCount;
    private static String sUserId = "0";
    private static String sSessionKey;
    private static String sDeviceId = "";
    private static String sInstallId = "";
    private static String sClientId = "";
    private static Application sLifecycleApp;
    private static final Set<Activity> sStartedActivities = new HashSet<>();
    private static long sSessionId;

    public interface ILogSessionHook {
        void onLogSessionStart(long sessionStartTime);

        void onLogSessionTerminate(long sessionStart, String reportTag, JSONObject reportData);

        void onLogSessionBatchEvent(long start, String reportTag, JSONObject reportData);
    }

    public interface ConfigUpdateListener {
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);
    }

    public interface ICustomInfo {
        JSONObject getUserDefineInfo();

        void onCustomEvent(String tag, String label, int duration, JSONObject extraJson, JSONObject dimentionJson);
    }

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();

        boolean getEventV3Switch();

        boolean getRecoverySwitch();
    }

    public interface FreeSpaceCollector {
        JSONObject getFreeSpace();
    }

    private AppLog() {
    }

    public static synchronized AppLog getInstance(Context context) {
        setContextIfNone(context);
        if (sInstance == null) {
            sInstance = new AppLog();
        }
        return sInstance;
    }

    /**
     * The server's clock offset; null, as no server answers here.
     */
    public JSONObject getTimeSync() {
        return null;
    }

    /**
     * Starts logging in this context; nothing is uploaded, so the region only names the servers.
     */
    public static void init(Context context, boolean isMainProcess, UrlConfig urlConfig) {
        setAppContext(context);
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            loadIds();
            watchActivities();
        }
    }

    private static synchronized void watchActivities() {
        if (!(sContext instanceof Application) || sContext == sLifecycleApp) {
            return;
        }
        sLifecycleApp = (Application) sContext;
        sStartedActivities.clear();
        sSessionId = 0;
        sLifecycleApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sStartedActivities.add(activity);
                startSession();
            }

            // the app goes to the background when no activity it shows is left but those being finished
            @Override
            public void onActivityStopped(Activity activity) {
                sStartedActivities.remove(activity);
                for (Activity shown : sStartedActivities) {
                    if (!shown.isFinishing()) {
                        return;
                    }
                }
                endSession();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void startSession() {
        ILogSessionHook hook = AppLogWrapper.getSessionHook();
        synchronized (AppLog.class) {
            if (sSessionId != 0) {
                return;
            }
            sSessionId = System.currentTimeMillis();
        }
        if (hook != null) {
            hook.onLogSessionStart(sSessionId);
        }
    }

    /**
     * The hook packs the session's impressions on the main thread while its caller waits, so it is called from a
     * thread of its own.
     */
    private static void endSession() {
        final ILogSessionHook hook = AppLogWrapper.getSessionHook();
        final long sessionId;
        synchronized (AppLog.class) {
            sessionId = sSessionId;
            sSessionId = 0;
        }
        if (sessionId == 0 || hook == null) {
            return;
        }
        new Thread("AppLogSession") {
            @Override
            public void run() {
                JSONObject batch = new JSONObject();
                hook.onLogSessionBatchEvent(sessionId, String.valueOf(sessionId), batch);
                onEvent(null, "session", "batch", null, sessionId, 0, batch);
            }
        }.start();
    }

    private static synchronized void setContextIfNone(Context context) {
        if (sContext == null && context != null) {
            setAppContext(context);
        }
    }

    private static synchronized void loadIds() {
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sDeviceId = prefs.getString("device_id", "");
        sInstallId = prefs.getString("install_id", "");
        sClientId = prefs.getString("clientudid", "");
        if (sDeviceId.isEmpty() || sInstallId.isEmpty() || sClientId.isEmpty()) {
            Random random = new Random();
            sDeviceId = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
            sInstallId = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
            sClientId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", sDeviceId).putString("install_id", sInstallId)
                    .putString("clientudid", sClientId).apply();
        }
    }

    public static void onActivityCreate(Context context) {
        setContextIfNone(context);
    }

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static int getAppId() {
        return sAppId;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void addAppCount() {
        sAppCount++;
    }

    public static void setNeedAntiCheating(boolean needAntiCheating) {
        sNeedAntiCheating = needAntiCheating;
    }

    public static void setAccount(Context context, Account account) {
        setContextIfNone(context);
        sAccount = account;
    }

    public static void setCustomInfo(ICustomInfo customInfo) {
        sCustomInfo = customInfo;
    }

    public static void setReleaseBuild(String releaseBuild) {
        sReleaseBuild = releaseBuild;
    }

    public static void setHostLog(String host) {
        sHostLog = host;
    }

    public static void setHostMon(String host) {
        sHostMon = host;
    }

    public static void setHostI(String host) {
        sHostI = host;
    }

    public static void setLogEncryptConfig(ILogEncryptConfig config) {
        sLogEncryptConfig = config;
    }

    public static void setAliYunHanlder(AliYunUUIDHandler handler) {
        sAliYunHandler = handler;
    }

    public static void setCollectFreeSpace(boolean collect, FreeSpaceCollector collector) {
        sCollectFreeSpace = collect;
        sFreeSpaceCollector = collector;
    }

    public static void setAppTrack(JSONObject appTrack) {
        sAppTrack = appTrack;
    }

    public static void tryEnableANRMonitor() {
        sAnrMonitorEnabled = true;
    }

    public static void tryEnableTrafficGuard(int value) {
        sTrafficGuard = value;
    }

    /**
     * ANR logs are not collected here, so there is nothing to check.
     */
    public static void checkANRLog() {
    }

    /**
     * Events are written as they come; quitting ends the session.
     */
    public static void onQuit() {
        endSession();
    }

    public static synchronized void setUserId(long userId) {
        sUserId = String.valueOf(userId);
    }

    public static synchronized String getUserId() {
        return sUserId;
    }

    public static synchronized void setSessionKey(String sessionKey) {
        sSessionKey = sessionKey;
    }

    public static synchronized String getSessionKey() {
        return sSessionKey;
    }

    public static synchronized String getServerDeviceId() {
        return sDeviceId;
    }

    public static synchronized String getInstallId() {
        return sInstallId;
    }

    public static synchronized String getClientId() {
        return sClientId;
    }

    public static String getCustomVersion() {
        return null;
    }

    /**
     * Push channel switches come from the log server's config; none is received here, so no
     * channel is allowed.
     */
    public static boolean getAllowPushService(int pushType) {
        return false;
    }

    public static String getAllowPushListJsonStr() {
        return "";
    }

    public static int getHttpMonitorPort() {
        return 0;
    }

    public static synchronized void getSSIDs(Map<String, String> ssids) {
        if (ssids == null) {
            return;
        }
        ssids.put("device_id", sDeviceId);
        ssids.put("install_id", sInstallId);
        ssids.put("clientudid", sClientId);
        ssids.put("user_id", sUserId);
    }

    /**
     * Appends "?" or "&" (or "&amp;" when isAmp) and the common query parameters.
     */
    public static void appendCommonParams(StringBuilder sb, boolean isAmp) {
        if (sb == null) {
            return;
        }
        String separator = isAmp ? "&amp;" : "&";
        sb.append(sb.indexOf("?") < 0 ? "?" : separator);
        sb.append("iid=").append(getInstallId());
        sb.append(separator).append("device_id=").append(getServerDeviceId());
        if (sChannel != null) {
            sb.append(separator).append("channel=").append(android.net.Uri.encode(sChannel));
        }
        sb.append(separator).append("aid=").append(sAppId);
        PackageInfo info = packageInfo(0);
        if (info != null) {
            sb.append(separator).append("version_code=").append(info.versionCode);
            sb.append(separator).append("version_name=").append(android.net.Uri.encode(info.versionName));
        }
        sb.append(separator).append("device_platform=android");
        sb.append(separator).append("os_api=").append(Build.VERSION.SDK_INT);
        sb.append(separator).append("os_version=").append(android.net.Uri.encode(Build.VERSION.RELEASE));
    }

    /**
     * Hex MD5 of the app's first signing certificate, or null when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSigHash(Context context) {
        setContextIfNone(context);
        PackageInfo info = packageInfo(PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        try {
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static PackageInfo packageInfo(int flags) {
        if (sContext == null) {
            return null;
        }
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue) {
        onEvent(context, category, tag, label, value, extValue, null);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extJson) {
        setContextIfNone(context);
        try {
            JSONObject event = new JSONObject();
            event.put("category", category);
            event.put("tag", tag);
            event.put("label", label);
            event.put("value", value);
            event.put("ext_value", extValue);
            if (extJson != null) {
                event.put("params", new JSONObject(extJson.toString()));
            }
            write(event);
        } catch (JSONException e) {
            Log.w(TAG, "event " + tag + " not recorded", e);
        }
    }

    public static void recordMiscLog(Context context, String logType, JSONObject log) {
        setContextIfNone(context);
        try {
            JSONObject event = new JSONObject();
            event.put("category", "misc");
            event.put("log_type", logType);
            if (log != null) {
                event.put("params", new JSONObject(log.toString()));
            }
            write(event);
        } catch (JSONException e) {
            Log.w(TAG, "misc log " + logType + " not recorded", e);
        }
    }

    public static void onImageSample(String url, long duration, long bytes, int status, String errorCode, Throwable t) {
        JSONObject log = new JSONObject();
        try {
            log.put("url", url);
            log.put("duration", duration);
            log.put("bytes", bytes);
            log.put("status", status);
            log.putOpt("error_code", errorCode);
            if (t != null) {
                log.put("exception", t.toString());
            }
        } catch (JSONException ignored) {
        }
        recordMiscLog(null, "image_sample", log);
    }

    public static void onImageSample(String url, int netType, long duration) {
        JSONObject log = new JSONObject();
        try {
            log.put("url", url);
            log.put("net_type", netType);
            log.put("duration", duration);
        } catch (JSONException ignored) {
        }
        recordMiscLog(null, "image_net_sample", log);
    }

    public static synchronized void onImageSuccess() {
        sImageSuccessCount++;
    }

    public static synchronized void onImageFailure() {
        sImageFailureCount++;
    }

    public static void onImageFailure(String url, int netType, int errorCode) {
        JSONObject log = new JSONObject();
        try {
            log.put("url", url);
            log.put("net_type", netType);
            log.put("error_code", errorCode);
        } catch (JSONException ignored) {
        }
        recordMiscLog(null, "image_failure", log);
    }

    private static synchronized void write(JSONObject event) throws JSONException {
        event.put("user_id", sUserId);
        event.put("datetime", System.currentTimeMillis());
        if (sContext == null) {
            Log.w(TAG, "no context yet, event dropped: " + event);
            return;
        }
        File dir = new File(sContext.getFilesDir(), LOG_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE), true), "UTF-8");
            writer.write(event.toString());
            writer.write('\n');
        } catch (IOException e) {
            Log.w(TAG, "event not written", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
