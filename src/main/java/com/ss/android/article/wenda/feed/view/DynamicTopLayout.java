/*
 * Renders the header of a feed dynamic card: the author's avatar, name, verification badge and
 * action text, then either a post time or a recommendation reason, then one action on the right.
 * bind fills in the fixed parts and then calls refreshActions, which can also be called alone to
 * redo just the right-hand action. That action is one of three: a menu on the viewer's own dynamic
 * that leads through a confirm dialog to hiding it, a follow toggle, or a button that opens a
 * feedback dialog about another user. Both dialogs are created lazily and kept in fields for
 * reuse, and each click path logs an analytics event built from the dynamic's question, answer and
 * id.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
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
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.DynamicActionDialog;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.network.WendaApiCalls;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTopLayout extends LinearLayout {

    private AsyncImageView avatarView;
    private TextView nameView;
    private AsyncImageView verifiedView;
    private TextView actionView;
    private ImageView moreButton;
    private TextView timeView;
    private TextView recommendReasonView;
    private TextView followView;
    /**
     * Popup for the own-dynamic menu. It is created on the first click in showMoreMenu and then
     * reused, and its hide listener is replaced on every click.
     */
    private HideDynamicDialog moreMenu;
    /**
     * Reused feedback dialog for other users' dynamics. Its listener is fixed when the dialog is
     * created, so the listener reads feedbackDynamic and feedbackCategory instead. Each click
     * overwrites those two fields, so the logged event refers to the dynamic clicked last.
     */
    private DynamicActionDialog feedbackDialog;
    private Dynamic feedbackDynamic;
    private String feedbackCategory;

    public DynamicTopLayout(Context context) {
        super(context);
    }

    public DynamicTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the child views by id once inflation has finished. Every other method reads these
     * fields, so bind must not run before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (AsyncImageView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        verifiedView = (AsyncImageView) findViewById(R.id.verified_view);
        actionView = (TextView) findViewById(R.id.user_action_view);
        moreButton = (ImageView) findViewById(R.id.more_btn);
        timeView = (TextView) findViewById(R.id.dynamic_time);
        recommendReasonView = (TextView) findViewById(R.id.recommend_reason);
        followView = (TextView) findViewById(R.id.follow_tv);
    }

    /**
     * Fills the header for one dynamic. clickListener is shared by the avatar and the name; both
     * views carry the user's schema under R.id.schema for the listener to read.
     */
    public void bind(final long itemId, final Dynamic dynamic, OnClickListener clickListener,
            @NonNull final FeedVisibilityListener visibilityListener) {
        // A dynamic with no user hides the whole header and skips the rest, including
        // refreshActions, so the right-hand action keeps whatever state it already had.
        if (dynamic.user == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        final User user = dynamic.user;

        UIUtils.setViewVisibility(this, View.VISIBLE);
        avatarView.setUrl(user.avatar_url);
        nameView.setText(user.uname);
        avatarView.setTag(R.id.schema, user.user_schema);
        avatarView.setOnClickListener(clickListener);
        nameView.setTag(R.id.schema, user.user_schema);
        nameView.setOnClickListener(clickListener);

        // Any non-zero is_verify shows the badge, and its icon is chosen from the user's auth
        // info.
        if (user.is_verify == 0) {
            UIUtils.setViewVisibility(verifiedView, View.GONE);
        } else {
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE);
            ImageUrlUtils.bindAuthIcon(verifiedView, user.user_auth_info);
        }

        UIUtils.setTxtAndAdjustVisible(actionView, dynamic.desc);
        // The recommendation reason replaces the post time only when the user is not yet followed
        // (is_following 0 or below) and the reason is non-empty. In every other case the time
        // shows and the reason is hidden, so exactly one of the two is visible.
        if (user.is_following <= 0) {
            if (!TextUtils.isEmpty(user.recommend_reason)) {
                UIUtils.setViewVisibility(timeView, View.GONE);
                UIUtils.setViewVisibility(recommendReasonView, View.VISIBLE);
                recommendReasonView.setText(user.recommend_reason);
            } else {
                UIUtils.setViewVisibility(timeView, View.VISIBLE);
                UIUtils.setViewVisibility(recommendReasonView, View.GONE);
                // create_time is scaled by 1000 from seconds to milliseconds, e.g. 1600000000
                // becomes 1600000000000. The long literal keeps the product in long arithmetic.
                timeView.setText(RelativeTimeFormatter.getInstance(timeView.getContext())
                        .formatTime(dynamic.create_time * 1000L));
            }
        } else {
            UIUtils.setViewVisibility(timeView, View.VISIBLE);
            UIUtils.setViewVisibility(recommendReasonView, View.GONE);
            timeView.setText(RelativeTimeFormatter.getInstance(timeView.getContext())
                    .formatTime(dynamic.create_time * 1000L));
        }

        refreshActions(itemId, dynamic, visibilityListener);
    }

    /**
     * Chooses the right-hand action from two inputs: whether the dynamic belongs to the logged-in
     * user (ids compared as strings) and whether the feed wants the more button. Own dynamic with
     * the more button gives the hide menu, and another user's dynamic without it gives the follow
     * setup. The two mixed cases show no action at all. dynamic.user is read without a check.
     */
    public void refreshActions(final long itemId, final Dynamic dynamic,
            @NonNull final FeedVisibilityListener visibilityListener) {
        final String category = visibilityListener.getCategoryName();
        final boolean showAction = visibilityListener.shouldShowMoreButton();
        final User user = dynamic.user;
        final boolean isMyDynamic = SpipeData.getInstance().isLoggedIn() &&
                TextUtils.equals(user.user_id, String.valueOf(SpipeData.getInstance().getUserId()));
        if (isMyDynamic) {
            if (showAction) {
                showMoreButton(itemId, dynamic, visibilityListener);
            } else {
                hideActions();
            }
        } else {
            if (showAction) {
                hideActions();
            } else {
                setupFollowButton(dynamic, category, user);
            }
        }
    }

    /**
     * Hides both action views and drops their listeners, so a reused view cannot fire a click
     * bound to an earlier dynamic.
     */
    private void hideActions() {
        UIUtils.setViewVisibility(moreButton, View.GONE);
        UIUtils.setViewVisibility(followView, View.GONE);
        followView.setOnClickListener(null);
        moreButton.setOnClickListener(null);
    }

    /**
     * Own-dynamic menu path. The follow view is hidden and unhooked first, so only the menu button
     * stays clickable.
     */
    private void showMoreButton(final long itemId, final Dynamic dynamic,
            @NonNull final FeedVisibilityListener visibilityListener) {
        UIUtils.setViewVisibility(followView, View.GONE);
        followView.setOnClickListener(null);
        UIUtils.setViewVisibility(moreButton, View.VISIBLE);
        ViewUtils.extendTouchArea(moreButton, 10, true);
        moreButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Creates or reuses the popup and rebinds its hide callback to this dynamic before
                // it is shown.
                showMoreMenu(itemId, dynamic, visibilityListener);
                if (moreMenu != null) {
                    //log event
                    AppLogNewUtils.onEventV3("dynamic_cell_click_more", null);
                    moreMenu.show();
                }
            }
        });
    }

    /**
     * Picks the follow style once per Dynamic and stores it in mFollowStyle, so later rebinds keep
     * the same layout. For example, a user who is not followed at the first bind gets style 1.
     * After the viewer follows, rebinding still gives style 1, now with the followed label,
     * instead of switching to the style 2 more button.
     */
    private void setupFollowButton(final Dynamic dynamic, final String category, final User user) {
        if (dynamic.mFollowStyle <= 0) {
            if (user.is_following <= 0) {
                dynamic.mFollowStyle = 1;
            } else {
                dynamic.mFollowStyle = 2;
            }
        }

        if (dynamic.mFollowStyle == 1) {
            UIUtils.setViewVisibility(moreButton, View.GONE);
            UIUtils.setViewVisibility(followView, View.VISIBLE);
            moreButton.setOnClickListener(null);
            ViewUtils.extendTouchArea(followView, 10, true);
            // Followed state shows the c3-coloured label with no icon. Otherwise the view shows
            // the follow label with a leading icon and 4dp of padding.
            if (user.is_following > 0) {
                followView.setTextColor(ContextCompat.getColor(getContext(), R.color.c3));
                followView.setText(R.string.label_entry_followed);
                followView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followView.setCompoundDrawablePadding(0);
            } else {
                followView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_c8));
                followView.setText(R.string.label_entry_follow);
                followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
                followView.setCompoundDrawablePadding((int) UIUtils.dip2Px(getContext(), 4f));
            }

            followView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The second argument is true when the user is not yet followed, so each click
                    // toggles the state. The same boolean picks rt_follow or rt_unfollow when
                    // logging. user.is_following is read at click time, not at bind time.
                    FollowManager.getInstance(v.getContext()).followUser(WendaUtils.buildAccount(user, "201"),
                            user.is_following <= 0, null);
                    logFollowClick(user.is_following <= 0, dynamic, category);
                }
            });
        } else {
            // Style 2 shows only the more button, which opens the feedback dialog for this user.
            UIUtils.setViewVisibility(moreButton, View.VISIBLE);
            UIUtils.setViewVisibility(followView, View.GONE);
            followView.setOnClickListener(null);
            ViewUtils.extendTouchArea(moreButton, 10, true);
            moreButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The dialog is created on first click and reused. Its user and the logged
                    // dynamic and category are refreshed on each click.
                    if (feedbackDialog == null) {
                        feedbackDialog = new DynamicActionDialog(ViewUtils.getActivity(DynamicTopLayout.this),
                                new DynamicActionDialog.ActionListener() {
                                    @Override
                                    public void onAction() {
                                        logUnfollowClick(feedbackDynamic, feedbackCategory);
                                    }
                                });
                    }
                    feedbackDynamic = dynamic;
                    feedbackCategory = category;
                    feedbackDialog.setUser(user);
                    feedbackDialog.show();
                    logMoreClick(dynamic, category);
                }
            });
        }
    }

    /**
     * Null-guarded because avatarView is assigned only in onFinishInflate.
     */
    public void releaseAvatar() {
        if (avatarView != null) {
            avatarView.getHierarchy().reset();
        }
    }

    /**
     * The popup is anchored on moreButton and is created only if both a context and the button
     * exist.
     */
    private void showMoreMenu(final long itemId, final Dynamic dynamic,
            @NonNull final FeedVisibilityListener visibilityListener) {
        if (moreMenu == null) {
            Context context = getContext();
            if (context != null && moreButton != null) {
                moreMenu = new HideDynamicDialog(ViewUtils.getActivity(this), moreButton);
            }
        }
        moreMenu.setOnHideClickListener(new HideDynamicDialog.OnHideClickListener() {
            @Override
            public void onHide() {
                confirmHideDynamic(itemId, dynamic, visibilityListener);
            }
        });
    }

    /**
     * Asks for confirmation before hiding. On confirm, the feed is told to hide the item first and
     * the server cancel call follows. Cancel, or a tap outside the dialog, only dismisses it.
     */
    private void confirmHideDynamic(final long itemId, final Dynamic dynamic,
            @NonNull final FeedVisibilityListener visibilityListener) {
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getContext());
        builder.setTitle(R.string.hide_dynamic_title);
        builder.setMessage(R.string.hide_dynamic_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                visibilityListener.onDynamicHidden(itemId);
                WendaApiCalls.cancelDynamic(dynamic.dongtai_id);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Each log method returns without logging when dynamic.base is missing. Absent question or
     * answer ids are passed as null, and JSONObject.put with a null value drops the key rather
     * than storing null.
     */
    private void logMoreClick(final Dynamic dynamic, final String categoryName) {
        JSONObject jsonObj = new JSONObject();
        if (dynamic.base == null) {
            return;
        }
        String question_id = dynamic.base.question != null ? dynamic.base.question.qid : null;
        String answer_id = dynamic.base.answer != null ? dynamic.base.answer.ansid : null;
        try {
            jsonObj.put("category_name", categoryName);
            jsonObj.put("answer_id", answer_id);
            jsonObj.put("question_id", question_id);
            jsonObj.put("group_id", dynamic.dongtai_id);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3("dynamic_cell_click_more", jsonObj);
    }

    /**
     * Called from the feedback dialog's action, using the dynamic and category saved at the last
     * click.
     */
    private void logUnfollowClick(final Dynamic dynamic, final String categoryName) {
        JSONObject jsonObj = new JSONObject();
        if (dynamic.base == null) {
            return;
        }
        String question_id = dynamic.base.question != null ? dynamic.base.question.qid : null;
        String answer_id = dynamic.base.answer != null ? dynamic.base.answer.ansid : null;
        try {
            jsonObj.put("question_id", question_id);
            jsonObj.put("answer_id", answer_id);
            jsonObj.put("to_user_id", dynamic.user.user_id);
            jsonObj.put("follow_type", "from_group");
            jsonObj.put("position", "list");
            jsonObj.put("source", "dynamic_cell_click_more");
            jsonObj.put("category_name", categoryName);
            jsonObj.put("group_id", dynamic.dongtai_id);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3("rt_unfollow", jsonObj);
    }

    /**
     * isFollow is the state before the click: true logs rt_follow and false logs rt_unfollow.
     */
    private void logFollowClick(boolean isFollow, final Dynamic dynamic, final String categoryName) {
        JSONObject jsonObj = new JSONObject();
        if (dynamic.base == null) {
            return;
        }
        String question_id = dynamic.base.question != null ? dynamic.base.question.qid : null;
        String answer_id = dynamic.base.answer != null ? dynamic.base.answer.ansid : null;
        try {
            jsonObj.put("question_id", question_id);
            jsonObj.put("answer_id", answer_id);
            jsonObj.put("group_id", dynamic.dongtai_id);
            jsonObj.put("follow_type", "from_group");
            jsonObj.put("to_user_id", dynamic.user.user_id);
            jsonObj.put("position", "list");
            jsonObj.put("source", "feed_click_follow");
            jsonObj.put("category_name", categoryName);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3(isFollow ? "rt_follow" : "rt_unfollow", jsonObj);
    }
}
