/*
 * Holds one article or video item built from server JSON. Fields marked with KeyName name their
 * JSON keys, and parseSpecialField takes the keys that need custom parsing. onFinishParse then
 * runs extractFields, which fills label info, hot comments, video detail, play info and the video
 * layout fields. Several parsed objects are also kept as raw JSON text next to their parsed form
 * so they can be written back out. copyFrom merges another instance into this one, overwriting
 * some fields only when the source has a value, and the accessors derive display choices from
 * groupFlags bits, articleType and the three image fields.
 */
package com.bytedance.article.common.model.detail;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.article.common.cache.CategoryManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.action.comment.model.Comment2;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.json.CacheMember;
import com.ss.android.common.util.json.JsonParseListener;
import com.ss.android.common.util.json.JsonSerializable;
import com.ss.android.common.util.json.KeyName;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.ItemType;
import com.ss.android.model.SpipeItem;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.NewMediaApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CacheMember
public class Article extends SpipeItem implements JsonParseListener, JsonSerializable {
    @KeyName("source")
    public String source;
    @KeyName("title")
    public String title;
    @KeyName("url")
    public String url;
    @KeyName("publish_time")
    public long publishTime;
    @KeyName("has_video")
    public boolean hasVideo;
    @KeyName("abstract")
    public String abstractText;
    @KeyName("image_list")
    public List<ImageInfo> imageList;

    /**
     * Has no KeyName; in this class it is only assigned by copyFrom, and getDisplayAbstract reads
     * its first entry for pure articles.
     */
    public List<GalleryItem> galleryItems;

    @KeyName("comment")
    public Comment2 topComment;
    @KeyName("comments")
    public List<Comment2> comments;

    @KeyName("large_image_list")
    public ImageInfo largeImage;

    @KeyName("middle_image")
    public ImageInfo middleImage;

    @KeyName("article_type")
    public int articleType;
    @KeyName("article_sub_type")
    public int articleSubType;

    @KeyName("article_url")
    public String articleUrl;
    @KeyName("article_alt_url")
    public String articleAltUrl;
    @KeyName("tiny_toutiao_url")
    public String tinyToutiaoUrl;
    @KeyName("video_id")
    public String videoId;
    @KeyName("media_info")
    public MediaInfo2 mediaInfo;
    @KeyName("media_user_id")
    public long mediaUserId;
    @KeyName("user_info")
    public UgcUser userInfo;
    /**
     * Set from the video_detail_info object in parseVideoDetail, not from a top-level key.
     */
    public boolean showPgcSubscribe;

    /**
     * Raw text of the media_info object, assigned only when MediaInfo2.parseMediaInfo returned a
     * non-null result.
     */
    public String mediaInfoJson;
    public String userInfoJson;

    /**
     * Starts true; parseSpecialField sets it to the inverse of the user's follow flag when
     * user_info parses, so an already-followed user gets false.
     */
    private boolean showFollowButton = true;

    @KeyName("gallary_image_count")
    public int gallaryImageCount;
    @KeyName("gallary_flag")
    public int gallaryFlag;

    public long timestamp = 0;

    @KeyName("preload_web")
    public int preloadWeb = 0;

    @KeyName("display_url")
    public String displayUrl;
    @KeyName("display_title")
    public String displayTitle;
    @KeyName("active_play_track_url_list")
    public List<String> activePlayTrackUrlList;
    @KeyName("effective_play_track_url_list")
    public List<String> effectivePlayTrackUrlList;
    @KeyName("playover_track_url_list")
    public List<String> playoverTrackUrlList;
    @KeyName("effective_play_time")
    public long effectivePlayTime;
    @KeyName("ad_video_click_track_urls")
    public List<String> adVideoClickTrackUrls;
    @KeyName("play_track_url_list")
    public List<String> listPlayTrackUrlList;
    @KeyName("group_type")
    public int groupType = 0;
    @KeyName("item_version")
    public long itemVersion = 0;
    @KeyName("subject_group_id")
    public long subjectGroupId = 0;

    public boolean hasFlag = false;
    /**
     * copyFrom only ever raises this value, keeping the later of the two update times.
     */
    public long lastUpdateTime = 0;
    public long readTime = 0;
    @KeyName("natant_level")
    public int natantLevel = 0;
    @KeyName("group_flags")
    public int groupFlags = 0;
    @KeyName("outer_schema")
    public String outerSchema;
    @KeyName("open_page_url")
    public String openPageUrl;
    @KeyName("tc_head_text")
    public String tcHeadText;

    /**
     * Read from video_detail_info; isVideoTypeSingle treats the value 1 as the single case.
     */
    public int videoType;

    /**
     * Comes from video_detail_info and falls back to largeImage; hasPlayableVideo needs it with
     * positive width and height.
     */
    public ImageInfo detailVideoLargeImage;
    /**
     * Any value above zero makes isVideoPreloading return true.
     */
    private int videoPreloadingFlag = 0;

    @KeyName("open_url")
    public String openUrl;
    @KeyName("video_duration")
    public int videoDuration;
    @KeyName("reason")
    public String reason;
    @KeyName("media_name")
    public String mediaName;

    /**
     * Raw text of the video_detail_info object captured in extractFields after it has been parsed.
     */
    private String videoDetailInfo;
    @KeyName("ignore_web_transform")
    public boolean ignoreWebTransform = true;

    @KeyName("wap_headers")
    public JSONObject wapHeaders;
    @KeyName("video_third_monitor_url")
    public String videoThirdMonitorUrl;
    /**
     * First element is the raw video_play_info string, second is SystemClock.elapsedRealtime() at
     * parse time, so a reader can tell how old the play info is.
     */
    private Pair<String, Long> videoPlayInfo;

    /**
     * Rebuilt as a fresh object on every extractFields call, so values from an earlier parse never
     * linger.
     */
    @Deprecated
    public LabelInfo labelInfo;

    public boolean directPlay;
    public int videoWatchCount;
    public long videoSubjectId;

    @KeyName("entity_id")
    public long entityId;
    @KeyName("entity_word")
    public String entityWord;
    @KeyName("entity_text")
    public String entityText;
    @KeyName("entity_mark")
    public int[] entityMark;
    /**
     * Raw text of the entity_mark array, kept alongside the converted entityMark ranges; null when
     * the key held no array.
     */
    private String entityMarkJson;
    @KeyName("entity_followed")
    public int entityFollowed;
    @KeyName("entity_style")
    public int entityStyle;
    @KeyName("entity_scheme")
    public String entityScheme;

    @KeyName("video_source")
    private String videoSource;
    /**
     * Both proportions are -1 until parsed, and parseVideoFields also falls back to -1 when the
     * key is absent.
     */
    @KeyName("video_proportion")
    public float videoProportion = -1f;
    @KeyName("video_proportion_article")
    public float videoProportionArticle = -1f;
    @KeyName("show_portrait")
    private boolean showPortrait;
    @KeyName("show_portrait_article")
    private boolean showPortraitArticle;
    /**
     * Not set by any parsing in this class; copyFrom carries the label and its type and style
     * across.
     */
    private String videoLabel;
    private int videoLabelType;
    private int videoLabelStyle;

    public String getVideoLabel() {
        return videoLabel;
    }

    public int getVideoLabelType() {
        return videoLabelType;
    }

    public int getVideoLabelStyle() {
        return videoLabelStyle;
    }

    public boolean hasUgcOrHuoshanSource() {
        // Calling equals on the literals means a null videoSource simply yields false.
        if ("ugc_video".equals(videoSource) || "huoshan".equals(videoSource)) {
            return true;
        }

        return false;
    }

    public float getVideoProportion() {
        return videoProportion;
    }

    public float getVideoProportionArticle() {
        return videoProportionArticle;
    }

    public boolean isShowPortrait() {
        return showPortrait;
    }

    public boolean isShowPortraitArticle() {
        return showPortraitArticle;
    }

    /**
     * Runs last in extractFields; re-reads the video keys directly so defaults match the field
     * initializers when a key is missing.
     */
    private void parseVideoFields(JSONObject jsonObject) {
        if (jsonObject != null) {
            videoSource = jsonObject.optString("video_source", null);
            videoProportion = (float) jsonObject.optDouble("video_proportion", -1d);
            videoProportionArticle = (float) jsonObject.optDouble("video_proportion_article", -1d);
            showPortrait = AbsApiThread.optBoolean(jsonObject, "show_portrait", false);
            showPortraitArticle = AbsApiThread.optBoolean(jsonObject, "show_portrait_article", false);
        }
    }

    /**
     * Marked deprecated on its field; titleRanges and abstractRanges hold start/end pairs in the
     * format produced by parseEntityMark.
     */
    public static class LabelInfo {
        public int[] titleRanges;
        public int[] abstractRanges;
        public int tip;
        public long adId;
        public String adLabel;
        public long goDetailCount;
        public String label;
        public int labelStyle;
    }

    /**
     * The item kind is always ItemType.ARTICLE; the other three arguments pass straight to
     * SpipeItem.
     */
    public Article(long multiId, long itemId, int itemType) {
        super(ItemType.ARTICLE, multiId, itemId, itemType);
    }

    @Override
    public String getItemKey() {
        // Prefers the item id when positive: item 42 gives "i_42", while item 0 with group 7 gives
        // "g_7".
        return mItemId > 0 ? ("i_" + mItemId) : ("g_" + mGroupId);
    }

    @Override
    public long getTopCommentId() {
        // Zero stands for no top comment.
        return topComment == null ? 0 : topComment.commentId;
    }

    @Override
    public void extractFields(JSONObject data) {
        // The superclass extraction runs first so the SpipeItem fields are in place before the
        // article-specific keys are read.
        super.extractFields(data);

        // Hot comments are only reparsed when the key exists, so an object without zzcomment keeps
        // the current list.
        if (data.has("zzcomment")) {
            parseHotComments(data.optJSONArray("zzcomment"));
        }

        labelInfo = new LabelInfo();
        // Malformed highlight ranges are swallowed and leave the label ranges null instead of
        // failing the whole parse.
        try {
            JSONObject highlight = data.optJSONObject("highlight");
            if (highlight != null) {
                labelInfo.titleRanges = parseEntityMark(highlight.optJSONArray("title"));
                labelInfo.abstractRanges = parseEntityMark(highlight.optJSONArray("abstract"));
            }
        } catch (Exception e) {
            // ignore this error
        }

        labelInfo.tip = data.optInt("tip");
        labelInfo.adId = data.optLong("ad_id");
        labelInfo.adLabel = data.optString("ad_label");
        // Stored on the article itself, not inside labelInfo, even though it is read alongside the
        // label keys.
        effectivePlayTime = data.optLong("effective_play_time");
        labelInfo.goDetailCount = data.optLong("go_detail_count", 0);
        labelInfo.label = data.optString("label");
        labelInfo.labelStyle = data.optInt("label_style");

        // Parsing happens before the object is stringified, and both only run when the key holds a
        // JSON object.
        JSONObject videoDetailInfoObj = data.optJSONObject("video_detail_info");
        if (videoDetailInfoObj != null) {
            parseVideoDetail(videoDetailInfoObj);
            videoDetailInfo = videoDetailInfoObj.toString();
        }
        String videoPlayInfoStr = data.optString("video_play_info");
        // An empty or absent value leaves any earlier videoPlayInfo pair untouched.
        if (!TextUtils.isEmpty(videoPlayInfoStr)) {
            videoPlayInfo = Pair.create(videoPlayInfoStr, SystemClock.elapsedRealtime());
        }

        parseVideoFields(data);
    }

    public Pair<String, Long> getVideoPlayInfo() {
        return videoPlayInfo;
    }

    @Override
    public boolean parseSpecialField(String key, Field field, JSONObject obj) {
        // Returns true for every key it handles, including ad_video_click_track_urls which it
        // ignores, and false for any other key.
        if ("media_info".equals(key)) {
            JSONObject mediaInfoObj = obj.optJSONObject("media_info");
            mediaInfo = MediaInfo2.parseMediaInfo(mediaInfoObj);
            if (mediaInfo != null) {
                mediaInfoJson = mediaInfoObj.toString();
            }
        } else if ("image_list".equals(key)) {
            // Cleared first so an empty or failing image_list leaves imageList null, since
            // parseImageList only assigns a non-empty result.
            imageList = null;
            try {
                parseImageList(obj.optJSONArray("image_list"));
            } catch (Exception e) {
                Logger.v("Article", "parse image_list exception: " + e);
            }
        } else if ("comment".equals(key)) {
            // Cleared first; a comment without a positive comment_id leaves topComment null.
            topComment = null;
            try {
                parseTopComment(obj.optJSONObject("comment"));
            } catch (Exception e) {
                // ignore this error
            }
        } else if ("comments".equals(key)) {
            // Not cleared first, so a comments array with no valid entry keeps the previous list.
            try {
                parseComments(obj.optJSONArray("comments"));
            } catch (Exception e) {
                Logger.throwException(e);
            }
        } else if ("zzcomment".equals(key)) {
            try {
                parseHotComments(obj.optJSONArray("zzcomment"));
            } catch (Exception e) {
                Logger.throwException(e);
            }
        } else if ("large_image_list".equals(key)) {
            largeImage = null;
            try {
                // Only the first element of the array is used; a missing array raises inside the
                // try and leaves largeImage null.
                JSONArray imgArray = obj.optJSONArray("large_image_list");
                if (imgArray.length() > 0) {
                    largeImage = ImageInfo.fromJson(imgArray.getJSONObject(0), true);
                }
            } catch (Exception e) {
                // ignore this error
            }
        } else if ("middle_image".equals(key)) {
            middleImage = null;
            try {
                JSONObject imgObj = obj.optJSONObject("middle_image");
                middleImage = ImageInfo.fromJson(imgObj, false);
            } catch (Exception e) {
                // ignore this error
            }
        } else if ("entity_mark".equals(key)) {
            // A malformed element raises JSONException, which is printed and leaves entityMark as
            // it was, while entityMarkJson has already been updated.
            JSONArray jsonArray = obj.optJSONArray("entity_mark");
            if (jsonArray != null) {
                entityMarkJson = jsonArray.toString();
            } else {
                entityMarkJson = null;
            }
            try {
                entityMark = parseEntityMark(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("ad_video_click_track_urls".equals(key)) {
            // consumed here without being parsed
        } else if ("user_info".equals(key)) {
            JSONObject jsonObject = obj.optJSONObject("user_info");
            // userInfoJson, showFollowButton and the follow state are only touched when the user
            // object parses to non-null.
            userInfo = UgcUser.extractFromUserInfoJson(jsonObject);
            if (userInfo != null) {
                userInfoJson = jsonObject.toString();
                showFollowButton = !userInfo.follow;
                // Pushes the parsed follow flag into the shared FollowManager keyed by user id, so
                // parsing an article has an app-wide side effect.
                FollowManager.getInstance(NewMediaApplication.getInst()).setFollowState(userInfo.user_id, userInfo.follow);
            }
        } else {
            return false;
        }
        return true;
    }

    private void parseVideoDetail(JSONObject obj) {
        // Both callers in this class pass a non-null object, but the guard keeps the method usable
        // on its own.
        if (obj == null) return;

        // Falls back to the current videoId, so a detail object without video_id keeps the value
        // from the top-level key.
        videoId = obj.optString("video_id", videoId);
        directPlay = AbsApiThread.optBoolean(obj, "direct_play", false);
        showPgcSubscribe = AbsApiThread.optBoolean(obj, "show_pgc_subscribe", false);
        videoWatchCount = obj.optInt("video_watch_count");
        videoSubjectId = obj.optLong("video_subject_id");
        videoType = obj.optInt("video_type");
        try {
            // A parse failure is ignored and detailVideoLargeImage keeps its previous value for
            // the fallback check below.
            detailVideoLargeImage = ImageInfo.fromJson(obj.optJSONObject("detail_video_large_image"), true);
        } catch (Exception e) {
            // ignore
        }
        // The fallback only works if largeImage was already set when this runs, which is why image
        // keys must be parsed before extractFields.
        if (detailVideoLargeImage == null && largeImage != null) {
            detailVideoLargeImage = largeImage;
        }
        videoPreloadingFlag = obj.optInt("video_preloading_flag");
        videoThirdMonitorUrl = obj.optString("video_third_monitor_url", null);
    }

    public boolean hasPlayableVideo() {
        // Needs a non-empty video id and a detail image with positive width and height; an image
        // parsed without dimensions makes the video unplayable.
        return !StringUtils.isEmpty(videoId) && detailVideoLargeImage != null && detailVideoLargeImage.mWidth > 0 && detailVideoLargeImage.mHeight > 0;
    }

    // Converts [start, length] pairs into ascending, non-overlapping [start, end] pairs.
    private static int[] parseEntityMark(JSONArray rangesArray) throws JSONException {
        // Null, empty, more than ten ranges, a pair that is not two long, a zero or negative
        // length, or a start before the previous end all return null rather than partial data.
        if (rangesArray == null || rangesArray.length() <= 0) {
            return null;
        }

        final int count = rangesArray.length();
        if (count > 10) {
            return null;
        }
        int lastIndex = 0;

        // Two ints per range, so count 3 gives an array of 6.
        int[] ranges = new int[count << 1];
        int rangeIndex = 0;
        for (int i = 0; i < count; ++i) {
            final JSONArray range = rangesArray.getJSONArray(i);
            if (range.length() != 2) {
                return null;
            }
            int start = range.getInt(0);
            // Input is [start, length]: [[3,2],[7,4]] becomes [3,5,7,11]; [[3,4],[5,1]] returns
            // null because 5 is before the previous end 7.
            int end = start + range.getInt(1);
            if (start < lastIndex || end <= start) {
                return null;
            }
            ranges[rangeIndex++] = start;
            ranges[rangeIndex++] = end;
            lastIndex = end;
        }
        return ranges;
    }

    /**
     * Returns null when comment_id is missing or not positive, and both list parsers drop those
     * entries.
     */
    public static Comment2 parseComment(JSONObject jObj) {
        Comment2 comment = new Comment2();
        comment.commentId = jObj.optLong("comment_id", 0);
        if(comment.commentId <= 0) return null;

        comment.fromFriend = jObj.optInt("from_friend", 0) > 0;
        comment.createTime = jObj.optLong("create_time");
        comment.userId = jObj.optLong("user_id");
        comment.userName = jObj.optString("screen_name");
        comment.avatarUrl = jObj.optString("avatar_url");
        comment.text = jObj.optString("text");
        comment.diggCount = jObj.optInt("digg_count");
        comment.buryCount = jObj.optInt("bury_count");
        comment.userDigg = jObj.optInt("user_digg") > 0;
        comment.userBury = jObj.optInt("user_bury") > 0;
        comment.commentId = jObj.optLong("comment_id");
        comment.replyCount = jObj.optInt("reply_count");
        comment.userId = jObj.optLong("user_id");
        comment.avatarUrl = jObj.optString("avatar_url");
        comment.userName = jObj.optString("user_name");
        comment.userVerified = jObj.optBoolean("user_verified");
        comment.user = new SpipeUser(comment.userId);
        // Block flags are only set when the keys exist, so SpipeUser keeps its own defaults
        // otherwise.
        if (jObj.has("is_blocked")) {
            comment.user.setIsBlocked(AbsApiThread.optBoolean(jObj, "is_blocked", false));
        }
        if (jObj.has("is_blocking")) {
            comment.user.setIsBlocking(AbsApiThread.optBoolean(jObj, "is_blocking", false));
        }

        JSONObject mediaInfoObj = jObj.optJSONObject("media_info");
        if(mediaInfoObj != null) {
            comment.mediaInfo = mediaInfoObj.toString();
            comment.mediaName = mediaInfoObj.optString("name");
            comment.mediaId = mediaInfoObj.optString("media_id");
            // The media URL is built only when media_id is a non-empty string; otherwise mediaUrl
            // stays unset.
            if (!StringUtils.isEmpty(comment.mediaId)) {
                comment.mediaUrl = "http://www.portal.example/m" + comment.mediaId + "/";
            }
        }
        return comment;
    }

    /**
     * A null argument is not guarded here; parseSpecialField wraps this call in a try that ignores
     * the error.
     */
    public void parseTopComment(JSONObject jObj) throws JSONException {
        topComment = parseComment(jObj);
    }

    public void parseComments(JSONArray jArray) {
        try {
            // A null or empty array changes nothing, so the current comments and commentsJson stay
            // as they were.
            if (jArray != null && jArray.length() > 0) {
                List<Comment2> commentList = new ArrayList<Comment2>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    Comment2 c = parseComment(jObj);
                    if(c != null) {
                        commentList.add(c);
                    }
                }

                if (commentList.size() > 0) {
                    comments = commentList;
                    // Saves the whole raw array, including entries parseComment dropped, so the
                    // text can hold more items than the list.
                    commentsJson = jArray.toString();
                }
            }
        } catch (Exception e) {
            Logger.throwException(e);
        }
    }

    public String commentsJson;
    @KeyName("zzcomment")
    public List<Comment2> hotComments;
    public String hotCommentsJson;
    public void parseHotComments(JSONArray jArray) {
        try {
            if (jArray != null && jArray.length() > 0) {
                // The local list shadows the field, hence the explicit this when assigning below.
                List<Comment2> hotComments = new ArrayList<Comment2>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    Comment2 c = parseComment(jObj);
                    if(c != null) {
                        hotComments.add(c);
                    }
                }

                // Same rule as parseComments: only a non-empty result replaces hotComments and its
                // raw JSON.
                if (hotComments.size() > 0) {
                    this.hotComments = hotComments;
                    hotCommentsJson = jArray.toString();
                }
            }
        } catch (Exception e) {
            Logger.throwException(e);
        }
    }

    public void parseImageList(JSONArray jArray) throws JSONException {
        // A null or empty result leaves the field as it was; parseSpecialField clears it
        // beforehand when it wants a reset.
        List<ImageInfo> imageList = ImageInfo.optImageList(jArray, false);
        if(imageList != null && !imageList.isEmpty()) {
            this.imageList = imageList;
        }
    }

    public boolean isVideoArticle() {
        // Bit 0x1 of groupFlags marks video even without hasVideo; groupFlags 0x10001 gives true
        // here and 1 from getNatantFlag.
        return hasVideo || (groupFlags & 0x1) > 0;
    }

    public int getNatantFlag() {
        // Reports bit 0x10000 of groupFlags as 1 or 0.
        return (groupFlags & 0x10000) > 0 ? 1 : 0;
    }

    /**
     * Fields are assigned by reference, so after the call both articles share the same lists,
     * images and JSON objects.
     */
    public void copyFrom(Article from) {
        if (from == null || from == this) {
            return;
        }

        updateBasicField(from);

        source = from.source;
        title = from.title;
        url = from.url;
        publishTime = from.publishTime;
        // An empty abstract in the source never wipes an existing one.
        if (!StringUtils.isEmpty(from.abstractText)) {
            this.abstractText = from.abstractText;
        }

        imageList = from.imageList;
        galleryItems = from.galleryItems;
        this.largeImage = from.largeImage;
        this.middleImage = from.middleImage;

        topComment = from.topComment;
        // Ban state can only be switched on by a copy, never cleared.
        if (from.mBanComment) {
            mBanComment = from.mBanComment;
        }
        comments = from.comments;
        articleType = from.articleType;
        articleSubType = from.articleSubType;
        this.articleUrl = from.articleUrl;
        this.articleAltUrl = from.articleAltUrl;
        preloadWeb = from.preloadWeb;
        displayUrl = from.displayUrl;
        displayTitle = from.displayTitle;
        this.groupType = from.groupType;
        this.itemVersion = from.itemVersion;
        this.subjectGroupId = from.subjectGroupId;
        natantLevel = from.natantLevel;
        groupFlags = from.groupFlags;
        tcHeadText = from.tcHeadText;
        openUrl = from.openUrl;
        openPageUrl = from.openPageUrl;
        outerSchema = from.outerSchema;
        videoId = from.videoId;
        videoDuration = from.videoDuration;
        reason = from.reason;
        mediaName = from.mediaName;

        mediaInfoJson = from.mediaInfoJson;
        mediaInfo = from.mediaInfo;
        // User info and its raw JSON are kept when the source has none.
        if (!StringUtils.isEmpty(from.userInfoJson)) {
            this.userInfoJson = from.userInfoJson;
        }
        if (from.userInfo != null) {
            this.userInfo = from.userInfo;
        }
        this.showFollowButton = from.showFollowButton;
        this.mediaUserId = from.mediaUserId;

        comments = from.comments;
        commentsJson = from.commentsJson;
        hotComments = from.hotComments;
        hotCommentsJson = from.hotCommentsJson;

        mUserLike = from.mUserLike;
        mLikeCount = from.mLikeCount;

        // Keeps the newer of the two update times instead of taking the source blindly.
        if (from.lastUpdateTime > lastUpdateTime) {
            lastUpdateTime = from.lastUpdateTime;
        }
        this.directPlay = from.directPlay;
        this.videoWatchCount = from.videoWatchCount;
        this.showPgcSubscribe = from.showPgcSubscribe;
        this.videoSubjectId = from.videoSubjectId;

        this.detailVideoLargeImage = from.detailVideoLargeImage;
        gallaryFlag = from.gallaryFlag;
        gallaryImageCount = from.gallaryImageCount;
        entityStyle = from.entityStyle;
        entityFollowed = from.entityFollowed;
        entityId = from.entityId;
        entityWord = from.entityWord;
        entityText = from.entityText;
        entityMark = from.entityMark;
        entityMarkJson = from.entityMarkJson;
        entityScheme = from.entityScheme;
        tinyToutiaoUrl = from.tinyToutiaoUrl;
        wapHeaders = from.wapHeaders;
        ignoreWebTransform = from.ignoreWebTransform;
        videoPlayInfo = from.videoPlayInfo;
        videoSource = from.videoSource;
        videoProportion = from.videoProportion;
        videoProportionArticle = from.videoProportionArticle;
        showPortrait = from.showPortrait;
        showPortraitArticle = from.showPortraitArticle;
        videoLabel = from.videoLabel;
        videoLabelStyle = from.videoLabelStyle;
        videoLabelType = from.videoLabelType;
        videoThirdMonitorUrl = from.videoThirdMonitorUrl;

        refreshCache(from);
    }

    private void refreshCache(Article from) {
        if (from == null || from == this) {
            return;
        }

        CategoryManager categoryManager = CategoryManager.getInstance(NewMediaApplication.getInst());
        List<Object> currentList = new ArrayList<>();
        currentList.addAll(categoryManager.subscribedCategories.values());
    }

    public String getCoverImageUrl() {
        // Tries the middle image, then the first entry of imageList that yields a URL, then the
        // large image; the result may still be empty if none do.
        String coverUrl = ImageInfo.getUrlFromImageInfo(middleImage, false);
        if (StringUtils.isEmpty(coverUrl) && imageList != null && imageList.size() > 0) {
            for (ImageInfo imageInfo : imageList) {
                coverUrl = ImageInfo.getUrlFromImageInfo(imageInfo, false);
                if (!StringUtils.isEmpty(coverUrl)) {
                    break;
                }
            }
        }
        if (StringUtils.isEmpty(coverUrl)) {
            coverUrl = ImageInfo.getUrlFromImageInfo(largeImage, false);
        }
        return coverUrl;
    }

    public boolean isPureArticle() {
        // Needs bit 0x20000 of groupFlags and articleType 0; for example groupFlags 0x20000 with
        // articleType 2 is not pure.
        return (groupFlags & 0x20000) > 0 && articleType == 0;
    }

    public boolean hasGalleryItems() {
        return galleryItems != null && galleryItems.size() > 0;
    }

    public boolean isVideoTypeSingle() {
        // Only the value 1 counts as single.
        return videoType == 1;
    }

    @Override
    public void onFinishParse(JSONObject jsonObject) {
        // Delegates to extractFields, so every key handled there is read again from the same
        // object.
        extractFields(jsonObject);
    }

    public boolean isVideoPreloading() {
        return videoPreloadingFlag > 0;
    }

    @Override
    public boolean seriSpecialField(String key, Field f, JSONObject jsonObject) {
        // Returns false for every key, so this class does no custom serialization.
        return false;
    }

    public ImageInfo getMiddleImage() {
        return middleImage;
    }

    public ImageInfo getLargeImage() {
        return largeImage;
    }

    public List<ImageInfo> getImageList() {
        return imageList;
    }

    public String getArticleTitle() {
        return title;
    }

    public int getArticleConfigValue() {
        return BaseAppData.inst().getUnreadCount();
    }

    public String getDisplayAbstract() {
        // A pure article with gallery items shows the first gallery item's url in place of its
        // abstract.
        return isPureArticle() && hasGalleryItems() ? galleryItems.get(0).url : abstractText;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getMediaName() {
        return mediaName;
    }


    public long fetchGroupId() {
        return mGroupId;
    }


    public long fetchItemId() {
        return mItemId;
    }


    public int fetchAggrType() {
        return mAggrType;
    }

    public String fetchShareUrl() {
        return mShareUrl;
    }


}
