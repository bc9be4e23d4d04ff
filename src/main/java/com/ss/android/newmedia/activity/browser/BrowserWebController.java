/*
 * Controls a browser WebView: exposes it, reports whether it is active, loads or refreshes pages,
 * and sets whether a download finishes it.
 */
package com.ss.android.newmedia.activity.browser;

import android.webkit.WebView;

public abstract interface BrowserWebController
{
  public abstract WebView getWebView();

  public abstract boolean isActive();

  public abstract void loadUrl(String url);

  public abstract void refreshWeb();

  public abstract void setFinishOnDownload(boolean finishOnDownload);
}
