/*
 * Specializes the social list base for lists of users held in a ListManager, adding paging on
 * scroll and row updates after follow actions. Subclasses must assign dataSource and userAdapter
 * before resume: refreshAdapter, getDataCount and onResume dereference them without null checks.
 * The fragment registers with FollowManager once the activity exists and, on destroy, removes
 * itself from both FollowManager and the data source.
 */
package com.ss.android.wenda.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;

import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.account.request.ListManager;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.wenda.mine.adapter.SocialUserBaseAdapter;

/**
 * @Description 用户列表Fragment基类
 */
public abstract class SocialUserListFragment extends BaseSocialListFragment implements FollowManager.UserActionListener {
    protected SocialUserBaseAdapter userAdapter;
    protected ListManager<SpipeUser> dataSource;
    protected long lastId = 0;

    @Override
    public void refreshAdapter() {
        userAdapter.setUserList(dataSource.getItems());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FollowManager.getInstance(activity).addListener(this);
        }
    }

    @Override
    public void onResume() {
        // The load is started before super.onResume, so the base's replayed onListChanged sees
        // hasMoreData() already reporting the in-flight load.
        dataSource.loadIfNeeded();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataSource != null) {
            dataSource.removeListener(this);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FollowManager.getInstance(activity).removeListener(this);
        }
    }

    @Override
    public boolean hasMoreData() {
        // Reports whether the source is currently loading, and false when no source is set.
        return dataSource == null ? false : dataSource.isLoading();
    }

    @Override
    public int getDataCount() {
        return dataSource.getItems().size();
    }

    @Override
    public void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. Example: 20 items, first visible 14, 6
                // visible: 14 + 6 == 20, so a reload starts if none is pending and the source has
                // more. Setting isRequesting first stops the scroll callbacks that follow from
                // starting another load.
                if (totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) == totalItemCount) && !isRequesting
                        && dataSource.isHasMore()) {
                    isRequesting = true;
                    dataSource.reload();
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // An account change that arrives while a load runs is dropped rather than queued.
        if(dataSource != null && !dataSource.isLoading()) {
            dataSource.refresh();
        }
    }

    @Override
    public void onUserActionDone(int actionType, int errNo, BaseUserRelation relation) {
        if (!isViewValid()) {
            return;
        }
        // Events for relations that are not SpipeUser are ignored. refreshVisibleItems is given
        // the list so it can redraw the affected on-screen rows.
        if (!(relation instanceof SpipeUser)) {
            return;
        }
        if (userAdapter != null) {
            userAdapter.refreshVisibleItems(listView, relation);
        }
    }

    @Override
    public void onUserLoaded(int loadType, BaseUserRelation relation) {
    }

    protected void sendEvent(String event, String label) {
        MobClickCombiner.onEvent(context, event, label);
    }
}
