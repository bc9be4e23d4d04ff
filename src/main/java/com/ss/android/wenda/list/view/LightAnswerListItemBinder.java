/*
 * Binds one AnswerListInfo as a light answer cell of view type 1, filling in order the author row,
 * hot-rank hint, ellipsized abstract, thumbnails, first video, bottom bar and a
 * follow-recommendation panel. bind registers the binder with FollowManager and recycle
 * unregisters it, and isRecycled keeps follow callbacks from touching a view that now shows
 * another item. Thumb and video helpers are stored as tags on the root view, so they stay with the
 * reused view. The abstract's StaticLayout and the recommend controller stay with the binder.
 * Impression extras are built after the views are bound because they read the abstract's line
 * count and ellipsis state.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionCell;
import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.ui.TextLayoutKey;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.recommend.RecommendFollowController;
import com.ss.android.article.wenda.recommend.RecommendFollowController2;
import com.ss.android.article.wenda.thumb.ThumbGridController;
import com.ss.android.article.wenda.thumb.ThumbImageAdapter;
import com.ss.android.article.wenda.widget2.UserInfoLayout;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.list.AnswerListLogger;
import com.ss.android.wenda.list.DefaultImpressionInfo;
import com.ss.android.wenda.list.a.VideoCardController;
import com.ss.android.wenda.list.ui.IAnswerListController;
import com.ss.android.wenda.widget.AnswerContentEllipsizeTextView;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LightAnswerListItemBinder extends AdapterItem<AnswerListInfo> implements FollowManager.UserActionListener {
    private IAnswerListController controller;
    private RecommendFollowController2 recommendHelper;
    private boolean isRecycled;
    /**
     * Rebuilt on every bind and served by impressionProvider; it is null until the first bind.
     */
    private JSONObject impressionExtras;

    /** 上次布局信息 */
    private Pair<TextLayoutKey, Integer> cachedLayout;
    /** 上次布局 */
    private StaticLayout staticLayout;

    /**
     * Throttled to drop repeated taps. The answer_schema is parsed as the base address, then media_id
     * is added as a query parameter when a user exists. Installed only after bind has checked
     * data.answer.
     */
    private View.OnClickListener schemaClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            // 点击卡片
            Uri.Builder b = Uri.parse(data.answer.answer_schema).buildUpon();
            if (data.answer.user != null) {
                b.appendQueryParameter("media_id", data.answer.user.user_id);
            }
            // The activity that hosts the tapped view opens the built address.
            AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(v), b.toString(), null);
        }
    };

    private ThumbImageAdapter.OnThumbClickListener thumbClickListener = new ThumbImageAdapter.OnThumbClickListener() {
        @Override
        public void onThumbClick(int index) {
            // Only the answer id and the controller's ext JSON are logged; the tapped index is
            // not.
            AnswerListLogger.logPictureClick(data.answer.ansid, controller.getGdExtJson());
        }
    };

    private ImpressionCell impressionProvider = new DefaultImpressionInfo() {
        @Override
        public String getImpressionId() {
            // An item without an answer reports an empty impression id.
            if (data != null && data.answer != null) {
                return data.answer.ansid;
            }
            return "";
        }

        @Override
        public JSONObject getImpressionExtras() {
            return impressionExtras;
        }
    };

    public LightAnswerListItemBinder(AnswerListInfo data, IAnswerListController controller) {
        super(data);
        this.controller = controller;
        // The helper is created only for an author with a non-empty user_id; when it is null,
        // bindRecommend and recycle skip it.
        if (data != null && data.answer != null && data.answer.user != null
                && !TextUtils.isEmpty(data.answer.user.user_id)) {
            recommendHelper = new RecommendFollowController2(this.controller.getQuestionId(), String.valueOf(data.answer.user.user_id), this.controller.getApiParams());
        }
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new LightAnswerViewHolder(ViewInflater.inflate(parent, R.layout.light_answer_list_item));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        // With no answer nothing is bound, no listener is added and isRecycled is left as it was.
        if (data == null || data.answer == null) {
            return;
        }
        if (!(holder instanceof LightAnswerViewHolder)) {
            return;
        }
        isRecycled = false;
        LightAnswerViewHolder viewHolder = (LightAnswerViewHolder)holder;
        FollowManager.getInstance(holder.getContext()).addListener(this);
        bindUserInfo(viewHolder);
        bindHotRank(viewHolder);
        bindAbstract(viewHolder);
        bindThumbImages(viewHolder);
        bindVideo(viewHolder);
        bindBottomLayout(viewHolder);
        bindRecommend(viewHolder);
        // The card click is installed only after the null check above, so the listener can read
        // data.answer without guards.
        holder.getRootView().setOnClickListener(schemaClickListener);

        // The provider is attached before the extras are built and the impression is bound, so the
        // impression manager sees this item's id and extras.
        data.setImpressionController(impressionProvider);
        buildImpressionExtras(viewHolder);
        if (controller.getImpressionManager() != null && controller.getImpressionGroup() != null) {
            // The layout root must be an ImpressionLinearLayout, since the cast here has no check.
            controller.getImpressionManager().bindImpression(controller.getImpressionGroup(), data, (ImpressionLinearLayout)holder.getRootView());
        }
    }

    /**
     * Starts from the controller's ext JSON and adds fixed keys, which replace any of the same
     * name. A JSONException is swallowed, so a partly filled object may be returned.
     */
    private JSONObject buildClickExtras(String groupId, int isRanking) {
        JSONObject object = StringParseUtils.parseJsonObject(controller.getGdExtJson());
        try {
            object.put("group_id", groupId);
            object.put("follow_type", "from_group");
            object.put("source", "answer_list_answer_cell");
            object.put("position", "answer_list");
            object.put("is_ranking", isRanking);
        } catch (JSONException e) {
        }
        return object;
    }

    private void bindUserInfo(LightAnswerViewHolder viewHolder) {
        viewHolder.userInfoLayout.bind(data.answer.user, data.answer.create_time, buildClickExtras(data.answer.ansid, data.answer.is_hot_rank));
    }

    private void bindHotRank(LightAnswerViewHolder viewHolder) {
        // Any is_hot_rank above zero shows the selected-answer hint.
        viewHolder.selectedHint.setVisibility(data.answer.is_hot_rank > 0 ? View.VISIBLE : View.GONE);
    }

    private void bindAbstract(LightAnswerViewHolder viewHolder) {
        AnswerContentEllipsizeTextView tv = viewHolder.abstractText;
        Context context = tv.getContext();
        // An empty abstract hides the view and skips the layout work.
        if (TextUtils.isEmpty(data.answer.abstract_text)) {
            UIUtils.setViewVisibility(tv, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(tv, View.VISIBLE);
        // The size is set before the key and layout are taken from the view, so both reflect it.
        tv.setTextSize(16);
        // The trimmed text is written back into the data, so later binds and the cached layout use
        // the same string.
        data.answer.abstract_text = StringParseUtils.trimWhitespace(data.answer.abstract_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // The usable width is the screen width minus the view's side margins, e.g. 1080 minus 30
        // and 30 gives 1020.
        int width = UIUtils.getScreenWidth(context) - (params.leftMargin + params.rightMargin);
        int lineCount;
        StaticLayout layout;
        Pair<TextLayoutKey, Integer> layoutInfo = cachedLayout;
        TextLayoutKey textLayoutKey = TextLayoutKey.create(tv, width);
        // The cache belongs to this binder and so always holds this item's text. It is reused
        // while the key built from the view and width is equal, e.g. a rebind at the same size,
        // and rebuilt otherwise.
        if (layoutInfo != null && layoutInfo.first.equals(textLayoutKey)) {
            lineCount = layoutInfo.second;
            layout = staticLayout;
        } else {
            layout = TextViewUtils.createStaticLayout(data.answer.abstract_text, tv, width);
            lineCount = layout.getLineCount();
            layoutInfo = new Pair<>(textLayoutKey, lineCount);
            cachedLayout = layoutInfo;
            staticLayout = layout;
        }
        tv.setTextColor(context.getResources().getColor(R.color.c1));
        // Zero or negative line limits leave the view's current setting untouched.
        if (data.max_lines > 0) {
            tv.setMaxLines(data.max_lines);
        }
        if (data.show_lines > 0) {
            tv.setDefaultLines(data.show_lines);
        }
        tv.setSuffixColor(context.getResources().getColor(R.color.ssxinzi5));
        String suffix = context.getString(R.string.answer_desc_suffix);
        // The view gets the full text, the precomputed layout and its line count, and uses them
        // with the suffix to decide how to ellipsize.
        tv.setEllipsizeText(data.answer.abstract_text, layout, lineCount, suffix);
    }

    private void bindThumbImages(LightAnswerViewHolder viewHolder) {
        ThumbGridController thumbsHelper;
        // The helper is created once per root view and kept as a tag, so later items bound to that
        // view reuse it.
        Object helper = viewHolder.getRootView().getTag(R.id.tag_answer_thumb_image_helper);
        if (helper instanceof ThumbGridController) {
            thumbsHelper = (ThumbGridController) helper;
        } else {
            thumbsHelper = new ThumbGridController();
            viewHolder.getRootView().setTag(R.id.tag_answer_thumb_image_helper, thumbsHelper);
        }
        // The thumbs get their own copy of the ext JSON, marked with position list and this
        // answer's id.
        JSONObject object = StringParseUtils.parseJsonObject(controller.getGdExtJson());
        try {
            object.put("position", "list");
            object.put("group_id", data.answer.ansid);
        } catch (JSONException e) {
        }
        thumbsHelper.showThumbs(viewHolder.thumbStub, data.answer.thumb_image_list, data.answer.large_image_list, thumbClickListener, object.toString());
    }

    private void bindVideo(LightAnswerViewHolder viewHolder) {
        VideoCardController videoHelper;
        // The video helper is cached on the root view the same way. It takes the controller's
        // video context and question id when it is first created.
        Object object = viewHolder.getRootView().getTag(R.id.tag_answer_list_video_help);
        if (object instanceof VideoCardController) {
            videoHelper = (VideoCardController)object;
        } else {
            videoHelper = new VideoCardController(controller.getVideoControllerContext(), controller.getQuestionId(), controller.getGdExtJson());
            viewHolder.getRootView().setTag(R.id.tag_answer_list_video_help, videoHelper);
        }
        // Only the first video is bound. With no videos nothing is bound here, and any earlier
        // video was already unbound in recycle.
        if (!CollectionUtils.isEmpty(data.answer.video_list)) {
            videoHelper.bind(data.answer.video_list.get(0), data.answer.ansid, data.answer.share_data, viewHolder.videoStub);
        }
    }

    private void bindBottomLayout(LightAnswerViewHolder viewHolder) {
        viewHolder.bottomLayout.bind(data.answer, controller);
    }

    @Override
    public void recycle(BaseViewHolder holder) {
        // A holder of another type is ignored, so nothing is reset or unregistered for it.
        if (!(holder instanceof LightAnswerViewHolder)) {
            return;
        }
        LightAnswerViewHolder viewHolder = (LightAnswerViewHolder) holder;
        // Each view-side helper is reset before the listener is removed and the flag set, so the
        // reused view carries nothing of this item.
        viewHolder.userInfoLayout.reset();
        viewHolder.bottomLayout.release();
        Object thumbsHelper = holder.getRootView().getTag(R.id.tag_answer_thumb_image_helper);
        if (thumbsHelper instanceof ThumbGridController) {
            ((ThumbGridController) thumbsHelper).hide();
        }
        Object videoHelper = holder.getRootView().getTag(R.id.tag_answer_list_video_help);
        if (videoHelper instanceof VideoCardController) {
            ((VideoCardController) videoHelper).unbind();
        }
        if (recommendHelper != null) {
            recommendHelper.clear();
        }
        FollowManager.getInstance(holder.getContext()).removeListener(this);
        isRecycled = true;
    }

    @Override
    public void onUserLoaded(int action, BaseUserRelation response) {
        /* do nothing */
    }

    @Override
    public void onUserActionDone(int action, int errorCode, BaseUserRelation response) {
        if (response == null) return;
        // 关注/取消关注
        if (action == 1009) {
            // Callbacks for a finishing or invalid screen are dropped before any data is touched.
            if (controller.isFinishingOrInValid()) return;
            if (data == null || data.answer == null || data.answer.user == null) {
                return;
            }
            // Only responses about this answer's author are handled.
            if (!TextUtils.equals(String.valueOf(response.mUserId), data.answer.user.user_id)) {
                return;
            }
            // Follow state and mIsShowFollow are written into the data even when recycled, so the
            // next bind reflects them.
            data.answer.user.is_following = response.isFollowing() ? 1 : 0;
            data.answer.user.mIsShowFollow = 1;

            // The view is refreshed only while the holder still shows this item.
            if (holder instanceof LightAnswerViewHolder && !isRecycled) {
                refreshUserInfo();
                UserInfoLayout userInfoLayout = ((LightAnswerViewHolder) holder).userInfoLayout;
                ImageView followButton = ((LightAnswerViewHolder) holder).followPullButton;
                // Only a response with source "210" after a follow tap in this row consumes that
                // tap, and the flag is cleared so the next response does not. Following opens the
                // panel only if no item has shown one yet, and unfollowing closes it. The shown
                // state lives in the controller and is shared by all items.
                if(TextUtils.equals(response.mNewSource, "210") && userInfoLayout.followClicked){
                    userInfoLayout.followClicked = false;
                    if(response.isFollowing()){
                        if(recommendHelper!=null && !controller.hasShownRecommendLayout()){
                            recommendHelper.open(1);
                            recommendHelper.setPulledDown(true);
                            controller.setHasShownRecommendLayout(true);
                        }
                    }else{
                        if(recommendHelper!=null && recommendHelper.getFollowData()!=null && controller.hasShownRecommendLayout()){
                            followButton.setVisibility(View.GONE);
                            recommendHelper.close(1);
                            recommendHelper.setPulledDown(false);
                            controller.setHasShownRecommendLayout(false);
                        }
                    }
                }else if(!response.isFollowing() && recommendHelper!=null && recommendHelper.getFollowData() != null &&  controller.hasShownRecommendLayout()){
                    followButton.setVisibility(View.GONE);
                    recommendHelper.hide();
                    recommendHelper.setPulledDown(false);
                    controller.setHasShownRecommendLayout(false);
                }
            }
        }
    }

    /**
     * 刷新用户关注状态
     */
    private void refreshUserInfo(){
        // Guards against a holder that was never bound or is of another type.
        if (holder == null || data == null ||data.answer == null || !(holder instanceof LightAnswerViewHolder)) {
            return;
        }
        ((LightAnswerViewHolder) holder).userInfoLayout.bindFollowView(data.answer.user);
    }

    /**
     * The binder-owned controller is pointed at this holder's button and panel on every bind,
     * since holders are reused across items.
     */
    private void bindRecommend(final LightAnswerViewHolder viewHolder){
        if(recommendHelper == null){
            return;
        }
        recommendHelper.setTriggerView(viewHolder.followPullButton);
        recommendHelper.setRecommendDelegate(viewHolder.recommendHolder);

        // The pull button shows only when follow data exists and the helper is pulled down. The
        // icon then matches the data's own pulled-down flag: shown uses pull_up and hidden uses
        // pull_down.
        if (recommendHelper.getFollowData() != null && recommendHelper.isPulledDown()) {
            viewHolder.followPullButton.setVisibility(View.VISIBLE);
            if (recommendHelper.getFollowData().isPulledDown) {
                recommendHelper.show();
                viewHolder.followPullButton.setImageResource(R.drawable.pull_up_details);
            } else {
                recommendHelper.hide();
                viewHolder.followPullButton.setImageResource(R.drawable.pull_down_details);
            }
        } else {
            viewHolder.followPullButton.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind so they capture the current holder. acType 0 shows
        // the pull-down icon, 1 makes the button visible with the pull-up icon, and other values
        // change nothing.
        recommendHelper.setOnToggleEndListener(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer errCode, Integer acType) {
                if (acType == 0) {
                    viewHolder.followPullButton.setImageResource(R.drawable.pull_down_details);
                } else if (acType == 1) {
                    viewHolder.followPullButton.setVisibility(View.VISIBLE);
                    viewHolder.followPullButton.setImageResource(R.drawable.pull_up_details);
                }
                return null;
            }
        });
        // Panel height changes move the content below, so the visible video's position is synced
        // again.
        recommendHelper.setOnHeightChangeListener(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer errCode, Integer acType) {
                syncVideoPosition();
                return null;
            }
        });

        recommendHelper.setOnToggleStartListener(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer errCode, Integer acType) {
                syncVideoPosition();
                return null;
            }
        });
    }

    /**
     * Syncing is posted to the item view so it runs after the pending layout pass. It happens only
     * when a video controller exists and its video is visible.
     */
    private void syncVideoPosition(){
        if(controller.getVideoControllerContext()!=null && controller.getVideoControllerContext().getVideoController()!=null){
            final IVideoController videoController = controller.getVideoControllerContext().getVideoController();
            if(videoController.isVideoVisible()){
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoController.syncPosition(false);
                    }
                });
            }
        }
    }

    /**
     * Looks up the row's subviews once per inflated view, so each bind reads fields instead of
     * searching the tree.
     */
    static class LightAnswerViewHolder extends BaseViewHolder {
        private UserInfoLayout userInfoLayout;
        private TextView selectedHint;
        private AnswerContentEllipsizeTextView abstractText;
        private ViewStub thumbStub;
        private ViewStub videoStub;
        private ImageView followPullButton;
        private RecommendFollowController recommendHolder;
        private ViewStub recommendStub;
        private AnswerListItemBottomLayout bottomLayout;

        LightAnswerViewHolder(View rootView) {
            super(rootView);
            bindViews(rootView);
            setupViews();
        }

        private void bindViews(View rootView) {
            userInfoLayout = (UserInfoLayout) rootView.findViewById(R.id.user_info_layout);
            selectedHint = (TextView) rootView.findViewById(R.id.selected_answer_hint);
            abstractText = (AnswerContentEllipsizeTextView) rootView.findViewById(R.id.abstract_text);
            thumbStub = (ViewStub) rootView.findViewById(R.id.thumb_stub);
            videoStub = (ViewStub) rootView.findViewById(R.id.video_layout_stub);
            recommendStub = (ViewStub) rootView.findViewById(R.id.recommend_stub);
            followPullButton = (ImageView) rootView.findViewById(R.id.follow_pull_btn);
            bottomLayout = (AnswerListItemBottomLayout) rootView.findViewById(R.id.bottom_layout);
        }

        private void setupViews() {
            // The recommend panel is wrapped around its stub here, once per holder, and the pull
            // button's touch area is extended.
            recommendHolder = new RecommendFollowController(recommendStub);
            ViewUtils.extendTouchArea(followPullButton, 4, true);
        }
    }

    /**
     * The values come from the bound views and data, so this runs after bindAbstract. Missing
     * lists count as zero, and a JSONException leaves a partly filled object.
     */
    private void buildImpressionExtras(LightAnswerViewHolder viewHolder) {
        AnswerContentEllipsizeTextView tv = viewHolder.abstractText;
        try {
            impressionExtras = new JSONObject();
            if (data.answer.user != null) {
                impressionExtras.put("profile_user_id", data.answer.user.user_id);
            }
            impressionExtras.put("show_rows", tv.getLineCount());
            impressionExtras.put("is_all_words_show", tv.isEllipsized() ? 0 : 1);
            impressionExtras.put("is_light_answer", data.answer.is_light_answer);
            impressionExtras.put("picture_count", data.answer.thumb_image_list == null ? 0 : data.answer.thumb_image_list.size());
            impressionExtras.put("video_count", data.answer.video_list == null ? 0 : data.answer.video_list.size());
            impressionExtras.put("is_ranking", data.answer.is_hot_rank);
        } catch (JSONException e) {
        }
    }
}
