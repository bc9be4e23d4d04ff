/*
 * Handles the first password-reset step: it prefills a phone number, checks the number the user
 * enters, and asks the server to send an SMS code. On success it posts a FragmentEvent carrying a
 * ResetPasswordFragment whose arguments hold the number under extra_mobile_num, the key
 * MobileAuthPresenter reads from its saved state. The single in-flight callback is kept so that
 * cancelRequest can drop it on destroy.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.bus.event.FragmentEvent;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.v2.request.AccountApiClient;
import com.ss.android.account.v2.request.SafeCallback;
import com.ss.android.account.v2.view.ResetPasswordFragment;
import com.ss.android.account.v2.view.RetrievePasswordView;
import com.ss.android.messagebus.BusProvider;

/**
 * 忘记密码，输入手机号码的业务
 */
public class MobileInputPresenter extends AbsMvpPresenter<RetrievePasswordView> {
    private AccountApiClient smsSender;
    private SafeCallback<Void> sendCallback;

    public MobileInputPresenter(Context context) {
        super(context);
        smsSender = new AccountApiClient(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args) {
        String mobileNum = savedInstanceState != null ? savedInstanceState.getString("extra_mobile_num") : null;
        if (TextUtils.isEmpty(mobileNum)) {
            // With no saved number, it falls back to AccountCallbackProxy's getAppName value; the
            // prefill happens only when the result is non-empty and a view is attached.
            mobileNum = AccountCallbackProxy.getInstance().getAppName();
        }
        if (!TextUtils.isEmpty(mobileNum) && hasMvpView()) {
            // 预填手机号到输入框
            getMvpView().fillMobileNum(mobileNum);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    public void cancelRequest() {
        if (sendCallback != null) {
            sendCallback.cancel();
            sendCallback = null;
        }
    }

    public void submitMobile(final String mobileNum) {
        // When the format check fails, next_error is logged only if a view is attached, and no
        // request is sent.
        if (!AccountUtils.isValidPhoneNumber(mobileNum)) { // 简单格式验证
            if (hasMvpView()) {
                AccountEventLogger.logPasswordRetrieve("next_error");
                getMvpView().showMobileError();
            }
            return;
        }

        if (hasMvpView()) {
            getMvpView().showProgress();
        }
        sendCallback = new SafeCallback<Void>() {
            @Override
            public void handleSuccess(Void data) {
                AccountEventLogger.logPasswordRetrieve("next");
                if (hasMvpView()) {
                    getMvpView().hideProgress();
                }
                Bundle args = new Bundle();
                args.putString("extra_mobile_num", mobileNum);
                // Navigation goes through the bus, so this presenter holds no reference to the
                // hosting screen.
                BusProvider.post(new FragmentEvent(ResetPasswordFragment.newInstance(args)));
            }

            @Override
            public void handleError(int error, String msg, Object data) {
               // Every error, including any captcha demand, is shown only as a toast; this step
               // has no captcha dialog.
               AccountEventLogger.logPasswordRetrieve("next_error");
               if (hasMvpView()) {
                   getMvpView().showToast(msg);
                   getMvpView().hideProgress();
               }
            }
        };

        // No captcha is sent, and 4 is the same argument MobileAuthPresenter uses when it resends.
        smsSender.sendMobileCode(mobileNum, null,
                4, sendCallback);
    }
}
