/*
 * Lists the share targets a share panel can offer, each with a label string resource, an icon
 * drawable and a numeric item id. The ids are fixed per constant and not contiguous (11 jumps to
 * 17, then 24), so lookups by id go through getByItemId, while indexOf looks up by declaration
 * position. The ShareItem methods expose only the resource ids and the item id; icon URL, extra
 * and status carry no per-entry data.
 */
package com.ss.android.article.share.entity;

import android.support.annotation.Nullable;

import com.ss.android.article.share.R;
import com.ss.android.article.share.action.ShareItem;

public enum ShareAction implements ShareItem {
    wxtimeline(R.string.action_weixin_timeline, R.drawable.weixinpyq_allshare, 1),
    wx(R.string.action_weixin_share, R.drawable.weixin_allshare, 2),
    qq(R.string.action_qq_share, R.drawable.qq_allshare, 3),
    qzone(R.string.action_qzone_share, R.drawable.qqkj_allshare, 4),
    weibo(R.string.action_weibo_share, R.drawable.sina_allshare, 5),
    txwb(R.string.action_tecent_share, R.drawable.qqwb_allshare, 6),
    @Deprecated
    renren(R.string.action_renren_share, R.drawable.renren_allshare, 7),
    message(R.string.action_message_share, R.drawable.message_allshare, 8),
    mail(R.string.action_mail_share, R.drawable.mail_allshare, 9),
    link(R.string.action_system_share, R.drawable.link_allshare, 10),
    text(R.string.action_html_share, R.drawable.text_allshare, 11),
    /**
     * Reuses the link drawable, so this entry and link show the same icon and differ only in label
     * and item id.
     */
    copy_link(R.string.action_copy_url, R.drawable.link_allshare, 17),
    alipay(R.string.action_alipay_share, R.drawable.alipay_allshare, 18),
    alishq(R.string.action_alishq_share, R.drawable.alipaytimeline_allshare, 19),
    dingding(R.string.action_dd_share, R.drawable.dingding_allshare, 24);

    public int iconId;
    public int textId;
    public int itemId;

    ShareAction(int textId, int iconId) {
        this.textId = textId;
        this.iconId = iconId;
    }

    ShareAction(int textId, int iconId, int itemId) {
        this.textId = textId;
        this.iconId = iconId;
        this.itemId = itemId;
    }

    /**
     * Indexes by declaration order, not by itemId: position 2 gives qq (itemId 3), and a negative
     * or too large position returns null.
     */
    public static ShareAction indexOf(int position) {
        ShareAction[] actionArray = ShareAction.values();
        if (actionArray != null && position >= 0 && position < actionArray.length) {
            return actionArray[position];
        }
        return null;
    }

    public static boolean containes(ShareAction action) {
        ShareAction[] array = ShareAction.values();
        if (array != null) {
            for (ShareAction a : array) {
                if (a == action)
                    return true;
            }
        }
        return false;
    }

    @Override
    public int getTextId() {
        return textId;
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public boolean getStatus() {
        return false;
    }

    @Nullable
    public static ShareAction getByItemId(int itemId) {
        ShareAction[] actionArray = ShareAction.values();
        if (actionArray != null) {
            for (ShareAction action : actionArray) {
                if (itemId == action.itemId) {
                    return action;
                }
            }
        }
        return null;
    }
}
