package com.ss.android.ad.impl;

import android.app.Activity;
import android.content.Context;

/**
 * An activity object over the ad service's context, for ad SDKs that insist on an Activity. It is
 * never started.
 */
public class AdHostActivity extends Activity {

    public AdHostActivity(Context base) {
        attachBaseContext(base);
    }
}
