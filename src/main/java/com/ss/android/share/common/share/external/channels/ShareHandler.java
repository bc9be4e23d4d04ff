package com.ss.android.share.common.share.external.channels;

import com.ss.android.common.businessinterface.share.ShareContent;

/**
 * One share target: share returns whether the content was handed on.
 */
public interface ShareHandler {

    boolean share(ShareContent content);
}
