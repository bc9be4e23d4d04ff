/*
 * Gives shared code the app's context and its identity values: app id, names, versions, channel,
 * feedback key and A/B test values. Only the declarations are here, so what each returns depends
 * on the implementing class.
 */
package com.ss.android.common;

import android.content.Context;

public interface AppContext {

    Context getContext();

    int getAid();

    String getAppName();

    String getStringAppName();

    String getVersion();

    int getVersionCode();

    int getUpdateVersionCode();

    String getChannel();

    String getTweakedChannel();

    String getFeedbackAppKey();

    String getManifestVersion();

    int getManifestVersionCode();

    String getMonitorVersion();

    int getMonitorVersionCode();

    int getMonitorUpdateVersionCode();

    int getMonitorManifestVersionCode();

    String getAbVersion();

    String getAbClient();

    String getAbGroup();

    String getAbFeature();

    long getAbFlag();
}
