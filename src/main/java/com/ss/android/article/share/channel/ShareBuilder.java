/*
 * Fluent builder: the with-methods fill one BaseShareContent or store routing data, and each
 * returns the builder for chaining. send dispatches on the chosen action and returns false when
 * the context or the action is missing. SDK, clipboard, mail and text shares each get a new
 * channel object whose check result is returned. SMS and system share are built here as intents.
 * The Weibo targets start ShareBaseActivity with the content, item ids, a target name and UTM
 * data.
 */
package com.ss.android.article.share.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.article.share.activity.ShareBaseActivity;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.article.share.entity.ShareItemIdInfo;
import com.ss.android.share.common.share.entry.UtmMedia;

/**
 * Collects what is shared and hands it to the channel of the chosen action. WeChat, Alipay and
 * DingTalk go through their SDKs, copy link to the clipboard, SMS, mail, text and system share
 * through Android intents, and the Weibo targets open their editor activity.
 */
public class ShareBuilder {
    private final Context context;
    private final boolean useExtendedObject;
    /**
     * A single content object collects every field. It gets the context at construction so the
     * channels can start from it.
     */
    private final BaseShareContent content = new BaseShareContent();
    private ShareAction action;
    private Class activityClass;
    private UtmMedia utmMedia;
    private ShareItemIdInfo itemIdInfo;

    public ShareBuilder(Context context) {
        this(context, false);
    }

    public ShareBuilder(Context context, boolean useExtendedObject) {
        this.context = context;
        // Only the WeChat path reads this flag.
        this.useExtendedObject = useExtendedObject;
        content.setStartContext(context);
    }

    public ShareBuilder withAction(ShareAction action) {
        this.action = action;
        return this;
    }

    public ShareBuilder withTitle(String title) {
        content.setTitle(title);
        return this;
    }

    public ShareBuilder withText(String text) {
        content.setText(text);
        return this;
    }

    public ShareBuilder withImage(ShareImageBean image) {
        content.setMedia(image);
        return this;
    }

    public ShareBuilder withTargetUrl(String targetUrl) {
        content.setTargetUrl(targetUrl);
        return this;
    }

    public ShareBuilder withExtraString(String extraString) {
        content.setExtraString(extraString);
        return this;
    }

    public ShareBuilder withActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public ShareBuilder withUtmMedia(UtmMedia utmMedia) {
        this.utmMedia = utmMedia;
        return this;
    }

    public ShareBuilder withItemIdInfo(ShareItemIdInfo itemIdInfo) {
        this.itemIdInfo = itemIdInfo;
        return this;
    }

    public boolean send() {
        if (context == null || action == null) {
            return false;
        }
        switch (action) {
            case wx:
            case wxtimeline:
                WeChatShareHelper helper = WeChatShareHelper.getInstance(context, useExtendedObject);
                // true picks the moments scene and false a chat. The scene is set before every
                // check because getInstance may hand back the same helper.
                helper.setScene(action == ShareAction.wxtimeline);
                return helper.check(content);
            case alipay:
                return new AlipayShareChannel(context).check(content);
            case alishq:
                return new AlipayTimelineShareChannel(context).check(content);
            case dingding:
                return new DingTalkShareChannel(context).check(content);
            case copy_link:
                return new ClipboardShareChannel(context).check(content);
            case mail:
                return new SystemShareChannel(context).check(content);
            case text:
                return new LoadingDialogShareChannel(context).check(content);
            case message:
                return sendSms();
            case link:
                return sendSystemShare();
            case weibo:
                // Returns true without checking whether the editor actually opened.
                ShareBaseActivity.start(context, activityClass, content, itemIdInfo, "sina_weibo", utmMedia);
                return true;
            case txwb:
                ShareBaseActivity.start(context, activityClass, content, itemIdInfo, "qq_weibo", utmMedia);
                return true;
            default:
                // QQ and Qzone have no client on this host
                return false;
        }
    }

    private boolean sendSms() {
        // An "smsto:" URI with no number opens a new message that the user addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content.getText());
        return startActivity(intent);
    }

    private boolean sendSystemShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        String text = content.getText();
        String url = content.getTargetUrl();
        if (!TextUtils.isEmpty(url)) {
            // The URL is appended after a space, so text "Read this" with URL "u" gives "Read this
            // u". With no text, the URL alone is sent.
            text = TextUtils.isEmpty(text) ? url : text + " " + url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick an app each time, even when a default exists.
        return startActivity(Intent.createChooser(intent, ""));
    }

    private boolean startActivity(Intent intent) {
        // A non-Activity context needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
