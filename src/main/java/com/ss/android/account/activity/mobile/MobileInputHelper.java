/*
 * Implements the phone-number account screens hosted by MobileActivity: logging in with mobile and
 * password, registering, binding a mobile, finding or changing a password, and changing the mobile
 * number, plus a captcha dialog. Every screen fragment extends AccountMobileBaseFragment, which
 * builds a MobileAccountApi presenter and a WeakHandler in onActivityCreated. Presenter replies
 * come back through handleMsg: the subclass reacts first and passes anything it does not consume
 * up the chain to the base, which shows errors and opens or refreshes the captcha dialog.
 * Consecutive steps share a FlowState taken from the activity (primary, success, next or
 * alternate), which carries the mobile number, the code-sent flag and the resend countdown data
 * from one fragment to the next.
 */
package com.ss.android.account.activity.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.mobile.MobileActivity.FlowState;
import com.ss.android.account.helper.ActivityHelper;
import com.ss.android.account.helper.FormValidator;
import com.ss.android.account.helper.RichTextBuilder;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;

/**
 * Holds only static helpers, one static flag and nested fragment classes. It is never
 * instantiated, and the fragments reach the helpers and the flag directly.
 */
public final class MobileInputHelper {
    /**
     * Process-wide switch read at click time by MobileInputBaseFragment.submitMobile and
     * ChangeMobileNumberFragment's next button. When true, a non-cancelable dialog must be
     * confirmed before a code request is sent. It starts false and changes only through
     * setSendConfirmEnabled, so its value when a button is tapped decides the behaviour, not its
     * value when the fragment was created.
     */
    private static boolean sendConfirmEnabled;

    /**
     * Adds a watcher that re-applies the ssxinzi3 hint color each time the field becomes empty, so
     * the hint shows in that color once the user clears the text. Non-empty text never touches the
     * hint color. A null field is ignored, and the Resources object stays captured for the
     * watcher's lifetime.
     */
    private static void resetHintColorOnEmpty(final EditText editText, final Resources res) {
        if (editText == null) return;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty result triggers the color reset. Typing "1" and then deleting it
                // runs this branch once, on the deletion.
                if (s.toString().length() == 0) {
                    editText.setHintTextColor(res.getColor(R.color.ssxinzi3));
                }
            }
        });
    }

    /**
     * Makes clearButton visible only while editText has focus and holds text, and makes a click
     * empty the field. The visibility is set once right away and then updated on every focus
     * change and text edit. The field's existing focus listener is kept and called after this
     * logic. A null field or null button makes the call do nothing.
     */
    public static void bindClearButton(final EditText editText, final View clearButton) {
        if (editText == null || clearButton == null) return;

        updateClearVisibility(clearButton, editText.getText(), editText.hasFocus());

        // The listener is read at call time, so any listener set before this call keeps working. A
        // listener set afterwards with setOnFocusChangeListener replaces this wrapper and stops
        // the clear-button updates.
        final OnFocusChangeListener previousListener = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The wrapper acts only for its own field. The previous listener still receives
                // every event below, whichever view reports it.
                if (editText == v) {
                    if (hasFocus) {
                        // Visibility is recomputed from the live focus state and current text
                        // rather than assumed. A focused but empty field therefore still hides the
                        // button.
                        updateClearVisibility(clearButton, editText.getText(), editText.hasFocus());
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
                if (previousListener != null) {
                    previousListener.onFocusChange(v, hasFocus);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the afterTextChanged watcher registered below, which
                // hides the button because the text length is now 0.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads hasFocus from the field itself, so text set in code while the field is
                // unfocused, such as a preset mobile, keeps the button hidden.
                updateClearVisibility(clearButton, s, editText.hasFocus());
            }
        });
    }

    /**
     * Wraps the view's current focus listener so both run. The new listener is invoked first and
     * the previously installed one second. A null listener is skipped, leaving only the old
     * behaviour. Calling this after bindClearButton keeps the clear-button logic as the previous
     * listener.
     */
    private static void chainFocusListener(View view, final OnFocusChangeListener listener) {
        final OnFocusChangeListener previousListener = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
                if (previousListener != null) {
                    previousListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * Visible only when both conditions hold. For example, focused with "138" shows the button,
     * focused with "" hides it, and unfocused with "138" hides it.
     */
    private static void updateClearVisibility(View clearButton, Editable s, boolean hasFocus) {
        if (hasFocus) {
            if (s.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect on the next tap that would send a code. A confirmation dialog already showing
     * is not affected.
     */
    public static void setSendConfirmEnabled(boolean enabled) {
        sendConfirmEnabled = enabled;
    }


    /**
     * Mobile-entry step of binding a mobile. It uses the activity's next FlowState, shows the
     * user-agreement row, and after a code is sent moves to BindMobileFragment, which reads the
     * number from that same FlowState.
     */
    public static class BindMobileInputFragment extends MobileInputBaseFragment {
        @Override
        protected FlowState createFlowState() {
            // Must return the same FlowState instance that BindMobileFragment uses, or the number
            // entered here would not reach the code-and-password step.
            return getNextFlowState();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            titleView.setText(R.string.bind_mobile);

            agreementLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Fragment createNextFragment() {
            return new BindMobileFragment();
        }

        @Override
        protected void onNextError() {
            eventLogger.logEvent(getActivity(), "register_next_error");
        }

        @Override
        public void handleMsg(Message msg) {
            // Stale messages, such as those arriving after the view is gone or carrying a
            // non-ErrorResult payload, are dropped before any logging or dialog change.
            if (!isValidResponse(msg)) return;

            // The base handleMsg hides the progress dialog again. That second call does nothing
            // because hideProgress checks isShowing first.
            hideProgress();

            // Only ApiErrorInfo replies are counted. A what of 10 logs the forward event and
            // anything else logs the error event, and the message is then handed on for navigation
            // or error display.
            if (msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "register_next");
                } else {
                    eventLogger.logEvent(getActivity(), "register_next_error");
                }
            }

            super.handleMsg(msg);
        }

        @Override
        protected int getSendCodeScenario() {
            // Scenario id sent to presenter.sendCode by the base class, both on the first request
            // and on a captcha resubmission.
            return 8;
        }
    }


    /**
     * Mobile-entry step for finding a password. It shares the next FlowState with
     * ResetPasswordFragment, hides the agreement row, and leaves logging and navigation to the
     * base after counting the reply.
     */
    public static class FindPasswordPhoneFragment extends MobileInputBaseFragment {
        @Override
        protected FlowState createFlowState() {
            return getNextFlowState();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            titleView.setText(R.string.find_password);

            agreementLayout.setVisibility(View.GONE);
        }

        @Override
        protected Fragment createNextFragment() {
            // ResetPasswordFragment reads flowState.mobile and the resend countdown values saved
            // by the base handleMsg before this fragment is shown.
            return new ResetPasswordFragment();
        }

        @Override
        protected void onNextError() {
            eventLogger.logEvent(getActivity(), "find_password_next_error");
        }

        @Override
        public void handleMsg(Message msg) {
            // Same filter as the other input steps. A null message or a non-ErrorResult payload is
            // ignored before any logging.
            if (!isValidResponse(msg)) return;

            hideProgress();

            if (msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "find_password_next");
                } else {
                    eventLogger.logEvent(getActivity(), "find_password_next_error");
                }
            }

            super.handleMsg(msg);
        }

        @Override
        public String getScreenName() {
            return "forget_password_input_phone_number";
        }

        @Override
        protected int getSendCodeScenario() {
            // Scenario id for the initial code request on this path. ResetPasswordFragment's
            // resend uses its own id.
            return 4;
        }
    }


    /**
     * Mobile-entry step for registration. It uses the success FlowState, shows the agreement row,
     * adds a title-bar text button that jumps to the login screen, and handles the "mobile already
     * registered" error with its own dialog instead of the base error display.
     */
    public static class RegisterPhoneFragment extends MobileInputBaseFragment {
        @Override
        protected FlowState createFlowState() {
            // The success FlowState is shared with RegisterPasswordFragment, and
            // MobileLoginFragment's register button marks it pending when it opens this screen.
            return getSuccessFlowState();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            titleView.setText(R.string.register_by_mobile_title);
            agreementLayout.setVisibility(View.VISIBLE);

            titleText.setText(R.string.btn_login_normal);
            titleText.setVisibility(View.VISIBLE);
            // Carries whatever is currently typed into the login screen as its "mobile" argument
            // and marks the primary FlowState pending, so the login screen rebinds its keyboard
            // focus when it resumes.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventLogger.logEvent(getActivity(), "click_login");
                    hideKeyboard(mobileInput);
                    showFragmentWithFlow(
                            MobileFragmentBuilder.of(MobileLoginFragment.class)
                                    .addArgument("mobile", mobileInput.getText().toString())
                                    .build(), getPrimaryFlowState());
                }
            });
        }

        @Override
        protected Fragment createNextFragment() {
            return new RegisterPasswordFragment();
        }

        @Override
        protected void onNextError() {
            eventLogger.logEvent(getActivity(), "register_next_error");
        }

        @Override
        public void handleMsg(Message msg) {
            // Also requires a live view and a non-null FlowState, because codeSent is written
            // below and the dialog branch reads flowState.mobile.
            if (!isViewValid() || !isValidResponse(msg) || flowState == null) return;

            hideProgress();

            if (msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "register_next");
                    // Records whether the last code request for this number went through.
                    // submitMobile reads the flag to skip a second request when the same number is
                    // submitted again.
                    flowState.codeSent = true;
                } else {
                    eventLogger.logEvent(getActivity(), "register_next_error");
                    flowState.codeSent = false;
                }
            }

            // The cast holds because isValidResponse has already required an ErrorResult payload.
            final MobileAccountApi.ErrorResult result = (MobileAccountApi.ErrorResult) msg.obj;
            // Only a what of 11 with errorCode 1001 opens the dialog. Every other reply, including
            // a what of 10 that should move on to the password step, falls through to the base
            // handling.
            if (msg.what == 11 && result
                    .errorCode == 1001) {
                // Mobile already registered: offer to go to the login page
                eventLogger.logEvent(getActivity(), "register_next_exist");
                final AlertDialog.Builder builder = AccountCallbackProxy.getInstance()
                        .createDialogBuilder(getActivity());
                builder.setMessage(getString(R.string.mobile_registered,
                        ((MobileAccountApi.ApiErrorInfo) result).mobile));
                builder.setPositiveButton(R.string.goto_login,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eventLogger.logEvent(getActivity(), "register_exist_login");
                                // MobileLoginFragment.onViewStateRestored copies restoredMobile
                                // into its mobile field and then clears it. The login screen
                                // therefore shows this number when it is restored, even if its own
                                // FlowState held a different one.
                                getPrimaryFlowState().restoredMobile = flowState.mobile;
                                showFragmentWithFlow(
                                        MobileFragmentBuilder.of(MobileLoginFragment.class)
                                                .addArgument("mobile", flowState.mobile)
                                                .build(), getPrimaryFlowState());
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eventLogger.logEvent(getActivity(), "register_exist_cancel");
                            }
                        });
                // The base handleMsg is skipped on this branch, so no generic error message or
                // captcha dialog appears alongside this dialog.
                builder.show();
            } else {
                super.handleMsg(msg);
            }
        }

        @Override
        public String getScreenName() {
            return "register_mobile_input_phone_number";
        }

        @Override
        protected int getSendCodeScenario() {
            return 1;
        }
    }


    /**
     * Code-and-password step that changes the password. It inherits the next FlowState, the
     * layout, the countdown and the message handling from CodePasswordBaseFragment, and supplies
     * its own requests and result handling.
     */
    public static class ChangePasswordFragment extends CodePasswordBaseFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            titleView.setText(R.string.change_password);
            nextButton.setText(R.string.confirm_change);
        }

        @Override
        protected void submitCode(String captcha) {
            if (flowState != null) {
                // Resend request for this flow with scenario id 14. The captcha is null when
                // triggered by the resend button and carries the typed text when triggered from
                // the captcha dialog.
                presenter.sendCode(handler, flowState.mobile, captcha, 14);
            }
        }

        @Override
        protected void submitCodeAndPassword(String code, String password, String captchaKey) {
            // Unlike the other subclasses, the mobile number is not sent, only the code, the new
            // password and the captcha key.
            presenter.changePassword(handler, code, password, captchaKey);
        }

        @Override
        protected void validateInput() {
        }

        @Override
        protected void onResult(MobileAccountApi.ErrorResult result) {
            // Any other result type reaching here is ignored and the screen stays open.
            if (result instanceof MobileAccountApi.ChangePasswordResult) {
                ToastUtils.showToast(getActivity(), R.string.change_password_success,
                        R.drawable.doneicon_popup_textpage);
                // Assumes the host is MobileActivity. Another host would throw ClassCastException
                // here.
                MobileActivity activity = (MobileActivity) getActivity();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }


    /**
     * Screen for entering the current mobile and a new mobile when changing the number. It stores
     * both in the alternate FlowState, asks the presenter for a change-mobile code, and on reply
     * hands over to ChangeMobileCodeFragment with the countdown data.
     */
    public static class ChangeMobileNumberFragment extends AccountMobileBaseFragment {
        private View loginBox;
        private EditText oldMobileInput;
        private ImageView clearOldButton;
        private EditText newMobileInput;
        private ImageView clearNewButton;
        private TextView nextButton;
        private TextView horizontalLine;
        private TextView dividerLine1;
        private TextView dividerLine2;
        private FormValidator validator;

        /**
         * Preset for the "current" number. It comes from the "mobile" argument, or from
         * AccountCallbackProxy.getAppName() when the fragment has no arguments.
         */
        private String currentMobile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                currentMobile = args.getString("mobile");
            } else {
                currentMobile = AccountCallbackProxy.getInstance().getAppName();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.mobile_change_num_fragment, container, false);
            loginBox = view.findViewById(R.id.login_box);
            nextButton = (TextView) view.findViewById(R.id.next_btn);

            oldMobileInput = (EditText) view.findViewById(R.id.mobile_input1);
            clearOldButton = (ImageView) view.findViewById(R.id.clear_mobile1);

            newMobileInput = (EditText) view.findViewById(R.id.mobile_input2);
            clearNewButton = (ImageView) view.findViewById(R.id.clear_mobile2);

            horizontalLine = (TextView) view.findViewById(R.id.horizontal_line);
            dividerLine1 = (TextView) view.findViewById(R.id.divider_line1);
            dividerLine2 = (TextView) view.findViewById(R.id.divider_line2);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without a host or a FlowState no listeners are installed. The button then never gets
            // a click handler and the validator stays null.
            if (getActivity() == null || flowState == null) return;

            // An empty or null preset leaves whatever currentMobile the shared FlowState already
            // holds.
            if (!StringUtils.isEmpty(currentMobile)) {
                flowState.currentMobile = currentMobile;
            }

            // The mobile_max_length value is used as an exact length. With a value of 11, both a
            // 10-digit and a 12-digit entry fail the addLengthEquals rule.
            int maxLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
            // Rules apply to both fields, with a final matching rule between the old and new
            // inputs that reports error_mobile_change_equal. The next button runs validate()
            // before anything is sent.
            validator = FormValidator.create(getActivity())
                    .addNonEmpty(oldMobileInput, R.string.error_mobile_empty)
                    .addLengthEquals(oldMobileInput, maxLength, R.string.error_mobile_length)
                    .addNonEmpty(newMobileInput, R.string.error_mobile_empty)
                    .addLengthEquals(newMobileInput, maxLength, R.string.error_mobile_length)
                    .addMatching(oldMobileInput, newMobileInput, R.string.error_mobile_change_equal);

            titleView.setText(R.string.change_mobile_num_title);
            // Focus starts on the old-number field. bindFocusShowKeyboard runs only once per
            // fragment instance unless focusBound is reset.
            bindFocusShowKeyboard(oldMobileInput);

            resetHintColorOnEmpty(oldMobileInput, getResources());
            bindClearButton(oldMobileInput, clearOldButton);

            resetHintColorOnEmpty(newMobileInput, getResources());
            bindClearButton(newMobileInput, clearNewButton);

            // Enables the next button as soon as both fields hold any text. Length and matching
            // checks are left to the validator when the button is tapped.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nextButton == null) return;

                    if (oldMobileInput != null && !TextUtils.isEmpty(oldMobileInput.getText())
                            && newMobileInput != null && !TextUtils
                            .isEmpty(newMobileInput.getText())) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            };

            // The same watcher instance is on both fields, so editing either one re-evaluates the
            // pair.
            oldMobileInput.addTextChangedListener(textWatcher);
            newMobileInput.addTextChangedListener(textWatcher);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flowState == null) return;

                    // Nothing is sent and no state changes if any validator rule fails.
                    if (validator.validate()) {
                        hideKeyboard(oldMobileInput);
                        final String currentMobile = oldMobileInput.getText().toString();
                        final String newMobile = newMobileInput.getText().toString();

                        // Both numbers are written to the shared FlowState before the request,
                        // because sendCode, handleCaptchaSubmit and ChangeMobileCodeFragment all
                        // read them from there.
                        flowState.currentMobile = currentMobile;
                        flowState.mobile = newMobile;
                        // When the flag is set, sending waits for the positive button. The
                        // negative button has a null listener, so it only closes the dialog.
                        if (sendConfirmEnabled) {
                            final AlertDialog.Builder builder = ThemeConfig
                                    .getThemedAlertDlgBuilder(getActivity());
                            builder.setMessage(R.string.send_text_message_confirm);
                            builder.setCancelable(false);
                            builder.setNegativeButton(R.string.ssl_cancel, null);
                            builder.setPositiveButton(R.string.ss_label_continue,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            int which) {
                                            sendCode();
                                        }
                                    });
                            builder.show();
                        } else {
                            sendCode();
                        }
                    }
                }
            });
        }

        /**
         * Sends the change-mobile code request without a captcha, using getScenario(). The
         * progress dialog stays up until handleMsg calls hideProgress.
         */
        protected void sendCode() {
            if (flowState == null) return;

            showProgress();
            presenter.sendChangeMobileCode(handler, flowState.mobile, flowState.currentMobile, null,
                    getScenario());
        }

        /**
         * Not an override. It is called from handleMsg once the code request goes through.
         */
        protected Fragment createNextFragment() {
            return new ChangeMobileCodeFragment();
        }

        /**
         * Called through applyThemeColors from onResume when the value from isAuthEnabled differs
         * from the stored flag.
         */
        @Override
        protected void refreshTheme() {
            final Resources resources = getResources();

            UIUtils.setViewBackgroundWithPadding(loginBox, R.drawable.login_box);
            oldMobileInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            oldMobileInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearOldButton.setImageResource(R.drawable.ic_close);
            newMobileInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            newMobileInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearNewButton.setImageResource(R.drawable.ic_close);

            nextButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_login));
            UIUtils.setViewBackgroundWithPadding(nextButton, R.drawable.login_btn_bg);

            UIUtils.setViewBackgroundWithPadding(dividerLine1, R.color.ssxinxian1);
            UIUtils.setViewBackgroundWithPadding(dividerLine2, R.color.ssxinxian1);
            UIUtils.setViewBackgroundWithPadding(horizontalLine, R.color.ssxinxian1);
        }

        /**
         * The scene from the dialog is ignored. The request is resent with the same two numbers,
         * the typed captcha and getScenario().
         */
        @Override
        protected void handleCaptchaSubmit(String captcha, int scene) {
            if (flowState == null) return;
            showProgress();
            presenter.sendChangeMobileCode(handler, flowState.mobile, flowState.currentMobile,
                    captcha, getScenario());
        }

        /**
         * Drops messages for a dead view, a missing host or FlowState, or a payload that is not an
         * ErrorResult.
         */
        @Override
        public void handleMsg(Message msg) {
            if (!isViewValid() || msg.obj == null || getActivity() == null ||
                    !(msg.obj instanceof MobileAccountApi.ErrorResult) || flowState == null) {
                return;
            }

            hideProgress();

            if (msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "change_mobile_next");
                    dismissCaptcha();

                    // The retry interval from the reply and the current time in milliseconds are
                    // saved so ChangeMobileCodeFragment can build its CountdownTimer from them.
                    flowState.retryInterval = ((MobileAccountApi.ApiErrorInfo) msg.obj).retryInterval;
                    flowState.lastSendTime = System.currentTimeMillis();

                    // Unlike MobileInputBaseFragment, codeSent is not set on this path.
                    showFragment(createNextFragment());
                } else {
                    eventLogger.logEvent(getActivity(), "change_mobile_error");
                    // Error replies go to the base for error display and the captcha dialog.
                    super.handleMsg(msg);
                }
            } else {
                super.handleMsg(msg);
            }
        }

        @Override
        protected FlowState createFlowState() {
            // The alternate FlowState is also used by ChangeMobileCodeFragment, which is how the
            // two numbers and the countdown reach it.
            return getAlternateFlowState();
        }

        @Override
        public String getScreenName() {
            return "change_moblie_input_phone_number";
        }

        /**
         * Scenario id for the first change-mobile code request. The resend on the next screen uses
         * 21.
         */
        protected int getScenario() {
            return 20;
        }
    }


    /**
     * Code-entry step of changing the mobile. It inflates the code-and-password layout with the
     * password frame and horizontal line hidden, verifies the code for the new number, keeps the
     * resend countdown running, and on success finishes the activity with RESULT_OK.
     */
    public static class ChangeMobileCodeFragment extends AccountMobileBaseFragment {
        protected TextView promptText;
        protected EditText codeInput;
        protected TextView nextButton;
        protected FormValidator validator;

        private View mobileInputFrame;
        private View passwordFrame;
        private TextView dividerLine;
        private TextView horizontalLine;
        private ImageView clearCodeButton;
        private View codeFrame;
        private TextView resendButton;
        private ScrollView scrollView;
        private CountdownTimer countdownTimer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater
                    .inflate(R.layout.mobile_code_password_fragment, container, false);
            mobileInputFrame = view.findViewById(R.id.mobile_input_frame);
            nextButton = (TextView) view.findViewById(R.id.next_btn);

            codeInput = (EditText) view.findViewById(R.id.code_input);
            clearCodeButton = (ImageView) view.findViewById(R.id.clear_code);
            codeFrame = view.findViewById(R.id.code_frame);
            resendButton = (TextView) view.findViewById(R.id.resend_btn);
            promptText = (TextView) view.findViewById(R.id.prompt);

            scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

            dividerLine = (TextView) view.findViewById(R.id.divider_line);
            passwordFrame = view.findViewById(R.id.password_frame);
            // The password row is hidden here, so the watcher and validator below look at the code
            // field alone.
            passwordFrame.setVisibility(View.GONE);
            horizontalLine = (TextView) view.findViewById(R.id.horizontal_line);
            horizontalLine.setVisibility(View.GONE);
            return view;
        }

        @Override
        protected void refreshTheme() {
            final Resources resources = getResources();
            final int highlightTextColor = resources.getColor(R.color.mobile_highlight_text);

            UIUtils.setViewBackgroundWithPadding(mobileInputFrame, R.drawable.login_box);
            promptText.setTextColor(resources.getColor(R.color.ssxinzi3));
            codeInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            codeInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearCodeButton.setImageResource(R.drawable.ic_close);
            resendButton.setTextColor(resources.getColorStateList(R.color.mobile_resend_btn));

            nextButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_login));
            UIUtils.setViewBackgroundWithPadding(nextButton, R.drawable.login_btn_bg);

            UIUtils.setViewBackgroundWithPadding(dividerLine, R.color.ssxinxian1);

            // Uses an empty string when FlowState is missing, since refreshTheme can run on resume
            // even when onActivityCreated returned early.
            promptText.setText(new RichTextBuilder().append(getString(R.string.reset_password_prompt1))
                    .append(flowState == null ? "" : flowState.mobile)
                    .append(getString(R.string.reset_password_prompt2)).build());
        }

        @Override
        protected void handleCaptchaSubmit(String captcha, int scene) {
            // Scenarios 6 and 15 resubmit the verification itself, others resend the code
            if (scene == 6 || scene == 15) {
                showProgress();
                // The captcha goes to verifyChangeMobile in the ticket position.
                verifyChangeMobile(codeInput.getText().toString(), captcha);
            } else {
                // Any other scene triggers a new code send with the captcha attached.
                submitCode(captcha);
            }
        }

        @Override
        protected FlowState createFlowState() {
            return getAlternateFlowState();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without a FlowState nothing is wired. countdownTimer and validator stay null, and
            // the resume and pause hooks skip the timer.
            if (flowState == null) return;

            bindFocusShowKeyboard(codeInput);
            bindClearButton(codeInput, clearCodeButton);

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nextButton == null) return;

                    if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            };

            codeInput.addTextChangedListener(textWatcher);

            // Runs before any earlier focus listener. On gaining focus it scrolls to a very large
            // y offset so the content under the code field comes into view above the keyboard.
            chainFocusListener(codeInput, new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (v == codeInput && hasFocus && scrollView != null) {
                            scrollView.smoothScrollTo(0, 10000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final int highlightColor = getResources().getColor(R.color.mobile_highlight_text);

            validator = FormValidator.create(getActivity())
                    .addNonEmpty(codeInput, R.string.error_code_empty);

            titleView.setText(R.string.change_mobile_num_title);
            nextButton.setText(R.string.change_mobile_num_btn);
            promptText.setText(new RichTextBuilder().append(getString(R.string.reset_password_prompt1))
                    .append(flowState.mobile)
                    .append(getString(R.string.reset_password_prompt2)).build());

            // Built from the send time and retry interval saved by the previous screen, so the
            // countdown continues rather than restarting. While remains is above 0 the resend
            // button is disabled and shows the remaining value; at 0 or below it is re-enabled.
            countdownTimer = new CountdownTimer(flowState.lastSendTime, flowState.retryInterval,
                    new CountdownTimer.TickListener() {
                        @Override
                        public void onTick(long remains) {
                            if (!isViewValid()) return;

                            if (remains > 0) {
                                resendButton.setText(getString(R.string.resend_info_time, remains));
                                resendButton.setTextColor(getResources().getColor(R.color.ssxinheihui3));
                                resendButton.setEnabled(false);
                            } else {
                                resendButton.setText(R.string.resend_info);
                                resendButton
                                        .setTextColor(getResources().getColorStateList(R.color.mobile_resend_btn));
                                resendButton.setEnabled(true);
                            }
                        }
                    });

            // The button is disabled at once so a second tap cannot send another request before
            // the reply. The timer re-enables it after handleMsg restarts the countdown.
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendButton.setEnabled(false);
                    submitCode(null);
                }
            });

            // validateInput runs before the validator. Verification only starts when the code is
            // non-empty.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateInput();
                    if (validator.validate()) {
                        hideKeyboard(codeInput);
                        showProgress();
                        verifyChangeMobile(codeInput.getText().toString(), null);
                    }
                }
            });

            // Sets the initial button state, because the watcher fires only on later edits.
            if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        /**
         * Sends the new number with the code. A ticket is passed only on a captcha resubmission,
         * and nothing is sent without a FlowState.
         */
        void verifyChangeMobile(String code, String ticket) {
            if (flowState != null) {
                presenter.verifyChangeMobile(handler, flowState.mobile, code, ticket);
            }
        }

        /**
         * Resend path: logs the retry, then requests a code for the new number with currentMobile
         * and scenario 21.
         */
        protected void submitCode(String captcha) {
            if (flowState != null) {
                eventLogger.logEvent(getActivity(), "change_mobile_auth_retry");
                presenter.sendChangeMobileCode(handler, flowState.mobile,
                        flowState.currentMobile, captcha, 21);
            }
        }

        /**
         * The timer is resumed and paused with the fragment, so ticks do not update the button
         * while the fragment is paused.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (countdownTimer != null) {
                countdownTimer.resume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (countdownTimer != null) {
                countdownTimer.pause();
            }
        }

        @Override
        public String getScreenName() {
            return "change_moblie_input_captcha";
        }

        /**
         * A what of 10 with ApiErrorInfo restarts the countdown. Any other ErrorResult with what
         * 10, except SingleValueResult, goes to onResult. Everything else, including captcha
         * images and error replies, reaches the base handler.
         */
        @Override
        public void handleMsg(Message msg) {
            if (!isViewValid()
                    || getActivity() == null
                    || flowState == null) {
                return;
            }

            hideProgress();

            if (msg.what == 10) {
                if (msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                    dismissCaptcha();
                    flowState.retryInterval = ((MobileAccountApi.ApiErrorInfo) msg.obj).retryInterval;
                    flowState.lastSendTime = System.currentTimeMillis();
                    // countdownTimer exists here because it is created whenever onActivityCreated
                    // sees a non-null FlowState, and this method already returned when FlowState
                    // is null.
                    countdownTimer.start(flowState.lastSendTime, flowState.retryInterval);

                    return;
                } else if (msg.obj instanceof MobileAccountApi.ErrorResult
                        && !(msg.obj instanceof MobileAccountApi.SingleValueResult)) {
                    if (msg.what == 10) {
                        onResult((MobileAccountApi.ErrorResult) msg.obj);
                    } else {
                        eventLogger.logEvent(getActivity(), "change_mobile_auth_error");
                    }
                    return;
                }
            }

            super.handleMsg(msg);
        }

        /**
         * Hook called before the validator on each next-button click. It is empty here.
         */
        protected void validateInput() {

        }

        /**
         * Any other result type leaves the screen open.
         */
        protected void onResult(MobileAccountApi.ErrorResult result) {
            if (result instanceof MobileAccountApi.ChangeMobileResult) {
                eventLogger.logEvent(getActivity(), "change_mobile_done");
                ToastUtils.showToast(getActivity(), R.string.change_mobile_num_success,
                        R.drawable.doneicon_popup_textpage);
                MobileActivity activity = (MobileActivity) getActivity();
                if (getPrimaryFlowState() != null && flowState != null) {
                    // The new number is copied into the primary FlowState so a later login screen
                    // starts with it.
                    getPrimaryFlowState().mobile = flowState.mobile;
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }


    /**
     * Code-and-password step for finding a password, using the next FlowState inherited from the
     * base. It resends codes with scenario 5, submits resetPassword with the mobile, and on
     * success signs the user in from the returned userInfo and finishes the activity.
     */
    public static class ResetPasswordFragment extends CodePasswordBaseFragment {
        @Override
        protected void submitCode(String captcha) {
            if (flowState != null) {
                eventLogger.logEvent(getActivity(), "reset_password_retry");
                presenter.sendCode(handler, flowState.mobile, captcha, 5);
            }
        }

        @Override
        protected void submitCodeAndPassword(String code, String password, String captchaKey) {
            if (flowState != null) {
                presenter.resetPassword(handler, flowState.mobile, code, password,
                        captchaKey);
            }
        }

        @Override
        protected void validateInput() {
        }

        @Override
        protected void onResult(MobileAccountApi.ErrorResult result) {
            // Success requires both an ApiResult and a FlowState, since the mobile is read from it
            // below.
            if (result instanceof MobileAccountApi.ApiResult && flowState != null) {
                ToastUtils.showToast(getActivity(), R.string.change_password_success,
                        R.drawable.doneicon_popup_textpage);

                AccountCallbackProxy.getInstance().handleRedirectUrl(flowState.mobile);

                // The userInfo goes to SpipeData as a Message with what 1001 targeted at this
                // fragment's handler.
                SpipeData.getInstance().handleUserInfo(
                        Message.obtain(handler, 1001,
                                ((MobileAccountApi.ApiResult) result).userInfo));

                MobileActivity activity = (MobileActivity) getActivity();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void handleMsg(Message msg) {
            // Progress is not hidden here. The base CodePasswordBaseFragment.handleMsg does that
            // after logging.
            if (!isValidResponse(msg)) return;

            if (msg.obj instanceof MobileAccountApi.ApiResult) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "reset_password_next");
                } else {
                    eventLogger.logEvent(getActivity(), "reset_password_next_error");
                }
            }

            super.handleMsg(msg);
        }

        @Override
        public String getScreenName() {
            return "forget_password_input_new_password";
        }
    }


    /**
     * Code-and-password step of registration. It swaps in the success FlowState, register-specific
     * texts and event logging, registers the account, then opens a profile-editing activity and
     * finishes only when that activity returns.
     */
    public static class RegisterPasswordFragment extends CodePasswordBaseFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (flowState == null) {
                return;
            }

            final int highlightColor = getResources().getColor(R.color.mobile_highlight_text);

            titleView.setText(R.string.register_by_mobile_title);
            passwordInput.setHint(R.string.password_register_hint);
            nextButton.setText(getResources().getString(R.string.label_commit));
            // Overrides the find-password prompt the base sets, putting the mobile between the two
            // register prompt strings.
            promptText.setText(new RichTextBuilder().append(getString(R.string.register_prompt1)).
                    append(flowState.mobile).append(getString(R.string.register_prompt2)).build());
        }

        @Override
        protected void refreshTheme() {
            // The base theme refresh sets the reset-password prompt first, and the lines below
            // replace it with the register prompt.
            super.refreshTheme();

            if (flowState == null) {
                return;
            }

            final int highlightColor = getResources().getColor(R.color.mobile_highlight_text);

            promptText.setText(new RichTextBuilder().append(getString(R.string.register_prompt1))
                    .append(flowState.mobile)
                    .append(getString(R.string.register_prompt2)).build());
        }

        @Override
        protected FlowState createFlowState() {
            // Overrides the base's next FlowState so this step reads the mobile stored by
            // RegisterPhoneFragment.
            return getSuccessFlowState();
        }

        @Override
        protected void submitCode(String captcha) {
            if (flowState != null) {
                presenter.sendCode(handler, flowState.mobile, captcha, 2);
            }
        }

        @Override
        protected void submitCodeAndPassword(String code, String password, String captchaKey) {
            if (flowState != null) {
                presenter.register(handler, flowState.mobile, code, password ,captchaKey);
            }
        }

        /**
         * Runs the validator only to log which field is empty. The click handler then calls
         * validate() a second time to decide whether to submit.
         */
        @Override
        protected void validateInput() {
            if (!validator.validate()) {
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    eventLogger.logEvent(getActivity(), "register_login_noauth");
                }
                if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                    eventLogger.logEvent(getActivity(), "register_login_nopsw");
                }
            }
        }

        @Override
        protected void onResult(MobileAccountApi.ErrorResult result) {
            // On RegisterResult, stores the user info, then starts the profile activity by class
            // name with request code 12. Finishing happens in onActivityResult.
            if (result instanceof MobileAccountApi.RegisterResult) {
                SpipeData.getInstance().handleUserInfo(
                        Message.obtain(handler, 1001,
                                ((MobileAccountApi.RegisterResult) result).userInfo));

                ActivityHelper.ActivityStarter
                        .from(this).setClassName("com.ss.android.article.base.feature.user" +
                        ".social.EditProfileActivity").setRequestCode(12)
                        .startWithAnimation();
            }
        }

        @Override
        public void handleMsg(Message msg) {
            // Progress is hidden by the base handler after logging.
            if (!isValidResponse(msg)) return;

            if (msg.obj instanceof MobileAccountApi.RegisterResult) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "register_login_success");
                } else {
                    eventLogger.logEvent(getActivity(), "register_login_fail");
                }
            }

            super.handleMsg(msg);
        }

        @Override
        public String getScreenName() {
            return "register_mobile_input_password";
        }

        /**
         * Any result code for request 12 finishes the flow. The activity returns RESULT_OK with a
         * "flow_type" extra of 1 after the redirect handler receives the mobile.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 12 && flowState != null) {
                AccountCallbackProxy.getInstance().handleRedirectUrl(flowState.mobile);
                final MobileActivity activity = (MobileActivity) getActivity();
                final Intent intent = new Intent();
                intent.putExtra("flow_type", 1);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

    }


    /**
     * Code-and-password step for binding a mobile to the account. It uses the next FlowState,
     * sends codes with scenario 9, calls bindMobile, and finishes with RESULT_OK when an
     * EmptyResult comes back.
     */
    public static class BindMobileFragment extends CodePasswordBaseFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (flowState == null) {
                return;
            }

            final int highlightColor = getResources().getColor(R.color.mobile_highlight_text);

            titleView.setText(R.string.bind_mobile);
            passwordInput.setHint(R.string.password_register_hint);
            nextButton.setText(R.string.confirm);
            promptText.setText(new RichTextBuilder().append(getString(R.string.register_prompt1))
                    .append(flowState.mobile)
                    .append(getString(R.string.register_prompt2)).build());
        }

        @Override
        protected void refreshTheme() {
            // Unlike RegisterPasswordFragment, no theming at all is applied when FlowState is
            // missing, because the return comes before super.
            if (flowState == null) {
                return;
            }

            super.refreshTheme();

            final int highlightColor = getResources().getColor(R.color.mobile_highlight_text);
            promptText.setText(new RichTextBuilder().append(getString(R.string.register_prompt1))
                    .append(flowState.mobile)
                    .append(getString(R.string.register_prompt2)).build());
        }

        @Override
        protected FlowState createFlowState() {
            return getNextFlowState();
        }

        @Override
        protected void submitCode(String captcha) {
            if (flowState != null) {
                presenter.sendCode(handler, flowState.mobile, captcha, 9);
            }
        }

        @Override
        protected void submitCodeAndPassword(String code, String password, String captchaKey) {
            if (flowState != null) {
                presenter.bindMobile(handler, flowState.mobile, code, password, captchaKey);
            }
        }

        @Override
        protected void onResult(MobileAccountApi.ErrorResult result) {
            // Success requires an EmptyResult and a FlowState. Other result types leave the screen
            // open.
            if (result instanceof MobileAccountApi.EmptyResult && flowState != null) {
                ToastUtils.showToast(getActivity(), R.string.bind_mobile_success,
                        R.drawable.doneicon_popup_textpage);
                AccountCallbackProxy.getInstance().handleRedirectUrl(flowState.mobile);
                final MobileActivity activity = (MobileActivity) getActivity();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        /**
         * Logs which fields are empty when validation fails. Submission still depends on the
         * second validate() in the click handler.
         */
        @Override
        protected void validateInput() {
            if (!validator.validate()) {
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    eventLogger.logEvent(getActivity(), "binding_login_noauth");
                }
                if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                    eventLogger.logEvent(getActivity(), "binding_login_nopsw");
                }
            }
        }

        @Override
        public void handleMsg(Message msg) {
            if (!isValidResponse(msg)) return;

            if (msg.obj instanceof MobileAccountApi.EmptyResult) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "binding_success");
                } else {
                    eventLogger.logEvent(getActivity(), "binding_login_error");
                }
            }

            super.handleMsg(msg);
        }
    }


    /**
     * Mobile-and-password login screen using the primary FlowState. It prefills the number, logs
     * in through the presenter, links to the find-password and register flows, and on a successful
     * profile reply stores the user and finishes with RESULT_OK.
     */
    public static class MobileLoginFragment extends AccountMobileBaseFragment {
        private View loginBox;
        private EditText mobileInput;
        private ImageView clearMobileButton;
        private EditText passwordInput;
        private ImageView clearPasswordButton;
        private TextView loginButton;
        private TextView forgetButton;
        private TextView registerButton;

        private View mobileFrame;

        private View passwordFrame;
        private TextView dividerLine;
        private TextView horizontalLine;
        private FormValidator validator;

        /**
         * The "mobile" argument, or getAppName() when the fragment has no arguments. A non-empty
         * value overwrites flowState.mobile in onActivityCreated.
         */
        private String presetMobile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                presetMobile = args.getString("mobile");
            } else {
                presetMobile = AccountCallbackProxy.getInstance().getAppName();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.mobile_login_fragment, container, false);
            loginBox = view.findViewById(R.id.login_box);
            loginButton = (TextView) view.findViewById(R.id.login_btn);
            forgetButton = (TextView) view.findViewById(R.id.forget);
            registerButton = (TextView) view.findViewById(R.id.register);
            passwordInput = (EditText) view.findViewById(R.id.password_input);
            clearPasswordButton = (ImageView) view.findViewById(R.id.clear_password);
            mobileInput = (EditText) view.findViewById(R.id.mobile_input);
            clearMobileButton = (ImageView) view.findViewById(R.id.clear_mobile);
            mobileFrame = view.findViewById(R.id.mobile_frame);
            passwordFrame = view.findViewById(R.id.password_frame);
            horizontalLine = (TextView) view.findViewById(R.id.horizontal_line);
            dividerLine = (TextView) view.findViewById(R.id.divider_line);
            return view;
        }

        /**
         * Runs after onActivityCreated, so restoredMobile, set by RegisterPhoneFragment's dialog,
         * wins once and is then cleared. Otherwise the text is reset to flowState.mobile,
         * replacing any restored field text.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            if (flowState == null) {
                return;
            }

            if (!TextUtils.isEmpty(flowState.restoredMobile)) {
                flowState.mobile = flowState.restoredMobile;
                flowState.restoredMobile = null;
            }
            mobileInput.setText(flowState.mobile);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without a host or FlowState no listeners are installed and the validator stays null.
            if (getActivity() == null || flowState == null) return;

            if (!StringUtils.isEmpty(presetMobile)) {
                flowState.mobile = presetMobile;
            }

            int maxLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
            validator = FormValidator.create(getActivity())
                    .addNonEmpty(mobileInput, R.string.error_mobile_empty)
                    .addLengthEquals(mobileInput, maxLength, R.string.error_mobile_length)
                    .addNonEmpty(passwordInput, R.string.error_password_empty);

            titleView.setText(R.string.login_toutiao);

            mobileInput.setText(flowState.mobile);
            // Chooses where the keyboard opens. With a max length of 11, a preset 11-digit number
            // focuses the password field; a 7-digit preset places the cursor after the 7th digit
            // and focuses the mobile field. The focus goes to the field the user most likely needs
            // next.
            if (!TextUtils.isEmpty(flowState.mobile) && flowState.mobile.length() >= maxLength) {
                bindFocusShowKeyboard(passwordInput);
            } else {
                mobileInput.setSelection(TextUtils.isEmpty(flowState.mobile) ? 0 : flowState.mobile
                        .length());
                bindFocusShowKeyboard(mobileInput);
            }

            resetHintColorOnEmpty(mobileInput, getResources());
            bindClearButton(mobileInput, clearMobileButton);

            resetHintColorOnEmpty(passwordInput, getResources());
            bindClearButton(passwordInput, clearPasswordButton);

            // Enables login once both fields hold any text. Length and non-empty errors come from
            // the validator on tap.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (loginButton == null) return;

                    if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText())
                            && mobileInput != null && !TextUtils.isEmpty(mobileInput.getText())) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            };

            passwordInput.addTextChangedListener(textWatcher);
            mobileInput.addTextChangedListener(textWatcher);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validator.validate()) {
                        hideKeyboard(mobileInput);
                        // The typed number is saved in the primary FlowState before the request,
                        // so handleCaptchaSubmit resends for the same number.
                        flowState.mobile = mobileInput.getText().toString();
                        showProgress();
                        presenter.login(handler, flowState.mobile,
                                passwordInput.getText().toString(), null);
                    }
                }
            });

            // Plain navigation: no FlowState is marked pending, and the typed mobile becomes the
            // next screen's preset.
            forgetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventLogger.logEvent(getActivity(), "forget_password");
                    hideKeyboard(mobileInput);
                    showFragment(
                            MobileFragmentBuilder.of(FindPasswordPhoneFragment.class)
                                    .addArgument("mobile", mobileInput.getText().toString())
                                    .build());
                }
            });

            // Marks the success FlowState pending, which makes RegisterPhoneFragment rebind its
            // keyboard focus in onActivityCreated.
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventLogger.logEvent(getActivity(), "click_register");
                    hideKeyboard(mobileInput);
                    showFragmentWithFlow(
                            MobileFragmentBuilder.of(RegisterPhoneFragment.class)
                                    .addArgument("mobile", mobileInput.getText().toString())
                                    .build(), getSuccessFlowState());
                }
            });
        }

        @Override
        protected void refreshTheme() {
            final Resources resources = getResources();

            UIUtils.setViewBackgroundWithPadding(loginBox, R.drawable.login_box);
            mobileInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            mobileInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearMobileButton.setImageResource(R.drawable.ic_close);
            passwordInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            passwordInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearPasswordButton.setImageResource(R.drawable.ic_close);

            loginButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_login));
            UIUtils.setViewBackgroundWithPadding(loginButton, R.drawable.login_btn_bg);

            registerButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_register));
            forgetButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_find_pwd));

            UIUtils.setViewBackgroundWithPadding(dividerLine, R.color.ssxinxian1);
            UIUtils.setViewBackgroundWithPadding(horizontalLine, R.color.ssxinxian1);
        }

        /**
         * The scene is ignored. The login is repeated with the stored number, the current password
         * and the typed captcha.
         */
        @Override
        protected void handleCaptchaSubmit(String captcha, int scene) {
            if (flowState != null) {
                presenter.login(handler, flowState.mobile, passwordInput.getText().toString(), captcha);
            }
        }

        @Override
        protected FlowState createFlowState() {
            return getPrimaryFlowState();
        }

        @Override
        public String getScreenName() {
            return "login_mobile";
        }

        /**
         * A ProfileResult with what 10 completes the login. A ProfileResult with a non-empty
         * errorTip shows a dialog that can lead to password recovery and skips the base handler.
         * Every other reply gets the base's error and captcha handling.
         */
        @Override
        public void handleMsg(Message msg) {
            if (!isValidResponse(msg)) return;

            hideProgress();

            if (msg.obj instanceof MobileAccountApi.ProfileResult) {
                if (msg.what == 10) {
                    eventLogger.logEvent(getActivity(), "login_success");
                    // The redirect handler receives the profile's redirectUrl here, while the
                    // other flows pass the mobile number.
                    AccountCallbackProxy.getInstance()
                            .handleRedirectUrl(
                                    ((MobileAccountApi.ProfileResult) msg.obj).redirectUrl);
                    SpipeData.getInstance().handleUserInfo(
                            Message.obtain(handler, 1001,
                                    ((MobileAccountApi.ProfileResult) msg.obj).userInfo));
                    MobileActivity activity = (MobileActivity) getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return;
                } else {
                    eventLogger.logEvent(getActivity(), "login_error");

                    if (!StringUtils.isEmpty(
                            ((MobileAccountApi.ProfileResult) msg.obj).errorTip)) {
                        AlertDialog.Builder builder = AccountCallbackProxy.getInstance()
                                .createDialogBuilder(getActivity());
                        builder.setMessage(((MobileAccountApi.ProfileResult) msg.obj).errorTip);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        eventLogger.logEvent(getActivity(), "login_pop_confirm");
                                        showFragment(
                                                MobileFragmentBuilder
                                                        .of(FindPasswordPhoneFragment.class)
                                                        .addArgument("mobile",
                                                                mobileInput.getText().toString())
                                                        .build());
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    eventLogger.logEvent(getActivity(), "login_pop_cancel");
                                }
                            });
                        builder.show();
                        return;
                    }
                }
            }

            super.handleMsg(msg);
        }
    }

    /**
     * Shared code-and-password step for the password and bind flows. It wires the code and
     * password fields, the validator, the resend countdown and the scroll-on-focus behaviour.
     * Subclasses supply how a code is resent, how code and password are submitted, extra
     * validation, and what a final result does.
     */
    private static abstract class CodePasswordBaseFragment extends AccountMobileBaseFragment {
        protected TextView promptText;
        protected EditText codeInput;
        protected EditText passwordInput;
        protected TextView nextButton;
        protected FormValidator validator;

        private View mobileInputFrame;
        private View passwordFrame;
        private TextView dividerLine;
        private TextView horizontalLine;
        private ImageView clearCodeButton;
        private ImageView clearPasswordButton;
        private View codeFrame;
        private TextView resendButton;
        private ScrollView scrollView;
        private CountdownTimer countdownTimer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater
                    .inflate(R.layout.mobile_code_password_fragment, container, false);
            mobileInputFrame = view.findViewById(R.id.mobile_input_frame);
            nextButton = (TextView) view.findViewById(R.id.next_btn);

            codeInput = (EditText) view.findViewById(R.id.code_input);
            clearCodeButton = (ImageView) view.findViewById(R.id.clear_code);
            codeFrame = view.findViewById(R.id.code_frame);

            passwordInput = (EditText) view.findViewById(R.id.password_input);
            clearPasswordButton = (ImageView) view.findViewById(R.id.clear_password);
            passwordFrame = view.findViewById(R.id.password_frame);
            resendButton = (TextView) view.findViewById(R.id.resend_btn);
            promptText = (TextView) view.findViewById(R.id.prompt);

            scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

            horizontalLine = (TextView) view.findViewById(R.id.horizontal_line);
            dividerLine = (TextView) view.findViewById(R.id.divider_line);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without a FlowState nothing is wired, so countdownTimer and validator stay null.
            if (flowState == null) {
                return;
            }

            // The keyboard opens on the code field first. Only one field per fragment gets this
            // binding.
            bindFocusShowKeyboard(codeInput);
            bindClearButton(codeInput, clearCodeButton);
            bindClearButton(passwordInput, clearPasswordButton);

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nextButton == null) return;

                    // Next is enabled only when both the code and the password are non-empty.
                    if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText())
                            && codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            };

            codeInput.addTextChangedListener(textWatcher);
            passwordInput.addTextChangedListener(textWatcher);

            // Focusing the password field scrolls to the bottom so the next button stays visible
            // above the keyboard.
            chainFocusListener(passwordInput, new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (v == passwordInput && hasFocus && scrollView != null) {
                            scrollView.smoothScrollTo(0, 10000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final int highlightColor = getResources().getColor(R.color.mobile_highlight_text);

            validator = FormValidator.create(getActivity())
                    .addNonEmpty(codeInput, R.string.error_code_empty)
                    .addNonEmpty(passwordInput, R.string.error_password_empty);

            // Find-password defaults. Subclasses that call super first then replace the title, the
            // button text and the prompt.
            titleView.setText(R.string.find_password);
            nextButton.setText(R.string.btn_login);
            promptText.setText(new RichTextBuilder().append(getString(R.string.reset_password_prompt1))
                    .append(flowState.mobile)
                    .append(getString(R.string.reset_password_prompt2)).build());

            // The countdown continues from the send time and retry interval saved when the code
            // was first requested, so leaving and returning does not reset it.
            countdownTimer = new CountdownTimer(flowState.lastSendTime, flowState.retryInterval,
                    new CountdownTimer.TickListener() {
                    @Override
                    public void onTick(long remains) {
                        if (!isViewValid()) return;

                        if (remains > 0) {
                            resendButton.setText(getString(R.string.resend_info_time, remains));
                            resendButton
                                    .setTextColor(getResources().getColor(R.color.ssxinheihui3));
                            resendButton.setEnabled(false);
                        } else {
                            resendButton.setText(R.string.resend_info);
                            resendButton
                                    .setTextColor(
                                            getResources().getColorStateList(R.color.mobile_resend_btn));
                            resendButton.setEnabled(true);
                        }
                    }
                });

            // The button is disabled before the request to block repeated taps. The next timer
            // tick at or below 0 re-enables it.
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendButton.setEnabled(false);
                    submitCode(null);
                }
            });

            // validateInput gives subclasses a chance to log before validate() decides whether to
            // submit with a null captcha key.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateInput();
                    if (validator.validate()) {
                        hideKeyboard(passwordInput);
                        showProgress();
                        submitCodeAndPassword(codeInput.getText().toString(),
                                passwordInput.getText().toString(), null);
                    }
                }
            });

            // Sets the initial enabled state for text already present when the fragment is
            // created.
            if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText()) && codeInput != null &&
                !TextUtils.isEmpty(codeInput.getText())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        protected void refreshTheme() {
            final Resources resources = getResources();
            final int highlightTextColor = resources.getColor(R.color.mobile_highlight_text);

            UIUtils.setViewBackgroundWithPadding(mobileInputFrame, R.drawable.login_box);
            promptText.setTextColor(resources.getColor(R.color.ssxinzi3));
            codeInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            codeInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearCodeButton.setImageResource(R.drawable.ic_close);
            passwordInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            passwordInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearPasswordButton.setImageResource(R.drawable.ic_close);
            resendButton.setTextColor(resources.getColorStateList(R.color.mobile_resend_btn));

            nextButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_login));
            UIUtils.setViewBackgroundWithPadding(nextButton, R.drawable.login_btn_bg);

            UIUtils.setViewBackgroundWithPadding(dividerLine, R.color.ssxinxian1);
            UIUtils.setViewBackgroundWithPadding(horizontalLine, R.color.ssxinxian1);

            promptText.setText(new RichTextBuilder().append(getString(R.string.reset_password_prompt1))
                    .append(flowState == null ? "" : flowState.mobile)
                    .append(getString(R.string.reset_password_prompt2)).build());
        }

        @Override
        protected void handleCaptchaSubmit(String captcha, int scene) {
            // Scenarios 6 and 15 resubmit code and password, others resend the code
            if (scene == 6 || scene == 15) {
                showProgress();
                submitCodeAndPassword(codeInput.getText().toString(),
                        passwordInput.getText().toString(), captcha);
            } else {
                submitCode(captcha);
            }
        }

        /**
         * Default FlowState for subclasses that do not override it. RegisterPasswordFragment
         * overrides it with the success FlowState.
         */
        @Override
        protected FlowState createFlowState() {
            return getNextFlowState();
        }

        /**
         * Requests a new code. captcha is null from the resend button and holds typed text when
         * called from the captcha dialog.
         */
        protected abstract void submitCode(String captcha);

        /**
         * Final submission. captchaKey is null from the next button and holds the typed captcha
         * when the dialog resubmits.
         */
        protected abstract void submitCodeAndPassword(String code, String password,
                                                      String captchaKey);

        @Override
        public void onResume() {
            super.onResume();
            if (countdownTimer != null) {
                countdownTimer.resume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (countdownTimer != null) {
                countdownTimer.pause();
            }
        }

        /**
         * Called on each next-button click before the validator runs.
         */
        protected abstract void validateInput();

        /**
         * A what of 10 with ApiErrorInfo is treated as a resent code and restarts the countdown.
         * Other what-10 ErrorResults, except SingleValueResult, go to onResult. The rest reach the
         * base for errors and captcha.
         */
        @Override
        public void handleMsg(Message msg) {
            if (!isViewValid()
                    || getActivity() == null
                    || flowState == null) {
                return;
            }

            hideProgress();

            if (msg.what == 10) {
                if (msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                    dismissCaptcha();
                    flowState.retryInterval = ((MobileAccountApi.ApiErrorInfo) msg.obj).retryInterval;
                    flowState.lastSendTime = System.currentTimeMillis();
                    // countdownTimer is non-null because onActivityCreated builds it whenever
                    // FlowState is non-null, and this method returned earlier otherwise.
                    countdownTimer.start(flowState.lastSendTime, flowState.retryInterval);

                    return;
                } else if (msg.obj instanceof MobileAccountApi.ErrorResult
                        && !(msg.obj instanceof MobileAccountApi.SingleValueResult)) {
                    onResult((MobileAccountApi.ErrorResult) msg.obj);
                    return;
                }
            }

            super.handleMsg(msg);
        }

        /**
         * Receives the reply to the final submission. Subclasses check its concrete type and
         * ignore others.
         */
        protected abstract void onResult(MobileAccountApi.ErrorResult result);
    }


    /**
     * Base for mobile-entry steps. It prefills the number, checks length and the agreement
     * checkbox, sends a verification code with the subclass's scenario, and on the code reply
     * saves countdown data in the FlowState and shows the subclass's next fragment.
     */
    private static abstract class MobileInputBaseFragment extends AccountMobileBaseFragment {
        protected EditText mobileInput;
        protected View agreementLayout;
        protected TextView nextButton;
        protected TextView titleText;

        private ImageView clearMobileButton;

        private View mobileFrame;

        private CheckBox agreementCheckBox;
        private TextView agreementLink;
        private TextView leftOfAgreement;
        private TextView dividerLine;
        private FormValidator validator;

        /**
         * Set only when arguments exist, with no getAppName fallback. null leaves flowState.mobile
         * unchanged.
         */
        private String presetMobile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Bundle args = getArguments();
            if (args != null) {
                presetMobile = args.getString("mobile");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.mobile_input_fragment, container, false);
            titleText = (TextView) view.findViewById(R.id.right_text);
            titleText.setTextColor(getResources().getColorStateList(R.color.mobile_resend_btn));
            mobileInput = (EditText) view.findViewById(R.id.mobile_input);
            clearMobileButton = (ImageView) view.findViewById(R.id.clear_mobile);
            mobileFrame = view.findViewById(R.id.mobile_frame);
            nextButton = (TextView) view.findViewById(R.id.next_btn);

            agreementCheckBox = (CheckBox) view.findViewById(R.id.user_agreement_cb);
            agreementLink = (TextView) view.findViewById(R.id.user_agreement_link);
            leftOfAgreement = (TextView) view.findViewById(R.id.left_of_agreement);
            agreementLayout = view.findViewById(R.id.user_agreement_layout);
            dividerLine = (TextView) view.findViewById(R.id.divider_line);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (flowState == null) {
                return;
            }

            // Only a null check, so an empty "mobile" argument clears the stored number.
            if (presetMobile != null) {
                flowState.mobile = presetMobile;
            }

            bindFocusShowKeyboard(mobileInput);

            // The agreement checkbox must be ticked, and the length must equal mobile_max_length
            // exactly.
            final int maxLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
            validator = FormValidator.create(getActivity())
                    .addNonEmpty(mobileInput, R.string.error_mobile_empty)
                    .addLengthEquals(mobileInput, maxLength, R.string.error_mobile_length)
                    .addChecked(agreementCheckBox, R.string.error_user_agreement_disagree);

            // Places the cursor after the prefilled digits. For "1380", the selection becomes
            // position 4.
            mobileInput.setText(flowState.mobile);
            if (!TextUtils.isEmpty(flowState.mobile)) {
                mobileInput.setSelection(flowState.mobile.length());
            }

            // The label beside the checkbox toggles it, widening the tap target.
            leftOfAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementCheckBox.toggle();
                }
            });

            resetHintColorOnEmpty(mobileInput, getResources());
            bindClearButton(mobileInput, clearMobileButton);

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nextButton == null) return;

                    if (mobileInput != null && !TextUtils.isEmpty(mobileInput.getText())) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            };

            mobileInput.addTextChangedListener(textWatcher);

            // On validation failure the subclass logs its error event. Otherwise the keyboard is
            // hidden and the typed number goes to submitMobile.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!validator.validate()) {
                        onNextError();
                        return;
                    }

                    hideKeyboard(mobileInput);
                    submitMobile(mobileInput.getText().toString());
                }
            });

            // Opens the account settings intent pointed at a fixed agreement page URI, with swipe
            // enabled and a localized title.
            agreementLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventLogger.logEvent(getActivity(), "click_agreement");
                    final Intent intent = AccountCallbackProxy.getInstance()
                            .getAccountSettingsIntent(getActivity());
                    intent.setData(Uri
                            .parse("https://static.example/assets/user_licence.html"));
                    intent.putExtra("use_swipe", true);
                    intent.putExtra("title", getString(R.string.user_agreement_title));
                    startActivity(intent);
                }
            });

            // Initial button state for a prefilled number, since the watcher fires only on edits.
            if (mobileInput != null && !TextUtils.isEmpty(mobileInput.getText())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        protected void refreshTheme() {
            final Resources resources = getResources();

            UIUtils.setViewBackgroundWithPadding(mobileFrame, R.drawable.login_box);
            mobileInput.setTextColor(resources.getColor(R.color.ssxinzi1));
            mobileInput.setHintTextColor(resources.getColor(R.color.ssxinzi3));
            clearMobileButton.setImageResource(R.drawable.ic_close);

            nextButton.setTextColor(resources.getColorStateList(R.color.btn_mobile_login));
            agreementCheckBox.setTextColor(resources.getColor(R.color.check_text));
            leftOfAgreement.setTextColor(resources.getColor(R.color.check_text));
            agreementLink.setTextColor(resources.getColorStateList(R.color.mobile_resend_btn));
            UIUtils.setViewBackgroundWithPadding(nextButton, R.drawable.login_btn_bg);
            agreementCheckBox.setButtonDrawable(R.drawable.ic_login_checkbox);

            UIUtils.setViewBackgroundWithPadding(dividerLine, R.color.ssxinxian1);
        }

        /**
         * Example: code sent to 13800000000 and the user comes back and taps next with the same
         * number; codeSent is true and retryInterval is not negative, so the next screen opens
         * with no request. Typing a different number stores it and sends a new code. A negative
         * retryInterval forces a resend.
         */
        protected void submitMobile(final String mobile) {
            if (flowState == null) {
                return;
            }

            // Code already sent to this number: go straight to the next step
            if (flowState.retryInterval >= 0
                    && mobile.equals(flowState.mobile)
                    && flowState.codeSent) {
                showFragment(createNextFragment());
            } else {
                // Stored before the request so handleCaptchaSubmit and the next fragment see the
                // number being verified.
                flowState.mobile = mobile;
                if (sendConfirmEnabled) {
                    final AlertDialog.Builder builder = ThemeConfig
                            .getThemedAlertDlgBuilder(getActivity());
                    builder.setMessage(R.string.send_text_message_confirm);
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.ssl_cancel, null);
                    builder.setPositiveButton(R.string.ss_label_continue,
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                showProgress();
                                // Sends the number passed into this method, which equals
                                // flowState.mobile at this point.
                                presenter.sendCode(handler, mobile, null, getSendCodeScenario());
                            }
                        });
                    builder.show();
                } else {
                    showProgress();
                    presenter.sendCode(handler, mobile, null, getSendCodeScenario());
                }
            }
        }

        /**
         * The captcha resubmission reuses the stored number and this step's scenario. The dialog's
         * scene is not used.
         */
        @Override
        protected void handleCaptchaSubmit(String captcha, int scene) {
            if (flowState == null) {
                return;
            }
            showProgress();
            presenter.sendCode(handler, flowState.mobile, captcha, getSendCodeScenario());
        }

        // Scenario id passed along when requesting the verification code
        protected abstract int getSendCodeScenario();

        /**
         * Returns the step shown after a code is sent, or when the code-sent shortcut in
         * submitMobile applies.
         */
        protected abstract Fragment createNextFragment();

        /**
         * Called when validation fails on the next button. Subclasses log their error event here.
         */
        protected abstract void onNextError();

        /**
         * A what of 10 with ApiErrorInfo means the code request went through. The captcha dialog
         * is closed, countdown data and codeSent are saved, and the next step is shown. Anything
         * else goes to the base handler.
         */
        @Override
        public void handleMsg(Message msg) {
            if (!isViewValid() || msg.obj == null || getActivity() == null ||
                !(msg.obj instanceof MobileAccountApi.ErrorResult) || flowState == null) {
                return;
            }

            hideProgress();

            if (msg.what == 10
                    && msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
                dismissCaptcha();

                flowState.retryInterval = ((MobileAccountApi.ApiErrorInfo) msg.obj).retryInterval;
                flowState.lastSendTime = System.currentTimeMillis();
                flowState.codeSent = true;

                showFragment(createNextFragment());
                return;
            }

            super.handleMsg(msg);
        }
    }


    /**
     * Dialog that shows a Base64-encoded captcha image and collects the typed text. Submission and
     * refresh requests go to a CaptchaCallback supplied by the owning fragment.
     */
    public static class CaptchaDialogFragment extends DialogFragment {
        private ImageView captchaImage;
        private View changeButton;
        private EditText captchaEdit;
        private TextView errorText;

        /**
         * The scenario is echoed back in onSubmitCaptcha so the owner can choose what to resubmit.
         */
        private int captchaScenario;
        private String captchaData;
        private CaptchaCallback callback;
        private View promptView;

        /**
         * The captcha data and scenario are kept in the arguments Bundle, but the callback only in
         * a field. A dialog recreated without setCallback has a null callback, and its OK button
         * then just dismisses.
         */
        public static CaptchaDialogFragment newInstance(String captcha, int scenario,
                                                        CaptchaCallback callback) {
            final CaptchaDialogFragment fragment = new CaptchaDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("captcha_data", captcha);
            bundle.putInt("captcha_scenario", scenario);
            fragment.setArguments(bundle);
            fragment.setCallback(callback);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Bundle arguments = getArguments();
            // Arguments are assumed present, as newInstance always sets them.
            captchaData = arguments.getString("captcha_data");
            captchaScenario = arguments.getInt("captcha_scenario");
        }

        public void setCallback(CaptchaCallback callback) {
            this.callback = callback;
        }

        public interface CaptchaCallback {
            void onSubmitCaptcha(String captcha, int scenario);
            void onChangeCaptcha();
        }

        /**
         * Keeps the current scenario and replaces only the image and the error text.
         */
        public void showCaptcha(String captcha, String error) {
            showCaptcha(captcha, error, captchaScenario);
        }

        /**
         * Decodes the image and sizes it to a fixed width with its aspect ratio kept. For a 200x80
         * bitmap and a width dimension of 300 px, the height becomes 300 * 80 / 200 = 120.
         * Decoding failures, including a null bitmap, collapse the image to height 0. The image
         * part is skipped if the views do not exist yet.
         */
        public void showCaptcha(String captcha, String error, int scenario) {
            captchaScenario = scenario;
            captchaData = captcha;
            if (captchaImage != null) {
                final ViewGroup.LayoutParams layoutParams = captchaImage.getLayoutParams();
                try {
                    byte[] decodedString = Base64.decode(captchaData, Base64.NO_PADDING);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    captchaImage.setImageBitmap(decodedByte);

                    if (decodedByte.getWidth() > 0 && decodedByte.getHeight() > 0) {
                        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.capture_image_width);
                        layoutParams.height = layoutParams.width * decodedByte.getHeight() / decodedByte.getWidth();
                    } else {
                        layoutParams.height = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    layoutParams.height = 0;
                }
            }
            // An empty error shows the normal prompt. A non-empty one replaces the prompt with the
            // error text.
            if (TextUtils.isEmpty(error)) {
                promptView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
            } else {
                promptView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error);
            }
        }

        /**
         * Builds the dialog from the input_captcha_dialog layout and fills in the captcha stored
         * in the arguments. Button behaviour is completed in onStart.
         */
        @Override
        @SuppressLint("InflateParams")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = AccountCallbackProxy.getInstance().createDialogBuilder(
                    getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.input_captcha_dialog,
                    null);
            captchaImage = (ImageView) view.findViewById(R.id.captcha);
            changeButton = view.findViewById(R.id.change_btn);
            captchaEdit = (EditText) view.findViewById(R.id.captcha_edit);
            errorText = (TextView) view.findViewById(R.id.error);
            promptView = view.findViewById(R.id.prompt);

            showCaptcha(captchaData, "", captchaScenario);

            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onChangeCaptcha();
                }
            });

            builder.setView(view);
            // The positive button gets a null listener here. onStart attaches the real click
            // handling to it.
            builder.setPositiveButton(R.string.label_ok, null);
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }

        /**
         * Replaces the positive button's click handling. Empty input shows error_captcha_empty in
         * the dialog, and non-empty input is passed to the callback with the current scenario.
         */
        @Override
        public void onStart() {
            super.onStart();
            final AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    if (TextUtils.isEmpty(captchaEdit.getText().toString())) {
                                        promptView.setVisibility(View.GONE);
                                        errorText.setText(R.string.error_captcha_empty);
                                        errorText.setVisibility(View.VISIBLE);
                                    } else {
                                        callback.onSubmitCaptcha(captchaEdit.getText().toString(),
                                                captchaScenario);
                                    }
                                } else {
                                    dismiss();
                                }
                            }
                        });
            }
        }

        /**
         * Hides the error text so it does not appear when the same dialog instance is shown again.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (errorText != null) {
                errorText.setVisibility(View.INVISIBLE);
            }
            super.onDismiss(dialog);
        }
    }


    /**
     * Common base for the account screens. It binds the shared title bar, builds the presenter and
     * handler, keeps the FlowState, shows a progress dialog, manages keyboard focus and navigation
     * through MobileActivity, and turns presenter error replies into error messages or the captcha
     * dialog.
     */
    public static abstract class AccountMobileBaseFragment extends AbsFragment implements
            WeakHandler.IHandler {

        protected MobileAccountApi presenter;
        protected WeakHandler handler;
        /**
         * A single logger per fragment, created with the "login_register" category for all events
         * these screens log.
         */
        protected EventLogger eventLogger = new EventLogger("login_register");

        private View rootView;
        protected TextView titleView;
        private TextView backButton;
        protected View titleBar;

        /**
         * Chosen by the subclass in createFlowState during onActivityCreated. It stays null when
         * the host is not a MobileActivity, which makes most subclass handlers bail out.
         */
        protected FlowState flowState;
        /**
         * Last value seen from isAuthEnabled in onResume. It is reset to false in onDestroyView,
         * and theme colors are reapplied only when the value changes.
         */
        protected boolean loggedIn;

        private CaptchaDialogFragment captchaDialog;
        private ProgressDialog progressDialog;

        /**
         * Limits bindFocusShowKeyboard to one call. It is reset when the FlowState comes back
         * marked pending.
         */
        private boolean focusBound = false;

        /**
         * These ids are looked up in every subclass layout. A view missing from a layout leaves
         * its field null, and later code null-checks it.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (view != null) {
                rootView = view.findViewById(R.id.root_view);
                titleBar = view.findViewById(R.id.title_bar);
                titleView = (TextView) view.findViewById(R.id.title);
                backButton = (TextView) view.findViewById(R.id.back);
            }
        }

        /**
         * Subclasses call super first, so the FlowState, presenter and handler exist before their
         * own setup runs.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            flowState = createFlowState();
            // showFragmentWithFlow marks a FlowState pending. Clearing focusBound lets the
            // returning screen bind its keyboard focus again.
            if (flowState != null && flowState.pending) {
                focusBound = false;
            }

            presenter = new MobileAccountApi(getActivity());
            handler = new WeakHandler(this);

            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            hideKeyboard(backButton);
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        protected abstract FlowState createFlowState();

        @Override
        public void onResume() {
            super.onResume();

            // The returned value is compared with loggedIn, and the theme colors are reapplied
            // only on a change.
            final boolean nightMode = AccountCallbackProxy.getInstance().isAuthEnabled();
            if (loggedIn != nightMode) {
                loggedIn = nightMode;
                applyThemeColors();
            }

            if (flowState != null) {
                // Pending lasts only until this fragment resumes.
                flowState.pending = false;
            }
        }

        /**
         * Dropping the dialog reference means showProgress creates a new one for the next view.
         */
        @Override
        public void onDestroyView() {
            loggedIn = false;
            progressDialog = null;
            super.onDestroyView();
        }

        /**
         * Created lazily through AccountCallbackProxy and reused. A tap outside does not cancel
         * it. Showing it again while visible does nothing.
         */
        protected ProgressDialog showProgress() {
            if (progressDialog == null) {
                progressDialog = AccountCallbackProxy.getInstance().createProgressDialog(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            return progressDialog;
        }

        /**
         * Safe to call several times in one reply path. Only a visible dialog is dismissed.
         */
        protected void hideProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Applies the shared title-bar colors to whichever views exist, then lets the subclass
         * theme its own views.
         */
        private void applyThemeColors() {
            final Resources resources = getResources();
            if (rootView != null) {
                rootView.setBackgroundResource(R.color.ssxinmian3);
            }

            if (titleBar != null) {
                titleBar.setBackgroundResource(R.drawable.bg_titlebar);
            }

            if (titleView != null) {
                titleView.setTextColor(resources.getColor(R.color.title_text_color));
            }

            if (backButton != null) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
            }

            refreshTheme();
        }

        protected abstract void refreshTheme();

        /**
         * Uses the given view's window token to close the soft keyboard. It does nothing once the
         * fragment is detached.
         */
        protected void hideKeyboard(View focusView) {
            if (getActivity() == null) return;
            final InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        /**
         * Installs a focus listener that posts a request to show the keyboard on every focus
         * change of target, then posts requestFocus. focusBound blocks further calls, so only the
         * first field passed in gets this behaviour. The earlier listener still runs.
         */
        protected void bindFocusShowKeyboard(final View target) {
            if (focusBound) return;

            final OnFocusChangeListener previousListener = target.getOnFocusChangeListener();
            target.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted action checks again because the fragment may be detached
                            // or its view destroyed before it runs.
                            if (getActivity() == null || !isViewValid()) return;
                            final InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (previousListener != null) {
                        previousListener.onFocusChange(v, hasFocus);
                    }
                }
            });

            target.post(new Runnable() {
                @Override
                public void run() {
                    target.requestFocus();
                }
            });

            focusBound = true;
        }

        /**
         * Each getter returns one of the FlowState objects owned by MobileActivity, or null for
         * another host. Fragments that return the same getter from createFlowState share data.
         */
        protected FlowState getPrimaryFlowState() {
            if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return null;
            return ((MobileActivity) getActivity()).primaryFlowState;
        }

        protected FlowState getSuccessFlowState() {
            if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return null;
            return ((MobileActivity) getActivity()).successFlowState;
        }

        protected FlowState getNextFlowState() {
            if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return null;
            return ((MobileActivity) getActivity()).nextFlowState;
        }

        protected FlowState getAlternateFlowState() {
            if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return null;
            return ((MobileActivity) getActivity()).alternateFlowState;
        }

        /**
         * Delegates navigation to MobileActivity. It does nothing for any other host.
         */
        protected void showFragment(Fragment fragment) {
            if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return;
            ((MobileActivity) getActivity()).showFragment(fragment);
        }

        /**
         * Hides progress, then marks the given FlowState pending so the target screen rebinds
         * keyboard focus, and shows the fragment through the two-argument overload with true.
         */
        protected void showFragmentWithFlow(Fragment fragment, FlowState pending) {
            if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return;
            hideProgress();
            if (pending != null) {
                pending.pending = true;
            }
            ((MobileActivity) getActivity()).showFragment(fragment, true);
        }

        /**
         * Closes the dialog and drops the reference, so the next captcha error creates a new
         * dialog with a fresh callback.
         */
        protected void dismissCaptcha() {
            if (captchaDialog != null) {
                captchaDialog.dismiss();
                captchaDialog = null;
            }
        }

        /**
         * Requires a live view, a host and an ErrorResult payload. Subclasses rely on it before
         * casting msg.obj.
         */
        final boolean isValidResponse(Message msg) {
            return isViewValid()
                    && getActivity() != null
                    && msg != null
                    && msg.obj != null
                    && msg.obj instanceof MobileAccountApi.ErrorResult;
        }

        /**
         * A what of 10 with a SingleValueResult updates the open captcha dialog with a new image.
         * A what of 11 either opens or updates the captcha dialog and shows the error, or just
         * shows the error and closes the captcha dialog. Other messages are ignored.
         */
        @Override
        public void handleMsg(Message msg) {
            if (!isViewValid() || msg.obj == null || getActivity() == null) return;

            if (msg.what == 10) {
                if (msg.obj instanceof MobileAccountApi.SingleValueResult && captchaDialog != null) {
                    MobileAccountApi.SingleValueResult result =
                            (MobileAccountApi.SingleValueResult)msg.obj;
                    captchaDialog.showCaptcha(result.value, "");
                }
            } else if (msg.what == 11
                    && msg.obj instanceof MobileAccountApi.ErrorResult) {
                final MobileAccountApi.ErrorResult error = (MobileAccountApi.ErrorResult) msg.obj;

                if (error.needsCaptcha()) {
                    if (captchaDialog == null) {
                        // The callback captures this first error, so each refresh request uses its
                        // captchaScenario even if later errors carry another.
                        captchaDialog = CaptchaDialogFragment.newInstance(error.captchaData,
                                error.captchaScenario, new CaptchaDialogFragment.CaptchaCallback() {
                                @Override
                                public void onSubmitCaptcha(String captcha, int scene) {
                                    handleCaptchaSubmit(captcha, scene);
                                }

                                @Override
                                public void onChangeCaptcha() {
                                    presenter.refreshCaptcha(handler, error.captchaScenario);
                                }
                            });
                    } else {
                        captchaDialog.showCaptcha(error.captchaData, error.errorMessage);
                    }

                    // The "captcha" tag check keeps the dialog from being added twice when errors
                    // arrive while it is already showing.
                    if (getActivity().getSupportFragmentManager()
                            .findFragmentByTag("captcha") == null) {
                        captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
                    }

                    presenter.showResultError(getActivity(), error);

                } else {
                    presenter.showResultError(getActivity(), error);

                    // SingleValueResult errors leave the dialog open so the user can still retry
                    // there.
                    if (!(error instanceof MobileAccountApi.SingleValueResult)) {
                        dismissCaptcha();
                    }
                }
            }
        }

        /**
         * Called from the captcha dialog with the typed text and the scenario it was opened for.
         * Each subclass decides whether to resend a code or resubmit its final request.
         */
        protected abstract void handleCaptchaSubmit(String captcha, int scene);
    }


}
