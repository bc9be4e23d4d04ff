/*
 * Shows a screen that either asks the user to confirm activation or calls the activation code
 * directly, and listens for a broadcast while it is open. If the manager already reports
 * activation, it closes at once; otherwise it registers its receiver in onCreate and unregisters
 * it in onDestroy.
 */
package com.ss.android.woproxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ss.android.article.wenda.R;

public class WoProxyActivity extends com.ss.android.common.app.BaseActivity {

    private BroadcastReceiver receiver;

    /**
     * The extra chooses between the dialog and the direct call in onCreate. The new-task flag lets
     * a context that is not an activity start this screen.
     */
    static void start(Context context, boolean showDialog) {
        context.startActivity(new Intent(context, WoProxyActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("show_dialog", showDialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WoProxyManager.getInstance().isActivated()) {
            finish();
            // Returning here skips receiver registration, so onDestroy finds receiver null and
            // does not unregister.
            return;
        }
        receiver = new WoProxyReceiver(this);
        registerReceiver(receiver, new IntentFilter("com.ss.android.article.news.woproxy"));
        if (getIntent().getBooleanExtra("show_dialog", false)) {
            // Because the dialog cannot be cancelled, the user must pick one of the two buttons.
            new com.ss.android.common.dialog.AlertDialog.Builder(this).setMessage(R.string.woproxy_activation_hint)
                    .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                    .setPositiveButton(R.string.go_activate, new ActivateClickListener(this))
                    .setCancelable(false).show();
        } else {
            com.unicom.xiaowo.a_2.a().a(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
