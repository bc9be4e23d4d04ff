/*
 * Runs the phone-and-password login screen as a view driven by a PasswordLoginPresenter, which
 * receives the trimmed inputs and answers through the PasswordLoginView callbacks. Taps on the two
 * fields route focus through a hidden input and a 50 ms WeakHandler poll (message 1000). The real
 * field takes focus only once the soft keyboard is up, while a layout observer brings the logo
 * back when it closes. Text watchers keep the confirm button and an InputChangedEvent in step with
 * the inputs. Navigation to other login fragments goes out as FragmentEvent or StringPairEvent
 * posts on BusProvider, and dialogs are cleared in onDestroyView.
 */
package com.ss.android.account.v2.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.router.SmartRouter;
import com.nineoldandroids.animation.AnimatorSet;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.bus.event.FragmentEvent;
import com.ss.android.account.bus.event.InputChangedEvent;
import com.ss.android.account.bus.event.StringPairEvent;
import com.ss.android.account.customview.LinkTouchMovementMethod;
import com.ss.android.account.customview.TouchableSpan;
import com.ss.android.account.customview.dialog.AccountAlertDialog;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.RegisterEventLogger;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.presenter.PasswordLoginPresenter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose WeakHandler callback is handleMsg; the handler, arguments and captcha helper are
 * set in initData and must exist before any touch, click or presenter callback uses them.
 */
public class PasswordLoginFragment extends AbsFragment2
        implements WeakHandler.IHandler, PasswordLoginView {

    private EditText mobileInput;
    private EditText passwordInput;
    private Button confirmButton;
    private TextView retrievePasswordView;
    private TextView loginWithAuthCodeView;
    private TextView protocolView;
    private View thirdPartyLoginView;
    private ImageView arrowView;

    /**
     * Both icon lists start empty and are filled by SocialLoginHelper.addLoginIcons in initViews;
     * extraIcons are the ones revealed when the arrow is tapped.
     */
    private List<ImageView> loginIcons = new ArrayList<>();
    private List<ImageView> extraIcons = new ArrayList<>();
    private RelativeLayout thirdPartyLoginLayout;
    private AnimatorSet expandAnimator;
    private AccountAlertDialog noAccountDialog;
    private AccountAlertDialog errorDialog;
    private ProgressDialog progressDialog;
    private CaptchaHelper captchaHelper;

    /**
     * Takes focus first when either real field is touched, with its input type switched to match
     * that field, so the keyboard opens before the real field is focusable.
     */
    private EditText hiddenInput;

    private ImageView eyeIcon;
    private WeakHandler handler;
    private View rootView;
    /**
     * Which field was last touched: 0 for mobileInput, 1 for passwordInput; focusInput reads it
     * when the keyboard has appeared.
     */
    private int focusIndex = 0;

    private String source;
    private String ttLoginSdkAccountInfo;
    private String gdExtJson;

    /**
     * Shared touch handler for both fields, acting only on ACTION_DOWN and returning false so the
     * EditText still gets the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (view.getId() == R.id.edt_mobile_num) {
                focusIndex = 0;
                hiddenInput.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (view.getId() == R.id.edt_password) {
                focusIndex = 1;
                // The keyboard type follows the touched field: phone keypad for the number, masked
                // text for the password.
                hiddenInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            //show keyboard
            hiddenInput.requestFocus();
            // Starts the poll in handleMsg, which re-posts every 50 ms until the keyboard shows
            // and then hands focus back to the recorded field.
            handler.sendEmptyMessageDelayed(1000, 50);
            //set mobileInput & passwordInput not focusable
            mobileInput.setFocusableInTouchMode(false);
            // Clearing touch focusability keeps the tap from moving focus off the hidden input;
            // focusInput turns it back on.
            passwordInput.setFocusableInTouchMode(false);
            //hide logo
            hideLogo();
            if (!KeyboardUtils.isKeyboardShowing(rootView)) {
                KeyboardUtils.toggleKeyboard(getActivity());
            }
            // The 500 ms delay lets the keyboard finish opening first; watching sooner could see
            // the keyboard-closed layout straight away and bring the logo back at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    observeKeyboard(rootView, confirmButton);
                }
            }, 500);
            return false;
        }
    };

    /**
     * Overridable hook that creates the presenter; createPresenter only delegates here, so a
     * subclass can supply another PasswordLoginPresenter.
     */
    @NonNull
    protected PasswordLoginPresenter createPasswordPresenter(Context context) {
        return new PasswordLoginPresenter(context);
    }

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context) {
        return createPasswordPresenter(context);
    }

    /**
     * The bundle becomes the fragment arguments, which initData and the auth-code link read; a
     * fragment built without it would fail on getArguments().
     */
    public static PasswordLoginFragment newInstance(Bundle args) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_password_login_fragment;
    }

    @Override
    protected void bindViews(View view) {
        // rootView is the activity content view, not this fragment's view, because keyboard
        // detection in observeKeyboard needs the window-level layout.
        rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        eyeIcon = view.findViewById(R.id.img_logo);
        mobileInput = view.findViewById(R.id.edt_mobile_num);
        passwordInput = view.findViewById(R.id.edt_password);
        retrievePasswordView = view.findViewById(R.id.tv_retrieve_password);
        confirmButton = view.findViewById(R.id.btn_confirm);
        // The confirm button label is taken from the account config held by AccountService.
        confirmButton.setText(ServiceManager.getService(AccountService.class).getAccountConfig().getUserId());
        loginWithAuthCodeView = view.findViewById(R.id.tv_login_with_auth_code);
        protocolView = view.findViewById(R.id.tv_protocol_and_policy);
        hiddenInput = view.findViewById(R.id.edt_hide);
    }

    @Override
    protected void initData() {
        handler = new WeakHandler(this);
        // Keys read here: extra_source for event logs, extra_tt_login_sdk_account_info to enable
        // the auth-login icon, gd_ext_json for the auth-click event.
        source = getArguments().getString("extra_source");
        ttLoginSdkAccountInfo = getArguments().getString("extra_tt_login_sdk_account_info");
        gdExtJson = getArguments().getString("gd_ext_json");
        captchaHelper = new CaptchaHelper(getActivity());
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        thirdPartyLoginLayout = view.findViewById(R.id.third_party_login_layout);
        // The presenter is cast to SocialLoginHelper.PlatformClickListener, so it must implement
        // that interface; the extra flag depends on whether account info for the auth login was
        // passed.
        thirdPartyLoginView = SocialLoginHelper.addLoginIcons(getActivity(),
                thirdPartyLoginLayout,
                false, !TextUtils.isEmpty(ttLoginSdkAccountInfo), loginIcons, extraIcons,
                (SocialLoginHelper.PlatformClickListener) getPresenter());
        arrowView = thirdPartyLoginLayout.findViewById(R.id.img_arrow);
        // Sets the initial button state and posts an initial InputChangedEvent from whatever text
        // the fields already hold.
        updateConfirmState(mobileInput.getText(), passwordInput.getText());
        setupProtocolSpans();
    }

    @Override
    protected void initActions(View view) {
        mobileInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Editing the number resets the error colour applied by showMobileError.
                mobileInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
                updateConfirmState(charSequence, passwordInput.getText());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // eyeIcon swaps drawables as the password field gains or loses focus.
                eyeIcon.setImageResource(
                        hasFocus ? R.drawable.wukong_closeeyes : R.drawable.wukong_eyes);
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateConfirmState(mobileInput.getText(), charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        retrievePasswordView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The trimmed number is checked before anything is logged or sent; an invalid one
                // only shows the mobile error.
                String phoneNumber = mobileInput.getText().toString().trim();
                if (!AccountUtils.isValidPhoneNumber(phoneNumber)) {
                    showMobileError();
                    return;
                }
                reportClick("click_find_password");
                AccountEventLogger.logPasswordRetrieve("password_retrieve");
                ((PasswordLoginPresenter) getPresenter()).openMobileDialog(phoneNumber);
                //hide keyboard
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                reportClick("password_login_click_confirm");
                ((PasswordLoginPresenter) getPresenter()).loginWithPassword(mobileInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim());
                //hide keyboard
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        loginWithAuthCodeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The SIM state is logged as 1 when ready and 0 otherwise; is_last_fragment
                // defaults to false when absent from the arguments.
                RegisterEventLogger.logRegisterEventWithSim(getContext(),
                        "password_login_to_mobile", source, AccountUtils.isSimReady(getContext()) ? 1 : 0);
                ((PasswordLoginPresenter) getPresenter()).openPasswordPage(mobileInput.getText().toString().trim(),
                        getArguments().getBoolean("is_last_fragment"));
            }
        });
        // The arrow exists only if the layout built by SocialLoginHelper contains img_arrow.
        if (arrowView != null) {
            arrowView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // Records the icon row's left edge before the extra icons are shown, so the
                    // slide distance can be measured.
                    Rect rect = new Rect();
                    thirdPartyLoginView.getGlobalVisibleRect(rect);
                    final int startX = rect.left;
                    // This one-shot listener runs after the relayout caused by showing the extra
                    // icons and arrow below; the new left edge minus startX gives the slide
                    // distance, e.g. 40 to -60 gives -100.
                    thirdPartyLoginView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN);
                            // older devices need the deprecated name, and removing first keeps the
                            // animation from restarting on later layouts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                thirdPartyLoginView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                thirdPartyLoginView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            Rect rect = new Rect();
                            thirdPartyLoginView.getGlobalVisibleRect(rect);
                            int endX = rect.left;
                            expandAnimator = SocialLoginHelper.buildSlideAnimatorSet(endX - startX,
                                    loginIcons, extraIcons);
                            expandAnimator.start();
                        }
                    });
                    arrowView.setVisibility(View.GONE);
                    for (ImageView extraIcon : extraIcons) {
                        extraIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Consumes every touch on the hidden input so it can never be focused or edited by tapping
        // it directly.
        hiddenInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Also watches for the keyboard-closed layout at setup; each listener removes itself the
        // first time it fires with the keyboard down.
        observeKeyboard(rootView, confirmButton);

        if (!TextUtils.isEmpty(ttLoginSdkAccountInfo)) {
            ImageView authLoginView = thirdPartyLoginLayout.findViewById(R.id.img_ttsdk);
            authLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // If the confirm fragment is already shown it is told to authorise through the
                    // bus; otherwise a new one is pushed with the account info and marked as last
                    // fragment.
                    if (((PasswordLoginPresenter) getPresenter()).isFragmentShown(getFragmentManager(), ShareLoginConfirmFragment.class.getSimpleName())) {
                        BusProvider.post(new StringPairEvent(ShareLoginConfirmFragment.class.getSimpleName(), "auth"));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_last_fragment", true);
                        bundle.putString("extra_tt_login_sdk_account_info"
                                , ttLoginSdkAccountInfo);
                        BusProvider.post(new FragmentEvent(ShareLoginConfirmFragment.newInstance(bundle)));
                    }
                    AccountEventLogger.logAuthLoginClick(gdExtJson, "toutiao", "auth", source);
                }
            });
        }
    }

    private void updateConfirmState(CharSequence mobileText, CharSequence passwordText) {
        // The event reports any text in either field, while the button needs both checks to pass;
        // e.g. a number with an empty password posts true and the button's state rests on
        // isValidVerifyCode(""), not on the number alone.
        boolean hasInput = !TextUtils.isEmpty(mobileText) || !TextUtils.isEmpty(passwordText);
        BusProvider.post(new InputChangedEvent(hasInput));
        confirmButton.setEnabled(
                AccountUtils.isValidPhoneLength(mobileText) &&
                        AccountUtils.isValidVerifyCode(passwordText));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the slide animation and closes any open dialog so none outlives the destroyed
        // view.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noAccountDialog != null && noAccountDialog.isShowing()) {
            noAccountDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void showLoading() {
        // The progress dialog is created once and reused, so the dismiss listener is attached
        // once.
        if (progressDialog == null) {
            progressDialog = ThemeConfig.getThemedProgressDialog(getActivity());
            // Any dismissal, including from hideLoading or onDestroyView, makes the presenter
            // release its pending callback.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((PasswordLoginPresenter) getPresenter()).releaseCallback();
                }
            });
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNoAccountDialog() {
        // A new dialog is built on every call and replaces the previous field.
        noAccountDialog = new AccountAlertDialog.AccountAlertBuilder(getActivity())
                .setMessage(getString(R.string.account_no_account_error))
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(
                        getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming switches to mobile-code login with the trimmed number
                                // and a flag asking for a code to be sent.
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_mobile_num",
                                        mobileInput.getText().toString().trim());
                                bundle.putBoolean("extra_auto_send_code", true);
                                BusProvider.post(new FragmentEvent(MobileLoginFragment.newInstance(bundle)));
                            }
                        }).create();
        noAccountDialog.show();
    }

    @Override
    public void showErrorDialog(String s) {
        errorDialog = new AccountAlertDialog.AccountAlertBuilder(
                getActivity())
                .setMessage(s)
                .setNegativeButton(
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel goes through cancel() rather than dismiss(), so the
                                // cancel listener set below is invoked.
                                dialogInterface.cancel();
                            }
                        }).setPositiveButton(
                        getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming opens the retrieve-password screen with the trimmed
                                // number.
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_mobile_num",
                                        mobileInput.getText().toString().trim());
                                BusProvider.post(new FragmentEvent(RetrievePasswordFragment.newInstance(bundle)));
                            }
                        }).create();
        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        errorDialog.show();
    }

    @Override
    public void showMobileError() {
        mobileInput.requestFocus();
        mobileInput.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.account_input_error));
        // Focus and red text mark the number field; the next edit resets the colour through its
        // text watcher.
        ToastUtils.showToast(getActivity(), R.string.account_mobile_num_error);
    }

    @Override
    public void showPasswordError(String s) {
        passwordInput.requestFocus();
        // The toast shows the fixed password-error resource; the message argument is not
        // displayed.
        ToastUtils.showToast(getActivity(), R.string.account_password_error);
    }

    @Override
    public void showMessage(String message) {
        // setText fires the text watcher first, which runs updateConfirmState; a valid number then
        // enables the button regardless of the password field.
        mobileInput.setText(message);
        mobileInput.setSelection(message.length());
        if (AccountUtils.isValidPhoneNumber(message)) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        ToastUtils.showToast(getContext(), message, getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    private void reportClick(String eventValue) {
        ((PasswordLoginPresenter) getPresenter()).reportEvent(eventValue);
    }

    @Override
    public void showDialog(String title, String content, int type, CaptchaHelper.CaptchaCallback callback) {
        // Captcha display and dismissal are delegated to the CaptchaHelper built in initData.
        captchaHelper.showCaptcha(title, content, type, callback);
    }

    @Override
    public void dismissDialog() {
        captchaHelper.dismissCaptcha();
    }

    @Override
    public void handleMsg(Message msg) {
        // Delayed messages can arrive after the activity is gone, so they are dropped then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1000:
                if (KeyboardUtils.isKeyboardShowing(rootView)) {
                    focusInput();
                    // Removes any further 1000 messages queued by repeated touches so focus is
                    // handed over once.
                    handler.removeMessages(1000);
                } else {
                    handler.sendEmptyMessageDelayed(1000, 50);
                }
                break;
        }
    }

    /**
     * Marks two fixed ranges of the protocol string as tappable spans, one opening the user
     * protocol and one the privacy policy.
     */
    private void setupProtocolSpans() {
        String readProtocolText = protocolView.getResources().getString(R.string.account_protocol_and_privacy);
        SpannableStringBuilder sp = new SpannableStringBuilder(readProtocolText);
        TouchableSpan protocolSpan = new TouchableSpan("", new TouchableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(String text) {
                openUserProtocol();
            }
        }, getResources().getColor(R.color.c9), getResources().getColor(R.color.c9_pressed));
        TouchableSpan privacySpan = new TouchableSpan("", new TouchableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(String text) {
                openPrivacyPolicy();
            }
        }, getResources().getColor(R.color.c9), getResources().getColor(R.color.c9_pressed));

        UnderlineSpan protocolUnderLineSpan = new UnderlineSpan();
        UnderlineSpan privacyUnderLineSpan = new UnderlineSpan();
        // The ranges are fixed offsets into the resource string, which must be at least 20
        // characters or setSpan throws; each underline sits one character inside its tappable
        // range, e.g. 8 to 12 within 7 to 13.
        sp.setSpan(protocolSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(privacySpan, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(protocolUnderLineSpan, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(privacyUnderLineSpan, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The custom movement method is set so touches on the text reach the TouchableSpans.
        protocolView.setMovementMethod(new LinkTouchMovementMethod());
        protocolView.setText(sp);
    }

    private void openUserProtocol() {
        // Routes to the in-app web page for the user agreement, with the title bar icon shown and
        // refresh, divider and progress bar off.
        SmartRouter.buildRoute(getActivity(), "//user_protocol")
                .withParam("url", "https://static.example/assets/licence.html")
                .withParam("title", getResources().getString(R.string.user_agreement_title))
                .withParam("uri_host", "user_protocol")
                .withParam("extra_show_right_icon", true)
                .withParam("show_title_divider", false)
                .withParam("enable_pull_refresh", false)
                .withParam("bundle_hide_progressbar", true)
                .open();
    }

    private void openPrivacyPolicy() {
        // Same route setup as openUserProtocol, for the privacy policy page.
        SmartRouter.buildRoute(getActivity(), "//privacy_policy")
                .withParam("url", "https://policy.example/privacy/index.html")
                .withParam("title", getResources().getString(R.string.privacy_policy_title))
                .withParam("uri_host", "privacy_policy")
                .withParam("extra_show_right_icon", true)
                .withParam("show_title_divider", false)
                .withParam("enable_pull_refresh", false)
                .withParam("bundle_hide_progressbar", true)
                .open();
    }

    private void focusInput() {
        // Restores focusability removed in the touch listener, then gives focus to the field
        // recorded in focusIndex.
        mobileInput.setFocusableInTouchMode(true);
        passwordInput.setFocusableInTouchMode(true);
        if (focusIndex == 0) {
            mobileInput.requestFocus();
        } else if (focusIndex == 1) {
            passwordInput.requestFocus();
        }
    }

    private void hideLogo() {
        // Returning early when already hidden keeps repeated touches from replaying the animation.
        if (!UIUtils.isViewVisible(eyeIcon)) {
            return;
        }
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        ObjectAnimator.ofPropertyValuesHolder(eyeIcon, pvhX, pvhY).setDuration(500).start();
        // Visibility is set to GONE right after the animation starts, so showLogo's visibility
        // check treats the logo as hidden from that moment.
        UIUtils.setViewVisibility(eyeIcon, View.GONE);
    }

    /**
     * Returns true only when the logo was hidden and has been made visible and scaled back up.
     */
    private boolean showLogo() {
        if (UIUtils.isViewVisible(eyeIcon)) {
            return false;
        }
        UIUtils.setViewVisibility(eyeIcon, View.VISIBLE);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(eyeIcon, pvhX, pvhY).setDuration(500).start();
        return true;
    }

    // Shows the logo again once the soft keyboard has been closed
    public void observeKeyboard(final View rootView, final View targetView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                // The gap between the full root height and the visible frame's bottom is the
                // keyboard height; e.g. 1920 - 1900 = 20 counts as closed, while 1920 - 1100 = 820
                // keeps listening.
                int heightDiff = rootView.getRootView().getHeight() - rect.bottom;
                if (heightDiff <= 150) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showLogo();
                }
            }
        });
    }
}
