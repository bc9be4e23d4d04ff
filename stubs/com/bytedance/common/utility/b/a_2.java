// Stand-in for the maker's utility library: commits a preferences editor in the background.
package com.bytedance.common.utility.b;

import android.content.SharedPreferences;

public class a_2 {
    public static void a(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
