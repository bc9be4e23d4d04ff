/*
 * Turns touches on one player view into taps and fullscreen drag gestures, and shows centred
 * overlay dialogs for volume, brightness and seek position. setTouchTarget installs the touch
 * listener. In fullscreen, the first move past a threshold decides the gesture for that touch:
 * horizontal means seek, vertical on the right half means volume, and vertical on the left half
 * means brightness. Each later move passes its pixel distance to the host. The public adjust and
 * seek methods turn a drag distance into a new value and show the matching dialog, and on lift the
 * listener reports the tap state and seek position and closes the volume and brightness dialogs.
 */
package com.ss.android.video.newvideo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.video.R;
import com.ss.android.video.VideoUtils;
import com.ss.android.video.newvideo.NewVideoCallback;
import com.ss.android.video.newvideo.VideoPlayReporter;
import com.ss.android.video.newvideo.player.FallbackVideoPlayer;

public class VideoGestureController {

    public interface GestureCallback {
        /**
         * 为 true 时不处理触摸事件
         */
        boolean isInteractionLocked();

        /**
         * 按下或抬起时回调，touched 表示是否按点击处理
         */
        void onTouchStateChanged(View emitter, boolean touched);

        /**
         * 抬起时回调拖动后的进度位置
         */
        void onSeekPositionChanged(long position);

        /**
         * 全屏手势拖动时回调
         */
        void onGestureStart();
    }

    private GestureCallback callback;
    private View touchView;
    /**
     * Last processed touch point; each move measures from here and then advances it, so offsets
     * are per-event steps, not totals since the down.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Gates only the seek gestures; volume and brightness drags ignore it.
     */
    private boolean gesturesEnabled = true;
    private boolean fullscreen = false;
    /**
     * While tracking outside fullscreen, the listener reports the down at once and returns false
     * so other handlers see the events.
     */
    private boolean tracking = false;
    /**
     * Skips the lift's touch-state callback while set; each down and each lift clear it.
     */
    private boolean suppressSeek = false;
    private Dialog volumeDialog;
    /**
     * A stale flag forces its dialog to be rebuilt on the next show, and the constructor sets all
     * three.
     */
    private boolean volumeDialogStale = false;
    private Dialog brightnessDialog;
    private boolean brightnessDialogStale = false;
    private ImageView volumeIcon;
    private ProgressBar volumeProgress;
    private TextView volumeText;
    private ImageView brightnessIcon;
    private ProgressBar brightnessProgress;
    private TextView brightnessText;
    private NewVideoCallback host;
    private Dialog progressDialog;
    private boolean progressDialogStale = false;
    private ImageView durationIcon;
    private ProgressBar durationProgress;
    private TextView currentTimeText;
    private TextView durationText;
    /**
     * Integer copy of the down point that moves leave unchanged, used on lift to tell a tap from a
     * drag.
     */
    private int touchDownX;
    private int touchDownY;
    // 快进、快退的间隔，毫秒为单位
    private int seekStepMs = 1000;
    /**
     * Pixels per seek step: seekByDrag turns every dragDivisor pixels into seekStepMs of seeking.
     */
    private int dragDivisor = 10;
    /**
     * Seek target built up across drag steps and reported on every lift.
     */
    private long seekPositionMs = 0;
    private boolean isTap = true;
    /**
     * Set once a touch has moved past 20 pixels and its gesture kind is fixed; cleared on lift.
     */
    private boolean gestureDecided = false;
    private boolean rightSideDrag = false;
    private boolean leftSideDrag = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While locked, every event is consumed, except when tracking outside fullscreen,
            // where it is passed on.
            if (callback.isInteractionLocked()) {
                // 不处理触摸事件
                return !fullscreen && tracking ? false : true;
            }
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = x;
                    touchStartY = y;
                    touchDownX = (int)x;
                    touchDownY = (int)y;
                    isTap = true;
                    suppressSeek = false;
                    // Outside fullscreen while tracking, the down itself is reported as a tap.
                    if(callback != null && tracking && !fullscreen) {
                        callback.onTouchStateChanged(view, isTap);
                    }
                    isTap = true;
                    return !fullscreen && tracking ? false : true;

                case MotionEvent.ACTION_UP:
                    // A lift more than 20 pixels from the down point on either axis is not a tap,
                    // but outside fullscreen every lift counts as one.
                    if (Math.abs(x - touchDownX) > 20.0F || Math.abs(y - touchDownY) > 20.0F) {
                        isTap = false;
                    }
                    if (!fullscreen) {
                        isTap = true;
                    }
                    gestureDecided = false;
                    touchStartX = 0.0F;
                    touchStartY = 0.0F;
                    touchDownX = 0;
                    // Skipped while a volume or brightness dialog is on screen, so ending those
                    // drags is not taken as a tap.
                    if ((volumeDialog == null || !volumeDialog.isShowing())
                            && (brightnessDialog == null || !brightnessDialog.isShowing())
                            && !suppressSeek && callback != null) {
                        callback.onTouchStateChanged(view, isTap);
                    }
                    suppressSeek = false;
                    // Only the volume and brightness dialogs close here; the progress dialog stays
                    // until dismissProgressDialog is called.
                    dismissVolumeDialog();
                    dismissBrightnessDialog();
                    if (callback != null) {
                        // The seek position is sent on every lift, taps included, so the receiver
                        // gets whatever value seekByDrag last left.
                        callback.onSeekPositionChanged(seekPositionMs);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!fullscreen) {
                        break;
                    }

                    float xOffset = x - touchStartX;
                    float yOffset = y - touchStartY;
                    float absXOffset = Math.abs(xOffset);
                    float absYOffset = Math.abs(yOffset);

                    if (!gestureDecided) {
                        // Mostly horizontal movement means seek; otherwise the half of the touch
                        // view under the finger picks volume on the right or brightness on the
                        // left. For example, in a 1000 wide view, a move of 5 across and 30 down
                        // at x 700 becomes a volume drag.
                        if (absXOffset > 20 || absYOffset > 20) {
                            if (absXOffset > absYOffset) {
                                rightSideDrag = false;
                                leftSideDrag = false;
                            } else {
                                if (touchView != null && x > touchView.getWidth() / 2) {
                                    rightSideDrag = true;
                                    leftSideDrag = false;
                                } else {
                                    leftSideDrag = true;
                                    rightSideDrag = false;
                                }
                            }
                            gestureDecided = true;
                        } else {
                            // 阈值以下
                            return true;
                        }
                    }

                    // 开始手势操作
                    if (callback != null) {
                        // Called on every move after the gesture is decided, not just the first
                        // one.
                        callback.onGestureStart();
                    }

                    if (rightSideDrag) {
                        if (yOffset > 0) {
                            volumeDown(absYOffset);
                        } else if (yOffset < 0) {
                            volumeUp(absYOffset);
                        }
                    } else if (leftSideDrag) {
                        if (yOffset > 0) {
                            brightnessDown(absYOffset);
                        } else if (yOffset < 0) {
                            brightnessUp(absYOffset);
                        }
                    } else {
                        // 左右滑动快进快退
                        if (xOffset > 0) {
                            progressForward(absXOffset);
                        } else if (xOffset < 0) {
                            progressBack(absXOffset);
                        }
                    }

                    // Moving the start point makes the next offset a step from this event, so
                    // handlers get small per-move distances.
                    touchStartX = x;
                    touchStartY = y;
                    break;
            }

            return !fullscreen && tracking ? false : true;
        }
    };

    public VideoGestureController(GestureCallback callback) {
        this.callback = callback;
        volumeDialogStale = true;
        progressDialogStale = true;
        brightnessDialogStale = true;
    }

    /**
     * A null view keeps the previous target; the target's width is later used to split left and
     * right drags.
     */
    public void setTouchTarget(View touchView) {
        if (touchView != null) {
            this.touchView = touchView;
            this.touchView.setOnTouchListener(this.touchListener);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void setSuppressSeek(boolean suppressSeek) {
        this.suppressSeek = suppressSeek;
    }

    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }

    public void setHost(NewVideoCallback videoCallback) {
        host = videoCallback;
    }

    /**
     * Seek steps need gestures enabled, fullscreen and a host, and pass backward as false to the
     * host's onGestureSeek.
     */
    private void progressBack(float pixels) {
        if(!gesturesEnabled) {
            return;
        }
        if(fullscreen && hasHost()) {
            host.onGestureSeek(this, pixels, false);
        }
    }

    private void progressForward(float pixels) {
        if(!gesturesEnabled) {
            return;
        }
        if(!fullscreen || !hasHost()) {
            return;
        }
        host.onGestureSeek(this, pixels, true);
    }

    /**
     * Passes the volume bar's current value, which is -1 when no volume dialog exists or its refs
     * were reset, to the host's onGestureStart.
     */
    private void volumeUp(float pixels) {
        if(!fullscreen || !hasHost()) {
            return;
        }
        host.onGestureStart(this, pixels, true, getVolumeProgress());
    }

    private void volumeDown(float pixels) {
        if(!fullscreen || !hasHost()) {
            return;
        }
        host.onGestureStart(this, pixels, false, getVolumeProgress());
    }

    /**
     * Brightness steps go to the host's onGestureEnd with the brightness bar's value, which is -1
     * before the dialog is built.
     */
    private void brightnessUp(float pixels) {
        if (!fullscreen) {
            return;
        }
        if (!hasHost()) {
            return;
        }
        host.onGestureEnd(this, pixels, true, getBrightnessProgress());
    }

    private void brightnessDown(float pixels) {
        if (!fullscreen) {
            return;
        }
        if (!hasHost()) {
            return;
        }
        host.onGestureEnd(this, pixels, false, getBrightnessProgress());
    }

    private boolean hasHost() {
        return host != null;
    }

    public int getVolumeProgress() {
        return volumeProgress != null ? volumeProgress.getProgress() : -1;
    }

    public int getBrightnessProgress() {
        return brightnessProgress != null ? brightnessProgress.getProgress() : -1;
    }

    /**
     * 展示亮度调节弹窗
     *
     * @param context
     * @param brightnessProgress 亮度进度值;注意此值区间是[0,100] ,调用时须按此区间取值
     */
    public boolean showBrightnessDialog(Context context, int brightnessProgress) {
        if (context == null) {
            return false;
        }
        // The dialog and its views are built once and then reused until the stale flag is set;
        // later calls only update the bar and text.
        if (brightnessDialog == null || brightnessDialogStale) {
            brightnessDialogStale = false;
            View brightnessLayout = LayoutInflater.from(context).inflate(R.layout.video_brightness_dialog, null);
            this.brightnessProgress = (ProgressBar) brightnessLayout.findViewById(R.id.brightness_progressbar);
            brightnessText = (TextView) brightnessLayout.findViewById(R.id.tv_brightness);
            brightnessIcon = (ImageView) brightnessLayout.findViewById(R.id.brightness_image_tip);
            brightnessDialog = new Dialog(context, R.style.volume_dialog);
            brightnessDialog.setContentView(brightnessLayout);
            // The overlay takes no focus or touches, so the drag keeps reaching the player view.
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = brightnessDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            brightnessDialog.getWindow().setAttributes(lp);
        }

        if (this.brightnessProgress != null) {
            this.brightnessProgress.setProgress(brightnessProgress);
        }

        if (brightnessText != null) {
            // The text shows the value as given, without clamping, so 42 becomes 42%.
            brightnessText.setText(String.valueOf(brightnessProgress + "%"));
        }


        // Returns true only when this call made the dialog appear, so callers act once per
        // appearance; a failing show returns false.
        try {
            if (!brightnessDialog.isShowing()) {
                brightnessDialog.show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 显示音量调节弹窗
     *
     * @param context
     * @param volumeProgress 音量；取值区间是[0,100] ,调用时须按此区间取值
     */
    public boolean showVolumeDialog(Context context, int volumeProgress) {
        if (context == null) {
            return false;
        }
        if (volumeDialog == null || volumeDialogStale) {
            volumeDialogStale = false;
            View volumeLayout = LayoutInflater.from(context).inflate(R.layout.video_volume_dialog, null);
            this.volumeProgress = (ProgressBar) volumeLayout.findViewById(R.id.volume_progressbar);
            volumeText = (TextView) volumeLayout.findViewById(R.id.tv_volume);
            volumeIcon = (ImageView) volumeLayout.findViewById(R.id.volume_image_tip);
            volumeDialog = new Dialog(context, R.style.volume_dialog);
            volumeDialog.setContentView(volumeLayout);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = volumeDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            volumeDialog.getWindow().setAttributes(lp);
        }

        if (this.volumeProgress != null) {
            // The bar gets the raw value, but the text is clamped to 0..100 first, so 130 displays
            // as 100%.
            this.volumeProgress.setProgress(volumeProgress);
        }

        if (volumeText != null) {
            if (volumeProgress > 100) {
                volumeProgress = 100;
            }

            if (volumeProgress < 0) {
                volumeProgress = 0;
            }

            volumeText.setText(volumeProgress + "%");
        }

        if (volumeIcon != null) {
            // The icon follows the clamped value: a positive value shows the raised-volume
            // drawable and zero shows the muted one.
            if (volumeProgress > 0) {
                volumeIcon.setBackgroundResource(R.drawable.addvolume_video);
            } else {
                volumeIcon.setBackgroundResource(R.drawable.closevolume_video);
            }
        }

        try {
            if (!volumeDialog.isShowing()) {
                volumeDialog.show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 显示进度条通用 Dialog
     *
     * @param context
     * @param forward         快进/快退
     * @param currentPosition 当前进度时间位置
     * @param duration        总时长
     */
    public boolean showProgressDialog(Context context, boolean forward, long currentPosition, long duration) {
        // A zero or negative duration returns before it is used as a divisor.
        if (context == null || duration <= 0) {
            return false;
        }

        if (progressDialog == null || progressDialogStale) {
            progressDialogStale = false;
            View progressLayout = LayoutInflater.from(context).inflate(R.layout.video_progress_dialog, null);
            durationProgress = (ProgressBar) progressLayout.findViewById(R.id.duration_progressbar);
            currentTimeText = (TextView) progressLayout.findViewById(R.id.tv_current);
            durationText = (TextView) progressLayout.findViewById(R.id.tv_duration);
            durationIcon = (ImageView) progressLayout.findViewById(R.id.duration_image_tip);
            progressDialog = new Dialog(context, R.style.volume_dialog);
            progressDialog.setContentView(progressLayout);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            progressDialog.getWindow().setAttributes(lp);
        }

        if (durationProgress != null) {
            // The bar shows the percent of duration reached; 30000 of 120000 ms gives 25.
            durationProgress.setProgress((int) (currentPosition * 100 / duration));
        }

        if (currentTimeText != null) {
            currentTimeText.setText(VideoUtils.formatTime(currentPosition));
        }

        if (durationText != null) {
            durationText.setText(" / " + VideoUtils.formatTime(duration));
        }

        if (durationIcon != null) {
            if (forward) {
                durationIcon.setBackgroundResource(R.drawable.forward_video);
            } else {
                durationIcon.setBackgroundResource(R.drawable.back_video);
            }
        }
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 取消展示音量调节弹窗
     */
    public boolean dismissVolumeDialog() {
        // Returns true only when a showing dialog was dismissed; a missing or hidden dialog, or a
        // failing dismiss, gives false.
        try {
            if (volumeDialog == null || !volumeDialog.isShowing()) {
                return false;
            }
            volumeDialog.dismiss();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean dismissProgressDialog() {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                return false;
            }
            progressDialog.dismiss();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public boolean dismissBrightnessDialog() {
        try {
            if (brightnessDialog == null || !brightnessDialog.isShowing()) {
                return false;
            }
            brightnessDialog.dismiss();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Drops the volume and progress dialogs and their views so the next show builds new ones and
     * getVolumeProgress returns -1; brightness references are kept.
     */
    public void resetDialogRefs() {
        volumeDialog = null;
        volumeProgress = null;
        progressDialog = null;
        durationProgress = null;
        durationIcon = null;
        currentTimeText = null;
        durationText = null;
    }

    public void adjustVolumeByDrag(Context context, FallbackVideoPlayer videoPlayer, float yOffset, boolean raise, int volumeProgress, VideoPlayReporter listener) {
        // Needs fullscreen, a player and a positive video height, since the height divides below.
        if (context == null || fullscreen == false || videoPlayer == null) {
            return;
        }

        final int videoHeight = videoPlayer.getVideoHeight();
        if (videoHeight <= 0) {
            return;
        }

        // A non-positive start value is replaced by width times 100 over height; a 1280 by 720
        // video gives 177.
        if (volumeProgress <= 0) {
            final int videoWidth = videoPlayer.getVideoWidth();
            volumeProgress = videoWidth * 100 / videoHeight;
        }

        // Every 3 pixels move the value by 1, and the compound assignment truncates the float sum
        // back to int: 50 raised by 10 pixels gives 53.
        float minValue = 3;
        yOffset /= minValue;

        if (raise) {
            volumeProgress += yOffset;
        } else {
            volumeProgress -= yOffset;
        }

        // 进度区间为[0,100]，需换算后传给播放器
        videoPlayer.setMediaOption(videoHeight * volumeProgress / 100, false);

        // The event is reported only when this call made the dialog appear.
        if (showVolumeDialog(context, volumeProgress) && listener != null) {
            listener.reportVideoEvent("fullscreen_drag_volume");
        }
    }

    public void adjustBrightnessByDrag(Context context, float yOffset, boolean raise, int brightnessProgress, VideoPlayReporter listener) {
        // Needs an Activity, because it changes that Activity's window brightness.
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity act = (Activity) context;

        if (brightnessProgress <= 0) {
            try {
                // The window brightness ranges 0..1 and is scaled to percent, so 0.4 gives 40.
                float brightness = act.getWindow().getAttributes().screenBrightness;
                brightnessProgress = (int) (brightness * 100);
                // 刚启动没有设置时为-1
                if (brightnessProgress < 0) {
                    brightnessProgress = 50;
                }
            } catch (Exception e) {
                brightnessProgress = 0;
            }
        }

        float minValue = 3;
        yOffset /= minValue;

        if (raise) {
            brightnessProgress += yOffset;
        } else {
            brightnessProgress -= yOffset;
        }

        // The value is clamped to 0..100 before it reaches the window and the dialog.
        if (brightnessProgress <= 0) {
            brightnessProgress = 0;
        } else if (brightnessProgress >= 100) {
            brightnessProgress = 100;
        }

        try {
            // Converted back to the window's 0..1 range, so 65 gives 0.65.
            float newBrightness = brightnessProgress * 1.0f / 100;
            WindowManager.LayoutParams lpa = act.getWindow().getAttributes();
            lpa.screenBrightness = newBrightness;
            act.getWindow().setAttributes(lpa);
        } catch (Exception e) {
        }

        if (showBrightnessDialog(context, brightnessProgress) && listener != null) {
            listener.reportFullscreenDragLight();
        }
    }

    public void seekByDrag(Context context, float delta, boolean forward, long elapsedRealtime, long duration, VideoPlayReporter videoPlayReporter) {
        // Needs a context, a non-negative start position and a positive duration.
        if (context == null || elapsedRealtime < 0) {
            return;
        }

        if (duration <= 0) {
            return;
        }

        long startTime = elapsedRealtime;
        // The drag becomes delta / dragDivisor * seekStepMs, so 25 pixels gives 2.5 * 1000 = 2500
        // ms.
        int seekDiff = (int) (delta / dragDivisor * seekStepMs);

        if (forward) {
            // The step goes onto the running seekPositionMs, not onto the passed position, and the
            // result is clamped to 0..duration.
            elapsedRealtime = seekPositionMs + seekDiff;
            seekPositionMs = elapsedRealtime;
        } else {
            elapsedRealtime = seekPositionMs - seekDiff;
            seekPositionMs = elapsedRealtime;
        }

        if (seekPositionMs > duration) {
            seekPositionMs = duration;
        }

        if (seekPositionMs < 0) {
            seekPositionMs = 0;
        }

        // On the call that opens the dialog, the dialog shows the stepped value but accumulation
        // restarts from the passed position; later steps build on that.
        if (showProgressDialog(context, forward, seekPositionMs, duration)) {
            // 弹窗首次展示时，将进度重置为当前位置
            seekPositionMs = startTime;
            if (videoPlayReporter != null) {
                videoPlayReporter.reportVideoEvent("fullscreen_drag_process");
            }
        }
    }
}
