/*
 * Title-bar screen listing digg messages on the shared message base, with its own presenter,
 * layout and empty-state image and text. Refresh requests are logged with their type through
 * MessageLogger. When refresh() starts a pull-to-refresh from code, the type is stored in
 * mRefreshType so onPullDownToRefresh can log it.
 */
package com.ss.android.wenda.message.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.list.DiggMessagePresenter;

public class DiggMessageFragment extends BaseMessageFragment<DiggMessagePresenter> {
    @NonNull
    @Override
    protected DiggMessagePresenter createListPresenter(Context context) {
        return new DiggMessagePresenter(context, this);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_digg_fragment;
    }

    private SSTitleBar mTitleBar;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.msg_digg_title);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTextViewVisibility(1, View.GONE);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        // Back finishes the host activity; the right button does nothing.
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
        // Nothing happens without a presenter or while isDataEmpty reports true.
        if (getPresenter() == null || getPresenter().isDataEmpty()) {
            return;
        }
        // The first refresh logs and reloads through the presenter directly. Later ones drive the
        // pull-to-refresh view, whose pull-down handler logs, or, when pull-to-refresh is not
        // allowed, load more and log at once.
        if (isFirstRefresh) {
            MessageLogger.logDiggsRefresh(type, null);
            getPresenter().refreshData();
        } else {
            if (allowPullToRefresh()) {
                if (mPullToRefreshRecyclerView != null) {
                    // Kept so the pull-down handler logs this type instead of the hand-pull type.
                    mRefreshType = type;
                    mPullToRefreshRecyclerView.setRefreshing();
                }
            } else {
                getPresenter().loadMore();
                MessageLogger.logDiggsRefresh(type, null);
            }
        }
    }

    private int mRefreshType;

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        int type = mRefreshType;
        // -1 marks a pull the user started, logged as type 0. Example: refresh(2) stores 2, this
        // logs 2 and resets to -1, and a later hand pull logs 0. The field starts at 0, so a pull
        // before any refresh also logs 0.
        if (type == -1) {
            type = 0;
        }
        MessageLogger.logDiggsRefresh(type, null);
        mRefreshType = -1;
    }

    @Override
    protected Drawable getNoDataDrawable() {
        return ContextCompat.getDrawable(getActivity(), R.drawable.common_seven_emptypage);
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.digg_message_empty_text);
    }
}
