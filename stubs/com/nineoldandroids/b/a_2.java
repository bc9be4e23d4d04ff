// Stand-in for the obfuscated nineoldandroids view helper: view properties, handing on to android.view.View.
package com.nineoldandroids.b;

import android.view.View;

public final class a_2 {

    /**
     * Sets the view's alpha.
     */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
