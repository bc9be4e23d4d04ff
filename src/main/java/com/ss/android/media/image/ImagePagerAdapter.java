/*
 * Displays a list of image path strings in a ViewPager, with one SimpleDraweeView per page.
 * instantiateItem takes a view from the reuse stack when caching is on, or builds a new one. It
 * then binds the click listener and image and adds the view to the container. destroyItem removes
 * the view and, while caching is on, pushes it back for the next instantiateItem. The page key is
 * the view itself.
 */
package com.ss.android.media.image;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;
import java.util.Stack;

/**
 * One page per local image path, shown fit-centred. Pages taken off the pager are kept for reuse
 * while caching is on; a tap on a page goes to the click listener.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<String> images;
    /**
     * These are views taken off the pager by destroyItem, reused last-in first-out by
     * instantiateItem. The stack is only filled while cachePage is true.
     */
    private final Stack<SimpleDraweeView> cachedViews = new Stack<>();
    private boolean cachePage = true;
    private View.OnClickListener onClickListener;

    public ImagePagerAdapter(List<String> images) {
        this.images = images;
    }

    /**
     * Turning caching off also drops the views already stacked, so none of them is reused later.
     * Turning it on leaves the stack as it is.
     */
    public void shouldCachePage(boolean cachePage) {
        this.cachePage = cachePage;
        if (!cachePage) {
            cachedViews.clear();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void clearCacheView() {
        cachedViews.clear();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused view keeps the fit-centre scale type it was built with, so only a newly built
        // view sets it.
        SimpleDraweeView view = cachePage && !cachedViews.isEmpty() ? cachedViews.pop() : null;
        if (view == null) {
            view = new SimpleDraweeView(container.getContext());
            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        // The listener is set on every bind, so a reused view picks up any listener set since it
        // was last shown, null included.
        view.setOnClickListener(onClickListener);
        String path = images.get(position);
        // A path starting with "/" is a local file and becomes a file URI, e.g. /sdcard/a.jpg. Any
        // other string is parsed as a URI as it stands.
        view.setImageURI(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SimpleDraweeView view = (SimpleDraweeView) object;
        container.removeView(view);
        if (cachePage) {
            cachedViews.push(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the whole check.
        return view == object;
    }

    /**
     * Pages are rebuilt after a change, so a deleted image's page does not stay.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
