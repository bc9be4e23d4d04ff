package com.ss.android.account.activity.mobile;

import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.bytedance.common.utility.collection.WeakHandler;

/**
 * The handler of a phone-binding request made outside MobileActivity. Before the replies reach
 * the owner's handler it runs the captcha round: a reply asking for a captcha opens (or updates)
 * the captcha dialog, a refreshed captcha is shown in it, and onApiError closes it once the code
 * has been sent.
 */
public class MobileBindTask extends WeakHandler {
    private final FragmentManager fragmentManager;
    private final MobileInputHelper.CaptchaDialogFragment.CaptchaCallback captchaCallback;
    private MobileInputHelper.CaptchaDialogFragment captchaDialog;

    public MobileBindTask(FragmentManager fragmentManager, MobileAccountApi api, WeakHandler.IHandler handler,
                          MobileInputHelper.CaptchaDialogFragment.CaptchaCallback captchaCallback) {
        super(Looper.getMainLooper(), handler);
        this.fragmentManager = fragmentManager;
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 10 && msg.obj instanceof MobileAccountApi.SingleValueResult) {
            if (captchaDialog != null) {
                captchaDialog.showCaptcha(((MobileAccountApi.SingleValueResult) msg.obj).value, "");
            }
        } else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult
                && ((MobileAccountApi.ErrorResult) msg.obj).needsCaptcha()) {
            MobileAccountApi.ErrorResult error = (MobileAccountApi.ErrorResult) msg.obj;
            if (captchaDialog == null) {
                captchaDialog = MobileInputHelper.CaptchaDialogFragment.newInstance(error.captchaData,
                        error.captchaScenario, captchaCallback);
            } else {
                captchaDialog.showCaptcha(error.captchaData, error.errorMessage);
            }
            if (fragmentManager != null && fragmentManager.findFragmentByTag("captcha") == null) {
                captchaDialog.show(fragmentManager, "captcha");
            }
        }
        super.handleMessage(msg);
    }

    /**
     * Closes the captcha dialog, if one is open.
     */
    public void onApiError() {
        if (captchaDialog != null) {
            captchaDialog.dismissAllowingStateLoss();
            captchaDialog = null;
        }
    }
}
