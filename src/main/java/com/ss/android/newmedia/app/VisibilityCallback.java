package com.ss.android.newmedia.app;

/**
 * A pair of show and dismiss notifications for implementers.
 */
public abstract interface VisibilityCallback
{
  public abstract void onDismiss();

  public abstract void onShow();
}
