/*
 * Callback for a tapped share panel item, given the item, the clicked view and the dialog,
 * returning a boolean.
 */
package com.ss.android.share.common.share.entry;

import android.view.View;

import com.ss.android.share.base.ui.BaseShareActionDialog;

public interface ShareItemClickListener {

	boolean onItemClick(SharePanelItem shareAction, View clickView, BaseShareActionDialog dialog);

}
