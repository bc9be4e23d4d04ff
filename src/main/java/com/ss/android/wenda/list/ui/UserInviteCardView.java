/*
 * Shows invitable users in a horizontal, fixed-size list inside a card. onFinishInflate finds the
 * child views and sets up the layout manager, so the card must come from a layout containing those
 * ids. setApiParams must run before bindInvites, because each bind builds a new InviteUserAdapter
 * from the current apiParams together with the question id and log params. clearInvites detaches
 * the adapter and removes the child views.
 */
package com.ss.android.wenda.list.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration;
import com.ss.android.article.wenda.widget2.SlideRecyclerView;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.InviteUser;
import com.ss.android.wenda.list.InviteUserAdapter;

import java.util.List;

public class UserInviteCardView extends LinearLayout {

    private RecyclerView recyclerView;
    private InviteUserAdapter adapter;
    private ItemSpacingDecoration itemDecoration;
    private TextView titleView;
    private TextView hintView;
    private View titleDivider;
    private String apiParams;

    public UserInviteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout view must be a SlideRecyclerView, or this cast fails; it is stored as a plain
        // RecyclerView.
        recyclerView = (SlideRecyclerView) findViewById(R.id.user_recycler_view);
        titleView = (TextView) findViewById(R.id.title);
        titleDivider = findViewById(R.id.title_divider);
        hintView = (TextView) findViewById(R.id.title_hint);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
    }

    public void setApiParams(String apiParams) {
        this.apiParams = apiParams;
    }

    public void bindInvites(List<InviteUser> inviteUsers, String qid, String logParams, int totalCount) {
        adapter = new InviteUserAdapter(getContext(), apiParams, qid, logParams);
        // The old decoration is removed before a new one is added, so repeated binds do not stack
        // spacing.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new ItemSpacingDecoration(((int) UIUtils.dip2Px(getContext(), 6)),
                ((int) UIUtils.dip2Px(getContext(), 15)), 1);
        adapter.setInvitedUsers(inviteUsers);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);

        // The divider and hint are shown only when totalCount is 1; other values leave their
        // visibility unchanged.
        if (totalCount == 1) {
            UIUtils.setViewVisibility(titleDivider, View.VISIBLE);
            UIUtils.setViewVisibility(hintView, View.VISIBLE);
        }
    }

    public void clearInvites() {
        recyclerView.setAdapter(null);
        recyclerView.removeAllViews();
    }
}
