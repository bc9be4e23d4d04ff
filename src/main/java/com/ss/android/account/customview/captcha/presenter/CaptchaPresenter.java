/*
 * Drives an SMS code input dialog. It requests a verification code, runs a 60-tick resend
 * countdown, and submits a code together with a new password. When a request fails with a
 * locked-account error that asks for a captcha, it shows the captcha dialog and repeats a request
 * with the entered captcha. The setters (mode, needCaptcha, autoSend, mobile) have to be called
 * before onCreate, because onCreate either sends a code at once or only starts the countdown. Each
 * request keeps its SafeCallback in a field so releaseCallback can cancel it.
 */
package com.ss.android.account.customview.captcha.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.account.activity.mobile.MobileAccountApi.ErrorResult;
import com.ss.android.account.customview.dialog.AuthCodeInputView;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.CountdownTimer;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.request.UserInfoThread;
import com.ss.android.account.v2.presenter.AccountPresenter;
import com.ss.android.account.v2.request.ResponseCallback;
import com.ss.android.account.v2.request.SafeCallback;

/**
 * 验证码输入框逻辑Presenter:
 * 1. 发送验证码
 * 2. 展示验证码输入框，并转发验证码
 */
public class CaptchaPresenter extends AccountPresenter<AuthCodeInputView> {

    /**
     * Selects the SMS scenario in doSendCode, and when it is 13 makes getMobile return the mobile
     * platform key instead of the stored number.
     */
    private int mode;
    /**
     * Passed unchanged to both sendMobileCodeFull and changePassword.
     */
    private boolean needCaptcha;
    /**
     * Read only in onCreate.
     */
    private boolean autoSend;
    private String mobile;

    /**
     * CountdownTimer posts each tick through a main-looper Handler, so onTick can touch the view
     * directly.
     */
    private CountdownTimer countdown;

    private SafeCallback<Void> requestCallback;
    private SafeCallback<Void> resendCallback;
    private SafeCallback<Void> bindCallback;

    /**
     * Consumed at most once by onLoginSuccess or onLoginError and cleared afterwards, so the same
     * result is never delivered twice.
     */
    private ResponseCallback<UserInfoThread.UserInfo2> pendingCallback;

    public CaptchaPresenter(Context context) {
        super(context);
        countdown = new CountdownTimer(context, new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(int secondsLeft) {
                if (hasMvpView()) {
                    getMvpView().showResendCountdown(secondsLeft);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle outState, Bundle savedState) {
        super.onCreate(outState, savedState);
        // Without autoSend no request is made here, but the countdown still starts, so resend
        // stays held for its 60 ticks.
        if (autoSend) {
            requestSmsCode(false);
        } else {
            countdown.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the running countdown so no further ticks are posted toward a destroyed view.
        countdown.stop();
    }

    @Override
    public void releaseCallback() {
        // Cancels each outstanding request and drops its reference. Clearing pendingCallback stops
        // any later login result from being forwarded.
        if (requestCallback != null) {
            requestCallback.cancel();
            requestCallback = null;
        }
        if (resendCallback != null) {
            resendCallback.cancel();
            resendCallback = null;
        }
        if (bindCallback != null) {
            bindCallback.cancel();
            bindCallback = null;
        }
        pendingCallback = null;
    }

    @Override
    protected void onLoginSuccess(String socialPlatform, UserInfoThread.UserInfo2 userInfo) {
        if (hasMvpView()) {
            getMvpView().dismissDialog();
        }
        if (pendingCallback != null) {
            pendingCallback.onSuccess(userInfo);
            pendingCallback = null;
        }
    }

    @Override
    protected void onLoginError(String socialPlatform, int errorCode, String errorMessage, Object data) {
        // A locked-account error with captcha data keeps the dialog open. The captcha entered
        // there triggers a silent code resend through doSendCode, not a repeat of the login.
        if (CaptchaHelper.shouldShowCaptcha(errorCode, data)) {
            ErrorResult errorResult = (ErrorResult) data;
            if (hasMvpView()) {
                getMvpView().showDialog(errorResult.captchaUrl, errorMessage, errorResult.scenario,
                        new CaptchaHelper.CaptchaCallback() {
                            @Override
                            public void onCaptchaResult(String captcha) {
                                doSendCode(captcha, true);
                            }
                        });
            }
        } else {
            // Any other error closes the dialog and forwards the error once.
            if (hasMvpView()) {
                getMvpView().dismissDialog();
            }
            if (pendingCallback != null) {
                pendingCallback.onError(errorCode, errorMessage, data);
                pendingCallback = null;
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNeedCaptcha(boolean needCaptcha) {
        this.needCaptcha = needCaptcha;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        // Only the returned value changes in mode 13; doSendCode still sends the stored mobile
        // field.
        if (mode == 13) {
            return AccountPlatform.mobile.platformKey;
        }
        return mobile;
    }

    /**
     * silent skips the loading indicator and picks the alternate scenario number in doSendCode.
     */
    public void requestSmsCode(final boolean silent) {
        doSendCode(null, silent);
    }

    /**
     * Each call builds a fresh requestCallback and overwrites the previous reference, so
     * releaseCallback can cancel only the most recent send.
     */
    private void doSendCode(final String captcha, final boolean silent) {
        if (!silent && hasMvpView()) {
            getMvpView().showLoading();
        }

        requestCallback = new SafeCallback<Void>() {
            @Override
            public void handleSuccess(Void data) {
                // The countdown restarts on every successful send, because startTimer cancels a
                // running timer first and resets the count to 60.
                countdown.start();
                if (hasMvpView()) {
                    getMvpView().hideLoading();
                    getMvpView().dismissDialog();
                }
            }

            @Override
            public void handleError(int errorCode, String errorMessage, Object extra) {
                if (hasMvpView()) {
                    getMvpView().hideLoading();
                }
                // The retry keeps the caller's silent flag and goes through doSendCode again,
                // which replaces requestCallback.
                if (CaptchaHelper.shouldShowCaptcha(errorCode, extra)) {
                    ErrorResult errorResult = (ErrorResult) extra;
                    if (hasMvpView()) {
                        getMvpView().showDialog(errorResult.captchaUrl, errorMessage, errorResult.scenario,
                                new CaptchaHelper.CaptchaCallback() {
                                    @Override
                                    public void onCaptchaResult(String captcha) {
                                        doSendCode(captcha, silent);
                                    }
                                });
                    }
                } else {
                    // Any error that does not need a captcha closes the dialog and shows the
                    // server message.
                    if (hasMvpView()) {
                        getMvpView().dismissDialog();
                        getMvpView().showErrorMessage(errorMessage);
                    }
                }
            }
        };
        // 按 mode 选择短信场景，silent 时使用对应的另一场景
        int scenario = 24;
        // Example: mode 8 gives scenario 8, or 9 when silent; mode 13 gives 13 or 14; mode 24
        // gives 24 or 25. Any other mode keeps 24 whether silent or not.
        switch (mode) {
            case 8:
                scenario = silent ? 9 : 8;
                break;
            case 13:
                scenario = silent ? 14 : 13;
                break;
            case 24:
                scenario = silent ? 25 : 24;
                break;
        }
        apiClient.sendMobileCodeFull(mobile, captcha, scenario, needCaptcha, requestCallback);
    }

    /**
     * The first attempt always goes without a captcha; a captcha is added only on retries inside
     * doLogin.
     */
    public void login(String mobile, String code, String password, ResponseCallback<Void> callback) {
        doLogin(mobile, code, password, null, callback);
    }

    private void doLogin(final String mobile, final String code, final String password,
                         final String captcha, final ResponseCallback<Void> callback) {
        // 密码不能为空
        if (TextUtils.isEmpty(password)) {
            // Validation checks the password first, then the code. A failing check only flags the
            // view and returns, so callback receives nothing for local input errors.
            if (hasMvpView()) {
                getMvpView().showPasswordError();
            }
            return;
        }
        // The code must be non-null and at least 4 characters long, with no check on its content.
        if (!AccountUtils.isValidVerifyCode(code)) {
            if (hasMvpView()) {
                getMvpView().showInputError();
            }
            return;
        }
        if (hasMvpView()) {
            getMvpView().showLoading();
        }

        // Replaced on every attempt, including captcha retries, so releaseCallback cancels only
        // the latest one.
        bindCallback = new SafeCallback<Void>() {
            @Override
            public void handleSuccess(Void data) {
                if (hasMvpView()) {
                    getMvpView().hideLoading();
                    getMvpView().dismissDialog();
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void handleError(int errorCode, String errorMessage, Object extra) {
                if (hasMvpView()) {
                    getMvpView().hideLoading();
                }
                // A captcha retry reruns the whole doLogin with the same arguments plus the
                // captcha, so both input checks run again.
                if (CaptchaHelper.shouldShowCaptcha(errorCode, extra)) {
                    ErrorResult errorResult = (ErrorResult) extra;
                    if (hasMvpView()) {
                        getMvpView().showDialog(errorResult.captchaUrl, errorMessage, errorResult.scenario,
                                new CaptchaHelper.CaptchaCallback() {
                                    @Override
                                    public void onCaptchaResult(String captcha) {
                                        doLogin(mobile, code, password, captcha, callback);
                                    }
                                });
                    }
                } else {
                    if (hasMvpView()) {
                        getMvpView().dismissDialog();
                    }
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage, extra);
                    }
                }
            }
        };
        // captcha is null on the first attempt and holds the dialog's text on retries.
        apiClient.changePassword(mobile, code, password, captcha, needCaptcha, bindCallback);
    }

}
