/*
 * Shows a horizontally scrolling card of users to invite. It must be inflated from XML, because
 * its child views are looked up in onFinishInflate. Call setApiParams before bindInviteUsers,
 * because each bind builds a new adapter from the parameters stored at that moment, then attaches
 * the adapter and a spacing decoration. clear() detaches the adapter and removes the child views.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration;
import com.ss.android.wenda.api.entity.answerlist.InviteUser;
import com.ss.android.wenda.list.InviteUserAdapter;

import java.util.List;

public class UserInviteCardView extends LinearLayout {
  private String apiParams;
  private InviteUserAdapter adapter;
  private RecyclerView recyclerView;
  private ItemSpacingDecoration itemDecoration;
  private TextView titleView;
  private TextView titleHintView;
  private View titleDivider;

  public UserInviteCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout must declare this view as a SlideRecyclerView; any other type throws a
    // ClassCastException on this cast.
    recyclerView = (SlideRecyclerView) findViewById(R.id.recycler_view);
    titleView = (TextView) findViewById(R.id.title);
    titleDivider = findViewById(R.id.title_divider);
    titleHintView = (TextView) findViewById(R.id.title_hint);
    // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so items scroll left to
    // right.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0,
        false));
    recyclerView.setHasFixedSize(true);
  }

  public void bindInviteUsers(List<InviteUser> inviteUserList, String fromSource
      , String fromDetail, int style) {
    adapter = new InviteUserAdapter(getContext(), apiParams, fromSource, fromDetail);
    // Converts the 6dp and 15dp spacings to pixels, cutting off any fraction.
    itemDecoration = new ItemSpacingDecoration(((int) UIUtils.dip2Px(getContext(), 6f)),
        ((int) UIUtils.dip2Px(getContext(), 15f)), 1);
    adapter.setInvitedUsers(inviteUserList);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(itemDecoration);
    // Only style 1 shows the divider and hint. Other styles leave their visibility as it is and do
    // not hide them.
    if (style == 1) {
      UIUtils.setViewVisibility(titleDivider, View.VISIBLE);
      UIUtils.setViewVisibility(titleHintView, View.VISIBLE);
    }
  }

  public void setApiParams(String apiParams) {
    this.apiParams = apiParams;
  }

  public void clear() {
    // Clearing the adapter before removing the child views leaves no adapter to add rows back.
    recyclerView.setAdapter(null);
    recyclerView.removeAllViews();
  }
}
