/*
 * Fills a media grid in which each cell is either a still image or a video, and reports taps on a
 * cell's select control to an OnMediaClickListener by position. getItemViewType sorts items into
 * image (1) and video (2), and onCreateViewHolder inflates the matching layout. Each holder's
 * bindData loads a downscaled thumbnail through displayImage and redraws the cell's selected,
 * disabled or limit-reached state. selectedPosition marks the one image whose check mark should
 * animate on its next bind, and ImageViewHolder clears it after that bind. The chooser config
 * supplies the image limit and the video checks.
 */
package com.ss.android.media.image;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.adapter.BaseListAdapter;
import com.ss.android.common.adapter.ViewHolder;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.media.MediaSelection;
import com.ss.android.media.R;
import com.ss.android.ui.utils.ViewInflater;

import java.io.File;

public class MediaGridAdapter extends BaseListAdapter<AlbumHelper.MediaInfo> {

    private final OnMediaClickListener listener;

    /**
     * -1 matches no position; it is set through setSelectedPosition and used up by the next image
     * bind at that position.
     */
    private int selectedPosition = -1;
    private int itemSize;
    private MediaChooserConfig chooserConfig;

    interface OnMediaClickListener {
        void onMediaClick(int position);
    }

    public MediaGridAdapter(OnMediaClickListener listener, MediaChooserConfig config) {
        this.listener = listener;
        Context ctx = AbsApplication.getAppContext();
        // This is the decode size for thumbnails, not the on-screen cell size: screen width minus
        // twice 1.5 dp, divided by 6. On a 1080 px screen at density 3, 1.5 dp is 4.5 px, which is
        // cast to 4 before doubling, giving (1080 − 8) / 6 = 178.
        itemSize = (UIUtils.getScreenWidth(ctx) - (int) UIUtils.dip2Px(ctx, 1.5f) * 2) / 6;
        chooserConfig = config;
    }

    @Override
    public int getItemViewType(int position) {
        AlbumHelper.MediaInfo mediaInfo = getItem(position);
        if (mediaInfo instanceof AlbumHelper.ImageInfo) {
            return 1;
        } else if (mediaInfo instanceof AlbumHelper.VideoInfo) {
            return 2;
        }
        // Items that are neither images nor videos fall back to the base adapter's type.
        return super.getItemViewType(position);
    }

    @Override
    protected ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
        ViewHolder holder;
        // Only a result of 2 gets the video layout; every other result gets the image layout and
        // holder.
        if (getItemViewType(viewType) != 2) {
            View convertView;
            convertView = ViewInflater.inflate(parent, R.layout.item_image_album_gridview);
            holder = new ImageViewHolder(parent, convertView);
        } else {
            View convertView = ViewInflater.inflate(parent, R.layout.item_video_album_gridview);
            holder = new VideoViewHolder(parent, convertView);
        }
        return holder;
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        AlbumHelper.MediaInfo mediaInfo = getItem(position);
        // Dispatch is by holder class and the item is cast to the matching subtype, so a holder
        // must only be bound to items of its own kind.
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.bindData((AlbumHelper.ImageInfo) mediaInfo, position);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.bindData((AlbumHelper.VideoInfo) mediaInfo, position);
        }
    }

    /**
     * Installs new RelativeLayout params of the given size only when none exist or the current
     * size differs, so a rebind at the same square size keeps the existing params.
     */
    private static void applyLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || params.height != width || params.width != height) {
            params = new RelativeLayout.LayoutParams(width, height);
            view.setLayoutParams(params);
        }
    }

    class VideoViewHolder extends ViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView selectBox;
        public ImageView typeIcon;
        public TextView durationView;
        public ImageView disableBg;

        public VideoViewHolder(ViewGroup parent, View itemView) {
            super(itemView);
            initViews(parent, itemView);
        }

        private void initViews(ViewGroup parent, View convertView) {
            thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.video_album_grideview_item_pic);
            selectBox = (TextView) convertView.findViewById(R.id.video_album_grideview_item_select);

            typeIcon = (ImageView) convertView.findViewById(R.id.video_album_gridview_item_vedio_icon);
            durationView = (TextView) convertView.findViewById(R.id.video_album_gridview_item_duration);
            disableBg = (ImageView) convertView.findViewById(R.id.video_album_grideview_item_disable_bg);

            if (parent != null) {
                // Cells take a third of the parent's width; this local value shadows the itemSize
                // field, which only sets the decode size.
                final int itemSize = parent.getWidth() / 3;
                applyLayoutSize(thumbnail, itemSize, itemSize);
            }
        }

        public void bindData(final AlbumHelper.VideoInfo info, final int position) {
            Uri uri = Uri.fromFile(new File(info.getShowImagePath()));
            // The tag holds the last URI shown, so rebinding the same video skips a new image
            // request, while a fresh holder with no tag always loads.
            if (thumbnail.getTag() == null || !StringUtils.equal(uri.toString(), (String) thumbnail.getTag())) {
                displayImage(thumbnail, uri.toString(), itemSize, itemSize);
                thumbnail.setTag(uri.toString());
            }

            selectBox.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap is forwarded only when the video passes checkVideoValid against the
                    // config and its file type is supported. An unsupported type shows a toast
                    // instead, and a failed validity check forwards nothing.
                    boolean add = AlbumHelper.checkVideoValid(v.getContext(), chooserConfig, info, true);
                    if (add) {
                        if (AlbumHelper.isSupportedVideo(info.getVideoPath())) {
                            listener.onMediaClick(position);
                        } else {
                            ToastUtils.showToast(v.getContext(), R.string.album_upload_video_type_unsupported);
                        }
                    }
                }
            });

            durationView.setText(AlbumHelper.formatDuration(info.getDuration()));
            // Invalid videos get the disable overlay, and visibility is set both ways because the
            // holder may be reused.
            if (info.isValid()) {
                UIUtils.setViewVisibility(disableBg, View.GONE);
            } else {
                UIUtils.setViewVisibility(disableBg, View.VISIBLE);
            }

            // Selected cells are tinted with the checked colour; unselected ones clear the tint
            // and the box text so a recycled cell does not keep them.
            if (info.isSelect()) {
                int bgColor = mItemView.getResources().getColor(R.color.image_checked_bg);
                thumbnail.setColorFilter(bgColor);
                selectBox.setSelected(true);
            } else {
                thumbnail.setColorFilter(null);
                selectBox.setSelected(false);
                selectBox.setText("");
            }
        }
    }

    class ImageViewHolder extends ViewHolder {
        public SimpleDraweeView imageView;
        public ImageView checkBox;
        public ImageView checkBoxAnim;
        public View foregroundView;

        ImageViewHolder(ViewGroup parent, View itemView) {
            super(itemView);
            initViews(parent, itemView);
        }

        private void initViews(ViewGroup parent, View convertView) {
            imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_view);
            checkBox = (ImageView) convertView.findViewById(R.id.image_checkbox);
            checkBoxAnim = (ImageView) convertView.findViewById(R.id.image_checkbox_anim);
            foregroundView = convertView.findViewById(R.id.foreground_view);

            // Hidden at creation; bindData shows it only for unselected images once the image
            // limit is reached.
            UIUtils.setViewVisibility(foregroundView, View.GONE);

            if (parent != null) {
                final int itemSize = parent.getWidth() / 3;
                applyLayoutSize(imageView, itemSize, itemSize);
            }
        }

        public void bindData(final AlbumHelper.ImageInfo info, final int position) {
            Uri uri = Uri.fromFile(new File(info.getShowImagePath()));
            // Uses the same URI-tag cache as videos, skipping the reload when the cell already
            // shows this file.
            if (!StringUtils.equal(uri.toString(), (String) imageView.getTag())) {
                displayImage(imageView, uri.toString(), itemSize, itemSize);
                imageView.setTag(uri.toString());
            }

            // Image taps are forwarded with no check here; the limit is shown only by the dimming
            // below.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onMediaClick(position);
                }
            });

            if (info.isSelect()) {
                checkBox.setAlpha(1.0f);
                UIUtils.setViewVisibility(checkBoxAnim, View.VISIBLE);
                UIUtils.setViewVisibility(foregroundView, View.GONE);
                // Only the cell just selected animates; other selected cells show the check mark
                // without the animation.
                if (selectedPosition == position) {
                    startSelectAnimation(checkBoxAnim);
                }
            } else {
                UIUtils.clearAnimation(checkBoxAnim);
                UIUtils.setViewVisibility(checkBoxAnim, View.GONE);

                // Unselected cells are dimmed when the number of selected images equals the
                // configured maximum. With a limit of 9 and 9 images chosen, every other image
                // gets the foreground overlay and a half-transparent box.
                if (chooserConfig != null && !info.isSelect()  && chooserConfig.getMaxImageSelectCount() == MediaSelection.getInstance().getMediaAttachmentList().getImageAttachmentList().size()) {
                    UIUtils.setViewVisibility(foregroundView, View.VISIBLE);
                    checkBox.setAlpha(0.5f);
                } else {
                    UIUtils.setViewVisibility(foregroundView, View.GONE);
                    checkBox.setAlpha(1.0f);
                }
            }
            // Cleared after one bind, so later rebinds of the same cell, such as while scrolling,
            // do not replay the animation.
            if (selectedPosition == position) {
                selectedPosition = -1;
            }

        }
    }

    /**
     * Does not refresh the grid, so the caller must trigger a rebind for the animation to play.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private void startSelectAnimation(ImageView imageView) {
        // Scales the check mark from 0 to full size about its centre while turning it from 260° to
        // 360°, over 160 ms on this bezier curve.
        Interpolator interpolator = PathInterpolatorCompat.create(0.14f, 1f, 0.34f, 1f);
        // Clearing first restarts the animation if one is still running on the reused view.
        UIUtils.clearAnimation(imageView);
        AnimationSet animSet = new AnimationSet(true);

        ScaleAnimation scaleAnim = new ScaleAnimation(
                0f,
                1f,
                0f,
                1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        RotateAnimation rotateAnim = new RotateAnimation(
                260,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(rotateAnim);
        // fillAfter keeps the final frame instead of snapping back to the start state.
        animSet.setFillAfter(true);
        animSet.setDuration(160);
        animSet.setInterpolator(interpolator);
        imageView.startAnimation(animSet);
    }

    public static void displayImage(SimpleDraweeView imageView, String url, int width, int height) {
        // Returns without loading anything when the view is null, the URL is empty or either size
        // is not positive, and that includes a zero itemSize.
        if (imageView == null || StringUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return;
        }

        PipelineDraweeControllerBuilder controllerBuilder;
        // Auto-rotate applies the image's EXIF orientation, and local thumbnail previews let a
        // stored thumbnail show before the full decode finishes.
        ImageRequestBuilder imageBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true);
        // Decoding is downscaled to the requested size, so each cell's bitmap stays near the
        // cell's size rather than the full photo's.
        imageBuilder.setResizeOptions(new ResizeOptions(width, height));

        // Passing the old controller lets Fresco reuse it instead of discarding it on every bind.
        controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageBuilder.build())
                .setOldController(imageView.getController());

        imageView.setController(controllerBuilder.build());
    }

}
