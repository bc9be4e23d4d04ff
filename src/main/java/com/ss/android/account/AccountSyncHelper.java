/*
 * Registers an Android account for the app and sets up automatic periodic sync for it. It then
 * removes leftover accounts of a fixed type whose name no longer matches the app label.
 * startAccountSync runs this work on a ThreadPlus background thread, so the AccountManager calls
 * happen off the caller's thread; addSyncAccount can also be called directly. Any failure,
 * including a missing label resource, is caught and printed instead of propagating.
 */
package com.ss.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.concurrent.ThreadPlus;

public class AccountSyncHelper {
    public static void startAccountSync(Context context) {

        new ThreadPlus() {
            @Override
            public void run() {
                super.run();
                addSyncAccount(context);
            }
        }.start();
    }

    public static void addSyncAccount(Context context) {
        if (context == null) {
            return;
        }
        try {
            final String pkgName = context.getPackageName();
            final String pkgLabel;
            // labelRes is 0 when the app label is a plain string rather than a resource; getString
            // then throws, and the outer catch ends the method.
            pkgLabel = context.getString(context.getApplicationInfo().labelRes);
            if (TextUtils.isEmpty(pkgLabel) || TextUtils.isEmpty(pkgName)) {
                return;
            }
            Account mAccount = new Account(pkgLabel, pkgName);
            AccountManager aManager = AccountManager.get(context);
            // addAccountExplicitly returns false when the account already exists, so sync is set
            // up only the first time the account is added.
            if (aManager.addAccountExplicitly(mAccount, null, null)) {
                ContentResolver.setIsSyncable(mAccount, "com.ss.android.wenda.account.AccountProvider", 1);
                ContentResolver.setSyncAutomatically(mAccount, "com.ss.android.wenda.account.AccountProvider", true);
                // The period argument is in seconds: 30 × 30 = 900 seconds, a sync every 15
                // minutes.
                ContentResolver.addPeriodicSync(mAccount,
                        "com.ss.android.wenda.account.AccountProvider", new Bundle(), 30l * 30l);
            }
            Account[] staleAccounts = aManager.getAccounts();
            if (staleAccounts == null) {
                return;
            }
            // An account is removed only if its type matches the fixed string and its name differs
            // from the current label, so the account just added is kept.
            for (Account account : staleAccounts) {
                if (account != null && !pkgLabel.equals(account.name)) {
                    if ("com.ss.android.article.wenda".equals(account.type)) {
                        removeStaleAccount(context, account);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private static void removeStaleAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        AccountManager aManager = AccountManager.get(context);
        // removeAccountExplicitly needs API 22; older devices use the deprecated removeAccount
        // with no callback, so the result is not awaited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            aManager.removeAccountExplicitly(account);
        } else {
            aManager.removeAccount(account, null, null);
        }
    }
}
