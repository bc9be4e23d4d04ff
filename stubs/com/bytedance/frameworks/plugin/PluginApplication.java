// Stand-in for the maker's plugin framework: the host application context the plugin runtime hands out.
package com.bytedance.frameworks.plugin;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;

public class PluginApplication {

    /** The host application; there is no separate plugin context here. */
    public static Context getAppContext() {
        return AbsApplication.getInst();
    }
}
