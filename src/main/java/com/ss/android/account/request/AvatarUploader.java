/*
 * Lets the user replace their avatar: showChooser offers a gallery pick or a camera shot, and the
 * host must forward its onActivityResult here. Either result goes on to startCrop, which asks a
 * system crop activity for a square 360 by 360 JPEG written to cropOutput. When the crop returns,
 * uploadAvatar posts the file on a worker thread and sends message 1023 (success) or 1024 to the
 * handler, with an ImageModel holding both the local path and the server URI. cameraFile and
 * cropOutput are two fixed files in the same "head" avatar directory, so each new run overwrites
 * the last one.
 */
package com.ss.android.account.request;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.AvatarStorage;
import com.ss.android.account.helper.FileUriUtils;
import com.ss.android.account.model.ImageModel;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;

import java.io.File;

import org.json.JSONObject;

public class AvatarUploader {
    final Activity activity;
    final Fragment fragment;
    final WeakHandler handler;
    final UploadListener listener;

    /**
     * Fixed target for camera shots. Its directory and name are handed to the camera request and
     * read back once TAKE_PHOTO returns.
     */
    File cameraFile;

    /**
     * Called on the caller's thread just before the upload thread starts, for example to show
     * progress.
     */
    public interface UploadListener {
        public void onUploadAvatar();
    }

    /**
     * The activity must be non-null here because it supplies both the avatar directory and
     * resources. The fragment may be null, and launches then go through the activity.
     */
    public AvatarUploader(Activity activity, Fragment fragment, WeakHandler handler, UploadListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.handler = handler;
        this.listener = listener;
        File avatarDir = AvatarStorage.getDirectory(activity, "head");
        cameraFile = new File(avatarDir, "avatar01.jpeg");
        resources = this.activity.getResources();
    }

    final Resources resources;

    /**
     * Item positions decide the action: 0 starts the photo pick, 1 starts the camera, and any
     * other choice only logs a cancel event.
     */
    public void showChooser() {
        String[] items = resources.getStringArray(R.array.account_avatar_type);
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Starts the pick through AccountCallbackProxy with CHOOSE_PHOTO, so the
                    // result comes back to the host's onActivityResult.
                    case 0:
                        AccountCallbackProxy.getInstance()
                                .startLoginActivity(activity, fragment, CHOOSE_PHOTO);
                        MobClickCombiner.onEvent(activity, "account_setting_avatar", "upload_avatar");

                        break;
                    // Passes cameraFile's directory and name so that the captured image lands
                    // where the TAKE_PHOTO branch expects it.
                    case 1:
                        AccountCallbackProxy.getInstance()
                                .startLoginActivityWithParams(activity, fragment, TAKE_PHOTO,
                                        cameraFile.getParent(), cameraFile.getName());
                        MobClickCombiner.onEvent(activity, "account_setting_avatar", "take_avatar");
                        break;

                    default:
                        MobClickCombiner.onEvent(activity, "account_setting_avatar", "cancel");
                        break;
                }

            }
        });

        builder.show();

    }

    /**
     * The request codes 10002 to 10004 let onActivityResult tell the three steps apart; any other
     * code is ignored and returns false.
     */
    private static final int CHOOSE_PHOTO = 10003;

    private static final int TAKE_PHOTO = 10004;

    /**
     * Returns true when a picked photo moved on to cropping or a cropped photo moved on to upload.
     * The camera branch falls through to the final return false even when cropping was started.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_PHOTO) {
            if( resultCode == Activity.RESULT_CANCELED ) return false;
            if (data == null) {
                return false;
            }

            Uri uri = data.getData();
            // Resolves the content URI to a file path only to check that the image exists locally;
            // cropping still works on a URI.
            String filePath = AccountCallbackProxy.getInstance().resolveUri(activity, uri);
            if (StringUtils.isEmpty(filePath)) {
                ToastUtils.showToast(activity, R.string.photo_error_no_photo, R.drawable.close_popup_textpage);
                return false;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtils.showToast(activity, R.string.photo_error_no_photo, R.drawable.close_popup_textpage);
                return false;
            }

            // A plain file URI is swapped for the one getUriForPath returns, because startCrop
            // reads a numeric media id from the URI's last segment.
            if ("file".equals(uri.getScheme())) {
                uri = AccountCallbackProxy.getInstance().getUriForPath(activity, filePath);
            }

            startCrop(uri, false);
            return true;
        } else if (requestCode == TAKE_PHOTO) {
        	if( resultCode == Activity.RESULT_CANCELED ) return false;
        	try {
                // The URI for cameraFile is used as is; cameraPhoto=true skips the media-id
                // lookup.
                startCrop(FileUriUtils.toUri(activity, cameraFile), true);

            } catch (Exception e) {
                if (Logger.debug()) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == PHOTO_CROP ){
            if (resultCode == Activity.RESULT_OK) {
                // A missing or zero-length output means the crop produced nothing usable, so the
                // user sees the no-photo toast and no upload starts.
                if (cropOutput == null || !cropOutput.exists() || cropOutput.length() <= 0) {
                    ToastUtils.showToast(activity, R.string.photo_error_no_photo, R.drawable.close_popup_textpage);
                    return false;
                }
                uploadAvatar(cropOutput.getAbsolutePath());
                return true;
            }
        }

        return false;

    }

    /**
     * Set by startCrop and read back when PHOTO_CROP returns; null until the first crop.
     */
    File cropOutput;

    public static final int PHOTO_CROP = 10002;


    /**
     * Does nothing for a null URI. Any failure while building the intent, such as a last segment
     * that is not a number, prints the stack trace and returns without launching.
     */
    void startCrop(Uri uri, boolean cameraPhoto) {
        if (uri == null) {
            return;
        }
        Intent i = new Intent("com.android.camera.action.CROP");
        try{
            if (!cameraPhoto) {
                String path = uri.getLastPathSegment();
                // From KITKAT on, a last segment such as "image:42" is cut down to "42", so the
                // next line builds the MediaStore URI for image 42.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StringUtils.isEmpty(path) && path.contains(":")) {
                    path = path.split(":")[1];
                }
                long id = Long.parseLong(path);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }

            // Deletes the previous result first, so that an old file cannot pass the size check
            // when the crop returns.
            if (cropOutput != null && cropOutput.exists()) {
                cropOutput.delete();
            }

            File cropDir = AvatarStorage.getDirectory(activity, "head");
            cropOutput = new File(cropDir, "avatar02.jpeg");

            // With return-data false, the image comes back through the output file and not inside
            // the result intent.
            i.putExtra("return-data", false);
            i.setDataAndType(uri, "image/*");
            i.putExtra("crop", "true");
            i.putExtra("scale", true);
            i.putExtra("aspectX", 1);      //这两项为裁剪框的比例
            i.putExtra("aspectY", 1);      //这两项为裁剪框的比例
            // The output is fixed at 360 by 360 and matches the 1:1 aspect above.
            i.putExtra("outputX", 360);
            i.putExtra("outputY", 360);
            i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            i.putExtra("noFaceDetection", true); // no face detection
            i.putExtra("scaleUpIfNeeded", true);

            // Add FLAG_GRANT_READ_URI_PERMISSION
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Must point at cropOutput, because the PHOTO_CROP branch checks exactly that file.
            i.putExtra("output", Uri.fromFile(cropOutput));

        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        // Launching through the fragment sends the result to the fragment's onActivityResult. A
        // failed launch, for example when no activity handles the crop action, is silently
        // ignored.
        try {
            if (fragment != null) {
                fragment.startActivityForResult(i, PHOTO_CROP);
            } else {
                activity.startActivityForResult(i, PHOTO_CROP);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Limits input to 100 characters; the second filter returns its source, so it accepts text
     * unchanged.
     */
    final InputFilter[] inputFilters = new InputFilter[] { new InputFilter.LengthFilter(100), new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return source;

        }

    } };

    /**
     * Only reached after a crop whose output file exists and is non-empty.
     */
    private void uploadAvatar(final String path) {
        if (listener != null) {
            listener.onUploadAvatar();
        }
        ThreadPlus uploadThread = new ThreadPlus() {
            @Override
            public void run() {
                // Stays 1024 (failure) unless the response's message field equals "success", which
                // switches it to 1023 and reads data.web_uri as the avatar URI.
                int message = 1024;
                String avatarUrl = "";

                try {
                    // The multipart field is named "photo", and 4 MB is passed as the size
                    // argument.
                    String url = NetworkUtils.postFile(4 * 1024 * 1024, SpipeData.UPLOAD_IMAGE_URL, "photo", path);

                    if (!StringUtils.isEmpty(url)) {
                        JSONObject data = new JSONObject(url);
                        String ret = data.optString("message");
                        if ("success".equals(ret)) {
                            message = 1023;
                            data = data.optJSONObject("data");
                            avatarUrl = data.optString("web_uri");
                        }
                    }
                } catch (Throwable e) {
                    Logger.d("upload error", e.toString());
                }

                // A message is sent on every path, including failures. On failure the model has an
                // empty remote URI but still holds the local file.
                Message msg = handler.obtainMessage(message);
                ImageModel model = new ImageModel();
                model.setLocalUri(Uri.parse("file://" + path));
                model.setUriStr(avatarUrl);
                msg.obj = model;

                handler.sendMessage(msg);
            }
        };
        uploadThread.start();
    }

}
