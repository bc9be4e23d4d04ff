/*
 * Starts a gallery pick or a camera capture for result, each only after the permission manager
 * reports the needed permissions as granted. Both paths require mounted external storage and show
 * an icon toast if it is missing. The result goes to the fragment when one is given, else to the
 * activity, under the caller's request code. Denied permissions end the flow with no callback.
 */
package com.bytedance.article.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.FileUriUtils;
import com.ss.android.article.base.R;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;

import java.io.File;

public final class PhotoPickerUtils {
   
    public static void pickImageFromGallery(final Activity activity, final Fragment fragment,
            final int requestCode) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
            @Override public void onGranted() {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    UIUtils.displayToastWithIcon(activity, R.drawable.close_popup_textpage,
                            R.string.photo_error_no_sdcard);
                    return;
                }
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // An exception from startActivityForResult, such as no app able to handle the
                // intent, becomes a no-gallery toast instead of being thrown.
                try {
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } catch (Exception e) {
                    UIUtils.displayToastWithIcon(activity,
                            R.drawable.close_popup_textpage, R.string.photo_error_no_gallery);
                }
            }

            // Nothing happens on denial, so no activity result ever arrives for the request code.
            @Override public void onDenied(String permission) {

            }
        });

    }


    /**
     * Needs both camera and storage permissions. The photo goes to dir/fileName, passed as
     * EXTRA_OUTPUT, so the caller must keep that path to read the captured image later.
     */
    public static void captureImage(final Activity activity, final Fragment fragment,
            final int requestCode, final String dir, final String fileName) {
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(activity, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionsResultAction() {
            @Override public void onGranted() {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    UIUtils.displayToastWithIcon(activity, R.drawable.close_popup_textpage,
                            R.string.photo_error_no_sdcard);
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // The image file is not created here; only its URI is handed to the camera app.
                File imgfile = new File(dirFile, fileName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUriUtils.toUri(activity.getApplicationContext(),
                                imgfile));
                // A failure to start the capture, such as no camera app, becomes a no-camera
                // toast.
                try {
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivityForResult(intent,
                                requestCode);
                    }
                } catch (Exception e) {
                    UIUtils.displayToastWithIcon(activity,
                            R.drawable.close_popup_textpage, R.string.photo_error_no_camera);

                }
            }

            @Override public void onDenied(String permission) {

            }
        });
    }

}
