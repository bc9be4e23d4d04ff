package com.ss.android.account.request;

/**
 * Told the outcome of an account update such as a change of user name. Listeners implement it as
 * onAccountError or as onModifyNameResult.
 */
public interface AccountErrorListener {
    default void onAccountError(boolean success, int errorCode, String errorMessage) {
        onModifyNameResult(success, errorCode, errorMessage);
    }

    default void onModifyNameResult(boolean success, int errorCode, String errorMessage) {
    }
}
