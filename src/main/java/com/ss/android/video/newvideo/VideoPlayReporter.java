/*
 * Turns video player actions into analytics events: play, pause, resume, progress, seek,
 * fullscreen, break, finish, clarity changes, network alerts and live state. Events go out through
 * MobClickCombiner and, for ads, through MobAdClickCombiner, and ads also ping third-party track
 * URL lists through AppDownloadUtils. bindData must run first, because it stores the article, the
 * list or detail context, the ad id, the log extra, the category and the click label that the
 * report methods read; none of the report methods writes these fields. A typical report sends a
 * generic "video" event through reportVideoEvent, then the matching embeded_ad event and track
 * pings when adId is positive, then a fuller payload with position, item_id and aggr_type. Labels
 * come from buildLabel and getEnterFrom, which combine the click label with the category name.
 */
package com.ss.android.video.newvideo;

import android.os.SystemClock;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayReporter {

    /**
     * Bound article. The report methods accept null here and then either skip their events or send
     * group id 0, depending on the method.
     */
    protected Article article;
    /**
     * Extra key/value pairs that are copied into play, over and break payloads, but only when
     * article.videoType is 4. A key that already exists in the payload is overwritten by
     * JSONObject.put.
     */
    protected JSONObject extraJson;
    /**
     * Selects feed_ or detail_ labels and "list" or "detail" positions, and decides whether
     * buildLabel and getEnterFrom use clickLabel.
     */
    protected boolean inList;
    /**
     * Ad log extra sent with the track pings and most payloads. When it is null, JSONObject.put
     * drops the key from those payloads; adExtraJson is the exception.
     */
    protected String logExtra;
    /**
     * Copied from article.subjectGroupId at bind time and sent by reportVideoEvent as
     * video_subject_id. It is separate from article.videoSubjectId, which the break and over
     * payloads read directly.
     */
    protected long videoSubjectId;
    /**
     * A positive value marks the video as an ad and turns on embeded_ad events and track pings in
     * most methods. It is also passed as the extra value of several non-ad events.
     */
    private long adId;
    private String categoryName;
    /**
     * Entry-point label. buildLabel uses it as is outside lists, and getEnterFrom strips "click_"
     * from it for a fixed set of entry points.
     */
    private String clickLabel;
    /**
     * Payload shared by the embeded_ad events. Each bindData call rebuilds it holding only
     * log_extra.
     */
    private JSONObject adExtraJson;

    public Article getArticle() {
        return article;
    }

    /**
     * Replaces all bound state in one call, so rebinding for another video leaves nothing behind
     * from the previous one. adExtraJson is a new object each time, so a payload already handed to
     * an earlier event is not touched by a later bind.
     */
    public void bindData(Article newArticle, boolean isInList, long ad_id, String log_extra, String category, String label) {
        article = newArticle;
        inList = isInList;
        adId = ad_id;
        logExtra = log_extra;
        try {
            adExtraJson = new JSONObject();
            // Puts "" instead of leaving the key out when logExtra is null, so ad payloads always
            // carry log_extra.
            adExtraJson.put("log_extra", logExtra != null ? logExtra : "");
        } catch (JSONException e) {
        }
        categoryName = category;
        clickLabel = label;
        // A null article gives subject id 0, which reportVideoEvent still sends when the article
        // is set later by another bind.
        videoSubjectId = newArticle != null ? newArticle.subjectGroupId : 0;
    }

    /**
     * Sends the generic play event. For an ad it also sends a list feed_play and pings both play
     * track lists. This feed_play goes through MobClickCombiner, not MobAdClickCombiner, and only
     * inside a list.
     */
    public void reportPlay() {
        reportVideoEvent(inList ? "feed_play" : "detail_play");
        if (adId > 0) {
            if (inList) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId, 0L, adExtraJson);
            }
            if (article != null) {
            // Both play lists are pinged together; with a null article no ping goes out, even for
            // an ad.
            AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
            AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
            }
        }

        String position = inList ? "list" : "detail";
        if (article != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("position", position);
                object.put("item_id", article.mItemId);
                object.put("aggr_type", article.mAggrType);
                object.put("log_extra", logExtra);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The position value marks a tap on the end-of-video screen. The label comes from buildLabel:
     * a list with category "video" gives "click_video", and a detail page bound with clickLabel
     * "click_search" gives "click_search".
     */
    public void reportReplay() {
        if (article != null) {
            String label = buildLabel("click");
            JSONObject object = new JSONObject();
            try {
                if (inList) {
                    object.put("position", "list_video_over");
                } else {
                    object.put("position", "detail_video_over");
                }
            } catch (Exception e) {

            }
            // The article group id is passed as the id and 0 as the extra value; reportShare sends
            // the same payload shape under "share".
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "replay", label, article.mGroupId, 0, object);
        }
    }

    /**
     * Same flow as reportReplay, but under the "share" event; reportReplayShow sends both events
     * together with a show_ label.
     */
    public void reportShare() {
        if (article != null) {
            String label = buildLabel("click");
            JSONObject object = new JSONObject();
            try {
                if (inList) {
                    object.put("position", "list_video_over");
                } else {
                    object.put("position", "detail_video_over");
                }
            } catch (Exception e) {

            }
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "share", label, article.mGroupId, 0, object);
        }
    }

    /**
     * is_play picks the play or continue label for both the generic event and the ad event. When
     * an article is bound, the video_play event with buildLabel("click") is sent in both cases,
     * carrying adId as its extra value.
     */
    public void reportPlayOrContinue(boolean is_play) {
        if (is_play) {
            reportVideoEvent(inList ? "feed_play" : "detail_play");
        } else {
            reportVideoEvent(inList ? "feed_continue" : "detail_continue");
        }

        // The send sits inside this try, so video_play is skipped if any put before it throws.
        try {
            JSONObject praise_object = new JSONObject();
                if (inList) {
                    praise_object.put("position", "list");
                } else {
                    praise_object.put("position", "detail");
                }
                if (article != null) {
                praise_object.put("item_id", article.mItemId);
                praise_object.put("aggr_type", article.mAggrType);
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play", buildLabel("click"), article.mGroupId, adId, praise_object);
                }
        } catch (JSONException e) {
        }
        if (adId > 0) {
            if (is_play) {
                // Play goes through MobAdClickCombiner with a trailing 0, while continue below
                // goes through MobClickCombiner, which takes no such argument; reportContinueAd
                // sends continue through MobAdClickCombiner instead.
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_play" : "detail_play", adId, 0L, adExtraJson, 0);
                if (article != null) {
                AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                }
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_continue" : "detail_continue", adId, 0L, adExtraJson);
            }
        }
    }

    /**
     * In a list, autoplay sends no generic event, no embeded_ad feed_play and no active-list ping,
     * only the list-play ping and a feed_auto_play event. A manual list start sends all of those
     * plus video_play, unless isSelectedVideoList is true. In detail, the generic event always
     * fires, and autoplay still takes the feed_auto_play branch.
     */
    public void reportAutoPlay(boolean isAutoPlay,boolean isSelectedVideoList) {
        // Equivalent to !inList || !isAutoPlay: the generic event is held back only for autoplay
        // inside a list.
        if (!inList || (inList && !isAutoPlay)) {
            reportVideoEvent(inList ? "feed_play" : "detail_play");
        }
        if (adId > 0) {
          if(inList  && !isAutoPlay )
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId, 0L, adExtraJson, 2);
          if (article != null) {
            // The list-play list is pinged on every call that has an ad and an article; the
            // active-play list waits for a non-autoplay start.
            AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
           if (!isAutoPlay)
            AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
          }
        }

        String position = inList ? "list" : "detail";
        if (article != null) {
            JSONObject praise_object = new JSONObject();
            try {
                praise_object.put("position", position);
                praise_object.put("item_id", article.mItemId);
                praise_object.put("aggr_type", article.mAggrType);
                praise_object.put("log_extra", logExtra);
            } catch (JSONException e) {
            }
            // Autoplay uses the fixed label feed_auto_play in both contexts. Ads send it as
            // embeded_ad with trailing argument 2, and non-ads send it as video_play with value 0.
            if (isAutoPlay){
                if (adId > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_auto_play", adId, 0,
                            praise_object, 2);
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play", "feed_auto_play",
                            article.mGroupId, 0, praise_object);
                }
            } else {
                // A manual start with isSelectedVideoList true sends no video_play event at all.
                if (!isSelectedVideoList){
                    // The extraJson merge applies only to articles whose videoType is 4; the keys
                    // are added to the payload just before it is sent.
                    if (article!=null&&article.videoType==4&&extraJson!=null&&praise_object!=null) {
                      Iterator iterator=extraJson.keys();
                      String key;
                      while (iterator.hasNext()){
                        key= (String) iterator.next();
                      try {
                        praise_object.put(key,extraJson.get(key));
                      } catch (JSONException e) {
                      }
                      }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                            buildLabel("click"), article.mGroupId, adId,
                            praise_object);
                }
        }
    }
    }

    /**
     * The ad event label is always "detail_play", whatever inList says, unlike the generic event.
     * A manual start sends video_play; autoplay sends video_auto_play tagged version_type "high",
     * but only in detail, and nothing more inside a list.
     */
    public void reportPlayWithVersion(boolean isAutoPlay) {
        reportVideoEvent(inList ? "feed_play" : "detail_play");

        if (adId > 0) {
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_play", adId, 0L, adExtraJson, 0);
            if (article != null) {
            AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
            AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
            }
        }

        // The early return comes after the ad block, so ad events and pings still fire without an
        // article; only the pings themselves need one.
        if (article == null) return;
        String position = inList ? "list" : "detail";
        JSONObject praise_object = new JSONObject();
        try {
            praise_object.put("position", position);
            praise_object.put("item_id", article.mItemId);
            praise_object.put("aggr_type", article.mAggrType);
        } catch (JSONException e) {
        }
        if (!isAutoPlay) {
            if (article!=null&&article.videoType==4&&extraJson!=null&&praise_object!=null){
              Iterator iterator=extraJson.keys();
              String key;
              while (iterator.hasNext()){
                key= (String) iterator.next();
                try {
                  praise_object.put(key,extraJson.get(key));
                } catch (JSONException e) {
                }
              }
            }
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                    buildLabel("click"), article.mGroupId, adId,
                    praise_object);
        } else {
            if (!inList) {
                try {
                    praise_object.put("version_type", "high");
                } catch (JSONException e) {
            }
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_auto_play",
                        buildLabel("click"), article.mGroupId, adId,
                        praise_object);
            }
        }

    }


    /**
     * Like reportPlayOrContinue but without the video_play event. Here both play and continue ad
     * events go through MobAdClickCombiner with a trailing 0.
     */
    public void reportContinueAd(boolean is_play) {
        if (is_play) {
            reportVideoEvent(inList ? "feed_play" : "detail_play");
        } else {
            reportVideoEvent(inList ? "feed_continue" : "detail_continue");
        }
        if (adId > 0) {
            if (is_play) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_play" : "detail_play", adId, 0L, adExtraJson, 0);
                if (article != null) {
                AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                }
            } else {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_continue" : "detail_continue", adId, 0L, adExtraJson, 0);
            }
        }
    }

    /**
     * Always reports the "detail" position, whatever inList says, and sends no generic video
     * event. For ads, only listPlayTrackUrlList is pinged, not the active list. Nothing is sent
     * without an article.
     */
    public void reportDetailPlay() {
        if (article == null) return;
        JSONObject object = new JSONObject();
        try {
            object.put("position", "detail");
            object.put("item_id", article.mItemId);
            object.put("aggr_type", article.mAggrType);
        } catch (JSONException e) {
        }
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play", buildLabel("click"), article.mGroupId, adId, object);
        if (adId > 0) {
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_play", adId, 0L, adExtraJson, 0);
            if (article != null) {
            AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
            }
        }
    }

    /**
     * An ad sends embeded_ad click_feed_auto_play with the progress payload, and pings both play
     * lists when an article is bound. A non-ad sends enter_detail with the same label, using group
     * id 0 and no item_id when no article is bound.
     */
    public void reportProgress(long duration, int percent) {
        JSONObject progress_object = new JSONObject();
        try {
            progress_object.put("duration", duration);
            progress_object.put("percent", percent);
            progress_object.put("log_extra", logExtra);
            progress_object.put("position", inList ? "list" : "detail");
            if (article != null) {
            progress_object.put("item_id", article.mItemId);
            }
        } catch (JSONException e) {
        }

        if (adId > 0) {
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click_feed_auto_play", adId, 0L, progress_object, 0);
            if (article != null) {
                AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
            }
        } else {
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "enter_detail", "click_feed_auto_play", article != null ? article.mGroupId : 0, 0L, progress_object);
        }
    }

    /**
     * Sends no payload, only the label and the group id, which is 0 without an article.
     */
    public void reportNetAlertConfirm() {
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_confirm", article != null ? article.mGroupId : 0, 0L);
    }

    /**
     * Mirror of reportNetAlertConfirm for the cancel choice, with the same group-id fallback.
     */
    public void reportNetAlertCancel() {
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_cancel", article != null ? article.mGroupId : 0, 0L);
    }

    /**
     * Three paths. A pause sends the pause events. A fresh resume (is_continue false) sends play,
     * plus ad click events only when is_click. A continued resume sends continue, plus the ad
     * continue event only when not is_click.
     */
    public void reportPauseResume(boolean is_pause, boolean is_continue, boolean is_click) {
        if (is_pause) {
            reportVideoEvent(inList ? "feed_pause" : "detail_pause");

            if (adId > 0) {
                String label = inList ? "feed_pause" : "detail_pause";
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", label, adId, 0L, adExtraJson, 0);
            }
        } else {
            if (!is_continue) {
                reportVideoEvent(inList ? "feed_play" : "detail_play");

                // A list tap sends click and feed_play with trailing argument 2; a detail tap
                // sends detail_play and detail_show with trailing argument 1. Both pings follow
                // when an article is bound.
                if (adId > 0 && is_click) {
                    if (inList) {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click", adId, 0L, adExtraJson, 2);
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId, 0L, adExtraJson, 2);
                    } else {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_play", adId, 0L, adExtraJson, 1);
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "detail_show", adId, 0L, adExtraJson, 1);
                    }
                    if (article != null) {
                    AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                    AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                    }
                }
            } else {
                // In this branch the ad event goes out before the generic continue event, the
                // reverse of the order in the other branches.
                if (adId > 0 && !is_click) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_continue" : "detail_continue", adId, 0L, adExtraJson, 0);
                }
                reportVideoEvent(inList ? "feed_continue" : "detail_continue");
            }
        }
    }

    /**
     * The seek distance is play_position - drag_start, with the sign showing the direction.
     * Example: dragging from 10000 to 30000 gives drag_time 20000 and drag_pct =
     * timeToPercent(20000, duration). Dragging from 30000 back to 10000 gives drag_time -20000 and
     * the negated percent of 20000.
     */
    public void reportDragBar(long play_position, long drag_start, long duration) {
        reportVideoEvent(inList ? "feed_move_bar" : "detail_move_bar");

        JSONObject position_object = new JSONObject();
        long drag_time = play_position - drag_start;
        try {
            // A zero distance takes the else path, which still gives drag_time 0 and the negated
            // timeToPercent(0, duration).
            if (drag_time > 0) {
                position_object.put("drag_pct", MediaHelper.timeToPercent(drag_time, duration));
                position_object.put("drag_time", drag_time);
            } else {
                position_object.put("drag_pct", -1 * MediaHelper.timeToPercent(drag_start - play_position, duration));
                position_object.put("drag_time", -1 * (drag_start - play_position));
            }
            position_object.put("log_extra", logExtra);
            position_object.put("position", inList ? "list" : "detail");
            if (article != null) {
               position_object.put("item_id", article.mItemId);
            }
        } catch (JSONException e) {
        }
        // Sent whether or not this is an ad, with adId as the extra value and group id 0 when no
        // article is bound.
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "drag_bar", "video_bar", article != null ? article.mGroupId : 0, adId, position_object);
    }

    /**
     * Four labels per context, chosen by direction and by whether the gravity sensor triggered the
     * change. The ad event fires only on entering fullscreen, and its label ignores the sensor
     * flag.
     */
    public void reportFullscreen(boolean fullscreen, boolean triggerBySensor) {
        if (fullscreen) {
            if (triggerBySensor) {
                reportVideoEvent(inList ? "feed_fullscreen_gravity_sensing" : "detail_fullscreen_gravity_sensing");
            } else {
                reportVideoEvent(inList ? "feed_fullscreen" : "detail_fullscreen");
            }
        } else {
            if (triggerBySensor) {
                reportVideoEvent(inList ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing");
            } else {
                reportVideoEvent(inList ? "feed_fullscreen_exit_normal" : "detail_fullscreen_exit_normal");
            }
        }

        if (fullscreen && adId > 0) {
            String label = inList ? "feed_fullscreen" : "detail_fullscreen";
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", label, adId, 0L, adExtraJson, 0);
        }

    }

    /**
     * Does nothing unless adId is positive. isFeed picks between the feed or detail click labels
     * followed by a generic click event, and a single ad_click. isFeed is separate from inList,
     * which only picks the feed_ or detail_ prefix.
     */
    public void reportAdClick(boolean isFeed, boolean download, String openUrl) {
        if (adId <= 0) {
            return;
        }
        if (isFeed) {
            // download picks the landing-page label over the plain click label; the generic
            // "click" after it is sent either way.
            if (download) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_click_landingpage" : "detail_click_landingpage", adId, 0L, adExtraJson, 0);
            } else {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_click" : "detail_click", adId, 0L, adExtraJson, 0);
            }
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click", adId, 0L, adExtraJson, 0);
        } else {
            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "ad_click", adId, 0L, adExtraJson, 0);
        }
        // The openUrl ping goes out on both isFeed paths, through the URL-only overload with true.
        AppDownloadUtils.sendAdsStats(openUrl, NewMediaApplication.getInst(), true);
    }

    /**
     * Sends only the generic embeded_ad click, with the same adId gate as reportAdClick.
     */
    public void reportClickAd() {
        if (adId <= 0) {
            return;
        }
        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "click", adId, 0L, adExtraJson, 0);
    }

    /**
     * The first event passes 0 for both ids, so it is sent even with no article; video_play
     * follows only when an article is bound.
     */
    public void reportReplayButton() {
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", inList ? "feed_replay" : "detail_replay", 0L, 0L);
        try {
            JSONObject show_button_object = new JSONObject();
                if (inList) {
                    show_button_object.put("position", "list");
                } else {
                    show_button_object.put("position", "detail");
                }
            if (article != null) {
                show_button_object.put("item_id", article.mItemId);
                show_button_object.put("aggr_type", article.mAggrType);
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play", buildLabel("click"), article.mGroupId, adId, show_button_object);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * When playBreak is true, nothing is sent. Otherwise: a generic break event unless continuing
     * in a list; ad break events, with an extra skip event when isSkipAd; and then, with an
     * article, either feed_auto_over for list continuation or video_over, or a hand-off to
     * mAutoPlayManager.
     */
    public void reportPlayBreak(boolean playBreak, boolean play_continue, long duration, int percent, boolean isSkipAd, boolean isFeedPatchAD, boolean isRebottom, boolean isDetailPatchAd, AutoPlayManager mAutoPlayManager) {
        if (!playBreak && (!inList || (inList && !play_continue))) {
            reportVideoEvent(inList ? "feed_break" : "detail_break");
        }
        JSONObject break_object = new JSONObject();
        try {
            break_object.put("duration", duration);
            break_object.put("percent", percent);
            break_object.put("log_extra", logExtra);
            if (article!=null&&article.videoSubjectId>0) {
                break_object.put("video_subject_id", article.videoSubjectId);
            }
        } catch (Exception e) {

        }

        // The skip event is sent in addition to the break or patch break event, not in place of
        // it. These ad events take break_object before position, item_id and aggr_type are added
        // below.
        if (!playBreak && adId > 0) {
            if (isSkipAd) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_skip" : "detail_skip", adId, 0L, break_object, 0);
            }
            if (isFeedPatchAD){
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "patch_feed_break" : "patch_detail_break", adId, 0L, break_object, 0);
            } else {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_break" : "detail_break", adId, 0L, break_object, 0);
            }
        }
        if (!playBreak&&article != null) {
            try {
                break_object.put("position", inList ? "list" : "detail");
                break_object.put("item_id", article.mItemId);
                break_object.put("aggr_type", article.mAggrType);
                if (article!=null&&article.videoSubjectId>0) {
                    break_object.put("video_subject_id", article.videoSubjectId);
                }
            } catch (JSONException e) {
            }

            // For list continuation, feed_auto_over goes out with a separate payload. isRebottom
            // also sends video_over with break_object, which then has no version_type.
            if (play_continue && inList) {
                JSONObject over_object = new JSONObject();
                try {
                    over_object.put("duration", duration);
                    over_object.put("percent", percent);
                    over_object.put("log_extra", logExtra);
                    over_object.put("position", inList ? "list" : "detail");
                    if (article != null) {
                    over_object.put("item_id", article.mItemId);
                    if (article!=null && article.videoSubjectId>0) {
                             over_object.put("video_subject_id", article.videoSubjectId);
                    }
                }
                } catch (JSONException e) {
                }
                if (adId > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_auto_over", adId, 0L, over_object, 0);
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", "feed_auto_over", article.mGroupId, 0L, over_object);
                }
                if (isRebottom){
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, break_object);
                }
            } else {
                // mAutoPlayManager is dereferenced only on this detail path with isDetailPatchAd
                // true; in a list with isDetailPatchAd true, nothing further is sent.
                if (!isDetailPatchAd) {
                    try {
                        break_object.put("version_type", "high");
                    } catch (JSONException e) {
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, break_object);
                } else {
                    if (!inList) {
                        mAutoPlayManager.reportVideoAutoOver(NewMediaApplication.getInst(), buildLabel("click"), article.mGroupId, adId, break_object);
                    }
                }
            }
        }
    }

    /**
     * Compared with reportPlayBreak: there is no skip event, ad break events are also held back
     * for list continuation, the effective-play and play-over lists are pinged, feed_auto_over
     * carries trailing argument 2, the extraJson merge applies to video_over, and the
     * video_auto_over check at the end runs even when playBreak is true.
     */
    public void reportPlayBreakWithAd(boolean playBreak, boolean play_continue, long duration, int percent, boolean isFeedPatchAD, boolean isRebottom, boolean isDetailPatchAd, AutoPlayManager mAutoPlayManager, long lastAutoOverId) {
        if (!playBreak && (!inList || (inList && !play_continue))) {
            reportVideoEvent(inList ? "feed_break" : "detail_break");
        }
        JSONObject break_object = new JSONObject();
        try {
            break_object.put("duration", duration);
            break_object.put("percent", percent);
            break_object.put("log_extra", logExtra);
            if (article!=null&&article.videoSubjectId>0) {
                break_object.put("video_subject_id", article.videoSubjectId);
            }
        } catch (Exception e) {

        }

        if (!playBreak && adId > 0) {
            if (!inList || (inList && !play_continue)) {
                if (isFeedPatchAD) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "patch_feed_break" : "patch_detail_break", adId, 0L, break_object, 0);
                } else {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_break" : "detail_break", adId, 0L, break_object, 0);
                }
            }
            if (article != null) {
                AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                // Example: duration 20000 against effectivePlayTime 15000 pings the play-over
                // list; equal values do not. The effective list is pinged whenever there is an ad
                // and an article.
                if (duration > article.effectivePlayTime) {
                    AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                }
            }
        }
        if (!playBreak&&article != null) {
            try {
                break_object.put("position", inList ? "list" : "detail");
                break_object.put("item_id", article.mItemId);
                break_object.put("aggr_type", article.mAggrType);
                if (article.videoSubjectId > 0) {
                    break_object.put("video_subject_id", article.videoSubjectId);
                }
            } catch (JSONException e) {
            }

            if (play_continue && inList) {
                JSONObject over_object = new JSONObject();
                try {
                    over_object.put("duration", duration);
                    over_object.put("percent", percent);
                    over_object.put("log_extra", logExtra);
                    over_object.put("position", inList ? "list" : "detail");
                    over_object.put("item_id", article.mItemId);
                    if (article.videoSubjectId > 0) {
                        over_object.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (JSONException e) {
                }
                if (adId > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_auto_over", adId, 0L, over_object, 2);
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", "feed_auto_over", article.mGroupId, 0L, over_object);
                }
                if (isRebottom){
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, break_object);
                }
            } else {
                if (!isDetailPatchAd) {
                    try {
                        break_object.put("version_type", "high");
                    } catch (JSONException e) {
                    }
                    if (article!=null&&article.videoType==4&&extraJson!=null&&break_object!=null) {
                      Iterator iterator=extraJson.keys();
                      String key;
                      while (iterator.hasNext()){
                        key= (String) iterator.next();
                      try {
                        break_object.put(key,extraJson.get(key));
                      } catch (JSONException e) {
                      }
                      }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, break_object);
                } else {
                    if (!inList) {
                        mAutoPlayManager.reportVideoAutoOver(NewMediaApplication.getInst(), buildLabel("click"), article.mGroupId, adId, break_object);
                    }
                }
            }
        }
        // Fires when the caller's last auto-over id equals this article's group id, including when
        // both are 0. The label is "click_" plus categoryName, which becomes "click_null" when no
        // category is bound, and the item id is passed as the extra value.
        if (article!=null &&lastAutoOverId == article.mGroupId){
            JSONObject praise_object = new JSONObject();
            try {
                praise_object.put("duration", duration);
                praise_object.put("percent", percent);
                praise_object.put("version_type", "high");
                praise_object.put("item_id", article.mItemId);
                praise_object.put("position", "list");
            } catch (Exception e) {
            }
            String label="click_"+categoryName;
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_auto_over",
                            label, article.mGroupId, article.mItemId, praise_object);
        }
    }


    /**
     *  报告播放完成
     * @param is100percent
     * @param isContinue
     * @param duration
     * @param percent
     * @param isPatchAd
     * @param isVideoAd
     * @param isRebottom
     * @param mAutoPlayManager
     * @param currentAutoOverId
     * @param isSplash
     */
    public void reportVideoOver(boolean is100percent, boolean isContinue, long duration, int percent, boolean isPatchAd, boolean isVideoAd, boolean isRebottom, AutoPlayManager mAutoPlayManager,long currentAutoOverId,boolean isSplash) {
        // Sends the generic over event except during list continuation. The check below covers
        // list continuation of a video ad with "feed_over", so list continuation of a non-ad video
        // sends no generic event.
        if (!inList || (inList && !isContinue)) {
            reportVideoEvent(inList ? "feed_over" : "detail_over");
        }
        if (inList && isContinue && isVideoAd) {
            reportVideoEvent("feed_over");
        }
        JSONObject over_object = new JSONObject();
        try {
            over_object.put("duration", duration);
            // is100percent overrides the player's value in this payload, so 97 is reported as 100.
            if (is100percent) {
                over_object.put("percent", 100);
            } else {
                over_object.put("percent", percent);
            }
            over_object.put("log_extra", logExtra);
            if (article!=null&&article.videoSubjectId>0) {
                over_object.put("video_subject_id", article.videoSubjectId);
            }
        } catch (Exception e) {

        }
        if (adId > 0) {
            // isSplash replaces every embeded_ad event and track ping with one splash_ad play_over
            // event, trailing argument 3, whose percent stays raw even when is100percent is set.
            if (!isSplash) {
                if (!inList || (inList && !isContinue)) {
                    if (isPatchAd) {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "patch_feed_over" : "patch_detail_over", adId, 0L, over_object, 0);
                    } else {
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_over" : "detail_over", adId, 0L, over_object, 0);
                    }
                }
                if (inList && isContinue && isVideoAd) {
                    // List continuation of a video ad sends feed_over, or patch_feed_over when
                    // isPatchAd.
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", isPatchAd ? "patch_feed_over" : "feed_over", adId, 0L, over_object, 0);
                }
                if (article != null) {
                    AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                    // Same threshold as in reportPlayBreakWithAd: the play-over list is pinged
                    // only when duration is greater than effectivePlayTime.
                    if (duration > article.effectivePlayTime) {
                        AppDownloadUtils.sendAdsStats(article.playoverTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
                    }
                }
            } else {
                /**开屏广告使用这个埋点*/
                JSONObject splashObject = null;
                try {
                    splashObject = new JSONObject();
                    splashObject.put("log_extra", logExtra);
                    splashObject.put("duration",duration);
                    splashObject.put("percent",percent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "splash_ad", "play_over", adId, 0L, splashObject, 3);
            }
        }
        // position is added after the ad events above have been sent; item_id and aggr_type are
        // added only when an article is bound.
        try {
            over_object.put("position", inList ? "list" : "detail");
        } catch (JSONException e) {
        }
        if (article != null) {
            try {
                over_object.put("item_id", article.mItemId);
                over_object.put("aggr_type", article.mAggrType);
            } catch (JSONException e) {
            }
            if (!inList || (inList && !isContinue)) {
                // With isRebottom, detail hands the event to mAutoPlayManager, and a list that is
                // not continuing sends nothing at this point.
                if (!isRebottom) {
                    try {
                        over_object.put("version_type", "high");
                    } catch (JSONException e) {
                    }
                    if (article!=null&&article.videoType==4&&extraJson!=null&&over_object!=null){
                      Iterator iterator=extraJson.keys();
                      String key;
                      while (iterator.hasNext()){
                        key= (String) iterator.next();
                      try {
                        over_object.put(key,extraJson.get(key));
                      } catch (JSONException e) {
                      }
                      }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, over_object);
                } else {
                    if (!inList) {
                        mAutoPlayManager.reportVideoAutoOver(NewMediaApplication.getInst(), buildLabel("click"), article.mGroupId, adId, over_object);
                    }
                }
            }


            // Runs in both contexts. The label is feed_back_play_over for a list video ad,
            // feed_play_over for other list videos, and auto_detail_play_over in detail.
            if (isContinue) {
                JSONObject continue_over_object = new JSONObject();
                try {
                    continue_over_object.put("duration", duration);
                    continue_over_object.put("percent", percent);
                    continue_over_object.put("log_extra", logExtra);
                    continue_over_object.put("position", inList ? "list" : "detail");
                    continue_over_object.put("item_id", article.mItemId);
                    if (article.videoSubjectId > 0) {
                        continue_over_object.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (Exception e) {

                }
                String label = inList ? (isVideoAd ? "feed_back_play_over" : "feed_play_over") : "auto_detail_play_over";
                if (adId > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", label, adId, 0L, continue_over_object, 0);
                } else {
                    // Only the non-ad path applies the 100 override to this payload; the ad path
                    // keeps the raw percent.
                    if (is100percent) {
                        try {
                            continue_over_object.put("percent", 100);
                        } catch (Exception e) {

                        }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", label, article.mGroupId, 0L, continue_over_object);
                }
                // List continuation of a video ad also sends video_over with over_object, which
                // then has no version_type because the block above was skipped.
                if (inList && isVideoAd) {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, over_object);
                }
            }
        }

        // Unlike the break variants, this payload always reports percent 100, whatever the player
        // passed.
        if (article != null &&  currentAutoOverId== article.mGroupId){
            JSONObject praise_object = new JSONObject();
            try {
                praise_object.put("duration", duration);
                praise_object.put("percent", 100);
                praise_object.put("version_type", "high");
                praise_object.put("item_id", article.mItemId);
                praise_object.put("position", "list");
            } catch (Exception e) {
            }
            String label="click_"+categoryName;
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_auto_over",
                            label, article.mGroupId, article.mItemId, praise_object);
        }
    }

    /**
     * Both times must come from SystemClock.elapsedRealtime, which counts milliseconds: a start of
     * 5000 read at 5800 reports load_time 800. Nothing is sent without an article.
     */
    public void reportLoadTime(long loadStartTime) {
        if (article == null) return;
        JSONObject load_time_object = new JSONObject();
        try {
            load_time_object.put("load_time", SystemClock.elapsedRealtime() - loadStartTime);
            // The article is known to be bound here, so the "" fallback never applies.
            load_time_object.put("item_id", article != null ? article.mItemId : "");
            load_time_object.put("position", inList ? "list" : "detail");
        } catch (JSONException e) {
        }
          MobClickCombiner.onEvent(NewMediaApplication.getInst(), "go_start_play", buildLabel("click"), article.mGroupId,0L, load_time_object);
    }


    /**
     * Unlike reportPlayBreak, no ad event is sent without an article, because the early return
     * comes before the ad block.
     */
    public void reportVideoBreak(boolean isContinue, long duration, int percent, boolean isPatchAd, boolean isContinueAd, boolean isRebottom, AutoPlayManager mAutoPlayManager,long currentAutoOverId) {

        if (!inList || (inList && !isContinue)) {
            reportVideoEvent(inList ? "feed_break" : "detail_break");
        }

        if (article == null) return;
        JSONObject break_object = new JSONObject();
        try {
            break_object.put("duration", duration);
            break_object.put("percent", percent);
            break_object.put("log_extra", logExtra);

            if (article!=null&&article.videoSubjectId>0) {
                break_object.put("video_subject_id", article.videoSubjectId);
            }
            break_object.put("position", inList ? "list" : "detail");
            break_object.put("item_id", article.mItemId);
            break_object.put("aggr_type", article.mAggrType);
        } catch (JSONException e) {
        }

        if (adId > 0) {
            if (!inList || (inList && !isContinue)) {
                if (isPatchAd) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "patch_feed_break" : "patch_detail_break", adId, 0L, break_object, 0);
                } else {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_break" : "detail_break", adId, 0L, break_object, 0);
                }
            }
        }

        // The else below belongs to the inner isRebottom test, so this whole block runs only when
        // not continuing in a list.
        if (!inList || (inList && !isContinue))
            if (!isRebottom) {
                try {
                    break_object.put("version_type", "high");
                } catch (JSONException e) {
                }
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, break_object);
            } else {
                if (!inList) {
                    mAutoPlayManager.reportVideoAutoOver(NewMediaApplication.getInst(), buildLabel("click"), article.mGroupId, adId, break_object);
                } else {
                    // A list with isRebottom sends video_auto_over only when currentAutoOverId is
                    // non-zero and matches the group id; the label is "click_" plus categoryName.
                    if (currentAutoOverId != 0 && article!=null && currentAutoOverId == article.mGroupId){
                        JSONObject praise_object = new JSONObject();
                        try {
                            praise_object.put("duration", duration);
                            praise_object.put("percent", percent);
                            praise_object.put("version_type", "high");
                            praise_object.put("item_id", article.mItemId);
                            praise_object.put("position", "list");
                        } catch (Exception e) {
                        }
                        String label="click_"+categoryName;
                                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_auto_over",
                                        label, article.mGroupId, article.mItemId, praise_object);
                    }
                }
            }

        // Continuation follow-up, labelled with isContinueAd in place of the isVideoAd flag used
        // in reportVideoOver; the percent is never overridden here.
        if (isContinue) {
            JSONObject continue_break_object = new JSONObject();
            try {
                continue_break_object.put("duration", duration);
                continue_break_object.put("percent", percent);
                continue_break_object.put("log_extra", logExtra);
                continue_break_object.put("position", inList ? "list" : "detail");
                if (article != null) {
                    continue_break_object.put("item_id", article.mItemId);
                }
            } catch (JSONException e) {
            }
            String label = inList ? (isContinueAd ? "feed_back_play_over" : "feed_play_over") : "auto_detail_play_over";
            if (adId > 0) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", label, adId, 0L, continue_break_object, 0);
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", label, article != null ? article.mGroupId : 0, 0L, continue_break_object);
            }

            // A list ad continuation also sends video_over with buildLabel, reusing
            // continue_break_object.
            if (isContinueAd && inList) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_over", buildLabel("click"), article.mGroupId, adId, continue_break_object);
            }
        }
    }

    /**
     * Not gated on adId: the show and play ad events are sent with whatever id was bound, followed
     * by both play pings when an article is bound.
     */
    public void reportAdShow(List<String> show_urls) {
        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "show", adId, 0L, adExtraJson, 0);
        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_play" : "detail_play", adId, 0L, adExtraJson, 0);
        if (article != null) {
        AppDownloadUtils.sendAdsStats(article.listPlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
        AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId, logExtra, false);
        }
    }

    /**
     * The label is "show_" plus getEnterFrom(): a detail page opened from "click_search" gives
     * "show_search", a list in category "video" gives "show_video", and an empty category gives
     * "show_". Both replay and share get the same payload.
     */
    public void reportReplayShow() {
        if (article == null) return;
        String label = "show_" + getEnterFrom();
        JSONObject object = new JSONObject();
        try {
            if (inList) {
                object.put("position", "list_video_over");
            } else {
                object.put("position", "detail_video_over");
            }
        } catch (Exception e) {

        }
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "replay", label, article.mGroupId, 0, object);
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "share", label, article.mGroupId, 0, object);
    }

    /**
     * State 1 maps to waiting, 2 to loadingfail and 3 to over; any other value sends nothing, and
     * so does an unbound article.
     */
    public void reportLiveState(int state) {
        if (article == null) return;
        switch (state) {
            case 1:
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "waiting", article != null ? article.mGroupId : 0, 0L);
                break;
            case 2:
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "loadingfail", article != null ? article.mGroupId : 0, 0L);
                break;
            case 3:
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "live", "over", article != null ? article.mGroupId : 0, 0L);
                break;
        }
    }

    /**
     * Not gated on adId, and sent through MobClickCombiner rather than MobAdClickCombiner.
     */
    public void reportTrySkip() {
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad", inList ? "feed_try_skip" : "detail_try_skip", adId, 0L, adExtraJson);
    }

    /**
     * The label argument is used only in a list or when clickLabel is empty: "click" with category
     * "video" gives "click_video", and with no category just "click". On a detail page with a
     * click label, clickLabel comes back as is and the argument is ignored.
     */
    private String buildLabel(String label) {
        if (inList || StringUtils.isEmpty(clickLabel)) {
            return StringUtils.isEmpty(categoryName) ? label : label + "_" + categoryName;
        } else {
            return clickLabel;
        }
    }

    /**
     * Only detail pages with one of the listed click labels return a trimmed label; lists and any
     * other labels fall back to the category, or "" when it is empty.
     */
    public String getEnterFrom() {
        if (!inList && !StringUtils.isEmpty(clickLabel)) {
            if ("click_related".equals(clickLabel)
                    || "click_album".equals(clickLabel)
                    || "click_search".equals(clickLabel)
                    || "click_pgc".equals(clickLabel)
                    || "click_subject".equals(clickLabel)
                    || "click_history".equals(clickLabel)
                    || "click_push_history".equals(clickLabel)
                    || "click_weitoutiao".equals(clickLabel)
                    || "click_favorite".equals(clickLabel)
                    || "click_read_history".equals(clickLabel)) {
                // Every listed label starts with "click_", which is 6 characters, so "click_pgc"
                // becomes "pgc".
                return clickLabel.substring(6, clickLabel.length());
            }
        }
        return StringUtils.isEmpty(categoryName) ? "" : categoryName;
    }

    /**
     * Skips an unbound article and group ids of 0 or below. Most report methods call this first,
     * so that gate also silences their generic event.
     */
    public void reportVideoEvent(String label) {
        if (article == null || article.mGroupId <= 0) return;
        JSONObject object = new JSONObject();
        try {
            object.put("item_id", article.mItemId);
            object.put("aggr_type", article.mAggrType);
            object.put("video_subject_id", videoSubjectId);
        } catch (JSONException e) {
        }
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", label, article.mGroupId, adId, object);
    }

    /**
     * 退出全屏统计
     */
    public void reportFullscreenExit(boolean needTrigger, boolean triggerBySensor) {
        // needTrigger, not inList, picks the feed_ or detail_ prefix. The non-sensor exit is
        // reported as back_button here, unlike reportFullscreen, which uses exit_normal.
        if (article != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("item_id", article.mItemId);
                object.put("aggr_type", article.mAggrType);
            } catch (JSONException e) {
            }
            if (triggerBySensor) {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", needTrigger ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing", article.mGroupId, adId, object);
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", needTrigger ? "feed_fullscreen_exit_back_button" : "detail_fullscreen_exit_back_button", article.mGroupId, adId, object);
            }
        }
    }

    /**
     * 清晰度的点击按钮更改
     */
    public void reportClarityClick(int clarityNum) {
        // The group id comes from fetchGroupId, not mGroupId. Monitor status 0 marks a click,
        // while reportClaritySelect reports status 1 for a manual selection.
        try {
            JSONObject clarityObj = new JSONObject();
            clarityObj.put("num", clarityNum);
            long group_id = article != null ? article.fetchGroupId() : 0;
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "clarity_click", group_id, 0L, clarityObj);
            MonitorToutiao.monitorStatusRate("video_clarity", 0, null);
        } catch (JSONException je) {
        }
    }

    /**
     * 清晰度按钮的显示
     */
    public void reportClarityShow(int clarityNum) {
        // Same payload as reportClarityClick, but with no monitor call.
        try {
            JSONObject clarityObj = new JSONObject();
            clarityObj.put("num", clarityNum);
            long group_id = article != null ? article.fetchGroupId() : 0;
            MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "clarity_show", group_id, 0L, clarityObj);
        } catch (JSONException je) {
        }
    }

    /**
     * 清晰度的自动切换和手动切换
     */
    public void reportClaritySelect(boolean needTrigger, String selectType, String clarity, int clarityNum, boolean needTriger) {
        // needTrigger true sends clarity_auto_select. Otherwise, a manual selection is sent only
        // when needTriger is also false; when needTriger is true, nothing is sent.
        try {
            long group_id = article != null ? article.fetchGroupId() : 0;
            if (needTrigger) {
                JSONObject clarityObj_auto = new JSONObject();
                // The fixed suffix is appended to the given type, so "net" becomes "net_360P".
                clarityObj_auto.put("select_type", selectType + "_360P");
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "clarity_auto_select", group_id, 0L, clarityObj_auto);
            } else {
                if (!needTriger) {
                    JSONObject clarityObj = new JSONObject();
                    clarityObj.put("num", clarityNum);
                    clarityObj.put("definition", clarity);
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "clarity_select", group_id, 0L, clarityObj);
                    MonitorToutiao.monitorStatusRate("video_clarity", 1, null);
                }
            }
        } catch (JSONException je) {
        }
    }

    /**
     * 网络提醒
     */
    public void reportNetAlertShow(String from, int isFirstPlay) {
        // An empty or null source sends nothing; is_initial carries the caller's int as given.
        if (StringUtils.isEmpty(from)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("position", from);
            object.put("is_initial", isFirstPlay);
        } catch (Exception exception) {

        }
        long group_id = article != null ? article.fetchGroupId() : 0;
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_show", group_id, 0L, object);
    }

    /**
     * Same payload as reportNetAlertShow under net_alert_confirm. Unlike reportNetAlertConfirm, it
     * carries a payload and takes the group id from fetchGroupId.
     */
    public void reportNetAlertConfirmWithPosition(String from, int isFirstPlay) {
        if (StringUtils.isEmpty(from)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("is_initial", isFirstPlay);
            object.put("position", from);
        } catch (Exception exception) {

        }
        long group_id = article != null ? article.fetchGroupId() : 0;
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "net_alert_confirm", group_id, 0L, object);
    }

    /**
     * 全屏下，滑动调整亮度
     */
    public void reportFullscreenDragLight() {
        // Sends only the label, with no group id or payload.
        MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video", "fullscreen_drag_light");
    }
}
