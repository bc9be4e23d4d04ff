/*
 * Drives the SMS-code login screen: it checks a phone number, requests a verification code through
 * apiClient, and starts a resend countdown once a send succeeds. A send that fails with a captcha
 * demand opens a captcha dialog, and its answer re-runs the same send with the captcha attached.
 * The isFirstSend flag is shared between the send path and its callbacks and picks both the
 * request type and the "send"/"resend" log label. Login input is checked locally and then handed
 * to the base presenter, whose outcome comes back through onLoginSuccess, onLoginError and
 * onAccountRefresh. onDestroy cancels the pending send callback and stops the countdown.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.activity.mobile.MobileAccountApi;
import com.ss.android.account.bus.event.FragmentEvent;
import com.ss.android.account.bus.event.StringPairEvent;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.CountdownTimer;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.config.AccountInfoProvider;
import com.ss.android.account.v2.request.SafeCallback;
import com.ss.android.account.v2.view.MobileLoginView;
import com.ss.android.account.v2.view.PasswordLoginFragment;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;

public class MobileSmsPresenter extends AccountPresenter<MobileLoginView> {
    /**
     * Stays true until the first successful send, because only handleSuccess clears it; a failed
     * or captcha-blocked first attempt is therefore still logged and requested as a first send
     * when retried.
     */
    private boolean isFirstSend = true;
    /**
     * Created once per presenter; its ticks reach the view only while a view is attached.
     */
    private CountdownTimer countdownTimer;
    /**
     * Holds the callback of the latest send so releaseCallback can cancel it; each new send
     * overwrites the reference, so only the most recent request is cancelled on release.
     */
    private SafeCallback<Void> sendCallback;
    /**
     * Resolved at construction and read only by resolveAccountText.
     */
    private AccountInfoProvider accountService = ServiceManager.getService(AccountService.class).getAccountConfig();

    public MobileSmsPresenter(Context context) {
        super(context);
        countdownTimer = new CountdownTimer(context, new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(int seconds) {
                if (hasMvpView()) {
                    getMvpView().updateResendCountdown(seconds);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        // Auto-send needs both the flag and a valid number in the arguments; a null bundle or
        // missing flag skips it, and an invalid number is dropped without showing an error,
        // because sendCode is never reached.
        boolean autoSendCode = arguments != null && arguments.getBoolean("extra_auto_send_code");
        if (autoSendCode) {
            String mobileNumber = arguments.getString("extra_mobile_num");
            if (AccountUtils.isValidPhoneNumber(mobileNumber)) {
                sendCode(mobileNumber);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down both pieces of async state this presenter owns: the pending send callback and
        // the resend countdown.
        releaseCallback();
        countdownTimer.stop();
        if (hasMvpView()) {
            getMvpView().hideLoading();
        }
    }

    /**
     * With a password, the user is routed to a PasswordLoginFragment that carries the number and
     * account info under the same extra keys this presenter reads; otherwise a bare
     * StringPairEvent is posted for bus listeners.
     */
    public void dispatchLoginEvent(String phoneNumber, boolean hasPassword, String accountInfo) {
        if (hasPassword) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_mobile_num", phoneNumber);
            bundle.putString("extra_tt_login_sdk_account_info", accountInfo);
            BusProvider.post(new FragmentEvent(PasswordLoginFragment.newInstance(bundle)));
        } else {
            BusProvider.post(new StringPairEvent());
        }
    }

    public void sendCode(String phone) {
        sendVerificationCode(phone, null);
    }

    private void sendVerificationCode(final String phoneNumber, final String captcha) {
        // Captured up front and used only by the invalid-number log; the callbacks below read the
        // field itself when the reply arrives.
        final boolean firstSend = isFirstSend;
        // An invalid number sends nothing; the failure is logged and shown only while a view is
        // attached.
        if (!AccountUtils.isValidPhoneNumber(phoneNumber)) {
            if (hasMvpView()) {
                AccountEventLogger.logSendVerification(0, firstSend ? "send" : "resend");
                getMvpView().showMobileNumError();
            }
        } else {
            if (hasMvpView()) {
                getMvpView().showLoading();
            }
            // Built fresh for each send, so a captcha retry gets its own callback with the same
            // phone number captured.
            sendCallback = new SafeCallback<Void>() {
                @Override
                public void handleSuccess(Void data) {
                    // Example: the first success logs "send" and clears the flag, so every later
                    // send logs "resend" and requests type 25 instead of 24.
                    AccountEventLogger.logSendVerification(1, isFirstSend ? "send" : "resend");
                    if (isFirstSend) {
                        isFirstSend = false;
                    }
                    countdownTimer.start();
                    if (hasMvpView()) {
                        getMvpView().hideLoading();
                        getMvpView().dismissDialog();
                    }

                }

                @Override
                public void handleError(int errCode, String errMsg, Object rawData) {
                    AccountEventLogger.logSendVerification(0, isFirstSend ? "send" : "resend");
                    if (hasMvpView()) {
                        getMvpView().hideLoading();
                    }
                    // In the captcha case rawData is cast to ErrorResult, and the dialog's answer
                    // re-enters sendVerificationCode with the same number plus the captcha code.
                    if (CaptchaHelper.shouldShowCaptcha(errCode, rawData)) {
                        final MobileAccountApi.ErrorResult errorResult = (MobileAccountApi.ErrorResult) rawData;

                        if (hasMvpView()) {
                            getMvpView().showDialog(errorResult.captcha, errMsg, errorResult.captchaType, new CaptchaHelper.CaptchaCallback() {
                                @Override
                                public void onCaptchaResult(String captchaCode) {
                                    sendVerificationCode(phoneNumber, captchaCode);
                                }
                            });
                        }

                    } else {
                        // Any other error closes an open captcha dialog and shows the server
                        // message.
                        if (hasMvpView()) {
                            getMvpView().dismissDialog();
                            getMvpView().showErrorMessage(errMsg);
                        }
                    }
                }
            };
            // the request type differs between the first send and a resend
            apiClient.sendMobileCode(
                    phoneNumber,
                    captcha,
                    isFirstSend ? 24 : 25,
                    sendCallback
            );
        }

    }


    /**
     * Public entry point; the first attempt carries no captcha.
     */
    public void loginWithCode(String phoneNumber, String authCode) {
        submitCodeLogin(phoneNumber, authCode, null);
    }

    /**
     * Checks run in order (empty number, invalid number, empty code, invalid code); the first
     * failure logs a confirm click of 0 and shows its error only if a view is attached.
     */
    private void submitCodeLogin(final String phoneNumber, String code, final String captchaCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                getMvpView().showMobileNumError();
            }
        } else if (!AccountUtils.isValidPhoneNumber(phoneNumber)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                getMvpView().showMobileNumError();
            }
        } else if (TextUtils.isEmpty(code)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                getMvpView().showAuthCodeError(getContext().getString(R.string.account_auth_code_error));
            }
        } else if (!AccountUtils.isValidVerifyCode(code)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                getMvpView().showAuthCodeError(getContext().getString(R.string.account_auth_code_error));
            }
        } else {
            AccountEventLogger.logClickConfirm(1);
            // The SMS code is passed as the second argument of the base class's
            // performPasswordLogin, together with any captcha.
            super.performPasswordLogin(phoneNumber, code, captchaCode);
        }
    }

    /**
     * Runs the base release first, then cancels and nulls the send callback, so a repeated release
     * does nothing more.
     */
    @Override
    public void releaseCallback() {
        super.releaseCallback();
        if (sendCallback != null) {
            sendCallback.cancel();
            sendCallback = null;
        }
    }


    /**
     * Logs per platform: only weixin, qzone_sns and sina_weibo also log an auth click with
     * position and source, and unknown names are just passed on. A null selectedPlatform throws
     * NullPointerException at the string switch.
     */
    @Override
    public void onPlatformSelected(String selectedPlatform) {
        // 上报log
        switch (selectedPlatform) {
            case "weixin":
                reportEvent("mobile_login_click_weixin");
                AccountEventLogger.logAuthLoginClick(position, "weixin", "auth", source);
                break;
            case "qzone_sns":
                reportEvent("mobile_login_click_qq");
                AccountEventLogger.logAuthLoginClick(position, "qq", "auth", source);
                break;
            case "sina_weibo":
                reportEvent("mobile_login_click_sinaweibo");
                AccountEventLogger.logAuthLoginClick(position, "weibo", "auth", source);
                break;
            case "qq_weibo":
                reportEvent("mobile_login_click_qqweibo");
                break;
            case "renren_sns":
                reportEvent("mobile_login_click_renren");
                break;
            case "telecom":
                reportEvent("mobile_login_click_telecom");
                break;
            case "flyme":
                reportEvent("mobile_login_flyme");
                break;
            case "xiaomi":
                reportEvent("mobile_login_click_telecom");

                break;
            case "huawei":
                reportEvent("mobile_login_huawei");
                break;
            default:
                break;
        }
        // Weixin without the app installed stops here with an error; every other platform is
        // delegated to the base class.
        if ("weixin".equals(selectedPlatform) &&
                !SocialLoginHelper.isWeixinInstalled(getContext())) {
            if (hasMvpView()) {
                getMvpView().showErrorMessage(getContext().getString(R.string.toast_weixin_not_install));
            }
        } else {
            super.onPlatformSelected(selectedPlatform);
        }
    }

    @Override
    public void onAccountRefresh(boolean success, int error) {
        super.onAccountRefresh(success, error);
        // Success reports the login result with true; failure records the login entry again.
        if (success) {
            reportLoginResult(true);
        } else {
            trackLoginEntry();
        }
    }

    @Override
    protected void onLoginSuccess(String platform, UserInfo2 userInfo) {
        // The success toast is skipped only for the "article_detail_pgc_like" source; an empty or
        // null source still shows it.
        if (TextUtils.isEmpty(source) ||
                (!source.equals("article_detail_pgc_like"))) {
            ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.account_login_success));
        }

        // quickLogin chooses both the event name and the "quick"/"auth" label.
        reportEvent(quickLogin ?
                "quick_login_success" :
                "mobile_login_success");
        AccountEventLogger.logAuthLoginSucceed("mobile", quickLogin ? "quick" : "auth");

    }

    @Override
    protected void onLoginError(final String phoneNumber, int err, String errMsg, Object rawData) {
        AccountEventLogger.logAuthLoginFail("mobile", quickLogin ? "quick" : "auth");

        // Codes 1202 and 1203 are shown on the auth-code field and close any captcha dialog.
        if (err == 1202 || err == 1203) {
            if (hasMvpView()) {
                getMvpView().showAuthCodeError(errMsg);
                getMvpView().dismissDialog();
            }
        } else if (CaptchaHelper.shouldShowCaptcha(err, rawData)) {
            final MobileAccountApi.ErrorResult errorResult = (MobileAccountApi.ErrorResult) rawData;

            if (hasMvpView()) {
                getMvpView().showDialog(errorResult.captcha, errMsg, errorResult.captchaType, new CaptchaHelper.CaptchaCallback() {
                    @Override
                    public void onCaptchaResult(String captchaCode) {
                        sendVerificationCode(phoneNumber, captchaCode);
                    }
                });
            }

        } else {
            if (hasMvpView()) {
                getMvpView().showErrorMessage(errMsg);
                getMvpView().dismissDialog();
            }
        }
    }

    /**
     * Looks the key up in the session values of the account config captured at construction.
     */
    public String resolveAccountText(String key) {
        return accountService.getSessionValue(key);
    }
}
