/*
 * Holds two share URL constants built from paths by the AbsConstants helpers when the class
 * initializes.
 */
package com.ss.android.share.common.share.util;

import com.ss.android.newmedia.AbsConstants;

public class ShareUrls extends AbsConstants{
  public static final String SHARE_MEDIA_ACCOUNT_URL = api("/2/pgc/share_media_account/");
  public static final String DISCUSS_SHARE_URL = i("/ttdiscuss/v1/share/");
}
