/*
 * Turns a BaseShareContent into WeChat SDK message parts: createMediaObject chooses the media
 * object, and the getImageBytes methods produce image bytes from the attached ShareImageBean.
 * hasMediaOnly decides the message kind, so content carrying only an image becomes an image object
 * and anything else a web page or app-extend object.
 */
package com.ss.android.article.share.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeixinMessageBuilder {

    private BaseShareContent content;

    public WeixinMessageBuilder(BaseShareContent content) {
        this.content = content;
    }

    public String getTitle() {
        return content.getTitle();
    }

    public String getText() {
        return content.getText();
    }

    public WXMediaMessage.IMediaObject createMediaObject(int targetFlag, boolean useAppExtend) {
        if (hasMediaOnly()) {
            WXImageObject imgObj = new WXImageObject();
            // Only a Bitmap source is encoded here, as JPEG at quality 85; for byte or URL sources
            // imageData stays unset, and if compression throws, the exception is printed and the
            // object is still returned.
            if (content.getMedia().getmBitmap() != null) {
                try {
                    ByteArrayOutputStream outOS = new ByteArrayOutputStream();
                    content.getMedia().getmBitmap().compress(Bitmap.CompressFormat.JPEG, 85, outOS);
                    imgObj.imageData = outOS.toByteArray();
                    outOS.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return imgObj;
        } else {
            WXMediaMessage.IMediaObject mediaObject;
            // App-extend is chosen only when targetFlag is 0, useAppExtend is set and the extra
            // string is non-empty; otherwise the target URL becomes the webpage link.
            if (targetFlag == 0 && useAppExtend && !TextUtils.isEmpty(content.getExtraString())) {
                mediaObject = new WXAppExtendObject();
                ((WXAppExtendObject)mediaObject).extInfo = content.getExtraString();
            } else {
                mediaObject = new WXWebpageObject();
                ((WXWebpageObject)mediaObject).webpageUrl = content.getTargetUrl();
            }
            return mediaObject;
        }
    }

    public boolean hasMediaOnly() {
        // True only with media present and empty text, title and target URL; for example a title
        // alone makes it false.
        if (StringUtils.isEmpty(content.getText()) && StringUtils.isEmpty(content.getTitle()) &&
                StringUtils.isEmpty(content.getTargetUrl()) && content.getMedia() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    public String getMediaUrl() {
        return content.getMedia() != null ? content.getMedia().getUrl() : null;
    }

    public byte[] getImageBytes(Context context, boolean asyncWithFallback) {
        // Media-only content always asks for bytes without fallback, whatever asyncWithFallback
        // says.
        return (content.getMedia() != null ? content.getMedia().getImageBytes(context, hasMediaOnly() ? false : asyncWithFallback) : null);
    }

    public void getImageBytesAsync(Context context, ShareImageCallback callback) {
        if (content.getMedia() != null) {
            content.getMedia().getImageBytes(context, callback);
        } else if (callback != null) {
            callback.onImageBytes(null, null);
        }
    }
}
