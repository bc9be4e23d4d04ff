package com.ss.android.newmedia.activity;

/**
 * Marks an activity over which no in-app push dialog is shown.
 */
public interface NoPushAlertActivity {
}
