// Stand-in for a vendor's playback SDK that is not present in this build: it reports itself off, so no url is proxied, nothing is preloaded and there is no cache to report.
package com.ralvotix.sdk;

public class AppSdk {
    private static final AppSdk sInstance = new AppSdk();

    public static AppSdk getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return false;
    }

    public void init() {
    }

    public void reset() {
    }

    public void onVideoPlay() {
    }

    public void onPlayStart() {
    }

    public void pauseOtherPlayers() {
    }

    /**
     * The url to play for the key: with the SDK off, the url itself, unproxied.
     */
    public String getProxyUrl(String key, String url, String... hosts) {
        return url;
    }

    /**
     * What the SDK has cached for the key; nothing while it is off.
     */
    public String getCacheInfo(String key) {
        return null;
    }

    /**
     * The stream the SDK serves for a proxied key; none while it is off.
     */
    public String createDataSource(String key) {
        return null;
    }

    public void startProxy(String key, String url, String... hosts) {
    }

    public void preload(String key, String url, String... hosts) {
    }

    public void cancelAll() {
    }

    public void setPreloadTimeout(long timeoutMillis) {
    }

    public void setPreloadSize(int size) {
    }
}
