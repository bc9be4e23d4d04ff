/*
 * Holds one static on/off flag, false until some code sets it.
 */
package com.daldato.launcher2.dxwidget;

public class WidgetConfig {
    public static boolean enabled;
}
