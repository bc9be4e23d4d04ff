/*
 * Forwards every call to the auth package's ImageUrlUtils and adds no logic of its own. The five
 * void methods differ only in name: each passes the view and the auth string straight to
 * bindAuthIcon. getAuthImageUrl passes its arguments to resolveUrl.
 */
package com.bytedance.article.common.model.user;

import com.ss.android.image.AsyncImageView;

/**
 * Verified-user badges for user rows; the rules live in the auth package's ImageUrlUtils.
 */
public class ImageUrlUtils {
    public static void loadAuthIcon(AsyncImageView view, String authInfo) {
        com.bytedance.article.common.model.auth.ImageUrlUtils.bindAuthIcon(view, authInfo);
    }

    public static void setAuthIcon(AsyncImageView view, String authInfo) {
        com.bytedance.article.common.model.auth.ImageUrlUtils.bindAuthIcon(view, authInfo);
    }

    public static void bindAuthInfo(AsyncImageView view, String authInfo) {
        com.bytedance.article.common.model.auth.ImageUrlUtils.bindAuthIcon(view, authInfo);
    }

    public static void bindAuthIcon(AsyncImageView view, String authInfo) {
        com.bytedance.article.common.model.auth.ImageUrlUtils.bindAuthIcon(view, authInfo);
    }

    public static void bindAuthImage(AsyncImageView view, String authInfo) {
        com.bytedance.article.common.model.auth.ImageUrlUtils.bindAuthIcon(view, authInfo);
    }

    /**
     * kind is passed through unchanged, and resolveUrl decides what each value selects.
     */
    public static String getAuthImageUrl(String authType, int kind) {
        return com.bytedance.article.common.model.auth.ImageUrlUtils.resolveUrl(authType, kind);
    }
}
