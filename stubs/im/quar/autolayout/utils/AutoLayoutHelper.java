// Stand-in for the im.quar autolayout library: swaps the plain layouts of an inflated tree for the auto ones.
package im.quar.autolayout.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import im.quar.autolayout.view.AutoLinearLayout;
import im.quar.autolayout.view.AutoRelativeLayout;

public class AutoLayoutHelper {

    /**
     * The auto layout for a LinearLayout or RelativeLayout tag, or null for any other tag, which
     * the inflater then builds as usual.
     */
    public static View createAutoLayoutView(String name, Context context, AttributeSet attrs) {
        if ("LinearLayout".equals(name)) {
            return new AutoLinearLayout(context, attrs);
        }
        if ("RelativeLayout".equals(name)) {
            return new AutoRelativeLayout(context, attrs);
        }
        return null;
    }
}
