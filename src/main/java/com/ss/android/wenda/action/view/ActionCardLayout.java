/*
 * Shows an activity's answers in a horizontal list and loads more pages as the user scrolls near
 * the end. Views and the response callback are created in onFinishInflate, so loading only works
 * after inflation. The scroll listener records the last visible position; when the scroll state
 * changes close to the end and the cell reports more data, loadAnswers posts a request for 10
 * answers from the cell's offset and tags the RecyclerView with the activity id. The callback
 * appends results only when that tag still matches the current cell and the holder is not
 * released, then advances offset and has_more and refreshes the adapter. isLoading keeps at most
 * one request in flight.
 */
package com.ss.android.wenda.action.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.common.bus.event.EmptyBusEvent;
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.wenda.R;
import com.ss.android.wenda.action.ActionAnswerAdapter;
import com.ss.android.wenda.action.holder.ActionAdapterHolder;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.actionlist.ActionAnswerListResponse;
import com.ss.android.wenda.api.entity.feed.ActionCell;
import com.ss.android.wenda.api.network.ActionApi;
import com.ss.android.wenda.api.network.ParamsEncoder;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.ui.SlideRecyclerView;

import java.util.HashMap;

public class ActionCardLayout extends RelativeLayout {
    private ActionCell actionCell;

    // 异步加载回答列表的回调
    private Callback<SimpleApiResponse<ActionAnswerListResponse>> answerCallback;

    // view部分
    private SlideRecyclerView recyclerView;
    private ActionAnswerAdapter answerAdapter;
    private ActionAdapterHolder adapterHolder;

    /**
     * Set just before a request is enqueued and cleared in both onResponse and onFailure, so
     * failed or rejected pages do not block later loads.
     */
    private boolean isLoading;
    /**
     * Makes freshActionCard refresh the adapter only on the first matching event.
     */
    private boolean hasShownFreshTip;

    public ActionCardLayout(Context context) {
        super(context);
    }

    public ActionCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

        answerCallback = new Callback<SimpleApiResponse<ActionAnswerListResponse>>() {
            @Override
            public void onResponse(Call<SimpleApiResponse<ActionAnswerListResponse>> call, SsResponse<SimpleApiResponse<ActionAnswerListResponse>> response) {
                // Cleared before any checks so an empty or mismatched response still allows the
                // next scroll to trigger a load.
                isLoading = false;
                // The tag holds the activity id set in loadAnswers; comparing it with the current
                // cell's id drops a response that arrives after the card has moved to a different
                // cell.
                if (response != null && response.body() != null && response.body().data != null
                        && !CollectionUtils.isEmpty(response.body().data.answer_list) && !adapterHolder.isReleased()
                        && (StringUtils.equal(recyclerView.getTag().toString(), actionCell.activity_id))) {
                    recyclerView.setTag(null);
                    // 追加数据
                    actionCell.answer_list.addAll(response.body().data.answer_list);
                    // 更新参数
                    actionCell.offset = response.body().data.offset;
                    actionCell.has_more = response.body().data.has_more;
                    // The adapter gets the cell's whole accumulated list, so earlier pages stay in
                    // place and the new answers follow them.
                    answerAdapter.setAnswerList(actionCell.answer_list);
                    answerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SimpleApiResponse<ActionAnswerListResponse>> call, Throwable t) {
                isLoading = false;
            }
        };

    }

    private void initViews() {
        recyclerView = (SlideRecyclerView) findViewById(R.id.activity_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Prefetches four items ahead, since the list scrolls horizontally and several cards
        // appear at once.
        manager.setInitialPrefetchItemCount(4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int) UIUtils.dip2Px(getContext(), -8), (int) UIUtils.dip2Px(getContext(), 2), 1));
        // Turning off change animations avoids the crossfade on items when notifyDataSetChanged
        // rebinds them.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        answerAdapter = new ActionAnswerAdapter();
        recyclerView.setAdapter(answerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 接近末尾时加载更多
                if (actionCell != null && actionCell.has_more > 0 && lastVisiblePosition + 2 >= recyclerView.getLayoutManager().getItemCount()) {
                    loadAnswers(actionCell);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Only a LinearLayoutManager provides this lookup; with any other manager the
                    // previous position is kept.
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
            }
        });
    }

    @Subscriber
    private void freshActionCard(EmptyBusEvent event) {
        // Only events whose type is 4 lead to a refresh, and of those only the first.
        if (event.mEventType == 4) {
            if (!hasShownFreshTip) {
                answerAdapter.notifyDataSetChanged();
                hasShownFreshTip = true;
            }
        }
    }

    private void loadAnswers(ActionCell actionCell) {
        if (!isLoading) {
            // The tag is set before the request goes out so the callback can tell whether the
            // answer still belongs to this cell.
            recyclerView.setTag(actionCell.activity_id);
            ActionApi api = ApiServiceFactory.createService("", ActionApi.class);
            HashMap<String, String> params = new HashMap<String, String>();
            // Pages are 10 answers; the offset comes from the cell and is advanced by each
            // accepted response.
            params.put("count", String.valueOf(10));
            params.put("offset", String.valueOf(actionCell.offset));
            params.put("activity_id", actionCell.activity_id);
            isLoading = true;
            String encode = ParamsEncoder.encode(params);
            api.executeRequest("POST", "/wendaapp/v1/activityanswer/list/", null, encode).enqueue(answerCallback);
        }
    }

}
