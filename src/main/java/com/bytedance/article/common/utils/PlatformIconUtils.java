/*
 * Maps a platform key string to a drawable resource id by exact, case-sensitive match.
 */
package com.bytedance.article.common.utils;

import com.ss.android.article.base.R;

public final class PlatformIconUtils {

    /**
     * Returns 0 for null or for any key outside the six listed. Callers should check for 0, which
     * is never a valid resource id, before using the result.
     */
    public static int getPlatformIconRes(String platform) {
        int res = 0;
        if (platform == null) {
            return res;
        }
        if (platform.equals("kaixin_sns")) {
            res = R.drawable.platform_approve_kaixin;
        } else if (platform.equals("qzone_sns")) {
            res = R.drawable.platform_approve_qzone;
        } else if (platform.equals("renren_sns")) {
            res = R.drawable.platform_approve_renren;
        } else if (platform.equals("qq_weibo")) {
            res = R.drawable.platform_approve_qqweibo;
        } else if (platform.equals("sina_weibo")) {
            res = R.drawable.platform_approve_sina;
        } else if (platform.equals("mobile")) {
            res = R.drawable.platform_approve_mobile;
        }
        return res;
    }

}
