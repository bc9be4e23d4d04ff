package com.ss.android.common.router;

import android.content.Context;

/**
 * Keeps the application context the app's route opens start from.
 */
public class TTRouter {
    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }
}
