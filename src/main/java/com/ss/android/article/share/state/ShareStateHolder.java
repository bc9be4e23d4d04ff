package com.ss.android.article.share.state;

import com.ss.android.article.common.share.model.ShareInfo;

/**
 * The share handed to another app whose result has not come back yet.
 */
public class ShareStateHolder {
    public static ShareInfo pending;
}
