package com.ss.android.newmedia.depend;

/**
 * Hands the app's implementations to the shared libraries that ask for them. The libraries of
 * this build look their depends up through ServiceManager, so there is nothing left to inject;
 * the adapter only records that it ran.
 */
public class AppDependAdapter {
    private static volatile boolean sInjected;

    public static void inject() {
        sInjected = true;
    }
}
