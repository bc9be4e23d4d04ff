/*
 * Tab fragment that hosts a feed-list child for the answer_follow category and forwards visibility
 * hints and refresh requests to it.
 */
package com.ss.android.wenda.feed.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.ss.android.article.common.impl.Refreshable;
import com.ss.android.article.wenda.feed.list.WendaFeedListFragment;
import com.ss.android.wenda.R;

public class TabFollowFragment extends AbsFragment2 implements Refreshable {

    private Fragment feedFragment;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.tab_follow_fragment;
    }

    @Override
    protected void bindViews(View view) {
        // The child is only created here, so feedFragment stays null until the view is bound.
        feedFragment = new WendaFeedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category",
                "answer_follow");
        feedFragment.setArguments(bundle);
        feedFragment.setUserVisibleHint(true);

        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, and
        // the change may then be missing from that saved state.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, feedFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initActions(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before this fragment is added are not forwarded; the null check covers
        // a view not yet bound.
        if (!isAdded()) {
            return;
        }
        if (feedFragment != null) {
            feedFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

    }

    @Override
    public void refresh(int source) {
        // The instanceof check also skips a null child, so refresh does nothing before bindViews
        // runs.
        if (feedFragment instanceof Refreshable) {
            ((Refreshable)feedFragment).refresh(source);
        }
    }
}
