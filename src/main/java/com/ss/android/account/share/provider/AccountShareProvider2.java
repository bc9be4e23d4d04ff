package com.ss.android.account.share.provider;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * Reads and publishes the account shared between the maker's apps through their content
 * providers, and looks up the user of a shared account.
 */
public interface AccountShareProvider2 {
    void insertOrUpdateData(String uri, ContentValues values, ContentResolver resolver, int accountShareType);

    void queryData(String uri, ContentResolver resolver, int accountShareType);

    boolean queryShareUserInfo(String shareUser, String shareOpt);
}
