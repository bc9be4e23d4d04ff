/*
 * Produces JPEG byte arrays of share thumbnails, plus a few helpers for the system share sheet,
 * WeChat thumbs and truncating text to a byte limit. Image sources are bytes passed in, a Fresco
 * disk-cache file (loaded scaled to 114×114), a network fetch through the Fresco pipeline, or a
 * bundled drawable decoded into a mutable copy by decodeResourceCopy. The byte-producing paths can
 * draw an icon centred over the image and then encode at quality 85. Every such path recycles the
 * bitmaps it drew in its finally block. So a bitmap handed to compressBitmapWithOverlay must be
 * one the caller owns and no longer needs. prepareShareImage reports its result through a
 * callback, either at once or later from the pipeline subscriber.
 */
package com.ss.android.article.share.image;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.Html;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.article.share.R;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareImageCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.BitmapFileLoader;
import com.ss.android.image.FrescoUtils;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ShareImageUtils
{
    /**
     * Decodes the bytes, can stamp an icon in the centre, and re-encodes them as JPEG. It returns
     * null for null or undecodable input, or when encoding throws.
     */
    public static byte[] addIconAndCompress(Context context, byte[] shareImgBytes, @DrawableRes int resId, boolean markWhenNoImg, boolean defaultIcon)
    {
        if (shareImgBytes == null)
        {
            return null;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The decoded bitmap must be mutable because the Canvas below draws straight onto it.
        decodeOptions.inMutable = true;
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(shareImgBytes, 0, shareImgBytes.length, decodeOptions);
        if (imageBitmap == null)
        {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        Canvas canvas = null;
        Bitmap iconBitmap = null;
        try
        {
            if (markWhenNoImg)
            {
                canvas = new Canvas(imageBitmap);
                // A positive resId is used only when defaultIcon is false; otherwise the bundled
                // wx_share_icon is drawn.
                if ((resId > 0) && (!defaultIcon)) {
                    iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
                } else {
                    iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.wx_share_icon);
                }
                if (iconBitmap != null) {
                    // Centres the icon; for a 114-pixel-wide image and a 40-pixel icon the left
                    // edge is (114 - 40) / 2 = 37.
                    canvas.drawBitmap(iconBitmap, (imageBitmap.getWidth() - iconBitmap.getWidth()) / 2, (imageBitmap.getHeight() - iconBitmap.getHeight()) / 2, null);
                }
            }
            outputStream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            // The bytes are taken before the finally block runs, so recycling the bitmaps there
            // does not affect the returned array.
            return outputStream.toByteArray();
        }
        catch (Exception e)
        {
            Logger.throwException(e);
        }
        finally
        {
            if (outputStream != null) {
                try
                {
                    outputStream.close();
                }
                catch (IOException ignored) {}
            }
            if (imageBitmap != null) {
                imageBitmap.recycle();
            }
            if (iconBitmap != null) {
                iconBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * Shrinks the bitmap until its quality-100 JPEG fits in 32768 bytes, and returns that
     * encoding. The input bitmap is not recycled here.
     */
    public static byte[] compressToSizeLimit(Bitmap bitmap)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // Scaling both sides by the square root of the size ratio scales the pixel count by that
        // ratio. For example, 131072 bytes gives sqrt(0.25) = 0.5. An encoding already under the
        // limit gives a scale above 1, so the image is first enlarged.
        float scale = (float)Math.sqrt(32768.0F / outputStream.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        outputStream.reset();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // The first estimate may still overshoot, so each pass shrinks the current bitmap by
        // another 10% per side and re-encodes until it fits.
        while (outputStream.toByteArray().length > 32768)
        {
            matrix.setScale(0.9F, 0.9F);
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            outputStream.reset();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }
        return outputStream.toByteArray();
    }

    public static byte[] getShareImageBytes(Context context, String imageUrl, @DrawableRes int resId, boolean markWhenNoImg, boolean defaultIcon) {
        // Same as buildShareImageBytes, with a bundled picture allowed when the URL is not in the
        // disk cache.
        return buildShareImageBytes(context, imageUrl, resId, markWhenNoImg, defaultIcon, true);
    }

    /**
     * Encodes the bundled share_icon as JPEG 85 with no overlay. It returns null if decoding or
     * encoding fails.
     */
    public static byte[] getDefaultShareIconBytes(Context context) {
        ByteArrayOutputStream outputStream = null;
        Bitmap bitmap = decodeResourceCopy(context, R.drawable.share_icon);
        if (bitmap != null) {
            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                return outputStream.toByteArray();
            } catch (Exception e) {
                Logger.throwException(e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return null;
    }

    /**
     * Builds a thumbnail synchronously from the disk cache only; it never touches the network. It
     * returns null when there is no URL and no mark is wanted, when a needed image cannot be had,
     * or when encoding fails.
     */
    public static byte[] buildShareImageBytes(Context context, String imageUrl, @DrawableRes int resId, boolean markWhenNoImg, boolean defaultIcon, boolean allowDefaultImg)
    {
        if ((TextUtils.isEmpty(imageUrl)) && (!markWhenNoImg)) {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        Bitmap iconBitmap = null;
        Bitmap imageBitmap = null;
        // Because of the early return above, this branch always has a non-empty URL. The else
        // branch covers an empty URL with markWhenNoImg set, which uses the bundled share_icon as
        // the base to mark.
        if ((!TextUtils.isEmpty(imageUrl)) || (!markWhenNoImg)) {
            File cachedFile = FrescoUtils.getCachedImageOnDisk(Uri.parse(imageUrl));
            if (cachedFile != null) {
                imageBitmap = BitmapFileLoader.loadScaledBitmap(cachedFile.getAbsolutePath(), 114.0F, 114.0F, true);
            } else if (allowDefaultImg) {
                imageBitmap = decodeResourceCopy(context, R.drawable.share_icon);
            }
        }
        else {
            imageBitmap = decodeResourceCopy(context, R.drawable.share_icon);
        }
        if (imageBitmap == null) {
            return null;
        }
        try {
            Canvas canvas = null;
            if (markWhenNoImg) {
                canvas = new Canvas(imageBitmap);
                if ((resId > 0) && (!defaultIcon)) {
                    iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
                } else {
                    iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.wx_share_icon);
                }
                if (iconBitmap != null) {
                    canvas.drawBitmap(iconBitmap, (imageBitmap.getWidth() - iconBitmap.getWidth()) / 2, (imageBitmap.getHeight() - iconBitmap.getHeight()) / 2, null);
                }
            }
            outputStream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            Logger.throwException(e);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (imageBitmap != null) {
                imageBitmap.recycle();
            }
            if (iconBitmap != null) {
                iconBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * Delivers the thumbnail bytes to the callback, at most once per call. A missing or
     * non-http/https/ftp URL uses the bundled image when defaultIcon1 or markWhenNoImg is set, and
     * null otherwise. A cached URL uses the cached file and always draws the icon. An uncached URL
     * uses the bundled image when defaultIcon2 is set; otherwise it is fetched. defaultIcon1 picks
     * the live pair of drawables (picture and icon) over the share_icon and wx_share_icon pair.
     */
    public static void prepareShareImage(final Context context, final String imageUrl, final boolean markWhenNoImg, final boolean defaultIcon1, boolean defaultIcon2, final ShareImageCallback callback)
    {
        if ((TextUtils.isEmpty(imageUrl)) || (!isHttpUrl(imageUrl))) {
            if ((defaultIcon1) || (markWhenNoImg))
            {
                Bitmap bitmap = decodeResourceCopy(context, defaultIcon1 ? R.drawable.chatroom_icon_share_live_picture : R.drawable.share_icon);
                if (callback != null) {
                    // The icon is drawn over the bundled base only when markWhenNoImg is set.
                    callback.onImageBytes(compressBitmapWithOverlay(context, bitmap, markWhenNoImg ? true :false , defaultIcon1 ? R.drawable.chatroom_icon_share_live : R.drawable.wx_share_icon), imageUrl);
                }
            } else if (callback != null) {
                callback.onImageBytes(null, imageUrl);
            }
        }
        else
        {
            File cachedFile = FrescoUtils.getCachedImageOnDisk(Uri.parse(imageUrl));
            if (cachedFile != null)
            {
                Bitmap bitmap = BitmapFileLoader.loadScaledBitmap(cachedFile.getAbsolutePath(), 114.0F, 114.0F, true);
                if (callback != null) {
                    callback.onImageBytes(compressBitmapWithOverlay(context, bitmap, true, defaultIcon1 ? R.drawable.chatroom_icon_share_live : R.drawable.wx_share_icon), imageUrl);
                }
            } else if ((cachedFile == null) && (defaultIcon2))
            {
                Bitmap bitmap = decodeResourceCopy(context, defaultIcon1 ? R.drawable.chatroom_icon_share_live_picture : R.drawable.share_icon);
                if (callback != null) {
                    callback.onImageBytes(compressBitmapWithOverlay(context, bitmap, markWhenNoImg ? true : false, defaultIcon1 ? R.drawable.chatroom_icon_share_live : R.drawable.wx_share_icon), imageUrl);
                }
            }
            else
            {
                final Uri uri = Uri.parse(imageUrl);
                // The fetch is asynchronous, so the callback fires later on whatever thread the
                // pipeline delivers from, because CallerThreadExecutor runs the subscriber there.
                fetchBitmapForShare(uri, new BaseBitmapDataSubscriber()
                {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap)
                    {
                        if (callback != null) {
                            // The pipeline's bitmap is copied into a mutable ARGB_8888 bitmap.
                            // compressBitmapWithOverlay draws on its input and recycles it, and
                            // this must not happen to the pipeline-owned bitmap.
                            Bitmap bitmapCopy = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
                            // Here the icon is drawn when either markWhenNoImg or defaultIcon1 is
                            // set. The failure path below checks markWhenNoImg alone.
                            callback.onImageBytes(compressBitmapWithOverlay(context, bitmapCopy, markWhenNoImg || defaultIcon1, defaultIcon1 ? R.drawable.chatroom_icon_share_live : R.drawable.wx_share_icon), imageUrl);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
                    {
                        Bitmap fallbackBitmap = decodeResourceCopy(context, defaultIcon1 ? R.drawable.chatroom_icon_share_live_picture : R.drawable.share_icon);
                        if (callback != null) {
                            callback.onImageBytes(compressBitmapWithOverlay(context, fallbackBitmap, markWhenNoImg, defaultIcon1 ? R.drawable.chatroom_icon_share_live : R.drawable.wx_share_icon), imageUrl);
                        }
                    }
                });
            }
        }
        return;
    }

    /**
     * Optionally centres the icon from resId on the bitmap, then encodes it as JPEG 85. The input
     * bitmap is always recycled, even when encoding fails. A null bitmap yields null.
     */
    private static byte[] compressBitmapWithOverlay(Context context, Bitmap bitmap, boolean markWhenNoImg, int resId) {
        ByteArrayOutputStream outputStream = null;
        Bitmap iconBitmap = null;
        if (bitmap == null) {
            return null;
        }
        try {
            if (markWhenNoImg) {
                Canvas canvas = new Canvas(bitmap);
                iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
                if (iconBitmap != null) {
                    canvas.drawBitmap(iconBitmap, (bitmap.getWidth() - iconBitmap.getWidth()) / 2, (bitmap.getHeight() - iconBitmap.getHeight()) / 2, null);
                }
            }
            outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            Logger.throwException(e);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (iconBitmap != null) {
                iconBitmap.recycle();
            }
        }
        return null;
    }

    public static byte[] getShareImageBytesDefault(Context context, String imageUrl) {
        // Uses the bundled live picture when the URL is not cached.
        return getShareImageBytesWithFallback(context, imageUrl, true);
    }

    /**
     * Builds a live-room share thumbnail from the disk cache or from the bundled live picture, and
     * returns null when neither is available or encoding fails.
     */
    public static byte[] getShareImageBytesWithFallback(Context context, String imageUrl, boolean allowDefaultImg)
    {
        ByteArrayOutputStream outputStream = null;
        Bitmap iconBitmap = null;
        Bitmap imageBitmap = null;
        // the live icon is only drawn over an image taken from the disk cache
        boolean drawIcon = false;
        if (TextUtils.isEmpty(imageUrl)) {
            imageBitmap = decodeResourceCopy(context, R.drawable.chatroom_icon_share_live_picture);
        } else {
            File cachedFile = FrescoUtils.getCachedImageOnDisk(Uri.parse(imageUrl));
            if (cachedFile != null) {
                imageBitmap = BitmapFileLoader.loadScaledBitmap(cachedFile.getAbsolutePath(), 114.0F, 114.0F, true);
                drawIcon = true;
            } else if (allowDefaultImg) {
                imageBitmap = decodeResourceCopy(context, R.drawable.chatroom_icon_share_live_picture);
                drawIcon = false;
            } else {
                // No cache file and no default leaves imageBitmap null, so this flag is never used
                // and the method returns null.
                drawIcon = true;
            }
        }
        if (imageBitmap == null) {
            return null;
        }
        try {
            Canvas canvas = null;
            if (drawIcon) {
                canvas = new Canvas(imageBitmap);
                iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.chatroom_icon_share_live);
                if (iconBitmap != null) {
                    canvas.drawBitmap(iconBitmap, (imageBitmap.getWidth() - iconBitmap.getWidth()) / 2, (imageBitmap.getHeight() - iconBitmap.getHeight()) / 2, null);
                }
            }
            outputStream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            Logger.throwException(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (imageBitmap != null) {
                imageBitmap.recycle();
            }
            if (iconBitmap != null) {
                iconBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * Decodes a drawable and returns a mutable ARGB_8888 copy, so callers can draw onto it and
     * recycle it. The immutable source is recycled at once. Returns null if decoding fails or
     * throws.
     */
    private static Bitmap decodeResourceCopy(Context context, int resId)
    {
        Bitmap bitmapSrc = null;
        Bitmap bitmapDst = null;
        try {
            bitmapSrc = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
            if (bitmapSrc != null) {
                bitmapDst = bitmapSrc.copy(Bitmap.Config.ARGB_8888, true);
                bitmapSrc.recycle();
            }
        } catch (Exception e) {
            Logger.throwException(e);
        }
        return bitmapDst;
    }

    /**
     * Returns the longest prefix of original whose encoding in the platform default charset is at
     * most maxBytes. An empty string or a non-positive limit gives "".
     */
    public static String truncateToBytes(String original, int maxBytes)
    {
        if (StringUtils.isEmpty(original)) {
            return "";
        }
        if (maxBytes <= 0) {
            return "";
        }
        int byteLength = original.getBytes().length;
        if (byteLength <= maxBytes) {
            return original;
        }
        int length = original.length();
        // Halves the character count until the prefix fits. For 10 characters of 3 bytes each and
        // maxBytes 8, the sizes go 30, then 15 at length 5, then 6 at length 2, where the loop
        // stops.
        while (byteLength > maxBytes) {
            length /= 2;
            byteLength = original.substring(0, length).getBytes().length;
        }
        int end = length;
        length *= 2;
        // Scans upward to at most twice the fitting length. In the example, end=2 (6 bytes) fits
        // and end=3 (9 bytes) does not, so the scan stops at 3 and end - 1 = 2 characters are
        // returned.
        while ((end <= length) && (original.substring(0, end).getBytes().length <= maxBytes)) {
            end++;
        }
        return original.substring(0, Math.max(end - 1, 0));
    }

    /**
     * Sets the message's thumbData to the raw bytes of a bitmap drawable resource, unchanged.
     * Nothing is set for null arguments, non-positive ids, non-bitmap drawables or any exception.
     */
    public static void setThumbFromResource(Context context, WXMediaMessage message, int resId) {
        if ((context == null) || (message == null) || (resId <= 0)) {
            return;
        }
        try
        {
            Drawable drawable = context.getResources().getDrawable(resId);
            if ((drawable instanceof BitmapDrawable)) {
                InputStream inputStream = context.getResources().openRawResource(resId);
                try {
                    byte[] buffer = new byte[16384];
                    // A single read of up to 16384 bytes is done. A full buffer means the resource
                    // may be larger than the buffer, so the thumb is left unset.
                    int readCount = inputStream.read(buffer, 0, buffer.length);
                    if (readCount >= buffer.length) {
                        return;
                    }
                    byte[] thumbData = new byte[readCount];
                    System.arraycopy(buffer, 0, thumbData, 0, readCount);
                    message.thumbData = thumbData;
                } finally {
                    inputStream.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the http:, https: and ftp: prefixes, case-sensitively, and does not check the rest
     * of the URL.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        else if (url.startsWith("http:"))
            return true;
        else if (url.startsWith("ftp:"))
            return true;
        else if (url.startsWith("https:"))
            return true;
        return false;
    }

    /**
     * Opens the system chooser to share the content's text as HTML and its title as the subject.
     * It acts only when the weak reference still holds a dialog that is showing, and it dismisses
     * that dialog first. Empty text shows a toast instead of sharing.
     */
    public static void shareTextViaSystem(Context context, BaseShareContent shareContent, WeakReference<Dialog> dialog)
    {
        Dialog shownDialog = dialog != null ? dialog.get() : null;
        if (shownDialog != null)
        {
            if (!shownDialog.isShowing()) {
                return;
            }
            shownDialog.dismiss();
            if (StringUtils.isEmpty(shareContent.getText()))
            {
                UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, R.string.toast_article_content_not_loaded);
                return;
            }
            // The analytics event is logged only after the empty-text check, so it counts real
            // share attempts.
            MobClickCombiner.onEvent(context, "xiangping", "system_share_content");
            Intent intent = new Intent("android.intent.action.SEND");
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(shareContent.getText()));
            intent.putExtra("android.intent.extra.SUBJECT", shareContent.getTitle());
            intent.setType("message/rfc822");
            Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.action_html_share));
            // The chooser is the intent actually started, so it needs the new-task flag too.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Failures to start an activity are swallowed, so the user sees nothing if no app
                // can take the share.
                context.startActivity(chooserIntent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Requests a decoded image resized to 114×114 with progressive rendering off, matching the
     * size used for disk-cached thumbnails. With a null subscriber the fetch is still issued, but
     * its result is not consumed.
     */
    public static void fetchBitmapForShare(Uri uri, BaseBitmapDataSubscriber bitmapDataSubscriber) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).setResizeOptions(new ResizeOptions(114, 114)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        if (bitmapDataSubscriber != null) {
            dataSource.subscribe(bitmapDataSubscriber, CallerThreadExecutor.getInstance());
        }
    }
}
