/*
 * Empty marker interface; WeChatShareHelper keeps one in its static shareConfig field.
 */
package com.ss.android.article.share.action;

public interface ShareMarker {
}
