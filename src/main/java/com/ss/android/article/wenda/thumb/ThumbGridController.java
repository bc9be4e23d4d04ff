/*
 * Shows image thumbnails in a grid layout that is inflated from a view stub on demand, through one
 * ThumbImageAdapter that is reused. showThumbs hides the grid for an empty list and otherwise
 * rebinds it in grid mode. hide resets the bound cells and hides the grid.
 */
package com.ss.android.article.wenda.thumb;

import android.view.View;
import android.view.ViewStub;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.image.Image;

import java.util.List;

public class ThumbGridController {

    private ThumbGridLayout gridLayout;
    private ThumbImageAdapter gridAdapter;

    public void showThumbs(ViewStub vsThumbs,
                           List<Image> images,
                           List<Image> originalImages,
                           ThumbImageAdapter.OnThumbClickListener onThumbClickListener,
                           String fromPage) {
        // The stub is inflated only on the first call. Later calls reuse the stored layout and
        // ignore vsThumbs.
        if (gridLayout == null) {
            gridLayout = (ThumbGridLayout) vsThumbs.inflate();
            if (gridLayout == null) {
                return;
            }
        }
        if (CollectionUtils.isEmpty(images)) {
            UIUtils.setViewVisibility(gridLayout, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(gridLayout, View.VISIBLE);
        // The adapter is created once, so the page and listener below replace the previous ones on
        // every call.
        if (gridAdapter == null) {
            gridAdapter = new ThumbImageAdapter(gridLayout);
        }
        gridAdapter.setFromPage(fromPage);
        gridAdapter.setOnThumbClickListener(onThumbClickListener);
        // grid display mode
        gridAdapter.setImages(images, originalImages, 1);
    }

    public void hide() {
        if (gridAdapter != null) {
            gridAdapter.recycleAllViews();
        }
        UIUtils.setViewVisibility(gridLayout, View.GONE);
    }
}
