/*
 * Shows short or long toasts from a string or string resource, optionally with an icon, and every
 * overload funnels into show. show drops a null context or empty text and ties the toast to the
 * application context. It then builds the toast at once when already on the main thread, and
 * otherwise posts the work to a handler on the main looper, so callers may use it from any thread.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.httplegacy.R;

public class ToastUtils {
    /**
     * Requested durations above this become Toast.LENGTH_LONG and all others LENGTH_SHORT: 2000
     * stays short, 2001 is long.
     */
    private static final int LONG_DURATION_MILLIS = 2000;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int textRes) {
        if (context != null) {
            showToast(context, context.getString(textRes));
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text, null, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int textRes, int iconRes) {
        if (context != null) {
            // An iconRes of 0 means no icon, which gives the plain toast.
            showToast(context, context.getString(textRes),
                    iconRes != 0 ? context.getResources().getDrawable(iconRes) : null);
        }
    }

    public static void showToast(Context context, String text, Drawable icon) {
        show(context, text, icon, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String text, int durationMillis) {
        show(context, text, null, durationMillis > LONG_DURATION_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final String text, final Drawable icon, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, duration);
                if (icon != null) {
                    // With an icon, the default toast view is replaced by the popup_toast layout,
                    // which needs the text set again, and the toast is centered.
                    View view = LayoutInflater.from(appContext).inflate(R.layout.popup_toast, null);
                    ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
                    ((TextView) view.findViewById(R.id.text)).setText(text);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
