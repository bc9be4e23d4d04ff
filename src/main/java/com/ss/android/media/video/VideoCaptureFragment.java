/*
 * Runs a fragment that records video in segments with a camera recorder, shows the running
 * duration, and passes either the joined result or a locally chosen video to an editor screen.
 * Setup runs in a fixed order from onViewCreated: arguments, title bar, views, then the recorder
 * and its preview. While recording, a message on the WeakHandler reschedules itself every 100 ms
 * to refresh the duration. updateDuration decides when the finish button appears and stops
 * recording at a five-minute cap. Finishing joins the segments on a worker thread and posts the
 * result back to handleMsg on the main thread, and the volatile isConcatenating flag is shared
 * between the two threads. Results from the chooser (request code 1) and the editor (request code
 * 2) come back through onActivityResult.
 */
package com.ss.android.media.video;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.media.CameraController;
import com.ss.android.media.MediaConfig;
import com.ss.android.media.R;
import com.ss.android.media.util.MediaFileUtils;
import com.ss.android.media.util.RedDotHelper;
import com.ss.android.media.util.SpaceUtils;
import com.ss.android.media.image.MediaChooserConfig;
import com.ss.android.media.image.MediaNavigator;
import com.ss.android.media.model.MediaAttachment;
import com.ss.android.media.model.MediaAttachmentList;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.media.recorder.VideoCameraRecorder;
import com.ss.android.media.video.widget.MediaVideoTitleBar;
import com.ss.android.media.video.widget.VideoRecodeProgressView;
import com.ss.android.media.video.widget.VideoLoadingDialog;
import com.ss.android.theme.ThemeConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 视频录制页面
 *
 */
public class VideoCaptureFragment extends AbsFragment implements WeakHandler.IHandler{
    private static final String TAG = "a";
    private final static int REFRESH_MSG = 1;//刷新界面
    private final static int END_CONCAT_MSG = 100;//视频合并刷新消息
    /**
     * Delivers both the refresh and the join-finished messages to handleMsg on this fragment.
     */
    private WeakHandler handler = new WeakHandler(this);

    private MediaVideoTitleBar titleBar;
    private SurfaceView surfaceView;
    private VideoCameraRecorder recorder;

    private ViewGroup controlLayout;
    private TextView localUploadBtn;
    private TextView deleteBtn;
    private TextView controlBtn;
    private TextView finishBtn;
    private VideoRecodeProgressView progressView;
    private View redDot;
    private TextView durationView;

    /**
     * The output frame size, passed to the recorder and copied into the attachment built after a
     * successful join; both values are 480, so the output is square.
     */
    private int videoWidth = 480;
    private int videoHeight = 480;
    /**
     * Formats a duration in milliseconds as if it were a Date; onCreate sets UTC so the device's
     * zone offset does not leak into the minutes shown.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.S");

    /**
     * Read from the arguments: profile goes to the recorder constructor, refer and extJson go to
     * the editor, and extJson also goes to every analytics event.
     */
    private int profile = 0;
    private String taskOwnerKey;
    private int refer = 0;
    private JSONObject extJson = null;

    /**
     * The title and cover path the editor handed back when the user left it without finishing,
     * reused when the editor is opened again.
     */
    private String lastEditTitle;
    private String lastCoverPath;
    private int surfaceWidth;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With UTC, formatting new Date(dur) gives elapsed minutes and seconds rather than a clock
        // time shifted by the device's zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.video_capture_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews must run before initRecorder, which uses surfaceView and
        // progressView.
        parseArguments();
        initTitleBar(view);
        initViews(view);
        initRecorder();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopRecording dereferences recorder without a null check, so callers guard it; it
        // returns at once when nothing is recording.
        if (recorder != null) {
            stopRecording();
        }
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        taskOwnerKey = bundle.getString("task_owner_key");
        // Missing int keys yield 0, which equals the field defaults.
        profile = bundle.getInt("video_tt_profile");
        refer = bundle.getInt("video_tt_refer");

            // A missing or unparsable ext JSON leaves extJson null; the exception is swallowed and
            // the other arguments keep the values already read.
            String sj = bundle.getString("video_ext_json");
        try {
            if (!TextUtils.isEmpty(sj)) {
                extJson = new JSONObject(sj);
            }
        } catch (Exception ignored) {
        }

    }

    // 使用自定义的titlebar
    // Button indexes: 1 = left (cancel), 4 = first right (lens flip), 8 = second right (beauty)
    private void initTitleBar(View view) {
        if (view == null) {
            return;
        }
        titleBar = (MediaVideoTitleBar) view.findViewById(R.id.video_capture_title_bar);
        titleBar.setButtonVisibility(1, View.VISIBLE);
        titleBar.setButtonVisibility(4, View.VISIBLE);
        titleBar.setButtonVisibility(8, View.GONE);
        titleBar.setButtonEnabled(2, false);
        titleBar.setButton(1, getString(R.string.cancel), null);
        titleBar.setButton(4, "", getResources().getDrawable(R.drawable.lens_flip_publish));
        titleBar.setButton(8, "", getResources().getDrawable(R.drawable.beauty_publish));
        titleBar.setOnTitleBarClickListener(new MediaVideoTitleBar.OnTitleBarClickListener() {
            @Override
            public void onTitleBarClick(int index) {
                // Only cancel and lens flip act; any other index, including the hidden button 8,
                // falls through and does nothing.
                switch (index) {
                    case 1:
                        confirmExit();
                        break;
                    case 4:
                        switchCamera();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }

        surfaceView = (SurfaceView) view.findViewById(R.id.video_capture_surface_view);
        controlLayout = (ViewGroup) view.findViewById(R.id.video_capture_control_layout);

        localUploadBtn = (TextView) view.findViewById(R.id.video_capture_local_upload_btn);
        deleteBtn = (TextView) view.findViewById(R.id.video_capture_delete_btn);
        controlBtn = (TextView) view.findViewById(R.id.video_capture_control_btn);
        finishBtn = (TextView) view.findViewById(R.id.video_capture_finish_btn);
        progressView = (VideoRecodeProgressView) view.findViewById(R.id.video_capture_progress_view);
        redDot = view.findViewById(R.id.video_capture_red_dot);
        durationView = (TextView) view.findViewById(R.id.video_capture_duration);

        localUploadBtn.setOnClickListener(clickListener);
        deleteBtn.setOnClickListener(clickListener);
        controlBtn.setOnClickListener(clickListener);
        finishBtn.setOnClickListener(clickListener);

        // Delete and finish stay hidden until something is recorded; startRecording shows delete
        // and updateDuration shows finish.
        UIUtils.setViewVisibility(deleteBtn,View.GONE);
        UIUtils.setViewVisibility(finishBtn,View.GONE);

        // The margin can only be set once the surface has a measured width, so the code waits for
        // the first layout pass.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that later layout passes do not reapply the
                // margin.
                surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                surfaceWidth = surfaceView.getWidth();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) controlLayout.getLayoutParams();
                // Putting the controls one surface-width below the top leaves a square region as
                // wide as the surface above them, the same shape as the 480 by 480 output.
                lp.topMargin = surfaceWidth;
                controlLayout.setLayoutParams(lp);
            }
        });
    }

    private void initRecorder() {
        try {
            // A Throwable from creation, surface binding, session creation or preview start lands
            // in the catch below, which shows a toast and closes the activity.
            recorder = new VideoCameraRecorder(getActivity(),profile);
            recorder.setPreviewSurface(surfaceView.getHolder());
            recorder.setSizeListener(new VideoCameraRecorder.SizeListener() {
                @Override
                public void onPreviewSizeChanged(Camera.Size size) {
                    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                    int width =  UIUtils.getScreenWidth(getActivity());
                    if (size != null && lp != null) {
                        lp.width = width*1;
                        // The height follows the preview's width-to-height ratio, applied to the
                        // screen width; for a 1280x720 preview on a 1080-pixel-wide screen,
                        // 1080*1280/720 gives 1920.
                        lp.height = lp.width*size.width/size.height;
                        surfaceView.setLayoutParams(lp);
                    }
                }
            });
            recorder.setVideoSize(videoWidth,videoHeight);
            int screenWidth = UIUtils.getScreenWidth(getActivity());
            // The preview area is the screen height minus 44 dp.
            int screenHeight = UIUtils.getScreenHeight(getActivity()) - (int)UIUtils.dip2Px(getActivity(),44f);
            recorder.setPreviewSize(screenWidth,screenHeight);
            // The session is named by the current time in milliseconds under
            // MediaConfig.VIDEO_DIR; the progress view is bound to it only when the recorder
            // actually created one.
            recorder.createSession(String.valueOf(System.currentTimeMillis()), MediaConfig.VIDEO_DIR);
            if (recorder.getSession() != null) {
                progressView.setData(recorder.getSession());
            }
            recorder.startPreview();
        } catch (Throwable t) {
            if (Logger.debug()) {
                t.printStackTrace();
            }
            ToastUtils.showToast(getContext(),R.string.unavailable_cpu_mode);
            getActivity().finish();
        }
    }

    private void showErrorDialog(int resId) {
        com.ss.android.common.dialog.AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getActivity());
        builder.setMessage(resId);
        // The button's listener does nothing, so the button only closes the message.
        builder.setPositiveButton(R.string.permission_deny_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void confirmExit() {
        // This event is reported on every exit attempt, before the code decides whether to ask.
        reportEvent("abandon");
        // The dialog appears only when some footage exists; with no footage, or no recorder, the
        // activity closes at once.
        if (recorder != null && recorder.getVideoDuration() > 0) {
            com.ss.android.common.dialog.AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getActivity());
            builder.setMessage(R.string.video_capture_back_hint);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // lastCoverPath is set only after the editor came back canceled; confirming
                    // the exit deletes that cover file.
                    if (!TextUtils.isEmpty(lastCoverPath)) {
                        File oldCover = new File(lastCoverPath);
                        if (oldCover.exists()) {
                            oldCover.delete();
                        }
                    }
                    reportEvent("abandon_confirm");
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportEvent("abandon_cancel");
                }
            });
            builder.show();
            reportEvent("abandon_alert");
        } else {
            getActivity().finish();
        }
    }

    private void switchCamera() {
        if (recorder == null) {
            return;
        }
        recorder.toggleCamera();
        reportEvent("turn_camera");
    }

    private void toggleRecording() {
        if (recorder == null) {
            return;
        }
        // The shoot and pause events are reported even when startRecording bails out on one of its
        // checks.
        if (!recorder.isRecording()) {
            startRecording();
            reportEvent("shoot");
        } else {
            stopRecording();
            reportEvent("pause");
        }
    }

    private void openUploadChooser() {
        // The limits work out as follows: 900000 ms is 15 minutes, 3000 ms is 3 seconds, and
        // 1024*1024*250 is 262,144,000 bytes (250 MiB), with a single selection of one video.
        MediaChooserConfig config = MediaChooserConfig.Builder.create()
                .setMediaChooserMode(2)
                .setMultiSelect(false)
                .setMaxVideoSelectCount(1)
                .setShowHeader(false)
                .setVideoMaxDuration(900000)
                .setVideoMinDuration(3000)
                .setVideoMaxLength(1024*1024*250)
                .build();
        // Request code 1 is the code onActivityResult checks when it reads the chosen video.
        MediaNavigator.openChooserWithTransition(this, 0, "publisher_video_shoot",
                null, 1, config, 3);
        reportEvent("upload");
    }

    private void deleteLastSegment() {
        if (recorder == null) {
            return;
        }
        // The first tap only marks the last segment, the second one deletes it
        if (recorder.deleteLastPart() == 0) {
            // After a real deletion, the duration text and the finish gate are recomputed and the
            // mark on the delete button is cleared.
            updateDuration();
            deleteBtn.setSelected(false);

            // With every segment gone, the screen returns to its initial state and offers upload
            // again.
            if (recorder.getVideoDuration() <= 0) {
                UIUtils.setViewVisibility(durationView, View.GONE);
                UIUtils.setViewVisibility(deleteBtn, View.GONE);
                UIUtils.setViewVisibility(finishBtn, View.GONE);
                UIUtils.setViewVisibility(localUploadBtn, View.VISIBLE);
            }
            reportEvent("delete_confirm");
        } else {
            deleteBtn.setSelected(true);
            reportEvent("delete");
        }
    }

    private void startRecording() {
        // Checks run in this order and the first failure wins: card, space, camera, audio,
        // storage. Each permission is paired with a device check, so a null camera or a recorder
        // that is not ready also gets the permission dialog.
        if (!MediaFileUtils.isSdcardAvailable()) {
            ToastUtils.showToast(getContext(),R.string.unavailable_sdcard);
            return;
        }
        if (!SpaceUtils.hasEnoughSpace()) {
            ToastUtils.showToast(getContext(),R.string.sdcard_no_enough_space);
            return;
        }
        boolean cameraPermission = PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA);
        boolean audioPermission = PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        boolean storagePermission = PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission_group.STORAGE);
        if (CameraController.getInstance().getCamera() == null || !cameraPermission) {
            showErrorDialog(R.string.video_camera_permission_deny);
            return;
        }
        if (!recorder.isReady() || !audioPermission) {
            showErrorDialog(R.string.video_audio_permission_deny);
            return;
        }
        if (!isStorageWritable() || !storagePermission) {
            showErrorDialog(R.string.video_sdcard_permission_deny);
            return;
        }

        // This check runs after the dialogs, so a tap while already recording passes the checks
        // and then stops here.
        if (recorder.isRecording()) {
            return;
        }

        try {
            // The refresh loop is scheduled before the recorder starts; if starting throws, the
            // catch removes it so the loop does not run without a recording.
            handler.sendMessageDelayed(handler.obtainMessage(REFRESH_MSG), 100);
            recorder.startRecording();
            updateDuration();
            controlBtn.setBackgroundResource(R.drawable.media_video_control_pause_bg);
            // While recording, delete, finish, lens flip and cancel are disabled, so no segment
            // can be removed and the camera cannot change mid-segment.
            deleteBtn.setEnabled(false);
            deleteBtn.setSelected(false);
            finishBtn.setEnabled(false);
            titleBar.setButtonEnabled(4, false);
            titleBar.setButtonEnabled(1, false);
            progressView.startProgress();
            recorder.restoreRemovedParts();
            UIUtils.setViewVisibility(durationView, View.VISIBLE);
            UIUtils.setViewVisibility(deleteBtn, View.VISIBLE);
            UIUtils.setViewVisibility(localUploadBtn, View.GONE);
            showRedDot();
        } catch (Throwable t) {
            handler.removeMessages(REFRESH_MSG);
            if (Logger.debug()) {
                Logger.d(TAG,"start recorder fail");
                throw new IllegalStateException(t);
            }
        }
    }

    private void stopRecording() {
        // This needs a non-null recorder; the early return when idle makes repeated calls
        // harmless, such as those from onPause, finishCapture and the cap in updateDuration.
        if (!recorder.isRecording()) {
            return;
        }
        try {
            // The refresh is removed first, so the 100 ms loop ends even if stopping the recorder
            // throws.
            handler.removeMessages(REFRESH_MSG);
            recorder.stopRecording();
            updateDuration();
            controlBtn.setBackgroundResource(R.drawable.media_video_control_start_bg);
            deleteBtn.setEnabled(true);
            deleteBtn.setSelected(false);
            finishBtn.setEnabled(true);
            titleBar.setButtonEnabled(4, true);
            titleBar.setButtonEnabled(1, true);
            progressView.stopProgress();
            hideRedDot();
        } catch (Throwable t) {
            if (Logger.debug()) {
                Logger.d(TAG,"stop recorder fail");
                throw new IllegalStateException(t);
            }
        }
    }

    private void showRedDot() {
        UIUtils.setViewVisibility(redDot, View.VISIBLE);
        RedDotHelper.startAnimation(redDot);
    }

    private void hideRedDot() {
        RedDotHelper.stopAnimation(redDot);
        UIUtils.setViewVisibility(redDot, View.GONE);
    }

    private void finishCapture() {
        if (recorder == null) {
            return;
        }

        // Blocks a second finish while segments are being joined. The flag is set on the main
        // thread before the worker starts. It is cleared either in handleMsg on the main thread or
        // when the worker throws.
        if (isConcatenating) {
            return;
        }
        // The finish event carries the number of recorded parts as its time value.
        if (recorder.getSession() != null && recorder.getSession().getParts() != null) {
            reportEventWithTime("finish", recorder.getSession().getParts().size());
        }
        loadingDialog = new VideoLoadingDialog();
        loadingDialog.setMessage(R.string.video_handle_hint);
        // The dialog cannot be canceled, so the user cannot leave while the join runs; handleMsg
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show(getActivity());
        // Recording is stopped on the main thread before the flag is set and the worker starts.
        recorder.restoreRemovedParts();
        stopRecording();
        isConcatenating = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // A result of 0 means success here; any other value leaves the attachment
                    // null, and handleMsg turns that into a failure toast.
                    int res = recorder.concatSegments();
                    VideoAttachment videoAttachment = null;
                    if (res == 0) {
                        videoAttachment = new VideoAttachment();
                        videoAttachment.setVideoPath(recorder.getOutputPath());
                        // The duration and size come from the recorder and the fields, not from
                        // reading the joined file.
                        videoAttachment.setDuration(recorder.getVideoDuration());
                        videoAttachment.setCreateType("shooting");
                        videoAttachment.setWidth(videoWidth);
                        videoAttachment.setHeight(videoHeight);
                    } else {
                        Logger.d(TAG,"contact video fail res = " + res);
                        reportEvent("contact_fail");
                    }
                    // The result travels through the handler so that the editor is opened and the
                    // dialog is closed on the main thread.
                    Message msg = handler.obtainMessage(END_CONCAT_MSG);
                    msg.obj = videoAttachment;
                    handler.sendMessage(msg);
                } catch (Throwable t) {
                    // Clearing the flag here allows a retry even before the empty message reaches
                    // handleMsg, which clears it again.
                    isConcatenating = false;
                    handler.sendMessage(handler.obtainMessage(END_CONCAT_MSG));
                    if (Logger.debug()) {
                        throw new IllegalStateException(t);
                    }
                }
            }
        }.start();
    }

    private void updateDuration() {
        if (recorder == null) {
            return;
        }

        // The duration is capped at 300000 ms, five minutes. For example, 65432 ms formats as
        // 01:05.432, and the first seven characters, 01:05.4, are shown.
        int dur = recorder.getVideoDuration();
        if (dur > 300000) {
            dur = 300000;
        }

        String durStr = timeFormat.format(new Date(dur));
        durationView.setText(durStr.substring(0, Math.min(7, durStr.length())));
        // Below 3000 ms finish is hidden (2999 ms still hides it), from 3000 ms up to just under
        // the cap it is shown, and at the cap the control button is disabled and recording stops.
        if (dur < 3000) {
            UIUtils.setViewVisibility(finishBtn, View.GONE);
            controlBtn.setEnabled(true);
        } else {
            if (dur < 300000) {
                UIUtils.setViewVisibility(finishBtn, View.VISIBLE);
                controlBtn.setEnabled(true);
            } else {
                controlBtn.setEnabled(false);
                // This stopRecording calls updateDuration again, which reaches this branch once
                // more but returns at once because the recorder is no longer recording.
                stopRecording();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            // The recorder is released together with the view; initRecorder builds a new one on
            // the next onViewCreated.
            recorder.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == REFRESH_MSG) {
            // Rescheduling comes before updateDuration so that, when the update hits the cap and
            // calls stopRecording, its removeMessages cancels this new message and the loop ends.
            handler.sendMessageDelayed(handler.obtainMessage(REFRESH_MSG), 100);
            updateDuration();
        } else if (msg.what == END_CONCAT_MSG) {
            // A null obj, from a failed join or a worker exception, takes the failure branch.
            if (msg.obj instanceof VideoAttachment) {
                VideoAttachment videoAttachment = (VideoAttachment) msg.obj;
                Logger.d("VideoCaptureFragment","concat finished " + videoAttachment);
                // The joined video's path is passed to ToolUtils.addImageMedia before the editor
                // opens.
                ToolUtils.addImageMedia(getContext(),videoAttachment.getVideoPath());
                ToastUtils.showToast(getContext(),R.string.video_capture_finish_hint,R.drawable.doneicon_popup_textpage);
                openEditor(videoAttachment);
            } else {
                ToastUtils.showToast(getActivity(),R.string.video_capture_handle_fail_hint);
            }
            // The flag is cleared and the dialog closed on both branches, which allows another
            // finish attempt.
            isConcatenating = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 监听相册选图结果完成后回传。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // The chooser returns a serialized list, and only its first video attachment is used.
            MediaAttachmentList attachmentList = (MediaAttachmentList) data.getSerializableExtra("media_attachment_list");
            VideoAttachment videoAttachment = findVideoAttachment(attachmentList);
            if (videoAttachment != null) {
                videoAttachment.setCreateType("localfile");
                // This clears any title kept from an earlier editor visit, so a local file starts
                // with no title; lastCoverPath is left as it is.
                lastEditTitle = "";
                openEditor(findVideoAttachment(attachmentList));
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The editor finished with OK, so this screen closes too.
            getActivity().finish();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED && data != null) {
            // When the editor was backed out of, its title and cover are kept for the next
            // openEditor call.
            lastEditTitle = data.getStringExtra("video_last_edit_title");
            lastCoverPath = data.getStringExtra("video_last_cover_path");
        }
    }

    private VideoAttachment findVideoAttachment(MediaAttachmentList attachmentList) {
        // Returns the first VideoAttachment in list order, or null for a null or empty list or one
        // that holds no video.
        if(attachmentList != null && attachmentList.size() > 0) {
            for(MediaAttachment attach : attachmentList.getMediaAttachments()) {
                if (attach instanceof VideoAttachment) {
                    return (VideoAttachment) attach;
                }
            }
        }
        return null;
    }

    private void openEditor(VideoAttachment videoAttachment) {
        // A null value arrives after a failed join or from a chooser result that holds no video.
        if (videoAttachment == null) {
            return;
        }

        try {
            String targetActivity = "//ugc/videoedit";
            Intent intent = SmartRouter.buildRoute(getContext(), targetActivity).buildIntent();
            // A null intent means the route did not resolve, and nothing opens.
            if (intent != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("video_attachment", videoAttachment);
                bundle.putString("task_owner_key", taskOwnerKey);
                if (!StringUtils.isEmpty(lastEditTitle)) {
                    bundle.putString("video_last_edit_title",lastEditTitle);
                }
                if (!StringUtils.isEmpty(lastCoverPath)) {
                    // Unlike the title, the cover goes on the attachment itself rather than into
                    // the bundle.
                    videoAttachment.setCoverPath(lastCoverPath);
                }
                bundle.putInt("video_tt_refer", refer);
                if (extJson != null) {
                    bundle.putString("video_ext_json",extJson.toString());
                }
                intent.putExtras(bundle);
                // Request code 2 sends the editor's result to the OK and canceled branches of
                // onActivityResult.
                startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            // Outside debug builds a routing failure is silently ignored.
            if (Logger.debug()) {
                throw new IllegalStateException("需要传入录制完成后跳转的Activity的全类名");
            }
        }
    }

    private boolean isStorageWritable() {
        // Writability is probed by creating a file named by the current milliseconds in the video
        // directory; the file is deleted only if creation succeeded, and the creation result is
        // returned.
        File f = new File(MediaConfig.VIDEO_DIR,String.valueOf(System.currentTimeMillis()));
        boolean writable = MediaFileUtils.createFile(f);
        if (writable) {
            MediaFileUtils.deleteFile(f);
        }
        return writable;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch is by view id, and each of the four buttons maps to one action.
            int id = v.getId();
            if (id == R.id.video_capture_local_upload_btn) {
                openUploadChooser();
            } else if (id == R.id.video_capture_delete_btn) {
                deleteLastSegment();
            } else if (id == R.id.video_capture_control_btn) {
                toggleRecording();
            } else if (id == R.id.video_capture_finish_btn) {
                finishCapture();
            }
        }
    };

    private VideoLoadingDialog loadingDialog;
    /**
     * The flag is volatile because the worker thread writes it while the main thread reads it in
     * finishCapture.
     */
    private volatile boolean isConcatenating = false;

    private void reportEvent(String label) {
        // Every event uses the publisher_video_shoot category with the current user and media ids
        // and extJson, which may be null, as extra data.
        MobClickCombiner.onEvent(getActivity(), "publisher_video_shoot", label , SpipeData.getInstance().getUserId(), SpipeData.getInstance().getMediaId(), extJson);
    }

    private void reportEventWithTime(String label, int time) {
        try {
            // When extJson exists, time is put into that same object, so it stays in later events
            // and in the video_ext_json passed to the editor; a fresh object is used only when
            // extJson is null.
            JSONObject jsonObject = extJson;
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put("time",time);
            MobClickCombiner.onEvent(getActivity(), "publisher_video_shoot", label , SpipeData.getInstance().getUserId(), SpipeData.getInstance().getMediaId(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
