/*
 * Shows users recommended for invitation on the question given by the qid argument, with an
 * optional top card that offers sharing an invite. initData reads the question id, extra JSON and
 * API parameter from the arguments, then starts two requests through InviteRecommendPresenter:
 * requestRecommend, whose reply arrives in inviteCallback and binds the top user, and
 * fetchRecommendUsers for the list. The view methods showCandidates and showTopCard receive the
 * results. The top card lives as a recycler header; dismissing it animates it away and sends a
 * cancelInvite call. The account listener runs from initViews to onDestroy, and a successful login
 * reloads the list.
 */
package com.ss.android.wenda.invitation.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.article.common.utils.RecyclerViewUtils;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.handmark.pulltorefresh.library.recyclerview.ExtendLinearLayoutManager;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.Invitation.CandidateUserResponse;
import com.ss.android.wenda.api.entity.Invitation.InviteQQCard;
import com.ss.android.wenda.api.entity.Invitation.InviteUserResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.network.ApiCallback;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.invitation.CubicBezierInterpolator;
import com.ss.android.wenda.invitation.InviteTracker;
import com.ss.android.wenda.invitation.presenter.InviteRecommendPresenter;
import com.ss.android.wenda.invitation.view.InviteRecommendView;

import java.util.List;

public class InviteRecommendFragment extends AbsFragment2 implements
        AccountRefreshListener, InviteRecommendView {
    private ExtendRecyclerView recyclerView;
    private SimpleListAdapter<AdapterItem> adapter;
    private LoadingView loadingView;
    /**
     * Read from the arguments in initData; without arguments it stays null and is still passed to
     * the requests.
     */
    private String qid;
    /**
     * Extra JSON from the gd_ext_json argument; it supplies enter_from and the share dialog's
     * extra parameters.
     */
    private String gdExtJson;
    /**
     * Inflated once in showTopCard and reused; removeTopCard detaches it from the list but keeps
     * this reference.
     */
    private View topCardView;
    /**
     * Starts as the api_param argument and is rewritten in initData to carry the enter_from source
     * and the question tag.
     */
    private String apiParam;

    /**
     * Handles the requestRecommend reply by showing an empty state or binding the first invited
     * user as the top user.
     */
    private Callback<SimpleApiResponse<InviteUserResponse>> inviteCallback = new Callback
            <SimpleApiResponse<InviteUserResponse>>() {
        @Override
        public void onResponse(Call<SimpleApiResponse<InviteUserResponse>> call,
                               SsResponse<SimpleApiResponse<InviteUserResponse>> response) {
            // Drops replies with no body or data, and any reply that arrives after the view is
            // gone or while the activity is finishing.
            if (response == null || response.body() == null || response.body().data == null
                    || !isViewValid() || isFinishing()) {
                return;
            }

            List<CandidateUserResponse> topCandidateList = response.body().data.invite_user_list;
            // Only the first entry is used; a null list, an empty list or a null first entry shows
            // the no-data empty state.
            if (topCandidateList == null || topCandidateList.isEmpty() || topCandidateList.get(0) == null) {
                loadingView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage),
                        getResources().getString(R.string.invite_no_data_text), null);
            } else {
                loadingView.hideLoading();
                ((InviteRecommendPresenter) getPresenter()).bindTopUser(topCandidateList.get(0));
            }
        }

        @Override
        public void onFailure(Call<SimpleApiResponse<InviteUserResponse>> call, Throwable t) {
            if (!isViewValid() || isFinishing()) {
                return;
            }

            // An ApiError carries a server-provided tip; any other throwable leaves the tip null.
            String errorTips = null;
            if (t instanceof ApiError) {
                errorTips = ((ApiError) t).mErrorTips;
            }
            // With a network, the tip or the no_data_tip fallback is shown without a retry;
            // without one, a network error state is shown whose retry reruns fetchRecommendUsers,
            // not requestRecommend.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (TextUtils.isEmpty(errorTips)) {
                    errorTips = getResources().getString(R.string.no_data_tip);
                }

                loadingView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage), errorTips, null);
            } else {
                loadingView.showEmptyState(getResources().getDrawable(R.drawable.common_five_emptypage),
                        getResources().getString(R.string.network_error_text), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        ((InviteRecommendPresenter) getPresenter()).fetchRecommendUsers();
                        // Returning true marks the retry message as handled.
                        return true;
                    }
                });
            }
        }
    };

    @NonNull
    @Override
    protected MvpPresenter createPresenter(final Context context) {
        // Each call builds a new InviteRecommendPresenter through createRecommendPresenter, which
        // a subclass can override.
        return createRecommendPresenter(context);
    }

    @NonNull
    protected InviteRecommendPresenter createRecommendPresenter(final Context context) {
        return new InviteRecommendPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.invite_recommend_fragment;
    }

    @Override
    protected void bindViews(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        recyclerView = (ExtendRecyclerView) view.findViewById(R.id.extend_recycler_view);
    }

    @Override
    protected void initData() {
        // Without arguments, qid, apiParam and gdExtJson stay null and the requests below still
        // run with those nulls.
        if (getArguments() != null) {
            apiParam = getArguments().getString("api_param");
            qid = getArguments().getString("qid");
            gdExtJson = getArguments().getString("gd_ext_json");
            // enter_from is looked up in gd_ext_json first and falls back to the plain enter_from
            // argument when that lookup yields an empty value.
            String enterFrom = JsonUtil.parseValueByName(gdExtJson, "enter_from");
            if (TextUtils.isEmpty(enterFrom)) {
                enterFrom = getArguments().getString("enter_from");
            }

            // The resolved source and the question tag are added to the parameter string later
            // passed to requestRecommend and to the dismiss call.
            apiParam = JsonParamUtils.addSourceParam(apiParam, enterFrom, "question");
        }

        ((InviteRecommendPresenter) getPresenter()).requestRecommend(qid, apiParam, gdExtJson, inviteCallback);
        // showCandidates uses the adapter without a null check, so it must not be called before
        // this line runs.
        adapter = new SimpleListAdapter<>();
        recyclerView.setLayoutManager(new ExtendLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        RecyclerViewUtils.setDivider(recyclerView, getResources().getColor(R.color.c3), null);
        // Shows the loading view and fetches the list; the top-user request was already started
        // above.
        loadData();
    }

    private void loadData() {
        // Before bindViews this is null, and the fetch still runs with no loading indicator.
        if (loadingView != null) {
            loadingView.showLoading();
        }
        ((InviteRecommendPresenter) getPresenter()).fetchRecommendUsers();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Registration here is paired with removal in onDestroy.
        SpipeData.getInstance().addAccountRefreshListener(this);
    }

    @Override
    protected void initActions(View view) {

    }

    @Override
    public void showCandidates(List<AdapterItem> items) {
        adapter.setItems(items);
    }

    private void removeTopCard() {
        // Returns early when no header is attached or the list has no laid-out children.
        if (recyclerView.getHeaderViewsCount() <= 0 || recyclerView.getChildAt(0) == null) {
            return;
        }

        // Takes the laid-out child right after the header views, which is the first list row under
        // the top card; with one header that is child index 1.
        final View headerView = recyclerView.getChildAt(recyclerView.getHeaderViewsCount());
        // If that row is not laid out, the card stays in place and nothing animates.
        if (headerView == null || topCardView == null) {
            return;
        }

        final View topCard = topCardView;
        // Counts from 0 up to the card's current pixel height over 300 ms with the easing curve
        // set below.
        final ValueAnimator sizeAnimator = ValueAnimator.ofInt(0, topCard.getHeight());
        sizeAnimator.setDuration(300L);
        sizeAnimator.setInterpolator(new CubicBezierInterpolator(0.32f, 0.94f, 0.60f, 1f));
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerView
                        .getLayoutParams();
                // A negative top margin on the row under the card pulls it upward over the fading
                // card; for a 120-pixel card, an animated value of 60 gives a margin of -60, so
                // the row sits halfway up.
                lp.topMargin = -(int) sizeAnimator.getAnimatedValue();
                headerView.setLayoutParams(lp);
            }
        });

        // The 180 ms fade runs alongside the 300 ms slide, so the card is fully transparent before
        // the row finishes moving.
        ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(topCard, "alpha", 1f, 0f);
        dismissAnimator.setDuration(180L);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(sizeAnimator, dismissAnimator);
        // Both callbacks drop the header and reset the margin of the next row
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                recyclerView.removeHeaderView(topCard);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerView
                        .getLayoutParams();
                // Once the header is removed the row takes the card's place by itself, so keeping
                // the negative margin would push it up by the card's height.
                lp.topMargin = 0;
                headerView.setLayoutParams(lp);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                recyclerView.removeHeaderView(topCard);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerView
                        .getLayoutParams();
                lp.topMargin = 0;
                headerView.setLayoutParams(lp);
            }
        });

        set.start();
    }

    @Override
    public void showTopCard(final InviteQQCard card, List<AdapterItem> items) {
        // The card is inflated once against the recycler without attaching it, so later calls only
        // rebind its text and listeners.
        if (topCardView == null) {
            topCardView = LayoutInflater.from(getContext())
                    .inflate(R.layout.invite_user_top_card, recyclerView, false);
        }

        View invite_dislike_iv = topCardView.findViewById(R.id.invite_dislike_iv);
        TextView invite_top_txt = (TextView) topCardView.findViewById(R.id.invite_top_txt);
        TextView invite_friend_btn = (TextView) topCardView.findViewById(R.id.invite_friend_btn);

        // A dismiss tracks the event, starts the removal animation and sends the cancelInvite
        // call, which runs independently of the animation.
        invite_dislike_iv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                InviteTracker.trackDislike();
                removeTopCard();
                requestRecommendUsers();
            }
        });
        // A null text leaves the layout's default in place.
        if (card.default_text != null) {
            invite_top_txt.setText(card.default_text);
        }

        // Without icon_text, this call sets no click listener on the button.
        if (card.icon_text != null) {
            invite_friend_btn.setText(card.icon_text);
            invite_friend_btn.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    InviteTracker.trackTopCardClick();
                    // Without share_data the click is only tracked; getContext is cast to
                    // Activity, so the fragment must be attached to an activity when the click
                    // happens.
                    if (card.share_data != null) {
                        CommonShareUtil.showDialog((Activity) getContext(), card.share_data,
                                "invite_share", StringParseUtils.parseJsonObject(gdExtJson));
                    }
                }
            });
        }

        // The header is only added when none is present, so repeated calls never stack copies of
        // the card.
        if (recyclerView.getHeaderViewsCount() <= 0) {
            recyclerView.addHeaderView(topCardView);
        }

    }

    public void requestRecommendUsers() {
        // Sends cancelInvite with the question id, the rewritten apiParam and 0, using a fresh
        // ApiCallback; the result is not read here.
        WendaApiCalls.cancelInvite(qid, apiParam, 0, new ApiCallback());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpipeData.getInstance().removeAccountRefreshListener(this);
    }

    @Override
    public void onAccountRefresh(boolean success, int source) {
        // A successful logged-in refresh reloads the list through loadData; the top-user request
        // is not repeated.
        if (success && SpipeData.getInstance().isLoggedIn()) {
            loadData();
        }
    }
}
