package com.ss.android.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout, IMediaViewLayout,
		OrientationManager.OrientationListener, RenderSurfaceListener {

    /**
     * Read once when the class loads.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;

	private View fullScreenBackView;
	private View errorPanel;
    private TextView adSplashJumpButton;
    private ImageView adSplashSkipLoading;

    private View rootView;

	Runnable showRunnable;
	Runnable hideRunnable;
	private final OrientationManager gestureDetector;

	//创意相关
    private ImageView adFullScreen;
    private TextView adGoDetail;
	private View adGoDetailBottom;
    private View adActionLayout;

	private ImageView bufferIcon;
	private ImageView coverIcon;
	private ImageView coverImage;
	private ImageView playIcon;
	private ImageView backIcon;
    private ImageView closeButton;
	private AsyncImageView coverPoster;
	private ImageView batteryIcon;
    private ViewGroup clarityListLayout;
    private TextView clarityText;
    private ViewGroup bottomContainer;

    private int clarityCount;
    private TextView backText2;

    private View bottomBar;
    private View bottomBarLayer;
	private ImageView fullScreenButton;
    private View bottomControls;

    private ImageView bottomFullScreenIcon;
    private ImageView chatUnfollowIcon;
    private TextView altTitleText;
	//自然播放结束
    private RelativeLayout coverLayout;
	private TextView coverDetailText;
	private ImageView coverReplay;
	//结束封面--feed、短视频详情页
    private AsyncImageView autoNextCoverImage;
	private AsyncImageView autoPlayCoverImage;
	private TextView autoPlayFullscreenTimeTip;
	private TextView autoNextTouchView;

    private TextView autoNextTitleText;
	private TextView autoPlayCountText;

    //全屏
    private AsyncImageView autoNextFullScreenCoverImage;
	private View autoPlayEndCoverFullscreen;
	private TextView autoNextFullScreenTitleText;

    // 完播、分享
	private View endCoverView;
	private DrawableButton finishReplayButton;
	private DrawableButton shareButton;

	private View noWifiCoverView;
	private View noWifiCoverMask;

	private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;

	private Context context;
    private Article article;
	private CellRef cellRef;
	private IMediaCallback mediaCallback;
	private SeekBar progressSeekBar;
	private TextView durationLabelText;
	
	private RenderView renderView;

    private boolean fullScreenFlag;
    private boolean cellAutoPlay;

	private boolean isFeedMode;
    private boolean endCoverReturning;

    private View.OnLayoutChangeListener layoutChangeListener;
    private View.OnTouchListener touchListener;
	private k animator;

	/**
	 * Wires every touch and click handler for the player overlay. Every view field, ctrlFlags,
	 * renderView and context must already be set. Each call adds layoutChangeListener to rootView
	 * again, so this is meant to run once per layout.
	 */
	public void bindListeners() {

	     renderView.setSurfaceListener(this);

        showNoSoundTip(false);
		// The A/B setting is tested first, so the multi-window probe and its shell commands run
		// only when that setting is on. The first probe blocks the calling thread until both
		// commands answer.
		if (AppData.getInstance3().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            rootView.addOnLayoutChangeListener(layoutChangeListener);
		}

        rootView.setOnTouchListener(touchListener);

        // This visibility is overwritten further down, once isFeedMode and alwayShowBackBtn have
        // been checked.
        backText2.setVisibility(View.VISIBLE);
		bottomBar.setClickable(true);
		// Feed mode always hides the close button. Outside feed mode, the hideCloseBtn flag hides
		// it.
		if (isFeedMode || ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
		}
		progressSeekBar.setThumbOffset(0);

		progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
			private float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				// While the finger moves on the seek bar, the parent is asked not to intercept, so
				// a scrolling container cannot steal the drag. The request is released on UP or
				// CANCEL. Returning false leaves normal SeekBar handling in place.
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downX = x;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_MOVE:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
				}
				return false;
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every callback below is guarded by checkCallback(). Without a callback, a click
				// only performs the local view changes.
				if (checkCallback()){
					mediaCallback.handleCloseClick(MediaViewLayout.this, v);
                }
			}
		});	
		backText2.setVisibility(isFeedMode && !ctrlFlags.contains(
                IMediaViewLayout.CtrlFlag.alwayShowBackBtn) ? View.GONE : View.VISIBLE);
		backText2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					// While any end cover is showing, back is routed as a full-screen back instead
					// of a plain back.
					if (isAnyEndCoverVisible()) {
                        mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                    } else {
                        mediaCallback.handleBackClick(MediaViewLayout.this, v);
                    }
				}
			}
		});
        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                }
            }
        });
        fullScreenBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                }
            }
        });
		playIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handlePlayClick(MediaViewLayout.this, v);
				}
			}
		});
        bottomControls.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handlePlayClick(MediaViewLayout.this, v);
                }
            }
        });
		errorPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The play icon, retry panel and loading state are reset before the retry is
				// requested. This happens even when no callback is set.
				setPlayIcon(false, cellAutoPlay);
				dismissRetry();
				showLoading();
				if (checkCallback()){
					mediaCallback.handleRetryClick(MediaViewLayout.this, v);
                }
			}
		});
		adGoDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handleAdGoLandingClick(true);
				}
			}
		});

		fullScreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This orientation branch is repeated for adFullScreen and bottomFullScreenIcon,
				// and the three copies must stay in step. The four-argument form with (true,
				// false) is used only when accelerometer rotation is enabled and the sensor
				// reports reverse landscape.
				if (checkCallback()) {
					if (AppData.getInstance3().getVideoAccelerometerRotation()) {
						if (gestureDetector.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
						} else {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
						}
					} else {
						mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
					}
				}
			}
		});
		adFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					if (AppData.getInstance3().getVideoAccelerometerRotation()) {
						if (gestureDetector.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mediaCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
                        } else {
                            mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
                        }
					} else {
                        mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
                    }
				}
			}
		});
		adGoDetailBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handleAdGoLandingClick(true);
				}
			}
		});
		adSplashJumpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// INVISIBLE keeps the button's space in the layout, so the spinner shown in its
				// place does not shift neighbours.
				v.setVisibility(View.INVISIBLE);
				MediaViewLayout.this.adSplashSkipLoading.setVisibility(View.VISIBLE);
				//设置旋转效果
				RotateAnimation rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(800);
				// A repeat count of 10 gives 11 runs of 800 ms, so the spinner turns for about 8.8
				// s and then stops.
				rotateAnimation.setRepeatCount(10);
				rotateAnimation.setRepeatMode(Animation.RESTART);
				rotateAnimation.setInterpolator(new LinearInterpolator());

				MediaViewLayout.this.adSplashSkipLoading.startAnimation(rotateAnimation);
				if (checkCallback()) {
					Logger.d("MediaViewLayout", "mSplashAdJumpBtn click callback");
					mediaCallback.handleSplashSkipClick();
				}
			}

		});
		bottomFullScreenIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					if (AppData.getInstance3().getVideoAccelerometerRotation()) {
						if (gestureDetector.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
						} else {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
						}
					} else {
						mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
					}
				}
			}
		});
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The pressed and normal thumb drawables are swapped only outside full screen.
				if (!fullScreenFlag && context != null && seekBar != null) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.seek_thumb_normal);
					seekBar.setThumb(drawable);
				}
				if (checkCallback()) {
					mediaCallback.onStopTrackingTouch(MediaViewLayout.this, seekBar);
					// setThumb recomputes the thumb offset from the new drawable, so the offset is
					// zeroed again here. This reset happens only when a callback is present.
					seekBar.setThumbOffset(0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!fullScreenFlag && context != null && seekBar != null) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.seek_thumb_press);
					seekBar.setThumb(drawable);
				}
				if (checkCallback()) {
					mediaCallback.onStartTrackingTouch(MediaViewLayout.this, seekBar);
					seekBar.setThumbOffset(0);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (checkCallback()) {
					mediaCallback.onProgressChanged(MediaViewLayout.this, seekBar, progress, fromUser);
				}
			}
		});
		coverDetailText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cover is hidden before the callback runs, so it disappears even without a
				// callback.
				coverLayout.setVisibility(View.GONE);
				if (checkCallback()) {
					mediaCallback.handleVideoCoverGodetail(MediaViewLayout.this, v);
				}
			}
		});
		coverReplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coverLayout.setVisibility(View.GONE);
				if (checkCallback()) {
					mediaCallback.handleVideoCoverReplay(MediaViewLayout.this, v);
				}
			}
		});



        coverPoster.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleThirdPartnerClick();
                }
            }
        });
        // Returning false lets the click listener above still receive the tap.
        coverPoster.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        com.nineoldandroids.b.a_2.a(v, 0.6f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        com.nineoldandroids.b.a_2.a(v, 1.0f);
                        break;
                }
                return false;
            }
        });
		//直播相关监听
		batteryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					// In full screen this only leaves full screen. Otherwise it goes back and also
					// exits the live chat.
					if(fullScreenFlag){
						mediaCallback.handleFullScreenBackClick(MediaViewLayout.this,v);
					}else {
						mediaCallback.handleBackClick(MediaViewLayout.this,v);
						mediaCallback.handleExitChatLive();
						
					}
				}
			}
		});		
		altTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleChatLiveFollow();
                }
			}
		});
		chatUnfollowIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleChatLiveShare();
                }
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handleFullScreenClick(MediaViewLayout.this,v);
				}
			}
		});
        clarityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the panel is open closes it.
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hideClarityPanel(true);
                    return;
                }
                // With one option or none, the panel is not opened and no event is logged.
                if (clarityListLayout.getChildCount() <= 1) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    // The event carries clarityCount. If building the JSON fails, the panel is
                    // still shown.
                    object.put("num", clarityCount);
                    MobClickCombiner.onEvent(context, "video", "clarity_click", getMediaGroupId(), 0, object);
                } catch (JSONException e) {
                }

                showClarityPanel();
            }
        });
        adActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = adActionLayout.getTag();
                // Only an Integer tag acts. A positive value means try-skip, and zero or negative
                // means jump. A null or non-Integer tag does nothing.
                if(tag != null && tag instanceof Integer && checkCallback()){
                   int button_action = (Integer)tag;
                    if(button_action > 0) {
                        mediaCallback.handleTrySkipAdClick();
                    }else {
                        mediaCallback.handleAdJumpClick();
                    }
                }
            }
        });
        autoNextCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label differing from will_play_next is what marks this as the automatic
                // case. It is read before the covers are dismissed.
                boolean isAuto = !StringUtils.equal(autoNextTitleText.getText().toString()
                         , context.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (checkCallback()) {
                    if(isFeedMode) {
                        mediaCallback.handleAutoFeedPlay();
                    }else {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                         if (autoPlayManager != null) {
                             autoPlayManager.reportAutoNextClick(context, fullScreenFlag, false, isAuto);
                             autoPlayManager.onPlayStarted(mediaCallback);
                        }
                    }
                }

            }
        });
        autoNextFullScreenCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuto = !StringUtils.equal(autoNextFullScreenTitleText.getText().toString()
                        , context.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (checkCallback()) {
                    if(isFeedMode) {
                        // The event label is "click_" plus the category, or empty with no cellRef.
                        // The event itself is sent only when cellRef and its article exist.
                        String cid = cellRef != null ? ("click_" + cellRef.category) : "";

                        if (cellRef != null && cellRef.article != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("position", "fullscreen");
                                if (isAuto) {
                                    jsonObject.put("auto_type", "auto_play");
                                } else {
                                    jsonObject.put("auto_type", "unauto_play");
                                }
                            } catch (Exception e) {

                            }
                            MobClickCombiner.onEvent(context, "auto_next", cid, cellRef.article.mGroupId, 0, jsonObject);
                        }
						mediaCallback.handleAutoFeedFullScreenPlay();
                    }else {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                        if (autoPlayManager != null) {
                            autoPlayManager.reportAutoNextClick(context, fullScreenFlag, false, isAuto);
                            autoPlayManager.onPlayStarted(mediaCallback);
                        }
                    }
                }
            }
        });
        autoPlayCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two cover handlers, this one reads the auto flag from
                // autoPlayFullscreenTimeTip.
                boolean isAuto = !StringUtils.equal(autoPlayFullscreenTimeTip.getText().toString()
                        , context.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (checkCallback()) {
                    if(isFeedMode) {
                        String cid = cellRef != null ? ("click_" + cellRef.category) : "";

                        if (cellRef != null && cellRef.article != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("position", "fullscreen");
                                if (isAuto) {
                                    jsonObject.put("auto_type", "auto_play");
                                } else {
                                    jsonObject.put("auto_type", "unauto_play");
                                }
                            } catch (Exception e) {

                            }
                            MobClickCombiner.onEvent(context, "auto_next", cid, cellRef.article.mGroupId, 0, jsonObject);
                        }
						mediaCallback.handleAutoFeedFullScreenPlay();
                    }else {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                        if (autoPlayManager != null) {
                            autoPlayManager.reportAutoNextClick(context, fullScreenFlag, false, isAuto);
                            autoPlayManager.onPlayStarted(mediaCallback);
                        }
                    }
                }
            }
        });
        autoNextTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP acts. Returning true consumes every event, so views beneath never
                // receive these touches.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean isAuto = !StringUtils.equal(autoNextTitleText.getText().toString()
                            , context.getString(R.string.will_play_next));
                    if(!isFeedMode) {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                        if (autoPlayManager != null) {
                            autoPlayManager.reportAutoNextCancel(context, fullScreenFlag, isAuto);
                        }
                        ensureExitDetailAutoPlayAnimCover();
                    }
                    dismissAllEndCover();
                }
                return true;
            }
        });
        autoPlayCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuto = !StringUtils.equal(autoPlayFullscreenTimeTip.getText().toString()
                        , context.getString(R.string.will_play_next));
                if(isFeedMode) {
                    // The cancel label uses a "cancel_" prefix, where the play handlers above use
                    // "click_".
                    String cid = cellRef != null ? ("cancel_" + cellRef.category) : "";

                    if (cellRef != null && cellRef.article != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("position", "fullscreen");
                            if (isAuto) {
                                jsonObject.put("auto_type", "auto_play");
                            } else {
                                jsonObject.put("auto_type", "unauto_play");
                            }
                        } catch (Exception e) {

                        }
                        MobClickCombiner.onEvent(context, "auto_next", cid, cellRef.article.mGroupId, 0, jsonObject);
                    }
                    // The count is logged and then cleared, so each feed auto-play run is reported
                    // once. Nothing is logged when the count is zero.
                    if (hasAutoPlayHelper() && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        MobClickCombiner.onEvent(context, "auto_play_stop", "list_quit_auto",
                                mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }
                    // Set before the full-screen back click, so that handling can already see the
                    // end cover is being left. Only the feed branch sets it.
                    endCoverReturning = true;
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                    showNewCover(article);
                } else {
                    AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                    if (autoPlayManager != null) {
                        autoPlayManager.reportAutoNextCancel(context, fullScreenFlag, isAuto);
                    }

                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                    showNewCover(article);
                }
                dismissAllEndCover();
            }
        });
        finishReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end cover is hidden first, so it closes even when no callback is set.
                UIUtils.setViewVisibility(endCoverView, View.GONE);

                if (article != null) {
                    // Replay and share are logged only when an article is bound. The position is
                    // list_video_over in feed and detail_video_over elsewhere.
                    String category = mediaCallback.getCategoryLabel("click");
                    JSONObject object = new JSONObject();
                    try {
                        if (isFeedMode) {
                            object.put("position", "list_video_over");
                        } else {
                            object.put("position", "detail_video_over");
                        }
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(context, "replay", category, article.mGroupId, 0, object);
                }

                if (checkCallback()){
                    mediaCallback.handleReplayClick();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article != null) {
                    String category = mediaCallback.getCategoryLabel("click");
                    JSONObject object = new JSONObject();
                    try {
                        if (isFeedMode) {
                            object.put("position", "list_video_over");
                        } else {
                            object.put("position", "detail_video_over");
                        }
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(context, "share", category, article.mGroupId, 0, object);
                }

                if (checkCallback()){
                    mediaCallback.handleShareClick();
                }
            }
        });

        noWifiCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation is stored before the callback and regardless of it, so later plays
                // skip the no-Wi-Fi prompt.
                AppData.getInstance3().setNoWifiPlayConfirmed(true);
                if (checkCallback()) {
                    mediaCallback.handleNoWifiCoverPositiveClick();
                }

            }
        });
        // An empty listener still makes the mask clickable, so taps on it stop there instead of
        // reaching views behind.
        noWifiCoverMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	}

    // 结果缓存在 AppData 中：-1 未检测，1 是，0 否
    public static boolean isVivoMultiWindow() {
        // A stored value other than -1 returns at once, so the shell commands run only until a 0
        // or 1 has been cached. The cached value is read a second time for the comparison.
        int result = AppData.getInstance3().getVivoMultiwindow();
        if(result != -1) {
            return AppData.getInstance3().getVivoMultiwindow() == 1;
        }
        BufferedReader localbufferReader = null;
        try {
            // Both property reads start before either output is consumed. Each reader takes only
            // the first line of its process's output.
            Process propertyReader = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow");
            Process propertyReader1 = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow_active");
            localbufferReader = new BufferedReader(new InputStreamReader(propertyReader.getInputStream()), 1024);
            String property_vivo_multiwindown = localbufferReader.readLine();
            localbufferReader.close();
            localbufferReader = new BufferedReader(new InputStreamReader(propertyReader1.getInputStream()), 1024);
            String property_vivo_multiwindown_active = localbufferReader.readLine();
            localbufferReader.close();
            // Both properties must read exactly "true" for a 1 to be cached. A missing line (null
            // from readLine) or any other text caches 0.
            if(property_vivo_multiwindown != null && property_vivo_multiwindown_active != null &&
                    StringUtils.equal(property_vivo_multiwindown, "true") &&
                    StringUtils.equal(property_vivo_multiwindown_active, "true")) {
                AppData.getInstance3().setVivoMultiwindow(1);
                return true;
            }
            AppData.getInstance3().setVivoMultiwindow(0);
            return false;
        } catch (Throwable throwable) {
        } finally {
            // The reader may already be closed by the normal path. Closing a BufferedReader a
            // second time has no effect.
            if (localbufferReader != null) {
                try {
                    localbufferReader.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }


}
