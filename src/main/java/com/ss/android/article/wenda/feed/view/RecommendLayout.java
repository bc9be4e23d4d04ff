/*
 * Renders the "layer" header of a feed cell from its answer_layer_struct: either an image-only
 * header or a user header with avatar, name, verified badge and optional follow button, plus
 * action text, description and a recommendation reason. When the follow button is shown the view
 * registers with FollowManager. onUserActionDone then updates the bound user's follow state and
 * the button when a matching relation change arrives. Follow taps send the request through
 * FollowManager and log rt_follow or rt_unfollow with the question and answer ids. reset clears
 * images, tags and click listeners and unregisters from FollowManager, so it should run before the
 * view is rebound.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.LayerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLayout extends LinearLayout implements FollowManager.UserActionListener {

    private View userLayout;
    private AsyncImageView avatarView;
    private AsyncImageView verifiedView;
    private TextView nameView;
    private TextView actionView;
    private TextView followingView;
    private TextView descView;
    private TextView reasonView;

    /**
     * The user whose follow state the button mirrors; set only when the follow button is shown,
     * cleared in reset and updated in onUserActionDone.
     */
    private User followUser;

    public RecommendLayout(Context context) {
        super(context);
    }

    public RecommendLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendLayout(Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userLayout = findViewById(R.id.user_layout);
        avatarView = (AsyncImageView) findViewById(R.id.user_avatar_view);
        nameView = (TextView) findViewById(R.id.user_name_view);
        actionView = (TextView) findViewById(R.id.user_action_view);
        followingView = (TextView) findViewById(R.id.user_following_view);
        descView = (TextView) findViewById(R.id.desc_info_view);
        verifiedView = (AsyncImageView) findViewById(R.id.verified_view);
        reasonView = (TextView) findViewById(R.id.recommend_reason_tv);
    }

    /**
     * feedCell must be non-null; a missing layer hides the whole view. The given listener is
     * attached to userLayout only when a schema exists, and the schema is stored under the
     * R.id.schema tag for that listener.
     */
    public void bindLayer(final FeedCell feedCell, final String questionId,
            final String answerId, final FeedVisibilityListener feedContext, OnClickListener listener) {
        LayerInfo layerInfo = feedCell.answer_layer_struct;
        if (layerInfo == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        } else {
            UIUtils.setViewVisibility(this, View.VISIBLE);
        }

        final User user = layerInfo.user;
        if (user == null) {
            // Without a user and without an image the whole user row is hidden and its children
            // are left untouched.
            if (layerInfo.image == null) {
                UIUtils.setViewVisibility(userLayout, View.GONE);
            } else {
                UIUtils.setViewVisibility(avatarView, View.VISIBLE);
                avatarView.setImage(layerInfo.image);
                UIUtils.setViewVisibility(userLayout, View.VISIBLE);
                if (TextUtils.isEmpty(layerInfo.schema)) {
                    userLayout.setClickable(false);
                } else {
                    userLayout.setTag(R.id.schema, layerInfo.schema);
                    userLayout.setOnClickListener(listener);
                }
                // The image-only header hides the follow button, name, badge and action views.
                UIUtils.setViewVisibility(followingView, View.GONE);
                UIUtils.setViewVisibility(nameView, View.GONE);
                UIUtils.setViewVisibility(verifiedView, View.GONE);
                UIUtils.setViewVisibility(actionView, View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(user.avatar_url)) {
                UIUtils.setViewVisibility(avatarView, View.GONE);
            } else {
                UIUtils.setViewVisibility(avatarView, View.VISIBLE);
                avatarView.setUrl(user.avatar_url);
            }
            UIUtils.setTxtAndAdjustVisible(nameView, user.uname);
            // Only is_verify == 1 shows the badge; any other value hides it.
            if (user.is_verify == 1) {
                verifiedView.setVisibility(View.VISIBLE);
                ImageUrlUtils.setAuthIcon(verifiedView, user.user_auth_info);
            } else {
                UIUtils.setViewVisibility(verifiedView, View.GONE);
            }

            // The button state is drawn from is_following at bind time, and its touch area is
            // extended by 15. The view registers as a FollowManager listener so later follow
            // results can redraw it.
            if (layerInfo.is_show_follow_button > 0) {
                UIUtils.setViewVisibility(followingView, View.VISIBLE);
                updateFollowButton(user.is_following);
                ViewUtils.extendTouchArea(followingView, 15, true);
                FollowManager.getInstance(getContext()).addListener(this);
                followUser = user;
                followingView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // The flag passed is true when is_following is 0 or less, so a tap follows
                        // an unfollowed user and unfollows a followed one. is_following is not
                        // changed here; the report below uses the state before the request.
                        FollowManager.getInstance(v.getContext()).followUser(
                                WendaUtils.buildAccount(user, "201"),
                                user.is_following <= 0, null);
                        if (user.is_following < 1) {
                            reportFollow(user, questionId, answerId, feedContext);
                        } else {
                            reportUnfollow(user, questionId, answerId, feedContext);
                        }
                    }
                });
            } else {
                UIUtils.setViewVisibility(followingView, View.GONE);
            }
            if (TextUtils.isEmpty(user.user_schema)) {
                userLayout.setClickable(false);
            } else {
                userLayout.setTag(R.id.schema, user.user_schema);
                userLayout.setOnClickListener(listener);
            }
        }
        // Action text, description and reason are set in both the user and image branches.
        UIUtils.setTxtAndAdjustVisible(actionView, layerInfo.layer_text);
        if (TextUtils.isEmpty(layerInfo.layer_description)) {
            UIUtils.setViewVisibility(descView, View.GONE);
        } else {
            descView.setText(layerInfo.layer_description);
            // A cell with a positive readTimeStamp gets colour c3, otherwise c1.
            descView.setTextColor(feedCell.readTimeStamp > 0 ? ContextCompat.getColor(getContext(),
                    R.color.c3) : ContextCompat.getColor(getContext(),
                    R.color.c1));
            UIUtils.setViewVisibility(descView, View.VISIBLE);
        }
        UIUtils.setTxtAndAdjustVisible(reasonView, layerInfo.recommend_reason);
    }

    /**
     * Avatar, name and badge are null-checked, but userLayout and followingView are used directly,
     * so reset must only run after onFinishInflate.
     */
    public void reset() {
        if (avatarView != null) {
            avatarView.getHierarchy().reset();
        }
        if (nameView != null) {
            nameView.setText("");
        }
        if (verifiedView != null) {
            verifiedView.getHierarchy().reset();
            verifiedView.setTag(null);
        }
        userLayout.setTag(R.id.schema, null);
        userLayout.setOnClickListener(null);
        followingView.setOnClickListener(null);
        FollowManager.getInstance(getContext()).removeListener(this);
        followUser = null;
    }

    /**
     * A positive value shows the followed label with no icon and no padding; zero or less shows
     * the follow label with followicon_all on the left and 4dp padding.
     */
    private void updateFollowButton(int isFollowing) {
        if (followingView == null) {
            return;
        }
        if (isFollowing > 0) {
            followingView.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.c3));
            followingView.setText(R.string.label_entry_followed);
            followingView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0);
            followingView.setCompoundDrawablePadding(0);
        } else {
            followingView.setTextColor(ContextCompat.getColorStateList(getContext(),
                    R.color.text_c8));
            followingView.setText(R.string.label_entry_follow);
            followingView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.followicon_all, 0, 0, 0);
            followingView.setCompoundDrawablePadding(
                    (int) UIUtils.dip2Px(getContext(), 4));
        }
    }

    /**
     * Returns without logging if user or feedContext is null. answerId fills both answer_id and
     * group_id only when non-empty. A JSONException is swallowed, so the event is still sent with
     * the keys added before the error.
     */
    private void reportFollow(User user, String questionId, String answerId,
            FeedVisibilityListener feedContext) {
        if (user == null || feedContext == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(answerId)) {
                jsonObject.put("answer_id", answerId);
                jsonObject.put("group_id", answerId);
            }
            jsonObject.put("question_id", questionId);
            jsonObject.put("follow_type", "from_group");
            jsonObject.put("to_user_id", user.user_id);
            jsonObject.put("position", "list");
            jsonObject.put("source", "feed_click_follow");
            jsonObject.put("category_name", feedContext.getFeedKey());
        } catch (JSONException e) {
            // ignore
        }
        AppLogNewUtils.onEventV3("rt_follow", jsonObject);
    }

    /**
     * Builds the same payload as reportFollow under the event name rt_unfollow.
     */
    private void reportUnfollow(User user, String questionId, String answerId,
            FeedVisibilityListener feedContext) {
        if (user == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(answerId)) {
                jsonObject.put("answer_id", answerId);
                jsonObject.put("group_id", answerId);
            }
            jsonObject.put("question_id", questionId);
            jsonObject.put("follow_type", "from_group");
            jsonObject.put("to_user_id", user.user_id);
            jsonObject.put("position", "list");
            jsonObject.put("source", "feed_click_follow");
            jsonObject.put("category_name", feedContext.getFeedKey());
        } catch (JSONException e) {
            // ignore
        }
        AppLogNewUtils.onEventV3("rt_unfollow", jsonObject);
    }

    /**
     * Nothing is needed when a user loads; only completed actions update the button.
     */
    @Override
    public void onUserLoaded(int action, BaseUserRelation relation) {

    }

    /**
     * Only action 1009 with a bound followUser is handled. The numeric mUserId is compared as a
     * string, e.g. 42 matches user_id "42". On a match is_following becomes 1 or 0 from the
     * relation, mIsShowFollow is set to 1 and the button is redrawn.
     */
    @Override
    public void onUserActionDone(int action, int errCode, BaseUserRelation relation) {
        if (followUser != null && relation != null
                && action == 1009) {
            if (TextUtils.equals(String.valueOf(relation.mUserId), followUser.user_id)) {
                followUser.is_following = relation.isFollowing() ? 1 : 0;
                followUser.mIsShowFollow = 1;
                updateFollowButton(followUser.is_following);
            }
        }
    }
}
