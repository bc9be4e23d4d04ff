/*
 * Adapts a themed alert dialog builder to the dialog builder type that PermissionsManager expects.
 * Each setter passes its argument to the wrapped builder and returns this, so calls can be
 * chained. create then builds the dialog from whatever was set.
 */
package com.ss.android.article.wenda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.theme.ThemeConfig;

/**
 * 主题化的AlertDialog builder
 */
public class ThemedDialogBuilder extends PermissionsManager.DialogBuilder {
    /**
     * Obtained once in the constructor from ThemeConfig for the given context, and it receives
     * every setter call, so the theme is fixed at construction.
     */
    private AlertDialog.Builder builder;

    public ThemedDialogBuilder(Context context) {
        builder = ThemeConfig.getThemedAlertDlgBuilder(context);
    }

    @Override
    public PermissionsManager.DialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    @Override
    public PermissionsManager.DialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    @Override
    public PermissionsManager.DialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    @Override
    public PermissionsManager.DialogBuilder setPositiveButton(int positiveId, DialogInterface.OnClickListener onClickListener) {
        builder.setPositiveButton(positiveId, onClickListener);
        return this;
    }

    @Override
    public PermissionsManager.DialogBuilder setNegativeButton(int negativeId, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(negativeId, onClickListener);
        return this;
    }

    @Override
    public Dialog create() {
        // Returns a dialog built by the wrapped themed builder from all values set so far.
        return builder.create();
    }
}
