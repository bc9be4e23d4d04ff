/*
 * Placeholder provider that reports a logged-in state while returning null for every lookup,
 * including the inherited device id.
 */
package com.ss.android.account.v2.config;

import org.json.JSONArray;

public class DefaultAccountInfoProvider implements AccountInfoProvider {
    @Override
    public String getSessionValue(String key) {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        // This is the only non-null answer the class gives.
        return true;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUserProperty(String key) {
        return null;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public JSONArray getPlatformBindings() {
        return null;
    }
}
