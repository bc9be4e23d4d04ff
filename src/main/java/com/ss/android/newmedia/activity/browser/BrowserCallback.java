/*
 * Callbacks through which browser code pushes page state to its host: loading and progress flags,
 * title, subtitle, share link and operation buttons.
 */
package com.ss.android.newmedia.activity.browser;

import java.util.List;

public abstract interface BrowserCallback
{
  public abstract void setLoading(boolean loading);

  public abstract void setOperationButtons(List<BrowserActivity.OperationButton> buttons);

  public abstract void setProgressVisible(boolean visible);

  public abstract void setShareUrl(String shareUrl);

  public abstract void setSubtitle(String subtitle);

  public abstract void setTitle(String title);
}
