/*
 * Shows the logged-in user's blocked-user list in a pull-to-refresh ListView under a custom title
 * bar. bindAppData creates the user data source from the current user id and registers this
 * fragment as its listener. setupScrollListener then styles the title bar, creates the adapter and
 * attaches the tap and refresh listeners before the superclass call. refreshAdapter copies the
 * data source's items into the adapter, showState picks an empty page or a retry page, and
 * onUserActionDone passes relation changes to the adapter. Pull-to-refresh and retry both read
 * dataSource, so they depend on bindAppData having run with a logged-in account.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.adapter.BlackListAdapter;

public class BlackListFragment extends SocialUserListFragment implements SSTitleBar.TitleBarActionListener{
    /**
     * Created in setupScrollListener and null before then, which is why onUserActionDone checks
     * it.
     */
    protected BlackListAdapter blackListAdapter;
    protected SSTitleBar titleBar;

    @Override
    public void refreshAdapter() {
        // The loading indicator appears only on the first resume; later calls just replace the
        // adapter's users.
        if (isFirstResume) {
            loadingView.showLoading();
        }
        blackListAdapter.setUsers(dataSource.getItems());
    }

    @Override
    public void bindAppData(BaseAppData appData) {
        // With no account manager or no login, the method returns early and creates no data
        // source.
        if(accountManager==null || !accountManager.isLogin()){
            return;
        }
        // The current user's id is stored in lastId and also passed to createUserRequest, so the
        // list belongs to that user.
        lastId = accountManager.getUserId();
        dataSource = appData.createUserRequest(context, lastId);
        dataSource.addListener(this);
        isPaused = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blacklist_fragmnet;
    }

    @Override
    public void setupScrollListener() {
        // Besides the scroll listener the superclass sets up in its call at the end, this builds
        // the title bar, the adapter and the item and refresh listeners.
        titleBar = (SSTitleBar)rootView.findViewById(R.id.title_bar);

        titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        titleBar.setTitle(R.string.setting_black_list);
        titleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text_size_17));
        // The right button is hidden, and its click handler is empty.
        titleBar.rightBtn.setVisibility(View.GONE);
        titleBar.dividerLine.setBackgroundColor(context.getResources().getColor(R.color.c4));
        titleBar.setLeftIcon(R.drawable.backicon_all_selector);
        titleBar.setTitleBarActionClickListener(this);

        blackListAdapter = new BlackListAdapter(context, 7, rootView, this, "");
        // The adapter is registered both as a life-cycle monitor and as the list's recycler
        // listener, so it gets fragment life-cycle events and view-recycle callbacks.
        registerLifeCycleMonitor(blackListAdapter);
        listView.setAdapter(blackListAdapter);
        listView.setRecyclerListener(blackListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted; with
                // one header, a tap at position 3 maps to adapter item 2.
                int truePosition = position - listView.getHeaderViewsCount();
                SpipeUser user = (SpipeUser) blackListAdapter.getItem(truePosition);
                // A tap that resolves to no user opens nothing and sends no event.
                if (user == null) {
                    return;
                }
                // The profile opens through WDRootActivity, which gets the fragment class name
                // under "fragment" and the user id under "uid".
                Intent intent = new Intent(getContext(), WDRootActivity.class);
                intent.putExtra("fragment", "com.ss.android.wenda.mine.fragment.NewUserProfileFragment");
                intent.putExtra("uid", user.mUserId);
                startActivity(intent);
                sendEvent("blacklist", "list_click_information");
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefreshing is set before the busy check, so it becomes true even when no new
                // refresh starts because a load is already running.
                isRefreshing = true;
                if (dataSource.isLoading()) {
                    return;
                }
                dataSource.refresh();
            }

            // Pull-up starts no request; only pull-down reaches the data source.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        super.setupScrollListener();
    }

    /**
     * Both an icon and a non-empty hint are required; if either is missing, nothing is shown and
     * the loading view keeps its current state.
     */
    protected void showEmptyStateWithRetry(Drawable icon, String hintStr) {
        if (icon == null) {
            return;
        }

        String hint = hintStr;
        if (TextUtils.isEmpty(hint)) {
            return;
        }

        loadingView.showEmptyState(icon, hint, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Retry shows loading, hands the adapter the users already in the data source
                // and asks the data source to refresh.
                loadingView.showLoading();
                blackListAdapter.setUsers(dataSource.getItems());
                dataSource.refresh();
                return true;
            }
        });
    }

    protected void showEmptyState(Drawable icon, String hintStr) {
        if (icon == null) {
            return;
        }

        String hint = hintStr;
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        // Unlike showEmptyStateWithRetry, this passes no callback.
        loadingView.showEmptyState(icon, hint, null);
    }

    @Override
    public void showState(int state) {
        Drawable drawable;
        // State 1 shows the no-blacklist page without retry; states 2 and 4 share the
        // network-error page with retry; any other state changes nothing.
        switch (state) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.common_one_emptypage);
                showEmptyState(drawable, getResources().getString(R.string.social_profile_blacklist_none));
                break;
            case 2:
            case 4:
                drawable = getResources().getDrawable(R.drawable.common_five_emptypage);
                showEmptyStateWithRetry(drawable, getResources().getString(R.string.network_error_text));
                break;
        }

    }

    @Override
    public void onUserActionDone(int requestType, int resultCode, BaseUserRelation relation) {
        if (!isViewValid()) {
            return;
        }

        // Only SpipeUser relations are forwarded, which matches the tap handler that casts every
        // adapter item to SpipeUser.
        if(!(relation instanceof SpipeUser)) {
            return;
        }

        if (blackListAdapter != null) {
            // The adapter receives both the list view and the changed relation.
            blackListAdapter.refreshItems(listView, relation);
        }
    }


    @Override
    public void onTitleBarRightBtnClick() {

    }

    @Override
    public void onTitleBarLeftBtnClick() {
        getActivity().onBackPressed();
    }

    @Override
    public String getScreenName() {
        // The same "blacklist" string is used as the event category in the item tap handler.
        return "blacklist";
    }
}
