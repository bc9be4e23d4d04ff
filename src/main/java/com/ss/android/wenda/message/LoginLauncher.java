/*
 * Opens the login screen built by the account service and tags the request with the source that
 * asked for it.
 */
package com.ss.android.wenda.message;

import android.content.Context;
import android.content.Intent;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.v2.AccountService;

public class LoginLauncher {
    public static void launchLogin(Context context, String requestSource) {
        AccountService accountService = ServiceManager.getService(AccountService.class);
        Intent intent = accountService.createLoginIntent(context);
        // The source travels as the "extra_source" intent extra. The context starts the activity,
        // so a non-activity context must be able to launch one.
        intent.putExtra("extra_source", requestSource);
        context.startActivity(intent);
    }
}
