/*
 * Invited-answers message list on the shared message base, with its own presenter, layout, title
 * and empty-state image and text. Refreshes are logged through MessageLogger.logInviteRefresh
 * using the mRefreshType hand-off. A pull-to-refresh started from refresh() logs the requested
 * type, and a hand pull logs 0.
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
import com.ss.android.wenda.message.list.InvitedMessagePresenter;

public class MsgInvitedFragment extends BaseMessageFragment<InvitedMessagePresenter> {


    @NonNull
    @Override
    protected InvitedMessagePresenter createListPresenter(Context context) {
        return new InvitedMessagePresenter(context, this);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_invited_fragment;
    }

    private SSTitleBar mTitleBar;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.msg_invited_answer_title);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTextViewVisibility(1, View.GONE);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        // Back finishes the host activity; the right button has no action.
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
        // Returns at once without a presenter or while isDataEmpty reports true.
        if (getPresenter() == null || getPresenter().isDataEmpty()) {
            return;
        }
        if (isFirstRefresh) {
            MessageLogger.logInviteRefresh(type, null);
            getPresenter().refreshData();
        } else {
            // When pull-to-refresh is not allowed, later refreshes load more and log right away
            // instead of going through the pull-down handler.
            if (allowPullToRefresh()) {
                if (mPullToRefreshRecyclerView != null) {
                    mRefreshType = type;
                    mPullToRefreshRecyclerView.setRefreshing();
                }
            } else {
                getPresenter().loadMore();
                MessageLogger.logInviteRefresh(type, null);
            }
        }
    }

    /**
     * Defaults to 0 and is set to -1 after each pull; both values are logged as type 0.
     */
    private int mRefreshType;

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        int type = mRefreshType;
        if (type == -1) {
            type = 0;
        }
        MessageLogger.logInviteRefresh(type, null);
        mRefreshType = -1;
    }

    @Override
    protected Drawable getNoDataDrawable() {
        return ContextCompat.getDrawable(getActivity(), R.drawable.common_three_emptypage);
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.invite_message_empty_text);
    }
}
