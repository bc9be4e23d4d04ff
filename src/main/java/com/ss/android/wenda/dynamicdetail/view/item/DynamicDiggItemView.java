/*
 * Shows one user who liked a post: avatar, name, a verified badge when flagged and an optional
 * intro line. Tapping anywhere on the row opens that user's schema. onFinishInflate finds the
 * child views, so it must run before bind.
 */
package com.ss.android.wenda.dynamicdetail.view.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;

public class DynamicDiggItemView extends LinearLayout {

    private AsyncImageView avatarView;
    private TextView nameView;
    private AsyncImageView verifiedView;
    private TextView introView;

    private User user;
    private DynamicDetailListener callback;

    /**
     * Reads the user from the last bind. With no user or an empty schema, the tap does nothing.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (user != null && !TextUtils.isEmpty(user.user_schema)) {
                AdsAppActivity.startAdsAppActivity(getContext(), user.user_schema, null);
            }
        }
    };

    public DynamicDiggItemView(Context context) {
        super(context);
    }

    public DynamicDiggItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDiggItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public DynamicDiggItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (AsyncImageView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        verifiedView = (AsyncImageView) findViewById(R.id.verified_view);
        introView = (TextView) findViewById(R.id.user_intro);
    }

    /**
     * A null user returns early without clearing anything, so the row keeps its earlier content.
     */
    public void bind(User user, DynamicDetailListener callback) {
        if (user == null) {
            return;
        }

        this.user = user;
        this.callback = callback;

        avatarView.setUrl(user.avatar_url);

        nameView.setText(user.uname);

        //认证icon
        if (user.is_verify <= 0) {
            UIUtils.setViewVisibility(verifiedView, GONE);
        } else {
            UIUtils.setViewVisibility(verifiedView, VISIBLE);
            ImageUrlUtils.bindAuthIcon(verifiedView, user.user_auth_info);
        }

        // A null or empty intro hides the line, so no blank gap is left.
        if (TextUtils.isEmpty(user.user_intro)) {
            UIUtils.setViewVisibility(introView, GONE);
        } else {
            UIUtils.setViewVisibility(introView, VISIBLE);
            introView.setText(user.user_intro);
        }

        setOnClickListener(clickListener);
    }

    /**
     * Frees the avatar and badge images. bind sets the avatar URL again.
     */
    public void recycle() {
        ViewUtils.recycleImage(avatarView);
        ViewUtils.recycleImage(verifiedView);
    }
}
