/*
 * Runs the phone-and-password login screen: submitPasswordLogin checks the number and password
 * locally, then passes them to the base presenter's performMobileLogin, whose outcome returns
 * through onLoginSuccess, onLoginError and onAccountRefresh. When the server demands a captcha,
 * the dialog's answer resubmits the login using the password carried in the ProfileResult payload
 * together with the entered captcha. Navigation to other account screens happens only by posting
 * events on BusProvider, and platform picks are logged before being delegated to the base class.
 * The class declares no fields, so it holds no request callbacks or timers of its own.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.activity.mobile.MobileAccountApi;
import com.ss.android.account.bus.event.FragmentEvent;
import com.ss.android.account.bus.event.StringPairEvent;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.account.v2.view.MobileLoginFragment;
import com.ss.android.account.v2.view.PasswordLoginView;
import com.ss.android.account.v2.view.RetrievePasswordFragment;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;

/**
 * Its onAccountRefresh and onPlatformSelected overrides serve the two listener interfaces it
 * declares.
 */
public class PasswordLoginPresenter extends AccountPresenter<PasswordLoginView> implements AccountRefreshListener, SocialLoginHelper.PlatformClickListener {

    public PasswordLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a loading indicator that may still be showing when the screen goes away.
        if (hasMvpView()) {
            getMvpView().hideLoading();
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);

    }


    /**
     * needPwd true opens MobileLoginFragment with the number under "extra_mobile_num"; false posts
     * a bare StringPairEvent.
     */
    public void openPasswordPage(String mobileNumber, boolean needPwd) {
        if (needPwd) {
            Bundle args = new Bundle();
            args.putString("extra_mobile_num", mobileNumber);
            BusProvider.post(new FragmentEvent(MobileLoginFragment.newInstance(args)));
        } else {
            BusProvider.post(new StringPairEvent());
        }
    }

    /**
     * Always opens RetrievePasswordFragment, prefilled with the number.
     */
    public void openMobileDialog(String mobileNumber) {
        Bundle args = new Bundle();
        args.putString("extra_mobile_num", mobileNumber);
        BusProvider.post(new FragmentEvent(RetrievePasswordFragment.newInstance(args)));
    }

    public void loginWithPassword(String phoneNumber, String pwd) {
        submitPasswordLogin(phoneNumber, pwd, null);
    }

    /**
     * Order: empty number, invalid number, empty password; the password is checked only for
     * emptiness and never for format. Each failure logs a confirm click of 0.
     */
    private void submitPasswordLogin(final String phoneNumber, String password, final String captchaCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                getMvpView().showMobileError();
            }
        } else if (!AccountUtils.isValidPhoneNumber(phoneNumber)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                getMvpView().showMobileError();
            }
        } else if (TextUtils.isEmpty(password)) {
            if (hasMvpView()) {
                AccountEventLogger.logClickConfirm(0);
                 getMvpView().showPasswordError(getContext().getString(R.string.account_password_error));
            }
        } else {
            AccountEventLogger.logClickConfirm(1);
            // Reached only when all checks pass; the captcha is null on the first attempt and set
            // on a captcha retry.
            super.performMobileLogin(phoneNumber, password, captchaCode);
        }
    }

    /**
     * Same flow as the SMS screen, but qq_weibo, renren_sns and telecom log "password_login_"
     * events, and platforms not listed are only passed on.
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
                reportEvent("password_login_click_qqweibo");
                break;
            case "renren_sns":
                reportEvent("password_login_click_renren");
                break;
            case "telecom":
                reportEvent("password_login_click_telecom");
                break;
            default:
                break;
        }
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
        if (success) {
            // Passes false to reportLoginResult, where the SMS presenter passes true.
            reportLoginResult(false);
        } else {
            trackLoginEntry();
        }
    }


    @Override
    protected void onLoginSuccess(String platform, UserInfo2 userInfo) {
        if (TextUtils.isEmpty(source) ||
                (!source.equals("article_detail_pgc_like"))) {
            ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.account_login_success));
        }
        // Closes a captcha dialog that may have led to this success.
        if (hasMvpView()) {
            getMvpView().dismissDialog();
        }
        reportEvent("password_login_success");
        AccountEventLogger.logAuthLoginSucceed("mobile", quickLogin ? "quick" : "auth");

    }

    @Override
    protected void onLoginError(final String phoneNumber, int err, String errMsg, Object rawData) {
        AccountEventLogger.logAuthLoginFail("mobile", quickLogin ? "quick" : "auth");

        // The instanceof check means the captcha path is taken only for a ProfileResult payload,
        // so the cast cannot throw ClassCastException; other payloads fall through to the error
        // mapping.
        if (CaptchaHelper.shouldShowCaptcha(err, rawData) && rawData instanceof MobileAccountApi.ProfileResult) {
            final MobileAccountApi.ProfileResult profileResult = (MobileAccountApi.ProfileResult) rawData;

            if (hasMvpView()) {
                getMvpView().showDialog(profileResult.captcha, errMsg, profileResult.captchaType, new CaptchaHelper.CaptchaCallback() {
                    @Override
                    public void onCaptchaResult(String captchaCode) {
                        // The retry uses the password stored in the payload, not a value re-read
                        // from the view.
                        submitPasswordLogin(phoneNumber, profileResult.password, captchaCode);
                    }
                });
            }
        } else {
            if (hasMvpView()) {
                // 1033 opens an error dialog, 1009 goes to the password field, 1008 opens the
                // no-account dialog, and anything else becomes a general message; the captcha
                // dialog is dismissed in every case.
                if(err == 1033){
                    getMvpView().showErrorDialog(errMsg);
                }else if(err == 1009){
                    getMvpView().showPasswordError(errMsg);
                }else if(err == 1008){
                    getMvpView().showNoAccountDialog();
                }else {
                    getMvpView().showErrorMessage(errMsg);
                }
                getMvpView().dismissDialog();
            }
        }
    }
}
