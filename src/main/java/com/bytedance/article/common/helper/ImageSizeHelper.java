/*
 * Computes display heights for article images and video covers from a given width, and formats
 * second counts as mm:ss. The height comes from the article's video proportion when one applies.
 * It is capped by a settings-driven fraction of the device height and by the caller's default
 * height. Otherwise a 16:9 fallback is used.
 */
package com.bytedance.article.common.helper;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.NewMediaApplication;

/**
 * 图片大小计算类
 */
public class ImageSizeHelper {

    /**
     * Returns -1 for a null article and the list proportion when goWideBig is set. Otherwise it
     * returns the article proportion for UGC or Huoshan sources, or when flexible detail
     * proportions are enabled in AppData, and -1 in any other case.
     */
    private static float getImageRatioForKey(Article article, boolean goWideBig, String key) {
        if (article == null)
            return -1;

        if (article.hasUgcOrHuoshanSource()) {
            if (goWideBig) {
                return article.getVideoProportion();
            } else {
                return article.getVideoProportionArticle();
            }
        } else {
            if (goWideBig) {
                return article.getVideoProportion();
            } else if (AppData.getInstance().isVideoDetailFlexibleProportion()) {
                return article.getVideoProportionArticle();
            } else {
                return -1;
            }
        }
    }

    /**
     * Makes the same selection as getImageRatioForKey. A result of -1 means there is no ratio,
     * which sends computeImageHeight to its 16:9 fallback.
     */
    public static float getImageRatio(Article article, boolean goWideBig ){
        if(article == null){
            return -1;
        }

        if ( article.hasUgcOrHuoshanSource() ){
            if( goWideBig ){
                return article.getVideoProportion();
            } else{
                return article.getVideoProportionArticle();
            }
        }

        if( goWideBig){
            return article.getVideoProportion();
        }else if( AppData.getInstance().isVideoDetailFlexibleProportion() ){
            return article.getVideoProportionArticle();
        }

        return -1;
    }

    /**
     * Reports whether portrait display is on, using the list flag for goWideBig and the article
     * flag otherwise; false for a null article.
     */
    public static boolean isRatioEnabled(Article article, boolean goWideBig ){
        if(article == null){
            return false;
        }
        return goWideBig ? article.isShowPortrait() : article.isShowPortraitArticle();
    }

    public static int computeImageHeight(ImageInfo image, int width, boolean downloadFirst,
                                         int default_height, Article article, boolean goWideBig, String proportionTypeKey) {
        float ratio;
        if(!StringUtils.isEmpty(proportionTypeKey)){
            ratio = getImageRatioForKey(article, goWideBig, proportionTypeKey);
        } else {
            ratio = getImageRatio(article, goWideBig);
        }

        // A positive ratio is width over height: a width of 720 with a ratio of 1.6 gives 450.
        // That value is then capped by the device-height fraction and by default_height.
        if (ratio > 0) {
            int imageHeight = (int) (width / ratio);
            if (goWideBig) {
                // limited to a fraction of the device height
                int maxHeight = (int) (DeviceUtils.getEquipmentHeight(
                        NewMediaApplication.getInst())
                        * AppData.getInstance().getListPlayerMaxHeightPercent());
                if (imageHeight > maxHeight) {
                    imageHeight = maxHeight;
                }
            } else {
                // limited to a fraction of the device height
                int maxHeight = (int) (DeviceUtils.getEquipmentHeight(
                        NewMediaApplication.getInst())
                        * AppData.getInstance().getDetailPlayerMaxHeightPercent());
                if (imageHeight > maxHeight) {
                    imageHeight = maxHeight;
                }

            }
            if (imageHeight > default_height) {
                imageHeight = default_height;
            }
            return imageHeight;
        }
        // With no ratio, a missing image, a non-positive width or an image of zero width yields 0.
        if (image == null) {
            return 0;
        }

        if (width <= 0 || image.mWidth == 0) {
            return 0;
        }
        // The 16:9 fallback turns a width of 720 into 405. It is capped at default_height when
        // downloadFirst is false and at 3000 when it is true.
        int height = width * 9 / 16;
        if (!downloadFirst && height > default_height) {
            height = default_height;
        }
        if (downloadFirst && height > 3000) {
            height = 3000;
        }
        return height;
    }

    public static int computeImageHeight(ImageInfo image, int width, boolean downloadFirst,
                                         int default_height, Article article, boolean goWideBig) {
        return computeImageHeight(image, width, downloadFirst, default_height, article, goWideBig, null);
    }
    /**
     * Minutes are not wrapped at an hour: 125 seconds gives "02:05" and 3725 gives "62:05".
     */
    public static String formatDuration(int time) {
        StringBuilder sb = new StringBuilder();
        int min = (time) / 60;
        int sec = (time % 3600) % 60;

        // Each part is zero-padded to two digits.
        if (min >= 10) {
            sb.append(min);
        } else if (min > 0) {
            sb.append(0).append(min);
        } else {
            sb.append(0).append(0);
        }
        sb.append(":");
        if (sec >= 10) {
            sb.append(sec);
        } else if (sec > 0) {
            sb.append(0).append(sec);
        } else {
            sb.append(0).append(0);
        }
        return sb.toString();
    }
}
