/*
 * Callback through which a share dialog asks the caller for content per share type and reports
 * item clicks.
 */
package com.ss.android.common.businessinterface.share;

import android.app.Dialog;

public interface OnShareListener
{

    public abstract ShareContent getShareContent(ShareType shareType);

    public abstract boolean onItemClick(ShareContent sharecontent, ShareType sharetype, int i, Dialog dialog);
}
