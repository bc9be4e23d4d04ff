/*
 * Single-method contract that takes share content and returns a boolean result.
 */
package com.ss.android.article.share.action;

import com.ss.android.article.share.entity.BaseShareContent;

public interface ShareChecker {

    public boolean check(BaseShareContent shareContent);
}
