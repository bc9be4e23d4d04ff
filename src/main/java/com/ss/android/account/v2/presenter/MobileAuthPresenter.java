/*
 * Drives the verification step of password reset: it sends an SMS code to the stored mobile
 * number, then submits that code with a new password. A countdown timer pushes the resend seconds
 * to the view on each tick. Each request stores its SafeCallback in a field so that cancelPending
 * can cancel it when the presenter is destroyed. When the server asks for a captcha, the callback
 * shows a dialog, and the answer re-issues the same request with the captcha. A successful submit
 * hands the returned user info to SpipeData and posts finish and login-status events on the bus.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.mobile.MobileAccountApi.ErrorResult;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.CountdownTimer;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.account.v2.request.AccountApiClient;
import com.ss.android.account.v2.request.SafeCallback;
import com.ss.android.account.v2.view.ResetPasswordView;
import com.ss.android.messagebus.BusProvider;

/**
 * 忘记密码，验证流程
 */
public class MobileAuthPresenter extends AbsMvpPresenter<ResetPasswordView> {
    private AccountApiClient userService;
    /**
     * Started in onCreate and again after each successful resend, and stopped in onDestroy.
     */
    private CountdownTimer captchaManager;

    /**
     * Set only in onCreate from the saved-state key extra_mobile_num, and empty when there is no
     * saved state; both requests send this value.
     */
    private String mobileNumber;

    /**
     * The latest in-flight callbacks, kept so cancelPending can cancel them; each new request
     * replaces the field.
     */
    private SafeCallback<Void> authCallback;
    private SafeCallback<UserInfo2> submitCallback;

    public MobileAuthPresenter(Context context) {
        super(context);
        userService = new AccountApiClient(getContext());
        captchaManager = new CountdownTimer(context, new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(int seconds) {
                // Ticks can arrive after the view has detached, so the update is guarded.
                if (hasMvpView()) {
                    getMvpView().updateResendTimer(seconds);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args) {
        mobileNumber = savedInstanceState == null ?
                "" :
                savedInstanceState.getString("extra_mobile_num");
        // The countdown runs from creation, before any sendAuthCode call.
        captchaManager.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending callbacks are cancelled first so that no late network result reaches the view
        // after teardown.
        cancelPending();
        captchaManager.stop();
        if (hasMvpView()) {
            getMvpView().hideProgress();
        }
    }

    public void sendAuthCode(boolean retry) {
        requestAuthCode(null, retry);
    }

    /**
     * The captcha is null on a first attempt and carries the user's answer on a captcha round;
     * isRetry is only passed along into that round.
     */
    private void requestAuthCode(String captcha, final boolean isRetry) {
        if (hasMvpView()) {
            getMvpView().showProgress();
        }

        authCallback = new SafeCallback<Void>() {
            @Override
            public void handleSuccess(Void data) {
                captchaManager.start();
                if (hasMvpView()) {
                    getMvpView().hideProgress();
                    getMvpView().dismissDialog();
                }
            }

            @Override
            public void handleError(int error, String msg, Object data) {

                if (hasMvpView()) {
                    getMvpView().hideProgress();
                }

                // The cast below assumes that data is an ErrorResult whenever shouldShowCaptcha
                // returns true.
                if (CaptchaHelper.shouldShowCaptcha(error, data)) {
                    ErrorResult errorResult = (ErrorResult) data;
                    if (hasMvpView()) {
                        getMvpView().showDialog(errorResult.captcha, msg, errorResult.scenario,
                                new CaptchaHelper.CaptchaCallback() {
                                    @Override
                                    public void onCaptchaResult(String value) {
                                        // The answer re-enters requestAuthCode, which shows
                                        // progress again and builds a fresh callback, so captcha
                                        // rounds repeat as long as the server keeps asking.
                                        requestAuthCode(value, isRetry);
                                    }
                                });
                    }
                } else {
                    if (hasMvpView()) {
                        getMvpView().dismissDialog();
                        getMvpView().showToast(msg);
                    }
                }
            }
        };

        // Passes the same argument 4 as MobileInputPresenter.submitMobile.
        userService.sendMobileCode(mobileNumber,
                captcha,
                4,
                authCallback);

    }

    public void submitCredentials(String authCode, String password) {
        submitAuth(authCode, password, null);
    }

    /**
     * Checks the code first, then the password; the first failure logs submit_error, marks that
     * field and returns without any network call.
     */
    public void submitAuth(final String authCode, final String password, String captcha) {
        if (!AccountUtils.isValidVerifyCode(authCode)) { // 校验输入的验证码
            AccountEventLogger.logPasswordRetrieve("submit_error");
            if (hasMvpView()) {
                getMvpView().showAuthCodeError(getContext().getString(
                        R.string.account_auth_code_error));
            }
            return;
        }

        // 密码是否为空的验证
        if (!AccountUtils.isNotEmpty(password)) {
            AccountEventLogger.logPasswordRetrieve("submit_error");
            if (hasMvpView()) {
                getMvpView().showPasswordError(getContext().getString(
                        R.string.account_password_error));
            }
            return;
        }

        // 提交数据
        if (hasMvpView()) {
            getMvpView().showProgress();
        }
        submitCallback = new SafeCallback<UserInfo2>() {

            @Override
            public void handleSuccess(UserInfo2 data) {
                AccountEventLogger.logPasswordRetrieve("submit");
                if (hasMvpView()) {
                    getMvpView().hideProgress();
                    getMvpView().showMessageRes(R.drawable.doneicon_popup_textpage,
                            R.string.change_password_success);
                }

                // On success the order is: redirect handling with the number, then user info
                // handed to SpipeData as message 1001 on this presenter's handler, then logging,
                // then FinishEvent(true) and LoginStatusEvent.
                AccountCallbackProxy.getInstance().handleRedirectUrl(mobileNumber);
                SpipeData.getInstance().handleUserInfo(Message.obtain(getHandler(), 1001, data));

                AccountEventLogger.logAuthLoginSucceed("mobile", "auth");
                BusProvider.post(new FinishEvent(true));
                BusProvider.post(new LoginStatusEvent());
            }

            @Override
            public void handleError(int error, String msg, Object data) {
                AccountEventLogger.logPasswordRetrieve("submit_error");
                if (hasMvpView()) {
                    getMvpView().hideProgress();
                }

                if (CaptchaHelper.shouldShowCaptcha(error, data)) {
                    ErrorResult result = (ErrorResult) data;
                    if (hasMvpView()) {
                        getMvpView().showDialog(result.captcha, msg, result.scenario,
                                new CaptchaHelper.CaptchaCallback() {
                                    @Override
                                    public void onCaptchaResult(String value) {
                                        // Resubmits with the same code and password, now carrying
                                        // the captcha answer.
                                        submitAuth(authCode, password, value);
                                    }
                                });
                    }
                } else {
                    if (hasMvpView()) {
                        getMvpView().dismissDialog();
                        // Error 1012 is shown under the password field, 1202 and 1203 under the
                        // code field, and any other error as a toast.
                        if (1012 == error) {
                            getMvpView().showPasswordError(msg);
                        } else if (1202 == error || 1203 == error) {
                            getMvpView().showAuthCodeError(msg);
                        } else {
                            getMvpView().showToast(msg);
                        }
                    }
                }
            }
        };

        userService.signUpByMobile(mobileNumber, authCode, password, captcha, submitCallback);
    }

    /**
     * Nulls each field after cancelling it, so repeated calls are no-ops; onDestroy calls it too.
     */
    public void cancelPending() {
        if (authCallback != null) {
            authCallback.cancel();
            authCallback = null;
        }
        if (submitCallback != null) {
            submitCallback.cancel();
            submitCallback = null;
        }
    }
}
