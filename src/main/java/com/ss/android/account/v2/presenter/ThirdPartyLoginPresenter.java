/*
 * Handles login through third-party platforms: each platform click is logged under its own event
 * name, and QQ, Weibo and WeChat also get an auth-click log with the inherited position and
 * source. WeChat is then rejected with an error message when it is not installed, and all other
 * selections pass to AccountPresenter. After an account refresh, success reports the login result
 * and failure records the login entry again. Login success and error hooks are left empty.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;

import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.account.v2.view.AccountLoginView;

/**
 * Description: 处理第三方平台的登录逻辑
 */
public class ThirdPartyLoginPresenter extends AccountPresenter<AccountLoginView> {

    public ThirdPartyLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void onPlatformSelected(String platform) {
        // The platform must be non-null, since a switch on a null String throws
        // NullPointerException; unknown names log nothing.
        switch (platform) {
            case "qzone_sns":
                reportEvent("mobile_login_click_qq");
                AccountEventLogger.logAuthLoginClick(position,
                        "qq", "auth", source);
                break;
            case "sina_weibo":
                reportEvent("mobile_login_click_sinaweibo");
                AccountEventLogger.logAuthLoginClick(position,
                        "weibo", "auth", source);
                break;
            case "qq_weibo":
                reportEvent("mobile_login_click_qqweibo");
                break;
            case "weixin":
                reportEvent("mobile_login_click_weixin");
                AccountEventLogger.logAuthLoginClick(position,
                "weixin", "auth", source);
                break;
            case "renren_sns":
                reportEvent("mobile_login_click_renren");
                break;
            case "telecom":
                reportEvent("mobile_login_click_telecom");
                break;
            case "xiaomi":
                reportEvent("mobile_login_click_telecom");
                break;
            case "flyme":
                reportEvent("mobile_login_flyme");
                break;
            case "huawei":
                reportEvent("mobile_login_huawei");
                break;
            default:
                break;
        }
        // This check comes after the click logging, so a weixin click is counted even when the app
        // is missing.
        if ("weixin".equals(platform) && !SocialLoginHelper.isWeixinInstalled(getContext())) {
            if (hasMvpView()) {
                getMvpView().showErrorMessage(getContext().getString(R.string.toast_weixin_not_install));
            }
            return;
        }
        super.onPlatformSelected(platform);
    }

    @Override
    public void onAccountRefresh(boolean success, int from) {
        // The superclass processes the refresh first; this adds only reporting, which differs by
        // success.
        super.onAccountRefresh(success, from);
        if (success) {
            reportLoginResult(true);
        } else {
            trackLoginEntry();
        }
    }

    @Override
    protected void onLoginSuccess(String tag, UserInfo2 userInfo) {

    }

    @Override
    protected void onLoginError(String tag, int error, String msg, Object data) {

    }
}
