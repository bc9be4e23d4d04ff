package com.ss.android.newmedia.app;

/**
 * Turns the generic "sslocal://" and "localsdk://" schemas the server sends into the app's own
 * scheme; other schemas are returned unchanged.
 */
public class SchemaHelper {

    public static String processSchema(String schema) {
        return AppLinkRouterActivity.tryConvertScheme(schema);
    }

    public static String toScheme(String schema) {
        return AppLinkRouterActivity.tryConvertScheme(schema);
    }
}
