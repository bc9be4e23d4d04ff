// Stand-in for the maker's utility library: view, size and toast helpers the app calls.
package com.bytedance.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class UIUtils {
    private static final int LAYOUT_PARAMS_KEEP_OLD = -3;

    public static void assertInUIThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called on the UI thread");
        }
    }

    public static float dip2Px(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm != null ? dm.widthPixels : 0;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm != null ? dm.heightPixels : 0;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenByName(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimenByName(context, "navigation_bar_height");
    }

    private static int getDimenByName(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getDisplayCount(int count) {
        if (count >= 10000) {
            String tmp = String.format("%.1f", count / 10000.0);
            if (tmp.endsWith(".0")) {
                tmp = tmp.substring(0, tmp.length() - 2);
            }
            return tmp + "万";
        }
        return String.valueOf(count);
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE || visibility == View.GONE || visibility == View.INVISIBLE) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView == null || text == null) {
            return;
        }
        textView.setText(text);
    }

    public static void setTxtAndAdjustVisible(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            setViewVisibility(textView, View.GONE);
        } else {
            setViewVisibility(textView, View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void clearAnimation(View view) {
        if (view != null && view.getAnimation() != null) {
            view.clearAnimation();
        }
    }

    public static void updateLayout(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        boolean changed = false;
        if (width != LAYOUT_PARAMS_KEEP_OLD && params.width != width) {
            params.width = width;
            changed = true;
        }
        if (height != LAYOUT_PARAMS_KEEP_OLD && params.height != height) {
            params.height = height;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(params);
        }
    }

    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
        if (left != LAYOUT_PARAMS_KEEP_OLD) {
            mp.leftMargin = left;
        }
        if (top != LAYOUT_PARAMS_KEEP_OLD) {
            mp.topMargin = top;
        }
        if (right != LAYOUT_PARAMS_KEEP_OLD) {
            mp.rightMargin = right;
        }
        if (bottom != LAYOUT_PARAMS_KEEP_OLD) {
            mp.bottomMargin = bottom;
        }
        view.setLayoutParams(mp);
    }

    public static void setViewMinHeight(View view, int minHeight) {
        if (view != null) {
            view.setMinimumHeight(minHeight);
        }
    }

    public static void setViewBackground(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundColor(View view, Resources res, int colorRes) {
        if (view != null && res != null) {
            view.setBackgroundColor(res.getColor(colorRes));
        }
    }

    public static void setViewBackgroundWithPadding(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    public static void setViewBackgroundWithPadding(View view, int resId) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    public static void setViewBackgroundWithPadding(View view, Resources res, int colorRes) {
        if (view == null || res == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundColor(res.getColor(colorRes));
        view.setPadding(left, top, right, bottom);
    }

    public static void requestOrienation(Activity activity, boolean landscape) {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void displayToastWithIcon(Context context, int iconRes, int textRes) {
        if (context == null) {
            return;
        }
        String text = context.getString(textRes);
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        if (iconRes != 0) {
            TextView view = new TextView(context.getApplicationContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            toast.setView(view);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
