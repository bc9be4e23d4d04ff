/*
 * Notification list on the shared message base, with a title bar, login gating and refresh logging
 * through MessageLogger.logNotifRefresh. For logged-out users the list is hidden and nothing
 * loads, but no login prompt is shown. Refresh follows the same pattern as the other message
 * lists, keeping the type of a pull-to-refresh started from code in mRefreshType. After a
 * successful load while visible, the presenter updates the item decoration.
 */
package com.ss.android.wenda.message.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.list.NotificationMessagePresenter;

import java.util.List;

/**
 * 通知列表数据
 */
public class NotificationFragment extends BaseMessageFragment<NotificationMessagePresenter>  {

    private SSTitleBar mTitleBar;

    @NonNull
    @Override
    protected NotificationMessagePresenter createListPresenter(Context context) {
        return new NotificationMessagePresenter(context,this);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_notification_fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.notify);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTextViewVisibility(1, View.GONE);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        mTitleBar.setTitleBarActionClickListener(new SSTitleBar.TitleBarActionListener() {
            @Override
            public void onTitleBarLeftBtnClick() {
                getActivity().finish();
            }

            @Override
            public void onTitleBarRightBtnClick() {

            }
        });
    }

    @Override
    public void refresh(int type) {
        // Logged out hides only the inner RecyclerView; the next refresh made while logged in
        // shows it again.
        if (!SpipeData.getInstance().isLoggedIn()) {
            if (mLoadingView != null) {
                mLoadingView.hideLoading();
            }
            UIUtils.setViewVisibility(mRecyclerView, View.GONE);
            return;
        }

        UIUtils.setViewVisibility(mRecyclerView, View.VISIBLE);
        if (getPresenter() == null || getPresenter().isDataEmpty()) {
            return;
        }
        if (isFirstRefresh) {
            MessageLogger.logNotifRefresh(type, null);
            getPresenter().refreshData();
        } else {
            // After the first refresh, drive the pull-to-refresh view when allowed, otherwise load
            // more and log at once.
            if (allowPullToRefresh()) {
                if (mPullToRefreshRecyclerView != null) {
                    mRefreshType = type;
                    mPullToRefreshRecyclerView.setRefreshing();
                }
            } else {
                getPresenter().loadMore();
                MessageLogger.logNotifRefresh(type, null);
            }
        }
    }

    /**
     * Defaults to 0 and is set to -1 after each pull; both are logged as type 0.
     */
    private int mRefreshType;

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        int type = mRefreshType;
        if (type == -1) {
            type = 0;
        }
        MessageLogger.logNotifRefresh(type, null);
        mRefreshType = -1;
    }

    @Override
    public void onFinishLoading(boolean success, boolean fromCache, boolean authSuccess, List topicData) {
        super.onFinishLoading(success, fromCache, authSuccess, topicData);
        // Skipped when the load failed or the fragment is not visible.
        if(success&&isVisible()){
            getPresenter().updateItemDecoration();
        }
    }

    @Override
    protected Drawable getNoDataDrawable() {
        return ContextCompat.getDrawable(getActivity(), R.drawable.common_three_emptypage);
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.notification_message_empty_text);
    }
}
