package com.ss.android.model;

/**
 * The ids naming one item: group id, item id and aggregation type.
 */
public class ItemIdInfo {
    public long mGroupId;
    public long mItemId;
    public int mAggrType;

    public ItemIdInfo(long groupId, long itemId, int aggrType) {
        mGroupId = groupId;
        mItemId = itemId;
        mAggrType = aggrType;
    }

    /**
     * "i_" + item id when the item id is positive, else "g_" + group id.
     */
    public String getItemKey() {
        return mItemId > 0 ? ("i_" + mItemId) : ("g_" + mGroupId);
    }
}
