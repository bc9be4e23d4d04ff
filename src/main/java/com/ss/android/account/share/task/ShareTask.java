package com.ss.android.account.share.task;

import com.ss.android.account.share.executor.ShareAction2;

/**
 * The older handlers' name for a ShareAction2.
 */
public interface ShareTask extends ShareAction2 {
}
