/*
 * Builds a themed alert with a message, an optional close icon and up to two buttons whose clicks
 * go to DialogInterface listeners. The constructor inflates the layout, sizes the window and binds
 * the views, so every setter can be called right after construction. AccountAlertBuilder collects
 * settings and replays them onto a new dialog in create.
 */
package com.ss.android.account.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.account.R;
import com.ss.android.theme.ThemeConfig;

import im.quar.autolayout.utils.AutoUtils;

/**
 * 两个按钮Alert Dialog
 */
public class AccountAlertDialog extends Dialog {

    public AccountAlertDialog(Context context) {
        // The theme style is chosen once, from the night mode flag at construction; toggling the
        // mode later does not restyle an existing dialog.
        super(context, ThemeConfig.isNightModeToggled() ? R.style.SSTheme_Dialog_Alert_Night
                : R.style.SSTheme_Dialog_Alert);
        setContentView(R.layout.account_alert_dialog);
        AutoUtils.auto(findViewById(R.id.content_view));
        // 设置宽度
        int margin = AutoUtils.scaleValue(48);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - margin;
        // Passing the edited attributes back applies the new width to the window.
        onWindowAttributesChanged(layoutParams);
        // Views are bound only after setContentView, since findViewById needs the inflated
        // content.
        bindViews();
    }

    private ImageView closeImage;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private void bindViews() {
        closeImage = (ImageView) findViewById(R.id.img_close);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        // The close icon only dismisses; no listener is told.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCloseVisible(boolean visible) {
        closeImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only showing the icon pushes the message down by a scaled 20; hiding it leaves any
        // earlier margin in place.
        if (visible) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            lp.topMargin = AutoUtils.scaleValue(20);
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Shows the button and routes its click to listener with BUTTON_POSITIVE. The dialog is not
     * dismissed automatically, so the listener must call dismiss, and a null listener makes the
     * button do nothing.
     */
    public void setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        if (positiveButton.getVisibility() != View.VISIBLE) {
            positiveButton.setVisibility(View.VISIBLE);
        }
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AccountAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * Same as the positive button, but reports BUTTON_NEGATIVE.
     */
    public void setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        if (negativeButton.getVisibility() != View.VISIBLE) {
            negativeButton.setVisibility(View.VISIBLE);
        }
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AccountAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public static class AccountAlertBuilder {
        private boolean closeVisible;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private Context context;

        public AccountAlertBuilder(Context context) {
            this.context = context;
        }

        public AccountAlertBuilder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }

        public AccountAlertBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public
        AccountAlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener positiveListener) {
            this.positiveText = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public
        AccountAlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener negativeListener) {
            this.negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * The close flag and message are applied even when unset, but a button is touched only if
         * it has text or a listener; otherwise it keeps the visibility it has in the layout.
         */
        public AccountAlertDialog create() {
            AccountAlertDialog dialog = new AccountAlertDialog(context);
            dialog.setCloseVisible(closeVisible);
            dialog.setMessage(message);
            if (!TextUtils.isEmpty(positiveText) || positiveListener != null) {
                dialog.setPositiveButton(positiveText, positiveListener);
            }
            if (!TextUtils.isEmpty(negativeText) || negativeListener != null) {
                dialog.setNegativeButton(negativeText, negativeListener);
            }
            return dialog;
        }
    }

}
