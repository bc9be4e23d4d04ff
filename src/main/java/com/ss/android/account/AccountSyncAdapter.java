package com.ss.android.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.bytedance.common.utility.Logger;

/**
 * The sync adapter of the account AccountSyncHelper adds. The periodic sync keeps the app known to
 * the system's sync framework; there is no data to move, so a sync only logs that it ran.
 */
public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

    public AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Logger.d("AccountSyncAdapter", "sync " + authority + " for " + (account != null ? account.name : null));
    }
}
