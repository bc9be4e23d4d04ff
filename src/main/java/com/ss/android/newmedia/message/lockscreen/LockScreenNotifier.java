/*
 * Turns a notification's fields into an intent for LockScreenNotificationActivity, closes that
 * activity on request, and reports whether the screen is off and whether the lock-screen feature
 * is enabled in preferences. The single instance holds only the application context, so callers
 * may pass any context. Every public method catches its own failures, except isEnabled.
 */
package com.ss.android.newmedia.message.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;

import com.ss.android.common.app.AbsApplication;
import com.ss.android.newmedia.message.MessageSettingsManager;

public class LockScreenNotifier {

    private static volatile LockScreenNotifier instance;
    private Context appContext;

    private LockScreenNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The first caller's
     * context supplies the application context kept for all later calls.
     */
    public static LockScreenNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (com.ss.android.message.sswo.SswoManager.class) {
                if (instance == null) {
                    instance = new LockScreenNotifier(context);
                }
            }
        }
        return instance;
    }

    public void show(String smallImageUrl, String title, String time, String text, String bigImageUrl, String openIntent, int notificationId) {
        try {
            // When the default-enabled setting is off, any card already showing is closed instead
            // of a new one being started.
            if (!MessageSettingsManager.getInstance().isEnabledByDefault()) {
                dismiss();
                return;
            }

            // Empty values are left out of the extras, and the activity finishes when title, text
            // or open_intent is then missing. notification_id is always put, so the extras are
            // never empty.
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(smallImageUrl)) {
                intent.putExtra("small_image_url", smallImageUrl);
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            if (!TextUtils.isEmpty(time)) {
                intent.putExtra("time", time);
            }
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra("text", text);
            }
            if (!TextUtils.isEmpty(bigImageUrl)) {
                intent.putExtra("big_image_url", bigImageUrl);
            }
            if (!TextUtils.isEmpty(openIntent)) {
                intent.putExtra("open_intent", openIntent);
            }
            intent.putExtra("notification_id", notificationId);
            LockScreenNotificationActivity.start(appContext, intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Failures are swallowed without logging.
            LockScreenNotificationActivity.dismiss(appContext);
        } catch (Throwable t) {
        }
    }

    /**
     * Any exception falls through to false, so an unknown state is reported as screen on.
     */
    public boolean isScreenOff() {
        boolean screenOn = true;
        try {
            // Below API 20 only PowerManager's screen-on flag is read. From API 20 the first
            // display's state is read, and doze and doze-suspend count as off as well as
            // STATE_OFF.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                screenOn = pm.isScreenOn();//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
                return !screenOn;
            } else {
                DisplayManager dm = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = dm.getDisplays();
                if (displays != null && displays.length > 0) {
                    int state = displays[0].getState();
                    if (Display.STATE_OFF == state || Display.STATE_DOZE == state || Display.STATE_DOZE_SUSPEND == state) {
                        return true;
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public boolean isEnabled() {
        // Only the stored value 1 enables the feature. A missing key reads as 0, so the default is
        // off.
        SharedPreferences sp = AbsApplication.getInst().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        return sp.getInt("tt_lockscreen_notification_enabled", 0) == 1;
    }


}
