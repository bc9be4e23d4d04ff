// Stand-in for the maker's crash-report SDK. The crash server is not rebuilt: init keeps the
// settings and installs nothing, so no report is collected or uploaded.
package com.bytedance.crash;

import android.content.Context;
import android.util.Log;

import com.bytedance.crash.upload.NpthRequestIntercept;

public class Npth {
    private static final ConfigManager sConfigManager = new ConfigManager();
    private static NpthRequestIntercept sRequestIntercept;
    private static NpthHeaderProvider sHeaderProvider;
    private static volatile boolean sInited;

    public static class ConfigManager {
        private volatile boolean mEnabled;

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }
    }

    public static ConfigManager getConfigManager() {
        return sConfigManager;
    }

    public static void setRequestIntercept(NpthRequestIntercept intercept) {
        sRequestIntercept = intercept;
    }

    public static synchronized void init(Context context, NpthHeaderProvider headerProvider, boolean javaCrash,
                                         boolean launchCrash, boolean nativeCrash, boolean anr) {
        sHeaderProvider = headerProvider;
        sInited = true;
        Log.i("Npth", "crash reporting configured (java " + javaCrash + ", native " + nativeCrash + ", anr " + anr + ")");
    }
}
