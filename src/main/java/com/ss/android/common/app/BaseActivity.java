package com.ss.android.common.app;

import android.app.Activity;

/**
 * Plain base of app screens that need nothing beyond an Activity.
 */
public class BaseActivity extends Activity {
}
