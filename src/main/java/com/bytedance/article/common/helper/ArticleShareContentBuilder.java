/*
 * Fills a share payload (title, text, image URL, target URL and extra data) from an Article, with
 * a separate recipe for each share target. initProperties casts its object to Article and hands it
 * to fillShareContent, which branches on the target. The WX, QQ, ALIPAY and DINGDING targets first
 * share a common base and then override some of its fields. Image URLs come from getShareImageUrl,
 * which checks the large image, then the middle image, then the first list image through
 * getImageUrl. getImage caches the built Image on the ImageInfo, so repeated lookups reuse it.
 */
package com.bytedance.article.common.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.account.SpipeData;
import com.ss.android.action.DiggBuryHelper;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.Global;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareContentBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.SpipeItem;
import com.bytedance.article.common.model.detail.Article;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleShareContentBuilder extends ShareContentBuilder {
    private ShareType shareType;

    @Override
    protected void initProperties(final ShareType.Share share, final Object article) {
        // Any object that is not an Article fails here with a ClassCastException.
        this.fillShareContent(share, (Article) article);
    }

    public ArticleShareContentBuilder(ShareType.Share shareType, Article article) {
        super(shareType, article);
        this.shareType = shareType;
    }

    protected void fillShareContent(final ShareType.Share share, final Article article) {
        final Context applicationContext = Global.getInstance().getApplicationContext();
        if (share == ShareType.Share.WX || share == ShareType.Share.WX_TIMELINE || ShareType.Share.QZONE == share || ShareType.Share.QQ == share || share == ShareType.Share.ALIPAY || share == ShareType.Share.ALIPAY_SHQ || share == ShareType.Share.DINGDING) {
            // True when the article has a video id or reports itself as a video article; only a
            // missing id on a non-video article gives false.
            this.mIsVideo = !(StringUtils.isEmpty(article.getVideoId()) && !article.isVideoArticle());
            this.mTitle = article.getArticleTitle();
            this.mText = article.getDisplayAbstract();
            // This is the first-pass image. The QQ/QZONE branch may replace it, and the ALIPAY and
            // DINGDING branches always do.
            this.mImageUrl = getShareImageUrl(article);
            this.mTargetUrl = article.fetchShareUrl();
            if (share == ShareType.Share.WX || share == ShareType.Share.WX_TIMELINE) {
                // When a media name is present it is prefixed in corner brackets, e.g. media
                // "Daily" and title "Rain" give "【Daily】Rain".
                if (!TextUtils.isEmpty(article.getMediaName())) {
                    this.mTitle = "【" + article.getMediaName() + "】" + this.mTitle;
                }
                String source = "weixin";
                if (share == ShareType.Share.WX_TIMELINE) {
                    source = "weixin_moments";
                }
                // Both URL tags get the same source, "weixin" for WX and "weixin_moments" for
                // WX_TIMELINE, replacing the target URL set above.
                this.mTargetUrl = article.getShareUrlWithFrom(source, source);
                final JSONObject jsonObject = new JSONObject();
                try {
                    final UrlBuilder urlBuilder = new UrlBuilder("sslocal://detail");
                    urlBuilder.addParam("groupid", article.fetchGroupId());
                    urlBuilder.addParam("item_id", article.fetchItemId());
                    urlBuilder.addParam("aggr_type", article.fetchAggrType());
                    urlBuilder.addParam("gd_label", "weixin_app_message");
                    jsonObject.put("localUrl", urlBuilder.build());
                }
                catch (JSONException ex) {
                }
                this.mExtraString = jsonObject.toString();
                if (article instanceof SpipeItem) {
                    // SpipeItem articles get a DiggBuryHelper action stamped with sortTime: code
                    // 11 for WX and 12 for WX_TIMELINE.
                    new DiggBuryHelper(applicationContext, null, null).sendAction((share == ShareType.Share.WX) ? 11 : 12, article, article.sortTime);
                }
            } else if (ShareType.Share.QZONE == share || ShareType.Share.QQ == share) {
                // The QQ targets use the app name as the title and move the article title into the
                // text. The second URL tag tells qzone apart from mobile_qq.
                this.mTitle = applicationContext.getString(R.string.app_name);
                this.mTargetUrl = article.getShareUrlWithFrom("mobile_qq", (share == ShareType.Share.QZONE) ? "qzone" : "mobile_qq");
                this.mText = article.getArticleTitle();
                // The image is replaced only when the article config value is positive, and an
                // empty result then falls back to a fixed default image URL. Otherwise the
                // first-pass image from getShareImageUrl stays.
                if (article.getArticleConfigValue() > 0) {
                    String imageUrl = getShareImageUrl(article);
                    if (StringUtils.isEmpty(imageUrl)) {
                        imageUrl = "http://images.example/origin/default_share_image";
                    }
                    this.mImageUrl = imageUrl;
                }
                if (article instanceof SpipeItem) {
                    // The action code is 17 for QZONE and 15 for QQ.
                    new DiggBuryHelper(applicationContext, null, null).sendAction((share == ShareType.Share.QZONE) ? 17 : 15, article, article.sortTime);
                }
            } else if (share == ShareType.Share.ALIPAY || share == ShareType.Share.ALIPAY_SHQ) {
                this.mTargetUrl = article.getShareUrlWithFrom("alipay", "alipay");
                // ALIPAY targets use the cover image instead of getShareImageUrl, with the same
                // fixed default when it is empty.
                String imageUrl = article.getCoverImageUrl();
                if (StringUtils.isEmpty(imageUrl)) {
                    imageUrl = "http://images.example/origin/default_share_image";
                }
                this.mImageUrl = imageUrl;
            } else if (share == ShareType.Share.DINGDING) {
                // DINGDING uses the same cover-image rule but keeps the target URL from
                // fetchShareUrl, and sends action code 20 for SpipeItem articles.
                String imageUrl = article.getCoverImageUrl();
                if (StringUtils.isEmpty(imageUrl)) {
                    imageUrl = "http://images.example/origin/default_share_image";
                }
                this.mImageUrl = imageUrl;
                if (article instanceof SpipeItem) {
                    new DiggBuryHelper(applicationContext, null, null).sendAction(20, article, article.sortTime);
                }
            }
        } else if (share == ShareType.Share.WEIBO_XL || share == ShareType.Share.WEIBO_TX) {
            // The Weibo text comes from the server share templates: the platform key picks the
            // template, and the map supplies title and share_url.
            String platform;
            if (share == ShareType.Share.WEIBO_XL) {
                platform = "sina_weibo";
            } else {
                platform = "qq_weibo";
            }
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("title", article.getArticleTitle());
            hashMap.put("share_url", article.getShareUrlWithFrom(platform, null));
            this.mText = SpipeData.formatShareTemplate(platform, AppData.getInstance().getShareTemplates(), hashMap);
            // Here the image priority is the large image, then the first list image, then the
            // middle image. Each is taken as its raw mUri with no download check, which is a
            // different order from getShareImageUrl.
            this.mImageUrl = null;
            if (article.getLargeImage() != null && !StringUtils.isEmpty(article.getLargeImage().mUri)) {
                this.mImageUrl = article.getLargeImage().mUri;
            }
            if (StringUtils.isEmpty(this.mImageUrl) && article.getImageList() != null && article.getImageList().size() > 0) {
                this.mImageUrl = article.getImageList().get(0).mUri;
            }
            if (StringUtils.isEmpty(this.mImageUrl) && article.getMiddleImage() != null) {
                this.mImageUrl = article.getMiddleImage().mUri;
            }
            if (article instanceof SpipeItem) {
                // Weibo targets pass the ids through mShareItemIds instead of sending a
                // DiggBuryHelper action.
                this.mShareItemIds = new ShareContent.ShareItemIds(article.mGroupId, article.mItemId, article.mAggrType, article.sortTime);
            }
        } else if (share == ShareType.Share.MESSAGE) {
            // MESSAGE fills only mText; the format receives the title and a share URL tagged
            // "sms".
            this.mText = String.format(applicationContext.getString(R.string.info_share_from_message), article.getArticleTitle(), article.getShareUrlWithFrom(null, "sms"));
        } else if (share == ShareType.Share.MAIL || share == ShareType.Share.LINK) {
            // MAIL and LINK both build a body from the title, share URL and app download link,
            // plus a subject; only MAIL adds the "email" tag. Targets not matched by any branch
            // leave every field untouched.
            final String shareUrlWithFrom = article.getShareUrlWithFrom("android_share", (share == ShareType.Share.MAIL) ? "email" : null);
            this.mText = String.format(applicationContext.getString(R.string.system_share_fmt), article.getArticleTitle(), shareUrlWithFrom, applicationContext.getString(R.string.app_download_link));
            this.mTitle = String.format(applicationContext.getString(R.string.share_subject_fmt), article.getArticleTitle());
        } else if (share == ShareType.Share.LINK_COPY) {
            this.mTargetUrl = article.fetchShareUrl();
        }
    }

    /**
     * Makes two passes over the large, middle and first list image. The first pass accepts only
     * URLs that Fresco reports as downloaded. The second pass runs only when the
     * share-download-image setting is on, and it accepts any non-empty URL. With the setting off
     * and nothing downloaded, the result is null.
     */
    private static String getShareImageUrl(final Article article) {
        if (article == null) {
            return null;
        }
        String shareImageUrl = null;
        if (article.getLargeImage() != null) {
            shareImageUrl = getImageUrl(article.getLargeImage(), true);
        }
        if (StringUtils.isEmpty(shareImageUrl) && article.getMiddleImage() != null) {
            shareImageUrl = getImageUrl(article.getMiddleImage(), true);
        }
        if (StringUtils.isEmpty(shareImageUrl) && article.getImageList() != null && article.getImageList().size() > 0) {
            shareImageUrl = getImageUrl(article.getImageList().get(0), true);
        }
        if (AppData.getInstance().getAppSettings().getWdSettingHelper().isShareDownloadImageEnable() && StringUtils.isEmpty(shareImageUrl)) {
            if (article.getLargeImage() != null) {
                shareImageUrl = getImageUrl(article.getLargeImage(), false);
            }
            if (StringUtils.isEmpty(shareImageUrl) && article.getMiddleImage() != null) {
                shareImageUrl = getImageUrl(article.getMiddleImage(), false);
            }
            if (StringUtils.isEmpty(shareImageUrl) && article.getImageList() != null && article.getImageList().size() > 0) {
                shareImageUrl = getImageUrl(article.getImageList().get(0), false);
            }
        }
        return shareImageUrl;
    }

    /**
     * When downloadedOnly is true the image must already be downloaded. url_list entries are
     * tried in order, then url, or local_uri if url is empty. Returns null when none qualifies.
     */
    public static String getImageUrl(final ImageInfo imageInfo, final boolean downloadedOnly) {
        if (imageInfo == null) {
            return null;
        }
        final Image image = getImage(imageInfo);
        if (image == null) {
            return null;
        }
        // Example: url_list ["", "b"] with downloadedOnly false skips the empty entry and returns
        // "b". With downloadedOnly true, "b" is returned only if Fresco reports it downloaded.
        if (image.url_list != null && image.url_list.size() > 0) {
            for (int i = 0; i < image.url_list.size(); ++i) {
                final String url = image.url_list.get(i).url;
                if (!StringUtils.isEmpty(url) && (!downloadedOnly || FrescoUtils.isImageDownloaded(Uri.parse(url)))) {
                    return url;
                }
            }
        }
        String fallbackUrl;
        // The same download check applies to whichever fallback is chosen.
        if (TextUtils.isEmpty(image.url)) {
            fallbackUrl = image.local_uri;
        } else {
            fallbackUrl = image.url;
        }
        if (TextUtils.isEmpty(fallbackUrl) || (downloadedOnly && !FrescoUtils.isImageDownloaded(Uri.parse(fallbackUrl)))) {
            return null;
        }
        return fallbackUrl;
    }

    public static Image getImage(final ImageInfo imageInfo) {
        if (imageInfo == null) {
            return null;
        }
        if (imageInfo.mImage != null) {
            return imageInfo.mImage;
        }
        // Builds the Image lazily and stores it on the ImageInfo, so the ImageInfo is modified and
        // later calls return the cached instance.
        imageInfo.mImage = ImageInfo.createImage(imageInfo);
        return imageInfo.mImage;
    }
}
