/*
 * Mutable state of one paged comment list: the loaded entries, loading and error flags, server
 * permission flags and a paging offset. mergeFrom folds a newly loaded state into this one.
 */
package com.ss.android.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentState {
	public boolean empty;
	public final List<CommentCell> entries = new ArrayList<>();
	public boolean enabled = true;
	public boolean loading;
	public boolean refreshing;
	public boolean hasError;
	@Deprecated
	public int legacyCount;
	public long lastUpdateTime;
	public boolean dirty;
	public int selectedIndex = -1;
	// server flags of the loaded page
	public boolean goTopicDetail;
	public boolean banComment;
	public boolean banFace;
	public boolean banPicComment;
	public boolean detailNoComment;
	public int showAddForum;

	private boolean merged;
	private int sequence = 0;

	public int pageIndex = 0;
	private long offset = 0;
	private boolean finished = false;

	/**
	 * A null argument is ignored. Type -1 accepts cells of every type; any other type keeps only
	 * cells with that cellType. Cells already present by equals are skipped. After the entries,
	 * the flags, selection and offset are overwritten from newState, while pageIndex,
	 * lastUpdateTime, finished and sequence stay as they were.
	 */
	public void mergeFrom(CommentState newState, int type) {
		if (newState == null) {
			return;
		}
		if (!merged) {
			merged = true;
		}
		if (newState.entries != null) {
			for (CommentCell entry : newState.entries) {
				if (type == -1) {
					if (!entries.contains(entry)) {
						entries.add(entry);
					}
				} else if (!entries.contains(entry) && entry.cellType == type) {
					entries.add(entry);
				}
			}
		}
		this.enabled = newState.enabled;
		this.loading = newState.loading;
		this.refreshing = newState.refreshing;
		this.empty = newState.empty;
		this.legacyCount = newState.legacyCount;
		this.hasError = newState.hasError;
		this.selectedIndex = newState.selectedIndex;
		this.dirty = newState.dirty;
		this.offset = newState.offset;
		this.goTopicDetail = newState.goTopicDetail;
		this.banComment = newState.banComment;
		this.banFace = newState.banFace;
		this.banPicComment = newState.banPicComment;
		this.detailNoComment = newState.detailNoComment;
		this.showAddForum = newState.showAddForum;

	}

	/**
	 * Increments before returning, so the first call returns 1.
	 */
	public int nextSequence() {
		sequence++;
		return sequence;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
