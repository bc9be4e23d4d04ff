/*
 * Read-only account lookups: session values, user id and properties, screen name, platform
 * bindings, and a device id that defaults to null.
 */
package com.ss.android.account.v2.config;

import org.json.JSONArray;

public interface AccountInfoProvider {
    String getSessionValue(String key);

    boolean isLoggedIn();

    String getUserId();

    String getUserProperty(String key);

    String getScreenName();

    JSONArray getPlatformBindings();

    default String getDeviceId() {
        return null;
    }
}
