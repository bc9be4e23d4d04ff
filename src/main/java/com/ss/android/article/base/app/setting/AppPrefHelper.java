/*
 * Static accessors over one lazily created SharePrefHelper, reading a mock network type and three
 * boolean flags and writing two of them. Each accessor calls ensurePrefHelper first, so the shared
 * instance exists before any preference is touched.
 */
package com.ss.android.article.base.app.setting;

import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.db.SharePrefHelper;

public class AppPrefHelper {
    /**
     * Volatile so that a thread passing the unsynchronized null check in ensurePrefHelper sees a
     * fully published instance.
     */
    private static volatile SharePrefHelper prefHelper = null;

    private AppPrefHelper() {
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing threads from
     * each creating an instance.
     */
    private static void ensurePrefHelper() {
        if (prefHelper == null) {
            synchronized (AppPrefHelper.class) {
                if (prefHelper == null) {
                    prefHelper = SharePrefHelper.getInstance(AbsApplication.getInst());
                }
            }
        }
    }

    public static NetworkUtils.NetworkType getMockNetworkType() {
        ensurePrefHelper();
        String networkType = prefHelper.getPref("mock_network_type", "");
        // An empty or missing value means no mock is set, so NONE is returned. A stored name that
        // matches no NetworkType constant makes valueOf throw IllegalArgumentException.
        if (!TextUtils.isEmpty(networkType)) {
            return NetworkUtils.NetworkType.valueOf(networkType);
        }
        return NetworkUtils.NetworkType.NONE;
    }

    public static boolean isDetailUseInsideJs() {
        ensurePrefHelper();
        return prefHelper.getPref("detail_use_inside_js", Boolean.valueOf(false));
    }

    public static boolean isForwardCommentToArticle() {
        ensurePrefHelper();
        return prefHelper.getPref("forward_comment_to_article", Boolean.valueOf(true));
    }

    public static void setForwardCommentToArticle(boolean forward) {
        ensurePrefHelper();
        prefHelper.setPref("forward_comment_to_article", forward);
    }

    public static boolean hasAllowPermission() {
        ensurePrefHelper();
        return prefHelper.getPref("has_allow_permission", Boolean.valueOf(false));
    }

    public static void setHasAllowPermission(boolean allow) {
        ensurePrefHelper();
        prefHelper.setPref("has_allow_permission", allow);
    }
}
