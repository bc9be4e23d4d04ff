package com.ss.android.video;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import com.ss.android.video.renderview.RenderSurfaceListener;
import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * As a WeakHandler target, it receives message 1 to hide the tool bar and message 2 with an
 * orientation in arg1.
 */
public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout, IMediaViewLayout,
		OrientationManager.OrientationListener, RenderSurfaceListener {
	/**
	 * Holds the last flag passed to setVisibility, not a playback position.
	 */
	private int currentPosition;
	private View rootView;
	private View adBottomLayout;
	private ImageView adFullScreen;
	private View adActionLayout;
	private TextView adJumpButton;
	private View adLeftJumpLine;

	private SimpleDraweeView noSoundImage;

	private View bufferingView;
	private View loadingProgress;
	private View errorView;
	private Dialog volumeDialog;
	private ProgressBar volumeProgress;
	private Dialog brightnessDialog;
	private View bufferPanel;
	private View bottomBarLayer;
	private View autoPlayEndCoverFullscreen;
	private View autoPlayPanel;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView fullScreenButton;
	private View bottomBar;
	private ImageView playIcon;
	private ProgressBar brightnessProgress;
	private ImageView brightnessIcon;
	private TextView brightnessText;
	private TextView speedText;
	private RelativeLayout coverLayout;
	private View coverBack;
	private AsyncImageView coverPoster;
	private View noWifiCoverMask;
	private View errorLayer;
	private TextView trafficTipText;
	private TextView toolBarDurationText;
	private ImageView coverReplay;
	private View liveBottomLayout;
	private View bottomControls;
	private ImageView closeButton;
	private ImageView topActionIcon;
	private TextView backText;
	private View bottomBarView;
	private TextView backText2;
	private TextView titleText;
	private TextView durationLabelText;
	private View bottomShareView;
	private View chatBottomLayout;
	private ImageView collapsedStateIcon;
	private TextView altTitleText;

	private SeekBar progressSeekBar;
	private ProgressBar progressBar;
	private TextView coverDetailText;
	private TextView durationText;
	private Dialog noWifiDialog;
	private ImageView coverImage2;
	private ImageView chatUnfollowIcon;
	private Dialog brightnessDialog2;
	private k animator;

	private Article article;
	private Article detailArticle;

	private boolean fullScreenFlag;
	private boolean hasTitleExtra;
	private boolean isFeedMode;
	private int maxSeekStep;
	private boolean directPlay;
	private boolean detailAutoPlay;
	private boolean autoPlayStarted;
	private boolean cellAutoPlay;
	private boolean adPlaying;
	private boolean firstRelease;
	private boolean isChatLive;
	private boolean isAccountFollowed;
	private boolean isBrightnessChanging;
	private boolean fullScreenLayoutDone;
	private boolean endCoverReturning;
	private boolean isPlaying;
	private boolean isPlaying2;
	private long lastTouchTime;
	private Rect savedTitleMargins;
	private ColorStateList savedTitleTextColors;
	private float savedTitleAlpha;
	private float savedTitleSize;
	private float savedTimeTextSize;
	private float savedTimeAlpha;
	private ColorStateList savedTimeTextColors;
	private float durationAlpha;
	private ColorStateList durationTextColor;
	private Rect drawRect;
	private Rect clipRect;

	private int bottomBarHeight;
	private int savedTopBarHeight;
	private String currentVideoTitle;

	private ColorFilter dimFilter;

	private boolean autoRotateEnabled;
	private ImageView bottomFullScreenIcon;

	private EnumSet<CtrlFlag> ctrlFlags;
	private WeakReference<Context> contextRef;
	private WeakReference<Context> contextRef2;
	private Context context;
	private IMediaCallback mediaCallback;
	private AlertImageLoader imageLoader;
	Runnable hideRunnable;
	Runnable showRunnable;

	/** Formats a time in milliseconds as mm:ss. */
	public static String formatTime(long timeMs) {
		StringBuilder localStringBuilder = new StringBuilder();
		long minutes = timeMs / 60000L;
		// Minutes are not capped at 59, so 3,725,000 ms gives 62 minutes and (125,000 % 60,000) /
		// 1000 = 5 seconds, shown as "62:05". Any negative input falls into the zero branches and
		// prints "00:00".
		long seconds = timeMs % 3600000L % 60000L / 1000L;
		if (minutes >= 10L) {
			localStringBuilder.append(minutes);
		} else if (minutes > 0L) {
			localStringBuilder.append(0);
			localStringBuilder.append(minutes);
		} else {
			localStringBuilder.append(0);
			localStringBuilder.append(0);
		}

		localStringBuilder.append(":");
		if (seconds >= 10L) {
			localStringBuilder.append(seconds);
		} else if (seconds > 0L) {
			localStringBuilder.append(0);
			localStringBuilder.append(seconds);
		} else {
			localStringBuilder.append(0);
			localStringBuilder.append(0);
		}

		return localStringBuilder.toString();
	}

	/**
	 * Restores the non-full-screen styling from saved values. Text sizes use unit 0, which is
	 * pixels, so the saved sizes must be in pixels. savedTitleMargins, drawRect and clipRect must
	 * be non-null whenever their views exist.
	 */
	private void applyLayoutStyles() {
		if (totalTimeText != null) {
			totalTimeText.setTextSize(0, savedTitleSize);
			if (savedTitleTextColors != null) {
				totalTimeText.setTextColor(savedTitleTextColors);
			}

			totalTimeText.setAlpha(savedTitleAlpha);
			totalTimeText.setShadowLayer(UIUtils.dip2Px(context, 1), 0f, 0f,
					context.getResources().getColor(R.color.video_shadow_color));
			UIUtils.updateLayoutMargin(totalTimeText, savedTitleMargins.left, savedTitleMargins.top,
					savedTitleMargins.right, savedTitleMargins.bottom);
		}

		if (currentTimeText != null) {
			currentTimeText.setTextSize(0, savedTimeTextSize);
			if (savedTimeTextColors != null) {
				currentTimeText.setTextColor(savedTimeTextColors);
			}

			currentTimeText.setAlpha(savedTimeAlpha);
			currentTimeText.setShadowLayer(UIUtils.dip2Px(context, 1), 0f, 0f,
					context.getResources().getColor(R.color.video_shadow_color));
			UIUtils.updateLayoutMargin(currentTimeText, drawRect.left, drawRect.top, drawRect.right,
					drawRect.bottom);
		}
		if (fullScreenButton != null) {
			UIUtils.updateLayoutMargin(fullScreenButton, clipRect.left, clipRect.top, clipRect.right,
					clipRect.bottom);
		}

		if (fullScreenButton != null) {
			fullScreenButton.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
		}
		if (adFullScreen != null) {
			adFullScreen.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
		}
		if (bottomFullScreenIcon != null) {
			bottomFullScreenIcon
					.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
		}
		if (bottomBar != null) {
			ViewGroup.LayoutParams layoutParams = this.bottomBar.getLayoutParams();
			layoutParams.height = bottomBarHeight;
			bottomBar.setLayoutParams(layoutParams);
			bottomBar.setBackgroundResource(R.drawable.bottomshadow);
		}

		if (durationText != null) {
			if (durationTextColor != null) {
				durationText.setTextColor(durationTextColor);
			}

			durationText.setAlpha(durationAlpha);
			UIUtils.updateLayoutMargin(durationText, drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
		}

		if (topActionIcon != null) {
			UIUtils.updateLayoutMargin(topActionIcon, -3, (int) UIUtils.dip2Px(context, 20),
					(int) UIUtils.dip2Px(context, 15), -3);
		}
		if (bottomBarView != null) {
			ViewGroup.LayoutParams params = bottomBarView.getLayoutParams();
			params.height = savedTopBarHeight;
			bottomBarView.setLayoutParams(params);
			bottomBarView.setBackgroundResource(R.drawable.topshadow);
		}
		setPlayIcon(isPlaying, cellAutoPlay);
		// endCoverReturning is set before the normal-screen end cover is built. In feed mode,
		// rotation is also turned off and the feed cover is shown first.
		if (isAnyEndCoverVisible()) {
			UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
			UIUtils.setViewVisibility(autoPlayPanel, View.GONE);
			endCoverReturning = true;
			if (isFeedMode) {
				disableAutoRotate();
				showNewCover(article);
			}
			showEndCoverNormalScreen(detailArticle);
		}
	}

	@Override
	public void handleMsg(Message paramMessage) {
		// Message 1 hides the toolbar and returns. Message 2 leaves the switch and falls through
		// to the orientation handling below. Any other value is ignored.
		switch (paramMessage.what) {
		default:
			return;
		case 1:
			dismissToolBar();
			return;
		case 2:
		}
		// Orientation change reported by the sensor: enter, rotate or leave full screen.
		int orientation = paramMessage.arg1;
		if (autoRotateEnabled) {
			// A reading of -1, or one equal to the current display rotation, changes nothing.
			// lastTouchTime is refreshed only when a rotation is acted on.
			if ((orientation != getDisplayRotationCode()) && (orientation != -1)) {
				if (orientation == 1) {
					if ((isFullScreen()) && (checkCallback())) {
						mediaCallback.handleFullScreenBackClick(this, null, true);
					}
					lastTouchTime = SystemClock.uptimeMillis();
				} else {
					if (checkCallback()) {
						if (isFullScreen())
							mediaCallback.requestOrienation(orientation);
						else {
							// Outside full screen, any accepted orientation other than 1 enters
							// full screen. The second argument is true only for orientation 8.
							mediaCallback.handleFullScreenClick(this, null, orientation == 8, true);
						}
					}
					lastTouchTime = SystemClock.uptimeMillis();
				}
			}
		}
	}

	@Override
	public void setThirdImageUrl(String url) {
		currentVideoTitle = url;
		if (coverPoster != null)
			coverPoster.setUrl(currentVideoTitle);
	}

	@Override
	public void showToolBar(boolean showFullscreen, boolean showProgressOnly, boolean needCheck) {
		boolean isBuffering;
		// Counts as buffering only when a callback exists, the player is not prepared, and either
		// the loading or the error view is showing. In that case the bottom bar stays hidden.
		if (mediaCallback != null && !mediaCallback.isPrepared()) {
			if (loadingProgress.getVisibility() == View.VISIBLE || errorView.getVisibility() == View.VISIBLE) {
				isBuffering = true;
			} else {
				isBuffering = false;
			}
		} else {
			isBuffering = false;
		}
		if (directPlay || needCheck || autoPlayStarted || detailAutoPlay || cellAutoPlay || isChatLive || isBuffering) {
			bottomBar.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			bottomControls.setVisibility(View.VISIBLE);
		}
		liveBottomLayout.setVisibility(cellAutoPlay ? View.VISIBLE : View.GONE);
		progressSeekBar.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		currentTimeText.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		totalTimeText.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		fullScreenButton.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		if ((showProgressOnly)
				&& (!StringUtils.isEmpty(currentVideoTitle))) {
			coverPoster.setVisibility(View.VISIBLE);
		} else {
			coverPoster.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		if (fullScreenFlag) {
			bottomBarView.setVisibility(View.VISIBLE);

			if (autoPlayStarted) {
				durationText.setVisibility(View.GONE);
			} else {
				durationText.setVisibility(View.VISIBLE);
			}
		} else if (needCheck) {
			bottomBarView.setVisibility(View.GONE);
		}

		if (AppData.getInstance3().isPosterAdClickEnabled()) {
			if ((!cellAutoPlay) && (AppData.getInstance3().getAbSettings().isShowPlayPauseAnim())) {
				bottomBarLayer
						.setVisibility(
								(showFullscreen) && (!detailAutoPlay) && (!autoPlayStarted)
										&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE
												: View.GONE);
				updatePlayPauseIcon();
			} else {
				playIcon.setVisibility((showFullscreen) && (!detailAutoPlay) && (!autoPlayStarted)
						&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE
								: View.GONE);
			}
		} else if ((!cellAutoPlay) && (AppData.getInstance3().getAbSettings().isShowPlayPauseAnim())) {
			bottomBarLayer.setVisibility((showFullscreen) && (!detailAutoPlay)
					&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
			updatePlayPauseIcon();
		} else {
			playIcon.setVisibility((showFullscreen) && (!detailAutoPlay)
					&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
		}

		if (!isFeedMode && !fullScreenFlag) {
			if ((!ctrlFlags.contains(CtrlFlag.hideCloseBtn)) && (!needCheck)) {
				closeButton.setVisibility(View.VISIBLE);
			}
			backText2.setVisibility(needCheck ? View.GONE : View.VISIBLE);
			Context context2 = null;
			if (this.contextRef2 != null) {
				context2 = this.contextRef2.get();
			}
			if ((context2 != null) && ((context2 instanceof VideoProblemActivity))) {
				backText2.setVisibility(View.GONE);
			}
		}
		if (isChatLive) {
			UIUtils.setViewVisibility(backText2, View.GONE);
			UIUtils.setViewVisibility(bufferPanel, View.VISIBLE);
			UIUtils.setViewVisibility(isAccountFollowed ? altTitleText : chatUnfollowIcon,
					View.VISIBLE);
			UIUtils.setViewVisibility(bottomShareView, fullScreenFlag ? 8 : View.VISIBLE);
			UIUtils.setViewVisibility(backText, fullScreenFlag ? View.VISIBLE : View.GONE);
			bufferPanel.setBackgroundColor(context.getResources()
					.getColor(R.color.ssxinmian9));
			UIUtils.setViewVisibility(chatBottomLayout, View.VISIBLE);
			UIUtils.setViewVisibility(bottomBarView, View.GONE);
		}
		// This block runs after the chat-live block and overrides it where both are true. Notably,
		// it makes the bottom bar and controls visible again after they were hidden above.
		if (isBrightnessChanging) {
			UIUtils.setViewVisibility(backText2, View.GONE);
			UIUtils.setViewVisibility(bufferPanel, View.VISIBLE);
			UIUtils.setViewVisibility(isAccountFollowed ? altTitleText : chatUnfollowIcon,
					View.VISIBLE);
			UIUtils.setViewVisibility(bottomShareView, fullScreenFlag ? 8 : View.VISIBLE);
			UIUtils.setViewVisibility(backText, fullScreenFlag ? View.VISIBLE : View.GONE);
			bufferPanel.setBackgroundColor(context.getResources()
					.getColor(R.color.ssxinmian9));
			UIUtils.setViewVisibility(chatBottomLayout, View.GONE);
			UIUtils.setViewVisibility(bottomBarView, View.GONE);
			UIUtils.setViewVisibility(bottomBar, View.VISIBLE);
			UIUtils.setViewVisibility(bottomControls, View.VISIBLE);
		}
	}

	@Override
	public void showToolBar(boolean needCheck) {
		// The single argument is passed as showFullscreen. needCheck and showProgressOnly are
		// always false on this path.
		showToolBar(needCheck, false, false);
	}

	@Override
	public void dismissToolBar(boolean showProgress, boolean needCheck) {
		// In direct-play mode only the bars and the progress line are hidden. Title, close button,
		// cover poster and chat views keep their current state.
		if (directPlay) {
			bottomBar.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			return;
		}

		hideClarityPanel(true);
		liveBottomLayout.setVisibility(View.GONE);
		bottomBarView.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		bottomControls.setVisibility(View.GONE);
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		playIcon.setVisibility(View.GONE);
		UIUtils.setViewVisibility(bottomBarLayer, View.GONE);
		if ((!isFeedMode) && (!fullScreenFlag)) {
			closeButton.setVisibility(View.GONE);
			if (!this.ctrlFlags.contains(CtrlFlag.alwayShowBackBtn)) {
				backText2.setVisibility(View.GONE);
			}

		} else {
			if (this.ctrlFlags.contains(CtrlFlag.hideCloseBtn)) {
				UIUtils.setViewVisibility(closeButton, View.GONE);
			}
		}
		// needCheck hides the close and back views even when alwayShowBackBtn kept the back view
		// above.
		if (needCheck) {
			UIUtils.setViewVisibility(closeButton, View.GONE);
			UIUtils.setViewVisibility(backText2, View.GONE);
		}
		trySetTitleVisiable(false);
		coverPoster.setVisibility(View.GONE);
		if ((isChatLive) || (isBrightnessChanging)) {
			UIUtils.setViewVisibility(backText2, View.GONE);
			UIUtils.setViewVisibility(collapsedStateIcon, View.VISIBLE);
			UIUtils.setViewVisibility(bottomShareView, View.GONE);
			UIUtils.setViewVisibility(backText, View.GONE);
			UIUtils.setViewVisibility(isAccountFollowed ? altTitleText : chatUnfollowIcon,
					View.GONE);
			UIUtils.setViewVisibility(chatBottomLayout, View.GONE);
			UIUtils.setViewBackgroundWithPadding(bufferPanel, R.color.transparent);
			UIUtils.setViewVisibility(bottomBar, View.GONE);
			UIUtils.setViewVisibility(bottomControls, View.GONE);
		}
	}

	@Override
	public void showPatchRelativeView(boolean isCanShow) {
		adBottomLayout.setVisibility(isCanShow ? View.VISIBLE : View.GONE);
		adActionLayout.setVisibility(isCanShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void dismissToolBar() {
		dismissToolBar(true, false);
	}

	@Override
	public boolean outOfBuffer(int position) {
		// position must be in the same units as the seek bar progress. With no seek bar this
		// always reports false.
		return (progressSeekBar != null) && (position > progressSeekBar.getSecondaryProgress());
	}

	@Override
	public void trySetTitleVisiable(boolean visibility) {
		// Auto-play, detail auto-play and videoType 4 always hide the title, whatever visibility
		// is requested.
		if ((this.autoPlayStarted) || (this.detailAutoPlay) || ((this.article != null) && (this.article.videoType == 4))) {
			titleText.setVisibility(View.GONE);
			durationLabelText.setVisibility(View.GONE);
		} else {
			if (titleText != null) {
				// In feed mode, cell types 2 and 5 never show the title or the duration label.
				if ((isFeedMode) && (maxSeekStep == 2 || maxSeekStep == 5)) {
					titleText.setVisibility(View.GONE);
					durationLabelText.setVisibility(View.GONE);
				} else {
					titleText.setVisibility(visibility ? View.VISIBLE : View.GONE);
					durationLabelText.setVisibility(visibility && this.hasTitleExtra ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void setOuterVideoCellType(int cellType) {
		// The cell type is stored in maxSeekStep, which trySetTitleVisiable compares against 2 and
		// 5.
		this.maxSeekStep = cellType;
	}

	@Override
	public void showRelatedVideo(Object relatedVideo, View view) {
		// Ignored for anything that is not an Article, and while auto-play or an ad is playing.
		if (!((relatedVideo instanceof Article)) || (autoPlayStarted) || (detailAutoPlay) || (adPlaying)) {
			return;
		}
		coverLayout.setVisibility(View.VISIBLE);
		if (AppData.getInstance3().getAbSettings().isShowPlayPauseAnim()) {
			coverReplay.setImageResource(R.drawable.play_new);
		}
		imageLoader.loadImage(coverImage2, ((Article) relatedVideo).largeImage, false);

		coverDetailText.setVisibility(directPlay ? View.GONE : View.VISIBLE);
		// When firstRelease is false, the detail text stays hidden even though the line above may
		// have shown it.
		if (!firstRelease) {
			UIUtils.setViewVisibility(coverDetailText, View.GONE);
		}
		UIUtils.setViewVisibility(coverBack, View.GONE);
	}

	@Override
	public boolean isSurfaceViewValid() {
		return isPlaying2;
	}

	@Override
	public void setVisibility(int flag) {
		// The requested flag is recorded even when alwayShowMediaView leaves the root view
		// untouched. getVisibility therefore returns the last request, not the view's real state.
		currentPosition = flag;
		if (!ctrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
			UIUtils.setViewVisibility(rootView, flag);
		}
	}

	@Override
	public int getVisibility() {
		return currentPosition;
	}

	@Override
	public void setLayoutParams(FrameLayout.LayoutParams params) {
		rootView.setLayoutParams(params);
	}

	@Override
	public boolean showTouchProgress(Context context, boolean isForward, long currentPosition, long duration) {
		if ((context == null) || (duration <= 0L)) {
			return false;
		}
		// The dialog is rebuilt when it is missing or when fullScreenLayoutDone is set. The flag
		// is cleared here, so a layout change triggers only one rebuild. After clearView the
		// dialog is also rebuilt, because the reference is null.
		if ((brightnessDialog == null) || (fullScreenLayoutDone)) {
			fullScreenLayoutDone = false;

			View localView = LayoutInflater.from(context).inflate(R.layout.video_progress_dialog, null);
			brightnessProgress = ((ProgressBar) localView
					.findViewById(R.id.duration_progressbar));
			brightnessText = ((TextView) localView.findViewById(R.id.tv_current));
			speedText = ((TextView) localView.findViewById(R.id.tv_duration));
			brightnessIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
			brightnessDialog = new Dialog(context, R.style.volume_dialog);
			brightnessDialog.setContentView(localView);
			// The window flags are FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCH_MODAL and
			// FLAG_NOT_TOUCHABLE, so touches keep reaching the video while the dialog is up. The
			// layout is WRAP_CONTENT in both directions.
			brightnessDialog.getWindow().addFlags(8);
			brightnessDialog.getWindow().addFlags(32);
			brightnessDialog.getWindow().addFlags(16);
			brightnessDialog.getWindow().setLayout(-2, -2);
			WindowManager.LayoutParams params = this.brightnessDialog.getWindow().getAttributes();

			if (isFullScreen()) {
				// Gravity 17 is CENTER, so in full screen the dialog centres on the screen rather
				// than on the view.
				params.gravity = 17;
			} else {
				// Center the dialog over the video view.
				this.brightnessDialog.getWindow().setGravity(51);
				int left = rootView.getWidth();
				int top = rootView.getHeight();

				int width = (int) UIUtils.dip2Px(context, 155);
				int height = (int) UIUtils.dip2Px(context, 120);
				left = left / 2 - width / 2;
				top = top / 2 - height / 2;

				params.x = left;
				params.y = top;
			}
			this.brightnessDialog.getWindow().setAttributes(params);
		}

		if (brightnessProgress != null) {
			// The percentage is computed in long before the cast, so 30,000 of 120,000 ms gives
			// 25. The duration check at the top keeps this from dividing by zero.
			brightnessProgress.setProgress((int) (100L * currentPosition / duration));
		}
		if (brightnessText != null) {
			brightnessText.setText(formatTime(currentPosition));
		}
		if (speedText != null) {
			speedText.setText(" / " + formatTime(duration));
		}
		if (brightnessIcon != null) {
			if (isForward)
				brightnessIcon.setBackgroundResource(R.drawable.forward_video);
			else {
				brightnessIcon.setBackgroundResource(R.drawable.back_video);
			}
		}

		// Returns true only when the dialog was newly shown. If it was already showing, or show
		// threw, the texts are still updated but false is returned.
		try {
			if (!brightnessDialog.isShowing()) {
				brightnessDialog.show();
				return true;
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	@Override
	public void showTrafficTipCover(WeakReference<Context> context, NetworkTrafficInfo networkTrafficInfo, boolean isFullScreen) {
		if ((networkTrafficInfo == null) || (networkTrafficInfo.videoInfo == null) || (errorLayer == null)) {
			return;
		}
		// Returning early while the cover is up keeps auto-rotate and the toolbar from being
		// switched off a second time. dismissTrafficTipCover turns auto-rotate back on only when
		// the callback reports the video as rotatable.
		if (errorLayer.getVisibility() == View.VISIBLE) {
			return;
		}
		disableAutoRotate();
		dismissToolBar();
		contextRef = context;
		// The size is rounded up to whole mebibytes, so 5,000,000 bytes / 1,048,576 = 4.77 shows
		// as 5. Only the full-screen tip includes the number.
		int size = (int) Math.ceil(networkTrafficInfo.videoInfo.videoSize * 1.0D / 1048576.0);
		String tip;
		if (isFullScreen) {
			tip = this.context.getResources().getString(R.string.video_without_wifi_tips)
					+ size
					+ this.context.getResources().getString(R.string.video_bytesize_MB)
					+ this.context.getResources().getString(R.string.video_bytesize);
		} else {
			tip = this.context.getResources().getString(R.string.video_without_wifi_tips)
					+ this.context.getResources().getString(R.string.video_bytesize);
		}
		UIUtils.setViewVisibility(errorLayer, View.VISIBLE);
		UIUtils.setText(trafficTipText, tip);
		UIUtils.setViewVisibility(toolBarDurationText, View.GONE);
		UIUtils.setViewVisibility(noWifiCoverMask, View.GONE);
	}

	@Override
	public void showTrafficTipToast(long size) {
		// Rounds up the same way as the cover, so 1 byte shows as 1 and 0 shows as 0.
		int mbTimes = (int) Math.ceil(size * 1.0D / 1048576.0);
		ToastUtils.showToast(context, context.getString(R.string.video_nowifi_toast)
				+ context.getString(R.string.video_bytesize_approximately) + mbTimes
				+ context.getString(R.string.video_bytesize_M));
	}

	@Override
	public void dismissTrafficTipCover() {
		if ((checkCallback()) && (mediaCallback.isCurrentVideoAutoRotatable())) {
			enableAutoRotate();
		}
		UIUtils.setViewVisibility(errorLayer, View.GONE);
	}

	@Override
	public boolean showNoWifiNoticeDialog(Context e) {
		if (e == null) {
			return false;
		}

		AlertDialog.Builder builder = AppData.getInstance3().buildAlertDialog(e);
		builder.setMessage(R.string.video_mobile_play_dlg_content);
		builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AppData.getInstance3().setWeiboShareCount(true);
				if (checkCallback())
					mediaCallback.handleNoWifiPositiveClick();
			}
		});
		builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkCallback())
					mediaCallback.handleNoWifiCancelClick();
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons. Each button
		// checks for a callback before using it.
		builder.setCancelable(false);
		// Any exception from create or show is swallowed and reported as false. True means this
		// call actually showed the dialog.
		try {
			noWifiDialog = builder.create();
			if ((noWifiDialog != null) && (!noWifiDialog.isShowing())) {
				noWifiDialog.show();
				return true;
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	@Override
	public void showNoSoundTip(boolean visible) {
		if (noSoundImage == null) {
			return;
		}
		noSoundImage.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			// The filter is set on every show, so a night-mode change made while the tip was
			// hidden takes effect when it reappears.
			if (ThemeConfig.isNightModeToggled())
				noSoundImage.setColorFilter(dimFilter);
			else
				noSoundImage.setColorFilter(null);
		}
	}

	@Override
	public void updateAdPatchVideoPanel(boolean visible) {
		if (visible) {
			adBottomLayout.setVisibility(View.VISIBLE);
			adActionLayout.setVisibility(View.VISIBLE);
		} else {
			adBottomLayout.setVisibility(View.GONE);
			adActionLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dismissBrightness() {
		// Each dismiss method returns true only when a showing dialog was actually dismissed.
		// Exceptions are swallowed and give false.
		try {
			if ((brightnessDialog2 != null) && (brightnessDialog2.isShowing())) {
				brightnessDialog2.dismiss();
				return true;
			}
		} catch (Exception localException)
		{
		}
		return false;
	}

	@Override
	public boolean dismissVolume() {
		try {
			if ((volumeDialog != null) && (volumeDialog.isShowing())) {
				volumeDialog.dismiss();
				return true;
			}
		} catch (Exception localException)
		{
		}
		return false;
	}

	@Override
	public boolean dismissTouchProgress() {
		try {
			if ((brightnessDialog != null) && brightnessDialog.isShowing()) {
				brightnessDialog.dismiss();
				return true;
			}
		} catch (Exception localException)
		{
		}
		return false;
	}

	@Override
	public boolean dismissNoWifiNoticeDialog() {
		try {
			if ((noWifiDialog != null) && noWifiDialog.isShowing()) {
				noWifiDialog.dismiss();
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public boolean isNoWifiDialogShowing() {
		return (noWifiDialog != null) && (noWifiDialog.isShowing());
	}

	@Override
	public boolean isNoWifiCoverShowing() {
		return (errorLayer != null) && (errorLayer.getVisibility() == View.VISIBLE);
	}

	@Override
	public void clearView() {
		// Drops the references without dismissing anything. Dialogs still on screen stay up, and
		// the dismiss methods can no longer reach them.
		volumeDialog = null;
		volumeProgress = null;
		brightnessDialog = null;
		brightnessProgress = null;
		brightnessIcon = null;
		brightnessText = null;
		speedText = null;
		noWifiDialog = null;
	}

	@Override
	public void setIsPatchVideo(boolean isPatchVideo, boolean showSkipButton) {
		// Patch mode reuses autoPlayStarted. While it is true, the title, the duration and the
		// tool bar stay hidden, and related videos are ignored.
		autoPlayStarted = isPatchVideo;
		if (isPatchVideo) {
			bottomBar.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);

			adJumpButton.setVisibility(showSkipButton ? View.GONE : View.VISIBLE);
			adLeftJumpLine.setVisibility(showSkipButton ? View.GONE : View.VISIBLE);
		} else {
			adActionLayout.setVisibility(View.GONE);
			adBottomLayout.setVisibility(View.GONE);
		}
	}
}
