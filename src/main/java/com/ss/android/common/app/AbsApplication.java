package com.ss.android.common.app;

import android.app.Application;
import android.content.Context;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.ss.android.common.AppContext;

/**
 * Base application; the running instance is kept from construction on, so getInst works before
 * onCreate. It tracks its activities in ActivityStack.
 */
public abstract class AbsApplication extends Application implements AppContext {
    protected static AbsApplication sApp;

    public AbsApplication() {
        sApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStack.init(this);
    }

    public static AbsApplication getInst() {
        return sApp;
    }

    public static Context getAppContext() {
        return sApp;
    }
}
