package com.ss.android.newmedia.app;

import android.content.DialogInterface;

/**
 * Combines the cancel, dismiss and show callbacks so one object can be set for all three.
 */
public abstract interface DialogEventListener
  extends DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener
{
}
