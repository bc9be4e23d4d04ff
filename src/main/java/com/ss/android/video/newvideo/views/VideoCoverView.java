/*
 * Shows a cover over the player with the article's image, title and duration, plus replay and
 * share buttons. initView inflates the cover and wires both buttons to an observer looked up
 * through the inherited registry. bindDetail fills the cover and brings it up, while hide and
 * isShowing switch and read its visibility. initView must succeed first, since the other methods
 * use its views directly.
 */
package com.ss.android.video.newvideo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.video.R;
import com.ss.android.video.newvideo.MediaViewLayout2;
import com.ss.android.video.newvideo.VideoMediaLayout;
import com.ss.android.video.newvideo.observer.ObserverRegistry;

/**
 * Extends the observer registry so button clicks can reach a registered player layout through
 * findObserver.
 */
public class VideoCoverView extends ObserverRegistry{

    private Context context;
    private AsyncImageView coverImage;
    private DrawableButton timeText;
    private DrawableButton replayButton;
    private DrawableButton shareButton;
    private TextView titleText;
    private View container;

    public void initView(Context context, View rootView) {
        if (context == null || !(rootView instanceof ViewGroup)) {
            return;
        }
        this.context = context;
        View coverLayout = LayoutInflater.from(this.context).inflate(R.layout.video_new_cover_layout, (ViewGroup)rootView);
        // All lookups below search inside this container, which is also the view shown and hidden.
        container = coverLayout.findViewById(R.id.finish_info_layout);
        replayButton = (DrawableButton)container.findViewById(R.id.video_follow_complete_replay);
        shareButton = (DrawableButton)container.findViewById(R.id.video_follow_complete_share);
        titleText = (TextView) container.findViewById(R.id.cover_title);
        timeText = (DrawableButton) container.findViewById(R.id.video_time);
        coverImage = (AsyncImageView) container.findViewById(R.id.video_finish_cover_image);
        // Replay hides the cover first, then tells the observer, when one is found, to run its
        // pre-play step.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on replayButton click
                UIUtils.setViewVisibility(container, View.GONE);
                if(findObserver(VideoMediaLayout.class, MediaViewLayout2.class) != null) {
                    findObserver(VideoMediaLayout.class, MediaViewLayout2.class).onBeforePlay();
                }
            }
        });
        // Share leaves the cover visible and only pauses through the observer when one is found.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findObserver(VideoMediaLayout.class, MediaViewLayout2.class) != null) {
                    findObserver(VideoMediaLayout.class, MediaViewLayout2.class).onPause();
                }
            }
        });
    }

    public void bindDetail(Article article, boolean showShareAndReplay) {
        if (article != null) {
            // Takes the first non-null image in the order large, detail large, middle; with none,
            // the image view keeps what it showed before.
            if (article.largeImage != null) {
                ImageUtils.bindImage(coverImage, article.largeImage);
            } else if (article.detailVideoLargeImage != null) {
                ImageUtils.bindImage(coverImage, article.detailVideoLargeImage);
            } else if (article.middleImage != null) {
                ImageUtils.bindImage(coverImage, article.middleImage);
            }
            UIUtils.setText(titleText, article.displayTitle);
            // The duration is formatted by ImageSizeHelper from the article's videoDuration.
            timeText.setText(ImageSizeHelper.formatDuration(article.videoDuration), false);
        }

        // Title and duration are hidden or shown on each call, so a later call on the same view
        // restores them.
        if (!showShareAndReplay || (article != null && article.videoType == 4)) {
            // hide title and duration when share/replay is off or for video type 4
            UIUtils.setViewVisibility(titleText, View.GONE);
            UIUtils.setViewVisibility(timeText, View.GONE);
        } else {
            UIUtils.setViewVisibility(titleText, View.VISIBLE);
            UIUtils.setViewVisibility(timeText, View.VISIBLE);
        }

        // Bringing the container to the front lets it draw over sibling views added after it.
        container.bringToFront();
        UIUtils.setViewVisibility(container, View.VISIBLE);
    }

    public void hide() {
        UIUtils.setViewVisibility(container, View.GONE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }
}
