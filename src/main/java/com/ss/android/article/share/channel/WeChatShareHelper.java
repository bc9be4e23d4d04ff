/*
 * Shares content to WeChat through the Tencent SDK from a process-wide singleton bound to the
 * application context. check() makes sure an IWXAPI is created and registered (isAvailable),
 * builds a WXMediaMessage from a WeixinMessageBuilder, then either sends at once or first waits
 * for image bytes fetched asynchronously. The request is finally handed to a WxShareStrategy
 * picked by share type. The scene set by setScene and the thumbnail-cache flag set by getInstance
 * are shared instance state read while building and sending, so they need to be set before
 * check(). When registration fails, signature diagnostics gathered by reflection are sent as an
 * analytics event.
 */
package com.ss.android.article.share.channel;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.reflect.ReflectUtils;
import com.ss.android.article.share.R;
import com.ss.android.article.share.action.ShareMarker;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageCallback;
import com.ss.android.article.share.entity.WeixinMessageBuilder;
import com.ss.android.article.share.image.ShareImageUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.MobClickCombiner;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatShareHelper extends BaseShareChannel {

    /**
     * Cached result of loading the SDK's WXApiImplComm class by name; stays null while loading
     * fails.
     */
    public static Class<?> wxApiImplClass;
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String TAG = "WXShareHelper";

    /**
     * Created lazily under lock in getInstance and returned to every later caller.
     */
    private static WeChatShareHelper instance;
    private static final Object lock = new Object();
    private IWXAPI api;
    private Context context;
    /**
     * Passed to the builder's createMediaObject; every getInstance call overwrites it, so the last
     * caller's value applies to the shared instance.
     */
    private boolean useThumbnailCache;
    /**
     * SDK scene constant (timeline or session) used both for the request and for choosing the
     * message title.
     */
    public int scene;
    private long lastRegisterTime = 0;
    /**
     * Limits passed to truncateToBytes for the title and the description in buildMessage.
     */
    public static int maxTitleLength = 500;
    public static int maxDescriptionLength = 1000;
    public static ShareMarker shareConfig;
    /**
     * Only consulted for non-session scenes, where true picks the title and false the text as the
     * message title.
     */
    private boolean preferShortTitle = true;

    private WeChatShareHelper(Context context) {
        useThumbnailCache = false;
        this.context = context.getApplicationContext();
        // When the given context belongs to a different package than the application's, the
        // AbsApplication context is used instead; this context is the one later passed to
        // createWXAPI and to every share call.
        if (AbsApplication.getAppContext() != null && !TextUtils.equals(context.getPackageName(),
                AbsApplication.getAppContext().getPackageName())) {
            this.context = AbsApplication.getAppContext();
        }
    }

    public static WeChatShareHelper getInstance(Context c, boolean useThumbnailCache) {
        synchronized (lock) {
            // The lock prevents two instances; the first caller's context fixes the stored
            // context.
            if (instance == null) {
                instance = new WeChatShareHelper(c);
            }
        }
        instance.useThumbnailCache = useThumbnailCache;
        return instance;
    }

    /**
     * Synchronized and idempotent: once the class is found later calls return at once, while a
     * failed lookup is swallowed and tried again on the next call.
     */
    public static synchronized void loadWxApiClass() {
        if (wxApiImplClass != null) {
            return;
        }
        try {
            wxApiImplClass = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplComm");
        } catch (Throwable t) {
        }
    }

    public void setScene(boolean isTimeLine) {
        // true selects WXSceneTimeline and false selects WXSceneSession.
        this.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    }

    /**
     * Returns true once the request has been handed to a strategy or scheduled behind the async
     * image fetch; returns false if the context is missing, WeChat is unavailable (after a toast),
     * content is null, the message cannot be built, or building throws IOException.
     */
    @Override
    public boolean check(BaseShareContent baseShareContent) {
        if (context == null) {
            return false;
        }

        if (!isAvailable()) {
            UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                    R.string.toast_weixin_not_install);
            return false;
        }

        // isAvailable returning true implies api is set, so in practice this rejects null content.
        if ((baseShareContent != null) && (api != null)) {

            try {

                final WeixinMessageBuilder helper = new WeixinMessageBuilder(baseShareContent);
                final WXMediaMessage message = buildMessage(helper, scene);
                if (message == null) {
                    return false;
                }
                // The async path is taken when buildMessage left no thumbnail while the share
                // config is enabled (addImage skips the resource fallback in that case), or when
                // the content is media-only so the fetched bytes can also fill the image object.
                if ((message.thumbData == null && ShareConfigManager.isEnabled()) || helper.hasMediaOnly()) {
                    helper.getImageBytesAsync(context, new ShareImageCallback() {
                        @Override
                        public void onImageBytes(@Nullable byte[] imageBytes, String key) {
                            // Thumbnail rules: no fetched bytes and no existing thumbnail gives
                            // the bundled share_icon; otherwise a missing or empty thumbnail takes
                            // the fetched bytes; an existing thumbnail is kept.
                            if (imageBytes == null && !(message.thumbData != null && message.thumbData.length > 0)) {
                                ShareImageUtils.setThumbFromResource(context, message, R.drawable.share_icon);
                            } else if (message.thumbData == null || message.thumbData.length <= 0) {
                                message.thumbData = imageBytes;
                            }

                            // For media-only image shares the fetched bytes also become the image
                            // payload, but only when they are non-empty.
                            if (helper.hasMediaOnly() && message.mediaObject instanceof WXImageObject) {
                                if (imageBytes != null && imageBytes.length > 0) {
                                    ((WXImageObject) message.mediaObject).imageData = imageBytes;
                                }
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds, as a string, serves as the
                            // transaction id.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.scene = scene;
                            req.message = message;

                            // The strategy is chosen per share; getShareHandler falls back to
                            // NORMAL when needed.
                            WxShareStrategy handler = getShareHandler(baseShareContent
                                    .getShareType());
                            handler.share(context, api, baseShareContent, req);
                        }
                    });
                } else {
                    // Synchronous path: the message already has what it needs, so the same request
                    // is built and sent immediately.
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = scene;
                    req.message = message;

                    WxShareStrategy handler = getShareHandler(baseShareContent.getShareType());
                    handler.share(context, api, baseShareContent, req);
                }

            } catch (IOException e) {
                Logger.w(TAG, "get message execption" + e.toString());
                return false;
            }

        } else {
            Logger.w(TAG, "share weixin init parameters is null");
            return false;
        }

        return true;

    }

    /**
     * Returns null when the builder yields no media object, which check() treats as failure;
     * otherwise attaches the thumbnail first, then the media object, and for content that is not
     * media-only a title and a description.
     */
    private WXMediaMessage buildMessage(WeixinMessageBuilder builder, int scene) throws IOException {
        WXMediaMessage.IMediaObject mediaObject = builder.createMediaObject(scene, useThumbnailCache);
        if (mediaObject == null) {
            Logger.w(TAG, "mediaObject is null");
            return null;
        }

        WXMediaMessage msg = new WXMediaMessage();

        addImage(msg, builder);

        msg.mediaObject = mediaObject;
        if (!builder.hasMediaOnly()) {
            // Both strings are cut by truncateToBytes to 500 and 1000 by default; empty results
            // fall back to the app name below.
            String title = ShareImageUtils.truncateToBytes(builder.getTitle(), maxTitleLength);
            String text = ShareImageUtils.truncateToBytes(builder.getText(), maxDescriptionLength);

            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.app_name);
            }
            if (TextUtils.isEmpty(text)) {
                text = context.getString(R.string.app_name);
            }

            final String shortTitle = title;
            final String longTitle = text;

            // The session scene always uses the title; other scenes use the title when
            // preferShortTitle is true and the text otherwise, so timeline with the default true
            // gets the title.
            msg.title = (scene != SendMessageToWX.Req.WXSceneSession
                    ? (preferShortTitle ? shortTitle : longTitle) : shortTitle);

            msg.description = text;
        }

        return msg;
    }

    /**
     * Fills msg.thumbData from the builder's image bytes. On a miss it logs an analytics event
     * with the media URL, and uses the bundled share_icon only when the share config is disabled
     * and the content is not media-only. Otherwise the thumbnail stays null, which check() takes
     * as the cue for the async fetch.
     */
    private void addImage(WXMediaMessage msg, WeixinMessageBuilder helper) throws IOException {
        if (msg == null) {
            Logger.w(TAG, "addImage msg is null");
            return;
        }
        byte[] data = helper.getImageBytes(context, !ShareConfigManager.isEnabled());
        if (data == null) {
            try {
                JSONObject ob = new JSONObject();
                ob.put("image_url", helper.getMediaUrl());
                MobClickCombiner.onEvent(context, "ImageUtils", "getCachedImageBytes", 0, 0, ob);
            } catch (JSONException e) {
            }
            // A JSON failure above only drops the analytics event; this fallback still runs.
            if (!ShareConfigManager.isEnabled() && !helper.hasMediaOnly()) {
                    ShareImageUtils.setThumbFromResource(context, msg, R.drawable.share_icon);
            }
        } else {
            msg.thumbData = data;
        }
    }

    /**
     * Reuses api when it is set and needsRegister() reports a recent registration; otherwise
     * creates and registers a new IWXAPI with the app id from ShareConfigManager. An empty app id
     * or a failed registerApp leaves api null, which is reported as an analytics event with
     * signature diagnostics before returning false.
     */
    @Override
    public boolean isAvailable() {

        if (this.api != null && !needsRegister()) {
            return true;
        }
        final String wxAppId = ShareConfigManager.getAppId(ShareAction.wx);

        boolean regResult = false;
        if (!StringUtils.isEmpty(wxAppId)) {
            // The time taken by creation plus registration is logged at debug level.
            long t1 = System.currentTimeMillis();
            this.api = WXAPIFactory.createWXAPI(context, wxAppId, true);
            regResult = this.api.registerApp(wxAppId);
            // Clearing api on failure keeps the rule that a non-null api means registered, which
            // check() and the early return above depend on.
            if (!regResult) {
                this.api = null;
            }
            long t2 = System.currentTimeMillis();

            Logger.d(TAG, "init Wx: " + (t2 - t1));
        }
        boolean isAvailable = this.api != null;
        if (!isAvailable) {
            String signatureHash = AppLog.getSigHash(context);
            String checkSignatureResultStr = checkSignature();
            String failReason;
            // signatureHash is null when AppLog cannot compute it, and the reported value then
            // names that failure instead of a hash.
            if (signatureHash == null) {
                failReason = "failed_to_get_signature_hash";
            } else {
                failReason = "signature_hash " + signatureHash;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("validateAppSignatureResult", checkSignatureResultStr);
                params.put("registerResult", regResult);
                params.put("signatureHash", failReason);
                params.put("wxAppId", wxAppId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            MobClickCombiner.onEvent(context, "weixin_share", "wei_share_check", 0, 0, params);
        }

        return isAvailable;

    }

    // Returns false (and refreshes the timestamp) while the last registration is less than 30 minutes old.
    private boolean needsRegister() {
        // The window is 30 * 60 * 1000 = 1,800,000 ms; each call inside it moves the timestamp
        // forward, so the window slides with use, and a zero timestamp always means register.
        if (lastRegisterTime != 0 && System.currentTimeMillis() - lastRegisterTime < 30 * 60 * 1000) {
            lastRegisterTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    /**
     * Calls the SDK's validateAppSignatureForPackage by reflection for the WeChat package and
     * turns the result into a readable string for analytics, with a fixed message when the class
     * is unavailable or the call returns something other than a Boolean.
     */
    private String checkSignature() {
        loadWxApiClass();

        if (wxApiImplClass == null) {
            return "cannot get WXApiImplComm class";
        }
        // Argument types must match the SDK signature exactly (Context, String, primitive
        // boolean), hence boolean.class rather than Boolean.class.
        Object result = ReflectUtils.invokeMethod(wxApiImplClass, "validateAppSignatureForPackage", new Class[]{
                android.content.Context.class, String.class, boolean.class}, new Object[]{context, WX_PACKAGE,
                true}, new Object[0]);
        String checkSignatureResultStr;
        if (result instanceof Boolean) {
            checkSignatureResultStr = (Boolean) result ? "validateAppSignature success"
                    : "validateAppSignature failure";
        } else {
            checkSignatureResultStr = "validateAppSignatureForPackage doesnot return boolean type";
        }
        return checkSignatureResultStr;
    }

    /**
     * Maps the content's share type to a new strategy: NORMAL and unlisted values to WxSdkShare,
     * SHARE_WITH_COMPONENT to WxIntentShare, SHARE_WITH_OTHER_KEY to WxAppShare.
     */
    private WxShareStrategy getShareHandler(BaseShareContent.WXShareType shareType) {
        // A null type, or a ShareConfigManager that is not initialized, forces the plain SDK
        // route.
        if (shareType == null || !ShareConfigManager.isInitialized()) {
            shareType = BaseShareContent.WXShareType.NORMAL;
        }
        WxShareStrategy mHandlerStrategy;
        switch (shareType) {
            case NORMAL:
                default:
                mHandlerStrategy = new WxShareStrategy.WxSdkShare();
                break;
            case SHARE_WITH_COMPONENT:
                mHandlerStrategy = new WxShareStrategy.WxIntentShare();
                break;
            case SHARE_WITH_OTHER_KEY:
                mHandlerStrategy = new WxShareStrategy.WxAppShare();
                break;
        }
        return mHandlerStrategy;
    }

}
