/*
 * Contract of the share service that ShareDialogBuilder looks up and calls; one share overload
 * opens a dialog built from supported share types and options, the other sends one ShareContent
 * straight to one Share value.
 */
package com.ss.android.common.businessinterface.share;

import android.app.Activity;

import java.util.EnumSet;

public interface IShareService
{

    public abstract void interruptShareDialogDismiss();

    public abstract void setWeixinAppKey(String appKey);

    public abstract void share(Activity activity, ShareDialogBuilder.ShareTypeSupports sharetypesupports, ShareDialogType sharedialogtype, OnShareListener onsharelistener, ShareDialogBuilder.Extra extra);

    public abstract void share(Activity activity, ShareType.Share share, ShareContent sharecontent);

    public abstract void updateItem(ShareType.Feature feature);

    /**
     * ctrlFlags is the same kind of CtrlFlag set that Extra carries to the dialog.
     */
    public abstract void updateShareDialog(EnumSet<ShareDialogBuilder.CtrlFlag> ctrlFlags, boolean resetHide, boolean shouldClearFlags);
}
