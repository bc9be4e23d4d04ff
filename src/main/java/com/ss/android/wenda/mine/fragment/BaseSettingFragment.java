/*
 * Drives the settings screen: it binds the rows of base_setting_fragment, shows version, push,
 * cache and logout state, and forwards row taps to MineSettingsPresenter. The presenter is
 * answered through the MineSettingsView methods such as handleLogoutLayout, setCacheText and
 * showClearCacheDialog. The base class hooks share fields, so bindViews must fill the views and
 * initData must set mAppData before initViews reads them. The fragment also listens to AppData for
 * cache size and update hints, to an UpdateCacheHelper it shares with the presenter, and to the
 * message bus for account status. Registrations made in initData and onCreate are undone in
 * onDestroy, and push changes are committed in onPause.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.article.common.helper.UpdateCacheHelper;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.StatusEvent;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.update.UpdateInfo;
import com.ss.android.update.UpdateManager2;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.presenter.MineSettingsPresenter;
import com.ss.android.wenda.mine.view.MineSettingsView;

/**
 * 设置页的Fragment，编辑资料，账号设置等
 */
public class BaseSettingFragment extends AbsFragment2<MineSettingsPresenter> implements UpdateCacheHelper.UpdateCallback, SSTitleBar.TitleBarActionListener,
        BaseAppData.CacheSizeListener, MediaAppData.AppHintListener, MineSettingsView {
    protected AppData mAppData;
    /**
     * Manifest version, or "1.0" when that is empty; refreshStatus puts it back whenever no newer
     * update is known.
     */
    private String mVersionName;
    protected SpipeData mSpipeData;
    protected UpdateCacheHelper mSettingHelper;

    private SSTitleBar mTitleBar;

    /**
     * Shared by all ten row layouts set in initActions; taps arrive through onThrottledClick and
     * are routed by view id.
     */
    private ThrottledClickListener mDebouncingOnClickListener;
    private View.OnClickListener mOnClickListener;

    private View mProfileSettingLayout;
    private View mAccountSettingLayout;
    private View mBlackListLayout;
    private View mClearLayout;
    private View mNotifyLayout;
    private View mVersionLayout;
    private View mFeedBackLayout;
    private View mCommunityNormsLayout;
    private View mProtocolLayout;
    private View mPrivacyLayout;
    private View mLogoutLayout;
    private View mPersonalLayout;

    private TextView mClearExtraTextView;
    private TextView mVersionExtraTextView;
    private TextView mCopyrightTextView;
    private TextView mReleaseInfoTextView;
    private TextView mNotifyTextView;
    private View mNotifyExtraView;
    private SwitchButton mNotifySwitcher;

    /**
     * Looked up and shown only in debug mode by initProjectMode; otherwise it stays null.
     */
    private View mProjectModeLayout;

    @NonNull
    @Override
    protected MineSettingsPresenter createPresenter(Context context) {
        return new MineSettingsPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.base_setting_fragment;
    }

    @Override
    protected void bindViews(View parentView) {
        // Every view used later in initViews and initActions is looked up here, except
        // mProjectModeLayout, which initProjectMode finds only in debug mode.
        mProfileSettingLayout = parentView.findViewById(R.id.layout_profile_setting);
        mAccountSettingLayout = parentView.findViewById(R.id.layout_account_setting);
        mBlackListLayout = parentView.findViewById(R.id.layout_black_list);
        mClearLayout = parentView.findViewById(R.id.layout_clear);
        mClearExtraTextView = (TextView) parentView.findViewById(R.id.extra_txt_clear);
        mNotifyLayout = parentView.findViewById(R.id.layout_notify);
        mNotifyTextView = (TextView) parentView.findViewById(R.id.txt_notify);
        mNotifyExtraView = parentView.findViewById(R.id.ll_notify_extra);
        mNotifySwitcher = (SwitchButton) parentView.findViewById(R.id.switcher_notify);
        mVersionLayout = parentView.findViewById(R.id.layout_version);
        mVersionExtraTextView = (TextView) parentView.findViewById(R.id.extra_txt_version);
        mFeedBackLayout = parentView.findViewById(R.id.layout_feedback);
        mCommunityNormsLayout = parentView.findViewById(R.id.layout_community_norms);
        mProtocolLayout = parentView.findViewById(R.id.layout_protocol);
        mPrivacyLayout = parentView.findViewById(R.id.layout_privacy);
        mTitleBar = (SSTitleBar) parentView.findViewById(R.id.title_bar);
        mLogoutLayout = parentView.findViewById(R.id.layout_logout);
        mPersonalLayout = parentView.findViewById(R.id.layout_personal);
        mCopyrightTextView = (TextView) parentView.findViewById(R.id.copyright_text);
        mReleaseInfoTextView = (TextView) parentView.findViewById(R.id.release_info_text);
    }

    @Override
    protected void initData() {
        mAppData = AppData.inst();
        mSpipeData = SpipeData.instance();
        // These registrations are removed in onDestroy; onCacheSizeCalculated and onAppHintChanged
        // are the callbacks they lead to.
        mAppData.addCacheSizeListener(this);
        mAppData.addAppHintListener(this);
        // The fragment is passed in as the helper's callback, and the same helper is handed to the
        // presenter, so both work through one instance.
        mSettingHelper = new UpdateCacheHelper(getContext(),  this, this);
        getPresenter().setListener(mSettingHelper);
    }

    @Override
    protected void initViews(View parentView, Bundle savedInstanceState) {

        mVersionName = mAppData.getAppContext().getManifestVersion();
        getPresenter().refreshLogoutLayout();
        // An empty manifest version falls back to "1.0", which both this text and refreshStatus
        // display.
        if (StringUtils.isEmpty(mVersionName)) {
            mVersionName = "1.0";
        }
        mVersionExtraTextView.setText(mVersionName);
        mReleaseInfoTextView.setText(getPresenter().getSummaryText());

        // The switch and the notify texts start from the same isPushEnabled value, so
        // resetNotifyLayout keeps exactly one of mNotifyTextView and mNotifyExtraView visible.
        mNotifySwitcher.setChecked(getPresenter().isPushEnabled());
        resetNotifyLayout(getPresenter().isPushEnabled());

        mTitleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        mTitleBar.setTitle(R.string.setting_title);
        mTitleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text_size_17));
        mTitleBar.rightBtn.setVisibility(View.GONE);
        mTitleBar.dividerLine.setVisibility(View.GONE);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTitleBarActionClickListener(this);
        mProfileSettingLayout.setVisibility(View.GONE);
        mFeedBackLayout.setVisibility(View.GONE);
        // In non-debug builds this returns at once, leaving the project-mode row as the layout
        // defines it.
        initProjectMode(parentView);
    }

    @Override
    protected void initActions(View parentView) {
        mDebouncingOnClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Dispatch is by view id; ids not listed fall through without any action.
                if (v.getId() == R.id.layout_profile_setting) {
                    getPresenter().openEditProfile();
                } else if (v.getId() == R.id.layout_account_setting) {
                    getPresenter().openAccountSettings();
                } else if (v.getId() == R.id.layout_black_list) {
                    getPresenter().openBlacklist();
                } else if (v.getId() == R.id.layout_clear) {
                    getPresenter().openCacheClear();
                } else if (v.getId() == R.id.layout_version) {
                    getPresenter().checkForUpdate();
                } else if (v.getId() == R.id.layout_feedback) {
                    getPresenter().openFeedback();
                } else if (v.getId() == R.id.layout_protocol) {
                    getPresenter().openUserAgreement();
                } else if (v.getId() == R.id.layout_privacy) {
                    getPresenter().openPrivacyPolicy();
                } else if (v.getId() == R.id.layout_logout) {
                    getPresenter().onLogoutClick();
                } else if (v.getId() == R.id.layout_community_norms){
                    getPresenter().openSampleAnswer();
                }
            }
        };

        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.copyright_text) {
                    getPresenter().onVersionTap();
                } else if (v.getId() == R.id.release_info_text) {
                    getPresenter().onDebugTap();
                }
            }
        };

        mProfileSettingLayout.setOnClickListener(mDebouncingOnClickListener);
        mAccountSettingLayout.setOnClickListener(mDebouncingOnClickListener);
        mBlackListLayout.setOnClickListener(mDebouncingOnClickListener);
        mClearLayout.setOnClickListener(mDebouncingOnClickListener);
        mVersionLayout.setOnClickListener(mDebouncingOnClickListener);
        mFeedBackLayout.setOnClickListener(mDebouncingOnClickListener);
        mCommunityNormsLayout.setOnClickListener(mDebouncingOnClickListener);
        mProtocolLayout.setOnClickListener(mDebouncingOnClickListener);
        mPrivacyLayout.setOnClickListener(mDebouncingOnClickListener);
        mLogoutLayout.setOnClickListener(mDebouncingOnClickListener);

        mCopyrightTextView.setOnClickListener(mOnClickListener);
        mReleaseInfoTextView.setOnClickListener(mOnClickListener);


        // Each state change updates the notify texts and tells the presenter at once; the
        // presenter commits it only later, when onPause calls trySaveSetting.
        mNotifySwitcher.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener() {
            @Override
            public boolean beforeChange(SwitchButton button, boolean nextChecked) {
                resetNotifyLayout(nextChecked);
                getPresenter().setPushEnabled(nextChecked);
                return true;
            }
        });
    }


    private void initProjectMode(View parentView) {
        // Checks debug mode against the application context; outside debug mode no view is looked
        // up and no listener is set.
        if (!TestEnvUtils.isDebugMode(getContext().getApplicationContext())) {
            return;
        }
        mProjectModeLayout = parentView.findViewById(R.id.layout_project_mode);

        UIUtils.setViewVisibility(mProjectModeLayout, View.VISIBLE);
        mProjectModeLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                getPresenter().openAbout();
            }
        });
    }


    /**
     * true shows the notify text and hides the extra view, and false does the reverse, so one of
     * the two is visible at any time.
     */
    private void resetNotifyLayout(boolean checked) {
        if (checked) {
            mNotifyTextView.setVisibility(View.VISIBLE);
            mNotifyExtraView.setVisibility(View.GONE);
        } else {
            mNotifyTextView.setVisibility(View.GONE);
            mNotifyExtraView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void handleLogoutLayout(boolean hasLogout) {
        // The logout row and the personal row are always shown or hidden together.
        if (hasLogout) {
            mLogoutLayout.setVisibility(View.VISIBLE);
            mPersonalLayout.setVisibility(View.VISIBLE);
        } else {
            mLogoutLayout.setVisibility(View.GONE);
            mPersonalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Update info, cache size and logout state are recomputed on every resume, since any of
        // them may have changed while another screen was on top.
        super.onResume();
        refreshStatus();
        getPresenter().refreshCacheSize();
        getPresenter().refreshLogoutLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Push changes made with the switch are committed here, on each pause.
        trySaveSetting();
    }


    /**
     * 提交push推送状态
     */
    protected void trySaveSetting() {
        // Skipped once the fragment is destroyed, so the presenter is not asked to commit.
        if (isDestroyed())
            return;
        getPresenter().commitPushChanges();
    }

    @Override
    public void setCacheText(String cacheInfo) {
        mClearExtraTextView.setText(cacheInfo);
    }


    @Override
    public void showClearCacheDialog() {

        // Cancel has no listener and only closes the dialog; confirm goes to mClearListener.
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getContext());
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.hint_confirm_clear);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, mClearListener);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void setReleaseText(String releaseText) {
        // Does nothing if mReleaseInfoTextView is not bound yet.
        if (mReleaseInfoTextView != null) {
            mReleaseInfoTextView.setText(releaseText);
        }
    }

    @Subscriber
    public void onAccountRefresh(StatusEvent accountRefreshEvent) {
        // Events arrive through the bus registration made in onCreate; a null event, or a fragment
        // with no context, is ignored.
        if (accountRefreshEvent == null || getContext() == null) {
            return;
        }

        // A failure is toasted only while a user is logged in; an empty or null message shows an
        // empty toast with the close icon.
        if (mSpipeData.isLoggedIn() && !accountRefreshEvent.success) {
            ToastUtils.showToast(getContext(),
                    TextUtils.isEmpty(accountRefreshEvent.message) ? "" : accountRefreshEvent.message,
                    getContext().getResources().getDrawable(R.drawable.close_popup_textpage));
        }

        // Only successful refreshes go on to update the logout layout, clear the two contact-sync
        // preference keys and possibly close the page.
        if (!accountRefreshEvent.success) {
            return;
        }

        getPresenter().refreshLogoutLayout();
        AppPreferences.getInstance().remove("sync_contacts_friend");
        AppPreferences.getInstance().remove("sync_contacts_friend_fail");
        // 未登录或用户id无效时关闭页面
        if (mSpipeData == null || !mSpipeData.isLoggedIn() || mSpipeData.getUserId() <= 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onCacheSizeCalculated(int type, long cacheSize) {
        // type is ignored; the size reaches the presenter only while the fragment is alive and the
        // cache text view is bound.
        if (isDestroyed() || null == mClearExtraTextView) {
            return;
        }
        getPresenter().showCacheSize(cacheSize);
    }

    @Override
    public void onAppHintChanged() {
        refreshStatus();
    }

    @Override
    public void onUpdateFinished() {
        if (!isViewValid())
            return;
        refreshStatus();
    }

    /**
     * When UpdateManager2 reports a newer version, the version text becomes the new_version string
     * followed by that version's name in color c8. Otherwise it shows mVersionName in c3. With
     * mVersionName "1.0" and an update named "1.2", the row reads new_version + "1.2".
     */
    private void refreshStatus() {
        if (isDestroyed())
            return;
        UpdateInfo updateInfo = UpdateManager2.getInstance().getUpdateInfo();
        if (updateInfo != null
                && updateInfo.isNewVersion()) {
            mVersionExtraTextView.setText(getResources().getString(R.string.new_version) + updateInfo.getVersionName());
            mVersionExtraTextView.setTextColor(getResources().getColor(R.color.c8));
        } else {
            mVersionExtraTextView.setText(mVersionName);
            mVersionExtraTextView.setTextColor(getResources().getColor(R.color.c3));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the @Subscriber method onAccountRefresh receive StatusEvent;
        // onDestroy unregisters it.
        BusProvider.register(this);
        getActivity().getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        // mAppData is null if initData never ran, so the listener removal is guarded.
        if (null != mAppData) {
            mAppData.removeCacheSizeListener(this);
            mAppData.removeAppHintListener(this);
        }
    }

    @Override
    public void onClearCacheFinished() {
        if (!isViewValid())
            return;
        // Records the check time and asks AppData to recompute the cache size; this fragment was
        // added as AppData's cache-size listener in initData.
        if (null != mAppData) {
            mAppData.setLastCheckTime(System.currentTimeMillis());
            mAppData.requestCacheSize(BaseImageManager.getInstance(getActivity()));
        }
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        // The title bar's left button acts as the system back key for the hosting activity.
        getActivity().onBackPressed();
    }

    /**
     * The right button is hidden in initViews, and this callback is left empty.
     */
    @Override
    public void onTitleBarRightBtnClick() {

    }

    /**
     * Confirm handler of the clear-cache dialog: it logs the cache_done settings click and
     * dismisses the dialog before calling the presenter.
     */
    private DialogInterface.OnClickListener mClearListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getPresenter().logSettingsClick("cache_done");
            dialog.dismiss();
            getPresenter().openQrScanner();
        }
    };
}
