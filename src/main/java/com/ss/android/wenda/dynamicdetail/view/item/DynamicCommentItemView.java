/*
 * Renders one comment row on a detail screen from a Comment and a DynamicDetailListener, and keeps
 * both in fields that the click listeners read later. onFinishInflate looks up the child views, so
 * it must run before bind. bind fills the avatar, name, badge, delete button, folded text, time
 * and like state. Tapping the row passes the comment to the listener as the reply target, and
 * tapping the avatar or name opens the author's schema. Text folds to six lines until "view all"
 * is tapped, and that choice is stored on the comment as clickAll, so a rebound row stays
 * expanded.
 */
package com.ss.android.wenda.dynamicdetail.view.item;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.ui.EllipsisTextView;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.common.bus.event.JsActionEvent;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.DynamicDetailLogger;

public class DynamicCommentItemView extends RelativeLayout implements EllipsisTextView.OnEllipsisStatusChangeListener {
    private AsyncImageView avatarView;
    private TextView userNameView;
    private AsyncImageView verifiedView;
    private DiggLayout diggLayout;
    private EllipsisTextView contentView;
    private TextView viewAllButton;
    private TextView timeView;
    private TextView deleteView;
    private Comment comment;
    private DynamicDetailListener callback;
    /**
     * Reads the comment and callback fields that bind sets. It logs the reply tap and then hands
     * this comment to the listener.
     */
    private ThrottledClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            DynamicDetailLogger.logReplyComment(comment.comment_id, callback.getGroupId());
            callback.setComment(comment);
        }
    };
    private ThrottledClickListener userClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Opens the profile only when the author and a non-empty schema exist. Otherwise the
            // tap does nothing.
            if (comment.user != null && !TextUtils.isEmpty(comment.user.user_schema)) {
                AdsAppActivity.startAdsAppActivity(getContext(), comment.user.user_schema, null);
            }
        }
    };

    public DynamicCommentItemView(Context context) {
        super(context);
    }

    public DynamicCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public DynamicCommentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (AsyncImageView) findViewById(R.id.user_avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        verifiedView = (AsyncImageView) findViewById(R.id.verified_view);
        diggLayout = (DiggLayout) findViewById(R.id.digg_layout);
        contentView = (EllipsisTextView) findViewById(R.id.content);
        viewAllButton = (TextView) findViewById(R.id.btn_view_all);
        timeView = (TextView) findViewById(R.id.time_tv);
        deleteView = (TextView) findViewById(R.id.delete);
    }

    /**
     * If either argument is null, bind returns without touching any view, so the row keeps
     * whatever it showed before. The user-related views and the delete button change only when
     * comment.user is non-null.
     */
    public void bind(final Comment comment, final DynamicDetailListener callback) {
        if (comment == null || callback == null) {
            return;
        }

        this.comment = comment;
        this.callback = callback;

        if (comment.user != null) {
            User user = comment.user;
            //头像
            avatarView.setUrl(user.avatar_url);
            avatarView.setOnClickListener(userClickListener);
            userNameView.setText(user.uname);
            userNameView.setOnClickListener(userClickListener);
            //认证icon
            if (user.is_verify <= 0) {
                UIUtils.setViewVisibility(verifiedView, GONE);
            } else {
                UIUtils.setViewVisibility(verifiedView, VISIBLE);
                ImageUrlUtils.bindAuthIcon(verifiedView, user.user_auth_info);
            }
            ViewUtils.extendTouchArea(diggLayout, 10, true);

            //判断当前用户是评论作者本人还是动态作者
            boolean isSelf = SpipeData.getInstance().isLoggedIn() &&
                    StringUtils.equal(String.valueOf(SpipeData.getInstance().getUserId()), user.user_id);
            // The delete button shows when the signed-in viewer wrote the comment (isSelf), or
            // when the viewer's id matches the post owner from callback.getUser() (isAuthor). Both
            // compare the current id as a string against user_id.
            boolean isAuthor = (callback.getUser() != null && StringUtils.equal(String.valueOf(SpipeData.getInstance().getUserId()), callback.getUser().user_id));
            if (isSelf || isAuthor) {
                deleteView.setVisibility(VISIBLE);
                // The tap only opens a confirm dialog. The negative button has no listener, so it
                // just closes the dialog.
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = AppData.getInstance().buildAlertDialog(getContext());

                        alertDialogBuilder.setMessage(R.string.tip_delete_comment);

                        alertDialogBuilder.setNegativeButton(R.string.cancel, null);

                        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.setGroupId(comment.comment_id);
                                // The delete request sends this comment's id together with
                                // callback.getCommentId(). Any response, whatever its status,
                                // posts the "timeline_comment_cancel" event with the topic id.
                                // Failures are ignored, and the row is not removed here.
                                WendaApiCalls.deleteComment(comment.comment_id, callback.getCommentId(), new Callback<SimpleApiResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
                                        BusProvider.post(new JsActionEvent("timeline_comment_cancel", callback.getTopicId(), 1));
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                                    }
                                });
                            }

                        });

                        alertDialogBuilder.show();
                    }
                });
                ViewUtils.extendTouchArea(deleteView, 10, true);
            } else {
                deleteView.setVisibility(GONE);
                // Clearing the listener stops a reused row from offering delete for a comment
                // bound to it earlier.
                deleteView.setOnClickListener(null);
            }
        }
        contentView.setText(comment.content);
        // An expanded comment gets unlimited lines and no ellipsis listener, so the view-all
        // button stays hidden. A folded one is capped at six lines and reports ellipsis changes to
        // onEllipsisStatusChange.
        if (comment.clickAll) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setOnEllipsisStatusChangeListener(null);
            viewAllButton.setVisibility(View.GONE);
        } else {
            contentView.setMaxLines(6);
            contentView.setOnEllipsisStatusChangeListener(this);
        }
        timeView.setText(comment.create_time);

        bindDigg(comment);

        setOnClickListener(itemClickListener);
    }

    /**
     * The two color and drawable resources cover the unliked and liked states. A count of zero
     * shows the dynamic_digg label instead of a number.
     */
    private void bindDigg(final Comment comment) {
        diggLayout.setTextColorRes(R.color.c8, R.color.c3);
        diggLayout.setDrawableRes(R.drawable.like_svg_20dp, R.drawable.like_selected_svg_20dp);
        diggLayout.setSelected(comment.user_digg > 0);
        if (comment.digg_count > 0) {
            diggLayout.setText(ViewUtils.getDiggText(comment.digg_count));
        } else {
            diggLayout.setText(R.string.dynamic_digg);
        }
        diggLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                // With no network the tap shows a toast and changes nothing.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.error_no_network);
                    return;
                }

                // Flips user_digg between 0 and 1 and moves the count to match. For example, 0 and
                // 5 become 1 and 6, and a second tap returns them to 0 and 5. The local model and
                // the view update before the request, and its result is never applied back.
                comment.user_digg = 1 - comment.user_digg;
                comment.digg_count += comment.user_digg > 0 ? 1 : -1;
                diggLayout.enableReclick(true);
                diggLayout.toggleDigg();
                diggLayout.setText(ViewUtils.getDiggText(comment.digg_count));
                // The fourth argument is 1 after a like and 2 after an unlike.
                WendaApiCalls.diggCommit(String.valueOf(comment.comment_id), 3, callback.getCommentId(), comment.user_digg <= 0 ? 2 : 1, new Callback<SimpleApiResponse<CommitDiggData>>() {
                    @Override
                    public void onFailure(Call<SimpleApiResponse<CommitDiggData>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<SimpleApiResponse<CommitDiggData>> call, SsResponse<SimpleApiResponse<CommitDiggData>> response) {

                    }
                });
                DynamicDetailLogger.logCommentDigg(comment.comment_id, callback.getGroupId());
            }
        });
    }

    /**
     * Called only while this view is registered, which means the comment is still folded. The
     * button appears when the text is cut off and hides when it fits.
     */
    @Override
    public void onEllipsisStatusChange(TextView textView, boolean ellipsized) {
        if (ellipsized) {
            viewAllButton.setVisibility(View.VISIBLE);
            viewAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandContent(comment);
                }
            });
            ViewUtils.extendTouchArea(viewAllButton, 10, true);
        } else {
            viewAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * The text is set again after the line limit is lifted so it lays out in full. The listener is
     * removed so the button is not shown again, and clickAll is set so later binds skip the fold.
     */
    private void expandContent(Comment comment) {
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setText(comment.content);
        contentView.setOnEllipsisStatusChangeListener(null);
        viewAllButton.setVisibility(View.GONE);
        comment.clickAll = true;
    }

    /**
     * Releases the avatar and badge images. The next bind loads them again.
     */
    public void recycle() {
        ViewUtils.recycleImage(avatarView);
        ViewUtils.recycleImage(verifiedView);
    }
}
