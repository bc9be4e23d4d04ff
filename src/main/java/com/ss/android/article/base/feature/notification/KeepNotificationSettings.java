/*
 * Reads and writes the persistent-notification settings through a content provider at a fixed
 * authority. The tunable options come from one JSON document, which loadSettings fetches again on
 * every getter call. getBooleanSetting, getIntSetting and getLongSetting each pick one key from
 * that document and fall back to per-key defaults. The start time, the disappeared flag and the
 * user opt-in each live at their own provider path: they are read from column 0 of the cursor and
 * written through update, keyed by the path name. Provider failures are logged and swallowed, so
 * callers get defaults instead of exceptions.
 */
package com.ss.android.article.base.feature.notification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepNotificationSettings {
    private static final String TAG = "KeepNotificationSettings";

    private static final String AUTHORITY = "com.ss.android.article.base.feature.notification.MultiProcessProvider";

    private static final String PREVIOUS_NEXT_ENABLE = "previous_next_enable";
    private static final String AUTO_CHANGE = "auto_change";
    private static final String KEEP_NOTIFICATION_ENABLE = "keep_notification_enable";

    private static final String AUTO_CHANGE_INTERVAL = "auto_change_interval";   //自动跳转时间间隔

    private static final String REFRESH_COUNT = "refresh_count";                 //刷新频率个数
    private static final String REFRESH_MOBILE_INTERVAL = "refresh_mobile_interval";  //刷新时间间隔
    private static final String REFRESH_WIFI_INTERVAL = "refresh_wifi_interval";    //刷新时间间隔

    private static final String AUTO_DISAPPEAR = "auto_disappear";
    /**
     * Set to true by loadSettings after a successful JSON parse and never reset in this class.
     * Being public and static, it reflects any earlier load in this process, not just the latest
     * one.
     */
    public static boolean settingsLoaded;

    public static boolean isPreviousNextEnabled(Context context) {
        return getBooleanSetting(context, PREVIOUS_NEXT_ENABLE);
    }

    public static boolean isAutoChangeEnabled(Context context) {
        return getBooleanSetting(context, AUTO_CHANGE);
    }

    /**
     * Falls back to 5 when the stored value is missing, not positive, or too large to multiply by
     * 1000 without overflow.
     */
    public static int getAutoChangeInterval(Context context) {
        return getIntSetting(context, AUTO_CHANGE_INTERVAL);
    }

    public static int getRefreshCount(Context context) {
        return getIntSetting(context, REFRESH_COUNT);
    }

    /**
     * Falls back to 21600 under the same rule that getIntSetting applies, checked in long
     * arithmetic.
     */
    public static long getRefreshMobileInterval(Context context) {
        return getLongSetting(context, REFRESH_MOBILE_INTERVAL);
    }

    /**
     * AUTO_DISAPPEAR has no entry in the default switch, so this returns 0 when the key is unset
     * or invalid.
     */
    public static long getAutoDisappear(Context context) {
        return getLongSetting(context, AUTO_DISAPPEAR);
    }

    public static long getRefreshWifiInterval(Context context) {
        return getLongSetting(context, REFRESH_WIFI_INTERVAL);
    }

    /**
     * Returns column 0 of the last row at the start-time path. It returns 0 when the cursor is
     * null, has no rows, or the query throws, and the finally block closes the cursor on every
     * path.
     */
    public static long getKeepNotificationStartTime(Context context) {
        long start = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://" +
                            AUTHORITY + "/keep_notification_start_time"),
                    null, null, null, null);
            if (c != null) {
                // Each row overwrites start, so only the final row's value is returned.
                while (c.moveToNext()) {
                    start = c.getLong(0);
                }
                Logger.d(TAG, "first start time:" + String.valueOf(start));
            } else {
                Logger.d(TAG, "cursor null");
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return start;
    }

    /**
     * Sends the value as an update to the start-time path, under a key equal to the path name.
     * Exceptions are only logged, so a failed write is invisible to the caller.
     */
    public static void setKeepNotificationStartTime(Context context, long startTime) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("keep_notification_start_time", startTime);
            Uri uri = Uri.parse("content://" + AUTHORITY
                    + "/keep_notification_start_time");
            resolver.update(uri, value, null, null);
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * Any positive int in the last row counts as disappeared. A null cursor, no rows, or an
     * exception all give false.
     */
    public static boolean isKeepNotificationDisappeared(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://" +
                            AUTHORITY + "/keep_notification_has_disappeared"),
                    null, null, null, null);
            int hasDisappeared = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    hasDisappeared = c.getInt(0);
                }
                Logger.d(TAG, "hasDisappeared:" + String.valueOf(hasDisappeared));
            } else {
                Logger.d(TAG, "cursor null");
            }
            // Returning inside try still runs the finally block, so the cursor is closed before
            // the value reaches the caller.
            return hasDisappeared > 0;
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Writes the flag that isKeepNotificationDisappeared reads back through the same path.
     */
    public static void markAutoDisappeared(Context context) {
        try {
            Logger.d(TAG, "autoDisappear");
            ContentResolver resolver = context.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("keep_notification_has_disappeared", true);
            Uri uri = Uri.parse("content://" + AUTHORITY
                    + "/keep_notification_has_disappeared");
            resolver.update(uri, value, null, null);
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * Uses the same read pattern as isKeepNotificationDisappeared, against the user opt-in path.
     * With no readable value, the user is treated as not opted in.
     */
    public static boolean isUserKeepNotification(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://" +
                            AUTHORITY + "/user_keep_notification"),
                    null, null, null, null);
            int isUserEnable = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    isUserEnable = c.getInt(0);
                }
                Logger.d(TAG, "isUserEnable:" + String.valueOf(isUserEnable));
            } else {
                Logger.d(TAG, "cursor null");
            }
            return isUserEnable > 0;
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Only ever writes false; nothing in this class sets the opt-in back to true.
     */
    public static void disableUserKeepNotification(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("user_keep_notification", false);
            Uri uri = Uri.parse("content://" + AUTHORITY + "/user_keep_notification");
            resolver.update(uri, value, null, null);
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * Reads the key as an int and treats any nonzero value as enabled, so a stored 2 gives true
     * and 0 gives false.
     */
    private static boolean getBooleanSetting(Context context, String key) {
        JSONObject settings = loadSettings(context);
        if (settings != null) {
            try {
                return settings.getInt(key) != 0;
            } catch (JSONException e) {
                Logger.d(TAG, e.toString());
                // Defaults apply only when the key is missing or malformed
                switch (key) {
                    case AUTO_CHANGE:
                    case PREVIOUS_NEXT_ENABLE:
                        return true;
                    case KEEP_NOTIFICATION_ENABLE:
                    default:
                        return false;
                }
            }
        }
        // When the provider yields no settings at all, every key reads false, including the two
        // that default to true in the catch block.
        return false;
    }

    private static int getIntSetting(Context context, String key) {
        JSONObject settings = loadSettings(context);
        // optInt gives 0 for a missing or non-numeric key, and that 0 then drops through to the
        // defaults below.
        int result = settings != null ? settings.optInt(key) : 0;
        // A value is kept only if it is positive and stays positive after multiplying by 1000 in
        // int arithmetic. For example, 3000000 * 1000 wraps to -1294967296, so the key's default
        // is used instead.
        if (result > 0 && result * 1000 > 0) {
            return result;
        } else {
            switch (key) {
                case AUTO_CHANGE_INTERVAL:
                    return 5;
                case REFRESH_COUNT:
                    return 20;
                default:
                    return 0;
            }
        }
    }

    private static long getLongSetting(Context context, String key) {
        JSONObject settings = loadSettings(context);
        long result = settings != null ? settings.optLong(key) : 0;
        // This is the same positive-after-times-1000 check, done in long arithmetic, so a stored 0
        // or negative value falls back to the defaults below.
        if (result > 0 && result * 1000 > 0) {
            return result;
        } else {
            switch (key) {
                case REFRESH_MOBILE_INTERVAL:
                    return 21600;   //6小时
                case REFRESH_WIFI_INTERVAL:
                    return 10 * 60;   //10分钟
                default:
                    return 0;
            }
        }
    }

    /**
     * Queries the settings path and joins column 0 of every row, in order, into one string parsed
     * as a single JSON object. A null cursor, a parse failure or any other exception leaves the
     * result null.
     */
    private static JSONObject loadSettings(Context context) {
        JSONObject holder = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://" +
                            AUTHORITY + "/keep_notification"),
                    null, null, null, null);
            if (c != null) {
                StringBuilder json = new StringBuilder();
                while (c.moveToNext()) {
                    json.append(c.getString(0));
                }
                holder = new JSONObject(json.toString());
                settingsLoaded = true;
            } else {
                Logger.d(TAG, "cursor null");
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return holder;
    }
}
