/*
 * Converts between the two image models Image and ImageInfo, binds them to AsyncImageView, and
 * decodes, scales, rotates and crops local image files into Bitmaps and Drawables.
 * convert(ImageInfo) is the hub: getUrlFromImageInfo, downloadFromImageInfo, convertList and
 * bindImage all go through it. bindImage switches to a cached file path when the network monitor
 * reports no connection. The two static fields are built once at class load from the application
 * instance and are shared by bindImage and hasLocalCache. compressImage relies on
 * calculateInSampleSize to pick a coarse decode step before its exact matrix scaling.
 */
package com.bytedance.article.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.google.gson.reflect.TypeToken;
import com.ss.android.article.base.app.UIConfig.NinePatchChunk.NinePatchChunk;
import com.ss.android.common.util.NetworkStatusMonitor;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.NewMediaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ImageUtils {

    /**
     * Shared image manager, used here only to resolve the external and internal cache paths for an
     * ImageInfo key; created from the application instance when the class is first loaded.
     */
    private static BaseImageManager mImageManager = new BaseImageManager(NewMediaApplication.getInst());
    /**
     * Queried by bindImage to choose between the cached file and the network URLs.
     */
    private static NetworkStatusMonitor mNetworkStatusMonitor = new NetworkStatusMonitor(NewMediaApplication.getInst());

    /**
     * Flattens the UrlItem list into a JSON string of plain URLs, the form ImageInfo stores. A
     * null url_list yields an empty JSON array rather than null. Type 2 is the only value mapped
     * to the GIF flag, so other type values are not carried across.
     */
    public static ImageInfo convert(Image image) {
        if (image == null) {
            return null;
        }
        List<String> urlList = new ArrayList<String>();
        if (image.url_list != null) {
            for (Image.UrlItem urlItem : image.url_list) {
                urlList.add(urlItem.url);
            }
        }
        String urlString = JsonParser.getInstance().toJson(urlList, ArrayList.class);
        ImageInfo imageInfo = new ImageInfo(image.uri, urlString, image.width, image.height);
        imageInfo.mIsGif = image.type == 2;
        return imageInfo;
    }

    /**
     * Prefers the Image already attached to the ImageInfo; otherwise rebuilds one from the URI and
     * the JSON URL list. Returns null when the URI is not an http(s) URL and no URL could be
     * parsed, because then there is nothing to load.
     */
    public static Image convert(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return null;
        }
        if (imageInfo.mImage != null) {
            return imageInfo.mImage;
        }
        List<Image.UrlItem> urlList = null;
        // Malformed JSON is swallowed, leaving urlList null so the check below falls back to the
        // URI alone.
        try {
            if (imageInfo.mUrlList != null && imageInfo.mUrlList.length() > 0) {
                JSONArray array = new JSONArray(imageInfo.mUrlList);
                // Only the first three URLs are kept; a five-entry array gives len = min(3, 5) =
                // 3, and a one-entry array gives 1.
                int len = 3;
                len = Math.min(len, array.length());
                urlList = new ArrayList<Image.UrlItem>();
                for (int i = 0; i < len; i++) {
                    String urlString = array.optString(i);
                    Image.UrlItem item = new Image.UrlItem();
                    item.url = urlString;
                    urlList.add(item);
                }
            }
        } catch (Throwable ignored) {
        }

        boolean isUrl = isUrl(imageInfo.mUri);
        if (!isUrl && CollectionUtils.isEmpty(urlList)) {
            return null;
        }
        Image image = new Image();
        // An http(s) URI wins as the primary URL; otherwise the first parsed list entry is used,
        // which the check above guarantees exists.
        image.url = isUrl ? imageInfo.mUri : urlList.get(0).url;
        image.url_list = urlList;
        image.width = imageInfo.mWidth;
        image.height = imageInfo.mHeight;
        // Maps the GIF flag back to type 2, the inverse of convert(Image).
        image.type = imageInfo.mIsGif ? 2 : 0;
        return image;
    }

    /**
     * 返回已下载完成的图片url，没有则返回null
     */
    public static String getUrlFromImageInfo(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return null;
        }
        Image image = convert(imageInfo);
        if (image == null) {
            return null;
        }
        // Checks the alternate URLs in order and returns the first one FrescoUtils reports as
        // already downloaded, skipping empty entries.
        if (image.url_list != null && image.url_list.size() > 0) {
            for (int i = 0; i < image.url_list.size(); i++) {
                String url = image.url_list.get(i).url;
                if (StringUtils.isEmpty(url)) {
                    continue;
                }

                if (FrescoUtils.isImageDownloaded(Uri.parse(url))) {
                    return url;
                }
            }
        }
        // Falls back to the primary URL, or to local_uri when the primary URL is empty.
        String url = TextUtils.isEmpty(image.url) ? image.local_uri : image.url;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (FrescoUtils.isImageDownloaded(Uri.parse(url))) {
            return url;
        }
        return null;
    }

    /**
     * 下载imageinfo
     */
    public static void downloadFromImageInfo(ImageInfo imageInfo, Context context) {

        if (imageInfo == null) {
            return;
        }
        Image image = convert(imageInfo);
        if (image == null) {
            return;
        }
        // Starts a download for only the first list URL that is not yet downloaded and then stops;
        // when every listed URL is already downloaded, or the list is null, nothing is fetched.
        // The primary url field is not considered here.
        if (image.url_list != null) {
            for (int i = 0; i < image.url_list.size(); i++) {
                String url = image.url_list.get(i).url;
                if (FrescoUtils.isImageDownloaded(Uri.parse(url))) {
                    continue;
                } else {
                    FrescoUtils.downLoadImage(Uri.parse(url));
                    return;
                }
            }
        }
    }

    private static boolean isUrl(String url) {
        url = url != null ? url.toLowerCase() : null;
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Keeps the input order but drops items that convert to null, so the result can be shorter
     * than the input; null input gives null.
     */
    public static List<Image> convertList(List<ImageInfo> imageInfoList) {
        if (imageInfoList == null) {
            return null;
        }
        List<Image> imageList = new ArrayList<Image>(imageInfoList.size());
        for (ImageInfo item : imageInfoList) {
            Image image = convert(item);
            if (image == null) {
                continue;
            }
            imageList.add(image);
        }
        return imageList;
    }

    /**
     * Deserialises one Image from JSON through the shared JsonParser; null or empty input gives
     * null.
     */
    public static Image parse(final String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return JsonParser.getInstance().fromJson(str, Image.class);
    }

    /**
     * Unlike parse, empty input gives an empty immutable list. The TypeToken carries the generic
     * element type so that entries become Image objects.
     */
    public static List<Image> parseList(final String str) {
        if (TextUtils.isEmpty(str)) {
            return Collections.emptyList();
        }
        return (List<Image>) JsonParser.getInstance().fromJson(str, new TypeToken<ArrayList<Image>>() {
        }.getType());
    }

    public static void bindImage(final AsyncImageView img, final ImageInfo imgInfo) {
        bindImage(img, imgInfo, null);
    }

    public static void bindImage(final AsyncImageView img, final ImageInfo imgInfo, final BaseControllerListener listener) {
        if (img == null || imgInfo == null) {
            return;
        }
        Image image;
        if (!mNetworkStatusMonitor.isNetworkOn() && hasLocalCache(imgInfo)) {
            String path = mImageManager.getImagePath(imgInfo.mKey);
            // Prefers the external cache path and switches to the internal one when the external
            // path names no existing file, the same order hasLocalCache uses.
            if (!StringUtils.isEmpty(path) && !new File(path).isFile()) {
                path = mImageManager.getInternalImagePath(imgInfo.mKey);
            }
            if (StringUtils.isEmpty(path)) {
                return;
            }
            if (path.startsWith("/")) {
                path = "file://" + path;
            }
            image = new Image(path, 0);
        } else {
            image = convert(imgInfo);
        }
        if (image == null) {
            return;
        }
        img.setImage(image, listener);
    }

    /**
     * True only when the ImageInfo has a key and either the external cache path or, failing that,
     * the internal one names an existing file. An empty external path returns false without trying
     * the internal one.
     */
    private static boolean hasLocalCache(final ImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        String key = imageInfo.mKey;
        if (!StringUtils.isEmpty(key)) {
            String path = mImageManager.getImagePath(key);
            if (StringUtils.isEmpty(path)) {
                return false;
            }
            File imageFile = new File(path);
            boolean exist = imageFile.isFile();
            if (!exist) {
                String internalFilePath = mImageManager.getInternalImagePath(key);
                File internalFile = new File(internalFilePath);
                exist = internalFile.isFile();
            }
            return exist;
        }
        return false;
    }

    /**
     * Decodes the file at a size that fits inside reqW by reqH while keeping its aspect ratio,
     * then applies the EXIF rotation. Returns null when the file cannot be decoded; other failures
     * propagate as Throwable.
     */
    public static Bitmap compressImage(String filePath, float reqW, float reqH) throws Throwable {
        //read picture's bounds
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the dimensions into opts. The returned bitmap is normally
        // null, which recycleBitmap tolerates.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        int imgHeight = opts.outHeight;
        int imgWidth = opts.outWidth;
        recycleBitmap(bitmap);
        float thumbW = reqW;
        float thumbH = reqH;
        float ratio = thumbW / thumbH;
        float imgRatio = imgWidth / (float) imgHeight;

        float newH;
        float newW;
        // Only shrinks: an image already inside the box keeps its size. Example: 4000x3000 into
        // 1000x1000 has imgRatio 1.33 > ratio 1, so newW = 1000 and newH = (1000/4000)*3000 = 750.
        if (imgHeight > thumbH || imgWidth > thumbW) {
            if (imgRatio < ratio) {
                newH = (int) thumbH;
                newW = (int) ((thumbH / imgHeight) * imgWidth);
            } else if (imgRatio > ratio) {
                newW = (int) thumbW;
                newH = (int) ((thumbW / imgWidth) * imgHeight);
            } else {
                newW = (int) thumbW;
                newH = (int) thumbH;
            }
        } else {
            newW = imgWidth;
            newH = imgHeight;
        }
        // Must run before opts is reused, because it reads the outWidth and outHeight left by the
        // bounds pass. The integer sample size cuts decode memory, and the matrix below reaches
        // the exact size; 4000x3000 towards 1000x750 gives 4.
        opts.inSampleSize = calculateInSampleSize(opts, (int) newW, (int) newH);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[16 * 1024];
        bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null) {
            return null;
        }
        // opts.outWidth and opts.outHeight now hold the subsampled size, so these factors finish
        // the scaling; in the example 1000/1000 and 750/750 both give 1.
        float scaleW = newW / opts.outWidth;
        float scaleH = newH / opts.outHeight;
        // The scale pivots on the centre of the target, and the bitmap is drawn centred on that
        // same point, so after scaling it covers the canvas.
        float px = newW / 2;
        float py = newH / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleW, scaleH, px, py);
        // 如果不设置canvas画布为白色，则生成透明
        Bitmap bitmapScale = Bitmap.createBitmap((int) newW, (int) newH, Bitmap.Config.ARGB_8888);
        if (bitmapScale == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmapScale);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2, py - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded source is recycled as soon as it has been drawn; from here on only
        // bitmapScale is live.
        recycleBitmap(bitmap);
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Rotates only for EXIF orientations 90, 180 and 270; any other value, including the
            // flip orientations, leaves the bitmap as drawn. An unreadable EXIF block is logged
            // and the unrotated bitmap is returned.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrixRotate = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrixRotate.postRotate(90);
                bitmap = bitmapScale;
                bitmapScale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixRotate, true);
                // createBitmap can return the same instance when nothing changes, so the source is
                // recycled only when a new bitmap was made.
                if (bitmapScale != bitmap) {
                    recycleBitmap(bitmap);
                }

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrixRotate.postRotate(180);
                bitmap = bitmapScale;
                bitmapScale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixRotate, true);
                if (bitmapScale != bitmap) {
                    recycleBitmap(bitmap);
                }
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrixRotate.postRotate(270);
                bitmap = bitmapScale;
                bitmapScale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixRotate, true);
                if (bitmapScale != bitmap) {
                    recycleBitmap(bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = bitmapScale;
        return bitmap;
    }

    /**
     * Builds a timestamped .jpg path under MyFolder/Images on external storage, creating the
     * folders first; the file itself is not created.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

    }

    /**
     * Resolves a content URI to a file path through the DATA column. When the resolver returns no
     * cursor, the URI's own path is used; an empty cursor or a missing column gives null. The
     * cursor is closed on every path.
     */
    public String getRealPathFromURI(Context context, String contentUri) {
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (!cursor.moveToFirst() || idx < 0) {
                    return null;
                }
                return cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Starts from the rounded actual-to-requested ratio of the axis that needs less reduction. It
     * then raises the value by one until the decoded pixel count is at most twice
     * reqWidth*reqHeight. Example: 4000x3000 with 1000x750 requested gives ratios 4 and 4, and
     * 12,000,000/16 = 750,000 is under 1,500,000, so 4 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float tmpReq = reqWidth * reqHeight * 2;
        for (; (width * height / (float) (inSampleSize * inSampleSize)) > tmpReq; inSampleSize++) {
        }
        return inSampleSize;
    }

    /**
     * A bounds-only decode leaves outWidth at -1 when the data is not a decodable image, so this
     * checks the format without allocating pixels.
     */
    public static boolean isImageFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            boolean parseSuccess = opts.outWidth != -1;
            recycleBitmap(bitmap);
            return parseSuccess;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Null and already recycled bitmaps are ignored, so callers can pass the result of a
     * bounds-only decode.
     */
    public static final void recycleBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Decodes the file as if it were drawn for 480 dpi and lets BitmapFactory rescale it to the
     * device density. On a density 2.0 device the target is 320 dpi, so a 300 px wide image
     * decodes at 200 px. Empty or missing files and undecodable data give null.
     */
    public static Drawable buildDrawable(File file) {
        if (file == null || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        final Resources resources = NewMediaApplication.getInst().getResources();
        options.inTargetDensity = (int) (resources.getDisplayMetrics().density * 160.0f);
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Builds a nine-patch Drawable from a file stream through NinePatchChunk, with the same 480
     * dpi source density and device target density as buildDrawable. A missing file gives null,
     * and the stream is closed whether or not creation succeeds.
     */
    public static Drawable buildNinepatchDrawable(File file) {
        if (file == null || file.length() == 0) {
            return null;
        }
        new BitmapFactory.Options();
        Resources resources = NewMediaApplication.getInst().getResources();
        final int targetDensity = (int) (resources.getDisplayMetrics().density * 160.0f);
        final Rect padding = new Rect();
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            return NinePatchChunk.create9PatchDrawable(NewMediaApplication.getAppContext(), is, DisplayMetrics.DENSITY_XXHIGH, targetDensity, null);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 当图片的宽或高大于 w ， h 时， 保留左侧和底部进行截图
     */
    public static Drawable buildDrawable(File file, int w, int h) {
        if (file == null || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        final Resources resources = NewMediaApplication.getInst().getResources();
        options.inTargetDensity = (int) (resources.getDisplayMetrics().density * 160.0f);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        try {
            // Example: a 500x400 bitmap with w=300 and h=200 keeps the region x 0..300, y
            // 200..400. When only the width is too large, the right side is trimmed and the full
            // height is kept. A failed crop returns null.
            if (bitmap.getWidth() > w && bitmap.getHeight() > h) {
                bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - h, w, h);
            } else if (bitmap.getWidth() > w) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, bitmap.getHeight());
            } else if (bitmap.getHeight() > h) {
                bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - h, bitmap.getWidth(), h);
            }
        } catch (Exception e) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Both files must be non-empty and decodable. Selected and pressed states show the active
     * image. The wildcard is added last because StateListDrawable uses the first matching entry,
     * so a wildcard placed earlier would hide the other states.
     */
    public static Drawable buildStatefulDrawable(File normalFile, File activeFile) {
        if (normalFile == null || normalFile.length() == 0 || activeFile == null || activeFile.length() == 0) {
            return null;
        }
        final Drawable normal = buildDrawable(normalFile);
        final Drawable active = buildDrawable(activeFile);
        if (normal == null || active == null) {
            return null;
        }

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_selected}, active);
        sld.addState(new int[]{android.R.attr.state_pressed}, active);
        sld.addState(StateSet.WILD_CARD, normal);

        return sld;
    }

}
