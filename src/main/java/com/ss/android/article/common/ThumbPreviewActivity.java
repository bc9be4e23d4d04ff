/*
 * Full-screen image pager, started through the static startActivity overloads, which pack the
 * images, start index, event name and log extra into the intent. onCreate reads the list back and
 * closes at once if it is missing or empty. It clamps the index and builds the views in code: a
 * black FrameLayout, a ViewPager filling it, and a caption pinned bottom center. The adapter
 * creates one fitted image view per page and removes it when the pager drops it. The page listener
 * and the first direct call both go through showIndex, so the caption follows the page.
 */
package com.ss.android.article.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows images full screen, one page each, with "index/count" below. A tap closes it.
 */
public class ThumbPreviewActivity extends Activity {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_EVENT = "event_name";
    private static final String EXTRA_LOG_EXTRA = "log_extra";

    private List<Image> mImages;
    private TextView mIndexView;

    public static void startActivity(Context context, Image image) {
        startActivity(context, Collections.singletonList(image), 0);
    }

    public static void startActivity(Context context, List<Image> images, int index) {
        startActivity(context, images, index, null, null);
    }

    public static void startActivity(Context context, List<Image> images, int index, String eventName, String logExtra) {
        // With no context or nothing to show, this returns quietly and no screen opens.
        if (context == null || images == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ThumbPreviewActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied whatever its kind,
        // including the singleton list from the one-image overload.
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, new ArrayList<>(images));
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_EVENT, eventName);
        intent.putExtra(EXTRA_LOG_EXTRA, logExtra);
        // Starting from a non-Activity context, such as the application, needs NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opened from a thumbnail: the original images are shown when there are as many as thumbnails.
     */
    public static void startActivity(ImageView thumbView, List<Image> images, List<Image> originalImages, int index,
                                     String fromPage) {
        if (thumbView == null) {
            return;
        }
        // Originals are used only when both lists exist and have equal sizes, so the index means
        // the same image in either list. With 3 thumbnails and 2 originals, the thumbnails are
        // shown.
        List<Image> shown = originalImages != null && images != null && originalImages.size() == images.size()
                ? originalImages : images;
        // fromPage is passed on as the event name.
        startActivity(thumbView.getContext(), shown, index, fromPage, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImages = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (mImages == null || mImages.isEmpty()) {
            finish();
            return;
        }
        // Clamps the index to 0 through size - 1. With 4 images, 7 opens the last page and -2 the
        // first.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), mImages.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndexView = new TextView(this);
        mIndexView.setTextColor(Color.WHITE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mIndexView.setPadding(padding, padding, padding, padding);
        root.addView(mIndexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // mImages is non-empty here, because onCreate returned before setting the adapter
                // otherwise.
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the view itself, because instantiateItem returns the view it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AsyncImageView imageView = new AsyncImageView(container.getContext());
                // FIT_CENTER keeps the whole image visible at its aspect ratio, with black bars
                // from the root background.
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                imageView.setImage(mImages.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Passing false jumps without animation. When the index is 0 the pager does not change
        // page, so onPageSelected would not fire. The direct showIndex call below sets the caption
        // in that case.
        pager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shows the position counting from 1: position 0 of 5 images reads "1/5".
        mIndexView.setText((position + 1) + "/" + mImages.size());
    }
}
