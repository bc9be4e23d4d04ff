/*
 * Fills a ThumbGridLayout with thumbnail views for an answer's thumb_image_list. It reuses the
 * layout's existing children, creates any extra ones, and moves surplus children into a recycle
 * pool stored on the activity's list view, so every adapter bound under that list shares one pool.
 * The pool is looked up or created on the first bind that reaches image binding. poolId is learned
 * from the first item view this adapter creates, and views enter or leave the pool only after
 * that. recycle clears the images but keeps the children attached, and the next bind rebinds them.
 */
package com.ss.android.wenda.list.a;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.ui.WatermarkImageView;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.image.Image;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.ui.tools.ViewTagHelper;
import com.ss.android.ui.tools.ViewTagMap;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;

public class ThumbGridAdapter {

    private ThumbGridLayout gridLayout;
    private int poolId;
    /**
     * This pool is shared with other adapters through the list view's tag, so views put here can
     * be taken by any of them.
     */
    private ViewTagMap<View> viewCache;

    public void bind(ThumbGridLayout thumbLayout, Answer answer) {
        gridLayout = thumbLayout;
        if (gridLayout == null || answer == null) {
            return;
        }

        if (CollectionUtils.isEmpty(answer.thumb_image_list)) {
            UIUtils.setViewVisibility(gridLayout, View.GONE);
            return;
        }

        // With fewer than three images, the grid is sized as a single image from the first image's
        // dimensions. Otherwise the item height is 0.654 of the child width, so a child width of
        // 300 gives 196.
        if (answer.thumb_image_list.size() < 3) {
            Image image = answer.thumb_image_list.get(0);
            gridLayout.setSingleImageUiType(2);
            gridLayout.setSingleSize(image.width, image.height);
        } else {
            gridLayout.setItemHeight((int) (gridLayout.getChildWidth() * 0.654f));
        }

        ensureViewCache();
        int imageCount = getImageCount(answer);
        if (imageCount == 2) {
            //2张图展示为单图
            imageCount = 1;
        }
        int i;
        for (i = 0; i < imageCount; i++) {
            View child;
            if (i < gridLayout.getChildCount()) {
                child = gridLayout.getChildAt(i);
            } else {
                child = obtainItemView(gridLayout);
                gridLayout.addView(child);
            }
            bindThumbImage(child, i, answer);
        }

        // i is not advanced because removeView shifts the next child into index i. The loop ends
        // when the child count falls to imageCount. For example, 4 children and 1 image means the
        // child at index 1 is removed three times.
        while (i < gridLayout.getChildCount()) {
            View child = gridLayout.getChildAt(i);
            gridLayout.removeView(child);
            // Until poolId is known, removed views are dropped instead of pooled.
            if (poolId != 0) {
                viewCache.put(poolId, child);
            }
        }

        UIUtils.setViewVisibility(gridLayout, View.VISIBLE);
    }

    private void ensureViewCache() {
        if (viewCache != null) {
            return;
        }

        // The pool lives on the view with id list in the grid's activity. If none exists yet, a
        // new one is created and attached there.
        View listView = findListView();
        viewCache = ViewTagHelper.getRecyclePool(listView);
        if (viewCache == null) {
            viewCache = new ViewTagMap<View>();
            ViewTagHelper.setRecyclePool(listView, viewCache);
        }
    }

    protected View findListView() {
        return ViewUtils.getActivity(gridLayout).findViewById(R.id.list);
    }

    /**
     * The first call always inflates a view and records its recycle key as poolId. Later calls
     * take a view from the pool and inflate a new one only when the pool has none.
     */
    protected final View obtainItemView(ViewGroup parent) {
        View v;
        if (poolId == 0) {
            v = createItemView(parent);
            poolId = ViewTagHelper.getRecycleKey(v);
        } else {
            v = viewCache.get(poolId);
            if (v == null) {
                v = createItemView(parent);
            }
        }
        return v;
    }

    public void recycle() {
        if (gridLayout == null) {
            return;
        }

        // Children stay in the layout. Only their image content is cleared and released.
        int n = gridLayout.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = gridLayout.getChildAt(i);
            if (child.getTag() instanceof ThumbHolder) {
                ThumbHolder holder = (ThumbHolder) child.getTag();
                holder.imageView.setImageURI("", null);
                ViewUtils.recycleImage(holder.imageView);
            }
        }
    }

    protected int getImageCount(Answer answer) {
        return CollectionUtils.isEmpty(answer.thumb_image_list) ? 0 : answer.thumb_image_list.size();
    }

    protected View createItemView(ViewGroup parent) {
        View v = ViewInflater.inflate(parent, R.layout.thumb_image_item);
        ThumbHolder holder = new ThumbHolder(v);
        v.setTag(holder);
        return holder.itemView;
    }

    /**
     * The watermark is reset first so that a reused view which last showed a GIF label does not
     * keep it. Local images are decoded to a square of the child width.
     */
    protected void bindThumbImage(View v, int pos, Answer answer) {
        ThumbHolder holder = (ThumbHolder) v.getTag();
        holder.imageView.setWatermarkFlag(0);
        Image image = answer.thumb_image_list.get(pos);
        if (image.isLocal()) {
            int childWidth = gridLayout.getChildWidth();
            holder.imageView.setImageForLocal(image, childWidth, childWidth);
        } else {
            holder.imageView.setImage(image);
        }

        if (image.isGif()) {
            holder.imageView.setWatermarkFlag(2);
            holder.imageView.setWatermarkText(
                    gridLayout.getContext().getString(R.string.gif_image_overlay));
        }
    }

    /**
     * Stored as the item view's tag by createItemView. bindThumbImage and recycle read it back
     * from there.
     */
    class ThumbHolder {
        View itemView;
        WatermarkImageView imageView;

        ThumbHolder(View v) {
            itemView = v;
            imageView = v.findViewById(R.id.image);
        }
    }
}
