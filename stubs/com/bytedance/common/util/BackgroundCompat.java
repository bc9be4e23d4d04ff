// Stand-in for the maker's compatibility library: sets a view's background on every API level.
package com.bytedance.common.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class BackgroundCompat {
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
