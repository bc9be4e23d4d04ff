/*
 * Routes calls and URIs from a detail-page web view to native listener callbacks, extending the
 * Wenda article bridge. setListener stores one object under each listener interface it implements,
 * so a single page controller can receive base, detail, gallery and Wenda callbacks; each case
 * null-checks only the field it needs. handleUri handles domReady itself and forwards every other
 * host to the parent, while processJsMsg switches on the message's function name and passes
 * unknown names to the parent. Native code answers pending web calls through sendVideoHeight,
 * sendImageHeight and sendCallbackMsg, using the callback id that came with the message.
 */
package com.ss.android.article.base.feature.detail2.bridge;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;

import com.bytedance.article.common.pinterface.detail.TitleProvider;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.article.base.feature.detail2.info.DetailInfoBase;
import com.ss.android.newmedia.helper.BaseTTAndroidObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailJsBridge extends WendaArticleJsObject {
    /**
     * Last listener passed to setListener; receives the dom-ready and comment callbacks whatever
     * its type.
     */
    private BaseListener listener;
    /**
     * These three fields are views of listeners set earlier, filled only when the object
     * implements that interface; a later setListener call with an object of another type leaves
     * the earlier value in place.
     */
    private DetailListener detailListener;
    private GalleryListener galleryListener;
    private WendaListener wendaListener;

    /**
     * Reset to null on every comment message.
     */
    private String pendingCommentId = null;
    /**
     * Counts comment messages handled by this bridge and is passed to onCommentSubmitted; it
     * starts at 0, so the first comment reports 1.
     */
    private int commentCount = 0;

    /**
     * Holds the last systemShare payload that had both a platform and a url; failed parses keep
     * the previous value.
     */
    private BaseTTAndroidObject.ShareInfo2 shareInfo = null;

    public interface BaseListener {
        void onDomReady(WebView webView);
        void onCommentSubmitted(String userName, String content, long id, int count);
    }

    /**
     * Because this implements DetailListener, a Wenda listener also fills detailListener in
     * setListener; onSeriesLinkPosition gets an empty body so subclasses need not handle it.
     */
    public static abstract class WendaListener implements DetailListener {
        public abstract void onUserFollowChanged(final BaseUserRelation relation, boolean follow);
        public abstract void onDeleteAnswer(String ansid);
        public abstract void onCommentAnswer(String ansid, int anonymous, String callbackId);
        public abstract void onReport();
        public abstract void onRetryPrefetch();
        public abstract void onWendaUserHeaderLayout(boolean show);
        public abstract void onUserHeaderHeight(int height);

        public abstract void onWendaNextLayout(boolean hasNextAnswer);

        @Override
        public void onSeriesLinkPosition(int linkPos) {

        }
    }


    /**
     * The dom-ready and comment callbacks come through BaseListener; the rest are driven by the
     * slide and ad image messages in processJsMsg.
     */
    public interface GalleryListener extends BaseListener {
        void onToggleGalleryBars();
        void onSlideShow(int allPic, int showPic, int afterTextViewTop);
        void onGalleryEvent(int type, String galleryUri);
        void onSaveImage(Context context, String url);

        /**
         * 此方法用于统计图集相关的log_event
         */
        void onRelatedShow(boolean show);
        void onAdImageClick();
        void onZoomStatus(boolean isZoomIn);

        void onAdImageLoadFinish();
    }

    public interface DetailListener extends BaseListener {
        void onVideoPlay(String playUrl, int w, int h, String callbackId);
        void onSeriesLinkPosition(int linkPos);
        void onNativeVideoPlay(String vid, int sp, int width, int height, int status, String callbackId);
        void onTitleBarPgcShow(boolean show);
        void onContentResize(int pageHeight);
        void onMenuReady(String actionItemTitle, int firstMenuId, List<DetailInfoBase.DetailInfoPair> secondMenuList);
        void onDislike(int dislikeOptions, String callbackId);
    }

    public DetailJsBridge(AppData appData, Context ctx) {
        super(appData, ctx);
    }

    /**
     * The checks are independent, not else-if, so one object can fill several fields; a
     * WendaListener passes both the first and second checks.
     */
    public void setListener(BaseListener listener) {
        if (listener instanceof WendaListener) {
            this.wendaListener = (WendaListener) listener;
        }
        if (listener instanceof DetailListener) {
            this.detailListener = (DetailListener) listener;
        }
        if (listener instanceof GalleryListener) {
            this.galleryListener = (GalleryListener) listener;
        }
        this.listener = listener;
    }

    @Override
    public void handleUri(Uri uri) {
        // A null URI or one without a host is dropped without reaching the parent.
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            return;
        }
        // A log event is not consumed here: a query containing both "slide_detail" and
        // "related_show" triggers onRelatedShow(true), and the URI still falls through to the
        // parent below.
        if ("log_event".equals(host)) {
            String query = uri.getQuery();
            if (query != null && query.contains("slide_detail") && query.contains("related_show")) {
                if (galleryListener != null) {
                    galleryListener.onRelatedShow(true);
                }
            }
        }
        // Only domReady stops here; every other host, log_event included, is handled by the
        // parent.
        if ("domReady".equals(host)) {
            if (listener != null) {
                listener.onDomReady(getWebView());
            }
        } else {
            super.handleUri(uri);
        }
    }

    @Override
    protected boolean processJsMsg(BaseTTAndroidObject.JsMsg msg, JSONObject ret) throws Exception {
        // Switching on a null String throws NullPointerException, so a missing function name is
        // mapped to "" and ends in the default branch.
        switch (msg.func == null ? "" : msg.func) {
        // playVideo goes to startPay and playNativeVideo to showAlert; both read the target size
        // from a frame array.
        case "playVideo":
            startPay(msg.params, msg.callback_id);
            return false;
        case "playNativeVideo":
            showAlert(msg.params, msg.callback_id);
            return false;
        // cur_index above 0 sends gallery event 1 and exactly 0 sends event 0; optInt gives 0 when
        // the key is missing, so that counts as the first image, and a negative index sends no
        // event but still reaches onSlideShow.
        case "slideShow":
            if (msg.params != null) {
                String openUrl = msg.params.optString("image_url");
                int position = msg.params.optInt("cur_index");
                if (position > 0) {
                    notifyGalleryEvent(1, openUrl);
                } else if (position == 0) {
                    notifyGalleryEvent(0, openUrl);
                }

                // all_pic and text_offset_top become the total count and the afterTextViewTop
                // argument; both default to 0.
                int all = msg.params.optInt("all_pic");
                int current = msg.params.optInt("text_offset_top");
                if (galleryListener != null) {
                    galleryListener.onSlideShow(all, position, current);
                }
            }
            return false;
        case "toggleGalleryBars":
            toggleGalleryBars();
            return false;
        // Event types used by this class: 0 first image, 1 later image, 2 ad image shown, 3
        // related content shown.
        case "relatedShow":
            notifyGalleryEvent(3, null);
            return false;
        case "adImageShow":
            notifyGalleryEvent(2, null);
            return false;
        case "adImageClick":
            if (galleryListener != null) {
                galleryListener.onAdImageClick();
            }
            return false;
        case "adImageLoadFinish":
            if(galleryListener != null){
                galleryListener.onAdImageLoadFinish();
            }
            return false;
        // Nothing happens without params or with an empty image_url; saveSlideImage also needs a
        // live context.
        case "slideDownload":
            if (msg.params == null) {
                return false;
            }
            String openUrl = msg.params.optString("image_url");
            if (!StringUtils.isEmpty(openUrl)) {
                saveSlideImage(openUrl);
            }
            return false;
        case "zoomStatus":
            JSONObject params = msg.params;
            // Only the exact value "zoomIn" means zoomed in; any other value or a missing key
            // reports false.
            if (params != null && galleryListener != null) {
                galleryListener.onZoomStatus("zoomIn".equals(params.optString("value")));
            }
            return false;

        case "webviewContentResize":
            // A missing height key reports 0.
            if (detailListener != null && msg.params != null) {
                detailListener.onContentResize(msg.params.optInt("height"));
            }
            return true;
        case "comment":
            // Submitted comments go to callNativePhone, which also bumps commentCount.
            callNativePhone(msg.params, msg.callback_id);
            return false;
        case "showTitleBarPgcLayout":
            if (detailListener != null) {
                // Missing params count as hide, as in the other show flags below.
                final boolean show = msg.params != null ? msg.params.optBoolean("show") : false;
                detailListener.onTitleBarPgcShow(show);
            }
            return true;

        case "showWendaUserHeaderLayout":
            if (wendaListener != null) {
                final boolean show = msg.params != null ? msg.params.optBoolean("show") : false;
                wendaListener.onWendaUserHeaderLayout(show);
            }
            return true;
        case "getUserHeaderHeight":
            if (wendaListener != null) {
                final int height = msg.params != null ? msg.params.optInt("height") : 0;
                wendaListener.onUserHeaderHeight(height);
            }
            return true;

        case "showWendaNextLayout":
            if (wendaListener != null) {
                final boolean show = msg.params != null ? msg.params.optBoolean("show") : false;
                wendaListener.onWendaNextLayout(show);
            }
            return true;

        case "report":
            if (wendaListener != null) {
                wendaListener.onReport();
            }
            return true;

        case "tellClientRetryPrefetch":
            if (wendaListener != null) {
                wendaListener.onRetryPrefetch();
            }
            return true;

        case "detailDeleteAnswer":
            if (wendaListener != null) {
                String ansid = msg.params != null ? msg.params.optString("ansid") : "";
                wendaListener.onDeleteAnswer(ansid);
            }
            return true;
        case "detailCommentAnswer":
            if (wendaListener != null) {
                String ansid = "";
                boolean isAnonymous = false;
                if (msg.params != null) {
                    ansid = msg.params.optString("ansid");
                    // isForbidden true is sent as 0 and false or missing as 1.
                    isAnonymous = msg.params.optBoolean("isForbidden");

                }
                wendaListener.onCommentAnswer(ansid, isAnonymous ? 0 : 1, msg.callback_id);
            }
            return true;

        case "onGetSeriesLinkPosition":
            if (detailListener != null) {
                final int position = msg.params != null ? msg.params.optInt("value") : 0;
                detailListener.onSeriesLinkPosition(position);
            }
            return true;

        case "systemShare":
            // ret gets code 1 only when the payload parsed and had both a platform and a url,
            // otherwise 0.
            int ret_code = parseShareInfo(msg.params)?1:0;
            ret.put("code", ret_code);
            return true;
        case "dislike":
            if (detailListener != null) {
                // A missing options key sends 0.
                final int options = msg.params != null ? msg.params.optInt("options") : 0;
                detailListener.onDislike(options,msg.callback_id);
            }
            return true;
        case "showActionSheet":
            showSharePanel(msg.params);
            return false;
        default:
            // Unknown function names fall to the parent bridge.
            return super.processJsMsg(msg, ret);
        }
    }

    @Override
    protected void addPublicFeature(List<String> features) {
        // These function names are appended after the parent's list; systemShare goes on the
        // protected list below.
        super.addPublicFeature(features);
        features.add("comment");
        features.add("playVideo");
        features.add("zoomStatus");
    }

    @Override
    protected void addProtectedFeature(List<String> features) {
        super.addProtectedFeature(features);
        features.add("systemShare");
    }

    @Override
    protected boolean canClosePage(Context context) {
        return true;
    }

    @Override
    public void onUserActionDone(int error, int platform, final BaseUserRelation relation) {
        // A null relation or a user id of 0 or less is ignored entirely.
        if (relation == null || relation.mUserId <= 0) {
            return;
        }

        // Set only when the matching entry carried a non-empty callback id; a match without one
        // still removes the entry.
        boolean found = false;
        for (Iterator<Pair<Long, String>> iterator = recentActions.iterator(); iterator.hasNext();) {
            Pair<Long, String> pair = iterator.next();
            if (pair.first == relation.mUserId) {
                iterator.remove();
                if (!StringUtils.isEmpty(pair.second)) {
                    // only a pending callback counts as a match for the subscribe result below
                    found = true;
                    try {
                        final JSONObject ret = new JSONObject();
                        ret.put("code", error == 0 || error == 1009 ? 1 : 0);
                        ret.put("id", relation.mUserId);
                        sendCallbackMsg(pair.second, ret);
                    } catch (Exception e) {
                        //
                    }
                }
                // Stopping here keeps later entries for the same user id for later results.
                break;
            }
        }

        // Success, error 0 or 1009, updates the page state and the Wenda listener even when no
        // recent action matched.
        if (error == 0 || error == 1009) {
            sendPageStateChange("user_action", relation.mUserId, toStatusCode(relation.isFollowing()));
            if (wendaListener != null) {
                wendaListener.onUserFollowChanged(relation, relation.isFollowing());
            }
        }

        // Example: error 1009 with a matched callback on a context whose title is "detail" calls
        // onSubscribeResult with result 0; error 5 would pass -1.
        if (found && mContextRef != null) {
            Context context = mContextRef.get();
            if (context instanceof TitleProvider && ((TitleProvider) context).getTitle().equals("detail")) {
                onSubscribeResult(relation.mMediaId, relation.isFollowing(), error == 0 || error == 1009 ? 0 : -1);
            }
        }
    }

    /**
     * name, firstmenu_id and children use strict getters, so a missing key, or a child lacking
     * name or schema_href, throws and the whole menu is dropped; an empty children array sends no
     * callback.
     */
    private void showSharePanel(JSONObject object) {
        if (object != null) {
            try {
                String actionItemTitle = object.getString("name");
                int firstMenuId = object.getInt("firstmenu_id");
                List<DetailInfoBase.DetailInfoPair> secondMenuList = new ArrayList<>();
                JSONArray array = object.getJSONArray("children");
                if (array.length() > 0) {
                    for (int i=0; i<array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        secondMenuList.add(new DetailInfoBase.DetailInfoPair(j.getString("name"), j.getString("schema_href")));
                    }
                    if (detailListener != null) {
                        detailListener.onMenuReady(actionItemTitle, firstMenuId, secondMenuList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyGalleryEvent(int type, String galleryUri) {
        if (galleryListener != null) {
            galleryListener.onGalleryEvent(type, galleryUri);
        }
    }

    private void toggleGalleryBars() {
        if (galleryListener != null) {
            galleryListener.onToggleGalleryBars();
        }
    }

    private void saveSlideImage(String url) {
        // With no context reference, or a cleared one, the image is not saved.
        Context context = mContextRef != null ? mContextRef.get() : null;
        if(context == null){
            return;
        }
        if (!StringUtils.isEmpty(url)) {
            if (galleryListener != null) {
                galleryListener.onSaveImage(context, url);
            }
        }
    }

    /**
     * Count and reset happen before parsing; with null params optString throws, the exception is
     * swallowed, and the listener still gets null user name and text with id 0.
     */
    private void callNativePhone(JSONObject object, String callbackId) {
        pendingCommentId = null;
        commentCount++;
        String userName = null;
        String content = null;
        long id = 0;
        try {
            userName = object.optString("user_name");
            content = object.optString("text");
            // optId comes from the parent bridge.
            id = optId(object, "comment_id");
        } catch (Exception e) {
            //
        }
        if (listener != null) {
            listener.onCommentSubmitted(userName, content, id, commentCount);
        }
    }

    /**
     * Frame indices 2 and 3 give width and height; if frame is missing, optJSONArray returns null
     * and the caught exception leaves width, height and status at 0 while vid and sp keep their
     * values.
     */
    private void showAlert(JSONObject object, String callbackId) {
        if (object == null) {
            return;
        }
        String vid = "";
        int sp = 0, width = 0, height = 0, status = 0;
        try {
            vid = object.optString("vid");
            sp = object.optInt("sp");
            JSONArray frame = object.optJSONArray("frame");
            width = frame.optInt(2);
            height = frame.optInt(3);
            status = object.optInt("status");
        } catch (Exception e) {
            //
        }
        if (detailListener != null) {
            detailListener.onNativeVideoPlay(vid, sp, width, height, status, callbackId);
        }
    }

    /**
     * A height of 0 or less or an empty callback id sends nothing; otherwise the page gets code 1
     * with the height and vid.
     */
    public void sendVideoHeight(String vid, int h, String callbackId) {
        if (h <= 0 || StringUtils.isEmpty(callbackId)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            json.put("height", h);
            json.put("vid", vid);
            sendCallbackMsg(callbackId, json);
        } catch (Exception e) {
            //
        }
    }

    /**
     * Example: frame [0, 0, 320, 180] gives w 320 and h 180; a missing frame leaves both 0 but
     * keeps the url already read.
     */
    private void startPay(JSONObject object, String callbackId) {
        if (object == null) {
            return;
        }
        String playUrl = "";
        int w = 0, h = 0;
        try {
            playUrl = object.optString("url");
            JSONArray frame = object.optJSONArray("frame");
            w = frame.optInt(2);
            h = frame.optInt(3);
        } catch (Exception e) {
            //
        }
        if (detailListener != null) {
            detailListener.onVideoPlay(playUrl, w, h, callbackId);
        }
    }

    /**
     * Same rules as sendVideoHeight, echoing the image url instead of vid.
     */
    public void sendImageHeight(String url, int h, String callbackId) {
        if (h <= 0 || StringUtils.isEmpty(callbackId)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            json.put("height", h);
            json.put("url", url);
            sendCallbackMsg(callbackId, json);
        } catch (Exception e) {
            //
        }
    }

    /**
     * The parsed result replaces shareInfo only when both platform and url are non-empty; null
     * input or a parse exception returns false.
     */
    private boolean parseShareInfo(JSONObject json) {
        if(json == null){
            return false;
        }
        BaseTTAndroidObject.ShareInfo2 parsedInfo = new BaseTTAndroidObject.ShareInfo2();
        try {
            parsedInfo.parse(json);
            if (!StringUtils.isEmpty(parsedInfo.platform) && !StringUtils.isEmpty(parsedInfo.url)) {
                shareInfo = parsedInfo;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
