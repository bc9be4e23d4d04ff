/*
 * Singleton that returns the running AbsApplication's application context, or null while
 * AbsApplication.getInst() has none, so callers must check.
 */
package com.ss.android.common;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;

public class Global {
    private static final Global sInstance = new Global();

    public static Global getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        AbsApplication app = AbsApplication.getInst();
        return app != null ? app.getApplicationContext() : null;
    }
}
