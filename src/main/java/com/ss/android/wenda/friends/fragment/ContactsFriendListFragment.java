/*
 * Shows the contact friends list inside the shared paged-list screen, with ContactFriendsPresenter
 * doing the loading and a plain SimpleListAdapter showing the rows. The fragment sets its title
 * bar and its empty-list text, and it turns pull-to-refresh off.
 */
package com.ss.android.wenda.friends.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.wenda.R;
import com.ss.android.wenda.friends.contact.ContactFriendsPresenter;

/**
 * 通讯录好友界面Fragment
 */
public class ContactsFriendListFragment extends BasePageListFragment<ContactFriendsPresenter> {

    @NonNull
    @Override
    protected ContactFriendsPresenter createListPresenter(Context context) {
        return new ContactFriendsPresenter(context);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter<>();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.friend_add_fragment;
    }

    @Override
    protected void initActions(View rootView) {
        SSTitleBar titleBar = (SSTitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.contact_friend_title);
        titleBar.setTitleBarActionClickListener(new SSTitleBar.TitleBarActionListener() {
            @Override
            public void onTitleBarLeftBtnClick() {
                // The back button closes the whole hosting activity, not just this fragment. The
                // right button does nothing.
                getActivity().finish();
            }

            @Override
            public void onTitleBarRightBtnClick() {

            }
        });
        super.initActions(rootView);
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.contact_friend_empty);
    }
}
