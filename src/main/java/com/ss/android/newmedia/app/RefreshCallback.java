package com.ss.android.newmedia.app;

/**
 * Asks the implementer to refresh. It takes no arguments and returns no result.
 */
public abstract interface RefreshCallback
{
  public abstract void refresh();
}
