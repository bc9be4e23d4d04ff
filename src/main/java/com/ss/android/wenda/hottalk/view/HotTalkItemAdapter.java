/*
 * Binds one hot-talk row into a reused list item: the answering user's block with rank and heat
 * value, the question title and answer abstract with an optional thumbnail, an optional inline
 * video, and impression tracking. Click handling is shared. Views carry a schema, an event name
 * and event params as tags, and one throttled listener opens the schema and logs the event from
 * those tags. The position from the latest bind decides the top-three highlight and the rank sent
 * in every event. recycle clears images, video state and the row click, so a reused view does not
 * keep this row's actions.
 */
package com.ss.android.wenda.hottalk.view;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.feed.dynamic.VideoCardHelper;
import com.ss.android.article.wenda.feed.list.FeedContext;
import com.ss.android.article.wenda.utils.FontUtils;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.hottalk.HotTalk;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTalkItemAdapter extends AdapterItem<HotTalk> {

    /**
     * Used both for impression tracking and for the video controller; every use checks it for null
     * first.
     */
    private FeedContext impressionHelper;

    /**
     * Zero-based position from the last bind; it is shown and reported as position + 1.
     */
    private int position;

    public HotTalkItemAdapter(HotTalk data, FeedContext adapterListener) {
        super(data);
        this.impressionHelper = adapterListener;
    }

    @Override
    public int getViewType() {
        // All rows share one view type, so any holder inflated from hottalk_list_item can be
        // reused for any row.
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ViewInflater.inflate(parent, R.layout.hottalk_list_item));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        // A row without data keeps whatever the reused view last showed.
        if (data == null) {
            return;
        }

        // Stored before the bind steps, because bindUserView and createEventParams read it.
        this.position = position;

        bindUserView(holder);

        bindTitleAndAnswer(holder);

        bindVideo(holder);

        bindSchemaClick(holder);

        bindImpression(holder);
    }

    @Override
    public void recycle(BaseViewHolder viewHolder) {
        super.recycle(viewHolder);
        ViewUtils.recycleImage(viewHolder.getAsyncImageView(R.id.user_avatar));
        ViewUtils.recycleImage(viewHolder.getAsyncImageView(R.id.user_verified_icon));
        // The video helper is kept on the root view across binds; resetting it here stops a reused
        // view from carrying this row's video.
        Object tag = viewHolder.getRootView().getTag(R.id.tag_feed_list_video_help);
        if (tag instanceof VideoCardHelper) {
            ((VideoCardHelper) tag).reset();
        }
        // bindSchemaClick sets the row tags and click only when a schema exists, so they are
        // cleared here or a reused row would keep an old target.
        viewHolder.itemView.setTag(R.id.schema, null);
        viewHolder.itemView.setOnClickListener(null);
    }

    private void bindUserView(final BaseViewHolder holder) {
        View topInfoLayout = holder.findView(R.id.top_info_layout);
        // With no answer or no answer user, the whole top block is hidden, including the rank and
        // heat value.
        if (data.answer == null || data.answer.user == null) {
            UIUtils.setViewVisibility(topInfoLayout, View.GONE);
            return;
        }

        final User user = data.answer.user;

        AsyncImageView avatarImage = (AsyncImageView) holder.findView(R.id.user_avatar);
        avatarImage.setUrl(user.avatar_url);

        // name
        UIUtils.setTxtAndAdjustVisible((TextView) holder.findView(R.id.user_name), user.uname);
        AsyncImageView verifiedImage = (AsyncImageView) holder.findView(R.id.verified_view);
        // is_verify 0 hides the badge; any other value shows it with the user's auth info.
        if (user.is_verify == 0) {
            UIUtils.setViewVisibility(verifiedImage, View.GONE);
        } else {
            UIUtils.setViewVisibility(verifiedImage, View.VISIBLE);
            ImageUrlUtils.setAuthInfo(verifiedImage, user.user_auth_info);
        }

        // user action
        String userAction = TextUtils.isEmpty(user.user_intro) ? user.user_description : user.user_intro;
        // user_intro is used when set; user_description is used only when the intro is empty.
        UIUtils.setTxtAndAdjustVisible((TextView) holder.findView(R.id.user_action_view), userAction);

        // 热度值
        TextView hotValueView = (TextView) holder.findView(R.id.hot_value_view);
        // Zero-based positions 0 to 2 get highlight colors, so the first three rows stand out;
        // position 3, the fourth row, is styled as normal.
        if (position < 3) {
            hotValueView.setTextColor(ContextCompat.getColor(holder.getContext(), R.color.hot_color_highlight));
            hotValueView.setBackgroundResource(R.drawable.hot_value_highlight_bg);
        } else {
            hotValueView.setTextColor(ContextCompat.getColor(holder.getContext(), R.color.hot_color_normal));
            hotValueView.setBackgroundResource(R.drawable.hot_value_normal_bg);
        }
        UIUtils.setTxtAndAdjustVisible(hotValueView, data.hot_value);

        // 热度排名view
        TextView rankView = (TextView) holder.findView(R.id.rank_view);
        rankView.setBackgroundResource(position < 3 ?
                R.drawable.hot_rank_highlight_bg : R.drawable.hot_rank_normal_bg);

        // The label is one-based: position 0 shows as rank 1.
        rankView.setText(holder.getContext().getString(R.string.hot_rank_text, position + 1));

        UIUtils.setViewVisibility(topInfoLayout, View.VISIBLE);

        FontUtils.applyTypeface(rankView);

        View userItem = holder.findView(R.id.user_item);
        // The user block uses the shared itemClickListener through tags, and its params add
        // profile_id to source and rank.
        userItem.setTag(R.id.schema, user.user_schema);
        userItem.setTag(R.id.tag_event_name, "user_profile_click");
        JSONObject params = createEventParams();
        try {
            params.put("profile_id", user.user_id);
        } catch (JSONException e) {
            // no op
        }
        userItem.setTag(R.id.tag_event_params, params);
        userItem.setOnClickListener(itemClickListener);

        holder.findView(R.id.rank_item).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                RankRulesDialog rankRulesDialog = new RankRulesDialog(ViewUtils.getActivity(view));
                rankRulesDialog.show();
                // If a video is playing when the rules dialog opens, it is released as on pause;
                // each link in the chain is null-checked first.
                if (impressionHelper != null && impressionHelper.getVideoControllerContext() != null && impressionHelper.getVideoControllerContext().getVideoController() != null && impressionHelper.getVideoControllerContext().getVideoController().isVideoPlaying()) {
                    impressionHelper.getVideoControllerContext().getVideoController().releaseWhenOnPause();
                }
                AppLogNewUtils.onEventV3("hot_topic_heat", createEventParams());
            }
        });
    }

    private void bindTitleAndAnswer(BaseViewHolder holder) {
        TextView questionView = (TextView) holder.findView(R.id.question_name);
        UIUtils.setTxtAndAdjustVisible(questionView, data.title);

        // The title is clickable only when the answer has a question schema. Otherwise its tags
        // and listener are cleared and clicks are disabled, because a reused view may still hold
        // another row's.
        if (data.answer != null && !TextUtils.isEmpty(data.answer.question_schema)) {
            questionView.setTag(R.id.schema, data.answer.question_schema);
            questionView.setTag(R.id.tag_event_name, "hot_topic_question");
            JSONObject params = createEventParams();
            try {
                params.put("question_id", data.answer.qid);
            } catch (JSONException e) {
                // no op
            }
            questionView.setTag(R.id.tag_event_params, params);
            questionView.setOnClickListener(itemClickListener);
        } else {
            questionView.setTag(R.id.schema, null);
            questionView.setTag(R.id.tag_event_name, null);
            questionView.setTag(R.id.tag_event_params, null);
            questionView.setOnClickListener(null);
            questionView.setClickable(false);
        }

        View answerItem = holder.findView(R.id.answer_item);
        // With no answer, the abstract and thumbnail block is hidden entirely.
        if (data.answer == null) {
            UIUtils.setViewVisibility(answerItem, View.GONE);
            return;
        }

        TextView descView = (TextView) holder.findView(R.id.answer_desc);
        // max_line above zero sets the line limit; zero or a negative value falls back to three
        // lines.
        descView.setMaxLines(data.max_line > 0 ? data.max_line : 3);
        if (data.answer != null) {
            UIUtils.setTxtAndAdjustVisible(descView, data.answer.abstract_text);
        } else {
            UIUtils.setViewVisibility(descView, View.GONE);
        }

        AsyncImageView rightImage = (AsyncImageView) holder.findView(R.id.item_right_image);
        if (data.answer == null || CollectionUtils.isEmpty(data.answer.thumb_image_list)) {
            UIUtils.setViewVisibility(rightImage, View.GONE);
        } else {
            // Only the first thumbnail is shown.
            rightImage.setImage(data.answer.thumb_image_list.get(0));
            UIUtils.setViewVisibility(rightImage, View.VISIBLE);
        }
        UIUtils.setViewVisibility(answerItem, View.VISIBLE);
    }

    private void bindVideo(BaseViewHolder holder) {
        // Binding is skipped for rows without a video or without a feed context.
        if (impressionHelper == null || data.answer == null || CollectionUtils.isEmpty(data.answer.video_list)) {
            return;
        }
        ViewStub videoStub = holder.getViewStub(R.id.video_layout_stub);
        VideoCardHelper videoHelper;
        // One VideoCardHelper is created per root view and stored as a tag, so rebinding a reused
        // view reuses it; only the first video in the list is bound.
        Object tag = holder.getRootView().getTag(R.id.tag_feed_list_video_help);
        if (tag instanceof VideoCardHelper) {
            videoHelper = (VideoCardHelper) tag;
        } else {
            videoHelper = new VideoCardHelper(impressionHelper.getVideoControllerContext(),
                    impressionHelper.getFeedKey());
            holder.getRootView().setTag(R.id.tag_feed_list_video_help, videoHelper);
        }
        videoHelper.bindVideo(data.answer.video_list.get(0), data.answer.qid, data.answer.ansid, data.answer.share_data,
                videoStub);
    }

    private void bindSchemaClick(BaseViewHolder holder) {
        // Row tags and the click are set only for rows with a schema; recycle clears them.
        if (!TextUtils.isEmpty(data.schema)) {
            holder.itemView.setTag(R.id.schema, data.schema);
            holder.itemView.setTag(R.id.tag_event_name, "hot_topic_answer");
            JSONObject params = createEventParams();
            if (data.answer != null) {
                try {
                    params.put("answer_id", data.answer.ansid);
                } catch (JSONException e) {
                    // no op
                }
            }
            holder.itemView.setTag(R.id.tag_event_params, params);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindImpression(BaseViewHolder holder) {
        // Impressions are bound only when the context and both impression helpers exist; the cast
        // requires the item root to be an ImpressionLinearLayout.
        if (impressionHelper != null && impressionHelper.getItemImpressionHelper() != null &&
                impressionHelper.getListImpressionHelper() != null) {
            impressionHelper.getItemImpressionHelper().bindImpression(
                    impressionHelper.getListImpressionHelper(), data, (ImpressionLinearLayout) holder.itemView);
        }
    }

    /**
     * Shared by the user block, the question title and the whole row. It reads everything from the
     * clicked view's tags, so one instance serves all of them. The schema opens first and the
     * event is logged second; each step is skipped when its tag is missing or empty.
     */
    private View.OnClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {

            if (view.getTag(R.id.schema) instanceof String) {
                String schema = (String) view.getTag(R.id.schema);
                if (!TextUtils.isEmpty(schema)) {
                    AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(view), schema, null);
                }
            }

            if (view.getTag(R.id.tag_event_name) instanceof String) {
                String eventName = (String) view.getTag(R.id.tag_event_name);
                if (!TextUtils.isEmpty(eventName)) {
                    // If no params tag was set, null is passed as the event params.
                    AppLogNewUtils.onEventV3(eventName, (JSONObject) view.getTag(R.id.tag_event_params));
                }
            }
        }
    };

    /**
     * Each call builds a new object with source and one-based rank, so callers can add their own
     * ids without affecting other events; for example, position 4 gives rank 5.
     */
    protected JSONObject createEventParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("source", "hot_topic_rank");
            params.put("rank", position + 1);
        } catch (JSONException e) {
            // no op
        }
        return params;
    }
}
