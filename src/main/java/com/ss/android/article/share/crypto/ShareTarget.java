/*
 * Pairs a share action with the app id used to share through it.
 */
package com.ss.android.article.share.crypto;

import com.ss.android.article.share.entity.ShareAction;

public class ShareTarget {

    public String appId;
    public ShareAction action;

    public ShareTarget(ShareAction action){
        this.action = action;
    }

}
