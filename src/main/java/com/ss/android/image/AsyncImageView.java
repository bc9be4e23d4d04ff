/*
 * Fresco drawee view that turns an Image into an ordered list of requests and lets Fresco show the
 * first one that can be fetched. setImage collects local_uri, then each url_list entry, then url,
 * dropping empty and repeated strings. If nothing remains it clears the view; otherwise it
 * installs a new controller built from the old one, with animations autoplaying only for GIF-typed
 * images. The other methods adjust placeholder, scale type and a night-mode colour filter on the
 * existing hierarchy.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fresco view that loads an url or an Image: a local image from its local_uri, a remote one
 * from the first of its urls that loads.
 */
public class AsyncImageView extends SimpleDraweeView {
    private static final int NIGHT_MASK = 0x7f000000;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The drawable shown until an image has loaded, or when there is none.
     */
    public void setPlaceHolderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * An empty or null url clears the view instead of parsing an empty Uri.
     */
    public void setUrl(String url) {
        setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url), null);
    }

    public void setImage(Image image) {
        setImage(image, null);
    }

    public void setImage(Image image, BaseControllerListener controllerListener) {
        setImage(image, controllerListener, null);
    }

    /**
     * Example: empty local_uri, url_list [a, null, b] and url a give requests a, b. The null item
     * and the repeated a are dropped.
     */
    protected void setImage(Image image, BaseControllerListener controllerListener, ResizeOptions resizeOptions) {
        List<ImageRequest> requests = new ArrayList<>();
        if (image != null) {
            if (!TextUtils.isEmpty(image.local_uri)) {
                addRequest(requests, image.local_uri, resizeOptions);
            }
            if (image.url_list != null) {
                for (Image.UrlItem item : image.url_list) {
                    if (item != null) {
                        addRequest(requests, item.url, resizeOptions);
                    }
                }
            }
            // url is added last, so it is tried only after every url_list entry.
            addRequest(requests, image.url, resizeOptions);
        }
        if (requests.isEmpty()) {
            // Returning here also covers a null image, because image is only dereferenced below,
            // where a non-empty list proves it is set.
            setImageURI((Uri) null, null);
            return;
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setFirstAvailableImageRequests(requests.toArray(new ImageRequest[requests.size()]))
                .setAutoPlayAnimations(image.isGif())
                .setControllerListener(controllerListener)
                .build());
    }

    /**
     * Duplicates are found by comparing the raw string with each request's source Uri string, so
     * the same address spelled differently is kept as a separate request.
     */
    private static void addRequest(List<ImageRequest> requests, String url, ResizeOptions resizeOptions) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        for (ImageRequest request : requests) {
            if (url.equals(request.getSourceUri().toString())) {
                return;
            }
        }
        requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(resizeOptions)
                .build());
    }

    /**
     * In night mode the picture is drawn under a dark mask.
     */
    public void onNightModeChanged(boolean isNightMode) {
        // SRC_ATOP paints the mask colour only where the picture has pixels, leaving transparent
        // areas clear. Passing null removes the filter.
        getHierarchy().setActualImageColorFilter(isNightMode
                ? new PorterDuffColorFilter(NIGHT_MASK, PorterDuff.Mode.SRC_ATOP) : null);
    }
}
