/*
 * Abstract application base that joins several callback interfaces and exposes the process
 * application through getInst. Subclasses supply delayed post-agreement init, device id setup and
 * custom config values.
 */
package com.ss.android.newmedia;

import com.bytedance.article.common.monitor.IBootLogger;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.newmedia.plugin.PluginLoader;
import com.ss.android.pushmanager.IAppPreferenceCallback;
import com.ss.android.pushmanager.app.IUpdateCallback;

public abstract class NewMediaApplication extends AbsApplication implements IBootLogger,
        AppHooks.InitHook, NetUtil.IAppParam, PluginLoader.ShareActionClickListener, IUpdateCallback,
        IAppPreferenceCallback {

    public static NewMediaApplication getInst() {
        // Casting sApp gives null when sApp is null and throws ClassCastException when it holds an
        // application of another type.
        return (NewMediaApplication) sApp;
    }

    public abstract void delayInitAfterAgreement();

    public abstract void initDeviceId();

    public abstract void setCustomConfigValues(boolean shouldInit, boolean needInit);
}
