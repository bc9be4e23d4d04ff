/*
 * Shows the hot-talk ranking feed. It uses a HotTalkPresenter as its list presenter and, after
 * each load, places a HotTalkHeader and a ranking title above the list, then shows any tip text
 * the response carries. When the page becomes visible or resumes, getVisibleCount decides whether
 * to start an automatic refresh, based on inherited first-refresh and needs-refresh flags and a
 * pending badge. refresh either starts pull-to-refresh and records the refresh type, which
 * onPullDownToRefresh reports as a tab_refresh event, or asks the presenter to load more when
 * pull-to-refresh is off.
 */
package com.ss.android.wenda.hottalk.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.StringCallback;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.feed.list.AbstractFeedFragment;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.hottalk.HotTalkBrow;
import com.ss.android.wenda.hottalk.presenter.HotTalkPresenter;
import com.ss.android.wenda.hottalk.view.HotTalkHeader;
import com.ss.android.wenda.list.ui.DividerDecoration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTalkListFragment extends AbstractFeedFragment {

    /**
     * Created on the first load that carries a HotTalkBrow and reused after that, so it is added
     * to the list only once; later loads only rebind it.
     */
    private HotTalkHeader headerView;
    /**
     * Static title added to the list right after the header; it is also created only once.
     */
    private TextView rankingTitleView;

    @Override
    @NonNull
    protected ListPresenter createListPresenter(Context context) {
        // The casts to HotTalkPresenter in this class depend on this returning one;
        // createHotTalkPresenter is protected, so a subclass can supply another HotTalkPresenter.
        return createHotTalkPresenter(context);
    }

    @NonNull
    protected HotTalkPresenter createHotTalkPresenter(Context context) {
        // Passes the fragment itself as the FeedContext, which every list item uses for
        // impressions and video control.
        return new HotTalkPresenter(context, this);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter<>();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.feed_list_fragment;
    }

    @Override
    protected void initActions(View view) {
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        DividerDecoration dividerDecoration = new DividerDecoration();
        // The divider drawable is taken from the activity, so this needs the fragment to be
        // attached.
        dividerDecoration.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.item_divider));
        mRecyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The hosting activity is told the category only if it accepts strings; other
            // activities are skipped.
            if (getActivity() instanceof StringCallback) {
                ((StringCallback) getActivity()).accept(category);
            }

            // Runs each time the page becomes visible; getVisibleCount returns early unless the
            // view exists, the fragment is added and data is present.
            getVisibleCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume follows the same path only while this page is the visible one.
        if (isViewValid() && isVisibleToUser()) {
            getVisibleCount();
        }
    }

    @Override
    public void refresh(int refreshType) {
        // With pull-to-refresh allowed, the type is stored for onPullDownToRefresh to report; if
        // the view is null, the request is dropped. Otherwise the presenter loads another page
        // directly and no refresh event is reported here.
        if (allowPullToRefresh()) {
            if (mPullToRefreshRecyclerView != null) {
                this.mRefreshType = refreshType;
                mPullToRefreshRecyclerView.setRefreshing();
            }
        } else {
            ((HotTalkPresenter) getPresenter()).loadMore();
        }
    }

    @Override
    public void onFinishLoading(boolean succ, boolean isFromCache, boolean hasMore, List data) {
        // Monitoring is recorded on every finished load, including cached ones.
        WendaMonitorHelper.monitorHotTalkRefreshNetwork(0, "");
        WendaMonitorHelper.monitorHotTalkRefreshTime();
        // onScrollIdle runs before super.onFinishLoading, so the header reflects the response the
        // presenter now holds.
        onScrollIdle();
        super.onFinishLoading(succ, isFromCache, hasMore, data);

        HotTalkBrow hotTalkBrow = ((HotTalkPresenter)getPresenter()).getHotTalkBrow();
        if (hotTalkBrow == null) {
            return;
        }

        Tips tips = hotTalkBrow.tips;
        // A tip is shown only while the page is visible. In a hidden page it is dropped, not kept
        // for later.
        if (tips != null && !TextUtils.isEmpty(tips.display_info)) {
            if (isVisibleToUser()) {
                showNotify(tips.display_info);
                releaseVideoOnPause();
            }
        }
    }

    @Override
    public void onError(boolean isFromCache, Throwable throwable, boolean hasMore) {
        super.onError(isFromCache, throwable, hasMore);
        // The error monitor runs after the base class has handled the error.
        WendaMonitorHelper.monitorHotTalkRefreshError(throwable);
    }

    /**
     * Called only from onFinishLoading. The first time a HotTalkBrow is available it adds the
     * header and then the title, so the title sits below the header; later calls only rebind the
     * header.
     */
    private void onScrollIdle() {
        if (isFinishing() || !isViewValid()) {
            return;
        }

        HotTalkBrow hotTalkBrow = ((HotTalkPresenter)getPresenter()).getHotTalkBrow();
        if (hotTalkBrow == null) {
            return;
        }

        if (headerView == null) {
            headerView = (HotTalkHeader) ViewInflater.inflate(mRecyclerView, R.layout.hottalk_header_layout);
            mRecyclerView.addHeaderView(headerView);
        }
        headerView.bindBrow(hotTalkBrow);

        if (rankingTitleView == null) {
            rankingTitleView = new TextView(getActivity());
            rankingTitleView.setText(R.string.hot_ranking_text);
            // Title size is fixed at 18sp.
            rankingTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rankingTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
            int padding = getResources().getDimensionPixelOffset(R.dimen.padding10);
            // Left padding matches the feed's horizontal margin, top and bottom use padding10, and
            // there is no right padding.
            rankingTitleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin), padding, 0, padding);
            mRecyclerView.addHeaderView(rankingTitleView);
        }
    }

    @Override
    public String getFeedKey() {
        // Matches the category_name that reportRefresh sends.
        return "answer_hottalk";
    }

    /**
     * Counts nothing. It requests an automatic refresh (type 2, reported as "auto") when this is
     * the first refresh, when needsRefresh is set, or when badge 74 has a nonzero show_type.
     */
    private void getVisibleCount() {
        if (!isViewValid() || !isVisibleToUser() || !isAdded()) {
            return;
        }

        // With no presenter or no data, nothing is refreshed and both flags stay set for a later
        // call.
        if (null == getPresenter() || ((HotTalkPresenter) getPresenter()).isDataEmpty()) {
            return;
        }

        boolean shouldRefresh = isFirstRefresh || needsRefresh;
        // a pending badge forces a refresh and is cleared
        BadgeInfo badgeInfo = AppData.getInstance().getCommentHelper().getBadgeInfo(74);
        // Clearing show_type on the shared badge object means the badge forces at most one refresh
        // until something sets it again.
        if (badgeInfo != null && badgeInfo.show_type != 0) {
            shouldRefresh = true;
            badgeInfo.show_type = 0;
        }

        if (!shouldRefresh) {
            return;
        }

        refresh(2);
        // Both flags are cleared once the refresh is requested, so later visibility or resume
        // events do not refresh again until needsRefresh is set.
        isFirstRefresh = false;
        needsRefresh = false;
    }

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        // -1 means refresh stored no type, so the pull was manual and is reported as 0 ("pull").
        // Resetting to -1 afterwards makes the next manual pull report as "pull" too. Example:
        // refresh(3) stores 3, the event says "tab", then the field returns to -1.
        if (mRefreshType == -1) {
            mRefreshType = 0;
        }
        reportRefresh(mRefreshType);
        mRefreshType = -1;
    }

    /**
     * If a put fails, the exception is logged and the event is still sent with the fields added so
     * far.
     */
    private void reportRefresh(int refreshType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category_name", "answer_hottalk");
            jsonObject.put("refresh_method", getRefreshMethodName(refreshType));
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        AppLogNewUtils.onEventV3("tab_refresh", jsonObject);
    }

    /**
     * Unknown types map to an empty string instead of failing.
     */
    private static String getRefreshMethodName(int refreshType) {
        switch (refreshType) {
            case 0:
                return "pull";

            case 1:
                return "channel";

            case 2:
                return "auto";

            case 3:
                return "tab";
        }

        return "";
    }
}
