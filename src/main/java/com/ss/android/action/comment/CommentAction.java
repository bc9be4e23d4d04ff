/*
 * Empty marker interface with no methods.
 */
package com.ss.android.action.comment;

public interface CommentAction {

}
