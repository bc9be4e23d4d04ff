package com.ss.android.article.common.share.entry;

import android.view.View;

import com.ss.android.article.base.ui.BaseActionDialog2;

/**
 * Told when an entry of the share/action sheet is tapped; returns whether it handled the tap.
 */
public interface ShareActionListener {

    boolean onItemClick(ShareEntry entry, View view, BaseActionDialog2 dialog);
}
