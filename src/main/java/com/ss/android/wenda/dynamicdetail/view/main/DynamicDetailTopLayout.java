/*
 * Shows the author row of a dynamic: avatar, name, verified badge, either a recommend reason or
 * the relative creation time, and a follow button. DynamicDetailMainLayout calls bindDynamic and
 * passes its shared schema listener, which is attached to the avatar-and-name area. bindDynamic
 * stores fromPage for follow logging and ends by calling bindFollowButton. That method decides the
 * follow style and caches it on the Dynamic itself, so the choice carries over to later binds of
 * the same object.
 */
package com.ss.android.wenda.dynamicdetail.view.main;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.user.ImageUrlUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.dynamicdetail.DynamicDetailLogger;

/**
 * 用户+关注
 */
public class DynamicDetailTopLayout extends RelativeLayout {

    private View userMainLayout;  // 用户头像+名称
    private AsyncImageView avatarView;
    private TextView userNameView;
    private AsyncImageView verifiedView;

    private TextView dynamicTimeView;
    private TextView recommendReasonView;
    private DrawableCenterTextView followView;

    /**
     * Set on each bindDynamic and read when the follow button is tapped, so logs carry the page of
     * the latest bind.
     */
    private String fromPage;

    public DynamicDetailTopLayout(Context context) {
        super(context);
    }

    public DynamicDetailTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDetailTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public DynamicDetailTopLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userMainLayout = findViewById(R.id.user_main_layout);
        avatarView = findViewById(R.id.user_avatar);
        userNameView = findViewById(R.id.user_name);
        verifiedView = findViewById(R.id.verified_view);
        dynamicTimeView = findViewById(R.id.dynamic_time);
        recommendReasonView = findViewById(R.id.recommend_reason);
        followView = findViewById(R.id.follow_tv);
    }

    public void bindDynamic(Dynamic dynamic, OnClickListener listener, String fromPage) {
        // A null user hides the row. A non-null user makes it visible again below, undoing any
        // earlier hide.
        if (dynamic.user == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        this.fromPage = fromPage;

        User user = dynamic.user;

        UIUtils.setViewVisibility(this, View.VISIBLE);

        // The user schema goes in the tag so that the passed listener can open it when the
        // avatar-and-name area is tapped.
        userMainLayout.setTag(R.id.schema, user.user_schema);
        userMainLayout.setOnClickListener(listener);
        avatarView.setUrl(user.avatar_url);
        userNameView.setText(user.uname);

        // Only is_verify == 0 hides the badge; any other value shows it using user_auth_info.
        if (user.is_verify == 0) {
            UIUtils.setViewVisibility(verifiedView, View.GONE);
        } else {
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE);
            ImageUrlUtils.bindAuthInfo(verifiedView, user.user_auth_info);
        }

        // A recommend reason replaces the time only for users who are not followed (is_following
        // <= 0); followed users always see the time.
        if (user.is_following <= 0) {  // 未关注
            if (!TextUtils.isEmpty(user.recommend_reason)) {  // 显示推荐理由
                UIUtils.setViewVisibility(dynamicTimeView, View.GONE);
                UIUtils.setViewVisibility(recommendReasonView, View.VISIBLE);
                recommendReasonView.setText(user.recommend_reason);
            } else {  // 显示时间
                UIUtils.setViewVisibility(dynamicTimeView, View.VISIBLE);
                UIUtils.setViewVisibility(recommendReasonView, View.GONE);

                // create_time is multiplied by 1000L, a long literal, so the product is computed
                // as a long. A value of 2,000,000,000 becomes 2,000,000,000,000 without int
                // overflow.
                dynamicTimeView.setText(RelativeTimeFormatter.getInstance(dynamicTimeView.getContext())
                        .formatTime(dynamic.create_time * 1000L));
            }
        } else {  // 已关注，直接显示时间
            UIUtils.setViewVisibility(dynamicTimeView, View.VISIBLE);
            UIUtils.setViewVisibility(recommendReasonView, View.GONE);

            dynamicTimeView.setText(RelativeTimeFormatter.getInstance(dynamicTimeView.getContext())
                    .formatTime(dynamic.create_time * 1000L));
        }

        bindFollowButton(dynamic);
    }


    /**
     * 设置关注按钮
     */
    private void bindFollowButton(Dynamic dynamic) {

        final User user = dynamic.user;

        // user_id is a String, so the logged-in id is converted with String.valueOf before
        // comparing. A match forces style 2, which hides the button for the viewer's own posts.
        if (SpipeData.getInstance().isLoggedIn()
                && TextUtils.equals(user.user_id, String.valueOf(SpipeData.getInstance().getUserId()))) {
            dynamic.mFollowStyle = 2; // 自己，不显示关注按钮
        }

        // mFollowStyle lives on the Dynamic, so once chosen it sticks across rebinds; only an
        // unset value (<= 0) is derived from the follow state.
        if (dynamic.mFollowStyle <= 0) {
            if (user.is_following <= 0) {
                dynamic.mFollowStyle = 1; // follow（他人/未关注）
            } else {
                // Style 2 hides the button, so a user already followed at the first bind gets no
                // follow button at all.
                dynamic.mFollowStyle = 2; // follow（他人/已关注）
            }
        }

        // If style 1 was fixed at a first bind while the user was not followed, a later rebind
        // after following keeps the button visible and shows the followed label.
        if (dynamic.mFollowStyle == 1) {
            UIUtils.setViewVisibility(followView, VISIBLE);

            if (user.is_following > 0) {
                followView.setTextColor(ContextCompat.getColor(getContext(), R.color.c3));
                followView.setText(R.string.label_entry_followed);
                followView.setGravity(Gravity.CENTER);
                followView.setBackgroundResource(R.drawable.msg_follow_btn_bg);
                followView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                followView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_c8));
                followView.setBackgroundResource(R.drawable.button_all);
                followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
                followView.setText(R.string.label_entry_follow);
            }

            followView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // user.is_following is read at tap time, so the same button unfollows when it
                    // is positive and follows otherwise; the log call uses the same flag.
                    DynamicDetailLogger.logFollow(user.is_following <= 0, user.user_id, fromPage);

                    FollowManager.getInstance(view.getContext())
                            .followUser(WendaUtils.buildAccount(user, "201"),
                                    user.is_following <= 0,
                                    null);
                }
            });

        } else {
            UIUtils.setViewVisibility(followView, View.GONE);
            // The listener is removed as well, so a hidden button keeps no reference to a previous
            // user.
            followView.setOnClickListener(null);
        }
    }


}
