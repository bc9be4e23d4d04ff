package com.ss.android.downloadlib.util;

import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Writes the edits without blocking the caller.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
