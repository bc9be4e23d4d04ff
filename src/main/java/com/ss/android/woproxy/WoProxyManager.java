/*
 * Reports whether the carrier free-data proxy has been activated, by reading a flag from a private
 * SharedPreferences file. WoProxyReceiver writes the flag under these same two keys, so both
 * constants must stay in step with it.
 */
package com.ss.android.woproxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.app.AbsApplication;

/**
 * The carrier's free-data proxy state: activated once the carrier has confirmed it.
 */
public class WoProxyManager {
    static final String PREFS = "wo_proxy";
    static final String KEY_ACTIVATED = "activated";
    private static WoProxyManager sInstance;

    public static synchronized WoProxyManager getInstance() {
        if (sInstance == null) {
            sInstance = new WoProxyManager();
        }
        return sInstance;
    }

    public boolean isActivated() {
        Context context = AbsApplication.getInst();
        // Before the application instance exists, the proxy is reported as not activated.
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_ACTIVATED, false);
    }
}
