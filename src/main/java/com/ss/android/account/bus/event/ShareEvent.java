/*
 * Immutable event carrying one ShareAccount; the constructor stores null without checking.
 */
package com.ss.android.account.bus.event;

import com.ss.android.account.share.model.ShareAccount;

/**
 * 分享信息事件
 */
public class ShareEvent {

    public final ShareAccount shareInfo;

    public ShareEvent(ShareAccount shareInfo) {
        this.shareInfo = shareInfo;
    }
}
