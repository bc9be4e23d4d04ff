/*
 * Decides, when a video is about to play, whether playback must be held for a mobile-data warning,
 * and shows that warning as an inline bar. inflate builds the bar and stores the Context, and
 * setController wires the player callback, the TrafficTipCallback and the stats reporter.
 * onVideoPlay then records the play's flags in fields and routes by trafficPlayType to
 * handlePlayType or handleWifiCheck, which pause, release or show the bar and report it, returning
 * false when the play is held. The continue button allows mobile playback and either switches
 * clarity or restarts the video; dismiss hides the bar and, on destroy, clears the recorded state.
 */
package com.ss.android.video.newvideo.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.R;
import com.ss.android.video.newvideo.NewVideoCallback;
import com.ss.android.video.newvideo.VideoPlayReporter;

import java.lang.ref.WeakReference;

public class VideoTrafficTipLayout {
    private Context context;
    private NewVideoCallback videoController;//Controller接口
    private VideoPlayReporter statsReporter;//数据统计接口

    //子UI
    private View trafficTipLayout;//根View
    private TextView tipText;//流量bar文本
    private TextView packageText;//剩余流量包文本
    private View packageBuyButton;//流量包购买按钮
    private TextView packageBuyText;//流量包按钮文本
    private View continuePlayButton;// 继续播放 -- 流量播放 -- 按钮

    /**
     * 1 for play type 1 and for handleWifiCheck, 0 for play type 2; passed with every net-alert
     * report and confirm.
     */
    private int sourceType = 0;//场景
    private boolean fromList = false;
    private boolean shouldRelease = false;
    private boolean isMobileData = false;
    private boolean isOthers = false;
    private boolean isLive = false;
    private boolean isSpecialSource = false;
    /**
     * True only for a video article whose detail ItemFlags reports as not valid while none of the
     * list, mobile-data, live, others or special flags are set; such plays get the bar without the
     * MB size.
     */
    private boolean shouldShowTipOnly = false;
    private TrafficTipCallback callback;
    private NetworkTrafficInfo videoModel;//播放流量model
    private WeakReference<Context> contextRef;

    public void inflate(final Context contextRef, View container) {
        if (contextRef != null && container instanceof ViewGroup) {
            this.context = contextRef;
            // attachToRoot is true, so rootView is container and the ids are looked up inside it.
            View rootView = LayoutInflater.from(contextRef).inflate(R.layout.video_traffic_tip, (ViewGroup)container, true);
            this.trafficTipLayout = rootView.findViewById(R.id.video_traffic_tip_layout);
            this.tipText = (TextView)rootView.findViewById(R.id.video_traffic_tip_tv);
            this.packageText = (TextView)rootView.findViewById(R.id.video_traffic_package_tv);
            this.packageBuyButton = rootView.findViewById(R.id.video_traffic_package_buy_btn);
            // The package-buy click handler is empty.
            this.packageBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.packageBuyText = (TextView)rootView.findViewById(R.id.video_traffic_package_buy_tv);
            this.continuePlayButton = rootView.findViewById(R.id.video_traffic_continue_play_btn);
            this.continuePlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets AppData's allow-play-with-mobile flag before onContinuePlayClick hides
                    // the bar and restarts playback.
                    AppData.getInstance().setAllowPlayWithMobile(true);
                    onContinuePlayClick();
                }
            });
        }
    }

    /**
     * The reporter comes from the controller's getMediaController; with a null controller the
     * callback is still stored and the previous reporter is kept.
     */
    public void setController(NewVideoCallback controller, TrafficTipCallback callback) {
        this.callback = callback;
        this.videoController = controller;
        if (this.videoController != null) {
            setStatsReporter(videoController.getMediaController());
        }
    }

    private void setStatsReporter(VideoPlayReporter statsReporter) {
        this.statsReporter = statsReporter;
    }

    /**
     * Clears the per-play flags, the traffic model and the context reference; sourceType, context
     * and the callbacks are kept.
     */
    private void resetState() {
        fromList = false;
        isMobileData = false;
        shouldRelease = false;
        isLive = false;
        isOthers = false;
        isSpecialSource = false;
        shouldShowTipOnly = false;
        videoModel = null;
        contextRef = null;
    }

    // 返回 false 表示本次播放被流量提示拦下
    public boolean onVideoPlay(WeakReference<Context> contextRef, boolean fromList, boolean shouldRelease,
                               boolean isMobileData, int trafficPlayType,
                               NetworkTrafficInfo trafficInfo,
                               Article videoArticle) {
        // Without an article, or before inflate has stored a Context, play is allowed with no
        // prompt and the flags from the previous play are kept.
        if (videoArticle == null) {
            return true;
        }
        if (context == null) {
            return true;
        }
        this.fromList = fromList;
        this.isMobileData = isMobileData;
        this.shouldRelease = shouldRelease;
        this.isLive = videoArticle.isVideoTypeSingle();
        this.isOthers = videoArticle.hasUgcOrHuoshanSource();
        this.shouldShowTipOnly = videoArticle.isVideoArticle()
                && !ItemFlags.isDetailValid(videoArticle)
                && !this.fromList && !this.isMobileData && !this.isLive && !this.isOthers && !isSpecialSource;
        this.videoModel = trafficInfo;
        this.contextRef = contextRef;
        // Types 1 and 2 go to handlePlayType, 3 to handleWifiCheck; 0 and any other value allow
        // play without touching the bar.
        switch (trafficPlayType) {
            case 1:
            case 2:
                return handlePlayType(trafficPlayType);
            case 3:
                return handleWifiCheck();
            case 0:
            default:
                return true;
        }
    }

    //处理播放的入口
    private boolean handlePlayType(int trafficPlayType) {
        if (isTipVisible()) {
            return false;// 同状态已出 , 舍弃本次操作, 等待用户出操作消化
        }
        sourceType = trafficPlayType == 1 ? 1 : 0;
        // When AppData reports a pending login, no bar is shown: at most a size toast, then the
        // video is released and the play held if shouldRelease is set, else play is allowed.
        boolean isWeiLogin = AppData.getInstance().isWeiboLoginPending();
        if (isWeiLogin) {
            if (!isLive && !shouldRelease && !isMobileData && videoModel != null) {
                Clarity clarity = videoModel.getClarity();
                if (clarity != null) {
                    // Bytes to whole MB rounded up, e.g. 5,000,000 / 1,048,576 = 4.77, giving 5.
                    int size = (int) Math.ceil(clarity.size * 1.0 / (1024 * 1024));
                    ToastUtils.showToast(context, context.getString(R.string.video_nowifi_toast)
                                    + context.getString(R.string.video_bytesize_approximately)
                            + size + context.getString(R.string.video_bytesize_M));
                }
            }
            if (shouldRelease) {
                videoController.onTrafficTipAction(ActionCase.RELEASE_VIDEO, null);
                return false;
            }
            return true;
        }
        // Live, release or mobile-data plays never get the bar. Release stops the video; live or
        // mobile data pause it, ask the callback for the no-WiFi dialog and log net_alert_show,
        // plus network_hint for live, with the reporter article's group id or 0. Each of these
        // holds the play.
        if (isLive || shouldRelease || isMobileData) {
            if (shouldRelease) {
                videoController.onTrafficTipAction(ActionCase.RELEASE_VIDEO, null);
            } else if (isLive || isMobileData) {
                if (videoController != null) {
                    videoController.onTrafficTipAction(ActionCase.PAUSE_VIDEO, null);
                }
                if (callback != null) {
                    callback.showNoWifiNoticeDialog(context);
                }
                long groupId = 0;
                if (statsReporter != null && statsReporter.getArticle() != null) {
                    groupId = statsReporter.getArticle().mGroupId;
                }
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_show", groupId, 0);
                if (isLive) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "network_hint", groupId, 0);
                }
            }
            return false;
        } else {
            // Otherwise the bar path: leave fullscreen, pause, then show the bar. Every branch but
            // shouldShowTipOnly passes true, and shouldShowTipOnly already requires the other
            // flags to be false, so the MB size is left out only for such plays.
            if (videoController != null) {
                if (callback.isFullScreen()) {
                    videoController.handleFullScreenBackClick(null, null);
                }
                videoController.onTrafficTipAction(ActionCase.PAUSE_VIDEO, null);
            }
            if(isSpecialSource) {
                showTip(videoModel, true);
            } else if (isOthers) {
                showTip(videoModel, true);
            } else if (fromList) {
                showTip(videoModel, true); // 从列表过来的都是弹流量bar
            } else if (shouldShowTipOnly) {
                showTip(videoModel, false);
            } else {
                showTip(videoModel, true);
            }
            // The report source is "others" for special or others plays, otherwise "list" or
            // "detail" by fromList.
            if (statsReporter != null) {
                if(isSpecialSource) {
                    statsReporter.reportNetAlertShow("others", sourceType);
                } else if (isOthers) {
                    statsReporter.reportNetAlertShow("others", sourceType);
                } else {
                    statsReporter.reportNetAlertShow(fromList ? "list" : "detail", sourceType);
                }
            }
        }
        return false;
    }

    /**
     * Without a pending login and with a traffic model, leaves fullscreen, shows the bar with
     * sourceType 1, reports it and holds the play; unlike handlePlayType it sends no pause. With
     * no model, or with a pending login, play is allowed, the latter possibly after a size toast.
     */
    private boolean handleWifiCheck() {
        boolean isWeiLogin = AppData.getInstance().isWeiboLoginPending();
        if (!isWeiLogin) {
            if (videoModel != null) {
                if (videoController != null) {
                    if (callback.isFullScreen()) {
                        videoController.handleFullScreenBackClick(null, null);
                    }
                }
                sourceType = 1;
                if (isSpecialSource) {
                    showTip(videoModel, true);
                } else if (isOthers) {
                    showTip(videoModel, true);
                } else if (fromList) {
                    showTip(videoModel, true); // 从列表过来的都是弹流量bar
                } else if (shouldShowTipOnly) {
                    showTip(videoModel, false);
                } else {
                    showTip(videoModel, true);
                }
                if (statsReporter != null) {
                    if (isSpecialSource) {
                        statsReporter.reportNetAlertShow("others", sourceType);
                    } else if (isOthers) {
                        statsReporter.reportNetAlertShow("others", sourceType);
                    } else {
                        statsReporter.reportNetAlertShow(fromList ? "list" : "detail", sourceType);
                    }
                }
                return false;
            }
        } else if (!isLive && !shouldRelease && !isMobileData
                && videoModel != null && videoModel.getClarity() != null) {
            // The size toast is shown only when videoModel and its clarity are present.
            int size = (int) Math.ceil(videoModel.getClarity().size * 1.0 / (1024 * 1024));
            ToastUtils.showToast(context, context.getString(R.string.video_nowifi_toast)
                    + context.getString(R.string.video_bytesize_approximately)
                    + size + context.getString(R.string.video_bytesize_M));
        }
        return true;
    }

    /**
     * Hides the bar and reports the confirm as "others" for special, live, others or mobile-data
     * plays and as list or detail otherwise.
     */
    private void onContinuePlayClick() {
        final Context contextRef = context;
        if (contextRef == null) {
            return;
        }
        hideTipLayout();
        if (statsReporter != null) {
            if (isSpecialSource) {
                statsReporter.reportNetAlertConfirmWithPosition("others", sourceType);
            } else if (isLive) {
                statsReporter.reportNetAlertConfirmWithPosition("others", sourceType);
            } else if (isOthers) {
                statsReporter.reportNetAlertConfirmWithPosition("others", sourceType);
            } else if (isMobileData) {
                statsReporter.reportNetAlertConfirmWithPosition("others", sourceType);
            } else {
                statsReporter.reportNetAlertConfirmWithPosition(fromList ? "list" : "detail", sourceType);
            }
        }
        // Saves the model's clarity key in AppData. If the callback has a selected clarity with a
        // different key, it switches to the model's clarity; otherwise, including when nothing is
        // selected, it asks the controller to START_VIDEO. With no model nothing restarts.
        if (videoModel != null) {
            Clarity clarity = videoModel.getClarity();
            AppData.getInstance().setVideoClarity(clarity.key);
            if (callback.getSelectClarity() != null && (!TextUtils.equals(clarity.key, callback.getSelectClarity().key))) {
                callback.switchClarity(clarity, null, true);
            } else if (videoController != null) {
                videoController.onTrafficTipAction(ActionCase.START_VIDEO, null);
            }
        }
    }

    /**
     * 隐藏流量提示条，onDestroy 时同时重置状态
     */
    public void dismiss(boolean onDestroy){
        // Auto-rotate is re-enabled only on a normal dismiss; on destroy the state is reset before
        // the bar is hidden.
        if (callback != null && (!onDestroy)) {
            callback.enableAutoRotate();
        }
        if (onDestroy) {
            resetState();
        }
        hideTipLayout();
    }

    /**
     * 流量提示条是否正在显示
     */
    public boolean isTipVisible() {
        if (trafficTipLayout != null && trafficTipLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Assumes inflate ran, since trafficTipLayout is set only there.
     */
    private void hideTipLayout() {
        trafficTipLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a clarity, before inflate, or while the bar is already up, so repeated
     * calls keep the first text. Showing disables auto-rotate and dismisses the toolbar through
     * the callback. showPackage only decides whether the MB count is in the text; the package text
     * and buy button are hidden either way.
     */
    public void showTip(NetworkTrafficInfo videoModel, boolean showPackage) {
        if (videoModel != null && videoModel.getClarity() != null && trafficTipLayout != null) {
            if (trafficTipLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (callback != null) {
                callback.disableAutoRotate();
                callback.dismissToolBar();
            }
            Clarity clarity = videoModel.getClarity();
            int size_MB = (int) Math.ceil(clarity.size * 1.0 / (1024 * 1024));
            String content = "";
            if (showPackage) {
                content = context.getResources().getString(R.string.video_without_wifi_tips) + size_MB
                        + context.getResources().getString(R.string.video_bytesize_MB)
                        + context.getResources().getString(R.string.video_bytesize);
            } else {
                content = context.getResources().getString(R.string.video_without_wifi_tips)
                        + context.getResources().getString(R.string.video_bytesize);
            }
            UIUtils.setViewVisibility(trafficTipLayout, View.VISIBLE);
            UIUtils.setText(tipText, content);
                UIUtils.setViewVisibility(packageText, View.GONE);
                UIUtils.setViewVisibility(packageBuyButton, View.GONE);
        }
    }

    /**
     * Commands sent to the controller's onTrafficTipAction by the handlers and the continue
     * button.
     */
    public static enum ActionCase {
        PAUSE_VIDEO,
        RELEASE_VIDEO,
        START_VIDEO
    }

    /**
     * Host hooks used around the bar: clarity switching on continue, the rotation lock while the
     * bar is up, the fullscreen check before showing it, toolbar dismissal and the no-WiFi dialog.
     */
    public interface TrafficTipCallback {
        void switchClarity(Clarity clarity, View view, boolean isWifiMode);
        Clarity getSelectClarity();
        void disableAutoRotate();
        void enableAutoRotate();
        boolean isFullScreen();
        void dismissToolBar();
        boolean showNoWifiNoticeDialog(Context context);
    }
}
