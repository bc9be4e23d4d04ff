/*
 * Renders three alternative end-of-playback covers inside one container: a normal cover, a
 * fullscreen cover and a portrait cover, each with an image, a title and a countdown line. inflate
 * must run first, because it stores the Context and builds all three layouts into the same
 * container, and every show and update method later reads that Context and those views. A show
 * method makes its cover visible, brings the container to the front, sizes and binds the image,
 * sets the title and writes a two-colored countdown. updateCountdown and showWillPlayNext then
 * rewrite the countdown text on all three covers at once. The visibility getters and hide methods
 * let other code ask which cover is up and clear them.
 */
package com.ss.android.video.newvideo.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.video.R;
import com.ss.android.video.newvideo.MediaViewLayout2;
import com.ss.android.video.newvideo.VideoMediaLayout;
import com.ss.android.video.newvideo.observer.ObserverRegistry;

/**
 * 这个类负责管理封面 和 结束播放封面 的相关逻辑
 * 其他模块负责什么时候显示封面, 以及在什么状态下显示,
 * 这个类负责当需要显示时,怎么样显示
 */

public class AutoplayEndCoverView extends ObserverRegistry {

    /**
     * Set only by inflate; the show, countdown and will-play-next methods dereference it, so they
     * assume inflate ran with a non-null Context.
     */
    private Context context;

    //1.1 正常的Article 封面
    private View coverLayout;
    private ImageView playButton;
    private TextView timeTipText;
    private TextView titleText;
    private AsyncImageView coverImage;
    private TextView cancelPlayText;


    //1.2 全屏的结束封面
    private View fullscreenCoverLayout;
    private ImageView fullscreenPlayButton;
    private TextView fullscreenTimeTip;
    private TextView fullscreenTitle;
    private AsyncImageView fullscreenCoverImage;
    private TextView fullscreenCancelText;



    //1.3 小屏的结束封面
    private View portraitCoverLayout;
    /**
     * The portrait cover has no cancel-play text, unlike the normal and fullscreen covers, so its
     * show method sets no cancel text.
     */
    private ImageView portraitPlayButton;
    private TextView portraitTimeTip;
    private TextView portraitTitle;
    private AsyncImageView portraitCoverImage;


    //UI components Create
    public void inflate(Context ctx, View container) {
        // Returns before touching any field when there is no Context or the container cannot hold
        // children, so every view field then stays null.
        if (ctx == null || !(container instanceof ViewGroup)) {
            return;
        }
        this.context = ctx;
        //Normal Cover
        View normalCoverFrameView = LayoutInflater.from(ctx)
                .inflate(R.layout.video_autoplay_end_cover_layout, (ViewGroup) container);
        if (normalCoverFrameView != null) {
            // With a non-null root, LayoutInflater attaches the layout to container and returns
            // container itself, so each cover is found by its own root id; the child ids such as
            // time_tip and video_title repeat across all three layouts and are resolved only under
            // that cover's root.
            coverLayout = normalCoverFrameView.findViewById(R.id.video_autoplay_end_cover);
            timeTipText = (TextView) coverLayout.findViewById(R.id.time_tip);
            titleText = (TextView) coverLayout.findViewById(R.id.video_title);
            coverImage = (AsyncImageView) coverLayout.findViewById(R.id.video_image);
            cancelPlayText = (TextView) coverLayout.findViewById(R.id.cancel_play);
            playButton = (ImageView) coverLayout.findViewById(R.id.video_play_btn);
        }

        View fullscreenEndFrameView = LayoutInflater.from(ctx)
                .inflate(R.layout.video_autoplay_end_cover_layout_fullscreen, (ViewGroup) container);
        if (fullscreenEndFrameView != null) {
            fullscreenCoverLayout = fullscreenEndFrameView.findViewById(R.id.video_autoplay_end_cover_fullscreen);
            fullscreenTimeTip = (TextView) fullscreenCoverLayout.findViewById(R.id.time_tip);
            fullscreenTitle = (TextView) fullscreenCoverLayout.findViewById(R.id.video_title);
            fullscreenCoverImage = (AsyncImageView) fullscreenCoverLayout.findViewById(R.id.video_image);
            fullscreenCancelText = (TextView) fullscreenCoverLayout.findViewById(R.id.cancel_play);
            fullscreenPlayButton = (ImageView) fullscreenCoverLayout.findViewById(R.id.video_play_btn);
        }

        View portraitEndFrameView = LayoutInflater.from(ctx)
                .inflate(R.layout.video_autoplay_end_cover_layout_portrait, (ViewGroup) container);
        if (portraitEndFrameView != null) {
            portraitCoverLayout = portraitEndFrameView.findViewById(R.id.video_autoplay_end_cover_portrait);
            portraitTimeTip = (TextView)portraitCoverLayout.findViewById(R.id.time_tip);
            portraitTitle = (TextView)portraitCoverLayout.findViewById(R.id.video_title);
            portraitCoverImage = (AsyncImageView)portraitCoverLayout.findViewById(R.id.video_image);
            portraitPlayButton = (ImageView)portraitCoverLayout.findViewById(R.id.video_play_btn);
        }

        // Each cover image gets its own click action on the object returned by findObserver: the
        // normal cover calls onDestroy, the portrait cover showLoading2 and the fullscreen cover
        // hideLoading; nothing happens when findObserver returns null.
        coverImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (findObserver(VideoMediaLayout.class, MediaViewLayout2.class) != null) {
                    findObserver(VideoMediaLayout.class, MediaViewLayout2.class).onDestroy();
                }
            }
        });

        portraitCoverImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (findObserver(VideoMediaLayout.class, MediaViewLayout2.class) != null) {
                    findObserver(VideoMediaLayout.class, MediaViewLayout2.class).showLoading2();
                }
            }
        });

        fullscreenCoverImage.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (findObserver(VideoMediaLayout.class, MediaViewLayout2.class) != null) {
                    findObserver(VideoMediaLayout.class, MediaViewLayout2.class).hideLoading();
                }
            }
        }));
    }

    /**
     * Overrides only the positive dimensions and keeps a zero or negative one as the layout
     * declared it; does nothing when the view has no LayoutParams.
     */
    private void resizeImage(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        if (imageParams == null) {
            return;
        }
        if (width > 0) {
            imageParams.width = width;
        }
        if (height > 0) {
            imageParams.height = height;
        }
        imageView.setLayoutParams(imageParams);
    }

    /**
     * Hides only the normal cover, not the fullscreen one, before showing the portrait cover; the
     * container is shown and raised even when article is null, and then image, title and countdown
     * keep their previous content.
     */
    public void showPortraitEndCover(Article article, View container, int cnt) {
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        UIUtils.setViewVisibility(portraitCoverLayout, View.VISIBLE);
        UIUtils.setViewVisibility(container, View.VISIBLE);
        container.bringToFront();
        ImageInfo imageInfo = null;
        if (article != null) {
            // Image priority is largeImage, then detailVideoLargeImage, then middleImage; when all
            // three are null, bindImage receives null.
            if (article.largeImage != null) {
                imageInfo = article.largeImage;
            } else if (article.detailVideoLargeImage != null) {
                imageInfo = article.detailVideoLargeImage;
            } else if (article.middleImage != null) {
                imageInfo = article.middleImage;
            }

            int maxSpanSize = context.getResources().getDisplayMetrics().widthPixels;
            int maxSpanSize1 = context.getResources().getDisplayMetrics().heightPixels;
            // Uses the smaller screen side so the size is the same in either orientation. Example:
            // 1080x1920 px with 30 px padding gives (1080-30)/3 = 350 wide and 350*9/16 = 196 high
            // by integer division, and this cover doubles it to 700x392.
            int maxSpanSize2 = maxSpanSize > maxSpanSize1 ? maxSpanSize1 : maxSpanSize;
            int paddingTotal = context.getResources().getDimensionPixelOffset(
                    R.dimen.item_image_total_padding);
            int singleImageWidth = (maxSpanSize2 - paddingTotal) / 3;
            int singleImageHeight = singleImageWidth * 9 / 16;
            resizeImage(portraitCoverImage, singleImageWidth * 2, singleImageHeight * 2);

            ImageUtils.bindImage(portraitCoverImage, imageInfo);

            String titleTextString = article.getArticleTitle();
            UIUtils.setText(portraitTitle, titleTextString);

            String timeTipTextString ;
            // The count is prefixed to the tip text, e.g. cnt 3 gives "3" followed by the
            // autoplay_time_tip string; cnt 0 replaces the whole text with will_play_next.
            timeTipTextString = cnt + context.getString(R.string.autoplay_time_tip);
            if (cnt == 0) {
                timeTipTextString = context.getString(R.string.will_play_next);
            }

            int length = timeTipTextString.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(timeTipTextString);
            ForegroundColorSpan fcs1 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.ssxinzi9));
            // For cnt 0 the whole text gets the ssxinzi9 color; otherwise the first character gets
            // ssxinzi4 and the rest ssxinzi9, so for cnt 3 the "3" stands out from the tip.
            if (cnt == 0) {
                ssb.setSpan(fcs2, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(fcs1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcs2, 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(portraitTimeTip, ssb);
        }
    }

    /**
     * Same flow as showPortraitEndCover but for the fullscreen cover, which also gets the
     * cancel-play text; like it, this hides only the normal cover and leaves the portrait cover as
     * it was.
     */
    public void showFullscreenEndCover(Article article, View container, int cnt) {
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        UIUtils.setViewVisibility(fullscreenCoverLayout, View.VISIBLE);
        UIUtils.setViewVisibility(container, View.VISIBLE);
        container.bringToFront();
        ImageInfo imageInfo = null;
        if (article != null) {
            if (article.largeImage != null) {
                imageInfo = article.largeImage;
            } else if (article.detailVideoLargeImage != null) {
                imageInfo = article.detailVideoLargeImage;
            } else if (article.middleImage != null) {
                imageInfo = article.middleImage;
            }

            int maxSpanSize = context.getResources().getDisplayMetrics().widthPixels;
            int maxSpanSize1 = context.getResources().getDisplayMetrics().heightPixels;
            int maxSpanSize2 = maxSpanSize > maxSpanSize1 ? maxSpanSize1 : maxSpanSize;
            int paddingTotal = context.getResources().getDimensionPixelOffset(
                    R.dimen.item_image_total_padding);
            int singleImageWidth = (maxSpanSize2 - paddingTotal) / 3;
            int singleImageHeight = singleImageWidth * 9 / 16;
            // Doubled like the portrait cover, e.g. 700x392 for a 350x196 unit.
            resizeImage(fullscreenCoverImage, singleImageWidth * 2, singleImageHeight * 2);


            ImageUtils.bindImage(fullscreenCoverImage, imageInfo);

            String titleTextString = article.getArticleTitle();
            UIUtils.setText(fullscreenTitle, titleTextString);

            String timeTipTextString ;
            timeTipTextString = cnt + context.getString(R.string.autoplay_time_tip);
            if (cnt == 0) {
                timeTipTextString = context.getString(R.string.will_play_next);
            }

            int length = timeTipTextString.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(timeTipTextString);
            ForegroundColorSpan fcs1 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.ssxinzi9));
            if (cnt == 0) {
                ssb.setSpan(fcs2, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(fcs1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcs2, 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(fullscreenTimeTip, ssb);

            String cancelTextString = context.getString(R.string.cancel_play_next);
            UIUtils.setText(fullscreenCancelText, cancelTextString);
        }
    }

    /**
     * With isPlaying the whole container is hidden while the normal cover is still switched on
     * inside it; otherwise the container is shown and raised. Unlike the other two show methods,
     * this one hides both end covers.
     */
    public void showNormalEndCover(Article article, View container, int cnt, boolean isPlaying) {
        if (isPlaying) {
            UIUtils.setViewVisibility(container, View.GONE);
        } else {
            UIUtils.setViewVisibility(container, View.VISIBLE);
            container.bringToFront();
        }
        UIUtils.setViewVisibility(fullscreenCoverLayout, View.GONE);
        UIUtils.setViewVisibility(portraitCoverLayout, View.GONE);
        UIUtils.setViewVisibility(coverLayout, View.VISIBLE);
        ImageInfo imageInfo = null;
        if (article != null) {
            if (article.largeImage != null) {
                imageInfo = article.largeImage;
            } else if (article.detailVideoLargeImage != null) {
                imageInfo = article.detailVideoLargeImage;
            } else if (article.middleImage != null) {
                imageInfo = article.middleImage;
            }

            int maxSpanSize = context.getResources().getDisplayMetrics().widthPixels;
            int maxSpanSize1 = context.getResources().getDisplayMetrics().heightPixels;
            int maxSpanSize2 = maxSpanSize > maxSpanSize1 ? maxSpanSize1 : maxSpanSize;
            int paddingTotal = context.getResources().getDimensionPixelOffset(
                    R.dimen.item_image_total_padding);
            int singleImageWidth = (maxSpanSize2 - paddingTotal) / 3;
            int singleImageHeight = singleImageWidth * 9 / 16;
            // The normal cover uses the single unit size, e.g. 350x196 on a 1080-wide screen with
            // 30 px padding, not the doubled size of the end covers.
            resizeImage(coverImage, singleImageWidth, singleImageHeight);


            ImageUtils.bindImage(coverImage, imageInfo);

            String titleTextString = article.getArticleTitle();
            UIUtils.setText(titleText, titleTextString);

            String timeTipTextString ;
            timeTipTextString = cnt + context.getString(R.string.autoplay_time_tip);
            if (cnt == 0) {
                timeTipTextString = context.getString(R.string.will_play_next);
            }

            int length = timeTipTextString.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(timeTipTextString);
            ForegroundColorSpan fcs1 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.ssxinzi9));
            if (cnt == 0) {
                ssb.setSpan(fcs2, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(fcs1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcs2, 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(timeTipText, ssb);

            String cancelTextString = context.getString(R.string.cancel_play_next);
            UIUtils.setText(cancelPlayText, cancelTextString);
        }
    }


    /**
     * Rewrites the countdown on all three covers, whether shown or not, with the same coloring as
     * the show methods but without their cnt == 0 branch, so a 0 is written as "0" plus the tip
     * text.
     */
    public void updateCountdown(int cnt) {
        String timeTipTextString ;
        timeTipTextString = cnt + context.getString(R.string.autoplay_time_tip);

        int length = timeTipTextString.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(timeTipTextString);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(
                context.getResources().getColor(R.color.ssxinzi4));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(
                context.getResources().getColor(R.color.ssxinzi9));

        // The color split is fixed at index 1: the first character gets ssxinzi4, everything after
        // it ssxinzi9.
        ssb.setSpan(fcs1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fcs2, 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UIUtils.setText(fullscreenTimeTip, ssb);
        UIUtils.setText(portraitTimeTip, ssb);
        UIUtils.setText(timeTipText, ssb);
    }

    /**
     * Writes will_play_next in a single ssxinzi9 color to all three covers, the same text the show
     * methods produce for cnt 0.
     */
    public void showWillPlayNext() {
        String timeTipTextString = context.getString(R.string.will_play_next);

        int length = timeTipTextString.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(timeTipTextString);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(
                context.getResources().getColor(R.color.ssxinzi9));

        ssb.setSpan(fcs1, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UIUtils.setText(fullscreenTimeTip, ssb);
        UIUtils.setText(portraitTimeTip, ssb);
        UIUtils.setText(timeTipText, ssb);
    }

    /**
     * Checks the text view's own visibility flag, not its parent cover's, and returns an empty
     * string when it is not VISIBLE.
     */
    public String getPortraitTimeText() {
        if (portraitTimeTip.getVisibility() == View.VISIBLE) {
            return portraitTimeTip.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Same rule as getPortraitTimeText, for the fullscreen countdown.
     */
    public String getFullscreenTimeText() {
        if (fullscreenTimeTip.getVisibility() == View.VISIBLE) {
            return fullscreenTimeTip.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Same rule as getPortraitTimeText, for the normal cover's countdown.
     */
    public String getTimeTipText() {
        if (timeTipText.getVisibility() == View.VISIBLE) {
            return timeTipText.getText().toString();
        } else {
            return "";
        }
    }

    public boolean isNormalCoverShowing() {
        // The null check covers the case where inflate never ran or returned early.
        return coverLayout != null && coverLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True when either end cover is visible; the normal cover is reported separately by
     * isNormalCoverShowing.
     */
    public boolean isEndCoverShowing() {
        return (fullscreenCoverLayout != null && fullscreenCoverLayout.getVisibility() == View.VISIBLE)
                || (portraitCoverLayout != null && portraitCoverLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Hides all three cover layouts but leaves the container's own visibility as the show methods
     * set it.
     */
    public void hideAll() {
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        UIUtils.setViewVisibility(fullscreenCoverLayout, View.GONE);
        UIUtils.setViewVisibility(portraitCoverLayout, View.GONE);
    }

    public void hideNormalCover() {
        UIUtils.setViewVisibility(coverLayout, View.GONE);
    }

    public void hideFullscreenAndPortraitCovers() {
        UIUtils.setViewVisibility(fullscreenCoverLayout, View.GONE);
        UIUtils.setViewVisibility(portraitCoverLayout, View.GONE);
    }
}
