/*
 * Uploads a launch-crash report as JSON together with a header of app and device details. The
 * header is built once, in the private constructor reached through getInstance, from package info,
 * manifest meta-data, Build fields, display metrics, locale, network state and stored preferences.
 * Each group of fields sits in its own try block, so one failure drops only that group's keys.
 * uploadStartCrashInfo wraps each body in a data array beside this shared header, adds the server
 * device id when known, and posts it.
 */
package com.ss.android.common.protector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StartCrashUpload {
    public static final String KEY_OPENUDID = "openudid";
    public static final String KEY_CLIENTUDID = "clientudid";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_AID = "aid";
    //* 上报错误日志的最大字节数，2M
    static final int MAX_LENGTH = 1024 * 1024 * 2;
    static final String KEY_UDID = "udid";
    //* 应用的UMENG_APPKEY
    static final String KEY_APPKEY = "appkey";
    //* 应用的包名
    static final String KEY_PACKAGE = "package";
    //* 应用的版本
    static final String KEY_APP_VERSION = "app_version";
    static final String KEY_UPDATE_VERSION_CODE = "update_version_code";
    //* 安卓系统名称
    static final String KEY_OS = "os";
    //* 安卓系统版本
    static final String KEY_OS_VERSION = "os_version";
    //* 手机型号 Build.MODEL
    static final String KEY_DEVICE_MODEL = "device_model";
    //* 手机厂商名 Build.BRAND
    static final String KEY_DEVICE_BRAND = "device_brand";
    //安卓系统api
    static final String KEY_OS_API = "os_api";
    //渠道名
    static final String KEY_CHANNEL = "channel";
    //版本号
    static final String KEY_VERSION_CODE = "version_code";
    //屏幕分辨率
    static final String KEY_RESOLUTION = "resolution";
    //屏幕密度
    static final String KEY_DISPLAY_DENSITY = "display_density";
    static final String KEY_LANGUAGE = "language";
    /**
     * * 放两个字段： <br/>
     * access:接入网络的接入方式：如：2G/3G/4G/Wi-Fi <br/>
     * carrier:网络运营商的信息：如：中国联通／中国移动 <br/>
     */
    static final String KEY_ACCESS = "access";
    static final String KEY_CARRIER = "carrier";
    static final String KEY_MCC_MNC = "mcc_mnc";
    static final String KEY_DISPLAY_NAME = "display_name"; //* app名称
    static final String KEY_SDK_VERSION = "sdk_version";
    static final String KEY_DEVICE_MANUFACTURER = "device_manufacturer"; //* Build.MANUFACTURER
    static final String KEY_USER_AGENT = "user_agent";
    static final String KEY_MC = "mc";
    static final String KEY_TIMEZONE = "timezone";
    /**
     * Dpi value matched for the xhdpi bucket in initHeaderInfos.
     */
    private static final int DENSITY_XHIGH = 320;
    //rom版本信息
    static final String KEY_ROM = "rom";
    static final String KEY_MANIFEST_VERSION_CODE = "manifest_version_code";
    static String sReleaseBuild;
    static String sCustomVersion;
    //渠道号
    static String sChannel;
    static String sRomInfo;
    static int sAid;
    static int mVersionCode = 1;
    static String mVersionName = "";
    private static final String SP_OPENUDID = "snssdk_openudid";
    static final String KEY_RELEASE_BUILD = "release_build";
    private static final String SDCARD_CLIENTUDID_FNAME = "clientudid.dat";
    private static final String SDCARD_OPENUDID_FNAME = "openudid.dat";


    public static final String SP_APPLOG_STATS = "applog_stats";
    static final String UPLOAD_URL = "https://monitor.example/monitor/collect/";
    private static final int MAX_UDID_LENGTH = 128;
    private static final int MIN_UDID_LENGTH = 13;
    private JSONObject mHeader;
    /**
     * Static, so the context given on first use is the one every later call reads.
     */
    private static Context mContext;

    private static StartCrashUpload sIns;

    /**
     * Not synchronized; the first call fixes the context and the header, and contexts passed later
     * are ignored.
     */
    public static StartCrashUpload getInstance(Context context) {
        if (sIns == null) {
            sIns = new StartCrashUpload(context);
        }
        return sIns;
    }


    private StartCrashUpload(Context context) {
        mContext = context;
        mHeader = new JSONObject();
        initHeaderInfos(mHeader);
    }
    /**
     * 上传数据统计信息
     *
     */

    public void uploadStartCrashInfo(JSONObject body) {
        // A null or empty body sends nothing.
        if (body == null || body.length() <= 0) {
            return;
        }
        // Any Throwable from building or posting is swallowed, so a failed upload never adds a
        // second exception to the crash path.
        try {
            JSONObject jsonPost = new JSONObject();
            // Adds keys to the caller's body object itself, then wraps it so the payload has the
            // form {"data":[body],"header":{...}}.
            body.put("log_type", "start_crash_log");
            body.put("timestamp", System.currentTimeMillis());
            JSONArray array = new JSONArray();
            array.put(body);
            jsonPost.put("data", array);
            if (!StringUtils.isEmpty(AppLog.getServerDeviceId())) {
                // device_id is written into the shared header and stays there for later uploads;
                // when the server id is empty, any earlier value is kept.
                mHeader.put("device_id", AppLog.getServerDeviceId());
            }
            jsonPost.put("header", mHeader);
            // The URL gets the common query parameters added by NetworkUtils, and the JSON text is
            // posted with the GZIP compress type and a JSON content type.
            String url = NetworkUtils.addCommonParams(UPLOAD_URL, true);
            NetworkUtils.executePost(MAX_LENGTH, url, jsonPost.toString().getBytes(),
                    com.bytedance.common.utility.NetworkUtils.CompressType.GZIP,
                    "application/json; charset=utf-8");
        } catch (Throwable th) {

        }
    }
    //初始化 header 信息
    private void initHeaderInfos(JSONObject header) {
        try {
            String packageName = mContext.getPackageName();
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The app key comes from manifest meta-data; a missing metaData bundle throws here and
            // also skips the package and display-name keys, since they share this try block.
            header.put(StartCrashUpload.KEY_APPKEY, ai.metaData.getString("UMENG_APPKEY"));
            header.put(StartCrashUpload.KEY_PACKAGE,mContext.getPackageName());
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
            // The display name is looked up only when the label is a string resource id above 0.
            if (pi.applicationInfo != null && pi.applicationInfo.labelRes > 0){
                header.put(StartCrashUpload.KEY_DISPLAY_NAME,mContext.getString(pi.applicationInfo.labelRes));
            }
        } catch (Exception e) {
        }

        String[] openUdidAndClientUdid = new String[]{StartCrashUpload.KEY_CHANNEL,StartCrashUpload.KEY_APPKEY,
                StartCrashUpload.KEY_PACKAGE, StartCrashUpload.KEY_APP_VERSION};

        try {
            // Fixed aid and sdk_version values come first, then the OS and device fields from
            // android.os.Build.
            header.put(StartCrashUpload.KEY_AID,13);
            header.put(StartCrashUpload.KEY_SDK_VERSION, 1);
            header.put(StartCrashUpload.KEY_OS, "Android");
            header.put(StartCrashUpload.KEY_OS_VERSION, android.os.Build.VERSION.RELEASE);
            header.put(StartCrashUpload.KEY_OS_API, android.os.Build.VERSION.SDK_INT);
            header.put(StartCrashUpload.KEY_DEVICE_MODEL, android.os.Build.MODEL);
            header.put(StartCrashUpload.KEY_DEVICE_BRAND, android.os.Build.BRAND);
            header.put(StartCrashUpload.KEY_DEVICE_MANUFACTURER, android.os.Build.MANUFACTURER);
        } catch (Exception e) {
        }

        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            String densityValue = null;
            // Only three densities get their own name; every other value, including DENSITY_MEDIUM
            // and 480 dpi, is reported as "mdpi".
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityValue = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityValue = "hdpi";
                    break;
                case DENSITY_XHIGH:
                    densityValue = "xhdpi";
                    break;
                default:
                    densityValue = "mdpi";
                    break;
            }
            header.put(StartCrashUpload.KEY_DISPLAY_DENSITY, densityValue);
            // Height comes first, e.g. a display 1080 wide and 1920 tall gives "1920x1080".
            String resolution = dm.heightPixels + "x" + dm.widthPixels;
            header.put(StartCrashUpload.KEY_RESOLUTION, resolution);
        } catch (Exception e) {
        }

        // Language, mac and network access share one try block, so a throw in one skips the fields
        // after it.
        try {
            // language
            String language = mContext.getResources().getConfiguration().locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                header.put(StartCrashUpload.KEY_LANGUAGE, language);
            }
            // mc : mac address
            String mc = com.bytedance.common.utility.NetworkUtils.getMacAddress(mContext);
            if (!TextUtils.isEmpty(mc)) {
                header.put(KEY_MC, mc);
            }
            // timezone
            int timeZone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
            // The raw offset ignores daylight saving and is truncated to whole hours: +8:00 is
            // 28,800,000 / 3,600,000 = 8, and +5:30 gives 5; values are clamped to -12..12, so +13
            // or +14 is sent as 12.
            if (timeZone < -12) {
                timeZone = -12;
            }
            if (timeZone > 12) {
                timeZone = 12;
            }
            header.put(KEY_TIMEZONE, timeZone);

            // access network
            String access = com.bytedance.common.utility.NetworkUtils.getNetworkAccessType(mContext);
            if (access != null) {
                header.put(StartCrashUpload.KEY_ACCESS, access);
            }
        } catch (Exception ex) {
        }
        //put user agent
        try {
            // The user agent is read from the applog_stats preferences and added only when
            // non-empty.
            SharedPreferences sp = mContext.getSharedPreferences(SP_APPLOG_STATS, Context.MODE_PRIVATE);
            String userAgent = sp.getString(StartCrashUpload.KEY_USER_AGENT, null);
            if (!TextUtils.isEmpty(userAgent)) {
                header.put(StartCrashUpload.KEY_USER_AGENT, userAgent);
            }
        } catch (Exception ex) {
        }
        // Version fields are added last, on the same header object.
        initDeviceIdAndVersionInfo(header);
    }

    /**
     * Each version key is read from manifest meta-data in its own try block, so a missing or
     * wrongly typed entry leaves out only that key.
     */
    private void initDeviceIdAndVersionInfo(JSONObject header) {
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //put version_name
            String versionName = getString(mContext.getApplicationContext(), "SS_VERSION_NAME");
            // org.json removes the key when put gets null, so a missing version name yields no
            // app_version.
            header.put(KEY_APP_VERSION, versionName);
        } catch (Exception e) {
        }

        try {
            //put version_code
            int versionCode = getInt(mContext.getApplicationContext(), "SS_VERSION_CODE");
            header.put(StartCrashUpload.KEY_VERSION_CODE, versionCode);
        } catch (Exception e) {
        }

        try {
            //更新版本号
            int updateVersionCode = getInt(mContext.getApplicationContext(), "UPDATE_VERSION_CODE");
            header.put(StartCrashUpload.KEY_UPDATE_VERSION_CODE, updateVersionCode);
        } catch (Exception e) {
        }

        if (pi != null) {
            try {
                // Manifest version code from PackageInfo, added only when the package lookup
                // succeeded.
                mHeader.put(StartCrashUpload.KEY_MANIFEST_VERSION_CODE, pi.versionCode); // manifest exported version code
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getString(Context context, String key) {
        return (String) readKey(context, key);
    }

    /**
     * Unboxes the meta-data value: a missing key makes readKey return null and the unboxing throws
     * NullPointerException, and a non-Integer throws ClassCastException; both go to the caller's
     * catch.
     */
    public int getInt(Context context, String key) {
        return (Integer) readKey(context, key);
    }

    /**
     * Returns null for a null context, a failed lookup or a missing meta-data bundle; otherwise
     * returns the raw value, which may be of any type.
     */
    private Object readKey(Context context, String key) {
        if (context == null)
            return null;
        Object value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.get(key);
        } catch (Exception e) {
        }
        return value;
    }
}
