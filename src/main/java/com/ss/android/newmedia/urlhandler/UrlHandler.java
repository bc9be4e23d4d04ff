package com.ss.android.newmedia.urlhandler;

import android.content.Context;

/**
 * Opens a link in another app; true when that app took it.
 */
public interface UrlHandler {
    boolean handleUrl(Context context, String url);
}
