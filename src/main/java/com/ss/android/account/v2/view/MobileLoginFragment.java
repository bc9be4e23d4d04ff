/*
 * Drives an SMS-code login screen. It reads launch arguments and wires a phone field, a code
 * field, a send-code control and a confirm button to a MobileSmsPresenter. It also implements the
 * view callbacks that presenter uses for loading, errors, resend countdowns and captcha dialogs. A
 * touch on either input first moves focus to a hidden field and opens the keyboard, then a
 * WeakHandler polls every 50 ms until the keyboard is up and hands focus back to the touched
 * field. The logo shrinks when editing starts and a layout listener restores it once the keyboard
 * closes, while an arrow expands the third-party login icons with a slide animation.
 */
package com.ss.android.account.v2.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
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
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.RegisterEventLogger;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.presenter.MobileSmsPresenter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter must be a MobileSmsPresenter that also implements
 * SocialLoginHelper.PlatformClickListener, because getPresenter() is cast to both types.
 */
public class MobileLoginFragment extends AbsFragment2 implements WeakHandler.IHandler,
        MobileLoginView {

    private TextView titleView;
    private TextView loginWithPasswordView;
    private TextView protocolView;

    private EditText mobileNumEdit;
    private EditText authCodeEdit;
    private TextView sendAuthCodeView;
    private Button confirmButton;
    private ImageView logoView;

    private CaptchaHelper captchaHelper;
    private ProgressDialog progressDialog;

    private RelativeLayout thirdPartyLoginLayout;
    private View thirdPartyView;
    /**
     * Both lists are passed empty to SocialLoginHelper.addLoginIcons and later read by the arrow
     * handler, which makes every icon in expandedIconViews visible and animates both lists.
     */
    private List<ImageView> thirdPartyIconViews = new ArrayList<>();
    private List<ImageView> expandedIconViews = new ArrayList<>();
    private ImageView arrowView;
    private AnimatorSet slideAnimator;

    /**
     * Launch arguments read in initData. A non-empty accountInfo enables the SDK login icon and
     * its click handler, and it is forwarded when switching to password or share login.
     */
    private String accountInfo;
    private String gdExtJson;
    private String source;

    /**
     * The handler message that polls for the keyboard; handleMsg processes it.
     */
    private static final int SHOW_KEYBOARD = 1000;
    private WeakHandler handler;
    /**
     * Takes focus and the keyboard's input type first on each touch of a real input, and swallows
     * every touch aimed at itself.
     */
    private EditText hiddenEdit;
    private View contentView;
    private ImageView authCodeDeleteView;
    /**
     * Which real field gets focus back once the keyboard shows; touchListener sets it on
     * ACTION_DOWN and restoreFocus reads it.
     */
    private int focusTarget = MOBILE_NUM_FOCUS;
    private static final int MOBILE_NUM_FOCUS = 0;
    private static final int AUTH_CODE_FOCUS = 1;

    /**
     * Delegates to newPresenter, so overriding that one method changes the presenter. The result
     * must still be a MobileSmsPresenter, because every handler casts to it.
     */
    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        return newPresenter(context);
    }

    /**
     * The arguments are required, since initData calls getArguments() without a null check.
     */
    public static MobileLoginFragment newInstance(Bundle bundle) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_mobile_login_fragment;
    }

    @Override
    protected void bindViews(View view) {
        logoView = view.findViewById(R.id.img_logo);
        titleView = view.findViewById(R.id.tv_title);
        loginWithPasswordView = view.findViewById(R.id.tv_login_with_password);
        protocolView = view.findViewById(R.id.tv_protocol_and_policy);

        sendAuthCodeView = view.findViewById(R.id.tv_send_auth_code);
        mobileNumEdit = view.findViewById(R.id.edt_mobile_num);
        authCodeEdit = view.findViewById(R.id.edt_auth_code);
        confirmButton = view.findViewById(R.id.btn_confirm);
        // The root content view of the host window, used to test whether the soft keyboard is
        // showing and to measure the visible frame.
        contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        hiddenEdit = view.findViewById(R.id.edt_hide);
        confirmButton.setText(ServiceManager.getService(AccountService.class)
                .getAccountConfig().getUserId());
        authCodeDeleteView = view.findViewById(R.id.auth_code_delete);
    }

    @Override
    protected void initData() {
        handler = new WeakHandler(this);
        // Missing keys give null here, and TextUtils.isEmpty treats a null accountInfo the same as
        // an empty one.
        source = getArguments().getString("extra_source");
        accountInfo = getArguments().getString("extra_tt_login_sdk_account_info");
        gdExtJson = getArguments().getString("gd_ext_json");
        captchaHelper = new CaptchaHelper(getActivity());
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        thirdPartyLoginLayout = view.findViewById(R.id.third_party_login_layout);
        // The fourth argument asks for the SDK icon only when accountInfo is non-empty, and the
        // presenter receives clicks on the platform icons.
        thirdPartyView = SocialLoginHelper.addLoginIcons(getActivity(), thirdPartyLoginLayout,
                false, !TextUtils.isEmpty(accountInfo),
                thirdPartyIconViews, expandedIconViews,
                ((SocialLoginHelper.PlatformClickListener) getPresenter()));
        titleView.setText(((MobileSmsPresenter)getPresenter())
                .resolveAccountText(getArguments()
                        .getString("extra_title_type")));
        // This may be null when the layout has no arrow, so initActions checks it before wiring
        // the click.
        arrowView = thirdPartyLoginLayout.findViewById(R.id.img_arrow);
        // Sets the confirm button's starting state from the fields' current text, which depends on
        // bindViews having found the views.
        updateConfirmState(mobileNumEdit.getText(), authCodeEdit.getText());
        initProtocolText();
    }

    @Override
    protected void initActions(View view) {
        // Both inputs share touchListener, which routes focus through hiddenEdit before the
        // keyboard opens.
        mobileNumEdit.setOnTouchListener(touchListener);
        authCodeEdit.setOnTouchListener(touchListener);

        // Passes the trimmed phone text, the is_last_fragment flag and accountInfo to the
        // presenter, then logs the switch with the SIM state as 1 or 0.
        loginWithPasswordView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ((MobileSmsPresenter)getPresenter()).dispatchLoginEvent(mobileNumEdit.getText()
                                .toString().trim(),
                        getArguments().getBoolean("is_last_fragment"),
                        accountInfo);
                RegisterEventLogger.logRegisterEventWithSim(getContext(),
                        "mobile_login_to_password",
                        source, AccountUtils.isSimReady(getContext()) ? 1 : 0);
                AccountEventLogger.logPasswordRetrieve("with_password");
            }
        });

        sendAuthCodeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ((MobileSmsPresenter)getPresenter()).sendCode(mobileNumEdit.getText()
                        .toString().trim());
                reportEvent("mobile_login_send_auth");
            }
        });

        mobileNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets the text color on every edit, which clears the error color that
                // showMobileNumError may have set.
                mobileNumEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
                updateConfirmState(s, authCodeEdit.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Swaps the logo image while the code field has focus and puts the other image back when
        // focus leaves.
        authCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    logoView.setImageResource(R.drawable.wukong_closeeyes);
                } else {
                    logoView.setImageResource(R.drawable.wukong_eyes);
                }
            }
        });
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                authCodeEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
                updateConfirmState(mobileNumEdit.getText(), s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the code field has text.
                UIUtils.setViewVisibility(authCodeDeleteView,
                        TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        // Logs the click first, then asks the presenter to log in with the trimmed phone and code,
        // then hides the keyboard.
        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                reportEvent("mobile_login_click_confirm");
                ((MobileSmsPresenter)getPresenter()).loginWithCode(mobileNumEdit.getText()
                        .toString().trim(), authCodeEdit.getText().toString().trim());
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });

        authCodeDeleteView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Clearing the text fires the code watcher, which hides this button again and
                // recomputes the confirm state.
                authCodeEdit.setText("");
                authCodeEdit.requestFocus();
            }
        });

        // Enlarges the clear button's touch area by 20 dp so the small icon is easier to hit.
        AccountUtils.expandTouchAreaDp(authCodeDeleteView, 20, true);

        if (arrowView != null) {
            //添加更多登陆平台布局
            arrowView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The starting left edge is captured before any visibility change, so it can
                    // be compared with the position after relayout.
                    final Rect rect = new Rect();
                    thirdPartyView.getGlobalVisibleRect(rect);
                    final int startLeft = rect.left;
                    // The listener is registered before the arrow is hidden and the extra icons
                    // are shown. It therefore runs on the layout pass those changes trigger, then
                    // removes itself after one call.
                    thirdPartyView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // removeOnGlobalLayoutListener exists from API 16; older
                                    // releases only have removeGlobalOnLayoutListener.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        thirdPartyView.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        thirdPartyView.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                    thirdPartyView.getGlobalVisibleRect(rect);
                                    int endLeft = rect.left;
                                    // The slide distance is how far the row's left edge moved. For
                                    // example, a start of 300 px and an end of 180 px gives -120.
                                    slideAnimator = SocialLoginHelper.buildSlideAnimatorSet(
                                            endLeft - startLeft, thirdPartyIconViews, expandedIconViews);
                                    slideAnimator.start();
                                }
                            });
                    arrowView.setVisibility(View.GONE);
                    for (ImageView iconView : expandedIconViews) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                }

            });
        }

        // Consumes every touch, so the user can never place the cursor in or edit the hidden field
        // directly.
        hiddenEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (!TextUtils.isEmpty(accountInfo)) {
            ImageView ttsdkView = thirdPartyLoginLayout.findViewById(R.id.img_ttsdk);
            ttsdkView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // If the share-login confirm screen is already in the fragment manager, it
                    // receives an "auth" event over the bus instead of a second copy being opened.
                    if (((MobileSmsPresenter)getPresenter()).
                            isFragmentShown(getFragmentManager(),
                                    ShareLoginConfirmFragment.class.getSimpleName())) {
                        BusProvider.post(
                                new StringPairEvent(ShareLoginConfirmFragment.class.getSimpleName(),
                                        "auth"));
                    } else {
                        // A new confirm fragment is marked as the last one and receives the
                        // account info.
                        Bundle args = new Bundle();
                        args.putBoolean("is_last_fragment", true);
                        args.putString("extra_tt_login_sdk_account_info", accountInfo);
                        BusProvider.post(new FragmentEvent(ShareLoginConfirmFragment.newInstance(args)));
                    }

                    //埋点记录
                    AccountEventLogger.logAuthLoginClick(gdExtJson, "toutiao", "auth", source);
                }
            });
        }
    }

    /**
     * Produces two separate results. The bus event says whether either field has any text, while
     * the button is enabled only when both pass validation. For example, an empty phone field and
     * a code of "1234" post true but leave confirm disabled.
     */
    private void updateConfirmState(CharSequence mobileText, CharSequence codeText) {
        boolean hasTextInput = !TextUtils.isEmpty(mobileText) || !TextUtils.isEmpty(codeText);
        BusProvider.post(new InputChangedEvent(hasTextInput));

        boolean enable = AccountUtils.isValidPhoneLength(mobileText)
                && AccountUtils.isValidVerifyCode(codeText);
        confirmButton.setEnabled(enable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a slide that is still running, so it does not keep animating views that were
        // just torn down.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }

    @NonNull
    protected MobileSmsPresenter newPresenter(Context context) {
        return new MobileSmsPresenter(context);
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. Its dismiss listener releases the presenter's
        // callback on every dismissal, whether from hideLoading or from the user cancelling.
        if (progressDialog == null) {
            progressDialog = ThemeConfig.getThemedProgressDialog(getActivity());
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((MobileSmsPresenter)getPresenter()).releaseCallback();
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
    public void showMobileNumError() {
        // Focuses the phone field and colors it as an error; the phone watcher restores the normal
        // color on the next edit.
        mobileNumEdit.requestFocus();
        mobileNumEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.account_input_error));
        ToastUtils.showToast(getActivity(), R.string.account_mobile_num_error);
    }

    @Override
    public void showAuthCodeError(String s) {
        // Focuses the code field and colors it as an error, with a fixed toast text; the code
        // watcher resets the color on the next edit.
        authCodeEdit.requestFocus();
        authCodeEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.account_input_error));
        ToastUtils.showToast(getActivity(), R.string.account_auth_code_error);
    }

    @Override
    public void showErrorMessage(String s) {
        ToastUtils.showToast(getContext(), s,
                getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    @Override
    public void updateResendCountdown(int countdown) {
        // Zero re-enables the send control and shows the plain resend text. Any other value
        // disables it and formats the count into the text, so 59 shows a disabled label containing
        // 59. The isEnabled checks only skip redundant setEnabled calls.
        if (countdown == 0) {
            if (!sendAuthCodeView.isEnabled()) {
                sendAuthCodeView.setEnabled(true);
            }
            sendAuthCodeView.setText(getString(R.string.resend_info));
        } else {
            if (sendAuthCodeView.isEnabled()) {
                sendAuthCodeView.setEnabled(false);
            }
            sendAuthCodeView.setText(getString(R.string.resend_info_time, countdown));
        }
    }

    @Override
    public void showMessage(String msg) {
        // setText fires the phone watcher, which recomputes confirm from both fields. After the
        // cursor moves to the end, a valid phone number then forces confirm enabled, overriding
        // the watcher's result.
        mobileNumEdit.setText(msg);
        mobileNumEdit.setSelection(msg.length());
        if (AccountUtils.isValidPhoneNumber(msg)) {
            confirmButton.setEnabled(true);
        }
    }

    private void reportEvent(String event) {
        ((MobileSmsPresenter)getPresenter()).reportEvent(event);
    }

    @Override
    public void showDialog(String message, String captchaCode, int timeout, CaptchaHelper.CaptchaCallback callback) {
        // Forwards the text, code, timeout and callback to the CaptchaHelper created in initData.
        captchaHelper.showCaptcha(message, captchaCode, timeout, callback);
    }

    @Override
    public void dismissDialog() {
        captchaHelper.dismissCaptcha();
    }

    @Override
    public void handleMsg(Message msg) {
        Activity activity = getActivity();
        // Returning here once the activity is gone or finishing also ends the polling loop,
        // because no new message is queued.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            case SHOW_KEYBOARD:
                // When the keyboard is up, focus returns to the chosen field and any queued poll
                // is dropped; otherwise the check repeats in 50 ms.
                if (KeyboardUtils.isKeyboardShowing(contentView)) {
                    restoreFocus();
                    handler.removeMessages(SHOW_KEYBOARD);
                } else {
                    handler.sendEmptyMessageDelayed(SHOW_KEYBOARD, 50);
                }
                break;
        }
    }

    private void initProtocolText() {

        // The clickable spans cover characters 7–13 and 14–20 of this resource string, and the
        // underlines sit one character inside each (8–12 and 15–19). These offsets must be kept in
        // step with the string's text.
        String protocolString = protocolView.getResources().getString(R.string.account_protocol_and_privacy);
        SpannableStringBuilder style = new SpannableStringBuilder(protocolString);
        TouchableSpan userProtocolSpan = new TouchableSpan("", new TouchableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(String text) {
                openUserProtocol();
            }
        }, getResources().getColor(R.color.c9), getResources().getColor(R.color.c9_pressed));

        TouchableSpan policySpan = new TouchableSpan("", new TouchableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(String text) {
                openPrivacyPolicy();
            }
        }, getResources().getColor(R.color.c9), getResources().getColor(R.color.c9_pressed));

        UnderlineSpan underlineSpanProtocol = new UnderlineSpan();
        UnderlineSpan underlineSpanPolicy = new UnderlineSpan();

        style.setSpan(userProtocolSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policySpan, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(underlineSpanProtocol, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(underlineSpanPolicy, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The movement method is set so that taps inside the text reach the touchable spans.
        protocolView.setMovementMethod(new LinkTouchMovementMethod());

        protocolView.setText(style);
    }

    private void openUserProtocol() {
        // Routes to an in-app page with the user agreement title, with pull-to-refresh, the title
        // divider and the progress bar turned off.
        SmartRouter.buildRoute(getActivity(),"//user_protocol")
                .withParam("url", "https://docs.example/licence.html")
                .withParam("title", getResources().getString(R.string.user_agreement_title))
                .withParam("uri_host", "user_protocol")
                .withParam("extra_show_right_icon",true)
                .withParam("show_title_divider", false)
                .withParam("enable_pull_refresh",false)
                .withParam("bundle_hide_progressbar",true)
                .open();
    }

    private void openPrivacyPolicy() {
        // Uses the same route options as openUserProtocol but with the privacy policy title and
        // host.
        SmartRouter.buildRoute(getActivity(),"//privacy_policy")
                .withParam("url", "https://docs.example/privacy/index.html")
                .withParam("title", getResources().getString(R.string.privacy_policy_title))
                .withParam("uri_host", "privacy_policy")
                .withParam("extra_show_right_icon",true)
                .withParam("show_title_divider", false)
                .withParam("enable_pull_refresh",false)
                .withParam("bundle_hide_progressbar",true)
                .open();
    }

    private void restoreFocus() {
        // Focusability is switched back on because touchListener turned it off for both fields. In
        // touch mode, requestFocus on a field that is not focusable in touch mode would not take
        // focus.
        mobileNumEdit.setFocusableInTouchMode(true);
        authCodeEdit.setFocusableInTouchMode(true);
        if (focusTarget == MOBILE_NUM_FOCUS) {
            mobileNumEdit.requestFocus();
        } else if (focusTarget == AUTH_CODE_FOCUS) {
            authCodeEdit.requestFocus();
        }
    }

    /**
     * On ACTION_DOWN it records which field was touched and gives hiddenEdit the matching input
     * type (phone or number) and focus. It then stops the real fields from taking focus, hides the
     * logo, opens the keyboard if needed and starts the 50 ms poll. Returning false lets the
     * touched field still process the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.edt_mobile_num) {
                    focusTarget = MOBILE_NUM_FOCUS;
                    hiddenEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (v.getId() == R.id.edt_auth_code) {
                    focusTarget = AUTH_CODE_FOCUS;
                    hiddenEdit.setInputType(InputType.TYPE_CLASS_NUMBER); //输入类型为数字
                }

                hiddenEdit.requestFocus();
                handler.sendEmptyMessageDelayed(SHOW_KEYBOARD, 50);
                mobileNumEdit.setFocusableInTouchMode(false);
                authCodeEdit.setFocusableInTouchMode(false);
                hideLogoAnimated();
                if (!KeyboardUtils.isKeyboardShowing(contentView)) {
                    KeyboardUtils.toggleKeyboard(getActivity());
                }

                // After 500 ms it attaches a layout listener that shows the logo again once the
                // keyboard closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        observeKeyboard(contentView, confirmButton);
                    }
                }, 500);
            }
            return false;
        }
    };

    private void hideLogoAnimated() {
        // Does nothing while the logo is already hidden, so repeated touches do not restart the
        // animation. The view is set to GONE right after the scale-down starts.
        if (!UIUtils.isViewVisible(logoView)) {
            return;
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(logoView, scaleX, scaleY);

        animator.setDuration(500);
        animator.start();
        UIUtils.setViewVisibility(logoView, View.GONE);
    }

    private boolean showLogoAnimated() {
        // Returns false when the logo is already visible. Otherwise it makes the logo visible,
        // scales it up from zero over 500 ms and returns true.
        if (!UIUtils.isViewVisible(logoView)) {
            UIUtils.setViewVisibility(logoView, View.VISIBLE);
        } else {
            return false;
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(logoView, scaleX, scaleY);

        animator.setDuration(500);
        animator.start();

        return true;
    }

    /**
     * Each call adds a fresh listener to the root's view tree, and that listener stays registered
     * until it sees the keyboard closed.
     */
    public void observeKeyboard(final View rootView, final View child) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r는 현재 화면이 보이는 크기를 측정함 (r.left, r.right, r.top, r.bottom)
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight(); //전체크기
                int keypadHeight = screenHeight - r.bottom; //전체크기 - 노출크기 = 키보드 길이

                // 키보드가 닫힌 것으로 보고 로고를 다시 보여준다
                if (keypadHeight <= 150) {
                    // The listener removes itself before restoring the logo. For example, a 1920
                    // px root with the visible frame ending at 1800 gives 120, so the logo is
                    // shown.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showLogoAnimated();
                }
            }
        });
    }
}
