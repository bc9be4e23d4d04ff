/*
 * Reads the search button style from AppData on the first getSearchStyle call and then keeps
 * returning that cached value for the life of the process, so later changes to the setting are not
 * seen; the constants name the expected style values.
 */
package com.ss.android.article.common;

import com.ss.android.article.base.app.AppData;

public class SearchTypeConfig {
    public static final int SEARCH_ICON_AND_ADJUST_GAP = 1;
    public static final int SEARCH_ICON_AND_KEEP_GAP = 2;
    public static final int SEARCH_BAR_AT_FEED_TOP = 3;

    private static boolean sHasInited = false;
    private static int sSearchStyle;

    public static int getSearchStyle() {
        initIfNeeded();
        return sSearchStyle;
    }

    private static void initIfNeeded() {
        if (!sHasInited) {
            sSearchStyle = AppData.getInstance().getSearchButtonSettingCopy();
            sHasInited = true;
        }
    }
}
