/*
 * Presenter for the main tab screen that keeps the badges on tabs 1, 3 and 4 in step with two
 * badge loaders and drives a shared-account login prompt. onCreate registers with the account
 * data, share manager, event bus and both loaders, and onDestroy removes each registration again.
 * Loader callbacks report themselves active only while the resumed flag is set, between onResume
 * and onStop. A persisted counter, "tt_sdk_login_dialog_status", advances on each onCreate. At 2
 * it queries the share provider, and onShareAccount then posts a LoginDialogTask. Dismissing that
 * dialog writes 3, which ends further queries.
 */
package com.ss.android.wenda.main.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.bytedance.article.common.helper.UpdateCounterHelper;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.bus.event.ShareEvent;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.share.AccountShareCallback;
import com.ss.android.account.share.AccountShareCallback2;
import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.model.ShareAccount;
import com.ss.android.account.share.model.UserInfoModel;
import com.ss.android.account.share.provider.AccountShareProvider2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.bus.event.MineBadgeChangedEvent;
import com.ss.android.article.wenda.manager.MsgTabBadgeLoader;
import com.ss.android.article.wenda.manager.MyBadgeLoader;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.main.b.BadgeView;
import com.ss.android.wenda.main.b.LoginConfirmDialog;

import java.lang.ref.WeakReference;

import org.msgpack.annotation.NotNullable;

public class MainPresenter extends AbsMvpPresenter<BadgeView> implements AccountRefreshListener, AccountShareCallback, AccountShareCallback2 {
    /**
     * When the message loader refreshes, tab 3 is re-pushed unless the view's badge count is 3 and
     * the message info has show_type 1, in which case the shown badge is left as it is.
     */
    private UpdateCounterHelper.RefreshListener badgeListener = new UpdateCounterHelper.RefreshListener() {
        @Override
        public void onRefresh(int keyType) {
            if (!MainPresenter.this.hasMvpView()) {
                return;
            }
            BadgeInfo messageInfo = MainPresenter.this.messageBadgeManager.getBadgeInfo(0);
            if (MainPresenter.this.getMvpView().getBadgeCount() != 3 || messageInfo == null || messageInfo.show_type != 1) {
                MainPresenter.this.refreshMessageBadge();
            }
        }

        @Override
        public boolean isActive() {
            // Reflects the resumed flag, set in onResume and cleared in onStop.
            return MainPresenter.this.resumed;
        }
    };
    /**
     * A mine-loader refresh always re-pushes the follow badge on tab 1 and posts the mine-changed
     * notice; tab 4 is re-pushed only when the view's badge count is not 4.
     */
    private UpdateCounterHelper.RefreshListener mineBadgeListener = new UpdateCounterHelper.RefreshListener() {
        @Override
        public void onRefresh(int keyType) {
            if (!MainPresenter.this.hasMvpView()) {
                return;
            }
            MainPresenter.this.refreshFollowBadge();
            MineBadgeChangedEvent.notifyMineDadgeChanged();
            if (MainPresenter.this.getMvpView().getBadgeCount() != 4) {
                MainPresenter.this.refreshMineBadge();
            }
        }

        @Override
        public boolean isActive() {
            return MainPresenter.this.resumed;
        }
    };
    /**
     * Both loaders come from the AppData singleton at construction: the mine loader feeds tab 4
     * (key 64) and tab 1 (key 71), the message loader feeds tab 3 (key 0).
     */
    private MyBadgeLoader mineBadgeManager = AppData.getInstance().getCommentHelper();
    private MsgTabBadgeLoader messageBadgeManager = AppData.getInstance().getQuestionHelper();
    private boolean resumed;

    public MainPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(savedInstanceState, arguments);
        SpipeData.getInstance().addAccountRefreshListener(this);
        AccountShareManager.register(this);
        BusProvider.register(this);
        this.messageBadgeManager.addListener(this.badgeListener);
        // The setting is multiplied by 1000, so a value of 30 becomes 30000.
        this.messageBadgeManager.setRefreshInterval(AppData.getInstance().getAppSettings().getWdSettingHelper().getMessageTipInterval() * 1000);
        // Badges are pushed at once from whatever the loaders hold, before any resume.
        refreshMessageBadge();
        this.mineBadgeManager.addListener(this.mineBadgeListener);
        this.mineBadgeManager.setRefreshInterval(AppData.getInstance().getAppSettings().getWdSettingHelper().getMineTipInterval() * 1000);
        refreshMineBadge();
        // Runs once per onCreate, so the login-prompt counter moves one step each time this
        // presenter is created.
        checkLoginDialogStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (this.messageBadgeManager != null) {
            // resumed is set first, so callbacks fired during these refreshes see the listener as
            // active.
            this.messageBadgeManager.refresh();
        }
        if (this.mineBadgeManager != null) {
            this.mineBadgeManager.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpipeData.getInstance().removeAccountRefreshListener(this);
        AccountShareManager.unregister(this);
        BusProvider.unregister(this);
        this.messageBadgeManager.removeListener(this.badgeListener);
        this.mineBadgeManager.removeListener(this.mineBadgeListener);
        // Drops a LoginDialogTask still pending from onShareAccount, so no dialog appears after
        // destroy.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        if (this.loginDialogRef != null) {
            if (this.loginDialogRef.get() != null) {
                this.loginDialogRef.get().dismiss();
            }
            this.loginDialogRef.clear();
        }
    }

    /**
     * Clears the clicked tab's badge and always returns true. Example: tab 1 with follow show_type
     * 2 sets the view's count to 2, sets show_type to 0, then pushes the cleared info. For tab 3,
     * the count becomes 2 only when both the message (key 0) and notification (key 1) infos have
     * show_type 2. Only show_type 1 is reset there.
     */
    public boolean onTabClicked(int position) {
        if (position == 3) {
            BadgeInfo messageInfo = this.messageBadgeManager.getBadgeInfo(0);
            if (messageInfo != null) {
                if (messageInfo.show_type == 2) {
                    BadgeInfo notificationInfo = this.messageBadgeManager.getBadgeInfo(1);
                    if (notificationInfo != null && notificationInfo.show_type == 2) {
                        getMvpView().setBadgeCount(2);
                    }
                }
                if (messageInfo.show_type == 1) {
                    messageInfo.show_type = 0;
                }
                refreshMessageBadge();
            }
        } else if (position == 4) {
            BadgeInfo myInfo = this.mineBadgeManager.getBadgeInfo(64);
            if (myInfo != null) {
                myInfo.show_type = 0;
            }
            refreshMineBadge();
        } else if (position == 1) {
            BadgeInfo followInfo = this.mineBadgeManager.getBadgeInfo(71);
            if (followInfo != null) {
                if (followInfo.show_type == 2) {
                    getMvpView().setBadgeCount(2);
                }
                followInfo.show_type = 0;
            }
            refreshFollowBadge();
        }
        return true;
    }

    @Override
    public void onAccountRefresh(boolean success, int platform) {
        // Only a successful refresh publishes the current login state to the share provider;
        // failures change nothing.
        if (success) {
            pushAccountToProvider(AccountShareManager.getProvider(AccountShareProvider2.class));
        }
    }

    @Subscriber
    private void onLoginStatusChange(@NotNullable LoginStatusEvent event) {
        getMvpView().setBadgeVisible(SpipeData.getInstance().isLoggedIn());
        if (this.messageBadgeManager != null) {
            this.messageBadgeManager.reset();
        }
        if (this.mineBadgeManager != null) {
            this.mineBadgeManager.reset();
        }
    }

    /**
     * Key 0 maps to tab 3, key 64 to tab 4 and key 71 to tab 1. A null info is passed through to
     * the view unchanged.
     */
    private void refreshMessageBadge() {
        if (this.messageBadgeManager != null) {
            getMvpView().setBadgeInfo(3, this.messageBadgeManager.getBadgeInfo(0));
        }
    }

    private void refreshMineBadge() {
        if (this.mineBadgeManager != null) {
            getMvpView().setBadgeInfo(4, this.mineBadgeManager.getBadgeInfo(64));
        }
    }

    private void refreshFollowBadge() {
        if (this.mineBadgeManager != null) {
            getMvpView().setBadgeInfo(1, this.mineBadgeManager.getBadgeInfo(71));
        }
    }

    /**
     * Page changes need no badge work here.
     */
    public void onPageSelected(int position) {
    }

    @Override
    public void onShareAccount(ShareAccount accountEntity) {
        AccountShareProvider2 provider = AccountShareManager.getProvider(AccountShareProvider2.class);
        // A null account, an empty access token, or a counter other than 2 each fall back to
        // publishing the local state. Only a token with counter 2 schedules the dialog 1500 ms
        // later on this presenter's handler.
        if (accountEntity == null || TextUtils.isEmpty(accountEntity.getAccessToken()) || AppPreferences.getInstance().getInt("tt_sdk_login_dialog_status", 0) != 2) {
            pushAccountToProvider(provider);
        } else {
            getHandler().postDelayed(new LoginDialogTask(getContext(), provider, accountEntity), 1500);
        }
        // Posted in both branches, even for a null account.
        BusProvider.post(new ShareEvent(accountEntity));
    }

    @Override
    public void onQueryStart() {
    }

    @Override
    public void onQueryResult(boolean handled) {
    }

    @Override
    public void onUserInfo(UserInfoModel userInfoEntity) {
        // A null model is ignored. Otherwise the login is stored, the session refreshed, and the
        // posted LoginStatusEvent reaches onLoginStatusChange, which resets both loaders.
        if (userInfoEntity != null) {
            ToastUtils.showToast(getContext(), R.string.login_success);
            SpipeData.getInstance().setLoggedIn(true);
            SpipeData.getInstance().setAvatarUrl(userInfoEntity.getAvatarUrl());
            SpipeData.getInstance().setUserName(userInfoEntity.getUserName());
            SpipeData.getInstance().refreshSession(getContext());
            BusProvider.post(new FinishEvent(true));
            BusProvider.post(new LoginStatusEvent());
        }
    }

    private void pushAccountToProvider(AccountShareProvider2 provider2) {
        ContentValues values = new ContentValues();
        // Logged out sends only the type and online 0; logged in adds id, name, avatar, session
        // and install id with online 1.
        if (!SpipeData.getInstance().isLoggedIn()) {
            values.put("account_type", Integer.valueOf(1165));
            values.put("account_online", Integer.valueOf(0));
        } else {
            values.put("user_id", Long.valueOf(SpipeData.getInstance().getUserId()));
            values.put("user_name", SpipeData.getInstance().getUserName());
            values.put("user_avatar", SpipeData.getInstance().getAvatarUrl());
            values.put("user_session", AppLog.getSessionKey());
            values.put("account_type", Integer.valueOf(1165));
            values.put("account_online", Integer.valueOf(1));
            values.put("from_install_id", AppLog.getInstallId());
        }
        // Writes to the same URI and with the same 1165 value that checkLoginDialogStatus queries.
        provider2.insertOrUpdateData("content://com.ss.android.account.share.provider.tt/account_share", values, getContext().getContentResolver(), 1165);
    }

    /**
     * Held weakly so the presenter does not keep a popup alive.
     */
    private WeakReference<PopupWindow> loginDialogRef;

    /**
     * Does nothing when no popup is referenced or it was already collected.
     */
    public void dismissLoginDialog() {
        if (loginDialogRef != null && loginDialogRef.get() != null) {
            loginDialogRef.get().dismiss();
            loginDialogRef.clear();
        }
    }

    private void checkLoginDialogStatus() {
        // Counter capped at 3; the shared-account login is only queried when it reaches 2
        int status = AppPreferences.getInstance().getInt("tt_sdk_login_dialog_status", 0);
        // Example: the first onCreate stores 1, the second stores 2 and queries, and the third and
        // every later one stay at 3.
        if (status < 3) {
            status++;
            AppPreferences.getInstance().putInt("tt_sdk_login_dialog_status", status);
        }
        if (status == 2) {
            // An already logged-in user skips the prompt for good by jumping straight to 3.
            if (SpipeData.getInstance().isLoggedIn()) {
                AppPreferences.getInstance().putInt("tt_sdk_login_dialog_status", 3);
                return;
            }
            AccountShareProvider2 provider = AccountShareManager.getProvider(AccountShareProvider2.class);
            // With no provider nothing is queried, and the next onCreate moves the counter past 2.
            if (provider != null) {
                provider.queryData("content://com.ss.android.account.share.provider.tt/account_share", getContext().getContentResolver(), 1165);
            }
        }
    }

    /**
     * Shows the login confirmation popup from the handler. The context is held weakly so a pending
     * task does not keep the activity alive.
     */
    static class LoginDialogTask implements Runnable {
        private final WeakReference<Context> contextRef;
        private final AccountShareProvider2 provider;
        private final ShareAccount shareQuery;

        LoginDialogTask(Context context, AccountShareProvider2 shareProvider, ShareAccount query) {
            this.contextRef = new WeakReference<>(context);
            this.provider = shareProvider;
            this.shareQuery = query;
        }

        @Override
        public void run() {
            // Quits silently if any field is null, the context was collected or is not an
            // Activity, or the activity is finishing.
            if (this.contextRef != null && this.shareQuery != null && this.provider != null) {
                Context context = this.contextRef.get();
                if (context != null && (context instanceof Activity)) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        LoginConfirmDialog dialog = new LoginConfirmDialog(context, R.style.login_dialog);
                        dialog.setListener(new LoginConfirmDialog.LoginConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Without network, confirm only shows a toast and leaves the
                                // dialog open; with network, it requests user info with the shared
                                // open id and token, then closes.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    LoginDialogTask.this.provider.queryShareUserInfo(LoginDialogTask.this.shareQuery.getOpenId(), LoginDialogTask.this.shareQuery.getAccessToken());
                                    dialog.dismiss();
                                    return;
                                }
                                ToastUtils.showToast(context, R.string.error_no_network);
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        // Every way of closing the dialog (confirm, cancel, outside touch) writes
                        // 3, which stops further prompts.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AppPreferences.getInstance().putInt("tt_sdk_login_dialog_status", 3);
                            }
                        });
                        dialog.showFullWidthAtBottom(activity.getWindowManager());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setContentText(context.getString(R.string.login_content, context.getString(R.string.account_quick_login_type), this.shareQuery.displayName));
                        // Marks the prompt as on screen. If the app ends before dismissal, the
                        // counter restarts from 1, so the next onCreate reaches 2 and queries
                        // again.
                        AppPreferences.getInstance().putInt("tt_sdk_login_dialog_status", 1);
                        return;
                    }
                }
            }
        }
    }
}
