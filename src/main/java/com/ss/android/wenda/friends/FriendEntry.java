/*
 * Immutable record of a friend list item's order, rank, badge type and badge flag. FriendsTracker
 * reads its badgeType.
 */
package com.ss.android.wenda.friends;

public class FriendEntry {
    public final int order;
    public final int rank;
    public final int badgeType;
    public final boolean hasBadge;

    public FriendEntry(int order, int rank, int badgeType, boolean hasBadge) {
        this.order = order;
        this.rank = rank;
        this.badgeType = badgeType;
        this.hasBadge = hasBadge;
    }
}
