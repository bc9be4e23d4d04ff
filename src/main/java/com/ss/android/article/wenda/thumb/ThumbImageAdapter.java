/*
 * Fills a ThumbGridLayout with thumbnail cells: one cell in mode 0, or up to three in mode 1.
 * setImages stores the lists and the mode, sizes the layout and calls bindItems. bindItems then
 * goes through getItemCount and bindView, which forward to getImageCount and bindThumbItem. The
 * Void argument is unused because the data is read from fields. Each cell view carries a
 * ThumbViewHolder as its tag, and binding, recycling and clicks all read it.
 */
package com.ss.android.article.wenda.thumb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.WatermarkImageView;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.article.common.utils.ImageMeasure;
import com.ss.android.image.Image;
import com.ss.android.ui.utils.ViewInflater;

import java.util.List;

public class ThumbImageAdapter extends AbstractRecycleAdapter<Void> {

    // 0: single image, 1: grid
    private int displayMode = 0;

    /**
     * Grid mode shows at most this many cells. The last cell shows how many images are left over.
     */
    private int maxVisibleCount = 3;

    public List<Image> images;

    /**
     * View tag key under which each cell stores its position as an Integer. itemClickListener
     * reads it back.
     */
    private static final int positionTagKey = R.id.tag_answer_thumb_image_position;

    private String fromPage;

    private OnThumbClickListener onThumbClickListener;

    public List<Image> originalImages;

    public ThumbImageAdapter(ViewGroup container) {
        super(container);
    }

    public void setImages(List<Image> images, List<Image> originalImages, int displayMode) {
        this.images = images;
        this.originalImages = originalImages;
        this.displayMode = displayMode;
        // A count of one covers a single image in either mode, and also mode 0 with several
        // images. In that case the layout is sized from the first image. Otherwise the item height
        // is set to -1.
        if (getImageCount(null) == 1) {
            Image image = images.get(0);
            ((ThumbGridLayout) container).setSingleSize(image.width, image.height);
            ((ThumbGridLayout) container).setSingleImageUiType(3);
        } else {
            ((ThumbGridLayout) container).setItemHeight(-1);
        }

        bindItems(null);
    }

    @Override
    protected void recycleView(View view) {
        if (view.getTag() instanceof ThumbViewHolder) {
            ThumbViewHolder holder = (ThumbViewHolder) view.getTag();
            holder.thumbImage.setImageURI("", null);
            holder.thumbImage.getHierarchy().reset();
            holder.thumbImage.clearWatermark();
        }
    }

    /**
     * An empty or null list gives 0, and mode 0 gives 1. Mode 1 gives min(3, size), so 5 images
     * give 3. Any other mode gives 0.
     */
    protected int getImageCount(Void ignored) {
        if (CollectionUtils.isEmpty(images)) {
            return 0;
        }
        if (displayMode == 0) {
            return 1;
        }
        if (displayMode == 1) {
            return Math.min(maxVisibleCount, images.size());
        }
        return 0;
    }

    @Override
    protected View createView(ViewGroup container) {
        // The returned view is the inflated view itself, so the holder is its tag.
        View convertView = ViewInflater.inflate(container, R.layout.thumb_image_item);
        ThumbViewHolder viewHolder = new ThumbViewHolder(convertView);
        convertView.setTag(viewHolder);
        return viewHolder.gridLayout;
    }

    protected void bindThumbItem(View view, int position, Void ignored) {
        ThumbViewHolder viewHolder = (ThumbViewHolder) view.getTag();
        // The watermark, image and click state are all reset on every bind, because cells are
        // reused from the pool.
        viewHolder.thumbImage.setWatermarkFlag(0);
        viewHolder.thumbImage.onNightModeChanged(AppData.getInstance().isNightModeToggled());
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        Image image = images.get(position);
        // Local images are loaded as squares sized to the grid's child width. Remote ones are
        // loaded only when some source is present.
        if (image.isLocal()) {
            int thumbSize = ((ThumbGridLayout) container).getChildWidth();
            viewHolder.thumbImage.setImageForLocal(image, thumbSize, thumbSize);
        } else if (image.local_uri != null || image.url != null || !CollectionUtils.isEmpty(image.url_list)) {
            viewHolder.thumbImage.setImage(image);
        }
        if (image.isGif()) {
            viewHolder.thumbImage.setWatermarkFlag(2);
            viewHolder.thumbImage.setWatermarkText(container.getResources().getString(R.string.gif_image_overlay));
        }
        Image originalImage = null;
        // originalImages may be null or shorter than images. originalImage then stays null and is
        // passed to the ImageMeasure checks as null.
        if (originalImages != null && originalImages.size() > position) {
            originalImage = originalImages.get(position);
        }
        // Each later setWatermarkFlag call replaces the earlier label. A horizontal long image in
        // grid mode therefore ends with that label, whatever was set before.
        if (ImageMeasure.isLongImage(originalImage)) {
            viewHolder.thumbImage.setWatermarkFlag(2);
            viewHolder.thumbImage.setWatermarkText(container.getResources().getString(R.string.large_image_overlay));
        }
        if (displayMode == 1
                && ImageMeasure.isHorizontalLongImage(originalImage)) {
            viewHolder.thumbImage.setWatermarkFlag(2);
            viewHolder.thumbImage.setWatermarkText(container.getResources()
                    .getString(R.string.horizontal_large_image_overlay));
        }
        // Example: with 5 images and 3 visible, position 2 gets number mark 2 added on top of any
        // label.
        if (displayMode == 1
                && position == maxVisibleCount - 1
                && maxVisibleCount < images.size()) {
            viewHolder.thumbImage.addWatermarkFlag(4);
            viewHolder.thumbImage.setNumberMark(images.size() - maxVisibleCount);
        }

        // Only grid cells are clickable. Mode 0 clears the listener so that a reused cell does not
        // keep an old one.
        if (displayMode == 1) {
            viewHolder.thumbImage.setTag(positionTagKey, Integer.valueOf(position));
            viewHolder.thumbImage.setOnClickListener(itemClickListener);
            viewHolder.thumbImage.setClickable(true);
        } else {
            viewHolder.thumbImage.setOnClickListener(null);
            viewHolder.thumbImage.setClickable(false);
        }
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    class ThumbViewHolder {
        View gridLayout;
        WatermarkImageView thumbImage;

        ThumbViewHolder(View gridLayout) {
            this.gridLayout = gridLayout;
            this.thumbImage = (WatermarkImageView) gridLayout.findViewById(R.id.image);
        }
    }

    /**
     * Opens the preview at the tapped position with both image lists and the page name, then
     * notifies the optional listener.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(positionTagKey);
            ThumbPreviewActivity.startActivity((ImageView) v,
                    ThumbImageAdapter.this.images,
                    ThumbImageAdapter.this.originalImages,
                    position,
                    fromPage);
            if (onThumbClickListener != null) {
                onThumbClickListener.onThumbClick(position);
            }
        }
    };

    public void setOnThumbClickListener(OnThumbClickListener onThumbClickListener) {
        this.onThumbClickListener = onThumbClickListener;
    }


    @Override
    protected int getItemCount(Void ignored) {
        return getImageCount(ignored);
    }

    @Override
    protected void bindView(View view, int position, Void ignored) {
        bindThumbItem(view, position, ignored);
    }


    public interface OnThumbClickListener {
        void onThumbClick(int position);
    }
}
