/*
 * Setters through which a comment's list state, rank, tags and position are assigned.
 */
package com.ss.android.comment;

public interface CommentUpdater {
	void setState(CommentState state);
	void setRank(int rank);
	void setTags(String[] tags);
	void setPosition(int position);
}
