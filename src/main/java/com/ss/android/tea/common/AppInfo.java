/*
 * Declares getters for an app's numeric id, its name and its channel.
 */
package com.ss.android.tea.common;

public interface AppInfo {
    public int getAid();

    public String getAppName();

    public String getChannel();

}
