/*
 * Presents a quick-login choice on top of AccountPresenter. A chosen platform is remembered and
 * quick login starts, except that weixin is rejected with an error when it is not installed. After
 * a successful account refresh it reports a per-platform event and shows progress. On login
 * success it shows a toast unless the source is article_detail_pgc_like, and it reports
 * quick_login_success. It also builds intents that open the full login screen with varying extras.
 */
package com.ss.android.account.v2.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.R;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.AccountServiceImpl;
import com.ss.android.account.v2.config.AccountInfoProvider;
import com.ss.android.account.v2.view.LoadingView2;
import com.ss.android.common.util.ToastUtils;

public class QuickLoginPresenter extends AccountPresenter<LoadingView2> {

    /**
     * Empty until a platform passes the weixin check; reportLoginSuccess maps it to an event
     * label.
     */
    private String platform = "";

    private AccountInfoProvider accountInfoProvider;

    public QuickLoginPresenter(Context context) {
        super(context);
        // Fetched once at construction from the AccountService config; encodeText reads from it.
        this.accountInfoProvider = ServiceManager.getService(AccountService.class).getAccountConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args) {
        super.onCreate(savedInstanceState, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPlatformSelected(String platform) {
        // The check runs before platform is assigned, so a rejected weixin choice leaves any
        // earlier platform in place.
        if("weixin".equals(platform) && !SocialLoginHelper.isWeixinInstalled(getContext())) {
            if (hasMvpView()) {
                getMvpView().showErrorMessage(getContext().getString(R.string.toast_weixin_not_install));
            }
            return;
        }

        this.platform = platform;
        super.startQuickLogin(platform);
    }

    @Override
    public void onAccountRefresh(boolean success, int from) {
        // The superclass handles the refresh first; only on success are the platform event and
        // progress added.
        super.onAccountRefresh(success, from);
        if(success) {
            reportLoginSuccess();
            if(hasMvpView()) {
                getMvpView().showProgress();
            }
        }
    }

    @Override
    protected void onLoginSuccess(String tag, UserInfo2 userInfo) {
        // The toast is shown for a null or empty source and for every source except
        // article_detail_pgc_like.
        if(TextUtils.isEmpty(source) || !source.equals("article_detail_pgc_like")) {
            ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.account_login_success));
        }
        reportEvent("quick_login_success");
    }

    /**
     * Login errors get no handling at this level.
     */
    @Override
    protected void onLoginError(String tag, int error, String msg, Object data) {

    }

    protected void reportLoginSuccess() {
        String label = "";
        // For example, platform qzone_sns reports quick_login_success_qq; any platform outside the
        // three listed leaves the label empty, so nothing is reported.
        if("qzone_sns".equals(platform)){
            label = "quick_login_success_qq";
        } else if("sina_weibo".equals(platform)) {
            label = "quick_login_success_weibo";
        } else if("weixin".equals(platform)) {
            label = "quick_login_success_weixin";
        }
        if(!StringUtils.isEmpty(label)) {
            reportEvent(label);
        }
    }

    public String encodeText(String value) {
        // Returns accountInfoProvider.getUserProperty(value) directly, with no encoding done here.
        return this.accountInfoProvider.getUserProperty(value);
    }

    public void startMobileLogin(Context context) {
        // Unlike the other two starters, this one adds extra_login_method mobile as well as
        // gd_ext_json.
        Intent intent = AccountServiceImpl.getInstance().createLoginIntent(context);
        intent.putExtra("extra_source", this.source);
        intent.putExtra("gd_ext_json", this.position);
        intent.putExtra("extra_title_type", "title_default");
        intent.putExtra("position", "quick");
        intent.putExtra("extra_login_method", "mobile");
        context.startActivity(intent);
    }

    public void startLoginActivity(Context context) {
        // Unlike the other starters, this one sends no gd_ext_json.
        Intent intent = AccountServiceImpl.getInstance().createLoginIntent(context);
        intent.putExtra("extra_source", this.source);
        intent.putExtra("extra_title_type", "title_default");
        intent.putExtra("position", "quick");
        context.startActivity(intent);
    }

    public void startLoginWithGd(Context context) {
        // Matches startMobileLogin except that it has no extra_login_method.
        Intent intent = AccountServiceImpl.getInstance().createLoginIntent(context);
        intent.putExtra("extra_source", this.source);
        intent.putExtra("gd_ext_json", this.position);
        intent.putExtra("extra_title_type", "title_default");
        intent.putExtra("position", "quick");
        context.startActivity(intent);
    }

}
