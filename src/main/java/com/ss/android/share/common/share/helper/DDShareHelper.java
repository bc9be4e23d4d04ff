/*
 * ShareHandlerHolder over Object adding only a public, mutable static log tag.
 */
package com.ss.android.share.common.share.helper;

import com.ss.android.share.common.share.holder.ShareHandlerHolder;

public class DDShareHelper extends ShareHandlerHolder<Object> {

	public static String TAG = "CommonDDShareHelper";

}
