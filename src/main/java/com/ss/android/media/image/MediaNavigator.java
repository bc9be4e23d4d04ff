/*
 * Static helpers that start the image preview, camera and media chooser screens and wait for their
 * results. Preview and chooser screens are reached through SmartRouter route strings and fed
 * intent extras. The preview extras use the keys ImagePreviewFragment reads, such as
 * "images_list", "selected_images", "extra_index" and "preview_from". Several chooser methods are
 * thin overloads that pass defaults (a null config, -1 for the transition id, a null ext JSON) on
 * to a fuller variant. Each router-based launcher silently does nothing when the router returns no
 * intent.
 */
package com.ss.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.bytedance.router.SmartRouter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.media.R;

import java.util.ArrayList;
import java.util.List;

public class MediaNavigator {

    /**
     * Lists are copied into ArrayLists because the Bundle stores only that type. A null list
     * leaves its key out, so the preview falls back as its argument reading allows. Starting from
     * the fragment delivers the result to that fragment's onActivityResult under requestCode.
     */
    public static void openPreview(List<String> allImages,
                                   List<String> selectedImages,
                                   int selectedIndex,
                                   int maxImageCount,
                                   Fragment fragment,
                                   int requestCode,
                                   String eventTag,
                                   int previewFrom,
                                   boolean mutiSelect,
                                   String gdExtJson) {
        Bundle preBundle = new Bundle();
        if (allImages != null) {
            preBundle.putStringArrayList("images_list", new ArrayList<>(allImages));
        }
        if (selectedImages != null) {
            preBundle.putStringArrayList("selected_images", new ArrayList<>(selectedImages));
        }
        preBundle.putInt("extra_index", selectedIndex);
        preBundle.putInt("max_image_count", maxImageCount);
        preBundle.putString("event_name", eventTag);
        preBundle.putInt("preview_from", previewFrom);
        preBundle.putBoolean("media_multi_select", mutiSelect);
        preBundle.putString("gd_ext_json", gdExtJson);

        Intent intent = SmartRouter.buildRoute(fragment.getActivity(), "//mediamaker/imagepreview").buildIntent();
        if (intent != null) {
            intent.putExtras(preBundle);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Only an external storage state of "mounted" lets the capture start; otherwise a toast
     * explains and nothing launches.
     */
    public static void takePhoto(Fragment fragment, int requestCode, Uri photoUri) {
        String sdState = Environment.getExternalStorageState();
        if (!"mounted".equals(sdState)) {
            ToastUtils.showToast(fragment.getActivity(), R.string.photo_error_no_sdcard, R.drawable.close_popup_textpage);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size picture to photoUri rather than returning it in the
        // result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any failure to start the capture, such as no app handling ACTION_IMAGE_CAPTURE, is
            // reported as a missing camera.
            ToastUtils.showToast(fragment.getActivity(), R.string.photo_error_no_camera,
                    R.drawable.close_popup_textpage);
        }
    }

    public static void openChooser(
            Fragment fragment,
            int maxCount,
            String eventName,
            ArrayList<String> selectedList,
            int requestCode) {
        // Passes a null config, which the callee replaces with one holding only maxCount as the
        // selection limit.
        openChooserWithConfig(fragment, maxCount, eventName, selectedList, requestCode, null);
    }

    /**
     * A config that is passed in is forwarded as is, so its own limit can differ from the
     * "max_image_count" extra; only a null config is built from maxCount.
     */
    public static void openChooserWithConfig(
            Fragment fragment,
            int maxCount,
            String eventName,
            ArrayList<String> selectedList,
            int requestCode,
            MediaChooserConfig mediaChooserConfig) {
        Intent intent = SmartRouter.buildRoute(fragment.getActivity(), "//mediamaker/chooser").buildIntent();
        if (intent != null) {
            intent.putExtra("max_image_count", maxCount);
            intent.putExtra("event_name", eventName);
            intent.putStringArrayListExtra("selected_images", selectedList);
            if (mediaChooserConfig == null) {
                mediaChooserConfig =  MediaChooserConfig.Builder.create()
                    .setMaxImageSelectCount(maxCount).build();
            }
            intent.putExtra("media_chooser_config", mediaChooserConfig);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void openChooserWithTransition(
            Fragment fragment,
            int maxCount,
            String eventName,
            ArrayList<String> selectedList,
            int requestCode,
            MediaChooserConfig mediaChooserConfig,
            int pushId) {
        // Same as openChooserWithExtJson without the extra JSON string.
        openChooserWithExtJson(fragment, maxCount, eventName, selectedList, requestCode, mediaChooserConfig, pushId, null);
    }

    public static void openChooserWithExtJson(
            Fragment fragment,
            int maxCount,
            String eventName,
            ArrayList<String> selectedList,
            int requestCode,
            MediaChooserConfig mediaChooserConfig,
            int pushId,
            String extJson) {
        Intent intent = SmartRouter.buildRoute(fragment.getActivity(), "//mediamaker/chooser").buildIntent();
        if (intent != null) {
            intent.putExtra("max_image_count", maxCount);
            intent.putExtra("event_name", eventName);
            intent.putStringArrayListExtra("selected_images", selectedList);
            intent.putExtra("gd_ext_json", extJson);
            // A negative pushId leaves out "activity_trans_type" entirely, so the chooser receives
            // no transition extra.
            if (pushId >= 0) {
                intent.putExtra("activity_trans_type", pushId);
            }

            if (mediaChooserConfig == null) {
                mediaChooserConfig =  MediaChooserConfig.Builder.create()
                    .setMaxImageSelectCount(maxCount).build();
            }
            intent.putExtra("media_chooser_config", mediaChooserConfig);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Activity-based variant: the result returns to fromActivity, and no "gd_ext_json" extra is
     * added.
     */
    public static void openChooserFromActivity(
            Activity fromActivity,
            int maxCount,
            String eventName,
            ArrayList<String> selectedList,
            int requestCode,
            MediaChooserConfig mediaChooserConfig,
            int pushType) {

        Intent intent = SmartRouter.buildRoute(fromActivity, "//mediamaker/chooser").buildIntent();
        if (intent != null) {
            intent.putExtra("max_image_count", maxCount);
            intent.putExtra("event_name", eventName);
            intent.putStringArrayListExtra("selected_images", selectedList);
            if (pushType >= 0) {
                intent.putExtra("activity_trans_type", pushType);
            }

            if (mediaChooserConfig == null) {
                mediaChooserConfig =  MediaChooserConfig.Builder.create()
                    .setMaxImageSelectCount(maxCount).build();
            }
            intent.putExtra("media_chooser_config", mediaChooserConfig);
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openChooserFromActivityDefault(
        Activity fromActivity,
        int maxCount,
        String eventName,
        ArrayList<String> selectedList,
        int requestCode,
        MediaChooserConfig mediaChooserConfig) {
        // A push type of -1 means no "activity_trans_type" extra is sent.
        openChooserFromActivity(fromActivity, maxCount, eventName, selectedList, requestCode, mediaChooserConfig, -1);
    }
}
