/*
 * Shows a swipeable full-screen preview of a list of image paths, lets the user select, deselect
 * or delete images, and hands the outcome back to the hosting activity. onViewCreated reads the
 * fragment arguments into the images and selectedImages lists. The pager adapter, the click
 * listeners and the page-change listener all share those lists through currentIndex. The integer
 * previewFrom picks the mode: value 2 hides the selection controls and shows a delete button with
 * an "n/total" counter, while other values show a checkbox over each page and a finish button.
 * Every way out goes through finishPreview or submitSelection, which put an "extra_images" list
 * into the result intent.
 */
package com.ss.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.media.ExtraJsonProvider;
import com.ss.android.media.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImagePreviewFragment extends Fragment {

    public static final CallbackCenter.TYPE CHANGE_BACKGROUND_TYPE = new CallbackCenter.TYPE("change_image_preview_background");

    private ImageViewTouchViewPager viewPager;
    private TextView backBtn;
    private ImageView chooserCb;
    private ImageView chooserCbAnim;
    private ImageView deleteImage;
    private TextView selectImageCount;
    private TextView finishBtn;
    private ViewGroup topToolsLayout;
    private ViewGroup bottomToolsLayout;

    /**
     * Built in onViewCreated over the same images list, so an index removed from images reaches
     * the pager once notifyDataSetChanged is called.
     */
    ImagePagerAdapter adapter;
    private String eventName;
    // Set when the pager is moved programmatically to the start index, so that move logs no flip event
    private boolean skipPageEvent = false;
    /**
     * Index into images of the page on screen; readArguments sets it and onPageSelected keeps it
     * current.
     */
    private int currentIndex = 0;
    /**
     * The limit is checked only in multi-select mode; readArguments uses the same default of 9
     * when the argument is absent.
     */
    private int maxImageCount = 9;
    /**
     * Mode read from "preview_from", 0 when absent; 1 and 2 change what finishing returns, and 2
     * turns the screen into a delete-only view.
     */
    private int previewFrom = 0;
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selectedImages = new ArrayList<>();
    private boolean multiSelect = true;
    /**
     * Sent with the delete event; replaced by the activity's JSON when the activity implements
     * ExtraJsonProvider.
     */
    private JSONObject extraJson = new JSONObject();

    /**
     * Only finds views and attaches listeners; the lists and mode are filled later in
     * onViewCreated, so the listeners read those fields at click time, not here.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_image_preview_fragment, container, false);
        viewPager = (ImageViewTouchViewPager) view.findViewById(R.id.image_vp);
        backBtn = (TextView) view.findViewById(R.id.back_btn);
        chooserCb = (ImageView) view.findViewById(R.id.chooser_cb);
        chooserCbAnim = (ImageView) view.findViewById(R.id.chooser_cb_anim);
        selectImageCount = (TextView) view.findViewById(R.id.select_image_count);
        deleteImage = (ImageView) view.findViewById(R.id.delete_image);
        finishBtn = (TextView) view.findViewById(R.id.finish_btn);
        topToolsLayout = (ViewGroup) view.findViewById(R.id.top_tools_layout);
        bottomToolsLayout = (ViewGroup) view.findViewById(R.id.bottom_tools_layout);
        bindListeners();
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        readArguments();

        adapter = new ImagePagerAdapter(images);
        adapter.shouldCachePage(true);
        // Page caching is switched off in mode 2, the only mode where pages can be removed.
        if (previewFrom == 2) {
            adapter.shouldCachePage(false);
        }

        // Tapping a page toggles the toolbars: when isToolsVisible reports them shown they are
        // hidden, otherwise shown; in mode 2 the bottom bar is left hidden.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                boolean isAtFront = isToolsVisible();
                UIUtils.setViewVisibility(topToolsLayout, isAtFront ? View.GONE : View.VISIBLE);
                if (previewFrom != 2) {
                    UIUtils.setViewVisibility(bottomToolsLayout, isAtFront ? View.GONE : View.VISIBLE);
                }
            }
        });
        viewPager.setAdapter(adapter);

        // Only a nonzero start index moves the pager off its first page, so only then is the flag
        // raised to swallow the page-selected callback from this setup move.
        if (currentIndex > 0) {
            skipPageEvent = true;
        }

        viewPager.setCurrentItem(currentIndex);

        // The finish label carries the count only in multi-select mode with something selected,
        // e.g. three selected gives finish_num formatted with 3.
        if (multiSelect && !selectedImages.isEmpty()) {
            finishBtn.setText(getResources().getString(R.string.finish_num,
                selectedImages.size()));
        } else {
            finishBtn.setText(getResources().getString(R.string.finish));
        }

        if (previewFrom == 2) {
            UIUtils.setViewVisibility(bottomToolsLayout, View.GONE);
            UIUtils.setViewVisibility(chooserCb, View.GONE);
            UIUtils.setViewVisibility(chooserCbAnim, View.GONE);
            UIUtils.setViewVisibility(deleteImage, View.VISIBLE);
            UIUtils.setViewVisibility(selectImageCount, View.VISIBLE);
            // The counter total is the size of selectedImages, not images; a start index of 1 with
            // four selected shows "2/4".
            selectImageCount.setText((currentIndex + 1) + "/" + selectedImages.size());
        } else {
            UIUtils.setViewVisibility(bottomToolsLayout, View.VISIBLE);
            UIUtils.setViewVisibility(chooserCb, View.VISIBLE);
            // The checkmark overlay starts visible only if the starting image is already in the
            // selection.
            UIUtils.setViewVisibility(chooserCbAnim, selectedImages
                .contains(images.get(currentIndex)) ? View.VISIBLE : View.GONE);
            UIUtils.setViewVisibility(deleteImage, View.GONE);
            UIUtils.setViewVisibility(selectImageCount, View.GONE);
        }
    }

    /**
     * With no arguments every field keeps its default, leaving both lists empty.
     */
    private void readArguments() {
        Bundle data = getArguments();
        if (data == null) {
            return;
        }

        if (getActivity() instanceof ExtraJsonProvider) {
            extraJson = ((ExtraJsonProvider) getActivity()).getExtraJson();
        }

        previewFrom = data.getInt("preview_from");
        currentIndex = data.getInt("extra_index", 0);
        // Negative indices are clamped to 0; indices past the end are not clamped.
        currentIndex = currentIndex >= 0 ? currentIndex : 0;
        maxImageCount = data.getInt("max_image_count", 9);
        eventName = data.getString("event_name");
        multiSelect = data.getBoolean("media_multi_select", true);

        ArrayList<String> selectedList = data.getStringArrayList("selected_images");
        // The preset selection replaces the current one only when a non-empty list was passed.
        if (!CollectionUtils.isEmpty(selectedList)) {
            selectedImages.clear();
            selectedImages.addAll(selectedList);
        }
        ArrayList<String> allList = data.getStringArrayList("images_list");
        images.clear();
        // Without "images_list" the pages fall back to the selected images, so the preview shows
        // exactly the selection.
        if (!CollectionUtils.isEmpty(allList)) {
            images.addAll(allList);
        } else {
            images.addAll(selectedList);
        }
    }

    /**
     * In mode 2 the back button leaves through finishPreview with RESULT_OK and the selection left
     * after any deletions; in other modes it goes through submitSelection.
     */
    private void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (previewFrom == 2) {
                    finishPreview(backBtn.getId());
                } else {
                    submitSelection();
                }
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int originIndex = currentIndex;
                MobClickCombiner.onEvent(getActivity(), eventName, "post_photo_preview_delete", 0L, 0L, extraJson);

                // Deleting the last remaining image empties the selection and leaves at once;
                // because the clicked view is not the finish button, finishPreview adds nothing
                // back and returns an empty list.
                if (currentIndex == 0 && selectedImages.size() == 1) {
                    selectedImages.clear();
                    finishPreview(deleteImage.getId());
                    return;
                }

                // Deleting the last page removes that index from both lists and steps the pager
                // back one, e.g. index 3 of 4 moves to page 2; removing by the same index in both
                // lists relies on them being in the same order.
                if (currentIndex == selectedImages.size() - 1) {
                    selectedImages.remove(currentIndex);
                    images.remove(currentIndex);
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(originIndex - 1);
                } else if (currentIndex >= 0 && currentIndex < selectedImages.size() - 1) {
                    selectedImages.remove(currentIndex);
                    images.remove(currentIndex);
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(originIndex);
                }

                // currentIndex here is whatever onPageSelected last stored after the pager move
                // above.
                selectImageCount.setText((currentIndex + 1) + "/" + selectedImages.size());
            }
        });

        // Toggles the current image: a selected image is removed and its overlay hidden; in
        // multi-select mode at the limit a toast shows the limit and nothing changes.
        chooserCb.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String imageUrl = images.get(currentIndex);
                if (selectedImages.contains(imageUrl)) {
                    selectedImages.remove(imageUrl);
                    UIUtils.clearAnimation(chooserCbAnim);
                    UIUtils.setViewVisibility(chooserCbAnim, View.GONE);
                } else if (multiSelect && selectedImages.size() == maxImageCount) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.most_select), maxImageCount), Toast.LENGTH_SHORT).show();
                } else {
                    // Single-select mode drops the previous choice first, so the selection never
                    // holds more than one image.
                    if (!multiSelect) {
                        selectedImages.clear();
                    }
                    selectedImages.add(imageUrl);
                    UIUtils.setViewVisibility(chooserCbAnim, View.VISIBLE);
                    playChooseAnimation(chooserCbAnim);
                }

                // Same label rule as in onViewCreated, recomputed after every toggle.
                if (multiSelect && !selectedImages.isEmpty()) {
                    finishBtn.setText(getResources().getString(R.string.finish_num,
                        selectedImages.size()));
                } else {
                    finishBtn.setText(getResources().getString(R.string.finish));
                }
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finishPreview(finishBtn.getId());
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // When the setup move is skipped, currentIndex already equals the target page from
            // readArguments. The cache clear and the flag reset run on every selection, so only
            // the first callback after setup is suppressed.
            @Override public void onPageSelected(int position) {
                if (!skipPageEvent) {
                    // This local shadows the field and stays null when the activity is not an
                    // ExtraJsonProvider.
                    JSONObject extraJson = null;
                    if (getActivity() instanceof ExtraJsonProvider) {
                        extraJson = ((ExtraJsonProvider) getActivity()).getExtraJson();
                    }

                    MobClickCombiner.onEvent(getActivity(), eventName, "flip", 0L, 0L, extraJson);
                    currentIndex = position;
                    UIUtils.setText(selectImageCount, (currentIndex + 1) + "/" + selectedImages.size());

                    // The overlay is synced only outside mode 2, the modes where the checkbox is
                    // shown.
                    if (previewFrom != 2){
                        UIUtils.setViewVisibility(chooserCbAnim, selectedImages.contains(images.get(currentIndex))
                            ? View.VISIBLE : View.GONE);
                    }
                }
                adapter.clearCacheView();
                skipPageEvent = false;
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Plays the checkmark pop: the view grows from zero size while turning from 260 to 360 degrees
     * around its centre over 160 ms. Both parts share the interpolator because the set is created
     * with true, and any running animation is cleared first so repeated taps restart it.
     */
    private void playChooseAnimation(ImageView view) {
        Interpolator interpolator = PathInterpolatorCompat.create(0.14f, 1f, 0.34f, 1f);
        UIUtils.clearAnimation(view);
        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0, 1,
                0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnimation = new RotateAnimation(
                260, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);
        set.setDuration(160);
        set.setInterpolator(interpolator);
        view.startAnimation(set);
    }

    /**
     * In mode 2 only the top bar counts, since the bottom bar stays hidden there; views not yet
     * inflated count as not visible.
     */
    public boolean isToolsVisible() {
        if (previewFrom == 2) {
            return topToolsLayout != null
                && topToolsLayout.getVisibility() == View.VISIBLE;
        } else {
            return topToolsLayout != null
                && bottomToolsLayout != null
                && topToolsLayout.getVisibility() == View.VISIBLE
                && bottomToolsLayout.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Mode 1 always returns an empty list; mode 2 finishes with RESULT_OK and other modes with
     * RESULT_CANCELED. When the host is not ImagePreviewActivity this method neither sets a result
     * nor finishes.
     */
    public void submitSelection() {
        ArrayList<String> selectedList = new ArrayList<>();
        if (previewFrom != 1) {
            selectedList.addAll(selectedImages);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_images", selectedList);
        if (getActivity() instanceof ImagePreviewActivity) {
            if (previewFrom == 2) {
                ((ImagePreviewActivity) getActivity()).finishWithResult(Activity.RESULT_OK, intent);
            } else {
                ((ImagePreviewActivity) getActivity()).finishWithResult(Activity.RESULT_CANCELED, intent);
            }
        }
    }

    /**
     * When the finish button is pressed with nothing selected, the current image is selected
     * first, so that path always returns at least one image.
     */
    public void finishPreview(int viewId) {
        String currentImage = images.get(currentIndex);
        if (selectedImages.size() == 0 && viewId == finishBtn.getId()) {
            selectedImages.add(currentImage);
        }

        if (selectedImages != null) {
            ArrayList<String> selectedList = new ArrayList<>();

            // Mode 1 returns the selection followed by every page, e.g. selected [b] and images
            // [a, b] gives [b, a, b].
            if (previewFrom == 1) {
                selectedList.addAll(selectedImages);
                selectedList.addAll(images);
            } else {
                selectedList.addAll(selectedImages);
                // In mode 0 an empty selection falls back to the image on screen.
                if (previewFrom == 0 && selectedList.size() <= 0) {
                    selectedList.add(images.get(currentIndex));
                }
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("extra_images", selectedList);
            if (getActivity() instanceof ImagePreviewActivity) {
                ((ImagePreviewActivity) getActivity()).finishWithResult(Activity.RESULT_OK, intent);
                return;
            }
        }
        // Reached only when the host is not ImagePreviewActivity; the activity finishes without a
        // result being set here.
        getActivity().finish();
    }
}
