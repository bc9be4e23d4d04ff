// Stand-in for the im.quar autolayout library: scales design sizes (dp-like units) to screen pixels.
package im.quar.autolayout.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Multiplies positive sizes, all margins and padding by the system density, rounding; calling auto
 * twice on one view scales them twice.
 */
public class AutoUtils {

    public static void auto(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = scaleValue(lp.width);
            }
            if (lp.height > 0) {
                lp.height = scaleValue(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = scaleValue(mlp.leftMargin);
                mlp.topMargin = scaleValue(mlp.topMargin);
                mlp.rightMargin = scaleValue(mlp.rightMargin);
                mlp.bottomMargin = scaleValue(mlp.bottomMargin);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(scaleValue(view.getPaddingLeft()), scaleValue(view.getPaddingTop()),
                scaleValue(view.getPaddingRight()), scaleValue(view.getPaddingBottom()));
    }

    public static int scaleValue(int value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
