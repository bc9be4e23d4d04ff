// Stand-in for the maker's utility library: the second spelling of its view helpers.
package com.bytedance.common.utility;

import android.content.Context;
import android.view.View;

public class UiUtils {

    public static float dip2Px(Context context, float dip) {
        return UIUtils.dip2Px(context, dip);
    }

    public static int getScreenWidth(Context context) {
        return UIUtils.getScreenWidth(context);
    }

    public static boolean isViewVisible(View view) {
        return UIUtils.isViewVisible(view);
    }

    public static void setViewVisibility(View view, int visibility) {
        UIUtils.setViewVisibility(view, visibility);
    }

    public static void prepareForAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static void showToast(Context context, int iconRes, int textRes) {
        UIUtils.displayToastWithIcon(context, iconRes, textRes);
    }
}
