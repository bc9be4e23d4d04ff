/*
 * Forwards view background assignment to BackgroundCompat through one static helper.
 */
package com.bytedance.utils.commonutils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils2 {

    public static void setBackground(View view, Drawable background) {
        com.bytedance.common.util.BackgroundCompat.setBackground(view, background);
    }
}
