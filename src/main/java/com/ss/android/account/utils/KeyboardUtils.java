/*
 * Shows and hides the soft keyboard, quietly doing nothing when the context or window token is
 * missing.
 */
package com.ss.android.account.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * A null context gives a null manager, which makes every caller below a no-op.
     */
    private static InputMethodManager getManager(Context context) {
        return context != null ? (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = getManager(context);
        if (imm != null) {
            // toggleSoftInput hides the keyboard when it is already shown, so this only shows it
            // when it is hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = getManager(context);
        // A view not attached to a window has no token, so nothing is hidden then.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            hideSoftInput(context, view.getWindowToken());
        }
    }
}
