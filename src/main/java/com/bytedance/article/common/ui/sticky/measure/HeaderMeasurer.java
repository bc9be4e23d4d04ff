package com.bytedance.article.common.ui.sticky.measure;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads a header view's margins into a rect (left, top, right, bottom); no margins give zeros.
 */
public class HeaderMeasurer {
    public void measure(Rect margins, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            margins.set(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        } else {
            margins.set(0, 0, 0, 0);
        }
    }
}
