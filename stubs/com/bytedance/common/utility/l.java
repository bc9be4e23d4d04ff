// Stand-in for the maker's utility library: dip-to-pixel conversion under its obfuscated name.
package com.bytedance.common.utility;

import android.content.Context;

public class l {

    public static float b(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
