/*
 * Shows the feed list for one category through a FeedListPresenter and decides when to fetch
 * again, from visibility changes, resume, scroll idle, pull-down or bus events. Each fetch is
 * logged with a refresh-method name derived from mRefreshType. A dislike flow removes cells:
 * onItemImpression records the anchor, position, group id and cell, and syncVideoPosition consumes
 * and resets them. A header banner pages through hot bars with auto-scroll. For the
 * "answer_follow" category a child FollowUserFragment can replace the list until a bus event
 * removes it. The pendingFollowRefresh flag, set by that event while hidden, is consumed by
 * loadIfVisible.
 */
package com.ss.android.article.wenda.feed.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.pinterface.playback.PlaybackController;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.article.common.ui.DislikePopupWindow;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.frameworks.plugin.PluginEventListener;
import com.bytedance.mira.Mira;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.ui.DislikeDialog;
import com.ss.android.article.common.bus.event.EmptyBusEvent;
import com.ss.android.article.common.module.DislikeDialogManager;
import com.ss.android.article.wenda.StringCallback;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCache;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.data.FeedListPresenter;
import com.ss.android.article.wenda.feed.follow.FollowUserFragment;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.feed.view.RecommendUserFeedItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.article.wenda.share.CounterSource;
import com.ss.android.article.wenda.widget2.UserInfoLayout;
import com.ss.android.article.wenda.widget.viewpager.AutoScrollViewPager;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.module.depend.IFlutterDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.app.SimplePageChangeListener;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.oldhottalk.HotBarInfo;
import com.ss.android.wenda.api.page.ParamsMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

/**
 * Every cast of getPresenter() to FeedListPresenter relies on createPresenter returning
 * createFeedPresenter's result. The follow listener registered in initActions is removed in
 * onDestroy.
 */
public class WendaFeedListFragment extends AbstractFeedFragment implements FollowManager.UserActionListener,
        FeedListView, FeedVisibilityListener, CounterSource {
    private static final String TAG = "d";
    /**
     * Shared singleton taken in initData; its onResume and onDestroy are forwarded from this
     * fragment's lifecycle.
     */
    protected DislikeDialogManager dislikeDialogManager;
    /**
     * Raw JSON string from the "api_param" argument; buildApiParam merges it with a load-more flag
     * for each request.
     */
    protected String apiParam;
    /**
     * Inflated in initData but added to the recycler header only when setHotBars gets a non-empty
     * list.
     */
    private View bannerLayout;
    private AutoScrollViewPager bannerPager;
    private View answerSearchLayout;
    private TextView answerSearchInput;
    /**
     * Created only when the follow category finishes with an empty list; while it is visible,
     * loadIfVisible skips its empty-adapter refetch.
     */
    private View emptyFollowView;
    /**
     * Anchor of the current dislike; it is deselected when the popup is cancelled or the dialog is
     * dismissed.
     */
    private View dislikeAnchorView;
    private boolean isQuestionAndAnswer;
    /**
     * Set true on every resume and recomputed at onStop as whether the top activity is a
     * PlaybackReporter; loadIfVisible needs it, or needsRefresh, before running a due refresh.
     */
    private boolean resumedFromTop;
    /**
     * -1 means no dislike is pending; syncVideoPosition ignores any index outside the adapter's
     * range and resets this to -1 after removing the cell.
     */
    private int dislikeIndex = -1;
    private String dislikeGroupId;
    private FeedCell dislikeCell;
    private SpipeData accountManager;
    /**
     * The popup is held weakly, so this reference does not keep it reachable; dislikeClickListener
     * dismisses it through this reference.
     */
    protected WeakReference<DislikePopupWindow> dislikeDialogRef;
    /**
     * Replaced on each non-empty setHotBars call; the old adapter's plugin listener is released
     * first, and onDestroy releases the current one.
     */
    private HotBarPagerAdapter bannerPagerAdapter;
    /**
     * Set by a type-1 EmptyBusEvent that arrives while the fragment is hidden or not resumed;
     * loadIfVisible clears it when it acts on it.
     */
    private boolean pendingFollowRefresh;

    private boolean needsRefreshFlag = true;

    /**
     * This hook and createListPresenter both delegate to createFeedPresenter, so overriding that
     * one method changes both.
     */
    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        return createFeedPresenter(context);
    }

    @Override
    @NonNull
    protected ListPresenter createListPresenter(Context context) {
        return createFeedPresenter(context);
    }

    @NonNull
    protected FeedListPresenter createFeedPresenter(Context context) {
        return new FeedListPresenter(context, this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.feed_list_fragment;
    }

    /**
     * bannerPager is used without null checks in onResume, onPause, onDestroy and
     * setUserVisibleHint, so it has to be inflated here. isQuestionAndAnswer switches on the extra
     * search header and a different notify handling.
     */
    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            apiParam = getArguments().getString("api_param");
        }
        isQuestionAndAnswer = TextUtils.equals("question_and_answer", category);
        dislikeDialogManager = DislikeDialogManager.getInstance();
        bannerLayout = ViewInflater.inflate(mRecyclerView, R.layout.header_banner_layout);
        bannerPager = (AutoScrollViewPager) bannerLayout.findViewById(R.id.view_pager);
    }

    /**
     * The loading indicator is shown only when the adapter has no items yet, so a recreated view
     * that still has data is not covered.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        if (mAdapter != null && mAdapter.getItemCount() <= 0 && mLoadingView != null) {
            mLoadingView.showLoading();
        }
    }

    /**
     * With pull-to-refresh, only the type is stored and the widget is triggered;
     * onPullDownToRefresh then logs it. Otherwise the presenter fetches and the log is written at
     * once; refresh(2) logs "auto".
     */
    @Override
    public void refresh(int refreshType) {
        if (allowPullToRefresh()) {
            if (mPullToRefreshRecyclerView != null) {
                mRefreshType = refreshType;
                mPullToRefreshRecyclerView.setRefreshing();
            }
        } else {
            ((FeedListPresenter) getPresenter()).refreshData();
            logRefresh(refreshType);
        }
    }

    /**
     * Request params are built now from the current mRefreshType. The hot-talk strip is not loaded
     * for "answer_follow". The host activity is told the category only while this page is
     * user-visible.
     */
    @Override
    protected void initActions(View rootView) {
        if (!"answer_follow".equals(getArguments().get("category"))) {
            ((FeedListPresenter) getPresenter()).loadHotTalkBrow();
        }
        ((FeedListPresenter) getPresenter()).setParams(initRequestParams());
        if (getActivity() instanceof StringCallback) {
            if (getUserVisibleHint()) {
                ((StringCallback) getActivity()).accept(category);
            }
        }
        accountManager = SpipeData.getInstance();
        // Stamps the current time as the category's last behot time each time actions are
        // initialised.
        AppData.getInstance().getAnswerHelper().setLastBehotTime(category, System.currentTimeMillis());
        if (getContext() != null) {
            FollowManager.getInstance(getContext()).addListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewValid() && isVisibleToUser()) {
            // Both the view and user visibility are checked again here because onResume also runs
            // for pages that are off screen.
            loadIfVisible();
        }
        if (dislikeDialogManager != null) {
            dislikeDialogManager.onResume();
        }
        resumedFromTop = true;
        if (getUserVisibleHint()) {
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPager.stopAutoScroll();
        hideNotify();
    }

    @Override
    public void onStop() {
        super.onStop();
        final Activity topActivity = ActivityStack.getTopActivity();
        // The recycler scrolls back to the header row only when the previous refresh got new data
        // and... is not relevant here; resumedFromTop becomes true only if the activity now on top
        // is a PlaybackReporter, so a later due refresh is allowed only after returning from such
        // a screen or through needsRefresh.
        resumedFromTop = topActivity instanceof PlaybackReporter;
    }

    /**
     * Visibility can change before the fragment is added or its view exists, so the method returns
     * early then. Auto-scroll is toggled only when the adapter has at least two pages; with one
     * hot bar getCount is 1 and nothing scrolls.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isAdded() || !isViewValid()) {
            return;
        }
        if (isVisibleToUser) {
            if (getActivity() instanceof StringCallback) {
                ((StringCallback) getActivity()).accept(category);
            }
            loadIfVisible();
        } else {
            hideNotify();
        }
        if (bannerPager.getAdapter() != null && bannerPager.getAdapter().getCount() >= 2) {
            if (isVisibleToUser) {
                bannerPager.startAutoScroll();
            } else {
                bannerPager.stopAutoScroll();
            }
        }
    }

    /**
     * The first matching branch wins. If the category was never refreshed, the follow tab shows or
     * removes the child fragment and other tabs auto-refresh. An empty adapter with no
     * empty-follow view refetches without logging. A pending or due refresh runs only with
     * needsRefresh or resumedFromTop. The follow tab otherwise honours pendingFollowRefresh.
     */
    private void loadIfVisible() {
        if (!isViewValid() || !isVisibleToUser()) {
            return;
        }
        if (getPresenter() == null) {
            return;
        }
        if (((FeedListPresenter) getPresenter()).isDataEmpty()) {
            return;
        }
        final boolean isFollow = TextUtils.equals(category, "answer_follow");
        if (FeedCellUtils.isNeverRefreshed(category)) {
            if (isFollow) {
                if (pendingFollowRefresh) {
                    pendingFollowRefresh = false;
                    removeAnswerFragment();
                } else {
                    showAnswerFragment();
                }
            } else {
                // Type 2 maps to "auto" in refreshMethodName, and the same number is logged next.
                mRefreshType = 2;
                ((FeedListPresenter) getPresenter()).refreshData();
                logRefresh(2);
            }
        } else if (mAdapter != null && mAdapter.getItemCount() <= 0
                && !UIUtils.isViewVisible(emptyFollowView)) {
            ((FeedListPresenter) getPresenter()).refreshData();
        } else if (needsRefresh || FeedCellUtils.isRefreshDue(category)) {
            // A due refresh with needsRefresh false and resumedFromTop false does nothing, even
            // though isRefreshDue is true.
            if (needsRefresh || resumedFromTop) {
                refresh(2);
                if (needsRefresh) {
                    needsRefresh = false;
                }
            }
        } else if (isFollow && pendingFollowRefresh) {
            mRefreshType = 2;
            ((FeedListPresenter) getPresenter()).refreshData();
            logRefresh(2);
            pendingFollowRefresh = false;
        }

    }

    /**
     * The view is hidden first, then the hide task runs at once instead of waiting for its
     * scheduled post.
     */
    private void hideNotify() {
        if (mHideNotifyTask != null && UIUtils.isViewVisible(mNotifyView)) {
            UIUtils.setViewVisibility(mNotifyView, View.GONE);
            mHideNotifyTask.run();
        }
    }

    @Override
    public void onError(boolean authenticateError, Throwable throwable, boolean succNeedNoTip) {
        super.onError(authenticateError, throwable, succNeedNoTip);
        // Monitoring code is 0 for an authentication error and 1 for any other error.
        WendaMonitorHelper.monitorFeedError(authenticateError ? 0 : 1, throwable);
    }

    @Override
    public void onFinishLoading(boolean success, boolean hasMore, boolean hasData, List list) {
        // Success reports 0 and failure reports 1, both for the network and for the refresh-time
        // monitor.
        WendaMonitorHelper.monitorFeedNetwork(!success ? 1 : 0, 0, "");
        WendaMonitorHelper.monitorFeedRefreshTime(!success ? 1 : 0);
        if (!isViewValid()) {
            return;
        }
        // Scrolls to the last header row after a successful fetch when pull-to-refresh is on and
        // mNewState is 0.
        if (success && allowPullToRefresh() && mNewState == 0) {
            int adjustedPos = mRecyclerView.getHeaderViewsCount() - 1;
            mRecyclerView.scrollToPosition(adjustedPos);
        }
        if (isQuestionAndAnswer) {
            // The search header is added once; after that the header count is above 1 and this
            // block is skipped.
            if (mRecyclerView.getHeaderViewsCount() <= 1) {
                // The tab indicator is shown only for a successful load that reports no more data.
                boolean displayTabIndicator = !success ? false : (!hasMore);
                mRecyclerView.addHeaderView(mNotifyViewHelper.getNotifyView(false, displayTabIndicator));
                View answerSearchView = ViewInflater.inflate(mRecyclerView, R.layout.answer_tab_search_layout);
                answerSearchLayout = answerSearchView.findViewById(R.id.answer_search_layout);
                answerSearchInput = (TextView) answerSearchView.findViewById(R.id.search_input_view);
                mRecyclerView.addHeaderView(answerSearchView);
                String placeholder = AppData.getInstance().getAppSettings()
                        .getWdSettingHelper().getAnswerTabSearchPlaceholder();
                answerSearchInput.setText(placeholder);
                answerSearchLayout.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        ((FeedListPresenter)getPresenter()).openAnswerSearch();
                    }
                });
            }
        }
        // The base handling runs after any extra headers are in place.
        super.onFinishLoading(success, hasMore, hasData, list);
        Tips tips = ((FeedListPresenter) getPresenter()).getTips();

        if (success) {
            // When more data is reported and the category is due again, the refresh spinner is
            // shown without firing its listener, and the event is logged as "auto".
            if (hasMore) {
                if (allowPullToRefresh() && mPullToRefreshRecyclerView != null) {
                    if (FeedCellUtils.isRefreshDue(category)) {
                        mPullToRefreshRecyclerView.setRefreshingWithoutListener();
                        logRefresh(2);
                    }
                }
            } else {
                // The notification shows only with non-empty display text while the page is
                // visible, and releaseVideoOnPause follows it.
                if (tips != null && !TextUtils.isEmpty(tips.display_info) && isVisibleToUser()) {
                    showNotify(tips.display_info);
                    releaseVideoOnPause();
                }

                boolean isFollow = TextUtils.equals(category, "answer_follow");
                // An empty result on the follow tab replaces the list with an "add friends" view
                // and hides the footer and recycler. Other tabs show the generic no-data view.
                if (CollectionUtils.isEmpty(list)) {
                    if (isFollow) {
                        emptyFollowView = ViewInflater.inflate(mLoadingView, R.layout.empty_view_with_btn_layout);
                        TextView emptyView = (TextView)emptyFollowView.findViewById(R.id.empty_view);
                        emptyView.setText(getString(R.string.follow_empty_text));
                        Drawable emptyDrawable = ContextCompat.getDrawable(getActivity(),
                                R.drawable.common_six_emptypage);
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
                        TextView emptyBtn = (TextView)emptyFollowView.findViewById(R.id.empty_btn);
                        emptyBtn.setText(getString(R.string.add_friend_text));
                        emptyBtn.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                AdsAppActivity.startAdsAppActivity(getContext(),
                                        new UrlBuilder("sslocal://add_friend").build(), null);
                                FeedCellUtils.sendListEvent("add_friends", "follow_none");

                            }
                        });

                        mLoadingView.setErrorView(emptyFollowView);
                        mFooterView.hide();
                        UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.GONE);
                    } else {
                        showNoDataView(null, getResources().getString(R.string.feed_list_no_data_text));
                    }
                }

                // Records completion time under the category's refresh-time key;
                // onLoginStatusChange removes this key for the follow tab.
                AppPreferences.getInstance().putLong(FeedCellUtils.getRefreshTimeKey(category),
                        System.currentTimeMillis());
                if (isFollow) {
                    // Type 2 is not handled by onEmptyBusEvent here, which reacts only to types 0
                    // and 1.
                    BusProvider.post(new EmptyBusEvent(2));
                }
            }
            // The feed cursor is saved as the category version for every tab except
            // question-and-answer.
            if (!isQuestionAndAnswer) {
                AppData.getInstance().getAnswerHelper().setCategoryVersion(category,
                        ((FeedListPresenter)getPresenter()).getFeedCursor());
            }
        }
    }

    @Override
    protected void initNotifyViewHolder() {
        // The question-and-answer tab builds its notify view in onFinishLoading, so the base
        // holder is skipped.
        if (!isQuestionAndAnswer) {
            super.initNotifyViewHolder();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dislikeDialogManager != null) {
            dislikeDialogManager.onDestroy();
        }
        if (getContext() != null) {
            FollowManager.getInstance(getContext()).removeListener(this);
        }
        // The banner is stopped and the plugin listener unregistered so the pager and listener do
        // not keep working after destruction.
        bannerPager.stopAutoScroll();
        if (bannerPagerAdapter != null) {
            bannerPagerAdapter.releasePluginListener();
        }
    }

    /**
     * Type 7 maps to "reload". For the follow tab, or when load-more is disabled, a
     * "category_loadmore" event is sent instead.
     */
    @Override
    protected void onScrollToLoad(RecyclerView view) {
        super.onScrollToLoad(view);
        if (!TextUtils.equals("answer_follow", category)
                && FeedCellUtils.isLoadMoreEnabled()) {
            logRefresh(7);
        } else {
            JSONObject extJson = buildCategoryParams();
            AppLogNewUtils.onEventV3("category_loadmore", extJson);
        }
    }

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        // Logs the type stored by refresh or onScrollIdle, then resets it to -1, which
        // refreshMethodName maps to "". A manual pull with no stored type is therefore logged with
        // an empty method.
        logRefresh(mRefreshType);
        mRefreshType = -1;
    }

    /**
     * Records the dislike target, then picks the UI from the cell. Without filter words and
     * without a group id the cell is removed at once with no toast or server action; without
     * filter words but with a group id a popup opens; with filter words the dialog manager's
     * dialog opens. Non-FeedCellItem rows are ignored.
     */
    @Override
    public void onItemImpression(int position, View anchorView, String groupId) {
        if (mAdapter == null || dislikeDialogManager == null) {
            return;
        }
        this.dislikeAnchorView = anchorView;
        this.dislikeIndex = position;
        this.dislikeGroupId = groupId;
        FeedCell feedCell = null;
        AdapterItem adapterItem = mAdapter.getItem(position);
        if (adapterItem instanceof FeedCellItem) {
            feedCell = ((FeedCellItem) adapterItem).data;
        }
        if (feedCell == null) {
            return;
        }
        this.dislikeCell = feedCell;
        if (CollectionUtils.isEmpty(feedCell.filter_words)) {
            if (TextUtils.isEmpty(groupId)) {
                syncVideoPosition(true);
                return;
            } else {
                showDislikeMenu(anchorView);
                return;
            }
        }

        if (dislikeDialogManager != null) {
            dislikeDialogManager.showDislikeDialog(getActivity(), anchorView,
                    feedCell.filter_words, String.valueOf(feedCell.cell_id),
                    FeedCellUtils.parseLongOrZero(groupId), false, dislikeAdjustCallback, dislikeDialogCallback,
                    category);
            Dialog dialog = dislikeDialogManager.getLastDislikeDialog();
            if (dialog != null) {
                dialog.setOnDismissListener(dislikeDismissListener);
            }
            // The pending auto-hide of the notify view is cancelled while the dislike dialog is
            // up.
            mHandler.removeCallbacks(mHideNotifyTask);
        }
    }

    @Override
    public String getFeedKey() {
        return category;
    }

    /**
     * Type 4 maps to "read", either stored for the pull widget's own log or logged here directly.
     */
    @Override
    public void onScrollIdle() {
        if (allowPullToRefresh() && mPullToRefreshRecyclerView != null) {
            mRefreshType = 4;
            mPullToRefreshRecyclerView.setRefreshing();
        } else {
            ((FeedListPresenter) getPresenter()).refreshData();
            logRefresh(4);
        }
    }

    @Override
    public void onImpressionsChanged(HashSet<String> userIdSet, int impressionStatus) {
         ((FeedListPresenter) getPresenter()).followRecommendedUsers(userIdSet, impressionStatus);
    }

    /**
     * Returns the adapter's total item count, not only the rows on screen.
     */
    @Override
    public int getVisibleCount() {
        return mAdapter.getItemCount();
    }

    /**
     * Looks up the first item whose cell id matches, passes its index to the presenter's
     * updateDividers and deletes the cell from FeedCache. Every adapter item is cast to
     * FeedCellItem, so the list must hold only that type or a ClassCastException is thrown.
     */
    @Override
    public void onItemVisible(long cellId) {
        List feedCellItems = mAdapter.getItems();
        if (CollectionUtils.isEmpty(feedCellItems)) {
            return;
        }
        int dislikeIndex = -1;
        for (int i = 0, size = feedCellItems.size(); i < size; i++) {
            FeedCellItem item = (FeedCellItem) feedCellItems.get(i);
            if (item == null || item.data == null) {
                continue;
            }
            if (item.data.cell_id == cellId) {
                dislikeIndex = i;
                break;
            }
        }
        if (dislikeIndex == -1) {
            return;

        }

        ((FeedListPresenter) getPresenter()).updateDividers(dislikeIndex, mAdapter);
        com.ss.android.article.wenda.feed.dynamic.FeedCache.deleteFeed(String.valueOf(cellId));
    }

    @Override
    public boolean isImpressionEnabled() {
        return false;
    }

    /**
     * refresh_method is derived from mRefreshType when the params are built; with mRefreshType 0
     * it is "pull".
     */
    @Override
    protected ParamsMap initRequestParams() {
        ParamsMap params = new ParamsMap();
        params.put("category", category);
        params.put("api_param", buildApiParam());
        params.put("refresh_method", refreshMethodName(mRefreshType));
        return params;
    }

    /**
     * A missing or malformed apiParam falls back to an empty object, so only the flag is sent.
     * With apiParam {"a":1} and load-more enabled the result is {"a":1,"feed_load_more_new":"1"}.
     */
    private String buildApiParam() {
        JSONObject main;
        if (TextUtils.isEmpty(apiParam)) {
            main = new JSONObject();
        } else {
            try {
                main = new JSONObject(apiParam);
            } catch (JSONException e) {
                main = new JSONObject();
            }
        }
        try {
            main.put("feed_load_more_new", FeedCellUtils.isLoadMoreEnabled() ? "1" : "0");
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return main.toString();
    }

    /**
     * showTop true removes the cell silently; false also shows the toast and sends the dislike
     * action to the presenter. On success the dislike state is reset to -1, "" and null so a
     * repeated call does nothing.
     */
    protected void syncVideoPosition(boolean showTop) {
        if (dislikeIndex < 0 || dislikeIndex >= mAdapter.getItemCount() || mRecyclerView == null) {
            return;
        }
        if (dislikeCell != null) {
            if (mAdapter != null && !isFinishing()) {
                if (!showTop) {
                    showDislikeToast();
                }
                ((FeedListPresenter) getPresenter()).updateDividers(dislikeIndex, mAdapter);
                // Must run before the state is reset, because it reads dislikeIndex and
                // dislikeCell.
                releaseVideoIfNeeded();
                if (!showTop) {
                    ((FeedListPresenter) getPresenter()).sendDislikeAction(dislikeCell, dislikeGroupId, buildCategoryParams());
                }
                com.ss.android.article.wenda.feed.dynamic.FeedCache.deleteFeed(String.valueOf(dislikeCell.cell_id));
                dislikeIndex = -1;
                dislikeGroupId = "";
                dislikeCell = null;
            }
        }
    }

    /**
     * Worked placement: anchor at x 500 with popup width 300, left padding 10 and spacing 20 gives
     * 500-300+10-20 = 190. Anchor y 800, popup height 100, top padding 8, height 60 and bottom
     * padding 8 give 800-50+8+22 = 780. Negative results are clamped to 0.
     */
    private void showDislikeMenu(View anchorView) {
        Activity activity = getActivity();
        if (activity == null || anchorView == null) {
            return;
        }
        DislikePopupWindow mPopupWindow = new DislikePopupWindow(activity);
        mPopupWindow.setOnDislikeClickListener(dislikeClickListener);
        mPopupWindow.setCancelCallback(dislikeHandlerCallback);
        dislikeDialogRef = new WeakReference<>(mPopupWindow);
        int[] out = new int[2];
        anchorView.getLocationOnScreen(out);
        Resources resources = activity.getResources();
        int dislikePadding = resources.getDimensionPixelSize(R.dimen.dislike_dialog_horizontal_distance_to_anchor);
        // place the popup left of the anchor, vertically centred on its content
        int contentX = out[0] - mPopupWindow.getPopupWidth() + anchorView.getPaddingLeft() - dislikePadding;
        int contentY = out[1] - mPopupWindow.getPopupHeight() / 2 + anchorView.getPaddingTop()
                + (anchorView.getHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom()) / 2;
        mPopupWindow.show(anchorView, 0, contentX < 0 ? 0 : contentX, contentY < 0 ? 0 : contentY);
        JSONObject jsonObject = buildCategoryParams();
        try {
            jsonObject.put("group_id", dislikeGroupId);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        // Each time the popup opens, an event with the category params and the current group id is
        // logged.
        AppLogNewUtils.onEventV3("dislike_menu_with_reason", jsonObject);
    }

    /**
     * Dismisses the popup if it is still reachable, then applies the full dislike with toast and
     * server action.
     */
    protected View.OnClickListener dislikeClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            DislikePopupWindow popupWindow = null;
            if (dislikeDialogRef != null) {
                popupWindow = dislikeDialogRef.get();
            }
            if (popupWindow != null) {
                popupWindow.dismissPopup();
            }
            syncVideoPosition(false);
        }
    };

    private void showDislikeToast() {
        if (isFinishing()) {
            return;
        }
        int msgId = R.string.toast_dislike_success;
        // A missing account manager counts as logged out and gets the anonymous wording.
        if (accountManager == null || !accountManager.isLoggedIn()) {
            msgId = R.string.toast_dislike_success_anonymous;
        }
        showNotify(msgId);
    }

    /**
     * Media is released only for cells of one specific cell type, and only when the controller
     * reports a visible video.
     */
    private void releaseVideoIfNeeded() {
        if (dislikeIndex == -1) {
            return;
        }
        if (dislikeCell != null && dislikeCell.cell_type == 266) {
            if (getVideoController() != null) {
                IVideoController videoController = getVideoController();
                if (videoController.isVideoVisible()) {
                    videoController.releaseMedia();
                }
            }
        }
    }

    /**
     * Runs when the popup is cancelled; returning true marks the message as handled after the
     * anchor is deselected and the cancel is logged.
     */
    private Handler.Callback dislikeHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (dislikeAnchorView != null) {
                dislikeAnchorView.setSelected(false);
            }
            JSONObject jsonObject = buildCategoryParams();
            try {
                jsonObject.put("group_id", dislikeGroupId);
            } catch (JSONException e) {
                Logger.e(TAG, e.getMessage());
            }
            AppLogNewUtils.onEventV3("cancel_dislike", jsonObject);
            return true;
        }
    };

    /**
     * Registered with the dislike dialog; when it ends, the recorded cell is removed with toast
     * and dislike action.
     */
    private PlaybackController.PlaybackEndListener dislikeDialogCallback = new PlaybackController.PlaybackEndListener() {
        @Override
        public void onEnded() {
            syncVideoPosition(false);
        }
    };

    /**
     * Lets the dialog manager reposition a created DislikeDialog against the recorded anchor;
     * other result types are ignored.
     */
    private PlaybackController.PlaybackResultCallback dislikeAdjustCallback = new PlaybackController.PlaybackResultCallback() {
        @Override
        public void onResult(Object result) {
            if (!isFinishing() && dislikeDialogManager != null) {
                if (result instanceof DislikeDialog) {
                    dislikeDialogManager.adjustDialogPosition(getActivity(),
                            (DislikeDialog) result, dislikeAnchorView);
                }
            }
        }
    };

    private DialogInterface.OnDismissListener dislikeDismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Views are left alone while the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    if (dislikeAnchorView != null) {
                        dislikeAnchorView.setSelected(false);
                    }
                }
            };

    /**
     * Returns the search layout height in pixels rather than an item count.
     */
    @Override
    public int getCount() {
        return getResources().getDimensionPixelOffset(R.dimen.search_layout_height);
    }

    /**
     * Maps each refresh type from 0 to 8 to a log name, for example 4 to "read". Any other value,
     * including the -1 reset value, yields "".
     */
    private static String refreshMethodName(int refreshType) {
        String refreshMethod = "";
        switch (refreshType) {
            case 0:
                refreshMethod = "pull";
                break;
            case 1:
                refreshMethod = "channel";
                break;
            case 2:
                refreshMethod = "auto";
                break;
            case 3:
                refreshMethod = "tab";
                break;
            case 4:
                refreshMethod = "read";
                break;
            case 5:
                refreshMethod = "red_badge";
                break;
            case 6:
                refreshMethod = "channel_red_badge";
                break;
            case 7:
                refreshMethod = "reload";
                break;
            case 8:
                refreshMethod = "click_return";
                break;
        }
        return refreshMethod;
    }

    private void logRefresh(int refreshType) {
        AppLogNewUtils.onEventV3("category_refresh", buildRefreshLog(refreshType));
    }

    private JSONObject buildRefreshLog(int refreshType) {
        JSONObject logJson = buildCategoryParams();
        try {
            // The question-and-answer and follow tabs log no tip value.
            if (isQuestionAndAnswer || StringUtils.equal(category, "answer_follow")) {
            } else {
                // The tip string is parsed as an int, and 0 is used when parsing fails.
                int tip = MiscUtils.parseInt(AppData.getInstance().getAnswerHelper()
                        .fetchCategoryTip(category, true, false), 0);
                logJson.put("tip", tip);
            }
            logJson.put("refresh_method", refreshMethodName(refreshType));
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return logJson;
    }

    @Override
    public void onUserLoaded(int loadActionType, BaseUserRelation relation) {

    }

    /**
     * The presenter decides whether the follow change touched the feed; only if it did are the
     * attached rows notified. Rows recycled off screen are not visited here.
     */
    @Override
    public void onUserActionDone(int actionType, int result, BaseUserRelation relation) {
        if (isFinishing() || mAdapter == null ||
                !((FeedListPresenter)getPresenter()).updateFollowState(actionType, result, relation)) {
            return;
        }
        int count = mRecyclerView.getChildCount();
        for(int i = 0; i < count; i++) {
            View view = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
            if (holder == null) {
                continue;
            }
            if (holder.itemView instanceof UserInfoLayout.UserInfoCallback) {
                ((UserInfoLayout.UserInfoCallback)holder.itemView).onAction();
            } else if (holder.itemView instanceof RecommendUserFeedItem) {
                ((RecommendUserFeedItem)(holder.itemView)).onFollowChanged(actionType, result, relation);
            }
        }
    }

    /**
     * The child fragment is created once, under FollowUserFragment.TAG with this fragment's
     * arguments, and committed allowing state loss. An existing child is refreshed with type 2
     * only when needsRefresh is set, which is then cleared.
     */
    private void showAnswerFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) return;
        Fragment fragment = fragmentManager.findFragmentByTag(FollowUserFragment.TAG);
        if (fragment == null) {
            fragment = new FollowUserFragment();
            fragment.setArguments(getArguments());
            fragmentManager.beginTransaction()
                    .replace(R.id.content_container, fragment, FollowUserFragment.TAG)
                    .commitAllowingStateLoss();
        } else if (fragment instanceof FollowUserFragment) {
            if (needsRefresh) {
                ((FollowUserFragment) fragment).refresh(2);
                needsRefresh = false;
            }
        }

    }

    /**
     * Acts only if the child exists. After removing it, an empty adapter fetches directly and logs
     * "auto"; otherwise refresh(2) goes through the pull widget when available.
     */
    private void removeAnswerFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) return;
        Fragment fragment = fragmentManager.findFragmentByTag(FollowUserFragment.TAG);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            if (mAdapter != null && mAdapter.getItemCount() == 0) {
                mRefreshType = 2;
                ((FeedListPresenter) getPresenter()).refreshData();
                logRefresh(2);
            } else {
                refresh(2);
            }
        }
    }

    /**
     * The same position and state go to both the adapter and the presenter so their lists stay
     * aligned.
     */
    @Override
    public void updateItemState(int position, int state, boolean force) {
        mAdapter.removeRangeAndNotify(position, state, force);
        ((FeedListPresenter)getPresenter()).removeRange(position, state);
    }

    /**
     * Inserts into the adapter and the presenter at the same position, keeping both lists in step.
     */
    @Override
    public void updateFeedCell(int position, FeedCell feedCell, boolean force) {
        mAdapter.insertItem(position, new FeedCellItem(feedCell, this), force);
        ((FeedListPresenter)getPresenter()).addItem(position, feedCell);
    }

    /**
     * A login change reloads the feed and clears every FeedCache entry. For the follow tab it also
     * deletes the stored refresh time and the "unfollow_user_list" preference.
     */
    @Override
    public void onLoginStatusChange(@NotNullable LoginStatusEvent event) {
        super.onLoginStatusChange(event);
        if (getPresenter() != null) {
            ((FeedListPresenter)getPresenter()).reloadFeed();
            FeedCache.clearAll();

            if (TextUtils.equals(category, "answer_follow")) {
                AppPreferences.getInstance().remove(FeedCellUtils.getRefreshTimeKey(category));
                AppPreferences.getInstance().remove("unfollow_user_list");
            }
        }
    }


    @Subscriber
    private void onEmptyBusEvent(EmptyBusEvent event) {
        if (event.mEventType == 1) {
            if (isViewValid() && isVisibleToUser() && isResumed()) {
                removeAnswerFragment();
            } else {
                pendingFollowRefresh = true;
            }
        } else if (event.mEventType == 0) {
            List feedCellItems = mAdapter.getItems();
            if (CollectionUtils.isEmpty(feedCellItems)) {
                return;
            }
            int dislikeIndex = -1;
            for (int i = 0, size = feedCellItems.size(); i < size; i++) {
                FeedCellItem item = (FeedCellItem) feedCellItems.get(i);
                if (item == null || item.data == null) {
                    continue;
                }
                if (item.data.cell_type == 270) {
                    dislikeIndex = i;
                    break;
                }
            }
            if (dislikeIndex == -1) {
                return;
            }

            if (mAdapter != null && mRecyclerView != null && !isFinishing()) {
                ((FeedListPresenter) getPresenter()).updateDividers(dislikeIndex, mAdapter);
                com.ss.android.article.wenda.feed.dynamic.FeedCache.deleteFeed(String.valueOf(
                        ((FeedCellItem) feedCellItems.get(dislikeIndex)).data.cell_id));
            }
        }
    }

    @Override
    public void updateHotBarList(ArrayList<HotBarInfo> hotBarList) {
        setHotBars(hotBarList);
    }

    /**
     * An empty or null list returns early and keeps any previous banner. Otherwise a new adapter
     * replaces the old one, page flips are logged, touch pauses scrolling, and auto-scroll follows
     * the current user-visible hint.
     */
    private void setHotBars(ArrayList<HotBarInfo> hotBars) {
        if (CollectionUtils.isEmpty(hotBars)) {
            return;
        }
        if (bannerPagerAdapter != null) {
            bannerPagerAdapter.releasePluginListener();
        }
        bannerPagerAdapter = new HotBarPagerAdapter(bannerPager, hotBars);
        bannerPager.setAdapter(bannerPagerAdapter);
        bannerPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                AppLogNewUtils.onEventV3("activity_flip", null);
            }
        });
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.padding12));
        // For a list of n hot bars, n-1 pages are kept off screen.
        bannerPager.setOffscreenPageLimit(hotBars.size() - 1);
        mRecyclerView.addHeaderView(bannerLayout);
        if (getUserVisibleHint()) {
            bannerPager.startAutoScroll();
        } else {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * Pages over the hot bars. Two or more bars are presented as an effectively endless strip by
     * reporting Integer.MAX_VALUE pages and wrapping positions in getHotBar.
     */
    private static class HotBarPagerAdapter extends PagerAdapter {
        /**
         * Holds the caller's list itself, so the Flutter banner inserted at index 0 also appears
         * in the list passed in.
         */
        List<HotBarInfo> hotBars;
        private ViewPager bannerPager;
        private PluginEventListener flutterPluginListener;
        /**
         * Ensures the Flutter banner is inserted at most once, whether it is added from the
         * constructor or from the plugin callback.
         */
        private boolean flutterLoaded;

        /**
         * The Flutter banner is tried immediately. Only if that fails is a plugin listener
         * registered to retry after the "com.ss.android.flutter" plugin installs successfully.
         */
        HotBarPagerAdapter(ViewPager bannerPager, List<HotBarInfo> hotBars) {
            this.hotBars = hotBars;
            this.bannerPager = bannerPager;

            addFlutterBanner();

            // add the banner later once the flutter plugin gets installed
            if (!flutterLoaded) {
                flutterPluginListener = new PluginEventListener() {
                    @Override
                    public void onPluginLoaded(String pluginPkgName) {

                    }

                    @Override
                    public void onPluginInstalled(String pluginPkgName, boolean success) {
                        if ("com.ss.android.flutter".equals(pluginPkgName) && success) {
                            addFlutterBanner();

                        }
                    }
                };
                Mira.registerPluginEventListener(flutterPluginListener);
            }
        }

        /**
         * Safe to call repeatedly: the listener is nulled after unregistering, so a second call
         * does nothing.
         */
        private void releasePluginListener() {
            if (flutterPluginListener != null) {
                Mira.unregisterPluginEventListener(flutterPluginListener);
                flutterPluginListener = null;
            }
        }

        /**
         * When the Flutter service is present and reports itself available, a banner with a fixed
         * image and a flutter schema is inserted at the front and the pager is notified.
         */
        void addFlutterBanner() {
            if (flutterLoaded) {
                return;
            }

            IFlutterDepend flutterDepend = ServiceLocator.getService(IFlutterDepend.class);

            if (flutterDepend != null && flutterDepend.isFlutterAvaliable()) {
                HotBarInfo flutterTestBar = new HotBarInfo();
                Image flutterTestImg = new Image();
                flutterTestImg.url =
                        "https://static.example/obj/banner/ranking_banner.jpeg";
                flutterTestBar.image = flutterTestImg;

                UrlBuilder testBuilder = new UrlBuilder("sslocal://flutter");
                testBuilder.addParam("url", "local-flutter://WendaApp/ranking");
                testBuilder.addParam("fallback", "default-flutter://host/ranking");
                flutterTestBar.schema = testBuilder.build();
                hotBars.add(0, flutterTestBar);
                flutterLoaded = true;
                notifyDataSetChanged();
            }
        }

        /**
         * 0 bars give 0 pages, 1 bar gives exactly 1 page, and 3 bars give Integer.MAX_VALUE
         * pages.
         */
        @Override
        public int getCount() {
            if (CollectionUtils.isEmpty(hotBars)) {
                return 0;
            }

            if (hotBars.size() == 1) {
                return 1;
            }
            // endless paging over the real items
            return Integer.MAX_VALUE;
        }

        /**
         * Each page is an image that opens the bar's schema when one is set, and logs
         * "activity_click" on every tap.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final HotBarInfo hotBar = getHotBar(position);
            if (hotBar == null) {
                return null;
            }
            AsyncImageView imageView = (AsyncImageView) ViewInflater.inflate(container, R.layout.banner_item_view);
            imageView.setImage(hotBar.image);
            imageView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (!TextUtils.isEmpty(hotBar.schema)) {
                        AdsAppActivity.startAdsAppActivity(bannerPager.getContext(), hotBar.schema, null);
                    }
                    AppLogNewUtils.onEventV3("activity_click", null);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Positions within range map directly; larger ones wrap, so position 7 with 3 bars gives 7
         * % 3 = 1.
         */
        public HotBarInfo getHotBar(int position) {
            if (position >= 0 && position < getRealCount()) {
                return hotBars.get(position);
            } else {
                return hotBars.get(position % getRealCount());
            }
        }

        public int getRealCount() {
            return hotBars != null ? hotBars.size() : 0;
        }

        /**
         * With bars present, a page whose view tag is in the list stays in place and any other
         * page is recreated. With an empty list the base result is kept.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            if (getRealCount() > 0) {
                if (hotBars.contains(((View) object).getTag())) {
                    position = POSITION_UNCHANGED;
                } else {
                    position = POSITION_NONE;
                }
            }
            return position;
        }
    }
}
