/*
 * Declares the account module's entry points: storing and reading the account configuration
 * provider, building an intent that opens a login screen, optionally for a named platform, and
 * showing login from an activity.
 */
package com.ss.android.account.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.account.v2.config.AccountInfoProvider;

public interface AccountService {

    public void setAccountConfig(AccountInfoProvider accountConfig);

    public AccountInfoProvider getAccountConfig();

    public Intent createLoginIntent(Context context);

    public Intent createLoginIntent(Context context, String platform);

    public void showLogin(Activity activity);

    public void showLogin(Activity activity, Bundle extras);

}
