package com.ss.android.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

// Video player overlay: clarity selection, live chat views, screen auto-rotation and battery level display.
public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout,
        IMediaViewLayout,
        OrientationManager.OrientationListener, RenderSurfaceListener {
    /**
     * Reads level and scale from the intent extras and picks one of six icons by percent.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            // Integer division rounds down. For example, level 45 of scale 50 gives 90 and the 90
            // icon; 79 % gets the 70 icon.
            int percent = (level * 100) / intent.getExtras().getInt("scale");
            // A percent above 100 matches no branch and leaves the icon unchanged. Any value below
            // 10, negatives included, gets the lowest icon.
            if (100 == percent)
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_100));
            else if(100 > percent && percent >= 80) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_90));
            } else if(80 > percent && percent >= 60) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_70));
            } else if(60 > percent && percent >= 40) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_50));
            } else if(40 > percent && percent >= 10) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_30));
            } else if(10 > percent) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_10));
            }

            Logger.d("MediaViewLayout", "battery:" + percent);
        }
    }
    private ImageView batteryIcon;

    /**
     * Read once, when the class loads.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * The what value of the delayed rotate message; also used to cancel it.
     */
    private static final int ROTATE_MESSAGE = 2;

    private IMediaCallback mediaCallback;
    private View rootView;
    private View bottomBarView;

    private TextView altTitleText;
    private TextView liveErrorText;
    private DrawableButton liveTipButton;
    private TextView chatTitle;
    private TextView chatReviewSymbol;
    private TextView backText;
    private ImageView chatUnfollowIcon;
    private ImageView fullScreenButton;
    private AsyncImageView coverPoster;
    private ViewGroup clarityContainerHolder;

    private WeakHandler handler;
    private Context context;
    private RelativeLayout coverLayout;
    private View liveCoverBack;
    private ImageView closeButton;
    private TextView backText2;
    private TextView durationLabelText;
    private View topView;
    private View loadingProgress;
    private View errorView;
    private View bufferPanel;
    private View bottomBar;
    private View bottomControls;
    private FrameLayout adLayout;
    private TextView adSplashJumpButton;
    private ImageView adImageLeft;
    private ImageView adImageRight;
    private ImageView coverImage2;
    private TextView coverDetailText;
    private ImageView coverReplay;
    private View coverBack;
    private View shadowView;
    private ImageView backIcon;
    private View chatBottomLayout;
    private ImageView liveStatusIcon;
    private TextView titleText;
    private TextView liveStatusDesc;
    private TextView fansCountText;
    private ImageView fansIcon;
    private LinearLayout liveStatusBarStatus;
    private LinearLayout fansLayout;
    private k animator;

    private boolean isFeedMode;
    private boolean skipRotateDelay;
    private boolean isSplashAdVideo;
    private boolean isChatLive;
    private boolean cellAutoPlay;
    private TextView currentTimeText;
    private ProgressBar progressBar;
    private TextView totalTimeText;
    private Article article;
    private TextView clarityText;
    private boolean isAccountFollowed;
    private boolean isBrightnessChanging;
    private final long startTime;
    private int clarityCount;

    private boolean autoRotateEnabled;
    private int orientationLockMode;
    private final OrientationManager gestureDetector;
    private WeakReference<Activity> activityRef;
    private long lastTouchTime;
    private AlertImageLoader imageLoader;

    Runnable showRunnable;

    Runnable hideRunnable;

    @Override
    public void setIsSplashAdVideo(boolean isSplashAdVideo, boolean isUseSplashAsCover, boolean isShowSound) {
        this.isSplashAdVideo = isSplashAdVideo;
        if(this.isSplashAdVideo) {
            bottomBar.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            if(isUseSplashAsCover) {
                adImageRight.setVisibility(View.VISIBLE);
                adImageLeft.setVisibility(View.VISIBLE);
            }
            if(isShowSound) {
                adLayout.setVisibility(View.VISIBLE);
                adSplashJumpButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setIsLiveVideo(boolean isLiveVideo) {
        this.cellAutoPlay = isLiveVideo;
        this.liveTipButton.setDrawableLeft(this.context.getResources().getDrawable(R.drawable.live_video_tip), true);
        this.liveTipButton.setText(this.context.getString(R.string.live_video_tip),true);

    }

    @Override
    public void setIsChatVideoLive(boolean isChatLive) {
        this.isChatLive = isChatLive;
    }

    @Override
    public void setIsChatVideoReview(boolean isBrightnessChanging) {
        this.isBrightnessChanging = isBrightnessChanging;
    }

    @Override
    public void updateChatFollow(boolean isAccountFollowed) {
            if (this.altTitleText != null) {
              this.altTitleText.setText(isAccountFollowed? R.string.label_entry_followed:R.string.label_entry_follow);
            }
    }

    @Override
    public void updateChatFansCount(String count) {
        if (this.fansCountText != null) {
            if (!TextUtils.isEmpty(count)) {
                this.fansCountText.setText(count);
            }

        }
    }

    @Override
    public void showChatLiveView(boolean isLive) {

        UIUtils.setViewVisibility(titleText, View.GONE);
        UIUtils.setViewVisibility(durationLabelText, View.GONE);
        UIUtils.setViewVisibility(backText2, View.GONE);
        UIUtils.setViewVisibility(closeButton, View.GONE);
        UIUtils.setViewVisibility(bufferPanel, View.VISIBLE);
        if(isChatLive) {
            UIUtils.setViewVisibility(chatBottomLayout, View.VISIBLE);
            UIUtils.setViewVisibility(bottomBar, View.GONE);
            UIUtils.setViewVisibility(bottomControls, View.GONE);
            UIUtils.setViewVisibility(progressBar,View.GONE);
        }

        else if(this.isBrightnessChanging) {

            UIUtils.setViewVisibility(chatBottomLayout, View.GONE);
            this.applyReplayStyle();
            UIUtils.setViewVisibility(bottomBar, View.VISIBLE);
            UIUtils.setViewVisibility(bottomControls, View.VISIBLE);

        }
    }

    /**
     * Shows the review badge and adds an 8 dp left margin before the total time.
     */
    private void applyReplayStyle() {
        UIUtils.setViewVisibility(chatReviewSymbol, View.VISIBLE);
        this.chatReviewSymbol.setText("回放");
        this.chatReviewSymbol.setTextColor(this.context.getResources().getColor(R.color.ssxinzi8));

        ((ViewGroup.MarginLayoutParams) totalTimeText.getLayoutParams()).leftMargin = (int) UIUtils
                .dip2Px(this.context, 8f);
    }

    @Override
    public void updateChatLiveTitle(String title) {
        if(this.chatTitle != null) {
            if(!TextUtils.isEmpty(title)) {
                this.chatTitle.setText(title);
            }
        }

        if(this.backText != null) {
            if(!TextUtils.isEmpty(title)) {
                this.backText.setText(title);
            }
        }
    }



    @Override
    public void updateChatLiveStatus(String currentTime) {
        this.liveStatusDesc.setText(currentTime);
    }

    @Override
    public void initViewForChatLive() {
        this.altTitleText.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.chat_follow_background));
        this.altTitleText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi12));
        this.chatTitle.setTextColor(this.context.getResources().getColor(R.color.ssxinzi12));
        this.backText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi12));
        this.chatBottomLayout.setBackgroundColor(this.context.getResources().getColor(R.color.ssxinmian9));
        this.bufferPanel.setBackgroundColor(this.context.getResources().getColor(R.color.ssxinmian9));
        this.liveStatusDesc.setTextColor(createClarityColorList());
        this.liveStatusDesc.setTextSize(12.f);
        this.liveStatusIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.chatroom_icon_video1));
        UIUtils.setViewBackgroundWithPadding(this.liveStatusBarStatus, R.drawable.live_status_living_bg);
        this.fansCountText.setTextColor(createClarityColorList());
        this.fansCountText.setTextSize(12.f);
        this.fansIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.chatroom_icon_fans));
        UIUtils.setViewBackgroundWithPadding(this.fansLayout, R.drawable.live_status_not_start);

        this.backIcon.setImageResource(R.drawable.enlarge_fullscreen);
    }

    @Override
    public void onAccountRefresh(boolean isAccountFollowed) {
        this.isAccountFollowed = isAccountFollowed;
        UIUtils.setViewVisibility(altTitleText, isAccountFollowed ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(chatUnfollowIcon, !isAccountFollowed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHideBottomLayout(boolean isTrue) {
        if(this.isChatLive) {
            UIUtils.setViewVisibility(chatBottomLayout, isTrue ? View.VISIBLE : View.GONE);
        }
        else if(this.isBrightnessChanging) {
            UIUtils.setViewVisibility(bottomBar, isTrue ? View.VISIBLE : View.GONE);
            UIUtils.setViewVisibility(bottomControls, isTrue ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void handleBtnAdShowOrHide(Boolean isShow) {

    }

    /**
     * A single empty state set matches every state, so the text keeps one color whatever its
     * state.
     */
    private ColorStateList createClarityColorList() {
        int[] colors = new int[] {this.context.getResources().getColor(R.color.ssxinzi8)};
        int[][] states = new int[1][];
        states[0] = new int[0];
        return new ColorStateList(states, colors);
    }

    @Override
    public void showLiveError(String title, boolean isLive) {
        shadowView.setVisibility(View.VISIBLE);
        liveErrorText.setText(title);
        UIUtils.setViewVisibility(liveCoverBack, isLive?View.VISIBLE:View.GONE);
    }

    @Override
    public void showAdCover(Article article, WeakReference<Context> context, boolean isAnimation) {
    }

    @Override
    public void showCover(ImageInfo imageInfo, boolean fullScreen) {
        this.coverLayout.setVisibility(View.VISIBLE);
        if(AppData.getInstance3().getAbSettings().isShowPlayPauseAnim())
            this.coverReplay.setImageResource(R.drawable.play_new);
        this.imageLoader.bindImage(this.coverImage2, imageInfo, false);
        // Detail text appears only in full screen outside feed mode; the back button only when not
        // in full screen.
        this.coverDetailText.setVisibility(fullScreen && !isFeedMode ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(this.coverBack, !fullScreen? View.VISIBLE:View.GONE);
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        if (rootView.getLayoutParams() instanceof FrameLayout.LayoutParams)
            return (FrameLayout.LayoutParams) rootView.getLayoutParams();
        else
            return null;
    }

    @Override
    public void setTitleTextSize(int size) {
        if (this.titleText != null) {
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    public void restoreClaritySelectByCache(String selectionName, Clarity... clarities) {
        // An empty selectionName leaves the current items and label untouched. Otherwise the list
        // is rebuilt from scratch.
        if (!TextUtils.isEmpty(selectionName)) {
            if (this.clarityContainerHolder.getChildCount() > 0) {
                this.clarityContainerHolder.removeAllViews();
            }

            this.clarityCount = 0;
            Clarity[] curIndex = clarities;
            int index = clarities.length;

            for (int i = 0; i < index; ++i) {
                Clarity clarity = curIndex[i];
                // Null entries are skipped and not counted, so clarityCount equals the number of
                // items built.
                if (clarity != null) {
                    View curView = this.createClarityItemView(clarity, this.clarityContainerHolder);
                    curView.setSelected(TextUtils.equals(selectionName, clarity.definitionName));
                    ++this.clarityCount;
                }
            }

            // The label follows selectionName even when no item matched it.
            this.updateClarityLabel(selectionName);
        }
    }

    @Override
    public void resetClaritySelectors() {
        this.clarityContainerHolder.removeAllViews();
        this.clarityCount = 0;
        // With no items, the label falls back to the low-clarity name, shown through its display
        // string.
        this.updateClarityLabel(this.context.getResources().getString(R.string.video_clarity_low_develop));

    }

    private String getClarityLabel(String name) {
        // Maps the three internal names to display strings. Any other name is shown unchanged.
        return TextUtils.equals(name, this.context.getResources().getString(R.string.video_clarity_high_develop)) ? this.context.getResources().getString(R.string.video_clarity_high) : (TextUtils.equals(name, this.context.getResources().getString(R.string.video_clarity_medium_develop)) ? this.context.getResources().getString(R.string.video_clarity_medium) : (TextUtils.equals(name, this.context.getResources().getString(R.string.video_clarity_low_develop)) ? this.context.getResources().getString(R.string.video_clarity_low) : name));
    }
    @Override
    public void disableAutoRotate() {
        if (autoRotateEnabled) {
            autoRotateEnabled = false;
            handler.removeMessages(ROTATE_MESSAGE);
            gestureDetector.disable();
            gestureDetector.resetOrientation();
            gestureDetector.removeListener(this);
        }
    }

    @Override
    public void enableAutoRotate() {
        if (!autoRotateEnabled && AppData.getInstance3().isVideoAccelerometerRotation()) {
            autoRotateEnabled = true;
            gestureDetector.addListener(this);
            gestureDetector.resetOrientation();
            gestureDetector.enable();
        }
    }


    @Override
    public void attachArticle(Article article) {
        this.article = article;

    }

    @Override
    public boolean isAutoRotateEnabled() {
        return autoRotateEnabled;
    }

    private void updateClarityLabel(String name) {
        this.clarityText.setText(this.getClarityLabel(name));
        // The brighter color is used only when there is more than one item, i.e. a real choice.
        int labelColorId = this.clarityContainerHolder.getChildCount() > 1 ? R.color.ssxinzi12 : R.color.ssxinzi11;
        this.clarityText.setTextColor(this.context.getResources().getColor(labelColorId));
    }


    @Override
    public void setSelectClarityItem(Clarity clarity, View clarityView) {
        if (clarity != null) {
            if (clarityView != null) {
                try {
                    JSONObject e = new JSONObject();
                    e.put("num", this.clarityCount);
                    e.put("definition", clarity.definition);
                    MobClickCombiner.onEvent(this.context, "video", "clarity_select", getMediaGroupId(), 0L, e);
                } catch (JSONException ignored) {
                    // ignore
                }
            }

            // Read the previous selection before the loop below changes it. Reading it afterwards
            // would always match the new clarity and suppress handleClarityChange.
            Clarity selectClarity = getSelectClarity();

            for(int i = 0; i < this.clarityContainerHolder.getChildCount(); ++i) {
                View child = this.clarityContainerHolder.getChildAt(i);
                if (child.getTag() instanceof Clarity) {
                    child.setSelected(TextUtils.equals(((Clarity) child.getTag()).definitionName, clarity.definitionName));
                }
            }

            // The callback fires only on a tap that actually changes the definitionName. Tapping
            // the current item does nothing beyond redrawing.
            if (clarityView != null && (selectClarity == null
                    || !TextUtils.equals(selectClarity.definitionName, clarity.definitionName))) {
                mediaCallback.handleClarityChange();
            }

            this.updateClarityLabel(clarity.definitionName);
            if (clarityView != null) {
                this.hideClarityPanel(true);
            }
        }
    }

    @Override
    public void autoSelectClarityItem(Clarity clarity) {
        if (clarity != null) {
            Clarity selectClarity = this.getSelectClarity();
            if (selectClarity != null) {
                try {
                    JSONObject e = new JSONObject();
                    // Logs the previous selection. For example, a definition of "480p" is sent as
                    // "480P_360P". Nothing is logged when no item was selected.
                    e.put("select_type", selectClarity.definition.toUpperCase() + "_360P");
                    MobClickCombiner.onEvent(this.context, "video", "clarity_auto_select", getMediaGroupId(), 0L, e);
                } catch (JSONException ignored) {
                    // ignore
                }
            }

            AppData.getInstance3().setVideoClarity(clarity.definitionName);
            for(int i = 0; i < this.clarityContainerHolder.getChildCount(); ++i) {
                View child = this.clarityContainerHolder.getChildAt(i);
                if (child.getTag() instanceof Clarity) {
                    child.setSelected(TextUtils.equals(((Clarity) child.getTag()).definitionName, clarity.definitionName));
                }
            }
            if (this.mediaCallback != null) {
                mediaCallback.handleClarityChange();
            }
            this.updateClarityLabel(clarity.definitionName);
            this.hideClarityPanel(true);

        }
    }

    private View createClarityItemView(Clarity clarity, ViewGroup container) {
        // Inflated without attaching, so the layout params come from the container; addView below
        // attaches it.
        TextView clarityView = (TextView)LayoutInflater.from(this.context).inflate(R.layout.video_clarity_item, container, false);
        // Only the first item has its margins zeroed, so the list starts flush with the container.
        if (container.getChildCount() <= 0) {
            UIUtils.updateLayoutMargin(clarityView, 0, 0, 0, 0);
        }

        clarityView.setSelected(false);
        clarityView.setText(this.getClarityLabel(clarity.definitionName));
        // The tag carries the Clarity that the click handler, getSelectClarity and the selection
        // loops read back.
        clarityView.setTag(clarity);
        clarityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof Clarity) {
                    Clarity selectClarity = (Clarity) v.getTag();
                    if (selectClarity != null) {
                        // The choice is persisted before setSelectClarityItem. Passing v marks it
                        // as a user tap.
                        AppData.getInstance3().setVideoClarity(selectClarity.definitionName);
                        MediaViewLayout.this.setSelectClarityItem(selectClarity, v);
                    }
                }

            }
        });
        container.addView(clarityView);
        return clarityView;
    }

    @Override
    public Clarity getSelectClarity() {
        for(int i = 0; i < this.clarityContainerHolder.getChildCount(); ++i) {
            View child = this.clarityContainerHolder.getChildAt(i);
            if (child.isSelected() && child.getTag() instanceof Clarity) {
                return (Clarity) child.getTag();
            }
        }

        return null;
    }

    private long getMediaGroupId() {
        // 0 stands in as the group id when no callback is attached.
        return this.mediaCallback != null ? this.mediaCallback.getGroupId() : 0L;
    }

    private void applySystemUiVisibility(Boolean isLive) {
        // Live playback keeps the system UI visible. Otherwise the flag set depends on the API
        // level, with separate branches for 19+, 16+ and older.
        if (isLive) this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        else if (MediaViewLayout.sdkVersion >= 19) {
            this.rootView.setSystemUiVisibility(0x00000002 | 0x00000004 | 0x00000100 | 0x00000400 | 0x00000800);
        } else if (MediaViewLayout.sdkVersion >= 16) {
            this.rootView.setSystemUiVisibility(0x00000001 | 0x00000004);
        } else {
            this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onRotationChanged(int orientation) {
        if (!AppData.getInstance3().isVideoAccelerometerRotation())
            return;

        if (!autoRotateEnabled)
            return;

        // An unspecified target or reverse portrait cancels a pending rotation instead of
        // scheduling one.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            handler.removeMessages(MediaViewLayout.ROTATE_MESSAGE);
            return;
        }

        //当前方向
        int currentOrientation = getDisplayRotationCode();
        //如果目标方向与当前方向一致，则不需要转换
        if (orientation == currentOrientation) {
            handler.removeMessages(MediaViewLayout.ROTATE_MESSAGE);
            return;
        }

        // Without free rotation only a switch between the two landscape orientations is allowed
        if (!gestureDetector.isAutoRotateEnabled()) {
            if (!((currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                    && (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)))
                return;
        }
        // Clear any queued rotation first, so that only the latest target orientation is ever
        // pending.
        handler.removeMessages(MediaViewLayout.ROTATE_MESSAGE);
        // The delay counts from startTime. Within the first 2.5 s it waits for the rest of that
        // window, and never less than 500 ms; with skipRotateDelay it is always 500 ms. For
        // example, 800 ms after start gives 1700 ms, and 3000 ms after start gives 500 ms.
        long offestTime = (skipRotateDelay ? 500L : Math.max(2500L - (SystemClock.uptimeMillis() - startTime), 500L));
        lastTouchTime = SystemClock.uptimeMillis();//此处需要更新时间
        handler.sendMessageDelayed(Message.obtain(handler, MediaViewLayout.ROTATE_MESSAGE, orientation, 0), offestTime);
        // Remembers the target just scheduled, which travels as arg1 of the message.
        this.orientationLockMode = orientation;
    }

    private int getDisplayRotationCode() {
        // Maps the display rotation to the matching ActivityInfo orientation.
        Activity activity = null;
        if (activityRef != null)
            activity = activityRef.get();
        if (activity != null) {
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager != null) {
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    case Surface.ROTATION_90:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }
        }
        // Returned when the activity is gone or the rotation is unmatched. -1 has the same value
        // as SCREEN_ORIENTATION_UNSPECIFIED, but that target already returned above, so it never
        // counts as equal here.
        return -1;
    }

    private int calculatePercent(long readPosition, long downloadPosition) {
        if (downloadPosition > 0) {
            // Multiplying by 1.0 avoids integer division. For example, 30 of 120 gives 25. A
            // non-positive total gives 0.
            return (int) (readPosition * 1.0 / downloadPosition * 100);
        }

        return 0;
    }

    private boolean canShowAutoRotateHint() {
       return false;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    static class ViewHolder {
        View bottomBarLayer;
        View bottomControls;
        TextView currentTimeText;
        View loadingView;
        RelativeLayout coverLayout;
        ImageView coverPlayIcon;
        TextView coverDetailText;
        ImageView coverBackIcon;
        SimpleDraweeView videoOwnerPic;
        TextView videoOwnerName;
        RelativeLayout adCoverLayout;
        AsyncImageView adCoverImage;
        RelativeLayout recommendLayout;
        TextView recommendTitle;
        TextView recommendSource;
        AsyncImageView recommendImage;
        CircleView circleProgress;
        TextView countdownText;
        View replayPanel;
        TextView replayText;
        TextView shareText;
        AsyncImageView authorAvatar;
        TextView authorText;
        ImageView followIcon;
        View followPanel;
        TextView followText;
        RenderView renderView;
        ImageView lockIcon;
        View lockPanel;
        View gestureView;
        DrawableButton liveTipButton;
        ImageView adSoundIcon;
        TextView adSkipText;
        FrameLayout adSoundLayout;
        ImageView adImageLeft;
        ImageView adImageRight;
        ImageView screencastIcon;
        View shadowView;
        TextView liveErrorText;
        View liveErrorBack;
        View coverBackView;
        View chatBottomLayout;
        View chatTopLayout;
        ImageView chatAvatarIcon;
        View chatFollowLayout;
        TextView chatTitle;
        TextView chatFollowText;
        LinearLayout liveStatusLayout;
        ImageView liveStatusIcon;
        TextView liveStatusDesc;
        LinearLayout fansLayout;
        ImageView fansIcon;
        TextView fansCountText;
        TextView likeCountText;
        AsyncImageView articleImage;
        TextView articleTitleText;
        ImageView commentIcon;
        View commentPanel;
        TextView commentCountText;
        TextView sourceText;
        AsyncImageView sourceImage;
        ImageView likeIcon;
        View likePanel;
        DrawableButton actionButton;
        DrawableButton downloadButton;
        AsyncImageView adImage;
        TextView adTitleText;
        DrawableButton adActionButton;
        View adInfoPanel;
        AsyncImageView posterImage;
        View sharePanel;
        AsyncImageView shareImage;
        TextView shareTitleText;
        TextView shareLabel;
        View nextPanel;
        TextView nextTitleText;
        TextView nextLabel;
        View errorView;
        View retryView;
        TextView titleText;
        ImageView fullscreenIcon;
        ImageView chatUnfollowIcon;
        TextView chatTitleBottom;
        TextView chatReviewSymbol;
        TextView clarityText;
        ViewGroup clarityContainer;
        ViewGroup clarityPanel;
        View liveCoverBack;
        TextView speedText;
        TextView volumeText;
        View volumePanel;
        View brightnessPanel;
        TextView brightnessText;
        ImageView closeButton;
        ImageView moreButton;
        View topBar;
        ImageView batteryIcon;
        View batteryLayout;
        TextView clockText;
        TextView durationText;
        TextView backText;
        TextView watchCountText;
        ImageView shareIcon;
        View topView;
        View bottomBar;
        ImageView playIcon;
        View playPanel;
        PlayPauseView playPauseView;
        SeekBar seekBar;
        ProgressBar loadingProgress;
        TextView positionText;
        TextView totalTimeText;
        AsyncImageView coverPoster;
        View fullscreenPanel;
        ImageView fullscreenButton;
        View seekPanel;
        View touchArea;
    }


}
