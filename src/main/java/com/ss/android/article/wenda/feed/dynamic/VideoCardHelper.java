/*
 * Binds an answer's video cover into a feed card and starts playback through the shared video
 * controller. bindVideo inflates the cover views from a ViewStub on first use and fills one
 * reusable CellRef with an Article built by prepareDetail. It also reattaches a video the
 * controller already holds for that Article. A click goes through onPlayClick, which checks the
 * network and may ask before using mobile data; playVideo then hands the CellRef and cover views
 * to the controller. reset hides the views and dismisses the controller when it is still tied to
 * this card.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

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
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.share.VideoShareListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCardHelper {

    private IVideoControllerContext videoControllerContext;
    private AsyncImageView coverView;
    private ViewGroup coverContainer;
    private DrawableButton timeView;
    private View videoContainer;
    private String questionId;
    /**
     * Created once in the constructor and reused for every bind. prepareDetail replaces its
     * article only when the group id changes, and the controller is matched against this card by
     * that Article's identity.
     */
    private CellRef cellRef;
    private String category;
    private IVideoController.IPlayCompleteListener playCompleteListener;
    private AppData appContext;
    /**
     * Cleared on each bind and built on the first play after it, so each bind reports its own
     * question id.
     */
    private JSONObject wendaExtra;

    /**
     * Plays the helper's own cellRef, not one taken from the clicked view.
     */
    private final View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            onPlayClick(v, cellRef);
        }
    };

    public VideoCardHelper(IVideoControllerContext videoControllerContext, String category) {
        this.videoControllerContext = videoControllerContext;
        this.category = category;
        appContext = AppData.getInstance();
        // Overrides the impression methods to return 0 and null, so this CellRef reports no
        // impression data of its own.
        cellRef = new CellRef(0) {
            @Override
            public int getImpressionType() {
                return 0;
            }

            @Override
            public JSONObject getImpressionExtras() {
                return null;
            }

            @Override
            public String getImpressionId() {
                return null;
            }
        };
    }

    /**
     * Returns without changing visibility when videoInfo is null, or when the views were never
     * inflated and no stub is given. Once the views are inflated, the stub is not used again.
     */
    public void bindVideo(VideoInfo videoInfo, String qid, String gid, ShareInfo shareInfo, ViewStub viewStub) {
        if (videoInfo == null) {
            return;
        }
        if (coverContainer == null) {
            if (viewStub == null) {
                return;
            }
            coverContainer = (ViewGroup) viewStub.inflate();
            coverView = (AsyncImageView) coverContainer.findViewById(R.id.video_cover_view);
            timeView = (DrawableButton) coverContainer.findViewById(R.id.video_time_view);
            videoContainer = coverContainer.findViewById(R.id.video_container);
        }
        // The cover is shown only when prepareDetail accepts the video (non-empty video_id) and
        // the cover image is valid; otherwise the container is hidden.
        boolean needShow = prepareDetail(cellRef, videoInfo, gid, shareInfo) && WendaUtils.isImageValid(videoInfo.cover_pic);
        if (needShow) {
            coverView.setImage(videoInfo.cover_pic);
            timeView.setDrawable(null, false);
            if (videoInfo.duration > 0) {
                String timeText = ImageSizeHelper.formatDuration(videoInfo.duration);
                timeView.setText(timeText, true);
            } else {
                //无播放时长，则显示"播放"按钮
                timeView.setText("", false);
                timeView.setMinWidth(ArticleDimens.dip20Px, true);
            }
            // shareInfo is stored in the container's tag because the click listener receives only
            // the view; onPlayClick reads it back from there.
            coverContainer.setTag(R.id.tag_bind_data, shareInfo);
            // The listener is attached only when a controller exists at bind time.
            if (videoControllerContext != null && videoControllerContext.getVideoController() != null ) {
                coverContainer.setOnClickListener(clickListener);
            }
            questionId = qid;
            wendaExtra = null;
            // Called after questionId and the article are set, so a video the controller still
            // holds for this Article is moved back into this card's views.
            resumeExistingVideo();

            UIUtils.setViewVisibility(coverContainer, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(coverContainer, View.GONE);
        }
    }

    /**
     * 若视频控制器仍绑定当前卡片的文章，则恢复播放
     * @return 成功返回true，否则false
     */
    private boolean resumeExistingVideo() {
        if (videoControllerContext == null)
            return false;
        IVideoController videoController = videoControllerContext.getVideoController();
        if (videoController != null && cellRef != null) {
            // Matches by Article identity plus equal category. Because prepareDetail keeps the
            // same Article when the group id is unchanged, rebinding the same answer still
            // matches.
            boolean existVideoViewSuccess = (videoController.getBindedTag() == cellRef.article)
                    && !TextUtils.isEmpty(cellRef.category) && cellRef.category.equals(videoController.getCategory());
            if (existVideoViewSuccess) {
                appContext.setCurrentDetailItem(cellRef.article);
                videoController.resumeMedia(coverView, videoContainer);
                // Playback continues only when the controller reports that it was paused from the
                // list.
                if (videoController.isPauseFromList()) {
                    videoController.continuePlay(false);
                }
                return true;
            }
        }
        return false;
    }

    private void onPlayClick(View v, CellRef cellRef) {
        Activity context = ViewUtils.getActivity(v);
        if(context == null || context.isFinishing() || cellRef == null){
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context,
                    R.string.network_unavailable,
                    R.drawable.close_popup_textpage);
            return;
        }
        ShareInfo shareInfo = (ShareInfo) v.getTag(R.id.tag_bind_data);
        // The confirmation dialog appears only off Wi-Fi and when neither isWeiboLoginPending nor
        // isUseTrafficTipCover is set; otherwise playback starts at once.
        if (!NetworkUtils.isWifi(context)
                && !AppData.getInstance().isWeiboLoginPending()
                && !AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
            showMobileDataDialog(context, cellRef, shareInfo);
        } else {
            playVideo(cellRef, shareInfo);
        }
    }

    private void showMobileDataDialog(Context context, final CellRef cellRef, final ShareInfo shareInfo) {

        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(context);

        builder.setMessage(R.string.video_mobile_play_dlg_content);

        builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setWeiboShareCount(true) is called only on confirmation, before playing.
                appContext.setWeiboShareCount(true);
                playVideo(cellRef, shareInfo);
            }
        });

        builder.setNegativeButton(R.string.video_mobile_stop, null);
        // Not cancelable, so the dialog closes only through a button; the negative button just
        // dismisses it.
        builder.setCancelable(false);
        builder.show();
    }

    private void playVideo(CellRef cellRef, ShareInfo shareInfo) {
        if (videoControllerContext == null)
            return;
        IVideoController videoController = videoControllerContext.getVideoController();
        if (videoController != null && cellRef != null && cellRef.article != null) {
            // The controller gets this CellRef before any of the early returns below.
            videoController.setmCurrentCellRef(cellRef);
            // When the controller already holds this Article, nothing more happens if it is not
            // playing, or if it is playing a non-patch video. Only a playing patch video is
            // handled here, and then the code falls through to play.
            if (videoController.getBindedTag() == cellRef.article) {
                if (!videoController.isVideoPlaying())
                    return;
                if (!videoController.isPatchVideo()) {
                    return;
                } else {
                    videoController.handlePatchRootViewClick();
                }
            }
            videoController.setVideoAutoPlay(null);
            appContext.setCurrentDetailItem(cellRef.article);
            // Built on the first play after a bind and then reused until the next bind.
            if (wendaExtra == null) {
                // If building returns null, wendaExtra stays null and is rebuilt on the next play.
                wendaExtra = buildWendaExtra(cellRef);
            }
            if (wendaExtra != null) {
                videoController.setWendaExtra(wendaExtra);
            }
            // Uses the cover's current size, so the cover must already be laid out; a new share
            // listener is attached on each play.
            videoController.play(cellRef, coverView.getWidth(), coverView.getHeight(), coverView, videoContainer, false);
            playCompleteListener = new VideoShareListener(ViewUtils.getActivity(coverView), shareInfo, "video");
            videoController.setPlayCompleteListener(playCompleteListener);
        }
    }

    /**
     * Returns the Article built by the last accepted bind, or null before any.
     */
    public Article getDetail() {
        return cellRef == null ? null : cellRef.article;
    }

    /**
     * Returns false only for a missing cellRef, a missing video or an empty video_id. An
     * unparsable gid becomes group id 0. The existing Article is kept when its group id matches;
     * otherwise a new one is built. For example, gid "123" and category "wenda" give the key
     * "123-wenda".
     */
    private boolean prepareDetail(CellRef cellRef, VideoInfo video, String gid, ShareInfo shareInfo) {
        if (cellRef != null && video != null && !TextUtils.isEmpty(video.video_id)) {
            Article detail = cellRef.article;
            long groupId = FeedCellUtils.parseLongOrZero(gid);
            if (detail == null || groupId != detail.fetchGroupId()) {
                detail = new Article(groupId, 0L, 0);
                detail.hasVideo = true;
                detail.videoId = video.video_id;
                if (shareInfo != null) {
                    detail.mShareUrl = shareInfo.share_url;
                    // The share image is wrapped in a one-element JSON array string for ImageInfo.
                    JSONArray listArr = new JSONArray();
                    listArr.put(shareInfo.image_url);
                    detail.largeImage = new ImageInfo(shareInfo.image_url, listArr.toString());
                    detail.abstractText = shareInfo.content;
                    detail.title = shareInfo.title;
                }
                detail.videoType = 4;
                detail.detailVideoLargeImage = ImageUtils.convert(video.cover_pic);
                cellRef.article = detail;
                cellRef.category = category;
                cellRef.key = detail.mGroupId + "-" + cellRef.category;
            }
            return true;
        }
        return false;
    }

    private JSONObject buildWendaExtra(CellRef cellRef) {
        try {
            JSONObject result = new JSONObject();
            if (cellRef != null && cellRef.article != null) {
                // answer_id and group_id both carry the article's group id. Without an article the
                // object comes back empty.
                result.put("answer_id", String.valueOf(cellRef.article.mGroupId));
                result.put("video_id", cellRef.article.videoId);
                result.put("group_id", String.valueOf(cellRef.article.mGroupId));
                result.put("question_id", questionId);
                result.put("position", "category");
                result.put("enter_from", "click_category");
                result.put("category_name", category);
            }
            return result;
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    /**
     * Clears the cover image, hides both containers and makes the cover unclickable. The
     * controller is dismissed only if it is bound to this card's Article or pinned to this cover
     * view, so a video tied to another card is left alone.
     */
    public void reset() {
        if (coverView != null) {
            coverView.getHierarchy().reset();
        }
        UIUtils.setViewVisibility(coverContainer, View.GONE);
        UIUtils.setViewVisibility(videoContainer, View.GONE);
        if(coverContainer != null){
            coverContainer.setClickable(false);
        }

        if (videoControllerContext != null) {
            IVideoController videoController = videoControllerContext.getVideoController();
            if (videoController != null) {
                Object bindTag = videoController.getBindedTag();
                if (((bindTag instanceof Article) && (bindTag == cellRef.article))
                        || (videoController.getPinView() != null && videoController.getPinView() == coverView)) {
                    videoController.dismiss(true);
                }
            }
        }
    }

}
