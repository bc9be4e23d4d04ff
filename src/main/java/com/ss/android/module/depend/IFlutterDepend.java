/*
 * Contract through which other modules reach the IFlutterDepend screens: it reports availability,
 * builds intents from a route with parameters or from an id, opens the dynamic homepage, and
 * caches settings and pre-creates views ahead of use.
 */
package com.ss.android.module.depend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public interface IFlutterDepend {
    boolean isFlutterAvaliable();

    void openDynamicHomepage(Context context);

    Intent createRouteIntent(Context context, String route, HashMap<String, ?> params, boolean isTransparent);

    Intent createDynamicIntent(Context context, String id);

    void processSubjectIntent(Context context, Intent intent);

    void updateFlutterSettingsCache(String jsonBody);

    void preCreateFlutterView(Activity activity);
}
