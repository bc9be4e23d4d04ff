// Stand-in for the maker's utility library: commits SharedPreferences edits asynchronously.
package com.bytedance.common.utility.sharedpref;

import android.content.SharedPreferences;

public class EditorUtils {

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
