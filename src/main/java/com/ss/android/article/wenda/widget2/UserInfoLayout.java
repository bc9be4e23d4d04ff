/*
 * Shows an author row (avatar, name, verified badge, intro, post time and follow button) filled by
 * bind from a User. bind hides the whole layout for a null user and otherwise sets each child. It
 * stores the schema URL as a tag on the avatar, name and intro so the shared click listener can
 * open it. It keeps the log extras for later events and hands the follow button to bindFollowView,
 * whose click toggles following through FollowManager and logs the action. Children are looked up
 * in onFinishInflate, so binding needs an inflated layout.
 */
package com.ss.android.article.wenda.widget2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.wenda.api.entity.common.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含用户信息的Layout
 */
public class UserInfoLayout extends LinearLayout {

    public interface UserInfoCallback {
        void onAction();
    }

    private AsyncImageView avatarView;
    private TextView nameView;
    private AsyncImageView verifiedIcon;
    private TextView postTimeView;
    private View dotView;
    private TextView introView;
    private TextView followView;
    private ImageView dislikeView;
    /**
     * Set true after a successful follow or unfollow call; nothing in this class resets it.
     */
    public boolean followClicked;
    /**
     * The extras object from bind; logEvent writes to_user_id into this same object before each
     * event.
     */
    private JSONObject logExtra;

    public UserInfoLayout(Context context) {
        super(context);
    }

    public UserInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (AsyncImageView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        verifiedIcon = (AsyncImageView) findViewById(R.id.user_verified_icon);
        postTimeView = (TextView) findViewById(R.id.post_time_view);
        dotView = findViewById(R.id.dot_view);
        introView = (TextView) findViewById(R.id.user_intro);
        followView = (TextView) findViewById(R.id.follow_view);
        dislikeView = (ImageView) findViewById(R.id.dislike_view);
    }

    public void bind(User user, long postTimeS, JSONObject extra) {
        // A null user hides the whole row and leaves the children as they were.
        if (user == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        avatarView.setUrl(user.avatar_url);
        avatarView.setTag(R.id.schema, user.user_schema);
        avatarView.setOnClickListener(schemaClickListener);
        // An empty name clears the tag, text and listener, so a rebound row does not keep the
        // previous user's click target. The dot hidden here can be shown again by the intro step
        // below, which decides its final visibility.
        if (TextUtils.isEmpty(user.uname)) {
            nameView.setTag(R.id.schema, null);
            nameView.setText("");
            nameView.setOnClickListener(null);
            UIUtils.setViewVisibility(dotView, View.GONE);
        } else {
            nameView.setTag(R.id.schema, user.user_schema);
            nameView.setText(user.uname);
            nameView.setOnClickListener(schemaClickListener);
            UIUtils.setViewVisibility(dotView, View.VISIBLE);
        }

        // An is_verify of 0 hides the badge; any other value shows it and loads it from
        // user_auth_info.
        if (user.is_verify == 0) {
            UIUtils.setViewVisibility(verifiedIcon, View.GONE);
        } else {
            UIUtils.setViewVisibility(verifiedIcon, View.VISIBLE);
            ImageUrlUtils.loadWithAuthInfo(verifiedIcon, user.user_auth_info);
        }

        if (TextUtils.isEmpty(user.user_intro)) {
            UIUtils.setViewVisibility(introView, View.GONE);
            UIUtils.setViewVisibility(dotView, View.GONE);
        } else {
            int paddingLeft = 0;
            // An intro that opens with 「 is pulled left by 2.5 dp of negative padding; otherwise
            // the padding goes back to 0, so a rebound view does not keep an earlier shift.
            if (user.user_intro.startsWith("「")) {
                paddingLeft = -(int) UIUtils.dip2Px(getContext(), 2.5f);
            }
            introView.setPadding(paddingLeft, 0, 0, 0);
            UIUtils.setViewVisibility(introView, View.VISIBLE);
            UIUtils.setViewVisibility(dotView, View.VISIBLE);
            introView.setText(user.user_intro);

            introView.setTag(R.id.schema, user.user_schema);
            introView.setOnClickListener(schemaClickListener);
        }
        // postTimeS is in seconds and the formatter takes milliseconds, e.g. 60 s becomes 60000
        // ms.
        String timeText = RelativeTimeFormatter.getInstance(getContext()).formatTime(postTimeS * 1000);
        UIUtils.setTxtAndAdjustVisible(postTimeView, timeText);

        // Stored before bindFollowView, so clicks on the follow button log with these extras.
        logExtra = extra;
        bindFollowView(user);

        UIUtils.setViewVisibility(this, View.VISIBLE);
    }

    public void bindFollowView(final User user) {
        // The button shows only when the user is not the logged-in account (ids compared as
        // strings) and either mIsShowFollow is nonzero or the user is not followed yet. An
        // already-followed user with mIsShowFollow 0 gets no button.
        if(!TextUtils.equals(user.user_id, String.valueOf(SpipeData.getInstance().getUserId())) && (user.mIsShowFollow != 0 || user.is_following <= 0)) {
            ViewUtils.extendTouchArea(followView, 10, true);
            // is_following > 0 shows the followed label in c3 with no icon. Otherwise it shows the
            // follow label with an icon and 4 dp padding. Each branch sets text, color, drawable
            // and padding, so no styling carries over between binds.
            if(user.is_following > 0) {
                followView.setTextColor(ContextCompat.getColor(getContext(), R.color.c3));
                followView.setText(R.string.label_entry_followed);
                followView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followView.setCompoundDrawablePadding(0);
            } else {
                followView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_c8));
                followView.setText(R.string.label_entry_follow);
                followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
                followView.setCompoundDrawablePadding((int)UIUtils.dip2Px(getContext(), 4f));
            }
            followView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The second argument requests a follow when is_following <= 0 and an unfollow
                    // otherwise, read from the captured user at click time.
                    boolean success = FollowManager.getInstance(v.getContext()).followUser(WendaUtils.buildAccount(user, "210"), user.is_following
                        <= 0, null);
                    if(success) {
                        followClicked = true;
                    }
                    // Logged whether or not the request succeeded, with the event name chosen by
                    // the same test.
                    logEvent(user.is_following <= 0 ? "rt_follow" : "rt_unfollow", user.user_id);
                }
            });
            UIUtils.setViewVisibility(followView, View.VISIBLE);
        } else {
            // The listener is removed as well as the view hidden, so a reused row cannot fire for
            // an earlier user.
            followView.setOnClickListener(null);
            UIUtils.setViewVisibility(followView, View.GONE);
        }
    }

    private View.OnClickListener schemaClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // 处理跳转逻辑
            Object tag = view.getTag(R.id.schema);
            // The tag is the schema string set in bind; a null or empty tag does nothing.
            if (tag instanceof String) {
                String openUrl = (String) tag;
                if (!TextUtils.isEmpty(openUrl)) {
                    AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(view), openUrl, null);
                }
            }
        }
    };

    public void reset() {
        // Only image state and the badge's tag are cleared; text and listeners are replaced by the
        // next bind.
        resetImageView(avatarView);
        resetImageView(verifiedIcon);
        verifiedIcon.setTag(null);
    }

    private void resetImageView(AsyncImageView imageView) {
        if (imageView != null) {
            imageView.getHierarchy().reset();
        }
    }

    private void logEvent(String event, String to_user_id) {
        // A missing extras object is created and kept, so later events reuse it with to_user_id
        // overwritten.
        if (logExtra == null) {
            logExtra = new JSONObject();
        }
        try {
            // A JSONException here is ignored and the event is still sent.
            logExtra.put("to_user_id", to_user_id);
        } catch (JSONException e) {
            // ignored
        }

        AppLogNewUtils.onEventV3(event, logExtra);
    }
}
