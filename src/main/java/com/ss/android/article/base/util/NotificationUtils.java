/*
 * Answers whether the app may post notifications, and whether the notification title colors are
 * close to each other. checkNotificationEnabled tries the NotificationManager route on API 24 and
 * up. When that throws, or on older versions, it falls back to the AppOpsManager route. It yields
 * 1 or 0, or -1 when both fail or the context is null. getNotificationStatus passes those codes
 * through, and isTitleColorSimilar compares a resource color with a style's text color.
 */
package com.ss.android.article.base.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.R;
import com.ss.android.common.util.UiUtils;

public class NotificationUtils {
    /**
     * 检查通知栏的权限
     *
     * @param context can be null
     * @return 1 已经获取权限
     *         0 未获取权限
     *         -1 其他错误
     */
    public static int getNotificationStatus(Context context) {
        int checkCode = checkNotificationEnabled(context);
        // Any code other than 0 or 1 is reported as -1.
        if (checkCode == 0) {
            return 0;
        } else if (checkCode == 1) {
            return 1;
        } else {
            return -1;
        }
    }


    /**
     * 通知栏权限检查
     * @param context can be null
     * @return -1 检查出错
     *          0 权限未开启
     *          1 权限已经开启
     */
    public static int checkNotificationEnabled(Context context) {
        if (context == null)
            return -1;

        // 大于等于24的使用系统方法，失败或小于24的使用反射注入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A failure here is only printed; control then falls through to the AppOps check
            // instead of returning.
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The result is cast straight to boolean, so a result of any other type throws and
                // also falls through.
                boolean enabled = (boolean) com.bytedance.common.utility.reflect.b_2.a(notificationManager).b("areNotificationsEnabled").a();
                return enabled ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 小于24的使用反射注入
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            com.bytedance.common.utility.reflect.b_2 ref = com.bytedance.common.utility.reflect.b_2.a(appOps);
            int opPostNoc = (Integer) ref.b("OP_POST_NOTIFICATION", int.class).a();
            Class[] paramsClasses = new Class[] {int.class, int.class, String.class};
            Object[] params = new Object[] {opPostNoc, uid, pkg};
            // A null or non-integer result throws in the cast below and ends as -1.
            Object result = ref.a("checkOpNoThrow", paramsClasses, params).a();
            // result 为 0 表示有权限
            if ((Integer) result == 0)
                return 1;
            else
                return 0;
        } catch (Throwable exceptionOrError) {
            // Throwable is caught, not just Exception, so errors raised during the lookup also map
            // to -1.
            exceptionOrError.printStackTrace();
        }
        return -1;
    }

    /**
     * 检查通知栏标题的默认颜色与 NotificationTitle 样式的文字颜色是否相近
     *
     * @param context the context
     * @return true：相近，false：不相近或检查出错
     */
    public static boolean isTitleColorSimilar(Context context) {
        // Runs only above API 20 and with a non-null context; otherwise the answer is false, as it
        // is for any failure inside.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && context != null) {
            TypedArray ta = null;
            try {
                int titleDefaultColor = context.getResources().getColor(R.color.notification_title);
                ta = context.obtainStyledAttributes(R.style.NotificationTitle, new int[]{
                        android.R.attr.textColor, android.R.attr.textSize});
                // Index 0 is textColor, the first entry of the requested attribute array; a
                // missing color reads as 0.
                int titleColor = ta.getColor(0, 0);
                if (UiUtils.isColorSimilar(titleDefaultColor, titleColor)) {
                    Logger.d("UiUtils", "similar color:" + titleDefaultColor + " " + titleColor);
                    return true;// same color
                } else {
                    return false;
                }
            } catch (Throwable ignore) {
                return false;
            } finally {
                // Recycling is guarded so that an error while recycling cannot replace the return
                // value already chosen.
                try {
                    if (ta != null) {
                        ta.recycle();
                    }
                } catch (Throwable ignore) {
                }
            }
        }
        return false;
    }
}
