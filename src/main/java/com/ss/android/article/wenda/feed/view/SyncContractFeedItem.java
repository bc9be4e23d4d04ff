/*
 * Shows an add-friends card with a title, an optional description and button text, and handles
 * taps on the card and on its close icon. bind takes follow_add_friend_cell from the feed cell and
 * uses source "follow_feed". bindCard can also be called directly with another source and a null
 * listener. Both taps end with cancelInvite of type 2 for the cell id.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionRelativeLayout;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.common.bus.event.EmptyBusEvent;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.FollowAddFriendCard;
import com.ss.android.wenda.api.network.ApiCallback;
import com.ss.android.wenda.api.network.WendaApiCalls;

public class SyncContractFeedItem extends ImpressionRelativeLayout implements FeedItemView {

    private ImageView dislikeView;
    private TextView titleView;
    private TextView descView;
    private Button addButton;

    public SyncContractFeedItem(Context context) {
        super(context);
    }

    public SyncContractFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncContractFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dislikeView = (ImageView)findViewById(R.id.dislike_view);
        titleView = (TextView)findViewById(R.id.title_view);
        descView = (TextView)findViewById(R.id.desc_view);
        addButton = (Button)findViewById(R.id.add_btn);
    }

    @Override
    public void bind(final FeedVisibilityListener listener, final FeedCell cell, final int position, int viewType) {
        if (cell == null) {
            return;
        }

        bindCard(listener, cell.follow_add_friend_cell, position,
                cell.cell_id, "follow_feed");
    }

    public void bindCard(final FeedVisibilityListener listener, final FollowAddFriendCard card, final int position, final long cellId, final String source) {
        // A null card leaves all views and listeners unchanged.
        if (card == null) {
            return;
        }
        titleView.setText(card.title);
        // When icon_text is empty, the button keeps its existing text.
        if (!TextUtils.isEmpty(card.icon_text)) {
            addButton.setText(card.icon_text);
        }
        UIUtils.setTxtAndAdjustVisible(descView, card.middle_text);

        // The card tap opens the schema if present and logs with the given source. The bus event
        // and cancelInvite are delayed by 300 ms through postDelayed on this view.
        setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!TextUtils.isEmpty(card.schema)) {
                    AdsAppActivity.startAdsAppActivity(getContext(), card.schema, null);
                }
                FeedCellUtils.sendListEvent("add_friends", source);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.post(new EmptyBusEvent(0));
                        WendaApiCalls.cancelInvite(String.valueOf(cellId), "", 2, new ApiCallback());
                    }
                }, 300);
            }
        });

        dislikeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Without a feed listener an empty bus event is posted; with one, only the
                // listener is told about the item.
                if (listener == null) {
                    BusProvider.post(new EmptyBusEvent(0));
                } else {
                    listener.onItemImpression(position, dislikeView, "");
                }
                WendaApiCalls.cancelInvite(String.valueOf(cellId), "", 2, new ApiCallback());
                FeedCellUtils.sendListEvent("add_friends_card_close", source);
            }
        });
    }

    @Override
    public void unbind(View v) {
    }
}
