/*
 * Holds one global mutable flag, true until some code reassigns it.
 */
package com.ss.android.tea.common;

public class SwitchConfig {
    public static boolean enabled = true;
}
