/*
 * Follower list screen built directly on the paged list fragment, so unlike the other message
 * screens it has no impression tracking. The title and the user whose followers are listed come
 * from the "title" and "other_uid" arguments, with a default title when none is given. Refresh
 * logging uses the same mRefreshType hand-off as the other lists. After each load the footer may
 * show the count of anonymous followers, worded for the current user or for someone else.
 */
package com.ss.android.wenda.message.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ss.android.account.SpipeData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.list.FollowerMessagePresenter;

import java.util.List;

public class MsgFollowersFragment extends BasePageListFragment<FollowerMessagePresenter> {

    /**
     * BasePageListFragment extends the raw AbsFragment2, so the presenter is re-typed here for the
     * subclasses.
     */
    @Override
    public FollowerMessagePresenter getPresenter() {
        return (FollowerMessagePresenter) super.getPresenter();
    }

    private SSTitleBar mTitleBar;
    /**
     * Read from the arguments; empty or null means the current user's own followers are shown.
     */
    private String mOtherUid;

    @NonNull
    @Override
    protected FollowerMessagePresenter createListPresenter(Context context) {
        return new FollowerMessagePresenter(context);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_followers_fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        // This default is overwritten below, by the argument title or, if that is empty, by the
        // same default string.
        mTitleBar.setTitle(R.string.msg_follower_title);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTextViewVisibility(1, View.GONE);
        String titleText = "";
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing key gives null, which the empty check below turns into the default title.
            titleText = bundle.getString("title");
            mOtherUid = bundle.getString("other_uid");
        }
        if (TextUtils.isEmpty(titleText)) {
            titleText = getString(R.string.msg_follower_title);
        }
        mTitleBar.setTitle(titleText);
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
        // Returns without a presenter or while isDataEmpty reports true. The first refresh reloads
        // directly; later ones use pull-to-refresh or loadMore.
        if (getPresenter() == null || getPresenter().isDataEmpty()) {
            return;
        }
        if (isFirstRefresh) {
            MessageLogger.logFollowersRefresh(type, null);
            getPresenter().refreshData();
        } else {
            if (allowPullToRefresh()) {
                if (mPullToRefreshRecyclerView != null) {
                    mRefreshType = type;
                    mPullToRefreshRecyclerView.setRefreshing();
                }
            } else {
                getPresenter().loadMore();
                MessageLogger.logFollowersRefresh(type, null);
            }
        }
    }

    private int mRefreshType;

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        int type = mRefreshType;
        // -1 means the user pulled by hand, logged as 0.
        if (type == -1) {
            type = 0;
        }
        MessageLogger.logFollowersRefresh(type, null);
        mRefreshType = -1;
    }

    @Override
    public void onFinishLoading(boolean success, boolean fromCache, boolean authSuccess, List topicData) {
        super.onFinishLoading(success, fromCache, authSuccess, topicData);
        // Same tips notice as the shared message base, which this class does not extend.
        if (success) {
            Tips tips = getPresenter().getTips();
            if (tips != null && !TextUtils.isEmpty(tips.display_info)) {
                showNotify(tips.display_info);
            }
        }
        // Checked after every load, success or not. Example: a count of 3 while viewing one's own
        // followers puts the self text with 3 in the footer, left-aligned, small and disabled.
        int anonymousFollowerCount = getPresenter().getAnonymousFollowerCount();
        if (anonymousFollowerCount > 0) {
            //根据other_uid判断当前查看的是自己的粉丝还是别人的粉丝
            boolean isSelf = false;
            // Viewing oneself when other_uid is empty or equals the logged-in user's id as a
            // string, for example "123" against id 123.
            if (TextUtils.isEmpty(mOtherUid) || TextUtils.equals(mOtherUid, String.valueOf(SpipeData.getInstance().getUserId()))) {
                isSelf = true;
            }
            mFooterView.setGravity(Gravity.LEFT);
            mFooterView.showMessage(getString(isSelf ? R.string.fans_anonymous_follow_text : R.string.fans_anonymous_follow_other_text, anonymousFollowerCount), R.color.c3, R.dimen.small_text_size_12, null);
            mFooterView.setEnabled(false);
        }
    }

    @Override
    protected Drawable getNoDataDrawable() {
        return ContextCompat.getDrawable(getActivity(), R.drawable.common_seven_emptypage);
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.no_follower_text);
    }
}
