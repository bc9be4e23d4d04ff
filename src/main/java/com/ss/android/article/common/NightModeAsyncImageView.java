/*
 * Image view that records the URIs it is given and applies a border color again on each night-mode
 * change. When the image policy is on, setController uses those URIs to check whether an image is
 * already downloaded. A controller is replaced by one with an empty URI unless the device is on
 * Wi-Fi, flow mode is not 2, an image is cached, or the 4G setting applies on a 4G network. Each
 * constructor calls init, which reads attributes and network state once and applies the current
 * night mode.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.TTGenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;
import com.ss.android.night.NightModeManager;

import java.util.ArrayList;

/**
 *
 * 支持夜间模式的图片视图
 */
public class NightModeAsyncImageView extends AsyncImageView implements NightModeManager.Listener {

    /**
     * Replaced on each setImageURI or setImage call; isCached reads it.
     */
    private ArrayList<Uri> mImageUris = new ArrayList<>();
    private boolean mUseImagePolicy;
    /**
     * Set only in init, so later network changes do not update it.
     */
    private boolean mLoadImage4G;

    /**
     * A resource id; 0 means no border color is applied.
     */
    private int mBorderColorId = 0;

    public NightModeAsyncImageView(Context context) {
        super(context);
        init(context, null);
    }

    public NightModeAsyncImageView(Context context, TTGenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context, null);
    }

    public NightModeAsyncImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NightModeAsyncImageView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // In edit mode AppData is not consulted and day mode is used.
        boolean isNight = isInEditMode() ? false : AppData.inst().isNightModeToggled();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NightModeAsyncImageView);
            try {
                int attrCount = attrs.getAttributeCount();
                for (int index = 0; index < attrCount; index++) {
                    // border_color is found by scanning raw attribute names. A literal color
                    // instead of a resource reference gives 0.
                    if ("border_color".equals(attrs.getAttributeName(index))) {
                        mBorderColorId = attrs.getAttributeResourceValue(index, 0);
                    }
                }
                mUseImagePolicy = a.getBoolean(R.styleable.AsyncImageView_useImagePolicy, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycled after the try, so the array is released even when reading threw.
            a.recycle();
        } else {
            // Without attributes the image policy defaults to on.
            mUseImagePolicy = true;
        }

        // Edit mode always allows loading.
        mLoadImage4G = isInEditMode() || (AppData.inst().getAbSettings().isLoadImage4G()
                && AppData.inst().getNetworkType() == NetworkUtils.NetworkType.MOBILE_4G);
        // Applies the starting theme, which sets the border color if an id was read.
        onNightModeChanged(isNight);
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        mImageUris.clear();
        // Recorded first, so the list already holds the new URI when the super call runs.
        mImageUris.add(uri);

        super.setImageURI(uri, callerContext);
    }

    @Override
    public void setImage(Image url, BaseControllerListener controllerListener) {
        mImageUris.clear();
        // Null items and empty url strings are skipped. A null image or empty list leaves the list
        // empty, so isCached returns false.
        if (url != null && !CollectionUtils.isEmpty(url.url_list)) {
            for (Image.UrlItem item : url.url_list) {
                if (item != null && !StringUtils.isEmpty(item.url)) {
                    mImageUris.add(Uri.parse(item.url));
                }
            }
        }
        super.setImage(url, controllerListener);
    }

    @Override
    public void setController(DraweeController controller) {
        // Any one true term lets the given controller through. For example, with the policy on, a
        // mobile network, flow mode 2, nothing cached and no 4G allowance, every term is false and
        // the empty-URI controller is set.
        if ((!mUseImagePolicy
                || (AppData.inst().getNetworkType() == NetworkUtils.NetworkType.WIFI
                || AppData.inst().getFlowMode() != 2 || isCached())
                || mLoadImage4G)) {
            super.setController(controller);
        } else {
            super.setController(getControllerBuilder().setOldController(getController()).setUri("").build());
        }
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        super.onNightModeChanged(isNightMode);

        // Needs both a border id and existing rounding params; the color is set on the current
        // params and written back.
        if (mBorderColorId != 0) {
            RoundingParams roundingParams = getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderColor(getContext().getResources().getColor(mBorderColorId));
                getHierarchy().setRoundingParams(roundingParams);
            }
        }
    }

    public boolean isCached() {
        // Returns true at the first downloaded URI; an empty list gives false.
        for (Uri uri : mImageUris) {
            if (FrescoUtils.isImageDownloaded(uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void disableDrawingBorder() {
        // With no rounding params, later night-mode changes find none to recolor.
        getHierarchy().setRoundingParams(null);
    }

    public void setBorderColorId(int borderColorId) {
        // Only stored here; it takes effect at the next onNightModeChanged.
        this.mBorderColorId = borderColorId;

    }
}
