// Stand-in for the im.quar autolayout library: keeps the screen size the app's scale adapter gives, for the library's scaling.
package im.quar.autolayout.config;

import android.content.Context;
import android.util.DisplayMetrics;

import im.quar.autolayout.ScaleAdapter;

public class AutoLayoutConfig {
    private static float sScreenInch;

    /**
     * Measures the screen diagonal and lets the adapter change it.
     */
    public static void init(Context context, ScaleAdapter adapter) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float width = dm.widthPixels / dm.xdpi;
        float height = dm.heightPixels / dm.ydpi;
        float inch = (float) Math.sqrt(width * width + height * height);
        if (adapter != null) {
            inch = adapter.adapt(inch, dm.widthPixels, dm.heightPixels);
        }
        sScreenInch = inch;
    }
}
