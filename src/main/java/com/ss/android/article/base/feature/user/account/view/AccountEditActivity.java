package com.ss.android.article.base.feature.user.account.view;

import android.os.Bundle;

import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.mine.fragment.AccountSettingFragment;

/**
 * The page the login link opens for a logged-in user: Account and security, also named AccountBindActivity.
 */
public class AccountEditActivity extends WDRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", AccountSettingFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
