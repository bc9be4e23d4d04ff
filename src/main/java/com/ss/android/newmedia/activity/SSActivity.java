package com.ss.android.newmedia.activity;

import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;

/**
 * Base activity of the app's own screens: the base activity's life-cycle, hooks and status bar,
 * with slide-back to the previous screen.
 */
public class SSActivity extends SlideBackActivity {
}
