/*
 * Displays a video answer card. bindFeedCell checks the cell, builds or reuses an Article inside
 * the single cellRef, shows the cover and duration, and attaches the click handler to the video
 * area. A click opens an ad schema when the cell's extra has click type 1; otherwise it passes a
 * network check and an optional mobile-data dialog, then reaches playVideo, which hands cellRef,
 * the cover and the container to the shared video controller from feedContext. The controller is
 * matched to this card by comparing its bound tag with cellRef.article by reference.
 * prepareCellRef therefore keeps the existing Article while the group id stays the same, and
 * resumeIfBound uses the same match on bind to reattach a video that is already playing for this
 * cell.
 */
package com.ss.android.article.wenda.feed.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.constant.ArticleDimens;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.share.VideoShareListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.VideoCell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频feed item
 */
public class VideoFeedItem extends BaseFeedItemView {

    private View videoLayout;
    private View videoContainer;
    private NightModeAsyncImageView coverImage;
    private DrawableButton timeButton;

    /**
     * Built on first play and reused for later plays of the currently bound cell.
     */
    private JSONObject wendaExtra;

    private AppData appData;
    /**
     * Taken from the bound cell for buildExtras, and null when the cell has no question.
     */
    private String questionId;

    /**
     * One CellRef per view, reused across binds; its impression overrides return 0 and null, so it
     * carries no impression identity of its own.
     */
    private CellRef cellRef = new CellRef(0) {
        @Override
        public int getImpressionType() {
            return 0;
        }

        @Override
        public String getImpressionId() {
            return null;
        }

        @Override
        public JSONObject getImpressionExtras() {
            return null;
        }
    };
    /**
     * Replaced by a new share listener on every play.
     */
    private IVideoController.IPlayCompleteListener playCompleteListener;

    public VideoFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        appData = AppData.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoLayout = findViewById(R.id.video_layout);
        videoContainer = findViewById(R.id.video_container);
        coverImage = findViewById(R.id.video_cover_image);
        timeButton = findViewById(R.id.video_time_button);
    }

    @Override
    public void bindFeedCell(FeedCell feedCell, int position, int network) {
        // feedCell and its video_cell must both be non-null; only the video inside them is
        // checked.
        VideoCell videoCell = feedCell.video_cell;
        // Short-circuit order matters: prepareCellRef runs only when a video exists, and it may
        // already update cellRef even if the cover check after it hides the card.
        if (videoCell.video == null || !prepareCellRef(cellRef, videoCell, videoCell.video.video_id)
                || !WendaUtils.isImageValid(videoCell.video.cover_pic)) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        UIUtils.setViewVisibility(this, View.VISIBLE);
        coverImage.setImage(videoCell.video.cover_pic);

        // The duration badge never has an icon. A positive duration is formatted as text; zero or
        // a negative value shows blank text but keeps a minimum width of dip20Px.
        timeButton.setDrawable((Drawable) null, false);
        if (videoCell.video.duration > 0) {
            timeButton.setText(ImageSizeHelper.formatDuration(videoCell.video.duration), true);
        } else {
            timeButton.setText("", false);
            timeButton.setMinWidth(ArticleDimens.dip20Px, true);
        }

        // The shared click listener reads the cell from this tag at click time, so it always acts
        // on the cell bound now.
        videoLayout.setTag(R.id.tag_bind_data, videoCell);
        videoLayout.setOnClickListener(clickListener);

        if (videoCell.question != null) {
            questionId = videoCell.question.qid;
        } else {
            questionId = null;
        }
        // Cleared on each bind so the next play builds extras with this cell's question id instead
        // of reusing the previous cell's.
        wendaExtra = null;

        // The boolean result is not needed here.
        resumeIfBound(); // 如果是命中当前视频，点击之后需要恢复执行
    }

    public Article getVideoBindTag() {
        return cellRef == null ? null : cellRef.article;
    }

    /**
     * A single instance shared across binds; it holds no cell state and reads everything from the
     * clicked view's tag.
     */
    private final OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v.getTag(R.id.tag_bind_data) instanceof VideoCell) {
                VideoCell videoCell = (VideoCell) v.getTag(R.id.tag_bind_data);
                // 广告视频的处理
                if(videoCell.video_cell_extra != null && videoCell.video_cell_extra.video_click_type == 1) {
                    if(!TextUtils.isEmpty(videoCell.video_cell_extra.video_schema))
                    {
                        AdsAppActivity.startAdsAppActivity(getContext(), videoCell.video_cell_extra.video_schema, null);
                    }
                } else {
                    playWithNetworkCheck(v, cellRef, videoCell.answer);
                }
            }
        }
    };

    private void playWithNetworkCheck(View v, CellRef cellRef, Answer answer) {
        Activity activity = ViewUtils.getActivity(v);

        // Quietly ignores clicks when the view has no live Activity or the cell has no answer to
        // play.
        if (activity == null || activity.isFinishing() || cellRef == null || answer == null) {
            return;
        }

        // Shows a toast and stops when there is no network.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.network_unavailable, R.drawable.close_popup_textpage);
            return;
        }

        // The mobile-data prompt appears only off Wi-Fi, without mobile playback allowed and the
        // traffic-tip cover setting off. Every other case plays immediately.
        if (!NetworkUtils.isWifi(activity) && !AppData.getInstance().isAllowPlayWithMobile() &&
                !AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
            showMobilePlayDialog(activity, cellRef, answer);
        } else {
            playVideo(cellRef, answer);
        }
    }

    private void showMobilePlayDialog(Context context, final CellRef cellRef, final Answer answer) {
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(context);
        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting saves mobile playback as allowed in AppData, so later plays skip this
                // dialog; the negative button just closes it.
                appData.setAllowPlayWithMobile(true);
                playVideo(cellRef, answer);
            }
        });
        builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Back and outside taps can't dismiss the dialog, so the user has to choose one of the two
        // buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void playVideo(CellRef cellRef, Answer answer) {
        // Without a controller context or controller, or without a prepared article, the play
        // request is dropped.
        if (feedContext.getVideoControllerContext() == null) {
            return;
        }

        IVideoController videoController = feedContext.getVideoControllerContext().getVideoController();

        if (videoController == null || cellRef == null || cellRef.article == null) {
            return;
        }

        // The current cell ref is set even when the method returns early below.
        videoController.setmCurrentCellRef(cellRef);
        // If the controller is already bound to this article, playback restarts only while a patch
        // video is playing: bound and not playing returns, bound and playing a non-patch video
        // returns, and bound and playing a patch video forwards the patch click and then plays.
        if (videoController.getBindedTag() == cellRef.article) {
            if (!videoController.isVideoPlaying() || !videoController.isPatchVideo()) {
                return;
            }
            videoController.handlePatchRootViewClick();
        }
        videoController.setVideoAutoPlay(null); //避免自动播放
        appData.setCurrentDetailItem(cellRef.article);

        // Built at most once per bind; if building fails, setWendaExtra is skipped.
        if (wendaExtra == null) {
            wendaExtra = buildExtras(cellRef);
        }
        if (wendaExtra != null) {
            videoController.setWendaExtra(wendaExtra);
        }

        // Passes the cover's current measured size together with the cover and container views the
        // player uses.
        videoController.play(cellRef, coverImage.getWidth(), coverImage.getHeight(), coverImage, videoContainer, false);
        // Builds the share listener from the answer's share data; the answer was checked non-null
        // in playWithNetworkCheck.
        playCompleteListener = new VideoShareListener(ViewUtils.getActivity(coverImage), answer.share_data, "video");
        videoController.setPlayCompleteListener(playCompleteListener);
    }

    private boolean resumeIfBound() {
        if (feedContext.getVideoControllerContext() == null) {
            return false;
        }

        IVideoController videoController = feedContext.getVideoControllerContext().getVideoController();

        if (videoController == null || cellRef == null) {
            return false;
        }
        // Resumes only when the controller's bound tag is this exact Article and cellRef's
        // category is non-empty and equal to the controller's category.
        if (videoController.getBindedTag() == cellRef.article && !TextUtils.isEmpty(cellRef.category) && cellRef.category.equals(videoController.getCategory())) {
            appData.setCurrentDetailItem(cellRef.article);
            videoController.resumeMedia(coverImage, videoContainer);

            //from list need continue play
            if (videoController.isPauseFromList()) {
                // Continues playback only when the controller reports the pause came from the
                // list.
                videoController.continuePlay(false);
            }

            return true;
        }
        return false;
    }

    /**
     * Returns false when any input is missing; otherwise it makes sure ref holds an Article for
     * this answer and returns true.
     */
    private boolean prepareCellRef(CellRef ref, VideoCell videoCell, String videoId) {
        if (ref == null || videoCell == null || TextUtils.isEmpty(videoId) || videoCell.answer == null
                || videoCell.video == null) {
            return false;
        }

        Article article = ref.article;
        long groupId = FeedCellUtils.parseLongOrZero(videoCell.answer.ansid);

        // The Article is rebuilt only when none exists or the group id differs; rebinding the same
        // answer keeps the same object, so the controller's reference match in playVideo and
        // resumeIfBound still holds.
        if (article == null || groupId != article.fetchGroupId()) {
            article = new Article(groupId, 0, 0);
            article.hasVideo = true;
            article.videoId = videoId;

            // article share info
            ShareInfo shareInfo = videoCell.answer.share_data;
            if (shareInfo != null) {
                article.mShareUrl = shareInfo.share_url;

                JSONArray imageUrlsArray = new JSONArray();
                // The share image URL is wrapped in a one-element JSON array, and its string form
                // is passed as the image's URL list.
                imageUrlsArray.put(shareInfo.image_url);

                article.largeImage = new ImageInfo(shareInfo.image_url, imageUrlsArray.toString());
                article.abstractText = shareInfo.content;
                article.title = shareInfo.title;
            }

            article.videoType = 4;
            if (videoCell.video != null) {
                article.detailVideoLargeImage = ImageUtils.convert(videoCell.video.cover_pic);
            }

            ref.article = article;
            // The category is set only when feedContext exists, so the key combines the group id
            // with whatever category ref holds; group 123 in feed key "abc" gives "123-abc".
            if (feedContext != null) {
                ref.category = feedContext.getFeedKey();
            }
            ref.key = article.mGroupId + "-" + ref.category;
        }

        return true;
    }

    @Override
    public void unbind(View view) {
        super.unbind(view);
        // Runs after the base unbind and clears the cover image.
        resetImage(coverImage);
    }

    /**
     * Builds the log extras handed to the video controller.
     */
    private JSONObject buildExtras(CellRef cellRef) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (cellRef != null && cellRef.article != null) {
                jsonObject.put("answer_id", String.valueOf(cellRef.article.mGroupId));
                jsonObject.put("video_id", cellRef.article.videoId);
                jsonObject.put("group_id", String.valueOf(cellRef.article.mGroupId));
                // When questionId is null, org.json's put leaves the question_id key out.
                jsonObject.put("question_id", questionId);
                jsonObject.put("position", "category");
                jsonObject.put("enter_from", "click_category");
                if (feedContext != null) {
                    jsonObject.put("category_name", feedContext.getFeedKey());
                }
            }

            return jsonObject;
        } catch (JSONException ex) {
            Logger.e(ex.getMessage());
            return null;
        }
    }

}
