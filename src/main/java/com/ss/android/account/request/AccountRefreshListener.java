/*
 * Callback that reports whether an account refresh succeeded, together with a platform id.
 */
package com.ss.android.account.request;

public interface AccountRefreshListener {
    void onAccountRefresh(boolean success, int platformId);
}
