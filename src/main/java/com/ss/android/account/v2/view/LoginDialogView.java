/*
 * Declares the view contract for showing a captcha dialog with its text, code, width and callback,
 * and for dismissing it.
 */
package com.ss.android.account.v2.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.account.customview.dialog.CaptchaHelper;

public interface LoginDialogView extends MvpView {
    void showDialog(String spcCaptcha, String verifyCaptcha, int captchaWidth, CaptchaHelper.CaptchaCallback listener);
    void dismissDialog();
}
