// Stand-in for a vendor's playback SDK that is not present in this build: it reports itself off.
package com.ralvotix.sdk;

public class AppSdk {
    private static final AppSdk sInstance = new AppSdk();

    public static AppSdk getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return false;
    }

    public void onVideoPlay() {
    }

    public void onPlayStart() {
    }

    public void pauseOtherPlayers() {
    }
}
