/*
 * A LinearLayout, inflated from XML, that shows two top-three previews: a user ranking and an
 * activity ranking. onFinishInflate caches the child views, and bindBrow later fills them from a
 * HotTalkBrow. Either block is hidden when its list has fewer than three entries. A visible block
 * opens its schema and logs a click event when tapped.
 */
package com.ss.android.wenda.hottalk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.hottalk.HotTalkBrow;

public class HotTalkHeader extends LinearLayout {

    /**
     * Looked up in onFinishInflate. bindBrow uses them without null checks, so the inflated layout
     * must contain all these ids.
     */
    private View userListView;
    private AsyncImageView userAvatarView;
    private TextView userListFirst;
    private TextView userListSecond;
    private TextView userListThird;

    private View actionListView;
    private AsyncImageView actionImageView;
    private TextView actionListFirst;
    private TextView actionListSecond;
    private TextView actionListThird;

    public HotTalkHeader(Context context) {
        super(context);
    }

    public HotTalkHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HotTalkHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lookups wait until inflation finishes, because the XML children are not added before
        // then.
        userListView = findViewById(R.id.user_list_view);
        actionListView = findViewById(R.id.action_list_view);

        userAvatarView = (AsyncImageView) findViewById(R.id.user_avatar);
        userListFirst = (TextView) findViewById(R.id.user_list_first);
        userListSecond = (TextView) findViewById(R.id.user_list_second);
        userListThird = (TextView) findViewById(R.id.user_list_third);

        actionImageView = (AsyncImageView) findViewById(R.id.action_image);
        actionListFirst = (TextView) findViewById(R.id.action_list_first);
        actionListSecond = (TextView) findViewById(R.id.action_list_second);
        actionListThird = (TextView) findViewById(R.id.action_list_third);
    }

    public void bindBrow(final HotTalkBrow brow) {
        // A null brow leaves the header as it was, including any earlier bindings and click
        // listeners.
        if (brow == null) {
            return;
        }

        // Only the first three entries are read: two users hide the block, and five show the first
        // three. Only the first user's avatar is shown.
        if (brow.user_rank == null || brow.user_rank.size() < 3) {
            UIUtils.setViewVisibility(userListView, View.GONE);
        } else {
            userAvatarView.setUrl(brow.user_rank.get(0).avatar_url);
            UIUtils.setTxtAndAdjustVisible(userListFirst, brow.user_rank.get(0).uname);
            UIUtils.setTxtAndAdjustVisible(userListSecond, brow.user_rank.get(1).uname);
            UIUtils.setTxtAndAdjustVisible(userListThird, brow.user_rank.get(2).uname);
            UIUtils.setViewVisibility(userListView, View.VISIBLE);
            // The listener captures this brow and is replaced on each bind, so taps always act on
            // the latest data.
            userListView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // The click event is logged even when there is no schema and nothing opens.
                    if (!TextUtils.isEmpty(brow.user_rank_schema)) {
                        AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(view), brow.user_rank_schema, null);
                    }

                    AppLogNewUtils.onEventV3("user_rank_click", null);
                }
            });
        }

        // The activity ranking follows the same three-entry rule, and its image comes from the
        // first activity.
        if (brow.activity_rank == null || brow.activity_rank.size() < 3) {
            UIUtils.setViewVisibility(actionListView, View.GONE);
        } else {
            actionImageView.setImage(brow.activity_rank.get(0).image);
            UIUtils.setTxtAndAdjustVisible(actionListFirst, brow.activity_rank.get(0).title);
            UIUtils.setTxtAndAdjustVisible(actionListSecond, brow.activity_rank.get(1).title);
            UIUtils.setTxtAndAdjustVisible(actionListThird, brow.activity_rank.get(2).title);
            UIUtils.setViewVisibility(actionListView, View.VISIBLE);
            actionListView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // As with users, an empty schema opens nothing, but the click is still logged.
                    if (!TextUtils.isEmpty(brow.activity_rank_schema)) {
                        AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(view), brow.activity_rank_schema, null);
                    }

                    AppLogNewUtils.onEventV3("activity_rank_click", null);
                }
            });
        }
    }
}
