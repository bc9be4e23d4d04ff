/*
 * Base type for share channels; availability defaults to true unless overridden.
 */
package com.ss.android.article.share.channel;

import com.ss.android.article.share.action.ShareChecker;

public abstract class BaseShareChannel implements ShareChecker {
    public boolean isAvailable() {
        return true;
    }
}
