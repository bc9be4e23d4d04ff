/*
 * Drives an inline video card inside an answer list item. bind inflates the card from a ViewStub
 * once, fills or reuses an Article inside a private CellRef from the video info, group id and
 * share info, and shows the cover and duration. It then resumes playback if the shared video
 * controller is still bound to that article, and logs a video_show event. A click checks the
 * network and, on mobile data, may ask through a dialog before handing the cell to
 * IVideoController to play inside the card. The cached log extras and the completion listener are
 * cleared on every bind and rebuilt lazily on play. unbind dismisses the player only when it is
 * pinned to this card's cover, then hides the card.
 */
package com.ss.android.wenda.list.a;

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
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.wenda.share.VideoShareListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCardController {

    private ViewGroup container;
    private AsyncImageView coverImage;
    private DrawableButton durationButton;
    private View videoContainer;
    /**
     * Cached log extras, cleared on each bind and built on the first play that needs them.
     */
    private JSONObject wendaExtra;

    private IVideoControllerContext videoContext;
    private String questionId;
    private String extraJson;

    private AppData appContext;
    private CellRef cellRef;
    private IVideoController.IPlayCompleteListener playCompleteListener;

    public VideoCardController(IVideoControllerContext ctx, String qid, String extra) {
        videoContext = ctx;
        questionId = qid;
        extraJson = extra;

        appContext = AppData.getInstance();
        // Carries no impression data. Its article, category and key are filled in by fillCellRef,
        // and the same instance is kept across binds.
        cellRef = new CellRef(0) {
            @Override
            public String getImpressionId() {
                return null;
            }

            @Override
            public int getImpressionType() {
                return 0;
            }

            @Override
            public JSONObject getImpressionExtras() {
                return null;
            }
        };
    }

    public void bind(VideoInfo videoInfo, String groupId, ShareInfo shareInfo, ViewStub viewStub) {
        if (videoContext == null || viewStub == null) {
            return;
        }

        // The views are looked up only on the first bind. Later binds reuse this container even if
        // a different stub is passed.
        if (container == null) {
            container = (ViewGroup) viewStub.inflate();
            coverImage = container.findViewById(R.id.wd_video_image);
            durationButton = container.findViewById(R.id.wd_video_time);
            videoContainer = container.findViewById(R.id.wd_video_container);
        }

        // fillCellRef runs first and returns false for a null videoInfo or an empty video_id, so
        // videoInfo is non-null by the time cover_pic is checked. Either failure hides the card.
        if (!fillCellRef(cellRef, videoInfo, groupId, shareInfo) || !WendaUtils.isImageValid(videoInfo.cover_pic)) {
            UIUtils.setViewVisibility(container, View.GONE);
            return;
        }

        UIUtils.setViewVisibility(container, View.VISIBLE);
        // The cover is set only when at least one source is present: a local uri, a url or a
        // non-empty url list.
        if (videoInfo.cover_pic != null && (videoInfo.cover_pic.local_uri != null
                || videoInfo.cover_pic.url != null
                || !CollectionUtils.isEmpty(videoInfo.cover_pic.url_list))) {
            coverImage.setImage(videoInfo.cover_pic);
        }
        durationButton.setText(ImageSizeHelper.formatDuration(videoInfo.duration), true);
        // The share info rides on the container's tag, and onVideoClick reads it back from the
        // clicked container.
        container.setTag(R.id.tag_bind_data, shareInfo);
        container.setOnClickListener(clickListener);
        wendaExtra = null;
        playCompleteListener = null;

        // If the controller is still playing this article, the player is reattached to this card.
        // video_show is reported on every bind.
        resumeIfBound();
        UIUtils.setViewVisibility(container, View.VISIBLE);
        reportShow(cellRef);
    }

    private final View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            onVideoClick(v, cellRef);
        }
    };

    private void onVideoClick(View v, CellRef cell) {
        Activity activity = ViewUtils.getActivity(v);
        if (activity == null || activity.isFinishing() || cell == null) {
            return;
        }

        // Without a network, a toast is shown and nothing plays.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.network_unavailable,
                    R.drawable.close_popup_textpage);
            return;
        }

        ShareInfo shareInfo = (ShareInfo) v.getTag(R.id.tag_bind_data);
        // The dialog appears only when all three hold: not on Wi-Fi, mobile playback not yet
        // allowed, and the traffic-tip-cover setting off. Otherwise playback starts directly.
        if (!NetworkUtils.isWifi(activity) && !AppData.getInstance().isAllowPlayWithMobile()
                && !AppData.getInstance().getAbSettings().isUseTrafficTipCover()) {
            showMobileDataDialog(activity, cell, shareInfo);
        } else {
            playVideo(cell, shareInfo);
        }
    }

    /**
     * The positive button saves the permission in AppData and then plays. The negative button does
     * nothing. The dialog cannot be cancelled, so the user has to pick one.
     */
    private void showMobileDataDialog(Context context, final CellRef cellRef,
                                      final ShareInfo shareInfo) {
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(context);
        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appContext.setAllowPlayWithMobile(true);
                        playVideo(cellRef, shareInfo);
                    }
                });
        builder.setNegativeButton(R.string.video_mobile_stop,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    private void playVideo(CellRef cellRef, ShareInfo shareInfo) {
        if (videoContext == null) {
            return;
        }

        IVideoController controller = videoContext.getVideoController();
        if (controller == null || cellRef == null) {
            return;
        }

        controller.setmCurrentCellRef(cellRef);
        // When the controller is already bound to this article, playback continues only if it is
        // playing a patch video. In that case the click is first forwarded to
        // handlePatchRootViewClick. In every other case the method returns here.
        if (controller.getBindedTag() == cellRef.article) {
            if (!controller.isVideoPlaying() || !controller.isPatchVideo()) {
                return;
            }
            controller.handlePatchRootViewClick();
        }

        controller.setVideoAutoPlay(null);
        appContext.setCurrentDetailItem(cellRef.article);

        // The log extras are built once after each bind and reused. They stay null, and are rebuilt
        // on each play, while extraJson is empty or invalid.
        if (wendaExtra == null) {
            wendaExtra = buildLogExtras(cellRef);
        }
        if (wendaExtra != null) {
            controller.setWendaExtra(wendaExtra);
        }

        // The player is sized from the cover image's current on-screen width and height.
        controller.play(cellRef, coverImage.getWidth(), coverImage.getHeight(),
                coverImage, videoContainer, false);
        // The completion listener is created on the first play after a bind and reused until the
        // next bind, keeping the share info it was created with.
        if (playCompleteListener == null) {
            playCompleteListener = new VideoShareListener(ViewUtils.getActivity(coverImage),
                    shareInfo, "video");
        }
        controller.setPlayCompleteListener(playCompleteListener);
    }

    private boolean resumeIfBound() {
        if (videoContext == null) {
            return false;
        }
        IVideoController controller = videoContext.getVideoController();
        if (controller == null || cellRef == null) {
            return false;
        }

        // Resume requires the controller to be bound to this exact article and its category to
        // equal the non-empty category of this cell.
        if (controller.getBindedTag() != cellRef.article || TextUtils.isEmpty(cellRef.category)
                || !cellRef.category.equals(controller.getCategory())) {
            return false;
        }

        appContext.setCurrentDetailItem(cellRef.article);
        controller.resumeMedia(coverImage, videoContainer);
        // Playback continues only if it was paused from the list.
        if (controller.isPauseFromList()) {
            controller.continuePlay(false);
        }
        return true;
    }

    private void reportShow(CellRef cell) {
        AppLogNewUtils.onEventV3("video_show", buildLogExtras(cell));
    }

    /**
     * Returns null for an empty extraJson or one that fails to parse. The answer, video, group,
     * question and position fields are added only when the cell has an article, and answer_id and
     * group_id both come from mGroupId.
     */
    private JSONObject buildLogExtras(CellRef cell) {
        if (TextUtils.isEmpty(extraJson)) {
            return null;
        }

        JSONObject extras = null;
        try {
            extras = new JSONObject(extraJson);
            if (cell != null && cell.article != null) {
                extras.put("answer_id", String.valueOf(cell.article.mGroupId));
                extras.put("video_id", cell.article.videoId);
                extras.put("group_id", String.valueOf(cell.article.mGroupId));
                extras.put("question_id", questionId);
                extras.put("position", "list");
            }
        } catch (JSONException e) {
            Logger.e(e.getMessage());
            return null;
        }
        return extras;
    }

    public void unbind() {
        hideVideoView();
        ViewUtils.recycleImage(coverImage);
    }

    private void hideVideoView() {
        if (videoContext == null) {
            return;
        }

        IVideoController controller = videoContext.getVideoController();
        // The player is dismissed only when it is pinned to this card's cover, so playback in
        // other cards is left alone.
        if (controller != null && controller.getPinView() != null && controller.getPinView() == coverImage) {
            controller.dismiss(true);
        }

        // Clicks are disabled and both the card and the video container are hidden. The next bind
        // shows the card again and reinstalls the listener.
        if (container != null) {
            container.setClickable(false);
            UIUtils.setViewVisibility(container, View.GONE);
            UIUtils.setViewVisibility(videoContainer, View.GONE);
        }
    }

    /**
     * Returns false without changes for a null cellRef or videoInfo or an empty video_id. An
     * existing article whose group id matches is kept unchanged, so its video id and share fields
     * are not refreshed. Otherwise a new Article replaces it, and the key becomes, for example,
     * "123-answer_list".
     */
    private boolean fillCellRef(CellRef cellRef, VideoInfo videoInfo, String mGroupId, ShareInfo shareInfo) {
        if (cellRef != null && videoInfo != null && !TextUtils.isEmpty(videoInfo.video_id)) {
            Article mArticle = cellRef.article;
            long groupId = StringParseUtils.parseLong(mGroupId);
            if (mArticle == null || groupId != mArticle.fetchGroupId()) {
                mArticle = new Article(groupId, 0, 0);//create new Article instance
                mArticle.hasVideo = true;
                mArticle.videoId = videoInfo.video_id;

                if (shareInfo != null) {
                    mArticle.mShareUrl = shareInfo.share_url;
                    // The share image url is wrapped in a one-element JSON array string to build
                    // the large image info.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(shareInfo.image_url);
                    mArticle.largeImage = new ImageInfo(shareInfo.image_url, jsonArray.toString());
                    mArticle.abstractText = shareInfo.content;
                    mArticle.title = shareInfo.title;
                    mArticle.source = shareInfo.share_source;
                }

                mArticle.videoType = 4;
                // The cover picture is converted for the detail view's large image.
                mArticle.detailVideoLargeImage = ImageUtils.convert(videoInfo.cover_pic);

                cellRef.article = mArticle;
                cellRef.category = getEnterFrom();
                cellRef.key = mArticle.mGroupId + "-" + cellRef.category;
            }
            return true;
        }

        return false;
    }

    /**
     * For example, enter_from "click_feed" gives "feed" and "feed" stays "feed". A missing or
     * empty value, or JSON that fails to parse, falls back to "answer_list".
     */
    private String getEnterFrom() {
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject jsonObject = new JSONObject(extraJson);
                String enterFrom = jsonObject.optString("enter_from", null);
                if (!TextUtils.isEmpty(enterFrom)) {
                    if (enterFrom.startsWith("click_")) {
                        //strip the "click_" prefix
                        return enterFrom.substring(6, enterFrom.length());
                    } else {
                        return enterFrom;
                    }
                }
            } catch (JSONException e) {
                Logger.e(e.getMessage());
            }
        }
        return "answer_list";
    }

    /**
     * Returns the cell's Article, not the CellRef itself. It is null only before any article has
     * been filled in.
     */
    public Article getCellRef() {
        return cellRef == null ? null : cellRef.article;
    }
}
