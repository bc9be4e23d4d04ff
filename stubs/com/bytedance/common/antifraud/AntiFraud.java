// Stand-in for the maker's anti-fraud SDK (a host not rebuilt): it collects nothing and answers every device-info request with no result.
package com.bytedance.common.antifraud;

import android.content.Context;

import org.json.JSONObject;

public class AntiFraud {

    public interface Callback {
        void onResult(boolean result, JSONObject data);
    }

    private static volatile AntiFraud sInstance;
    private static Object sDeviceInfo;
    private static boolean sEnabled;

    public static AntiFraud getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AntiFraud.class) {
                if (sInstance == null) {
                    sInstance = new AntiFraud();
                }
            }
        }
        return sInstance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static void setDeviceInfo(Object deviceInfo) {
        sDeviceInfo = deviceInfo;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public void start() {
    }

    public void requestDeviceInfo(Callback callback) {
        if (callback != null) {
            callback.onResult(false, null);
        }
    }
}
