/*
 * Renders the action bar under a feed dynamic: a like control, a comment button, and either a
 * share or a forward button, each with click handlers that open pages or dialogs and send
 * analytics events. onFinishInflate looks up the child views, so bindData works only after
 * inflation. Each bindData call picks the like binder by dongtai_type and refreshes the comment
 * count and listener. It then shows forward when the base carries repost parameters and share
 * otherwise. Both binders are created lazily and reused on later binds, and the two logging
 * helpers fill the same base fields from the dynamic's question, answer and user.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.article.wenda.digg.NewDiggLayout;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.DiggBinder;
import com.ss.android.article.wenda.feed.dynamic.DiggBuryBinder;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.exposed.publish.RepostModelFactory;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBottomLayout extends LinearLayout {

    /**
     * Created on the first bind whose dongtai_type is 1028 and reused after that, so it keeps the
     * feed listener passed on that first call.
     */
    private DiggBuryBinder buryPresenter;
    /**
     * Created on the first bind of any other type and reused after that; release() unbinds this
     * one.
     */
    private DiggBinder diggPresenter;
    private NewDiggLayout diggLayout;
    private DiggBuryLayout diggBuryLayout;
    private DrawableCenterTextView commentView;
    private DrawableCenterTextView shareView;
    private DrawableCenterTextView forwardView;

    public DynamicBottomLayout(Context context) {
        super(context);
    }

    public DynamicBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bind methods use all five views without null checks, so each id must exist in the
        // inflated layout.
        diggLayout = findViewById(R.id.digg_layout);
        diggBuryLayout = findViewById(R.id.digg_bury_layout);
        commentView = findViewById(R.id.comment_view);
        shareView = findViewById(R.id.share_view);
        forwardView = findViewById(R.id.forward_view);
        // Fake bold is applied once at inflation; no bind method changes it.
        shareView.getPaint().setFakeBoldText(true);
        forwardView.getPaint().setFakeBoldText(true);
    }

    public void bindData(Dynamic dynamic, FeedVisibilityListener feedVisibilityListener) {
        // Returns without touching any view when either argument is null, so the bar keeps
        // whatever an earlier bind showed.
        if (dynamic == null || feedVisibilityListener == null) {
            return;
        }
        // Type 1028 binds the like/dislike layout and hides the plain like layout; every other
        // type binds the like layout and hides the like/dislike layout.
        if (dynamic.dongtai_type == 1028) {
            bindBury(dynamic, feedVisibilityListener);
        } else {
            bindDigg(dynamic, feedVisibilityListener);
        }
        bindComment(dynamic, feedVisibilityListener.getCategoryName());

        // 转发内容上，展示转发按钮
        if (dynamic.base != null && dynamic.base.repost_param != null) {
            bindForward(dynamic, feedVisibilityListener.getCategoryName());
        } else {
            // 非转发内容，展示分享按钮
            bindShare(dynamic, feedVisibilityListener.getCategoryName());
        }
    }

    private void bindBury(Dynamic dynamic, @NonNull FeedVisibilityListener feedVisibilityListener) {
        diggLayout.setVisibility(GONE);

        // The binder is built only once, with the listener from the first call; later calls with a
        // different listener still reuse it.
        if (buryPresenter == null) {
            buryPresenter = new DiggBuryBinder(diggBuryLayout, feedVisibilityListener);
        }
        buryPresenter.bind(dynamic);
    }

    private void bindDigg(Dynamic dynamic, @NonNull FeedVisibilityListener feedVisibilityListener) {
        diggBuryLayout.setVisibility(GONE);

        if (diggPresenter == null) {
            diggPresenter = new DiggBinder(diggLayout, feedVisibilityListener);
        }
        diggPresenter.bind(dynamic);
    }

    private void bindComment(final Dynamic dynamic, final String categoryName) {
        // Stores the dynamic id on the view under tag_bind_id.
        commentView.setTag(R.id.tag_bind_id, dynamic.dongtai_id);
        commentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.comments_svg_18dp), null, null, null);
        final int textSize = (int) UIUtils.sp2px(getContext(), 14);
        // The 13sp size is passed to setTextWithDINStyle together with the 14sp size as a lower
        // bound.
        int minCountTextSize = (int) UIUtils.sp2px(getContext(), 13);
        ViewUtils.setTextWithDINStyle(commentView, ViewUtils.getCommentText(dynamic.comment_count), textSize, minCountTextSize);

        // Without a comment schema the listener is set to null, since the view may still hold a
        // listener from an earlier item.
        if (!TextUtils.isEmpty(dynamic.post_comment_schema)) {
            commentView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Only dynamics with an answer are checked: can_comment 0 or is_ban_comment
                    // above 0 shows a toast and returns before navigation or logging, while
                    // dynamics without an answer always go through.
                    if (dynamic != null && dynamic.base != null && dynamic.base.answer != null) {
                        if (dynamic.base.answer.can_comment == 0 || dynamic.base.answer.is_ban_comment > 0) {
                            ToastUtils.showToast(getContext(), R.string.wenda_baned_comment_hint);
                            return;
                        }
                    }
                    // Converts the schema and opens it from the Activity hosting the clicked view;
                    // the click is logged only after the page is opened.
                    String schema = AppLinkRouterActivity.tryConvertScheme(dynamic.post_comment_schema);
                    AppDownloadUtils.openAdsApp(ViewUtils.getActivity(v), schema);
                    logCommentClick(dynamic, categoryName);
                }
            });
        } else {
            commentView.setOnClickListener(null);
        }
    }

    /**
     * When there is no share_data, both shareView and forwardView are hidden. When share is shown, forward is
     * hidden so just one of the two is visible.
     */
    private void bindShare(final Dynamic dynamic, final String categoryName) {
        if (dynamic.share_data == null) {
            UIUtils.setViewVisibility(shareView, GONE);
            UIUtils.setViewVisibility(forwardView, GONE);
        } else {
            shareView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.share_svg_18dp), null, null, null);
            shareView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The log extras are built at click time with forward set to false, so they
                    // never carry repost_type.
                    CommonShareUtil.showDialog(ViewUtils.getActivity(v), dynamic.share_data, buildLogExtra(false, dynamic, categoryName));
                }
            });
            UIUtils.setViewVisibility(shareView, VISIBLE);
            UIUtils.setViewVisibility(forwardView, GONE);
        }
    }

    private void bindForward(final Dynamic dynamic, final String categoryName) {
        // Reached only when base.repost_param is set. share_data goes to the dialog as is, while
        // bindShare hides both buttons when it is null.
        forwardView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.share_svg_18dp), null, null, null);
        forwardView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // 转发已经封装成类型
                RepostModel repostModel = RepostModelFactory.fromDynamic(dynamic);
                // The dialog is opened on the top Activity of the stack rather than the view's own
                // Activity, and it also gets a repost model built from the whole dynamic.
                CommonShareUtil.showDialog(ActivityStack.getTopActivity(), dynamic.share_data, buildLogExtra(true, dynamic, categoryName), repostModel
                );
            }
        });
        UIUtils.setViewVisibility(forwardView, VISIBLE);
        UIUtils.setViewVisibility(shareView, GONE);
    }

    public void release() {
        // Does nothing if no like binder was ever created.
        if (diggPresenter != null) {
            diggPresenter.unbind();
        }
    }

    private void logCommentClick(Dynamic dynamic, String categoryName) {
        // Sends dynamic_cell_click_comment; nothing is sent when dynamic.base is null. A missing
        // question, answer or user leaves that id null, and JSONObject.put with a null value
        // leaves the key out.
        JSONObject jsonObject = new JSONObject();
        if (dynamic.base == null) {
            return;
        }
        String questionId = dynamic.base.question != null ? dynamic.base.question.qid : null;
        String answerId = dynamic.base.answer != null ? dynamic.base.answer.ansid : null;
        String profileId = dynamic.user != null ? dynamic.user.user_id : null;
        try {
            jsonObject.put("category_name", categoryName);
            jsonObject.put("answer_id", answerId);
            jsonObject.put("question_id", questionId);
            jsonObject.put("group_id", dynamic.dongtai_id);
            jsonObject.put("position", "list");
            // source is profile only when categoryName equals profile_dynamic, otherwise
            // follow_feed. profile_id is the user id in that profile case and an empty string
            // otherwise: for example, a category of follow gives follow_feed and an empty
            // profile_id.
            jsonObject.put("source", "profile_dynamic".equals(categoryName) ? "profile" : "follow_feed");
            jsonObject.put("profile_id", "profile_dynamic".equals(categoryName) ? profileId : "");

        } catch (JSONException ignore) {

        }
        AppLogNewUtils.onEventV3("dynamic_cell_click_comment", jsonObject);
    }

    private JSONObject buildLogExtra(boolean forward, Dynamic dynamic, String categoryName) {
        JSONObject jsonObject = new JSONObject();
        // Returns an empty object rather than null when base is missing, so the share dialog
        // always gets an extras object.
        if (dynamic.base == null) {
            return jsonObject;
        }
        String questionId = dynamic.base.question != null ? dynamic.base.question.qid : null;
        String answerId = dynamic.base.answer != null ? dynamic.base.answer.ansid : null;
        String profileId = dynamic.user != null ? dynamic.user.user_id : null;
        try {
            jsonObject.put("category_name", categoryName);
            jsonObject.put("answer_id", answerId);
            jsonObject.put("question_id", questionId);
            jsonObject.put("group_id", dynamic.dongtai_id);
            jsonObject.put("position", "list");
            jsonObject.put("source", "profile_dynamic".equals(categoryName) ? "profile" : "follow_feed");
            jsonObject.put("profile_id", "profile_dynamic".equals(categoryName) ? profileId : "");

            // repost_type is added only for forward clicks: 1028 maps to answer, 1027 or 214 to
            // activity, and any other type leaves the key out.
            if (forward) {
                if (dynamic.dongtai_type == 1028) {
                    jsonObject.put("repost_type", "answer");
                } else if (dynamic.dongtai_type == 1027 || dynamic.dongtai_type == 214) {
                    jsonObject.put("repost_type", "activity");
                }
            }
        } catch (JSONException ignore) {

        }
        return jsonObject;
    }
}
