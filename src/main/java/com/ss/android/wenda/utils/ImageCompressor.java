/*
 * Shrinks a local image file and writes the result either to a given path or to a timestamp-named
 * file in the cache's compress_image folder. compressImageToPath reads only the image bounds and
 * picks target sides from the side ratio and the file size. It then decodes a subsampled copy
 * through decodeScaledBitmap, which fits the copy to the exact target size and applies EXIF
 * rotation. A file already under its shape's KB limit is handed to FileUtils.a; otherwise the
 * bitmap is re-encoded at falling quality until it fits. Both public compress methods are
 * synchronized around the shared static useWebpFormat flag.
 */
package com.ss.android.wenda.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.bytedance.common.utility.io.FileUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToolUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageCompressor {
    /**
     * 图片压缩后存储的大小（KB）
     */
    private static int wideImageSizeLimitKb = 500;
    /**
     * Per-shape limits in KB: a wide source uses 500, a tall one 1024 and any other 280, both for
     * passing the file through and as the re-encode target.
     */
    private static int tallImageSizeLimitKb = 1024;
    private static int defaultSizeLimitKb = 280;

    /**
     * 1 selects WEBP in compressBitmapToLimit and any other value selects JPEG;
     * compressImageToPath sets it to 1 on every call.
     */
    private static int useWebpFormat = 0;

    /**
     * 压缩图片，并返回[cache]/compress_image 下以时间戳命名的文件
     *
     * @param imgRatio  判定宽图/长图的宽高比阈值
     */
    public static synchronized File compressImage(String sourceUrl, float imgRatio) {
        // The file name is the current time in milliseconds, with no extension.
        String outputPath = getCompressDir() + File.separator + System.currentTimeMillis() + "";
        return compressImageToPath(sourceUrl, outputPath, imgRatio);
    }

    /**
     * 压缩图片到某一个固定路径
     *
     * @param imgRatio   判定宽图/长图的宽高比阈值
     */
    public static synchronized File compressImageToPath(String sourcePath, String outPath, float imgRatio) {

        useWebpFormat = 1;

        //源文件
        File sourceFile = new File(sourcePath);
        //压缩后的文件
        File f = new File(outPath);
        String compressFilePath = f.getParent();
        String compressFileName = f.getName();


        int scaledBitmapWidth = 0;
        int scaledBitmapHeight = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // recycleBitmap accepts the null bitmap returned in this mode.
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(sourcePath, options);
        recycleBitmap(bm); //只读取尺寸
        int imageSideMax = Math.max(options.outHeight, options.outWidth); //原图宽高较长的一边
        int imageSideMin = Math.min(options.outWidth, options.outHeight); //原图宽高较短的一边
        // originRatio is width over height and drives the wide/tall limit choice below. ratio is
        // the short side over the long side, between 0 and 1, and drives the target-size branches.
        float originRatio = options.outWidth * 1.0f / options.outHeight;
        double ratio = imageSideMin / (double) imageSideMax;
        long length = sourceFile.length() / 1024;
        int maxSide = imageSideMax;
        int minSide = imageSideMin;
        // Odd sides are bumped to even. These values remain the target only for squarish images
        // under 1664 px that are 150 KB or more, because every other branch reassigns them.
        // Example: 1201x901 becomes 1202x902.
        imageSideMax = imageSideMax % 2 == 1 ? imageSideMax + 1 : imageSideMax;
        imageSideMin = imageSideMin % 2 == 1 ? imageSideMin + 1 : imageSideMin;
        // Ratio above 9/16: the long side picks the reduction. Under 1664 px the size is kept;
        // 1664 to 4989 px halves both sides (3000x2000 becomes 1500x1000); 4990 to 10239 px
        // quarters them; anything larger is divided by the long side / 1280.
        if (ratio <= 1 && ratio > 0.5625) {
            //0.5625==9/16
            if (maxSide < 1664) {

                long sizeKb = sourceFile.length() / 1024;
                // A squarish source under 1664 px and under 150 KB goes straight to FileUtils.a
                // with the output folder and name, and the method ends with its outcome.
                if (sizeKb < 150) {
                    return FileUtils.a(sourcePath, compressFilePath, compressFileName) ? new File(compressFilePath, compressFileName) : null;
                }
                double fz;
                double fm;
                double scale;

                fz = minSide * maxSide;
                fm = Math.pow(1664.0, 2.0);
                scale = fz / fm * 150.0;
                if (Double.compare(scale, 60.0) < 0) {//压缩后小于60kb，定格为60kb
                    scale = 60.0;
                }

            } else if (maxSide >= 1664 && maxSide < 4990) {
                imageSideMax = maxSide / 2;
                imageSideMin = minSide / 2;

                double fz;
                double fm;
                double scale;
                fz = imageSideMin * imageSideMax;
                fm = Math.pow(2495.0, 2.0);
                scale = fz / fm * 300.0;
                if (Double.compare(scale, 60.0) < 0) {//压缩后小于60kb，定格为60kb
                    scale = 60.0;
                }
            } else if (maxSide >= 4990 && maxSide < 10240) {//压缩比例是4倍
                imageSideMax = maxSide / 4;
                imageSideMin = minSide / 4;

                double fz;
                double fm;
                double scale;
                fz = imageSideMin * imageSideMax;
                fm = Math.pow(2560.0, 2.0);

                scale = fz / fm * 300.0;
                if (Double.compare(scale, 100.0) < 0) {//压缩后小于100kb，定格为100kb
                    scale = 100.0;
                }
            } else {
                int beishu;
                // Integer division, so a 12800 px long side gives a divisor of 10 and a 1280 px
                // long side.
                if (maxSide / 1280 == 0) {
                    beishu = 1;
                } else {
                    beishu = maxSide / 1280;
                }
                imageSideMax = maxSide / beishu;
                imageSideMin = minSide / beishu;

                double fz;
                double fm;
                double scale;
                fz = imageSideMin * imageSideMax;
                fm = Math.pow(2560.0, 2.0);

                scale = fz / fm * 300.0;
                if (Double.compare(scale, 100.0) < 0) {//压缩后小于100kb，定格为100kb
                    scale = 100.0;
                }
            }
        } else if (ratio <= 0.5625 && ratio > 0.5) {//宽高比在1:2到9:16之间

            long sizeKb = sourceFile.length() / 1024;
            if (maxSide < 1280 && sizeKb < 200) {
                return FileUtils.a(sourcePath, compressFilePath, compressFileName) ? new File(compressFilePath, compressFileName) : null;
            }
            int beishu;
            if (maxSide / 1280 == 0) {
                beishu = 1;
            } else {
                beishu = maxSide / 1280;
            }
            imageSideMax = maxSide / beishu;
            imageSideMin = minSide / beishu;

            double fz;
            double fm;
            double scale;
            fz = imageSideMin * imageSideMax;
            fm = 3686400.0;
            scale = fz / fm * 400.0;
            if (Double.compare(scale, 100.0) < 0) {//压缩后小于100kb，定格为100kb
                scale = 100.0;
            }
        } else {//宽高比不大于1:2

            // At 1:2 or narrower the divisor works out to ceil(minSide / 1280), so the short side
            // ends at or under 1280. Example: 3000x9000 gives desRatio 3840 and divisor
            // ceil(9000/3840) = 3, so the target is 1000x3000.
            int desImageSideMax = 1280;
            double desRatio = desImageSideMax / ratio;
            int beishu = (int) Math.ceil(maxSide / desRatio);

            imageSideMax = maxSide / beishu;
            imageSideMin = minSide / beishu;

            double fz;
            double fm;
            double scale;
            fz = imageSideMin * imageSideMax;
            fm = desImageSideMax * desRatio;
            scale = fz / fm * 500.0;
            if (Double.compare(scale, 100.0) < 0) {//压缩后小于100kb，定格为100kb
                scale = 100.0;
            }
        }


        // Maps the long and short targets back onto width and height using the raw bounds, before
        // any EXIF rotation is applied.
        if (options.outWidth > options.outHeight) {
            scaledBitmapWidth = imageSideMax;
            scaledBitmapHeight = imageSideMin;
        } else {
            scaledBitmapWidth = imageSideMin;
            scaledBitmapHeight = imageSideMax;
        }
        //压缩后的Bitmap
        Bitmap compressed = decodeScaledBitmap(sourcePath, scaledBitmapWidth, scaledBitmapHeight, 1.0f);

        int maxCompressLimit = defaultSizeLimitKb;

        boolean copySuccess = false;

        // Wide means width/height is above imgRatio, and tall means it is below 1/imgRatio. With
        // imgRatio 3, a 3000x900 image is wide and a 900x3000 image is tall. Under the matching
        // limit the source goes to FileUtils.a. If that returns false, or the file is larger, the
        // bitmap is encoded down to the same limit instead.
        if (originRatio > imgRatio) {
            if (length < wideImageSizeLimitKb)
                copySuccess = FileUtils.a(sourcePath, compressFilePath, compressFileName);
            maxCompressLimit = wideImageSizeLimitKb;
        } else if (originRatio < 1 / imgRatio) {  //长图
            if (length < tallImageSizeLimitKb)
                copySuccess = FileUtils.a(sourcePath, compressFilePath, compressFileName);
            maxCompressLimit = tallImageSizeLimitKb;
        } else {
            if (length < defaultSizeLimitKb)
                copySuccess = FileUtils.a(sourcePath, compressFilePath, compressFileName);
        }

        File result = null;
        if (copySuccess) {
            //copy文件，返回
            result = new File(compressFilePath, compressFileName);
        } else {
            //压缩
            copySuccess = saveCompressedBitmap(compressed, maxCompressLimit, compressFilePath, compressFileName);
            recycleBitmap(compressed);
            if (copySuccess)
                result = new File(compressFilePath, compressFileName);
        }

        return result;
    }

    private static String getCompressDir() {
        String cachePath = ToolUtils.getCacheDirPath(AbsApplication.getInst());
        File dir = new File(cachePath, "compress_image");
        if (!dir.exists())
            dir.mkdirs();

        return dir.getAbsolutePath();
    }

    /**
     * True only when encoding produced bytes and FileUtils.a returned true for them; a null bitmap
     * gives false. Both streams are closed in the finally block.
     */
    private static boolean saveCompressedBitmap(Bitmap compressed, int maxLimit, String compressFilePath, String compressFileName) {
        boolean ret = false;
        ByteArrayOutputStream os = null;
        ByteArrayInputStream is = null;
        try {
            os = compressBitmapToLimit(compressed, maxLimit);

            if (os != null && os.toByteArray().length > 0) {
                is = new ByteArrayInputStream(os.toByteArray());
                ret = FileUtils.a(is, compressFilePath, compressFileName);
            }
        } finally {
            MiscUtils.safeClose(os);
            MiscUtils.safeClose(is);
        }
        return ret;
    }

    /**
     * 将Bitmap压缩为WEBP或JPEG，不超过某个大小（KB）
     */
    private static ByteArrayOutputStream compressBitmapToLimit(Bitmap bitmap, int maxLimit) {
        // Encodes at quality 100, then re-encodes 10 lower while the size in whole KB, found by
        // integer division, is above maxLimit. Example: a 300 KB encode with a limit of 280 is
        // retried at 90, while exactly 280 KB passes.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        if (useWebpFormat == 1) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, os);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }

        while (os.toByteArray().length / 1024 > maxLimit) {
            quality -= 10;
            os.reset();
            if (useWebpFormat == 1) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
        }
        return os;
    }

    /**
     * Decodes in two passes, bounds first and then at the sample size from calculateInSampleSize.
     * It draws the result stretched into a new destWidth x destHeight ARGB_8888 bitmap and then
     * applies the EXIF rotation. It returns null when either allocation runs out of memory. With a
     * 90 or 270 degree tag the returned width and height are swapped.
     */
    public static Bitmap decodeScaledBitmap(String imgUrl, int destWidth, int destHeight, float scale) {
        destWidth *= scale;
        destHeight *= scale;

        //计算压缩展示
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(imgUrl, options);
        recycleBitmap(bm); //只读取尺寸

        int inSampleSize = calculateInSampleSize(options, destWidth, destHeight);


        //压缩decode
        options.inJustDecodeBounds = false;
        if (inSampleSize <= 1) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;

        Bitmap bitmapDestination;

        try {
            bitmapDestination = BitmapFactory.decodeFile(imgUrl, options);

        } catch (OutOfMemoryError e) {
            return null;
        }


        //缩放并居中绘制到目标尺寸
        float maxScale = (float) destWidth / (bitmapDestination.getWidth() * 1.0f);
        float scaleY = (float) destHeight / (bitmapDestination.getHeight() * 1.0f);

        float centerX = destWidth / 2.0f;
        float centerY = destHeight / 2.0f;
        Matrix transform = new Matrix();
        // Scaling about the destination centre, while the source is drawn centred on that same
        // point, makes the sampled bitmap cover the destination exactly; each axis has its own
        // factor, so the aspect ratio can change.
        transform.setScale(maxScale, scaleY, centerX, centerY);

        Bitmap bitmapDest;
        try {
            bitmapDest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmapDest);
        canvas.setMatrix(transform);

        canvas.drawBitmap(bitmapDestination, centerX - bitmapDestination.getWidth() / 2,
                centerY - bitmapDestination.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmapDestination.recycle();

        // Rotation comes after resizing, so the targets computed from the raw bounds describe the
        // unrotated image.
        int orientation = readExifRotation(imgUrl);
        if (orientation > 0) {
            Bitmap rotateBitmap = rotateBitmap(bitmapDest, orientation);
            recycleBitmap(bitmapDest);
            return rotateBitmap;
        }
        return bitmapDest;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, mirrored or absent tags and
     * read errors all give 0, meaning no rotation.
     */
    public static int readExifRotation(String imagePath) {
        int ret = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    ret = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    ret = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    ret = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns a new rotated bitmap, or null for null input; the caller recycles the original.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (null == bitmap) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    /**
     * When the image exceeds the request, takes the smaller of the rounded height and width
     * ratios. It then raises that value until the decoded pixel count is at most twice the
     * requested area. Example: 4000x3000 against 1000x1000 gives ratios 3 and 4, so 3 is picked;
     * 12,000,000 / 9 is under 2,000,000, so 3 is kept.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        //解码像素数超过目标面积的两倍时继续增大采样率
        float totalPixels = width * height;
        float maxPixels = reqWidth * reqHeight * 2;
        // A rounded ratio of 0 makes this float division infinite, so the loop raises the value to
        // at least 1.
        while (totalPixels / (inSampleSize * inSampleSize) > maxPixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Skips null and already recycled bitmaps, so it can take the null result of a bounds-only
     * decode.
     */
    public static final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
