/*
 * Mutable holder for one share panel entry: text and icon as resource or string/URL, item id,
 * selection flag, an extra payload and the backing ShareItem.
 */
package com.ss.android.share.common.share.entry;

public class SharePanelItem {
	public int textRes;
	public String text;
	public int iconRes;
	public int itemId;
	public String url;
	public boolean selected;
	public Object extra;
	public String iconUrl;
	public com.ss.android.article.share.action.ShareItem action;
}
