/*
 * Static wrappers around InputMethodManager to show, toggle or hide the soft keyboard, each
 * swallowing any exception so a call never fails. The visibility check compares the view's bottom
 * with the visible window frame.
 */
package com.ss.android.account.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    /**
     * 主动去调用显示输入法
     */
    public static void showKeyboard(Context context, View view) {
        try {
            InputMethodManager mInputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 is a plain show request; any exception, such as one from a null context, is
            // swallowed.
            mInputMethodManager.showSoftInput(view, 0);
        } catch (Exception e) {
        }

    }

    public static void toggleKeyboard(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(2, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // context must be an Activity. Any other context throws ClassCastException inside the
            // try, so nothing is hidden.
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0); // 强制隐藏键盘
        } catch (Exception e) {
        }

    }


    /**
     * 关闭软键盘
     */
    public static void hideKeyboardFromToken(Context context, IBinder token) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null or stale token throws nothing here; any exception is ignored.
            imm.hideSoftInputFromWindow(token, 0); // 强制隐藏键盘
        } catch (Exception e) {
        }

    }

    /**
     * 关闭软键盘
     */
    public static void hideKeyboardFromWindow(Context context, Window window) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0); // 强制隐藏键盘
        } catch (Exception e) {
        }
    }

    /**
     * judge whether keyboard is visible
     */
    public static boolean isKeyboardShowing(View view) {
        Rect rectangle = new Rect();
        view.getWindowVisibleDisplayFrame(rectangle);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // The keyboard counts as shown when more than 100 dp of the view's bottom is covered; at
        // density 3.0 the threshold is 300 px.
        return view.getBottom() - rectangle.bottom > 100 * metrics.density;
    }

}
