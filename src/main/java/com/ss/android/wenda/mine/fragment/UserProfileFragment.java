/*
 * Shows another user's profile page in the base profile fragment. It reads a positive uid from the
 * router arguments, builds the page URL with that uid, tracking values and common parameters, and
 * puts it under "bundle_url" before the base onActivityCreated runs, then logs the entry. It
 * registers for account refresh in onCreate, unregisters in onDestroy, and reloads the page after
 * each successful refresh while the view exists.
 */
package com.ss.android.wenda.mine.fragment;

import android.os.Bundle;
import android.util.Pair;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.mine.analytics.MineEventLogger;
import com.ss.android.wenda.R;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends ProfileBaseFragment implements AccountRefreshListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpipeData.getInstance().addAccountRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments there is nothing to show, so the activity closes and base setup is
        // skipped.
        if (bundle == null) {
            getActivity().finish();
            return;
        }

        RouterBundle routerBundle = SmartRouter.smartBundle(bundle);

        mUid = routerBundle.getLong("uid");
        // A uid of zero or less closes the activity, but base setup still runs before returning.
        if (mUid <= 0) {
            getActivity().finish();
            super.onActivityCreated(savedInstanceState);
            return;
        }

        // init url
        StringBuilder sb = new StringBuilder("https://security.example/wendawap/v3/user/");
        appendParams(sb, bundle);

        // append common params
        AppDownloadUtils.appendCommonParams(sb);

        // The URL is stored before the base setup call, so it is already there when that setup
        // runs.
        routerBundle.putString("bundle_url", sb.toString());
        super.onActivityCreated(savedInstanceState);

        // Logging happens only on the success path, after base setup has run.
        MineEventLogger.logProfileEnter(mGdExtJson, mUid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpipeData.getInstance().removeAccountRefreshListener(this);
    }

    @Override
    public void onAccountRefresh(boolean success, int type) {
        if (success && isViewValid()) {
            // A successful refresh reloads the current page, but only while the view is still
            // valid.
            loadUrl(mUrl);
        }
    }

    @Override
    protected void setTitleView() {
        super.setTitleView();
        mTitleBar.setLeftIcon(R.drawable.backicon_all);
    }

    @Override
    protected void doTitleBarLeftBtnClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void appendParams(StringBuilder sb, Bundle bundle) {
        if (sb != null) {
            // The query starts with other_uid followed by "&", then NetworkUtils writes the three
            // pairs UTF-8 encoded; a missing bundle value is passed through as null.
            sb.append("?other_uid=").append(mUid).append("&");
            List<Pair> extraParams = new ArrayList<>();
            extraParams.add(new Pair("wenda_app_version", "15"));
            extraParams.add(new Pair("gd_ext_json", bundle.getString("gd_ext_json")));
            extraParams.add(new Pair("api_param", bundle.getString("api_param")));
            sb.append(NetworkUtils.format(extraParams, "UTF-8"));
        }
    }

    @Override
    public boolean isMineTab() {
        return false;
    }
}
