/*
 * Read-only accessors for one comment source: group and item ids, display and fold settings, time
 * values, and the extra parameters inherited from ExtraParamsProvider.
 */
package com.ss.android.comment;

public interface CommentInfo extends ExtraParamsProvider {
	boolean isTop();
	long getGroupId();
	boolean hasItem();
	long getItemId();
	int getAggrType();
	int getStyle();
	int getSource();
	int getExpanded();
	long getTime();
	boolean hasItems();
	long[] getItemIds();
	boolean isCollapsed();
	long getExtraCount();
	int getLikeCount();
	int getFoldMode();
	long getTimestamp();
	long getExtraValue();
}
