package com.ss.android.article.common.share.entry;

import com.ss.android.article.share.action.ShareItem;

/**
 * One button of the share/action dialog as it is displayed: the share item behind it, its icon and
 * label (a string resource, or textStr when textId is 0), an optional subtitle, whether it shows as
 * active, and an optional custom payload.
 */
public class ShareEntry {
    public ShareItem item;
    public int itemId;
    public int iconId;
    public int textId;
    public String textStr;
    public String subtitle;
    public boolean status;
    public Object customEntry;
}
