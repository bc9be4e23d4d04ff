package com.ss.android.common.helper;

/**
 * Hands the app's implementations to the hotfix and plugin library. SaveuHelper registers what
 * that library needs itself, so there is nothing left to inject; the adapter only records that it
 * ran.
 */
public class SaveuDependAdapter {
    private static volatile boolean sInjected;

    public static void inject() {
        sInjected = true;
    }
}
