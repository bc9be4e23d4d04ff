package com.ss.android.article.common.share.utils;

import com.ss.android.share.common.share.util.ShareSettings;

public class ShareUtils {

    /**
     * Whether WeChat shares go out as app-extend messages (the "shared_extended_object_enabled" setting).
     */
    public static boolean isExtendEnabled() {
        return ShareSettings.isExtendedObjectEnabled();
    }
}
