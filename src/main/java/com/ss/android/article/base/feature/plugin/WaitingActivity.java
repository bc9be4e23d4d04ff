/*
 * Shows a non-cancelable, untitled progress dialog while a plugin APK named by the launching
 * intent installs, then opens the intent carried in its extras and closes. onNewIntent replaces
 * the stored intent so the next onResume acts on the latest request. onResume reads the apkPath
 * and pendingIntent extras and passes them to PluginServiceFacade.installPlugin. Its callback
 * dismisses the dialog and finishes on both success and failure.
 */
package com.ss.android.article.base.feature.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.services.plugin.api.R;
import com.bytedance.article.baseapp.app.AbsActivity2;
import com.ss.android.saveu.plugin.InstallCallback;
import com.ss.android.theme.ThemeConfig;

public class WaitingActivity extends AbsActivity2 {

    private static final String TAG = WaitingActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the intent the activity was
        // first created with.
        setIntent(intent);
    }

    private void initProgressDialog() {
        progressDialog = ThemeConfig.getThemedProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load_plugin_waiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Window features have to be requested before the dialog builds its content on first show,
        // so this runs at creation rather than in onResume.
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        if (intent != null) {
            try {
                String apkPath = intent.getStringExtra("apkPath");
                final Intent pendingIntent = (Intent) intent.getParcelableExtra("pendingIntent");
                // Installation is requested on every resume that has an intent, and the dialog is
                // shown only after the request has been made.
                PluginServiceFacade.installPlugin(apkPath, new InstallCallback() {
                    @Override
                    public void onSuccess() {
                        startActivity(pendingIntent);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        // Failure shows a long toast and closes the screen without opening the
                        // pending intent.
                        Toast.makeText(WaitingActivity.this, "插件安装失败", Toast.LENGTH_LONG).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                });
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (final Exception e) {
                Logger.e(TAG, "catch", e);
                finish();
            }
        }
    }
}
