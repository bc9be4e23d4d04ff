/*
 * Comment message list gated on login state that refreshes itself once its data is stale.
 * Logged-out users see a login prompt instead of the list, and its button opens login through the
 * presenter. Each finished load stores the current time in AppPreferences. On resume while
 * visible, and whenever the fragment becomes visible to the user, tryRefreshWhenTimeOut compares
 * the elapsed time with the configured interval and calls refresh(2) once it has passed.
 */
package com.ss.android.wenda.message.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.R;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.list.CommentMessagePresenter;

import java.util.List;

public class MessageFragment extends BaseMessageFragment<CommentMessagePresenter> {

    /**
     * Preference key for the time of the last finished load, in milliseconds since the epoch.
     */
    private static final String KEY_MESSAGE_LAST_REFRESH_TIME = "message_last_refresh_time";
    /**
     * -1 means no refresh type is pending, so the next pull-down is logged as type 0.
     */
    private int mRefreshType = -1;

    private TextView mLoginBtn;
    private TextView mLoginTv;
    private View mNotLoginLayout;

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mNotLoginLayout = view.findViewById(R.id.not_login_layout);
        mLoginTv = (TextView) view.findViewById(R.id.empty_view);
        mLoginBtn = (TextView) view.findViewById(R.id.empty_btn);

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // Prompt visibility follows the login state when the views are created; refresh updates it
        // later.
        UIUtils.setViewVisibility(mNotLoginLayout, SpipeData.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
        mLoginBtn.setText(R.string.login_now);
        mLoginTv.setText(R.string.login_tip_text);
        mLoginTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.common_two_emptypage), null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser()) {
            tryRefreshWhenTimeOut();
        }
    }

    @Override
    protected boolean addDataToEnd() {
        return false;
    }

    @Override
    public void refresh(int type) {
        // Logged out: stop the loading indicator, hide the list and show the login prompt without
        // touching the presenter.
        if (!SpipeData.getInstance().isLoggedIn()) {
            if (mLoadingView != null) {
                mLoadingView.hideLoading();
            }
            UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.GONE);
            UIUtils.setViewVisibility(mNotLoginLayout, View.VISIBLE);
            return;
        }
        UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.VISIBLE);
        UIUtils.setViewVisibility(mNotLoginLayout, View.GONE);

        if (getPresenter() == null || getPresenter().isDataEmpty()) {
            return;
        }
        // After the first refresh this screen always goes through the pull-to-refresh view and
        // never falls back to loading more.
        if (isFirstRefresh) {
            MessageLogger.logMessageRefresh(type, null);
            getPresenter().refreshData();
        } else {
            if (mPullToRefreshRecyclerView != null) {
                mRefreshType = type;
                mPullToRefreshRecyclerView.setRefreshing();
            }
        }
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().openLogin();
            }
        });
    }

    @NonNull
    @Override
    protected CommentMessagePresenter createListPresenter(Context context) {
        return new CommentMessagePresenter(context, this);
    }

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        int type = mRefreshType;
        // A hand pull has no stored type and is logged as 0; resetting the field makes the next
        // hand pull log 0 too.
        if (type == -1) {
            type = 0;
        }
        MessageLogger.logMessageRefresh(type, null);
        mRefreshType = -1;
    }

    @Override
    public void onFinishLoading(boolean success, boolean fromCache, boolean authSuccess, List topicData) {
        super.onFinishLoading(success, fromCache, authSuccess, topicData);
        // A successful response with an empty msg_list hides the footer.
        if (success && getPresenter() != null && getPresenter().getResponseData() != null
                && CollectionUtils.isEmpty(getPresenter().getResponseData().msg_list)) {
            mFooterView.hide();
        }
        // Stored whether or not the load succeeded, so a failed load also delays the next timed
        // refresh.
        AppPreferences.getInstance().putLong(KEY_MESSAGE_LAST_REFRESH_TIME, System.currentTimeMillis());
        if (success && isVisible()) {
            getPresenter().updateItemDecoration();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryRefreshWhenTimeOut();
        }
    }

    private void tryRefreshWhenTimeOut() {
        // A missing key reads as 0, so the first check refreshes. Example: with the last load at
        // 1,000,000 ms and an interval of 60,000, refresh(2) runs once the clock reaches
        // 1,060,000.
        long lastRefreshTime = AppPreferences.getInstance().getLong(KEY_MESSAGE_LAST_REFRESH_TIME, 0L);
        int interval = AppData.getInstance().getAppSettings().getWdSettingHelper().getDefaultCategoryRefreshInterval();
        if (System.currentTimeMillis() - lastRefreshTime >= interval) {
            refresh(2);
        }
    }

}
