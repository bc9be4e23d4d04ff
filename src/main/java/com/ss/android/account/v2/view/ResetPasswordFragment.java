/*
 * Screen where the user enters a verification code and a new password; confirm stays disabled
 * until both pass their checks. Resend calls sendAuthCode and confirm calls submitCredentials on
 * MobileAuthPresenter. Results come back through ResetPasswordView, which drives the resend
 * countdown, error highlighting, toasts and the captcha dialog held by CaptchaHelper. Both edit
 * fields share one touch listener that parks focus on a hidden edit with a matching input type. A
 * 50 ms WeakHandler loop then moves focus back to the touched field once the keyboard is showing.
 */
package com.ss.android.account.v2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.v2.presenter.MobileAuthPresenter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;

public class ResetPasswordFragment extends AbsFragment2<MobileAuthPresenter> implements WeakHandler.IHandler, ResetPasswordView {
    private EditText authCodeEdit;
    private EditText passwordEdit;
    private Button confirmButton;
    private TextView resendView;
    private Dialog progressDialog;

    /**
     * Shows and dismisses the captcha on the presenter's request; created in initData from the
     * activity.
     */
    private CaptchaHelper authCodeDialog;

    private WeakHandler handler;
    private EditText hideEdit;
    private View contentView;
    /**
     * Set to 0 for the auth-code field and 1 for the password field; restoreFocus reads it.
     */
    private int focusIndex = 0;

    @NonNull
    @Override
    protected MobileAuthPresenter createPresenter(Context inst) {
        return buildPresenter(inst);
    }


    /**
     * Arguments are attached before the fragment is returned, so they travel with it through
     * recreation.
     */
    public static ResetPasswordFragment newInstance(Bundle args) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_retrieve_password_step2_fragment;
    }

    @Override
    protected void bindViews(View root) {
        // Needs an attached activity, because the content root is taken from its window.
        contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        resendView = (TextView) root.findViewById(R.id.tv_send_auth_code);
        authCodeEdit = (EditText) root.findViewById(R.id.edt_auth_code);
        passwordEdit = (EditText) root.findViewById(R.id.edt_password);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);

        hideEdit = (EditText)root.findViewById(R.id.edt_hide);
    }

    @Override
    protected void initData() {
        handler = new WeakHandler(this);

        authCodeDialog = new CaptchaHelper(getActivity());
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        //fill data to view
        updateConfirmState(authCodeEdit.getText(), passwordEdit.getText());
    }

    @Override
    protected void initActions(View rootView) {

        authCodeEdit.setOnTouchListener(touchListener);
        passwordEdit.setOnTouchListener(touchListener);

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged first; this resend path passes true to sendAuthCode.
                AccountEventLogger.logPasswordRetrieve("resend_verification");
                getPresenter().sendAuthCode(true);
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pairs s, the password's new text, with the current code, so the confirm state
                // tracks every keystroke.
                updateConfirmState(authCodeEdit.getText(), s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //recover color
                authCodeEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
                // Together with the color reset above, any edit clears the error color set by
                // showAuthCodeError and then rechecks the confirm state.
                updateConfirmState(s, passwordEdit.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces typed into the password
                // are dropped before submission.
                getPresenter().submitCredentials(authCodeEdit.getText().toString().trim(),
                        passwordEdit.getText().toString().trim());
            }
        });

        hideEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes all touches so the hidden field never handles them itself.
                return true;
            }
        });
    }

    private void updateConfirmState(CharSequence authCode, CharSequence password) {
        // Enabled only when the code passes isValidVerifyCode and the password is non-empty; a
        // valid code with an empty password stays disabled.
        confirmButton.setEnabled(AccountUtils.isValidVerifyCode(authCode) && AccountUtils.isNotEmpty(password));
    }

    @NonNull
    protected MobileAuthPresenter buildPresenter(Context inst) {
        return new MobileAuthPresenter(inst);
    }

    @Override
    public void showProgress() {
        // Created once on first use and reused after that.
        if(progressDialog == null) {
            progressDialog = ThemeConfig.getThemedProgressDialog(getActivity());
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                     // Any dismissal, including hideProgress, calls cancelPending on the
                     // presenter.
                     getPresenter().cancelPending();
                }
            });
        }

        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showAuthCodeError(String errorMessage) {
        // Focus and the error color point at the code field; the color stays until that field is
        // next edited.
        authCodeEdit.requestFocus();
        authCodeEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.account_input_error));
        ToastUtils.showToast(getActivity(), R.string.account_auth_code_error);
    }

    @Override
    public void showPasswordError(String errorMessage) {
        // A password error only refocuses the field and shows a toast; the text color is left
        // unchanged.
        passwordEdit.requestFocus();
        ToastUtils.showToast(getActivity(), R.string.account_password_error);
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showToast(getContext(), content, getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    @Override
    public void showMessageRes(int duration, int messageRes) {
        // ToastUtils takes the resource first and the duration second, the reverse of this
        // method's parameter order.
        ToastUtils.showToast(getActivity(), messageRes, duration);
    }

    @Override
    public void updateResendTimer(int timer) {
        // A value of 0 means the countdown ended: resend is enabled with the plain label. Any
        // other value, e.g. 30, disables resend and formats 30 into resend_info_time.
        if(timer == 0) {
            // The isEnabled checks skip setEnabled when the state is already right, which happens
            // on most ticks.
            if(!resendView.isEnabled()) {
                resendView.setEnabled(true);
            }

            resendView.setText(getString(R.string.resend_info));
        } else {
            if(resendView.isEnabled()) {
                resendView.setEnabled(false);
            }

            resendView.setText(getString(R.string.resend_info_time, timer));
        }
    }

    @Override
    public void showDialog(String ticket, String mobile, int count, CaptchaHelper.CaptchaCallback presenter) {
        // The presenter is passed in as the CaptchaCallback, so captcha results go straight back
        // to it.
        authCodeDialog.showCaptcha(ticket, mobile, count, presenter);
    }

    @Override
    public void dismissDialog() {
        authCodeDialog.dismissCaptcha();
    }

    @Override
    public void handleMsg(Message msg) {
        Activity activity = getActivity();
        // Drops messages that arrive after the activity is gone, which stops the retry loop.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            // Retries every 50 ms until the keyboard shows, e.g. a 70 ms delay means the 50 ms run
            // reschedules and the 100 ms run restores focus.
            case 1000:
                if (KeyboardUtils.isKeyboardShowing(contentView)) {
                    restoreFocus();
                    handler.removeMessages(1000);
                } else {
                    handler.sendEmptyMessageDelayed(1000, 50L);
                }
                break;
            default:
                break;
        }
    }

    private void restoreFocus() {
        // Both fields regain touch focus before one of them is focused.
        passwordEdit.setFocusableInTouchMode(true);
        authCodeEdit.setFocusableInTouchMode(true);
        // 1 focuses the password field and 0 the code field.
        if (focusIndex == 1) {
            passwordEdit.requestFocus();
        } else if (focusIndex == 0) {
            authCodeEdit.requestFocus();
        }

    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (v.getId() == R.id.edt_auth_code) {
                    focusIndex = 0;
                    // The hidden edit takes the touched field's input type, so the keyboard it
                    // opens is numeric for the code.
                    hideEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                } else if (v.getId() == R.id.edt_password) {  //密码框
                    focusIndex = 1;
                    // For the password field, the hidden edit uses the text-password variant.
                    hideEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Toggles only when no keyboard is showing, so an open keyboard stays open.
                if (!KeyboardUtils.isKeyboardShowing(contentView)) {
                    KeyboardUtils.toggleKeyboard(getActivity());
                }
                hideEdit.requestFocus();
                handler.sendEmptyMessageDelayed(1000, 50L);
                // Both fields lose touch focus until handleMsg restores it, so the touch cannot
                // pull focus away from the hidden edit.
                passwordEdit.setFocusableInTouchMode(false);
                authCodeEdit.setFocusableInTouchMode(false);

            }
            // Returning false leaves normal EditText touch handling in place.
            return false;
        }
    };
}
