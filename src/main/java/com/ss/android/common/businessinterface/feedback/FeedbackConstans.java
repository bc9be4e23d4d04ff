/*
 * Holds string keys, a custom-scheme feedback URI, an anchor value and two tab-type numbers that
 * feedback screens and their callers pass between each other.
 */
package com.ss.android.common.businessinterface.feedback;

public final class FeedbackConstans
{

    public static final String ANCHOR_BIND_EXIST = "faq-76";
    public static final String BUNDLE_ANCHOR = "anchor";
    public static final String BUNDLE_TAB_TYPE = "tab_name";
    public static final String FEED_BACK_URL = "snssdk1165://feedback";
    public static final String KEY_APPKEY = "key_appkey";
    public static final int TAB_TYPE_MY = 1;
    public static final int TAB_TYPE_OTHER = 2;
}
