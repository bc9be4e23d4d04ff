/*
 * Shows a confirmation screen for logging in with an account passed in by another app, plus
 * alternative login icons. initData parses the account JSON and tracking strings from the fragment
 * arguments into fields that the view setup and both click handlers read. The confirm button asks
 * the share provider to query user info with the account's open id and access token. The mobile
 * icon either notifies an already shown MobileLoginFragment over the message bus or posts a new
 * one carrying the same account JSON. The loading dialog is created once, and any dismissal of it
 * makes the presenter release its callback.
 */
package com.ss.android.account.v2.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.bus.event.FragmentEvent;
import com.ss.android.account.bus.event.StringPairEvent;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.model.ShareAccount;
import com.ss.android.account.share.provider.AccountShareProvider2;
import com.ss.android.account.v2.presenter.ThirdPartyLoginPresenter;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;

public class ShareLoginConfirmFragment extends AbsFragment2 implements AccountLoginView {
    private RelativeLayout thirdPartyLoginLayout;
    private AsyncImageView avatarView;
    private TextView userNameView;
    private Button confirmButton;

    private ProgressDialog progressDialog;
    /**
     * Stays null when the arguments carry no account JSON; initViews then leaves the avatar and
     * name views untouched.
     */
    private ShareAccount accountInfo;
    private ImageView mobileIcon;
    private String source;
    private String gdExtJson;

    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        // Delegates to the protected createLoginPresenter, so a subclass can supply a different
        // ThirdPartyLoginPresenter without overriding this method.
        return createLoginPresenter(context);
    }

    /**
     * The bundle should hold the keys initData reads: "extra_source", "gd_ext_json" and
     * "extra_tt_login_sdk_account_info".
     */
    public static ShareLoginConfirmFragment newInstance(Bundle bundle) {
        ShareLoginConfirmFragment fragment = new ShareLoginConfirmFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    protected ThirdPartyLoginPresenter createLoginPresenter(Context context) {
        return new ThirdPartyLoginPresenter(context);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_ttsdk_login_fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        avatarView = (AsyncImageView) rootView.findViewById(R.id.user_avatar_view);
        userNameView = (TextView) rootView.findViewById(R.id.user_name_view);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        thirdPartyLoginLayout = (RelativeLayout) rootView.findViewById(R.id.third_party_login_layout);
    }

    @Override
    protected void initData() {
        source = getArguments().getString("extra_source");
        gdExtJson = getArguments().getString("gd_ext_json");

        String accountInfoJson = getArguments().getString("extra_tt_login_sdk_account_info");
        // A missing or empty string skips parsing, leaving accountInfo null rather than failing in
        // the JSON parser.
        if (!TextUtils.isEmpty(accountInfoJson)) {
            accountInfo = JsonParser.getInstance().fromJson(accountInfoJson, ShareAccount.class);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (accountInfo != null) {
            avatarView.setImageURI(accountInfo.avatarUrl);
            userNameView.setText(accountInfo.userName);
        }
        // The presenter is cast to SocialLoginHelper.PlatformClickListener, so whatever
        // createLoginPresenter returns must implement it or this line throws ClassCastException.
        SocialLoginHelper.addLoginIcons(getActivity(), thirdPartyLoginLayout, true, false, new ArrayList<ImageView>(), null, ((SocialLoginHelper.PlatformClickListener)getPresenter()));

        // Looked up inside the icon layout after addLoginIcons has run; it can be null, which is
        // why initActions binds it only when found.
        mobileIcon = (ImageView) thirdPartyLoginLayout.findViewById(R.id.img_mobile);
    }

    @Override
    protected void initActions(View rootView) {
        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Without a network the query is not sent and only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), R.string.error_no_network);
                    return;
                }
                AccountShareProvider2 provider = AccountShareManager.getProvider(AccountShareProvider2.class);
                provider.queryShareUserInfo(accountInfo.getOpenId(), accountInfo.getAccessToken());
            }
        });

        if (mobileIcon != null) {
            mobileIcon.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Reusing a shown MobileLoginFragment avoids stacking a second copy; the
                    // StringPairEvent is keyed by that fragment's simple name and carries "auth".
                    if (((ThirdPartyLoginPresenter) getPresenter()).isFragmentShown(getFragmentManager(), MobileLoginFragment.class.getSimpleName())) {
                        BusProvider.post(new StringPairEvent(MobileLoginFragment.class.getSimpleName(), "auth"));
                    } else {
                        Bundle args = new Bundle();
                        // The new fragment is marked as the last one and gets the account
                        // serialized back to JSON under the same key initData reads.
                        args.putBoolean("is_last_fragment", true);

                        args.putString("extra_tt_login_sdk_account_info", JsonParser.getInstance().toJson(accountInfo));

                        BusProvider.post(new FragmentEvent(MobileLoginFragment.newInstance(args)));
                    }
                    // The click is logged in both branches, tagged with platform "mobile" and the
                    // source taken from the arguments.
                    AccountEventLogger.logAuthLoginClick(gdExtJson, "mobile", "auth", source);
                }
            });
        }
    }

    @Override
    public void showLoading() {
        // Created on the first call and reused afterwards, so the dismiss listener is attached
        // only once.
        if (progressDialog == null) {
            progressDialog = ThemeConfig.getThemedProgressDialog(getActivity());
            // Fires on every dismissal, including the one in hideLoading, so the presenter's
            // callback is released whenever loading ends.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((ThirdPartyLoginPresenter)getPresenter()).releaseCallback();
                }
            });
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The null and isShowing checks make a call before showLoading, or a repeated call, do
        // nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMessage(String message) {
        // Errors are shown as a toast decorated with the close icon drawable.
        ToastUtils.showToast(getContext(), message, getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    /**
     * Plain messages from the presenter are ignored on this screen.
     */
    @Override
    public void showMessage(String message) {

    }
}
