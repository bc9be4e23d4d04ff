/*
 * Shows and updates the captcha dialog fragment on a FragmentActivity, and decides from a
 * request's error whether a captcha is needed. showCaptcha adds a single dialog tagged "captcha"
 * and routes submitted text to a CaptchaCallback. If a fragment with that tag is already present,
 * it only refreshes the image and message. Asking for a new captcha inside the dialog fetches a
 * fresh auth URL through AccountApiClient and pushes it into the open dialog through
 * submitCaptcha, and dismissCaptcha closes the dialog and cancels that fetch.
 */
package com.ss.android.account.customview.dialog;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ss.android.account.R;
import com.ss.android.account.activity.mobile.MobileAccountApi.ErrorResult;
import com.ss.android.account.activity.mobile.MobileInputHelper.CaptchaDialogFragment;
import com.ss.android.account.v2.request.AccountApiClient;
import com.ss.android.account.v2.request.SafeCallback;
import com.ss.android.common.util.ToastUtils;

/**
 * 验证码辅助类
 */
public class CaptchaHelper {

    private FragmentActivity activity;

    // 验证码弹出框
    private CaptchaDialogFragment captchaDialog;
    // 用来请求验证码
    private AccountApiClient accountApi;
    /**
     * Holds the pending captcha-refresh request so dismissCaptcha can cancel it; each refresh
     * replaces it.
     */
    private SafeCallback<String> verifyCallback;

    public CaptchaHelper(FragmentActivity activity) {
        this.activity = activity;
        accountApi = new AccountApiClient(activity);
    }

    /**
     * 判断是否应该显示验证码
     */
    public static boolean shouldShowCaptcha(int errorCode, Object extra) {
        // All three conditions must hold: a locked-account code, an ErrorResult extra, and that
        // result saying it needs a captcha. The instanceof check is also what makes the callers'
        // cast to ErrorResult valid.
        return AccountApiClient.isAccountLockedCode(errorCode)
                && extra instanceof ErrorResult
                && ((ErrorResult) extra).needsCaptcha();
    }

    /**
     * 弹出验证码对话框
     */
    public void showCaptcha(final String authUrl, String errMsg, final int scenario,
                            final CaptchaCallback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // 避免重复添加
        if (fm.findFragmentByTag("captcha") == null) {
            // Created only when no "captcha" fragment is attached; with one already shown, the
            // call falls through to submitCaptcha, so the new callback is not installed.
            captchaDialog = CaptchaDialogFragment
                    .newInstance(authUrl, scenario, new CaptchaDialogFragment.CaptchaCallback() {
                        @Override
                        public void onSubmitCaptcha(String captcha, int scenario) {
                            if (callback != null) {
                                callback.onCaptchaResult(captcha);
                            }
                        }

                        @Override
                        public void onChangeCaptcha() {
                            // The refresh uses the scenario passed to showCaptcha.
                            sendCaptchaRequest(scenario);
                        }
                    });
            captchaDialog.show(activity.getSupportFragmentManager(), "captcha");
        } else {
            submitCaptcha(authUrl, errMsg);
        }
    }

    /**
     * 取消验证码对话框
     */
    public void dismissCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
        if (verifyCallback != null) {
            verifyCallback.cancel();
            verifyCallback = null;
        }
    }

    /**
     * 如果已经使用了验证码输入框，调用这个方法来更新验证码图片和错误信息
     */
    public void submitCaptcha(String authUrl, String errMsg) {
        // Updates only when this helper created the dialog and a fragment with the tag is still
        // attached; otherwise nothing happens.
        if (captchaDialog != null && activity.getSupportFragmentManager()
                .findFragmentByTag("captcha") != null) {
            captchaDialog.showCaptcha(authUrl, errMsg);
        }
    }

    private void sendCaptchaRequest(final int scenario) {
        verifyCallback = new SafeCallback<String>() {
            @Override
            public void handleSuccess(String data) {
                // The success data is shown as the new captcha image URL, with an empty error
                // message.
                submitCaptchaText(data);
            }

            @Override
            public void handleError(int code, String message, Object extra) {
                ErrorResult errorResult = (ErrorResult) extra;
                // On error, a captcha URL carried by the error is shown, and the message toast
                // appears whenever the activity is not finishing.
                if (errorResult.needsCaptcha()) {
                    submitCaptcha(errorResult.captchaUrl, message);
                }
                if (!activity.isFinishing()) {
                    ToastUtils.showToast(activity, message, activity.getResources().getDrawable(
                            R.drawable.close_popup_textpage
                    ));
                }
            }

            private void submitCaptchaText(String data) {
                submitCaptcha(data, "");
            }
        };
        accountApi.getAuthUrl(scenario, verifyCallback);
    }

    /**
     * 显示验证码后，点击确定的结果回调
     */
    public interface CaptchaCallback {
        void onCaptchaResult(String captcha);
    }

}
