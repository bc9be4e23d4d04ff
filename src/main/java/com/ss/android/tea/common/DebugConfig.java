/*
 * Holds one global mutable flag, false until some code sets it.
 */
package com.ss.android.tea.common;

public class DebugConfig {
    public static boolean enabled;
}
