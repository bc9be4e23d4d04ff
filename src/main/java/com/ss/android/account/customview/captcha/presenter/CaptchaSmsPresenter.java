/*
 * Sends an SMS verification code for a given number and scenario, showing loading in a
 * MobileInputView and reporting the outcome to the caller's ResponseCallback. When the server
 * answers with a locked-account error that asks for a captcha, it shows the captcha dialog and
 * sends again with the captcha and the same number, scenario and notify flag. Only the latest
 * request is held, and cancelRequest cancels that one.
 */
package com.ss.android.account.customview.captcha.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.activity.mobile.MobileAccountApi.ErrorResult;
import com.ss.android.account.customview.dialog.CaptchaHelper;
import com.ss.android.account.customview.dialog.MobileInputView;
import com.ss.android.account.v2.request.AccountApiClient;
import com.ss.android.account.v2.request.ResponseCallback;
import com.ss.android.account.v2.request.SafeCallback;

/**
 * 验证码sms发送的逻辑Presenter:
 * 1. 展示验证码输入框，并转发验证码
 */
public class CaptchaSmsPresenter extends AbsMvpPresenter<MobileInputView> {

    private AccountApiClient accountApi;

    /**
     * Overwritten on every send, including captcha retries.
     */
    private SafeCallback<Void> requestCallback;

    public CaptchaSmsPresenter(Context context) {
        super(context);
        accountApi = new AccountApiClient(context);
    }

    public void cancelRequest() {
        if (requestCallback != null) {
            requestCallback.cancel();
            requestCallback = null;
        }
    }

    /**
     * Does nothing on creation; sending starts only through sendCode.
     */
    @Override
    public void onCreate(Bundle outState, Bundle savedState) {
    }


    public void sendCode(String mobile, int scenario, boolean notifyUser,
                         final ResponseCallback<Void> callback) {
        // Every sendCode call starts without a captcha.
        doSendCode(mobile, null, scenario, notifyUser, callback);
    }

    private void doSendCode(final String mobile, final String captcha, final int scenario,
                            final boolean notifyUser, final ResponseCallback<Void> callback) {
        if (hasMvpView()) {
            getMvpView().showLoading();
        }
        requestCallback = new SafeCallback<Void>() {
            @Override
            public void handleSuccess(Void data) {
                if (hasMvpView()) {
                    getMvpView().hideLoading();
                    getMvpView().dismissDialog();
                }
                if (callback != null) { // 代理回调
                    callback.onSuccess(data);
                }
            }

            @Override
            public void handleError(int errorCode, String errorMessage, Object extra) {
                if (hasMvpView()) {
                    getMvpView().hideLoading();
                }
                // Captcha-required errors are not passed to callback; the dialog is shown and the
                // send is retried instead.
                if (CaptchaHelper.shouldShowCaptcha(errorCode, extra)) {
                    ErrorResult errorResult = (ErrorResult) extra;
                    if (hasMvpView()) {
                        getMvpView().showDialog(errorResult.captchaUrl, errorMessage, errorResult.scenario,
                                new CaptchaHelper.CaptchaCallback() {
                                    @Override
                                    public void onCaptchaResult(String captcha) {
                                        doSendCode(mobile, captcha, scenario, notifyUser, requestCallback);
                                    }
                                });
                    }
                } else {
                    // Any other error closes the dialog and hands the error to the caller.
                    if (hasMvpView()) {
                        getMvpView().dismissDialog();
                    }
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage, extra);
                    }
                }
            }
        };
        accountApi.sendMobileCodeFull(mobile, captcha, scenario, notifyUser, requestCallback);
    }
}
