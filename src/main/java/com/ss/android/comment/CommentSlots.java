/*
 * For one group id, holds two parallel slots, each pairing a CommentState, a text and a visited
 * flag; the constructor creates both states up front.
 */
package com.ss.android.comment;

public class CommentSlots {
	public final long groupId;

	public CommentState[] states;
	public String[] texts;
	public final boolean[] visited = new boolean[2];


	public CommentSlots(long groupId) {
		this.groupId = groupId;
		this.texts = new String[2];
		this.states = new CommentState[2];
		this.states[0] = new CommentState();
		this.states[1] = new CommentState();
	}

}
