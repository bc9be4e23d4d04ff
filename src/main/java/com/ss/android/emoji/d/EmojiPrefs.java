/*
 * Static accessors over one lazily created SharePrefHelper. They store the common emoji id string,
 * the sort list config and the time the sort list was last fetched. Each accessor creates the
 * helper on first use, so no setup call is required. A missing string reads as empty and a missing
 * time reads as 0.
 */
package com.ss.android.emoji.d;

import com.ss.android.common.app.AbsApplication;
import com.ss.android.db.SharePrefHelper;

public class EmojiPrefs {
    @Deprecated
    private volatile static SharePrefHelper prefHelper;

    private EmojiPrefs() {

    }

    /**
     * Double-checked locking: the volatile field makes the second check see a fully built helper,
     * so only one helper is ever assigned.
     */
    private static void ensureHelper() {
        if (prefHelper == null) {
            synchronized (EmojiPrefs.class) {
                if (prefHelper == null) {
                    prefHelper = SharePrefHelper.getInstance(AbsApplication.getInst());
                }
            }
        }
    }

    private static void setStringPref(String key, String value) {
        ensureHelper();
        prefHelper.setPref(key, value);
    }

    private static void setLongPref(String key, long value) {
        ensureHelper();
        prefHelper.setPref(key, value);
    }

    private static String getStringPref(String key, String defaultValue) {
        ensureHelper();
        return prefHelper.getPref(key, defaultValue);
    }

    private static long getLongPref(String key, long defaultValue) {
        ensureHelper();
        return prefHelper.getPref(key, defaultValue);
    }

    public static void setCommonEmojis(String ids) {
        setStringPref("emoji_common", ids);
    }

    public static String getCommonEmojis() {
        return getStringPref("emoji_common", "");
    }

    public static void setSortList(String sortConfig) {
        setStringPref("emoji_sort_list", sortConfig);
    }

    public static String getSortList() {
        return getStringPref("emoji_sort_list", "");
    }

    public static void setLastSortListTime(long time) {
        setLongPref("emoji_last_get_sort_list_time", time);
    }

    public static long getLastSortListTime() {
        return getLongPref("emoji_last_get_sort_list_time", 0L);
    }
}
