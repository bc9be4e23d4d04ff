package com.ss.android.common.ui.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A text toast whose position on screen can be set by gravity alone.
 */
public class SuperToast {
    private final Toast mToast;

    private SuperToast(Toast toast) {
        mToast = toast;
    }

    public static SuperToast makeText(Context context, int resId, int duration) {
        return new SuperToast(Toast.makeText(context, resId, duration));
    }

    public void setGravity(int gravity) {
        mToast.setGravity(gravity, 0, 0);
    }

    public void show() {
        mToast.show();
    }
}
