/*
 * Keeps one process-wide token in a static field; getToken returns null until setToken runs.
 */
package com.ss.android.account.model;

public class SessionToken {
    private static String token;

    public static void setToken(String token) {
        SessionToken.token = token;
    }

    public static String getToken() {
        return token;
    }
}
