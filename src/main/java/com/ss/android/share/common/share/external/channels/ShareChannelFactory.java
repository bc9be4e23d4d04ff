/*
 * Maps a ShareType.Share value to a channel and returns a new instance on each call. The
 * ShareHandler return type lets callers use every channel the same way.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.common.businessinterface.share.ShareType;

public final class ShareChannelFactory {

    public static ShareHandler createChannel(Context context, ShareType.Share share) {
        // Compares by identity through a chain of conditionals. A value with no branch, including
        // null, yields null, so callers must check the result before sharing. For example,
        // ALIPAY_SHQ gives AlipayShqShare, WEIBO_XL gives WeiboShare and WEIBO_TX gives
        // TxWeiboShare.
        return ShareType.Share.QQ == share ? new QqShare(context) : ShareType.Share.QZONE == share ? new QzoneShare(context)
                : ShareType.Share.DINGDING == share ? new DingtalkShare(context) : ShareType.Share.ALIPAY == share ? new AlipayShare(context)
                : ShareType.Share.ALIPAY_SHQ == share ? new AlipayShqShare(context) : ShareType.Share.WX == share ? new WxShare(context)
                : ShareType.Share.WX_TIMELINE == share ? new WxTimelineShare(context) : ShareType.Share.WEIBO_TX == share ? new TxWeiboShare(context)
                : ShareType.Share.WEIBO_XL == share ? new WeiboShare(context) : ShareType.Share.MESSAGE == share ? new MessageShare(context)
                : ShareType.Share.MAIL == share ? new MailShare(context) : ShareType.Share.LINK_COPY == share ? new CopyLinkShare(context)
                : ShareType.Share.LINK == share ? new LinkShare(context) : ShareType.Share.TEXT == share ? new TextShare(context) : null;
    }

}
