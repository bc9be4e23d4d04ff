/*
 * Lists the user's friends for invitation through an InviteFriendPresenter that serves as both the
 * MVP presenter and the list presenter, and pairs the list with an add-friend call to action. The
 * presenter reveals the bottom bar through showAddFriendCard. When a refresh comes back empty,
 * onFinishLoading builds an empty-state view with the same button logic: a logged-out user is sent
 * to login, and a logged-in one is sent to the card's schema. The fragment listens for account
 * refreshes from onCreate to onDestroy, and a successful login loads more rows and, while the page
 * is visible, opens that schema.
 */
package com.ss.android.wenda.invitation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.Invitation.AddFriendCard;
import com.ss.android.wenda.invitation.InviteTracker;
import com.ss.android.wenda.invitation.presenter.InviteFriendPresenter;
import com.ss.android.wenda.invitation.view.InviteFriendView;

import java.util.List;

public class InviteFriendFragment extends BasePageListFragment implements AccountRefreshListener,
        InviteFriendView {

    /**
     * Bottom bar holding the add-friend text and button; it is null until bindViews runs and is
     * hidden in onResume once contacts are synced.
     */
    private View bottomContainer;

    @NonNull
    @Override
    protected MvpPresenter createPresenter(final Context context) {
        // Both factory methods delegate to createFriendPresenter, so overriding that one method
        // changes the presenter for both roles; each call builds a new instance.
        return createFriendPresenter(context);
    }


    @NonNull
    @Override
    protected ListPresenter createListPresenter(final Context context) {
        return createFriendPresenter(context);
    }

    @NonNull
    protected InviteFriendPresenter createFriendPresenter(final Context context) {
        return new InviteFriendPresenter(context);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // showAddFriendCard uses this field without a null check, so it must only be called after
        // views are bound.
        bottomContainer = view.findViewById(R.id.add_friend_bottom_container);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.invite_friend_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter<>();
    }

    @Override
    public void showAddFriendCard(final AddFriendCard card) {
        // 显示底部添加朋友卡片
        bottomContainer.setVisibility(View.VISIBLE);

        TextView bottomText = (TextView) bottomContainer.findViewById(R.id.add_friend_bottom_tv);
        TextView bottomButton = (TextView) bottomContainer.findViewById(R.id.add_friend_bottom_btn);
        // A null default_text leaves the layout's own text; the button follows the same rule for
        // icon_text.
        if (card.default_text != null) {
            bottomText.setText(card.default_text);
        }

        // Logged-out users always see the login prompt, whatever text the card carries.
        if (SpipeData.getInstance().isLoggedIn()) {
            if (card.icon_text != null) {
                bottomButton.setText(card.icon_text);
            }
        } else {
            bottomButton.setText(R.string.invite_login_immediately);
        }

        // Each call replaces the previous listener, so a click acts on the latest card passed in.
        bottomButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Records how many list rows are shown at the moment of the click.
                InviteTracker.trackFriendClick(mAdapter.getItemCount());
                if (!SpipeData.getInstance().isLoggedIn()) {
                    // Opens login with an invite_add_friend source; what happens after a
                    // successful login is handled in onAccountRefresh.
                    Bundle bundle = DialogBundles.create("title_default",
                            "invite_add_friend");
                    SpipeData.getInstance().login(getActivity(), bundle);
                } else {
                    // With an empty schema, a logged-in click only records the tracking event.
                    if (!TextUtils.isEmpty(card.schema)) {
                        // The schema goes through tryConvertScheme before being opened.
                        String schema = AppLinkRouterActivity.tryConvertScheme(card.schema);
                        AppDownloadUtils.openAdsApp(getActivity(), schema);
                    }
                }
            }
        });

    }

    @Override
    public void onFinishLoading(boolean refresh, boolean hasData, boolean hasMore, List data) {
        super.onFinishLoading(refresh, hasData, hasMore, data);

        // Only a refresh that returns no rows swaps in the custom empty view; an empty load-more
        // page is left to the base handling above.
        if (refresh && CollectionUtils.isEmpty(data)) {
            // Unlike in showAddFriendCard, the card can be null here, so every use below is
            // null-checked.
            final AddFriendCard card = ((InviteFriendPresenter) getPresenter()).getAddFriendCard();
            View errorView = ViewInflater.inflate(mRecyclerView, R.layout.empty_view_with_btn_layout);
            TextView errorText = (TextView) errorView.findViewById(R.id.empty_view);
            String defaultText = getContext().getResources().getString(R.string.invite_no_friend_card);
            // Uses the card's default_text when present and otherwise the invite_no_friend_card
            // string; a null card and an empty default_text both show the resource string.
            errorText.setText(card != null && !TextUtils.isEmpty(card.default_text) ?
                    card.default_text : defaultText);
            errorText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable
                    (getActivity(), R.drawable.common_two_emptypage), null, null);

            TextView errorButton = (TextView) errorView.findViewById(R.id.empty_btn);

            // Logged-out users get the login prompt; logged-in users get icon_text only when it is
            // non-empty, and otherwise the layout's text stays.
            if (SpipeData.getInstance().isLoggedIn()) {
                if (card != null && !TextUtils.isEmpty(card.icon_text)) {
                    errorButton.setText(card.icon_text);
                }
            } else {
                errorButton.setText(R.string.invite_login_immediately);
            }

            errorButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The list is empty on this path, so the tracked row count is fixed at zero.
                    InviteTracker.trackFriendClick(0);
                    if (!SpipeData.getInstance().isLoggedIn()) {
                        Bundle bundle = DialogBundles.create("title_default",
                                "invite_add_friend");
                        SpipeData.getInstance().login(getActivity(), bundle);
                    } else {
                        if (card != null && !TextUtils.isEmpty(card.schema)) {
                            String schema = AppLinkRouterActivity.tryConvertScheme(card
                                    .schema);
                            AppDownloadUtils.openAdsApp(getActivity(), schema);
                        }
                    }
                }
            });
            // The built view becomes the loading view's error view, after the base onFinishLoading
            // has already run.
            mLoadingView.setErrorView(errorView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpipeData.getInstance().addAccountRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag defaults to false, so the bar stays until the preference is set to true.
        boolean hasSynced = AppPreferences.getInstance().getBoolean("sync_contacts_friend", false);
        // Only hides the bar; nothing here makes it visible again.
        if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE && hasSynced) {
            bottomContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpipeData.getInstance().removeAccountRefreshListener(this);
    }

    @Override
    public void onAccountRefresh(boolean success, int source) {
        if (success && SpipeData.getInstance().isLoggedIn()) {
            ((InviteFriendPresenter) getPresenter()).loadMore();

            // The source argument is not checked, so any successful logged-in refresh while this
            // page is visible opens the card's schema, not only a login started from its buttons.
            if (isVisibleToUser()) {
                AddFriendCard card = ((InviteFriendPresenter) getPresenter()).getAddFriendCard();
                if (card != null && !TextUtils.isEmpty(card.schema)) {
                    String schema = AppLinkRouterActivity.tryConvertScheme(card.schema);
                    AppDownloadUtils.openAdsApp(getActivity(), schema);
                }
            }
        }
    }

    @Override
    protected boolean allowPullToRefresh() {
        // Pull-to-refresh is off, so the list cannot be reloaded by a pull gesture.
        return false;
    }
}
