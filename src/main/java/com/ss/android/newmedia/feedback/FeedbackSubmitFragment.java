/*
 * Lets the user write feedback and a contact, optionally attach one image, and send them with a
 * FeedbackTask. submitFeedback checks the network and content, then shows a progress dialog. When
 * an image is attached, a ThreadPlus worker re-encodes it into uploadDir/upload.data and posts
 * message 10007, so startSubmit runs back on the handler's thread. Without an image, startSubmit
 * is called directly. Task replies reach handleMsg: 10 finishes the activity with RESULT_OK, and
 * any other code shows an error toast. onPause stores the contact, cancels a running send and
 * resets submitting.
 */
package com.ss.android.newmedia.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.feedback.R;
import com.ss.android.media.image.MediaNavigator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeedbackSubmitFragment extends AbsFragment implements WeakHandler.IHandler, SSTitleBar.TitleBarActionListener, BackStackHelper.WendaActivityCallback {

    private WeakHandler handler = new WeakHandler(this);
    /**
     * Blocks a second submission while one is in progress. It is cleared by a task reply in
     * handleMsg and by onPause.
     */
    private boolean submitting = false;
    private SSTitleBar titleBar;
    private EditText contentInput;
    private EditText contactInput;
    private NightModeAsyncImageView imageButton;
    private String appKey;
    private String imagePath;
    private ProgressDialog progressDialog;
    /**
     * Built in onViewCreated from the external storage path and the package name. It is the folder
     * that receives upload.data.
     */
    private String uploadDir;
    /**
     * Held weakly so this fragment does not keep the task alive. cancelSend uses it to stop the
     * task.
     */
    private WeakReference<FeedbackTask> sendTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.submit_feedback_activity, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        contentInput = (EditText) v.findViewById(R.id.content);
        contactInput = (EditText) v.findViewById(R.id.contact);
        imageButton = (NightModeAsyncImageView) v.findViewById(R.id.image_btn);
        titleBar = (SSTitleBar) v.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_feedback);
        titleBar.setRightTitle(R.string.label_send);
        titleBar.setLeftIcon(R.drawable.backicon_all_selector);
        titleBar.setRightViewVisibility(View.VISIBLE);
        titleBar.setTitleBarActionClickListener(this);

        // Pre-fills the contact that onPause last stored through FeedbackManager.
        contactInput.setText(FeedbackManager.getInstance().getContact());
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives an empty appKey. Missing arguments leave it null.
            appKey = getArguments().getString("key_appkey", "");
        }
        uploadDir = Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/" + getActivity().getPackageName() + "/cache/feedback";

        // Shows the keyboard 200 ms later, skipped if the fragment has been destroyed by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                KeyboardUtils.showKeyboard(getActivity(), contentInput);
            }
        }, 200);
    }

    public void pickImage() {
        // Request code 256 is the one onActivityResult checks for.
        MediaNavigator.openChooser(this, 1, "mEventName", null, 256);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                // Only the first returned image is kept. An empty path returns early, which also
                // skips the super.onActivityResult call below.
                ArrayList<String> extra_images = intent.getStringArrayListExtra("extra_images");
                if (!CollectionUtils.isEmpty(extra_images)) {
                    imagePath = extra_images.get(0);
                    if (TextUtils.isEmpty(imagePath)) return;
                    Uri uri = Uri.fromFile(new File(imagePath));
                    // The preview is requested as a square of feedback_image_size pixels with
                    // auto-rotation. The old controller is passed in so it can be reused.
                    int resId = getResources().getDimensionPixelOffset(R.dimen.feedback_image_size);
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setAutoRotateEnabled(true)
                            .setResizeOptions(new ResizeOptions(resId, resId));
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(builder.build())
                            .setOldController(imageButton.getController())
                            .build();
                    imageButton.setController(controller);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void submitFeedback() {
        if (submitting) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), R.string.ss_error_no_connections);
            return;
        }

        final String content = contentInput.getText().toString();
        final String contact = contactInput.getText().toString();

        // Content must have at least two characters. For example, "a" is rejected and "ok" passes.
        if (StringUtils.isEmpty(content) || content.length() < 2) {
            ToastUtils.showToast(getActivity(), R.string.info_too_less);
            contentInput.requestFocus();
            return;
        }

        if (!StringUtils.isEmpty(content)) {
            // Sets a static flag on FeedbackActivity when the text contains the video tab label.
            if (content.contains(getString(R.string.feedback_tab_video))) {
                FeedbackActivity.hasVideoFeedback = true;
            }
        }

        submitting = true;
        // The dialog is created once and reused until onPause or handleMsg sets it back to null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setMessage(getString(R.string.toast_commit));
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        // Re-encoding is skipped when there is no image or the path already points at upload.data,
        // for example when that file was picked directly.
        if (!TextUtils.isEmpty(imagePath) && !(uploadDir + "/upload.data").equals(imagePath)) {
            final String srcPath = imagePath;
            new ThreadPlus() {
                @Override
                public void run() {
                    // The local copy is what gets redirected to upload.data if encoding succeeds.
                    String imagePath = srcPath;
                    // 先压缩，再旋转
                    Bitmap bm = BitmapUtils.decodeBitmap(imagePath, 1000);

                    // The rotation is read from the source file before the re-encoded copy takes
                    // over the path.
                    int rotateDegree = BitmapUtils.getRotationDegree(imagePath);
                    if (bm != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Re-encodes as JPEG at quality 80 and overwrites upload.data in
                        // uploadDir.
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        BitmapUtils.saveToFile(out.toByteArray(), uploadDir, "upload.data");
                        bm.recycle();
                        // Changes only the local path; the field keeps the chosen image.
                        imagePath = uploadDir + "/upload.data";
                        // A non-zero rotation decodes upload.data again, rotates it, and writes
                        // the result over the same file.
                        if (rotateDegree != 0) {
                            // If an OutOfMemoryError or FileNotFoundException is caught,
                            // upload.data keeps the unrotated copy, and that path is still
                            // submitted.
                            try {
                                bm = BitmapUtils.decodeBitmap(imagePath, 1000);
                                if (bm != null) {
                                    Bitmap destBitmap = BitmapUtils.rotateBitmap(bm, rotateDegree);
                                    // The source bitmap is recycled only when rotateBitmap
                                    // returned a different object, so the bitmap about to be
                                    // written stays usable.
                                    if (destBitmap != bm) {
                                        bm.recycle();
                                    }
                                    if (destBitmap != null) {
                                        FileOutputStream fos = new FileOutputStream(imagePath);
                                        try {
                                            destBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                        } finally {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        destBitmap.recycle();
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    FeedbackSubmitInfo info = new FeedbackSubmitInfo();
                    info.appKey = appKey;
                    info.content = content;
                    info.contact = contact;
                    info.imagePath = imagePath;
                    // Hands the info to the handler as message 10007, whose case in handleMsg
                    // calls startSubmit.
                    Message msg = handler.obtainMessage(10007);
                    msg.obj = info;
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            // No image was picked, or the path is already upload.data, so submission starts
            // immediately.
            FeedbackSubmitInfo info = new FeedbackSubmitInfo();
            info.appKey = appKey;
            info.content = content;
            info.contact = contact;
            info.imagePath = imagePath;
            startSubmit(info);
        }
    }

    private void startSubmit(FeedbackSubmitInfo info) {
        // The new task starts first. The previous reference is then only cleared, and its task is
        // not cancelled here.
        FeedbackTask task = new FeedbackTask(handler, getActivity(), info);
        task.start();
        if (sendTask  != null) {
            sendTask.clear();
            sendTask = null;
        }
        sendTask = new WeakReference<FeedbackTask>(task);
    }

    private void cancelSend() {
        if (sendTask == null) {
            return;
        }
        // The task may already have been collected, in which case there is nothing to cancel.
        FeedbackTask task = sendTask.get();
        if (task != null) {
            task.cancel();
        }

        sendTask.clear();
        sendTask = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on every path. The fragment finishes the activity itself when it is still
        // running.
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        Intent launchIntent = null;
        // When this screen is the task root, finishing it is followed by starting the app's launch
        // intent instead of returning a result.
        if (getActivity().isTaskRoot()) {
            launchIntent = ToolUtils.getLaunchIntentForPackage(getActivity(), getActivity().getPackageName());
        }
        if (launchIntent != null) {
            getActivity().finish();
            startActivity(launchIntent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        // Leaving the screen drops the dialog, stores the contact, cancels any send and resets
        // submitting, so a later tap can submit again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
        if (contactInput != null) {
            FeedbackManager.getInstance().setContact(contactInput.getText().toString());
        }
        cancelSend();
        submitting = false;
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages arriving after the view is gone are ignored, including a pending 10007.
        if (!isViewValid()) {
            return;
        }

        // 10007 comes from the image worker. Any other what is a reply from the FeedbackTask.
        if (msg.what == 10007) {
            if (msg.obj instanceof FeedbackSubmitInfo) {
                startSubmit((FeedbackSubmitInfo) msg.obj);
            }
        } else {
            submitting = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A what of 10 means success. For anything else, arg1 is mapped to an error string by
            // NetUtils.
            if (msg.what == 10) {
                ToastUtils.showToast(getActivity(), R.string.toast_send_success);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                ToastUtils.showToast(getActivity(), getString(NetUtils.getApiErrorStringRes(msg.arg1)));
            }
        }
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        // The left title button behaves exactly like the back key.
        onBackPressed();
    }

    @Override
    public void onTitleBarRightBtnClick() {
        // The right title button, labelled send, starts a submission.
        submitFeedback();
    }
}
