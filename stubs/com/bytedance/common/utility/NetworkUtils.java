// Stand-in for the maker's utility library: network state queries and URL query formatting.
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.net.URLEncoder;
import java.util.List;

public class NetworkUtils {

    public enum NetworkType {
        NONE(0),
        MOBILE(1),
        MOBILE_2G(2),
        MOBILE_3G(3),
        WIFI(4),
        MOBILE_4G(5);

        private final int mValue;

        NetworkType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum CompressType {
        NONE,
        GZIP
    }

    public interface NetworkTypeInterceptor {
        NetworkType getNetworkType();
    }

    private static NetworkTypeInterceptor sNetworkTypeInterceptor;

    public static void setNetworkTypeInterceptor(NetworkTypeInterceptor interceptor) {
        sNetworkTypeInterceptor = interceptor;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkTypeInterceptor interceptor = sNetworkTypeInterceptor;
        if (interceptor != null) {
            NetworkType type = interceptor.getNetworkType();
            if (type != null && type != NetworkType.NONE) {
                return type;
            }
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isAvailable()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    public static String getNetworkAccessType(Context context) {
        return getNetworkAccessType(getNetworkType(context));
    }

    public static String getNetworkAccessType(NetworkType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String format(List<Pair> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return sb.toString();
        }
        for (Pair pair : params) {
            if (pair == null || pair.first == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(String.valueOf(pair.first), encoding)).append('=');
            if (pair.second != null) {
                sb.append(encode(String.valueOf(pair.second), encoding));
            }
        }
        return sb.toString();
    }

    private static String encode(String s, String encoding) {
        try {
            return URLEncoder.encode(s, encoding != null ? encoding : "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
