// Stand-in for the maker's anti-spam SDK: the context it works in.
package com.ss.android.common.applog;

import android.content.Context;

public class GlobalContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
