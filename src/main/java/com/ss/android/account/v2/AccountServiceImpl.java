/*
 * Implements AccountService as a lazily created process-wide singleton that holds the account
 * configuration, builds login intents by platform name and shows a quick-login dialog.
 * getAccountConfig falls back to a DefaultAccountInfoProvider when none was set and keeps that
 * default for later calls. The showLogin overloads funnel into the three-argument form, which acts
 * only for a FragmentActivity.
 */
package com.ss.android.account.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.customview.dialog.LoginDialogHelper;
import com.ss.android.account.v2.config.AccountInfoProvider;
import com.ss.android.account.v2.config.DefaultAccountInfoProvider;
import com.ss.android.account.v2.view.AccountLoginActivity;

/**
 * 帐号模块服务类
 */
public class AccountServiceImpl implements AccountService {

    private static AccountServiceImpl instance;

    private AccountInfoProvider accountConfig;

    private AccountServiceImpl() {

    }

    /**
     * The outer check skips the lock once an instance exists; the inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static AccountServiceImpl getInstance() {
        if (instance == null) {
            synchronized (AccountServiceImpl.class) {
                if (instance == null) {
                    instance = new AccountServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAccountConfig(AccountInfoProvider accountConfig) {
        this.accountConfig = accountConfig;
    }

    @Override
    public AccountInfoProvider getAccountConfig() {
        // A null config, including one passed to setAccountConfig, is replaced by a new default
        // that then stays stored for later calls.
        if (accountConfig == null) {
            accountConfig = new DefaultAccountInfoProvider();
        }
        return accountConfig;
    }

    @Override
    public Intent createLoginIntent(Context context) {
        return createLoginIntent(context, null);
    }

    @Override
    public Intent createLoginIntent(Context context, String platform) {

        // Switching on a null String throws NullPointerException, so null becomes an empty string,
        // which then takes the default branch.
        if (platform == null) {
            platform = "";
        }

        Intent intent = null;
        // For example, "weixin" gives an AuthorizeActivity intent carrying platform=weixin, while
        // "mobile", null or any unlisted name gives the same AccountLoginActivity login intent.
        switch (platform) {
            case "mobile": {
                intent = new Intent(context, AccountLoginActivity.class);
                intent.putExtra("extra_account_type", AccountLoginActivity.AccountAction.LOGIN);
                break;
            }
            case "qzone_sns":
            case "qq_weibo":
            case "renren_sns":
            case "sina_weibo":
            case "weixin": {
                intent = new Intent(context, AuthorizeActivity.class);
                intent.putExtra("platform", platform);
                break;
            }
            default: {
                intent = new Intent(context, AccountLoginActivity.class);
                intent.putExtra("extra_account_type", AccountLoginActivity.AccountAction.LOGIN);
                break;
            }
        }
        return intent;
    }

    @Override
    public void showLogin(Activity activity) {
        this.showLogin(activity, (Bundle) null);
    }

    @Override
    public void showLogin(Activity activity, Bundle extras) {
        showLogin(activity, extras, -1);
    }

    public void showLogin(Activity activity, Bundle extras, int port) {
        // Any other Activity type gets no dialog and no error.
        if (activity instanceof FragmentActivity) {
            // With null extras each value is an empty string; with non-null extras a missing key
            // yields null from Bundle.getString, not an empty string.
            String loginTitle = extras == null ? "" : extras.getString("extra_title_type");
            String source = extras == null ? "" : extras.getString("extra_source");
            String gdExtJson = extras == null ? "" : extras.getString("gd_ext_json");
            LoginDialogHelper.showQuickLoginDialog((FragmentActivity) activity, loginTitle, source, gdExtJson);
        }
    }
}
