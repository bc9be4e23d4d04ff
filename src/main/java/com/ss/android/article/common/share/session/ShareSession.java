package com.ss.android.article.common.share.session;

import com.ss.android.article.common.share.model.ShareInfo;

/**
 * The share that is waiting for its result from another app.
 */
public class ShareSession {
    private static ShareInfo sShareInfo;

    public static synchronized ShareInfo getShareInfo() {
        return sShareInfo;
    }

    public static synchronized void clear() {
        sShareInfo = null;
    }
}
