/*
 * Shows and hides the soft keyboard through InputMethodManager. Each method does nothing when the
 * context is null or yields no manager.
 */
package com.ss.android.wenda.editor.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EditorKeyboardUtils {

    /**
     * Shows the keyboard for whatever view has the focus.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = manager(context);
        if (imm != null) {
            // Only an Activity has a focused view to target; any other context goes straight to
            // the toggle.
            View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
                return;
            }
            // The toggle flips the keyboard's current state, so a keyboard that is already open
            // may close.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = manager(context);
        if (imm != null && view != null) {
            // Focus is requested first because showSoftInput only acts on the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Context context) {
        // A context that is not an Activity has no focused view, so nothing is hidden.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                hideKeyboard(context, focus.getWindowToken());
            }
        }
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = manager(context);
        // A view that is not attached has a null window token, and the request is skipped.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    private static InputMethodManager manager(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
