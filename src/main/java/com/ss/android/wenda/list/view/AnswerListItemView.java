/*
 * Renders one answer in an answer list: the author header, an optional recommendation reason, the
 * follow button or a followed hint, the abstract text, a thumbnail grid, a video card and the
 * bottom action bar, plus a collapsible recommended-follow panel opened from followPullButton.
 * bindData stores the answer, display mode, list controller and recommend controller in fields and
 * then runs each bind step; later callbacks such as onFollowChanged and syncVideoPosition read
 * those fields, so they rely on an earlier successful bindData. A shared click listener opens the
 * schema tagged on author views, or, on the item itself, the answer schema with the author id
 * appended. initHelper releases images, the video card, the recommend animation, the bottom bar
 * and thumbnails so the view can be rebound.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.model.user.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.nineoldandroids.animation.AnimatorSet;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.setting.WDSettingHelper;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.article.wenda.recommend.RecommendFollowController;
import com.ss.android.article.wenda.recommend.RecommendFollowController2;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.list.AnswerListLogger;
import com.ss.android.wenda.list.a.ThumbGridAdapter;
import com.ss.android.wenda.list.a.VideoCardController;
import com.ss.android.wenda.list.ui.IAnswerListController;

/**
 * 回答列表Item View
 */

public class AnswerListItemView extends ImpressionLinearLayout {

    private AsyncImageView userAvatar;
    private TextView userName;
    private AsyncImageView verifiedIcon;
    private TextView userIntro;
    private TextView followIntro;
    private View followDotView;

    private View followLayout;
    private TextView followText;
    private IAnswerListController listController;

    /**
     * Created once around the recommend stub and handed as delegate to whichever
     * RecommendFollowController2 each bind supplies.
     */
    private RecommendFollowController recommendHolder;
    /**
     * 1 shows the follow button, 2 shows the followed hint instead; any other value leaves the
     * follow views as the last bind set them.
     */
    private int displayMode;
    private ImageView followPullButton;
    private ViewStub recommendStub;
    private EllipsizeTextView abstractText;
    private ThumbGridLayout thumbContainer;
    private ViewStub videoLayoutStub;
    private AnswerListItemBottomLayout bottomLayout;

    private VideoCardController videoHelper;
    private ThumbGridAdapter thumbBinder;
    private RecommendFollowController2 recommendController;
    private Answer answer;
    private TextView recommendView;
    private View recommendDivider;
    private AnimatorSet followAnimator;
    /**
     * Set only when followUser accepts a request from this item's follow button, and cleared when
     * onFollowChanged sees a change with source "210".
     */
    private boolean awaitingFollowResult; //本地操作产生的关注

    public AnswerListItemView(Context context) {
        super(context);
    }

    public AnswerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recommendView = (TextView) findViewById(R.id.recommend_view);
        recommendDivider = findViewById(R.id.recommend_line);
        userAvatar = (AsyncImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        verifiedIcon = (AsyncImageView) findViewById(R.id.verified_view);
        userIntro = (TextView) findViewById(R.id.user_intro);
        followIntro = (TextView) findViewById(R.id.follow_intro);
        followDotView = findViewById(R.id.dot_after_follow);

        followLayout = findViewById(R.id.follow_layout);
        followText = (TextView) findViewById(R.id.follow_tv);
        followPullButton = (ImageView) findViewById(R.id.follow_pull_btn);
        recommendStub = (ViewStub) findViewById(R.id.recommend_stub);

        abstractText = (EllipsizeTextView) findViewById(R.id.abstract_text);
        thumbContainer = (ThumbGridLayout) findViewById(R.id.thumb_container);
        videoLayoutStub = (ViewStub) findViewById(R.id.video_layout_stub);
        bottomLayout = (AnswerListItemBottomLayout) findViewById(R.id.bottom_layout);

        recommendHolder = new RecommendFollowController(recommendStub);
        ViewUtils.extendTouchArea(followPullButton, 4, true);
    }

    public void bindData(AnswerListInfo data, int displayMode,
                         IAnswerListController listController,
                         RecommendFollowController2 recommendController,
                         TextLayoutCache textLayoutCache) {
        // With any of these missing the method returns before touching a view, so the item keeps
        // showing whatever it was last bound to.
        if (listController == null || data == null || data.answer == null) {
            return;
        }
        answer = data.answer;
        this.listController = listController;
        this.displayMode = displayMode;
        this.recommendController = recommendController;

        bindUser(answer.user);
        setRecommendReason(answer.reco_reason);
        initRecommendCallbacks();
        bindAbstract(answer, textLayoutCache);
        bindFollow(answer, this.displayMode, this.listController);
        bindThumbs(answer);
        bindVideo(answer);
        bindBottom(answer, this.listController);

        //set bind_data and click listener
        setTag(R.id.tag_bind_data, answer);
        // The item view carries the answer under tag_bind_data and no schema tag, so the shared
        // itemClickListener takes its answer branch for clicks on the item itself.
        setOnClickListener(itemClickListener);
        // Impressions are recorded only when the controller supplies both a manager and a group.
        if (this.listController.getImpressionManager() != null && this.listController.getImpressionGroup() != null) {
            this.listController.getImpressionManager().bindImpression(this.listController.getImpressionGroup(), answer, this);
        }
    }

    private void setRecommendReason(String recommendReason) {
        // The reason text and its divider line are always shown or hidden together.
        if (TextUtils.isEmpty(recommendReason)) {
            UIUtils.setViewVisibility(recommendView, GONE);
            UIUtils.setViewVisibility(recommendDivider, GONE);
        } else {
            recommendView.setText(recommendReason);
            UIUtils.setViewVisibility(recommendView, VISIBLE);
            UIUtils.setViewVisibility(recommendDivider, VISIBLE);
        }
    }

    private void bindUser(User user) {
        // Each header part is decided separately; the schema tag set here is what
        // itemClickListener opens when that part is clicked.
        if (user == null) {
            userAvatar.setOnClickListener(null);
        } else {
            userAvatar.setUrl(user.avatar_url);
            userAvatar.setTag(R.id.schema, user.user_schema);
            userAvatar.setOnClickListener(itemClickListener);
        }

        // A missing user or empty name falls back to the unknown-user label and removes the click
        // handler, so a reused view cannot open the previous author's schema.
        if (user == null || TextUtils.isEmpty(user.uname)) {
            userName.setText(R.string.unknown_user);
            userName.setOnClickListener(null);
        } else {
            userName.setTag(R.id.schema, user.user_schema);
            userName.setText(user.uname);
            userName.setOnClickListener(itemClickListener);
        }

        if (user == null || user.is_verify == 0) {
            UIUtils.setViewVisibility(verifiedIcon, GONE);
        } else {
            UIUtils.setViewVisibility(verifiedIcon, VISIBLE);
            ImageUrlUtils.loadAuthIcon(verifiedIcon, user.user_auth_info);
        }

        if (user == null || TextUtils.isEmpty(user.user_intro)) {
            UIUtils.setViewVisibility(userIntro, GONE);
        } else {
            int padding = 0;
            // An intro starting with the corner bracket is shifted 2.5dp to the left with negative
            // padding; every other intro resets the padding to 0, which matters because the view
            // is reused.
            if (user.user_intro.startsWith("「")) {
                padding = -(int) UIUtils.dip2Px(getContext(), 2.5f);
            }
            userIntro.setPadding(padding, 0, 0, 0);
            UIUtils.setViewVisibility(userIntro, VISIBLE);
            userIntro.setText(user.user_intro);
            userIntro.setTag(R.id.schema, user.user_schema);
            userIntro.setOnClickListener(itemClickListener);
        }
    }

    private void bindAbstract(final Answer answer, TextLayoutCache textLayoutCache) {
        if (TextUtils.isEmpty(answer.abstract_text)) {
            UIUtils.setViewVisibility(abstractText, GONE);
        } else {
            UIUtils.setViewVisibility(abstractText, VISIBLE);
            // The layout width is the screen width minus 24dp; for example a 1080px-wide screen at
            // density 3 gives 1080 - 72 = 1008px.
            int width = (int) (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2Px(getContext(), 24));
            // The cached layout and its line count are handed to the view so the abstract is not
            // laid out again, with the line limit and suffix applied to it.
            TextLayoutCache.LayoutEntry entry = textLayoutCache.obtainLayout(answer.abstract_text, abstractText, width);
            abstractText.setMaxLines(getAbstractMaxLines(answer));
            abstractText.setSuffix(R.string.dynamic_content_suffix);
            abstractText.setLayoutInfo(answer.abstract_text, entry.layout, entry.lineCount);
        }
    }

    private void bindFollow(final Answer answer, final int displayMode, final IAnswerListController listController) {
        final User user = answer.user;
        if (user == null) {
            UIUtils.setViewVisibility(followLayout, GONE);
            UIUtils.setViewVisibility(followIntro, GONE);
            UIUtils.setViewVisibility(followDotView, GONE);
            return;
        }

        // 自己回答自己不显示关注按钮
        if (StringUtils.equal(String.valueOf(SpipeData.getInstance().getUserId()), user.user_id)) {
            UIUtils.setViewVisibility(followLayout, GONE);
            UIUtils.setViewVisibility(followIntro, GONE);
            UIUtils.setViewVisibility(followDotView, GONE);
            UIUtils.setViewVisibility(followIntro, GONE);
            UIUtils.setViewVisibility(followDotView, GONE);
            return;
        }
        // 处理follow text
        if (displayMode == 1) {
            UIUtils.setViewVisibility(followLayout, VISIBLE);
            UIUtils.setViewVisibility(followIntro, GONE);
            UIUtils.setViewVisibility(followDotView, GONE);
            // In the followed state the text color changes and the icon and its padding are
            // cleared; the other state restores both, because a reused view may hold either one.
            ViewUtils.extendTouchArea(followText, 10, true);
            if (user.is_following > 0) {
                followText.setTextColor(ContextCompat.getColor(getContext(), R.color.c3));
                followText.setText(R.string.label_entry_followed);
                followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followText.setCompoundDrawablePadding(0);
            } else {
                followText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_c8));
                followText.setText(R.string.label_entry_follow);
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
                followText.setCompoundDrawablePadding((int) UIUtils.dip2Px(getContext(), 4));
            }

            followText.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The log choice reads is_following at click time, the same value that decides
                    // below whether to follow or unfollow.
                    if (user.is_following > 0) {
                        AnswerListLogger.logUnfollow(
                                user.user_id,
                                answer.ansid,
                                answer.is_hot_rank,
                                AnswerListItemView.this.listController.getGdExtJson());
                    } else {
                        AnswerListLogger.logFollow(
                                user.user_id,
                                answer.ansid,
                                answer.is_hot_rank,
                                AnswerListItemView.this.listController.getGdExtJson());
                    }
                    // The second argument is true when not yet following, so the request follows;
                    // otherwise it unfollows. The "210" source is matched again in onFollowChanged
                    // to recognise this item's own request.
                    if (FollowManager.getInstance(v.getContext()).followUser(WendaUtils.buildAccount(user, "210"), user.is_following <= 0, null)) {
                        awaitingFollowResult = true;
                    }
                }
            });
        } else if (displayMode == 2) {
            UIUtils.setViewVisibility(followLayout, GONE);
            if (user.is_following > 0) {
                UIUtils.setViewVisibility(followIntro, VISIBLE);
                // In mode 2 the dot appears only when the author is followed and also has a user
                // intro.
                if (!TextUtils.isEmpty(user.user_intro)) {
                    UIUtils.setViewVisibility(followDotView, VISIBLE);
                } else {
                    UIUtils.setViewVisibility(followDotView, GONE);
                }

            } else {
                UIUtils.setViewVisibility(followIntro, GONE);
                UIUtils.setViewVisibility(followDotView, GONE);
            }
        }
    }

    private void initRecommendCallbacks() {
        // Without a recommend controller the pull button and listeners are left as the last bind
        // set them.
        if (recommendController != null) {
            recommendController.setTriggerView(followPullButton);
            recommendController.setRecommendDelegate(recommendHolder);
            // The pull button shows only when follow data exists and the controller reports pulled
            // down; the data's own isPulledDown then decides whether the panel is shown with the
            // up icon or left closed with the down icon.
            if (recommendController.getFollowData() != null
                    && recommendController.isPulledDown()) {
                followPullButton.setVisibility(VISIBLE);
                if (recommendController.getFollowData().isPulledDown) {
                    recommendController.show();
                    followPullButton.setImageResource(R.drawable.pull_up_details);
                } else {
                    followPullButton.setImageResource(R.drawable.pull_down_details);
                }
            } else {
                followPullButton.setVisibility(GONE);
            }
            // Toggle state 0 switches to the down icon; state 1 also makes the button visible and
            // switches to the up icon.
            recommendController.setOnToggleEndListener((it, state) -> {
                if (state == 0) {
                    followPullButton.setImageResource(R.drawable.pull_down_details);
                } else if (state == 1) {
                    followPullButton.setVisibility(VISIBLE);
                    followPullButton.setImageResource(R.drawable.pull_up_details);
                }
                return null;
            });
            // Both a height change and the start of a toggle move the content below the panel, so
            // a visible video is re-synced each time.
            recommendController.setOnHeightChangeListener((closeReason, state) -> {
                syncVideoPosition();
                return null;
            });
            recommendController.setOnToggleStartListener((openReason, state) -> {
                syncVideoPosition();
                return null;
            });
        }
    }


    private void bindThumbs(Answer answer) {
        // List type 1 hides the thumbnails; the same type selects the fold line limit in
        // getAbstractMaxLines.
        if (listController.getAnswerListType() == 1) {
            UIUtils.setViewVisibility(thumbContainer, GONE);
        } else {
            if (thumbBinder == null) {
                thumbBinder = new ThumbGridAdapter();
            }
            thumbBinder.bind(thumbContainer, answer);
        }
    }

    private void bindVideo(Answer answer) {
        // Created once with the first controller's video context, question id and gd ext json,
        // then stored as a view tag so code holding only the view can reach it.
        if (videoHelper == null) {
            videoHelper = new VideoCardController(listController.getVideoControllerContext(),
                    listController.getQuestionId(), listController.getGdExtJson());
            setTag(R.id.tag_answer_list_video_help, videoHelper);
        }

        // Only the first video is bound; with no videos nothing is bound here, and the card is
        // cleared only by unbind in initHelper.
        if (!CollectionUtils.isEmpty(answer.video_list)) {
            videoHelper.bind(answer.video_list.get(0),
                    answer.ansid,
                    answer.share_data,
                    videoLayoutStub);
        }
    }

    private void bindBottom(Answer answer, IAnswerListController listController) {
        bottomLayout.bind(answer, listController);
    }

    private int getAbstractMaxLines(Answer answer) {
        WDSettingHelper settings = AppData.getInstance().getAppSettings().getWdSettingHelper();
        // Type 1 uses the fold limit; otherwise the limit depends on whether the answer has
        // thumbnail images.
        if (listController.getAnswerListType() == 1) {
            return settings.getFoldAnswerMaxLine();
        }
        if (CollectionUtils.isEmpty(answer.thumb_image_list)) {
            return settings.getNiceAnswerNoImageMaxLine();
        } else {
            return settings.getNiceAnswerWithImageMaxLine();
        }
    }


    /**
     * Releases what the previous bind attached so the view can be rebound; bottomLayout is
     * dereferenced without a check, so it runs only after inflation.
     */
    public void initHelper() {
        ViewUtils.recycleImage(userAvatar);
        ViewUtils.recycleImage(verifiedIcon);
        if (videoHelper != null) {
            videoHelper.unbind();
        }
        if (recommendController != null) {
            recommendController.cancelAnimation();
        }
        bottomLayout.release();
        if (thumbBinder != null) {
            thumbBinder.recycle();
        }
        if (followAnimator != null && followAnimator.isRunning()) {
            followAnimator.cancel();
            followAnimator = null;
        }

    }


    private OnClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // A schema tag takes precedence, so author views open the author schema even though
            // they share this listener with the item.
            if (v.getTag(R.id.schema) instanceof String) {
                String schema = (String) v.getTag(R.id.schema);
                if (!TextUtils.isEmpty(schema)) {
                    AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(v), schema, null);
                }
            } else if (v.getTag(R.id.tag_bind_data) instanceof Answer) {
                Answer answer = (Answer) v.getTag(R.id.tag_bind_data);
                if (answer == null) {
                    return;
                }
                UrlBuilder urlBuilder = new UrlBuilder(answer.answer_schema);
                if (answer.user != null) {
                    // The author id is appended to the answer schema as media_id only when the
                    // answer has a user.
                    urlBuilder.addParam("media_id", answer.user.user_id);
                }
                AppDownloadUtils.openAdsApp(v.getContext(), urlBuilder.build());
            }
        }
    };

    /**
     * 推荐区域展开或收起后，同步可见视频的位置
     */
    private void syncVideoPosition() {
        if (this.listController.getVideoControllerContext() != null
                && this.listController.getVideoControllerContext().getVideoController() != null) {
            final IVideoController videoController = this.listController.getVideoControllerContext().getVideoController();
            if (videoController.isVideoVisible()) {
                // Posting defers the sync until after the current layout changes from the panel
                // toggle have been processed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        videoController.syncPosition(false);
                    }
                });
            }
        }
    }

    public void onFollowChanged(int id, int cooperType, BaseUserRelation userRelation) {
        // Rebinding with the stored fields refreshes the follow button; this assumes bindData has
        // already set answer and listController.
        bindFollow(answer, displayMode, listController);
        // The pull button is visible only when the relation is now followed and the recommend
        // controller has follow data.
        followPullButton.setVisibility(userRelation.isFollowing() && recommendController != null
                && recommendController.getFollowData() != null ? VISIBLE : GONE);
        // Source "210" with awaitingFollowResult marks a change started from this item's own
        // button; the flag is cleared so a later change is not treated as local.
        if (StringUtils.equal(userRelation.mNewSource, "210") && awaitingFollowResult) {
            awaitingFollowResult = false;
            if (answer.user.is_following > 0) {
                // After a local follow the panel opens only if the list has not shown one yet, so
                // it opens at most once until an unfollow resets the flag.
                if (this.recommendController != null && !listController.hasShownRecommendLayout()) {
                    recommendController.open(1);
                    listController.setHasShownRecommendLayout(true);
                }
            } else { //取关
                if (this.recommendController != null
                        && this.recommendController.getFollowData() != null
                        && listController.hasShownRecommendLayout()) {
                    followPullButton.setVisibility(GONE);
                    recommendController.close(1);
                    listController.setHasShownRecommendLayout(false);
                }
            }
        } else {
            // A change from elsewhere that leaves the author unfollowed hides an open panel and
            // its button and clears the list's shown flag.
            if (!userRelation.isFollowing() && this.recommendController != null
                    && this.recommendController.getFollowData() != null
                    && listController.hasShownRecommendLayout()) {
                followPullButton.setVisibility(GONE);
                recommendController.hide();
                listController.setHasShownRecommendLayout(false);
            }
        }
    }

}
