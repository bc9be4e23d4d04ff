package com.ss.android.umeng;

/**
 * Hooks the app's events into the Umeng statistics SDK. That SDK is not part of this build: events
 * already go to AppLog through MobClickCombiner, so the injector only records that it ran.
 */
public class UmengInjector {
    private static volatile boolean sInjected;

    public static void inject() {
        sInjected = true;
    }
}
