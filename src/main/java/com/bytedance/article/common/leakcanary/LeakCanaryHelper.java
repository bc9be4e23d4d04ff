package com.bytedance.article.common.leakcanary;

import android.app.Application;
import android.content.Context;

/**
 * Debug-build hook for the leak detector. No leak detector is linked into this build, so install
 * only marks the helper installed and no leak is ever reported to the listener.
 */
public class LeakCanaryHelper {

    public interface LeakListener {
        void onLeak(String leakStack);
    }

    private static volatile boolean sInstalled;
    private static volatile LeakListener sListener;

    public static boolean isInstalled(Context context) {
        return sInstalled;
    }

    public static void install(Application application) {
        sInstalled = true;
    }

    public static void setListener(LeakListener listener) {
        sListener = listener;
    }
}
