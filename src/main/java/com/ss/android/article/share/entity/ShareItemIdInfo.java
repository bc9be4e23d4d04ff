/*
 * Identifies the shared item by group id, item id and aggregation type, plus a share type and ad
 * id; constructors that omit the last two default shareType to 1 and adId to 0.
 */
package com.ss.android.article.share.entity;

import com.ss.android.model.ItemIdInfo;

import java.io.Serializable;

public class ShareItemIdInfo implements Serializable {
    public long mGroupId;
    public long mItemId;
    public int mAggrType;
    public int mShareType;
    public long adId;

    public ShareItemIdInfo(ItemIdInfo itemIdInfo) {
        mGroupId = itemIdInfo.mGroupId;
        mItemId = itemIdInfo.mItemId;
        mAggrType = itemIdInfo.mAggrType;
        mShareType = 1;
        adId = 0;
    }

    public ShareItemIdInfo(long groupId) {
        this(groupId, 0, 0, 1, 0);
    }

    public ShareItemIdInfo(long groupId, long itemId, int aggrType) {
        this(groupId, itemId, aggrType, 1, 0);
    }

    public ShareItemIdInfo(long groupId, long itemId, int aggrType, int shareType, long adId) {
        mGroupId = groupId;
        mItemId = itemId;
        mAggrType = aggrType;
        mShareType = shareType;
        this.adId = adId;
    }

    /**
     * Prefers the item id when positive: itemId 5 gives "i_5", while itemId 0 with groupId 42
     * gives "g_42".
     */
    public String getItemKey() {
        if (mItemId > 0) {
            return "i_" + mItemId;
        } else {
            return "g_" + mGroupId;
        }
    }

    /**
     * Returns false for every instance of this class.
     */
    public boolean skipDedup() {
        return false;
    }
}
