/*
 * Builds request urls by putting one of four fixed hosts in front of a path. The path is appended
 * as given, so it must start with a slash. i is the only one using plain http; si, api and srv use
 * https.
 */
package com.ss.android.common.util;

public class CommonConstants {
    private static final String HOST_I = "http://i.api.example";
    private static final String HOST_SI = "https://i.api.example";
    private static final String HOST_API = "https://api.example";
    private static final String HOST_SRV = "https://ib.api.example";

    public static String i(String path) {
        return HOST_I + path;
    }

    public static String si(String path) {
        return HOST_SI + path;
    }

    public static String api(String path) {
        return HOST_API + path;
    }

    public static String srv(String path) {
        return HOST_SRV + path;
    }
}
