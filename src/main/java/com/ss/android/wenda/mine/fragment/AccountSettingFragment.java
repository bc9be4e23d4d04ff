/*
 * Renders the account settings screen: a phone number row, a password row and one switch row per
 * third-party platform, acting as a passive MineAccountView for ThirdPartyLoginPresenter. Clicks
 * and switch changes go to the presenter, and the presenter calls back into methods such as
 * updateUsers, showUsers, onFollowResult and refreshAccount to change the screen. Each platform
 * row is tagged with its index into the presenter's platform array, and its switch carries the
 * same tag, so a switch event can be mapped back to a platform. Request codes 100, 10005 and 11
 * started here come back through onActivityResult, which refreshes the session on success. The
 * progress dialog is created lazily, reused, and released in onDestroy.
 */
package com.ss.android.wenda.mine.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.activity.mobile.MobileAccountApi;
import com.ss.android.account.activity.mobile.MobileActivity;
import com.ss.android.account.customview.dialog.LoginDialogHelper;
import com.ss.android.account.request.ContactsHelper;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.presenter.ThirdPartyLoginPresenter;
import com.ss.android.wenda.mine.view.MineAccountView;

public class AccountSettingFragment extends AbsFragment2 implements
        SSTitleBar.TitleBarActionListener, MineAccountView {

    private TextView phoneNumberText;
    private View passwordLayout;
    private View phoneNumberLayout;
    private ThrottledClickListener platformClickListener;
    private LayoutInflater layoutInflater;
    private LinearLayout platformLayout;
    private View middleLine;
    private SSTitleBar titleBar;

    /**
     * Shared by every platform switch; the switch's Integer tag is the platform index, and a
     * switch without an Integer tag is ignored so the presenter is never called for it. The method
     * returns false on both paths.
     */
    private final SwitchButton.OnCheckStateChangeListener switchStateListener = new SwitchButton
            .OnCheckStateChangeListener() {
        @Override
        public boolean beforeChange(SwitchButton b, boolean nextState) {
            Object tag = b.getTag();
            if (!(tag instanceof Integer))
                return false;

            // The tag was copied from the row in bindPlatformItem, and updateUsers set it to the
            // row's position in the platform array.
            int index = (int) tag;
            ((ThirdPartyLoginPresenter) getPresenter()).onSwitchChanged(b, index);
            return false;
        }
    };
    private ProgressDialog progressDialog;

    /**
     * Positive-button handler for the unbind confirmation built in showShareDialog; it keeps the
     * platform row view that was passed in so the presenter knows which row the user confirmed.
     */
    class UnbindClickListener implements DialogInterface.OnClickListener {

        final View view;

        public UnbindClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Closes the dialog before handing the row to the presenter's bindPlatformItem.
            dialogInterface.dismiss();
            ((ThirdPartyLoginPresenter) getPresenter()).bindPlatformItem(view);
        }
    }

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context) {
        // Delegates to newPresenter, which is protected, so a subclass can return a different
        // ThirdPartyLoginPresenter while the casts to that type in this class still hold.
        return newPresenter(context);
    }

    @NonNull
    protected ThirdPartyLoginPresenter newPresenter(Context context) {
        return new ThirdPartyLoginPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_setting_fragment;
    }

    @Override
    protected void bindViews(View v) {
        phoneNumberLayout = v.findViewById(R.id.layout_phone_number);
        phoneNumberText = v.findViewById(R.id.extra_txt_phone_number);
        passwordLayout = v.findViewById(R.id.layout_password);
        platformLayout = v.findViewById(R.id.platform_layout);
        middleLine = v.findViewById(R.id.middle_line);
        titleBar = v.findViewById(R.id.title_bar);

        // Kept for updateUsers, which inflates platform rows with it, so bindViews must have run
        // before the presenter delivers platforms.
        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        titleBar.setTitle(R.string.setting_account_setting);
        titleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.standard_text_size_17));
        // The right button and progress bar are hidden, so only the left back button is active; it
        // is routed to onTitleBarLeftBtnClick through the listener set below.
        titleBar.setRightViewVisibility(View.GONE);
        titleBar.setProgressBarVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.backicon_all_selector);
        titleBar.setTitleBarActionClickListener(this);
    }

    @Override
    protected void initActions(View view) {
        // One throttled listener serves both rows and tells them apart by view id: the phone row
        // asks the presenter to refreshBindView and the password row calls showLoading.
        platformClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (v.getId() == R.id.layout_phone_number) {
                    ((ThirdPartyLoginPresenter) getPresenter()).refreshBindView();
                } else if (v.getId() == R.id.layout_password) {
                    ((ThirdPartyLoginPresenter) getPresenter()).showLoading();
                }
            }
        };
        phoneNumberLayout.setOnClickListener(platformClickListener);
        passwordLayout.setOnClickListener(platformClickListener);
    }

    @Override
    protected void initData() {
        // Do nothing
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleBarRightBtnClick() {
    }


    @Override
    public void setLoginState(boolean isLogin) {
        if (isLogin) {
            // When logged in, the phone row shows the mobile platform's accessToken, and the
            // password row and its divider line are shown. Otherwise the row shows the bind prompt
            // and both are hidden.
            phoneNumberText.setText(AccountPlatform.mobile.accessToken);
            middleLine.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumberText.setText(R.string.bind_mobile);
            middleLine.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUsers(AccountPlatform[] platforms) {
        // Rebinds the rows that updateUsers already added; no rows are created here, so with no
        // children nothing happens.
        int count = platformLayout.getChildCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View view = platformLayout.getChildAt(i);
            Object view_tag = view.getTag();
            // Children without an Integer tag are skipped.
            if (view_tag != null && view_tag instanceof Integer) {
                final int index = (int) view_tag;
                // A null array or an index outside it ends the whole loop, not just this row, so
                // later rows are left as they were.
                if (index < 0 || (platforms == null || index >= platforms.length)) {
                    return;
                }
                final AccountPlatform platform = platforms[index];
                // The last array entry hides its divider, e.g. with 3 platforms the row tagged 2.
                bindPlatformItem(view, platform, index == platforms.length - 1);
            }
        }
    }

    @Override
    public void onUserLoaded(AccountPlatform platform) {
        // The mobile platform is bound through the in-app bind-mobile dialog, and any other
        // platform goes through AuthorizeActivity. A successful dialog refreshes the session and
        // opens the contacts upload prompt.
        if (platform == AccountPlatform.mobile) {
            LoginDialogHelper.showBindMobileDialog(getActivity(), new LoginDialogHelper.LoginDialogCallback() {
                @Override
                public void onSuccess() {
                    SpipeData.getInstance().refreshSession((Context) getActivity());
                    ContactsHelper.openUploadPrompt(getActivity());
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Intent intent = new Intent(getActivity(), AuthorizeActivity.class);
            intent.putExtra("platform", platform.platformKey);
            // Request code 10005 is matched in onActivityResult, which repeats the session refresh
            // and upload prompt on RESULT_OK.
            startActivityForResult(intent, 10005);
        }
    }

    @Override
    public void hideEmpty() {
        // Runs the same bind-mobile dialog flow as the mobile branch of onUserLoaded.
        LoginDialogHelper.showBindMobileDialog(getActivity(), new LoginDialogHelper.LoginDialogCallback() {
            @Override
            public void onSuccess() {
                SpipeData.getInstance().refreshSession((Context) getActivity());
                ContactsHelper.openUploadPrompt(getActivity());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void dismissLoading() {
        // Runs the same bind-mobile dialog flow as hideEmpty and the mobile branch of
        // onUserLoaded.
        LoginDialogHelper.showBindMobileDialog(getActivity(), new LoginDialogHelper.LoginDialogCallback() {
            @Override
            public void onSuccess() {
                SpipeData.getInstance().refreshSession((Context) getActivity());
                ContactsHelper.openUploadPrompt(getActivity());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void updateUsers(AccountPlatform[] platforms) {
        // A null or empty array adds no rows.
        if (platforms == null || platforms.length <= 0) return;
        final int size = platforms.length;
        for (int i = 0; i < size; i++) {
            // Inflated with attachToRoot false so the row gets the container's layout params and
            // is added explicitly below. Each call appends rows and does not remove the existing
            // ones.
            final View layout = layoutInflater.inflate(R.layout.account_platform_item, platformLayout, false);
            // The position becomes the row tag, which showUsers, onFollowResult and the switch
            // listener use as an index into the platform array.
            layout.setTag(i);
            bindPlatformItem(layout, platforms[i], i == size - 1);

            platformLayout.addView(layout);
        }
    }

    private void bindPlatformItem(View layout, AccountPlatform platform, boolean isLast) {
        if (layout == null || platform == null) {
            return;
        }
        TextView tv_platform = layout.findViewById(R.id.txt_platform);
        SwitchButton switchButton = layout.findViewById(R.id.switcher_platform);
        // The switch gets the row's index tag so switchStateListener can report which platform
        // changed.
        switchButton.setTag(layout.getTag());
        tv_platform.setText(platform.nameRes);
        if (platform.bindable) {
            String accessToken = platform.accessToken != null ? platform.accessToken : "";
            if (!StringUtils.isEmpty(accessToken)) {
                // Long tokens are cut to 12 characters plus an ellipsis; a 20-character token
                // shows its first 12 characters followed by "...", while an 8-character token
                // shows in full.
                accessToken = (accessToken.length() > 12) ? accessToken.substring(0, 12) + "..."
                        : accessToken;
                tv_platform.setText(tv_platform.getText().toString() + "(" + accessToken + ")");
            }
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        // Hides the divider below the final row.
        if (isLast) {
            layout.findViewById(R.id.layout_dividing_line).setVisibility(View.GONE);
        }
        // On a row's first bind the checked state above is set before this listener is attached.
        switchButton.setOnCheckStateChangeListener(switchStateListener);
    }

    @Override
    public void showEmpty() {
        // Returns once the view is no longer valid; otherwise it only closes the progress dialog
        // that refreshAccount may have shown.
        if (!isViewValid()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showLoginDialog() {
        // Request code 100 is handled in onActivityResult, which also re-reads the mobile binding
        // to update the phone row.
        MobileActivity.launchForResult(this, 100);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages carrying a MobileAccountApi.ErrorResult get past this check.
        if (msg == null || msg.obj == null || !(msg.obj instanceof MobileAccountApi
                .ErrorResult)) {
            return;
        }
        if (msg.what == 10 && msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
            // For what == 10 with ApiErrorInfo, the error data is passed to MobileActivity under
            // request code 11, which onActivityResult handles like an authorization result.
            MobileActivity.launchWithErrorData(this, ((MobileAccountApi.ApiErrorInfo) msg.obj).errorData, 11);
        }
    }

    @Override
    public void showShareDialog(View view, String platformName) {
        // Returns without a dialog if the fragment is no longer attached to an activity.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        String deleteUnbindTip = getString(R.string.ss_confirm_unbind);
        // The confirm text is a format string that takes the platform name.
        String tip = String.format(deleteUnbindTip, platformName);
        AlertDialog.Builder builder = AccountCallbackProxy.getInstance().createDialogBuilder
                (activity);
        builder.setTitle(R.string.ss_hint);
        builder.setMessage(tip);
        builder.setNegativeButton(R.string.ss_cancel, null);
        // Confirming forwards the row view to the presenter through UnbindClickListener; the
        // cancel button has no listener.
        builder.setPositiveButton(R.string.ss_confirm, new UnbindClickListener(view));
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onFollowResult(boolean isFollow, String unbindPlatformKey, int errorCode, AccountPlatform[] platforms, boolean[] checkStates) {
        // Skips all work when the view is gone, the activity is detached, or no platform key is
        // given, since there is then no row to update.
        if (!isViewValid()) {
            return;
        }
        if (getActivity() == null) return;
        if (StringUtils.isEmpty(unbindPlatformKey)) {
            return;
        }
        int hintMsgId = 0;
        // hintMsgId is only read on the failure path; errorCode picks the toast text, and any code
        // other than 12, 14 or 15 gets the generic unbind failure message.
        if (isFollow) { // 成功
            hintMsgId = 0;
        } else {
            switch (errorCode) {
                case 12: //无网络连接
                    hintMsgId = R.string.ss_unbind_fail_no_connection;
                    break;
                case 14: //网络超时
                    hintMsgId = R.string.ss_unbind_fail_network_timeout;
                    break;
                case 15:   //网络异常
                    hintMsgId = R.string.ss_unbind_fail_network_error;
                    break;
                default:
                    hintMsgId = R.string.ss_unbind_fail_unknown;
                    break;
            }
        }

        // Looks for the row whose platform key equals unbindPlatformKey and updates only the first
        // match. platforms must be non-null, and checkStates must be at least as long as
        // platforms, because both are indexed by the row tag.
        int count = platformLayout.getChildCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View view = platformLayout.getChildAt(i);
            Object view_tag = view.getTag();
            if (view_tag != null && view_tag instanceof Integer) {
                final int index = (int) view_tag;
                if (index < 0 || index >= platforms.length) {
                    continue;
                }
                final AccountPlatform platform = platforms[index];
                if (platform.platformKey.equals(unbindPlatformKey)) {
                    // The presenter's check state for this index is cleared on both success and
                    // failure.
                    checkStates[index] = false;
                    TextView tv_platform = view.findViewById(R.id.txt_platform);
                    SwitchButton switchButton = view.findViewById(R.id.switcher_platform);
                    tv_platform.setText(platform.nameRes);
                    if (isFollow) {
                        // On success the platform model itself is marked not bindable, so a later
                        // showUsers draws this row unchecked.
                        platform.bindable = false;
                        switchButton.setChecked(false);
                    } else { //操作失败
                        // On failure the row is restored to bound, with the token appended without
                        // the emptiness check used in bindPlatformItem, and an error toast is
                        // shown.
                        String accessToken = platform.accessToken != null ? platform.accessToken : "";
                        accessToken = (accessToken.length() > 12) ? accessToken.substring(0, 12) + "..."
                                : accessToken;
                        tv_platform.setText(tv_platform.getText().toString() + " (" + accessToken + ")");
                        switchButton.setChecked(true);
                        ToastUtils.showToast(getContext(), hintMsgId, R.drawable.close_popup_textpage);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public FragmentManager getFragmentManager2() {
        // Exposes the fragment manager through the MineAccountView interface.
        return getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and every accepted request code refreshes the session and
        // opens the contacts upload prompt.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                SpipeData.getInstance().refreshSession((Context) getActivity());
                ContactsHelper.openUploadPrompt(getActivity());
                // Only the request-100 path updates the phone and password rows, based on whether
                // the presenter now sees the mobile platform as bound.
                setLoginState(((ThirdPartyLoginPresenter) getPresenter())
                        .isPlatformBound(AccountPlatform.mobile.platformKey));
            } else if (requestCode == 10005 || requestCode == 11) {
                SpipeData.getInstance().refreshSession((Context) getActivity());
                ContactsHelper.openUploadPrompt(getActivity());
            }
        }
    }

    @Override
    public void showAccountPanel() {
        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(getActivity());
        builder.setTitle(R.string.modify_password_dlg_title);
        // The confirm text is formatted with the bound mobile number before the user is sent to
        // startLogin.
        builder.setMessage(getString(R.string.change_password_confirm, AccountPlatform.mobile.accessToken));
        builder.setNegativeButton(R.string.ss_cancel, null);
        builder.setPositiveButton(R.string.ss_confirm, new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ThirdPartyLoginPresenter) getPresenter()).startLogin();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void refreshAccount() {
        // Created once and reused by later calls, and it is not dismissed by touches outside it.
        if (progressDialog == null) {
            progressDialog = AppData.getInstance().createProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before the superclass teardown; clearing the field afterwards means any later
        // refreshAccount builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        progressDialog = null;
    }

}
