/*
 * Shows an avatar through Fresco. An AvatarInfo holds the placeholder, decode size, circle or
 * corner shape and border, and applyAvatarInfo turns it into drawee hierarchy settings.
 * reloadImage builds the request, sized from AvatarInfo or from the view. On a restricted network
 * it limits the request to the disk cache and adds the image manager's local file as a fallback
 * source. Night-mode changes swap a color filter and resolve the placeholder and border color
 * again. The stroke setters only edit the stored AvatarInfo, so their effect appears after the
 * next applyAvatarInfo call or load.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.UiUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.night.NightModeManager;

import java.io.File;

public class AvatarView extends AsyncImageView implements NightModeManager.Listener {
    /**
     * Mutable display settings. setAvatarInfo keeps the reference it is given, so later edits
     * through the stroke setters change what this view applies next.
     */
    public static class AvatarInfo {
        @DrawableRes
        public int placeholderRes = 0;
        /**
         * Decode size in pixels for both sides; 0 or less makes reloadImage fall back to the
         * view's measured size.
         */
        public int size = 0;
        public int cornerRadius = 0;
        public int strokeWidth = 0;
        @ColorRes
        public int strokeColor = 0;
        public boolean circle = true;

        private AvatarInfo() {
        }

        private AvatarInfo(int placeholder, int size, int radius, int strokeWidth, int strokeColor, boolean circle) {
            this.placeholderRes = placeholder;
            this.cornerRadius = radius;
            this.size = size;

            this.strokeWidth = strokeWidth;
            this.strokeColor = strokeColor;

            this.circle = circle;
        }

        public static AvatarInfo create(int placeholderRes, int size, int strokeWidth, int strokeColor) {
            // Builds a square-cornered avatar: radius 0 and not a circle, so applyAvatarInfo ends
            // up with a corner radius of 0.
            return new AvatarInfo(placeholderRes, size, 0, strokeWidth, strokeColor, false);
        }

        public static AvatarInfo createCircle(int placeholderRes, int size, int strokeWidth, int strokeColor) {
            // Same as create() but drawn as a circle; the radius is fixed at 0 here as well.
            return new AvatarInfo(placeholderRes, size, 0, strokeWidth, strokeColor, true);
        }
    }

    /**
     * Does nothing when no AvatarInfo is set and does not redraw; call applyAvatarInfo afterwards
     * to see the change.
     */
    public void setStrokeWidth(int width) {
        if (avatarInfo != null) {
            avatarInfo.strokeWidth = width;
        }
    }

    public void setStrokeColor(@ColorRes int color) {
        if (avatarInfo != null) {
            avatarInfo.strokeColor = color;
        }
    }

    /**
     * Both getters return 0 when no AvatarInfo is set, which is the same as an unset field.
     */
    public int getStrokeWidth() {
        if (avatarInfo != null) {
            return avatarInfo.strokeWidth;
        }
        return 0;
    }

    @ColorRes
    public int getStrokeColor() {
        if (avatarInfo != null) {
            return avatarInfo.strokeColor;
        }
        return 0;
    }

    /**
     * Builds new RoundingParams on every call, so shape settings from an earlier AvatarInfo don't
     * carry over; the circle flag takes precedence over cornerRadius.
     */
    public void applyAvatarInfo() {
        if (avatarInfo == null) {
            return;
        }

        if (avatarInfo.placeholderRes != 0) {
            final Drawable placeholder = ViewUtils.getDrawable(getResources(), avatarInfo.placeholderRes);
            getHierarchy().setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
        }

        RoundingParams roundingParams;
        if (avatarInfo.circle) {
            roundingParams = RoundingParams.asCircle();
        } else if (avatarInfo.cornerRadius > 0) {
            roundingParams = RoundingParams.fromCornersRadius(avatarInfo.cornerRadius);
        } else {
            roundingParams = RoundingParams.fromCornersRadius(0);
        }

        if (avatarInfo.strokeWidth > 0) {
            // Sets the radius from cornerRadius again, which is 0 for instances made by either
            // factory method.
            roundingParams.setCornersRadius(avatarInfo.cornerRadius);
            roundingParams.setBorderWidth(avatarInfo.strokeWidth);
            roundingParams.setBorderColor(getResources().getColor(avatarInfo.strokeColor));
        } else {
            // A width of 0 removes the border, and strokeColor is not read in that case.
            roundingParams.setBorderWidth(0);
        }

        getHierarchy().setRoundingParams(roundingParams);
        invalidate();
    }

    private AvatarInfo avatarInfo;

    /**
     * Stores the reference and applies it at once; passing null leaves the current hierarchy
     * settings unchanged, because applyAvatarInfo returns early.
     */
    public void setAvatarInfo(AvatarInfo avatarInfo) {
        this.avatarInfo = avatarInfo;
        applyAvatarInfo();
    }

    /**
     * Loads without evicting anything from cache; see reloadImage.
     */
    public void loadImage(String source) {
        reloadImage(source, false);
    }

    /**
     * True when the device is offline, on Wi-Fi, has a flowMode other than 2, or is on 4G with the
     * 4G setting on. It is false only on other mobile connections while flowMode is 2.
     */
    private boolean canLoadFullImage() {
        NetworkUtils.NetworkType networkType = AppData.getInstance().getNetworkType();
        int flowMode = AppData.getInstance().getFlowMode();
        boolean loadImage4G = AppData.getInstance().getAbSettings().isLoadImage4G() &&
                networkType == NetworkUtils.NetworkType.MOBILE_4G;
        return networkType == NetworkUtils.NetworkType.NONE || //离线
                networkType == NetworkUtils.NetworkType.WIFI || //WIFI
                flowMode != 2 || loadImage4G; //流量模式
    }

    /**
     * A null source resets the hierarchy and leaves the controller unchanged. With force, Fresco's
     * cached copies and the image manager's file are removed first, so the image is not served
     * from them.
     */
    public void reloadImage(String source, boolean force) {
        if (source == null) {
            getHierarchy().reset();
        } else {
            if (force) {
                getHierarchy().reset();
                Fresco.getImagePipeline().evictFromCache(Uri.parse(source));

                String path = getCachedImagePath(source);
                if (path != null) {
                    // Any exception while deleting the file is swallowed, so the load below still
                    // runs.
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(source));

            // Decode size comes from AvatarInfo first, otherwise from the smaller side of a
            // laid-out view (120x96 gives 96x96). Before layout both sides are 0, and no resize is
            // set.
            if (avatarInfo != null && avatarInfo.size > 0) {
                builder.setResizeOptions(new ResizeOptions(avatarInfo.size, avatarInfo.size));
            } else if (getWidth() > 0 && getHeight() > 0) {
                int size = Math.min(getHeight(), getWidth());
                builder.setResizeOptions(new ResizeOptions(size, size));
            }

            applyAvatarInfo();

            // These images are stored in, and looked up from, Fresco's small-image disk cache.
            builder.setCacheChoice(ImageRequest.CacheChoice.SMALL);

            // Passing the old controller lets Fresco reuse it instead of building a new one for
            // every load.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(getController());

            // On a restricted network the request may not go past the disk cache, so no download
            // happens. If the image manager has a local file, that file is added as a second
            // source.
            if (!canLoadFullImage()) {
                builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
                String path = getCachedImagePath(source);
                if (!StringUtils.isEmpty(path)) {
                    ImageRequestBuilder localFileBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)));

                    // Fresco shows the first request in this array that can supply an image: the
                    // disk-cache hit, otherwise the local file.
                    setController(controllerBuilder.setFirstAvailableImageRequests(new ImageRequest[] {
                            builder.build(), localFileBuilder.build()
                    }).build());
                    return;
                }
            }
            // Also reached on a restricted network when no local file exists; the request is then
            // still limited to the disk cache.
            setController(controllerBuilder.setImageRequest(builder.build())
                    .build());
        }
    }

    @Override
    public void onNightModeChanged(boolean mode) {
        // Night mode tints the loaded image with the night filter, and day mode removes it. The
        // placeholder and border color are then resolved again from their resource ids. The
        // existing rounding params are edited in place, so shape and border width stay the same.
        if (mode) {
            getHierarchy().setActualImageColorFilter(UiUtils.getNightColorFilter());
        } else {
            getHierarchy().setActualImageColorFilter(null);
        }

        if (avatarInfo != null) {
            if (avatarInfo.placeholderRes != 0) {
                final Drawable placeholder = ViewUtils.getDrawable(getResources(), avatarInfo.placeholderRes);
                getHierarchy().setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
            }

            if (avatarInfo.strokeWidth > 0) {
                RoundingParams roundingParams = getHierarchy().getRoundingParams();
                // When the hierarchy has no rounding params, fresh ones are created, and these
                // carry only the border color.
                if (roundingParams == null) {
                    roundingParams = new RoundingParams();
                }
                roundingParams.setBorderColor(getResources().getColor(avatarInfo.strokeColor));

                getHierarchy().setRoundingParams(roundingParams);
                invalidate();
            }
        }
    }

    /**
     * Prefers the image manager's main path over its internal one, and returns null when neither
     * is an existing regular file.
     */
    String getCachedImagePath(String source) {
        String path = imageManager.getImagePath(source);
        String internalPath = imageManager.getInternalImagePath(source);
        if (new File(path).isFile()) {
            return path;
        } else if (new File(internalPath).isFile()) {
            return internalPath;
        } else {
            return null;
        }
    }
    /**
     * Assigned only by the two-argument constructor.
     */
    private BaseImageManager imageManager;

    protected AvatarView() {
        super(null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept because getCachedImagePath reads from it during forced and restricted loads.
        imageManager = BaseImageManager.getInstance(context);
    }
}
