/*
 * Shows a dialog for entering an SMS code, and optionally a password. It hands code requests,
 * countdown settings and login to a CaptchaPresenter and displays what comes back through the
 * AuthCodeInputView methods. The presenter is built with the views in the constructor, attached
 * and started in show, and destroyed and detached in dismiss, so the dialog is attached to it only
 * between those two calls. Captcha prompts go through a CaptchaHelper bound to the host activity,
 * and AuthCodeInputBuilder gathers settings and replays them onto a new dialog in create.
 */
package com.ss.android.account.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.account.R;
import com.ss.android.account.customview.captcha.presenter.CaptchaPresenter;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.ViewAnimators;
import com.ss.android.account.v2.request.ResponseCallback;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;

/**
 * 验证码输入Dialog
 */
public class AuthCodeInputDialog extends BaseInputDialog implements AuthCodeInputView {

    private DialogInterface.OnClickListener resendListener;
    private EditText inputEdit;
    private View inputLayout;
    private Dialog progressDialog;
    /**
     * Holds the caller's show listener. The listener actually registered with the base dialog is
     * the internal one set in initViews, which forwards to this one.
     */
    private OnShowListener showListener;
    private CaptchaHelper codeSender;

    public AuthCodeInputDialog(Context context) {
        super(context);
        // The context is cast to FragmentActivity, so constructing the dialog with any other
        // Context throws ClassCastException.
        codeSender = new CaptchaHelper((FragmentActivity) context);
        initViews();
    }

    private void initViews() {
        /**
         * 设置软键盘弹起方式
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The presenter is created here, inside the constructor, so the setters that forward to it
        // are valid as soon as the dialog exists.
        presenter = new CaptchaPresenter(getContext());
        inputLayout = findViewById(R.id.input_layout);
        passwordLayout = findViewById(R.id.password_input_layout);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        errorIcon = (ImageView) findViewById(R.id.img_error);
        passwordErrorIcon = (ImageView) findViewById(R.id.img_password_error);
        inputEdit = (EditText) findViewById(R.id.edt_input);
        passwordEdit = (EditText) findViewById(R.id.edt_password_input);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_auth_code);
        // The send-code button and divider are forced visible, whatever the layout's default.
        sendCodeButton.setVisibility(View.VISIBLE);
        findViewById(R.id.divider).setVisibility(View.VISIBLE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears an input error only while its icon is visible, so the background
                // is not reset on every keystroke when no error is showing.
                if (errorIcon.getVisibility() == View.VISIBLE) {
                    hideInputError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordErrorIcon.getVisibility() == View.VISIBLE) {
                    hidePasswordError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap first asks the presenter for an SMS code, passing true, then notifies
                // resendListener with 0 as the which value, a number that none of the negative
                // DialogInterface button constants use.
                presenter.requestSmsCode(true);
                if (resendListener != null) {
                    resendListener.onClick(AuthCodeInputDialog.this, 0);
                }
            }
        });
        // Registered through super because setOnShowListener is overridden below; raising the
        // keyboard on show therefore cannot be displaced by a caller's listener, which runs
        // afterwards.
        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                KeyboardUtils.showKeyboard(getContext(), inputEdit);
                if (showListener != null) {
                    showListener.onShow(dialog);
                }
            }
        });
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_auth_code_input_content;
    }

    public void setInputText(CharSequence text) {
        inputEdit.setText(text);
    }

    public void setInputHint(CharSequence hint) {
        inputEdit.setHint(hint);
    }

    /**
     * Returns the field's live Editable, so edits made later show through a value that was read
     * earlier.
     */
    public CharSequence getInputText() {
        return inputEdit.getText();
    }

    public void showPasswordLayout() {
        passwordLayout.setVisibility(View.VISIBLE);
    }

    public CharSequence getPasswordText() {
        return passwordEdit.getText();
    }

    /**
     * Forwards to presenter.setMode; setSendButtonEnabled and setCountdownEnabled below likewise
     * forward to setAutoSend and setNeedCaptcha.
     */
    public void setCodeLength(int length) {
        presenter.setMode(length);
    }

    public void setSendButtonEnabled(boolean enabled) {
        presenter.setAutoSend(enabled);
    }

    public void setCountdownEnabled(boolean enabled) {
        presenter.setNeedCaptcha(enabled);
    }

    public void submit(String inputString, String authCode, String password,
                       ResponseCallback<Void> callback) {
        // Hands all four arguments straight to presenter.login and reads no field itself, so
        // callers supply the texts, for example from getInputText and getPasswordText.
        presenter.login(inputString, authCode, password, callback);
    }

    private EditText passwordEdit;
    private CaptchaPresenter presenter;
    private ImageView passwordErrorIcon;
    private ImageView errorIcon;
    private TextView tipsView;
    private TextView sendCodeButton;
    private View passwordLayout;

    @Override
    public void show() {
        // The view is attached after the base dialog is shown, and the presenter is then started
        // with null for both arguments.
        super.show();
        presenter.attachView(this);
        presenter.onCreate(null, null);
    }

    @Override
    public void dismiss() {
        // After the base dialog closes, the presenter is destroyed before it is detached. Any
        // loading dialog is dismissed last, which also triggers its releaseCallback listener.
        super.dismiss();
        presenter.onDestroy();
        presenter.detachView();
        hideLoading();
    }

    public void setPhoneNumber(String number) {
        presenter.setMobile(number);
    }

    public void setTips(CharSequence tips) {
        // Empty or null tips hide the view and non-empty tips show it. The text is set in both
        // cases, so clearing the tips also blanks the view.
        if (!TextUtils.isEmpty(tips)) {
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
        } else {
            if (tipsView.getVisibility() != View.GONE) {
                tipsView.setVisibility(View.GONE);
            }
        }
        tipsView.setText(tips);
    }

    public void setResendListener(DialogInterface.OnClickListener onClickListener) {
        resendListener = onClickListener;
    }

    @Override
    public void showInputError() {
        // Marks the input with the error icon and background, then shakes it; the next keystroke
        // in the field reverses this through the text watcher.
        errorIcon.setVisibility(View.VISIBLE);
        inputLayout.setBackgroundResource(R.drawable.account_rect_input_error_bg);

        ViewAnimators.shake(inputLayout).start();
    }

    public void hideInputError() {
        errorIcon.setVisibility(View.GONE);
        inputLayout.setBackgroundResource(R.drawable.account_rect_input_bg);
    }

    @Override
    public void showPasswordError() {
        // Same as showInputError but for the password row, which is cleared by its own text
        // watcher.
        passwordErrorIcon.setVisibility(View.VISIBLE);
        passwordLayout.setBackgroundResource(R.drawable.account_rect_input_error_bg);
        ViewAnimators.shake(passwordLayout).start();
    }

    public void hidePasswordError() {
        passwordErrorIcon.setVisibility(View.GONE);
        passwordLayout.setBackgroundResource(R.drawable.account_rect_input_bg);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showLoading() {
        // The progress dialog is built once and reused; whenever it is dismissed, by hideLoading
        // or otherwise, the presenter's callback is released.
        if (progressDialog == null) {
            progressDialog = ThemeConfig.getThemedProgressDialog(getContext());
            progressDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    presenter.releaseCallback();
                }
            });
        }
        // Any exception from showing the progress dialog is caught and dropped, so a failure to
        // show passes silently.
        try {
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing before showLoading has run or when the progress dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        ToastUtils.showToast(getContext(), message, getContext().getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void showResendCountdown(int secondsCountdown) {
        // Zero means the countdown has finished: the button is enabled with resend text, and the
        // tips name presenter.getMobile(). Any other value disables the button and shows the
        // seconds; for example, 30 formats resend_info_time with 30.
        if (secondsCountdown == 0) {
            if (!sendCodeButton.isEnabled()) {
                sendCodeButton.setEnabled(true);
            }
            sendCodeButton.setText(getContext().getString(R.string.resend_info));
            setTips(getContext().getString(R.string.account_resend_auth_code, presenter.getMobile()));
        } else {
            if (sendCodeButton.isEnabled()) {
                sendCodeButton.setEnabled(false);
            }
            sendCodeButton.setText(getContext().getString(R.string.resend_info_time, secondsCountdown));
        }
    }

    @Override
    public void showDialog(String mobile, String verifyInfo, int resId, CaptchaHelper.CaptchaCallback callback) {
        // Captcha prompts, and their dismissal below, are delegated to the helper bound to the
        // host activity.
        codeSender.showCaptcha(mobile, verifyInfo, resId, callback);
    }

    @Override
    public void dismissDialog() {
        codeSender.dismissCaptcha();
    }

    public static class AuthCodeInputBuilder {
        private CharSequence title;
        private CharSequence tips;
        private CharSequence inputText;
        private CharSequence inputHint;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener resendListener;
        private Context context;

        public AuthCodeInputBuilder(Context context) {
            this.context = context;
        }

        public AuthCodeInputBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AuthCodeInputBuilder setTips(CharSequence tips) {
            this.tips = tips;
            return this;
        }

        public
        AuthCodeInputBuilder setInputHint(CharSequence inputHint) {
            this.inputHint = inputHint;
            return this;
        }

        public
        AuthCodeInputBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener positiveListener) {
            this.positiveText = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public
        AuthCodeInputBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener negativeListener) {
            this.negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        public AuthCodeInputBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public
        AuthCodeInputBuilder setResendListener(DialogInterface.OnClickListener resendListener) {
            this.resendListener = resendListener;
            return this;
        }

        public AuthCodeInputBuilder setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public AuthCodeInputBuilder showPasswordLayout() {
            showPasswordLayout = true;
            return this;
        }

        public AuthCodeInputBuilder setSendButtonEnabled(boolean isSkipInput) {
            // The parameter is named isSkipInput, but it is stored as the send-button flag and
            // later reaches presenter.setAutoSend.
            this.sendButtonEnabled = isSkipInput;
            return this;
        }

        public AuthCodeInputBuilder setCountdownEnabled(boolean isEnabled) {
            this.countdownEnabled = isEnabled;
            return this;
        }

        public AuthCodeInputDialog create() {
            // Title, code length, both presenter flags and cancelable are always applied, with
            // defaults of 0, false, false and true. Tips, input text, hint and phone number are
            // applied only when non-empty, and buttons only with text or a listener.
            // resendListener is applied only when non-null, and the password row only after
            // showPasswordLayout was called.
            AuthCodeInputDialog dialog = new AuthCodeInputDialog(context);
            dialog.setTitle(title);
            if (!TextUtils.isEmpty(tips)) {
                dialog.setTips(tips);
            }
            if (!TextUtils.isEmpty(inputText)) {
                dialog.setInputText(inputText);
            }
            if (!TextUtils.isEmpty(inputHint)) {
                dialog.setInputHint(inputHint);
            }
            if (!TextUtils.isEmpty(positiveText) || positiveListener != null) {
                dialog.setPositiveButton(positiveText, positiveListener);
            }
            if (!TextUtils.isEmpty(negativeText) || negativeListener != null) {
                dialog.setNegativeButton(negativeText, negativeListener);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                dialog.setPhoneNumber(phoneNumber);
            }
            dialog.setCodeLength(codeLength);
            dialog.setSendButtonEnabled(sendButtonEnabled);
            dialog.setCountdownEnabled(countdownEnabled);
            if (resendListener != null) {
                dialog.setResendListener(resendListener);
            }
            if (showPasswordLayout) {
                dialog.showPasswordLayout();
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private int codeLength;
        private boolean showPasswordLayout;
        private String phoneNumber;
        private boolean cancelable = true;
        private boolean sendButtonEnabled;
        private boolean countdownEnabled;
    }


}
