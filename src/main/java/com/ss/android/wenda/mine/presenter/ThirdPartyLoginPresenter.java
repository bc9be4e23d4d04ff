/*
 * Runs an account screen that lists third-party login platforms with switches and handles binding
 * a mobile number. onCreate registers on the message bus and builds the platform list from app
 * settings. It also creates a MobileBindTask whose captcha callbacks resend or refresh the code
 * through bindHelper. A switch toggle goes through onSwitchChanged and then bindPlatformItem to
 * handlePlatformAction, which either unbinds the mobile number or starts a LogoutThread; the
 * thread's results come back through handler to handleMsg. Account status events redraw the list,
 * and onDestroy unregisters from the bus.
 */
package com.ss.android.wenda.mine.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.mobile.MobileAccountApi;
import com.ss.android.account.activity.mobile.MobileBindTask;
import com.ss.android.account.activity.mobile.MobileInputHelper;
import com.ss.android.account.bus.event.StatusEvent;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.request.LogoutThread;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.view.MineAccountView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ThirdPartyLoginPresenter extends AbsMvpPresenter<MineAccountView> implements WeakHandler.IHandler {

    /**
     * platforms and platformSwitched are parallel arrays indexed by switch position. An entry
     * becomes true once bindPlatformItem has acted on that platform.
     */
    protected AccountPlatform[] platforms;
    protected boolean[] platformSwitched;
    protected SpipeData account;
    protected AppData app;
    private MobileAccountApi bindHelper;
    private MobileBindTask bindTask;
    /**
     * Receives bind-task messages; only error results are handled.
     */
    private WeakHandler.IHandler taskHandler;

    public ThirdPartyLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(savedInstanceState, arguments);
        // Registration is needed for onAccountRefresh to receive StatusEvent, and is matched by
        // the unregister in onDestroy.
        BusProvider.register(this);
        app = AppData.getInstance();
        account = SpipeData.getInstance();
        platforms = loadPlatforms();
        platformSwitched = new boolean[platforms.length];
        for (int i = 0; i < platformSwitched.length; i++) {
            platformSwitched[i] = false;
        }
        bindHelper = new MobileAccountApi(getContext());
        if (hasMvpView()) {
            getMvpView().setLoginState(account.isPlatformBound(AccountPlatform.mobile.platformKey));
            getMvpView().updateUsers(platforms);
        }
        taskHandler = new WeakHandler.IHandler() {
            @Override
            public void handleMsg(Message message) {
                // Messages without a MobileAccountApi.ErrorResult are ignored. A what of 10
                // carrying ApiErrorInfo also notifies bindTask.
                if (message.obj != null && message.obj instanceof MobileAccountApi.ErrorResult) {
                    if (hasMvpView()) {
                        getMvpView().showEmpty();
                        getMvpView().handleMessage(message);
                    }
                    if (message.what == 10 && message.obj instanceof MobileAccountApi.ApiErrorInfo) {
                        if (bindTask != null) {
                            bindTask.onApiError();
                        }
                    }

                } else {
                    return;
                }
            }
        };
        if (hasMvpView()) {
            // bindTask exists only if a view was attached here, so startLogin skips sending a code
            // when it is null. Submitting a captcha resends the code with the entered text, and
            // changing it refreshes the captcha.
            this.bindTask = new MobileBindTask(getMvpView().getFragmentManager2(), bindHelper, taskHandler, new MobileInputHelper.CaptchaDialogFragment.CaptchaCallback() {
                @Override
                public void onSubmitCaptcha(String s, int i) {
                    bindHelper.sendCode(bindTask, "", s, 13);
                }

                @Override
                public void onChangeCaptcha() {
                    bindHelper.refreshCaptcha(bindTask, 13);
                }
            });
        }
    }

    /**
     * Order is fixed and unknown names are dropped: config ["sina_weibo", "weixin"] gives [weixin,
     * sinaWeibo]. A missing or empty config gives all three, but a config holding only unknown
     * names gives an empty array.
     */
    private AccountPlatform[] loadPlatforms() {
        List<String> thirdParty = loadThirdPartyLogins();
        if (thirdParty.isEmpty()) {
            return new AccountPlatform[]{AccountPlatform.weixin, AccountPlatform.qzoneSns, AccountPlatform.sinaWeibo};
        }
        List<AccountPlatform> bindables = new ArrayList<>();
        if (thirdParty.contains("weixin")) {
            bindables.add(AccountPlatform.weixin);
        }
        if (thirdParty.contains("qzone_sns")) {
            bindables.add(AccountPlatform.qzoneSns);
        }
        if (thirdParty.contains("sina_weibo")) {
            bindables.add(AccountPlatform.sinaWeibo);
        }
        return bindables.toArray(new AccountPlatform[bindables.size()]);
    }

    /**
     * Skips null and empty entries; a null config array gives an empty list.
     */
    private List<String> loadThirdPartyLogins() {
        List<String> thirds = new ArrayList<>();
        JSONArray thirdParty = AppData.getInstance().getAppSettings().getThirdPartyLoginConfig();
        if (thirdParty != null) {
            int len = thirdParty.length();
            for (int i = 0; i < len; i++) {
                if (!thirdParty.isNull(i)) {
                    String app;
                    app = thirdParty.optString(i);
                    if (!TextUtils.isEmpty(app)) {
                        thirds.add(app);
                    }
                }
            }
        }
        return thirds;
    }

    /**
     * Returns false when there is no session instead of throwing.
     */
    public boolean isPlatformBound(String platform) {
        return account != null && account.isPlatformBound(platform);
    }

    /**
     * 刷新绑定界面
     */
    public void refreshBindView() {
        // A bound mobile number leads to the login dialog; otherwise loading is dismissed.
        if (!account.isPlatformBound(AccountPlatform.mobile.platformKey)) {
            if (hasMvpView()) {
                getMvpView().dismissLoading();
            }
        } else {
            if (hasMvpView()) {
                getMvpView().showLoginDialog();
            }
        }
    }

    public void showLoading() {
        if (hasMvpView()) {
            getMvpView().showAccountPanel();
        }
    }

    /**
     * Refreshes the view first, then requests a code with no captcha.
     */
    public void startLogin() {
        if (hasMvpView()) {
            getMvpView().refreshAccount();
        }
        if (bindHelper != null && bindTask != null) {
            bindHelper.sendCode(bindTask, "", null, 13);
        }
    }

    @Subscriber
    public void onAccountRefresh(StatusEvent status) {
        // Every non-null status redraws the list and login state. A toast appears only when the
        // user is logged in and the status failed, with empty text if there is no message.
        if (status == null || getContext() == null) {
            return;
        }
        if (hasMvpView()) {
            getMvpView().showUsers(platforms);
            getMvpView().setLoginState(account.isPlatformBound(AccountPlatform.mobile.platformKey));
        }

        if (!account.isLoggedIn() || status.success) {
            return;
        }
        ToastUtils.showToast(getContext(), TextUtils.isEmpty(status.message) ? "" : status.message,
                getContext().getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    /**
     * Returns false for an out-of-range id, or for a bindable platform that was already switched;
     * otherwise returns true. For a bindable platform it hides the empty state when this is the
     * last available login, and otherwise shows a dialog anchored at the switch's grandparent.
     */
    public boolean onSwitchChanged(SwitchButton sbtn, int id) {
        if (id < 0 || id >= platforms.length) {
            return false;
        }
        AccountPlatform platform = platforms[id];
        if (platform.bindable) {
            if (platformSwitched[id]) {
                return false;
            }
            if (hasMvpView()) {
                if (isLastBoundPlatform()) {
                    getMvpView().hideEmpty();
                } else {
                    getMvpView().showShareDialog((View) (sbtn.getParent() != null ? sbtn.getParent().getParent() : null),
                            getContext().getString(platform.nameRes));
                }
            }
        } else {
            if (hasMvpView()) {
                getMvpView().onUserLoaded(platform);
            }
        }
        return true;
    }

    /**
     * With no bound mobile number, returns true only when exactly one listed platform is
     * available: weixin alone gives true, and weixin plus sinaWeibo gives false.
     */
    private boolean isLastBoundPlatform() {
        if (account.isPlatformBound(AccountPlatform.mobile.platformKey)) {
            return false;
        }
        if (platforms == null || platforms.length <= 0) {
            return false;
        }
        int count = 0;
        for (AccountPlatform app : platforms) {
            if (account.isPlatformAvailable(app.platformKey)) {
                count++;
            }
        }
        return count == 1;
    }

    /**
     * The position comes from the view's Integer tag. Missing, non-integer, out-of-range or
     * non-bindable positions are ignored. Otherwise the platform is marked switched, its label is
     * reset and its switch unchecked before the action runs.
     */
    public void bindPlatformItem(View bindItem) {
        if (bindItem == null) {
            return;
        }
        Object tag = bindItem.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int pos = (Integer) tag;
        if (pos < 0 || pos >= platforms.length) {
            return;
        }
        AccountPlatform app = platforms[pos];
        if (!app.bindable) {
            return;
        }

        platformSwitched[pos] = true;
        TextView txtplatform = (TextView) bindItem.findViewById(R.id.txt_platform);
        SwitchButton sbtn = (SwitchButton) bindItem.findViewById(R.id.switcher_platform);
        txtplatform.setText(app.nameRes);
        sbtn.setChecked(false);
        handlePlatformAction(bindItem, app);
    }

    private void handlePlatformAction(View switcher, AccountPlatform app) {
        if (app == AccountPlatform.mobile) {
            // A what of 10 counts as a successful unbind. The session is refreshed either way, but
            // only while a context is still available.
            bindHelper.unbindMobile(new WeakHandler(new WeakHandler.IHandler() {
                @Override
                public void handleMsg(Message message) {
                    if (getContext() != null) {
                        SpipeData.getInstance().refreshSession(getContext());
                        if (message.what == 10) {
                            ToastUtils.showToast(getContext(), R.string.unbind_success,
                                    R.drawable.doneicon_popup_textpage);
                        } else {
                            ToastUtils.showToast(getContext(), R.string.ss_unbind_fail_unknown,
                                    R.drawable.close_popup_textpage);
                        }
                    }
                }
            }));
        } else {
            // Results come back to this presenter's handleMsg through handler.
            LogoutThread thread = new LogoutThread(getContext(), handler,
                    app.platformKey);
            thread.start();
        }
    }

    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void handleMsg(Message msg) {
        // A what of 1019 is treated as success and 1020 as failure; any other message is ignored.
        // A String obj becomes the message, and arg1 and both platform arrays are passed to the
        // view.
        boolean success;
        String message;
        switch (msg.what) {
            case 1019:
                success = true;
                break;
            case 1020:
                success = false;
                break;
            default:
                return;
        }
        if (msg.obj instanceof String) {
            message = (String) msg.obj;
        } else {
            message = null;
        }
        if (hasMvpView()) {
            getMvpView().onFollowResult(success, message, msg.arg1, platforms, platformSwitched);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }
}
