/*
 * Keeps one process-wide state for playing the next video on a detail page after the current one
 * ends, and reports analytics events about it. checkNextVideo sets autoPlayActive from the
 * full-screen flag and the A/B settings. onVideoCompleted then asks the weakly held
 * DetailPresenter for the next article and either shows an end cover or releases the presenter.
 * onPlayStarted binds that article, bumps the counters and appends its group id to a bounded
 * history. The report methods read the counters, nextPosition and nextVideo, send MobClickCombiner
 * events, and reset counters once reported.
 */
package com.bytedance.article.common.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.auto.DialogShowHelper;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.article.base.app.AppData;
import com.bytedance.article.common.model.ad.ArticleModel;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.utils.TestEnvUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoPlayManager {
    private WeakReference<DetailPresenter> detailController;
    /**
     * Recomputed by updateAutoPlayState; it is false only when every full-screen auto-play
     * condition there holds, and false is what makes showNextCover and enterFullScreenIfNeeded
     * act.
     */
    private boolean autoPlayEnabled = true;
    private boolean hasAutoPlayed = false;
    private int autoPlayCount = 0;
    private int fullscreenAutoPlayCount = 0;
    private boolean inAlbum = false;
    private int nextPositionType = 0; // 1: album, otherwise detail
    private Article nextVideo;
    private Article currentVideo;
    /**
     * 1 for album, 0 for the detail/related list; set by showNextCover, reset to 0 by
     * onPlayStarted, and read by the report methods to choose event labels.
     */
    private int nextPosition = 0;
    private boolean endCoverShown = false;
    /**
     * Result of the last checkNextVideo call that passed its early return; onVideoCompleted only
     * looks for a next video while this is true.
     */
    private boolean autoPlayActive = false;
    private boolean unusedFlagO = false;
    private boolean unusedFlagP = true;
    private boolean unusedFlagQ = false;
    private boolean dialogBlocking = false;
    /**
     * Group ids of auto-played videos, capped at MAX_HISTORY_SIZE entries with the oldest dropped
     * first; cleared by reportAutoPlayStop.
     */
    private Queue<Long> playedHistory = new LinkedList<>();
    /**
     * Gets the whole of playedHistory appended on each started play, so one id can appear many
     * times; nothing in this class clears it.
     */
    private Queue<Long> allPlayedHistory = new LinkedList<>();
    private static int MAX_HISTORY_SIZE = 25;
    private static AutoPlayManager sInstance = null;

    private AutoPlayManager() {
    }

    /**
     * True when DialogShowHelper reports a dialog via isDlgShow or when dialogBlocking is set;
     * either one alone is enough.
     */
    public boolean isAutoPlayBlocked() {
        if (DialogShowHelper.getInst().isDlgShow()) {
            return true;
        } if (dialogBlocking) {
            return true;
        }
        return false;
    }

    /**
     * Lazy creation under the class lock with a second null check, so two threads racing on first
     * use get the same instance.
     */
    public static AutoPlayManager getInstance() {
        if (sInstance == null) {
            synchronized (AutoPlayManager.class) {
                if (sInstance == null) {
                    sInstance = new AutoPlayManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only drops the static reference; the next getInstance builds a new instance with default
     * counters, flags and empty histories.
     */
    public static void release() {
        if (sInstance != null) {
            synchronized (AutoPlayManager.class) {
                if (sInstance != null) {
                    sInstance = null;
                }
            }
        }
    }

    /**
     * Held weakly so this singleton does not keep the presenter alive; every caller of get()
     * returns early or skips work when it has been collected.
     */
    public void setDetailController(DetailPresenter dc) {
        detailController = new WeakReference<>(dc);
    }

    public boolean hasAutoPlayed() {
        return hasAutoPlayed;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /**
     * Call after checkNextVideo, since autoPlayActive decides the path. With a next article it
     * shows the end cover; with none it leaves full screen, releases the presenter and shows
     * currentVideo's cover. When inactive it only reports an auto-play stop.
     */
    public void onVideoCompleted(IVideoController controller, Context context, boolean isSwipV) {
        if (controller == null) {
            return;
        }
        // Cleared first so a stale article from an earlier completion is never shown or reported
        // if the presenter is gone.
        nextVideo = null;
        if (autoPlayActive) {
            DetailPresenter dc = detailController == null ? null : detailController.get();
            if (dc == null) {
                return;
            }
            nextVideo = dc.getArgs();
            if (nextVideo != null) {
                IMediaLayout videoLayout = controller.getMediaViewLayout();
                // inAlbum picks position 1 (album) or 0 (detail); showNextCover stores it in
                // nextPosition for the later report calls.
                if (inAlbum) {
                    showNextCover(videoLayout, 1, isSwipV);
                } else {
                    showNextCover(videoLayout, 0, isSwipV);
                }
            } else {
                // No next article: full screen is exited before the presenter is released, and the
                // cover then shows the video that just ended.
                if (controller.isFullScreen()) {
                    controller.handleFullScreenBackClick(null, null);
                }
                dc.release();
                IMediaLayout videoLayout = controller.getMediaViewLayout();
                if (null != videoLayout) {
                    videoLayout.showNewCover(currentVideo);
                }
            }
        } else if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
            // Auto-play was not armed for this completion, so the plays counted so far are
            // reported and the counters reset.
            reportAutoPlayStop(context);
        }
    }

    /**
     * Draws the end cover with the next article when autoPlayEnabled is false, or when isSwipOver
     * is false and the detail auto-next setting is on; otherwise nothing is drawn.
     */
    private void showNextCover(final IMediaLayout videoLayout, final int position, boolean isSwipOver) {
        // Stored before the null checks so the report methods see the chosen position even when no
        // cover is drawn.
        nextPosition = position;
        if (null == nextVideo || null ==videoLayout) {
            return;
        }
        if (!autoPlayEnabled) {
            videoLayout.showEndCover(null, nextVideo);
            endCoverShown = false;
        } else if (!isSwipOver && AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
            videoLayout.showEndCover(null, nextVideo);
            endCoverShown = false;
        }
    }

    /**
     * Runs only while the detail auto-next setting is on and a callback is given. It hands
     * nextVideo and nextPosition to the presenter, so showNextCover must have run first; nextVideo
     * may be null here and is still bound.
     */
    public void onPlayStarted(IMediaCallback callback) {
        if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext() && null != callback) {
            DetailPresenter dc = detailController == null ? null : detailController.get();
            if (dc != null) {
                autoPlayCount++;
                fullscreenAutoPlayCount++;
                hasAutoPlayed = true;
                dc.bind(nextVideo, nextPosition);
                if (nextVideo != null) {
                    // Keeps at most MAX_HISTORY_SIZE ids: with 25 stored, the oldest is polled
                    // before the new one is offered.
                    if (playedHistory.size() >= MAX_HISTORY_SIZE) {
                        playedHistory.poll();
                    }
                    playedHistory.offer(nextVideo.mGroupId);
                }
                allPlayedHistory.addAll(playedHistory);
            }
            // Reset even when the presenter was collected, so the next cycle starts from the
            // detail position unless showNextCover sets it again.
            nextPosition = 0;
        }
    }

    /**
     * Example: full screen, both A/B settings on, no share shown, no quick flag and no ad gives
     * false; any one of those not holding gives true.
     */
    public void updateAutoPlayState(boolean isFullScreen, boolean hasShareShown, boolean hasQuick, boolean ifPlayingAd) {
        autoPlayEnabled = !AppData.getInstance().getAbSettings().isDetailAutoPlayNext() ||
                !AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() ||
                !isFullScreen || hasShareShown || hasQuick || ifPlayingAd;
    }

    /**
     * Only acts when autoPlayEnabled is false and isSwipOver is false; the keep-full-screen flag
     * is set before entering so the layout keeps that state.
     */
    public void enterFullScreenIfNeeded(IMediaLayout mediaLayout, boolean isSwipOver, ViewGroup root) {
        if (!autoPlayEnabled && mediaLayout != null && !isSwipOver) {
            mediaLayout.setDetailAutoPlayKeepFullScreen(true);
            mediaLayout.enterFullScreen(root);
        }
    }

    /**
     * Returns false without touching autoPlayActive when isSwipOver is set or an ad article is
     * given, so the previous value stays in force for onVideoCompleted.
     */
    public boolean checkNextVideo(boolean isFullScreen, final boolean isSwipOver, final ArticleModel article) {
        if (isSwipOver || article != null) {
            return false;
        }
        // Example: full screen with both settings on gives true; not full screen needs only the
        // detail setting; full screen with the full-screen setting off gives false.
        autoPlayActive = isFullScreen && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()
                && AppData.getInstance().getAbSettings().isDetailAutoPlayNext()
                || !isFullScreen && AppData.getInstance().getAbSettings().isDetailAutoPlayNext();
        return autoPlayActive;
    }

    /**
     * Hides the volume, touch-progress and brightness overlays; with isSwipOver the whole media
     * layout is also set to GONE.
     */
    public void dismissOverlays(IMediaLayout mediaLayout, boolean isSwipOver) {
        if (null == mediaLayout) {
            return;
        }
        mediaLayout.dismissVolume();
        mediaLayout.dismissTouchProgress();
        mediaLayout.dismissBrightness();
        if (isSwipOver) {
            mediaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports how many full-screen auto plays happened before this toggle, then zeroes the count.
     * Example: after 3 plays, entering full screen sends "toggle_fullscreen" with value 3; a
     * second toggle with no new play sends nothing and returns false.
     */
    public boolean reportFullscreenToggle(Context context, boolean isFull) {
        if (context == null) {
            return false;
        }
        if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext() &&
                AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() &&
                hasAutoPlayed && fullscreenAutoPlayCount != 0) {
            if (isFull) {
                if (nextPositionType == 1) {
                    sendAnalyticsEvent(context, "toggle_fullscreen", "album", fullscreenAutoPlayCount, 0, null);
                } else {
                    sendAnalyticsEvent(context, "toggle_fullscreen", "detail", fullscreenAutoPlayCount, 0, null);
                }
                fullscreenAutoPlayCount = 0;
            } else {
                if (nextPositionType == 1) {
                    sendAnalyticsEvent(context, "toggle_fullscreen_exit", "album", fullscreenAutoPlayCount, 0, null);
                } else {
                    sendAnalyticsEvent(context, "toggle_fullscreen_exit", "detail", fullscreenAutoPlayCount, 0, null);
                }
                fullscreenAutoPlayCount = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Sends only after at least one auto play in this instance's lifetime; hasAutoPlayed is never
     * reset here.
     */
    public boolean reportVideoAutoOver(Context context, String tag, long value, long extraValue, JSONObject extra) {
        if (context == null) {
            return false;
        }
        if (hasAutoPlayed) {
            if (extra != null) {
                try {
                    // Writes into the caller's object, so the caller's JSON also gains this key; a
                    // JSONException is ignored and the event is still sent.
                    extra.put("version_type", "high");
                } catch (JSONException e) {
                    // Ignored
                }
            }
            sendAnalyticsEvent(context, "video_auto_over", tag, value, extraValue, extra);
            return true;
        }
        return false;
    }

    /**
     * Sends only when the detail auto-next setting is on and at least one auto play was counted;
     * the label follows inAlbum.
     */
    public boolean reportAutoPlayStop(Context context) {
        if (context == null) {
            return false;
        }
        if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext() && autoPlayCount > 0) {
            if (inAlbum) {
                sendAnalyticsEvent(context, "auto_play_stop", "album_quit_auto", autoPlayCount, 0, null);
            } else {
                sendAnalyticsEvent(context, "auto_play_stop", "detail_quit_auto", autoPlayCount, 0, null);
            }
            // Both counters and the bounded history are reset so the next session counts from
            // zero; allPlayedHistory is left as is.
            autoPlayCount = 0;
            fullscreenAutoPlayCount = 0;
            playedHistory.clear();
            return true;
        }
        return false;
    }

    /**
     * auto_type follows the toggle flag and position follows isFull; the value sent is the next
     * article's group id. A nextPosition other than 0 or 1 sends nothing and returns false.
     */
    public boolean reportAutoNextShow(Context context, boolean isFull, boolean toggle) {
        if (context == null) {
            return false;
        }
        try {
            JSONObject extra = new JSONObject();
            if (toggle) {
                extra.put("auto_type", "auto_play");
            } else {
                extra.put("auto_type", "unauto_play");
            }
            if (this.nextPosition == 1) {
                if (isFull) {
                    extra.put("position", "fullscreen");
                } else {
                    extra.put("position", "album");
                }
                sendAnalyticsEvent(context, "auto_next", "show_album", this.nextVideo.mGroupId, 0, extra);
                return true;
            } else if (this.nextPosition == 0) {
                if (isFull) {
                    extra.put("position", "fullscreen");
                } else {
                    extra.put("position", "detail");
                }
                sendAnalyticsEvent(context, "auto_next", "show_related", this.nextVideo.mGroupId, 0, extra);
                return true;
            }
        } catch (JSONException e) {
            // Ignored
        }
        return false;
    }

    /**
     * Same position rules as reportAutoNextShow. isRelation sends play_album or play_related
     * without auto_type, otherwise click_album or click_related with auto_type from toggleAuto.
     */
    public boolean reportAutoNextClick(Context context, boolean isFull, boolean isRelation, boolean toggleAuto) {
        if (context == null) {
            return false;
        }
        // With no next article nothing is sent; in debug mode the current call stack is logged
        // under "NullNextVideo" to show which caller got here.
        if (nextVideo == null) {
            if (TestEnvUtils.isDebugMode(context)) {
                Throwable e = new Throwable();
                StringBuffer buffer = new StringBuffer();
                for (StackTraceElement element : e.getStackTrace()) {
                    buffer.append(element.toString());

                }
                Logger.d("NullNextVideo", buffer.toString());
            }
            return false;
        }
        try {
            JSONObject extra = new JSONObject();

            if (this.nextPosition == 1) {
                if (isFull) {
                    extra.put("position", "fullscreen");
                } else {
                    extra.put("position", "album");
                }
                if (isRelation) {
                    sendAnalyticsEvent(context, "auto_next", "play_album", nextVideo.mGroupId, 0, extra);
                } else {
                    if (toggleAuto) {
                        extra.put("auto_type", "auto_play");
                    } else {
                        extra.put("auto_type", "unauto_play");
                    }
                    sendAnalyticsEvent(context, "auto_next", "click_album", nextVideo.mGroupId, 0, extra);
                }
                return true;
            } else if (this.nextPosition == 0) {
                if (isFull) {
                    extra.put("position", "fullscreen");
                } else {
                    extra.put("position", "detail");
                }
                if (isRelation) {
                    sendAnalyticsEvent(context, "auto_next", "play_related", nextVideo.mGroupId, 0, extra);
                } else {
                    if (toggleAuto) {
                        extra.put("auto_type", "auto_play");
                    } else {
                        extra.put("auto_type", "unauto_play");
                    }
                    sendAnalyticsEvent(context, "auto_next", "click_related", nextVideo.mGroupId, 0, extra);
                }
                return true;
            }
        } catch (JSONException e) {
            // Ignored
        }
        return false;
    }

    /**
     * Mirrors reportAutoNextShow with cancel_album or cancel_related labels and the next article's
     * group id as the value.
     */
    public boolean reportAutoNextCancel(Context context, boolean isFull, boolean toggle) {
        if (context == null) {
            return false;
        }
        try {
            JSONObject extra = new JSONObject();
            if (toggle) {
                extra.put("auto_type", "auto_play");
            } else {
                extra.put("auto_type", "unauto_play");
            }
            if (this.nextPosition == 1) {
                if (isFull) {
                    extra.put("position", "fullscreen");
                } else {
                    extra.put("position", "album");
                }
                sendAnalyticsEvent(context, "auto_next", "cancel_album", this.nextVideo.mGroupId, 0, extra);
                return true;
            } else if (this.nextPosition == 0) {
                if (isFull) {
                    extra.put("position", "fullscreen");
                } else {
                    extra.put("position", "detail");
                }
                sendAnalyticsEvent(context, "auto_next", "cancel_related", this.nextVideo.mGroupId, 0, extra);
                return true;
            }
        } catch (JSONException e) {
            // Ignored
        }
        return false;
    }

    /**
     * Picks the MobClickCombiner overload by whether extra JSON is given, so callers may pass
     * null.
     */
    public void sendAnalyticsEvent(Context context, String tag, String label, long value, long extValue, JSONObject extra) {
        if (extra == null) {
            MobClickCombiner.onEvent(context, tag, label, value, extValue);
        } else {
            MobClickCombiner.onEvent(context, tag, label, value, extValue, extra);
        }
    }
}
