/*
 * Supplies a map of extra string parameters; CommentItem's implementation returns null.
 */
package com.ss.android.comment;

import java.util.HashMap;

public interface ExtraParamsProvider {
	HashMap<String, String> getExtraParams();
}
