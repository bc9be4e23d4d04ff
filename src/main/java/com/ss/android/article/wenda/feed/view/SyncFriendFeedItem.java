/*
 * Renders a feed card that invites the user to add friends. bind fills an image, a title and a
 * button label from the cell's add-friend data, or hides the whole card when that data is missing.
 * A click on the card or its button opens the cell's schema and logs a click event. A click on the
 * dislike icon passes the item's position to the feed listener's onItemImpression and logs a close
 * event. The schema and listener live in fields, so the handlers read the values from the latest
 * successful bind, and unbind resets the image.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.wenda.api.entity.feed.AddFriendCell;
import com.ss.android.wenda.api.entity.feed.FeedCell;

/**
 * 通讯录好友行为feed item
 */
public class SyncFriendFeedItem extends ImpressionLinearLayout implements FeedItemView
{
    private NightModeAsyncImageView addFriendImage;
    private TextView descView;
    private TextView addFriendBtn;
    private ImageView dislikeView;
    /**
     * Assigned only after the null checks in bind pass, so a bind that hides the card keeps the
     * previous listener.
     */
    private FeedVisibilityListener feedController;
    /**
     * Read when a click happens, not when the listener is built, so every handler from initHelper
     * follows the latest bound schema.
     */
    private String schema;

    public SyncFriendFeedItem(Context context) {
        super(context);
    }

    public SyncFriendFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncFriendFeedItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind dereferences these views without null checks, so the view must be inflated from its
        // layout before bind is called.
        addFriendImage = findViewById(R.id.add_friend_image);
        descView = findViewById(R.id.desc_info_view);
        addFriendBtn = findViewById(R.id.add_friend_btn);
        dislikeView = findViewById(R.id.dislike_view);
    }

    @Override
    public void bind(FeedVisibilityListener feedVisibilityListener, FeedCell feedCell, final int position, int answerCount) {
        if (feedCell == null || feedCell.add_friend_cell == null){
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }
        feedController = feedVisibilityListener;
        AddFriendCell addFriendCell = feedCell.add_friend_cell;
        UIUtils.setViewVisibility(this, View.VISIBLE);

        ViewGroup.LayoutParams lp = addFriendImage.getLayoutParams();
        // Only the width changes, and it is truncated to whole pixels; a 1000 px wide device gives
        // 1000 * 0.6 = 600 px, and the height stays as the layout sets it.
        lp.width = (int) (DeviceUtils.getEquipmentWidth(getContext()) * 0.6);
        addFriendImage.setLayoutParams(lp);

        // A cell without its own image falls back to a fixed URL, so the card never shows an empty
        // image slot.
        if (addFriendCell.image == null){
            String url = "http://cdn.example/origin/1dcc0018716579f900d2";
            addFriendImage.setUrl(url);
        }else {
            addFriendImage.setImage(addFriendCell.image);
        }

        UIUtils.setTxtAndAdjustVisible(descView, addFriendCell.title);
        UIUtils.setTxtAndAdjustVisible(addFriendBtn, addFriendCell.label_text);

        schema = feedCell.add_friend_cell.schema;
        // The button and the whole card each get their own listener from initHelper, and both open
        // the same schema.
        addFriendBtn.setOnClickListener(initHelper());
        setOnClickListener(initHelper());

        // Enlarges the hit area of the small dislike icon without changing its drawn size.
        ViewUtils.extendTouchArea(dislikeView, 20, true);
        dislikeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Without a listener the tap does nothing, and the close event is not logged
                // either.
                if (feedController != null){
                    feedController.onItemImpression(position, v, "");
                    AppLogNewUtils.onEventV3("feed_close_add_friends", null);
                }
            }
        });
    }

    /**
     * Builds a click handler that does nothing while the schema is null or empty; otherwise it
     * starts the ads activity with the schema and then logs the click.
     */
    protected View.OnClickListener initHelper(){
        return new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!TextUtils.isEmpty(schema)){
                    AdsAppActivity.startAdsAppActivity(getContext(), schema, null);
                    AppLogNewUtils.onEventV3("feed_click_add_friends", null);
                }
            }
        };
    }

    @Override
    public void unbind(View itemView) {
        if (addFriendImage != null){
            // Clears the image set during bind so the recycled view does not carry it into its
            // next cell.
            addFriendImage.getHierarchy().reset();
        }
    }
}
