/*
 * Shows the digg message list under a title bar, loading through MessageUtils.loadDiggMessages
 * with state held by DiggMessagePresenter. refresh either starts the pull-to-refresh animation,
 * leaving the requested type in mRefreshType for onPullDownToRefresh to use, or resets the
 * presenter and loads directly. After a started request finishes, an empty result shows the
 * presenter's tip and the no-data view. A DiggRefreshRunnable is posted 50 ms later in either
 * case.
 */
package com.ss.android.article.wenda.message.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.base.adapter.ListAdapter;
import com.ss.android.article.wenda.base.fragment.BaseListFragment;
import com.ss.android.article.wenda.message.MessageUtils;
import com.ss.android.article.wenda.message.presenter.DiggMessagePresenter;
import com.ss.android.wenda.api.entity.common.Tips;

import java.util.List;

public class DiggMessageFragment extends BaseListFragment<DiggMessagePresenter> {

    /**
     * Carries the refresh type from refresh to onPullDownToRefresh; -1 means no type is pending.
     */
    private int mRefreshType;

    private SSTitleBar mTitleBar;

    @Override
    protected ListAdapter onCreateAdapter() {
        return new ListAdapter<>();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_digg_fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        mTitleBar = (SSTitleBar) view.findViewById(com.ss.android.article.wenda.api.R.id.title_bar);
        mTitleBar.setTitle(R.string.msg_digg_title);
        mTitleBar.setLeftIcon(com.ss.android.article.wenda.feed.R.drawable.backicon_all_selector);
        mTitleBar.configure(1, 8);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);

        // Uses mTitleBar, so it relies on bindViews having run first; otherwise the title bar
        // would be null.
        mTitleBar.setTitleBarActionClickListener(new DiggTitleBarListener(this));
    }

    @Override
    public void refresh(int refreshType) {
        if (allowPullToRefresh()) {
            // Without the pull view the request is dropped, since the stored type is only used in
            // onPullDownToRefresh.
            if (mPullToRefreshRecyclerView != null) {
                this.mRefreshType = refreshType;
                mPullToRefreshRecyclerView.startPullToRefresh();
            }
        } else {
            getPresenter().reset();
            MessageUtils.loadDiggMessages(refreshType, null);
        }
    }

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();

        // A user pull with no pending type loads with type 0. Resetting to -1 afterwards means the
        // next manual pull also uses 0, not a stale type.
        if (mRefreshType == -1) {
            mRefreshType = 0;
        }
        MessageUtils.loadDiggMessages(mRefreshType, null);
        mRefreshType = -1;
    }

    @Override
    public void onFinishLoading(boolean startRequest, boolean success, boolean hasMore, List items) {
        super.onFinishLoading(startRequest, success, hasMore, items);

        // Loads not started as a request skip the empty-state handling and the delayed runnable.
        if (!startRequest) {
            return;
        }

        // The tip is shown only for an empty result, before the no-data view.
        if (CollectionUtils.isEmpty(items)) {
            final Tips tipsMsg = getPresenter().getTips();
            if (tipsMsg != null && !TextUtils.isEmpty(tipsMsg.display_info)) {
                showNotify(tipsMsg.display_info);
            }
            showNoDataView(null, getResources().getString(R.string.message_no_data_text));
        }

        mRecyclerView.postDelayed(new DiggRefreshRunnable(this), 50);
    }

    @NonNull
    @Override
    protected DiggMessagePresenter createPresenter(Context context) {
        return new DiggMessagePresenter(context);
    }
}
