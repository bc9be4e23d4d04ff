// Stand-in for the maker's utility library: display size helper.
package com.bytedance.common.util;

import android.graphics.Point;
import android.view.Display;

public class DisplayCompat {

    public static void getSize(Display display, Point outSize) {
        if (display == null || outSize == null) {
            return;
        }
        display.getSize(outSize);
    }
}
