/*
 * Describes one comment source built around a SpipeItem. The constructors derive the group id and
 * hot-comment ids from the item, limit expanded to 0 or 1, and pick a fold mode. The state, rank,
 * tags and position fields start empty, and the CommentUpdater setters fill them later. Several
 * CommentInfo getters return fixed values.
 */
package com.ss.android.comment;

import com.bytedance.article.common.model.detail.Article;
import com.ss.android.action.comment.model.Comment2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.model.SpipeItem;

import java.util.HashMap;
import java.util.List;

public class CommentItem implements CommentInfo, CommentUpdater {
	public final SpipeItem item;
	public final long groupId;
	public final int type;
	public final int expanded;
	public final long time;
	public final int source;
	public final int style;
	//only for article
	public List<Comment2> items;
	public final int foldMode;

	public boolean top = false;

	public long extraValue = 0;
	public CommentState state;
	public int position;
	public String[] tags;
	public int rank;
	public long timestamp;

	/**
	 * Shorter constructors pass top false and fold mode -1; -1 is not a valid mode, so the A/B
	 * setting decides the fold mode.
	 */
	public CommentItem(int type, SpipeItem item, int expanded, int source, int style, long time) {
		this(type, item, expanded, source, style, time, false);
	}

	public CommentItem(int type, SpipeItem item, int expanded, int source, int style,
	                   long time, boolean top) {
		this(type, item, expanded, source, style, time, top, -1);
	}

	/**
	 * item must be non-null because mGroupId is read from it unconditionally.
	 */
	public CommentItem(int type, SpipeItem item, int expanded, int source, int style,
	                   long time, boolean top, int foldMode) {
		this.type = type;
		this.source = source;
		this.style = style;
		this.top = top;
		this.groupId = item.mGroupId;
		this.item = item;
		// Limits expanded to 0..1; for example, 5 becomes 1 and -3 becomes 0.
		this.expanded = Math.min(1, Math.max(0, expanded));
		this.time = time;
		// Only Article items provide hot comments; for any other item, items stays null.
		if (this.item instanceof Article) {
			this.items = ((Article) this.item).hotComments;
		}
		// Modes 0, 1 and 2 are kept as given. Any other value, such as the -1 from the short
		// constructors, becomes 1 when the A/B setting folds article-detail comments and 0
		// otherwise.
		if (!isValidFoldMode(foldMode)) {
			if (AppData.getInstance().getAbSettings().foldCommentOfArticleDetail()) {
				this.foldMode = 1;
			} else {
				this.foldMode = 0;
			}
		} else {
			this.foldMode = foldMode;
		}
	}

	@Override
	public boolean isTop() {
		return top;
	}

	@Override
	public long getGroupId() {
		return groupId;
	}

	@Override
	public boolean hasItem() {
		return item != null;
	}

	@Override
	public long getItemId() {
		if (hasItem()) {
			return item.mItemId;
		}
		return 0;
	}

	@Override
	public int getAggrType() {
		if (hasItem()) {
			return item.mAggrType;
		}
		return 0;
	}

	@Override
	public int getStyle() {
		return style;
	}

	@Override
	public int getSource() {
		return source;
	}

	@Override
	public int getExpanded() {
		return expanded;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}

	@Override
	public long[] getItemIds() {
		if (hasItems()) {
			long[] itemIds = new long[items.size()];
			for (int i = 0; i < items.size(); i++) {
				itemIds[i] = items.get(i).commentId;
			}
			return itemIds;
		}
		return null;
	}

	@Override
	public int getFoldMode() {
		return foldMode;
	}


	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * This type always reports false for collapsed, and getExtraCount and getLikeCount below
	 * always return 0.
	 */
	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public long getExtraCount() {
		return 0;
	}

	@Override
	public int getLikeCount() {
		return 0;
	}

	@Override
	public void setState(CommentState state) {
		this.state = state;
	}

	@Override
	public void setRank(int rank) {
		this.rank = rank;
	}

	@Override
	public void setTags(String[] tags) {
		this.tags = tags;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public long getExtraValue() {
		return this.extraValue;
	}

	private boolean isValidFoldMode(int mode) {
		return mode == 0 || mode == 1 || mode == 2;
	}

	/**
	 * Always returns null, so callers get no extra parameters from this type.
	 */
	@Override
	public HashMap<String, String> getExtraParams() {
		return null;
	}
}
