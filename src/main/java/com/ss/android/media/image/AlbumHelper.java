/*
 * Builds media and album lists for a chooser from MediaStore. queryImages and queryVideos each
 * read one table, optionally filtered to one bucket, skipping rows whose file is missing or empty.
 * getBucketData merges them and sorts by date taken, newest first. The bucket builders group the
 * same rows into albums with counts and covers, optionally led by an "all" album. checkVideoValid,
 * isSupportedVideo and formatDuration are separate helpers for video rows.
 */
package com.ss.android.media.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ss.android.common.util.ToastUtils;
import com.ss.android.media.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's images and videos from MediaStore, newest first, as a whole or by album
 * (bucket). The "all" albums use the ids 4096 (images and videos), 4097 (videos) and 4098 (images).
 */
public class AlbumHelper {
    public static final int ALL_MEDIA_BUCKET_ID = 4096;
    public static final int ALL_VIDEO_BUCKET_ID = 4097;
    public static final int ALL_IMAGE_BUCKET_ID = 4098;

    private static final String[] SUPPORTED_VIDEO_TYPES = {"mp4", "3gp", "mov", "m4v"};

    /**
     * queryImages reads path, bucket id, bucket name and date by index 0 to 3 in this order.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN};

    /**
     * queryVideos reads these by index 0 to 7, so inserting a column shifts every read after it.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT};

    public enum BucketType {
        IMAGE, IMAGE_ALL, VIDEO, VIDEO_ALL, MEDIA, MEDIA_ALL;

        /**
         * The items of the bucket; the "all" types ignore the id.
         */
        public List<MediaInfo> getBucketData(Context context, int bucketId) {
            // A null bucket means no filter, so the "all" types read every row.
            Integer bucket = (this == IMAGE || this == VIDEO || this == MEDIA) ? bucketId : null;
            List<MediaInfo> list = new ArrayList<>();
            // Images are read for IMAGE, IMAGE_ALL, MEDIA and MEDIA_ALL; videos for VIDEO,
            // VIDEO_ALL, MEDIA and MEDIA_ALL.
            if (this != VIDEO && this != VIDEO_ALL) {
                list.addAll(queryImages(context, bucket));
            }
            if (this != IMAGE && this != IMAGE_ALL) {
                list.addAll(queryVideos(context, bucket));
            }
            // Each query comes back sorted on its own, so the merged list is sorted again to
            // interleave images and videos by date.
            sortNewestFirst(list);
            return list;
        }
    }

    public static List<BucketInfo> getImageBuckets(Context context, boolean withAllBucket) {
        // The copy widens List<ImageInfo> to List<MediaInfo>, which buildBuckets sorts in place;
        // -1 asks for no "all" album.
        return buildBuckets(context, new ArrayList<MediaInfo>(queryImages(context, null)),
                withAllBucket ? ALL_IMAGE_BUCKET_ID : -1, R.string.album_bucket_title_image);
    }

    public static List<BucketInfo> getVideoBuckets(Context context, boolean withAllBucket) {
        return buildBuckets(context, new ArrayList<MediaInfo>(queryVideos(context, null)),
                withAllBucket ? ALL_VIDEO_BUCKET_ID : -1, R.string.album_bucket_title_video);
    }

    public static List<BucketInfo> getMediaBuckets(Context context) {
        List<MediaInfo> all = new ArrayList<>();
        all.addAll(queryImages(context, null));
        all.addAll(queryVideos(context, null));
        // Media albums always get the "all" album.
        return buildBuckets(context, all, ALL_MEDIA_BUCKET_ID, R.string.album_bucket_title_media);
    }

    /**
     * Whether the video fits the chooser's limits (duration between the minimum and maximum, size
     * at most the maximum); with showToast the reason is shown when it does not.
     */
    public static boolean checkVideoValid(Context context, MediaChooserConfig config, VideoInfo info, boolean showToast) {
        // Without a config any non-null video passes; a null video always fails.
        if (config == null || info == null) {
            return info != null;
        }
        int messageId = 0;
        int messageArg = 0;
        // The first failing check picks the message: too short, then too long, then too large. Its
        // argument uses truncating division: minimum in whole seconds, maximum in whole minutes,
        // size in whole MiB. So 3000 ms gives 3, 600000 ms gives 10 and 90000 ms gives 1.
        if (info.getDuration() < config.getVideoMinDuration()) {
            messageId = R.string.album_video_too_short;
            messageArg = config.getVideoMinDuration() / 1000;
        } else if (info.getDuration() > config.getVideoMaxDuration()) {
            messageId = R.string.album_video_too_long;
            messageArg = config.getVideoMaxDuration() / 60000;
        } else if (info.getSize() > config.getVideoMaxLength()) {
            messageId = R.string.album_video_too_large;
            messageArg = config.getVideoMaxLength() / (1024 * 1024);
        }
        if (messageId == 0) {
            return true;
        }
        if (showToast && context != null) {
            ToastUtils.showToast(context, context.getString(messageId, messageArg));
        }
        return false;
    }

    /**
     * Whether the file is of a container the uploader takes (mp4, 3gp, mov, m4v).
     */
    public static boolean isSupportedVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only text after the last dot counts: "clip.MP4" passes as mp4, while "/a.b/file" yields
        // "b/file" and fails.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String type : SUPPORTED_VIDEO_TYPES) {
            if (type.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as "m:ss", e.g. 75000 gives "1:15".
     */
    public static String formatDuration(long durationMillis) {
        // Negative input counts as zero; minutes are not wrapped into hours, so 3725000 ms gives
        // "62:05".
        long seconds = Math.max(durationMillis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static List<ImageInfo> queryImages(Context context, Integer bucketId) {
        List<ImageInfo> list = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, bucketId);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // File.length is 0 for a missing file as well as an empty one, so both are
                // skipped.
                if (!isUsableFile(path)) {
                    continue;
                }
                ImageInfo info = new ImageInfo();
                info.setImagePath(path);
                info.bucketId = cursor.getInt(1);
                info.bucketName = cursor.getString(2);
                info.setDateTaken(cursor.getLong(3));
                list.add(info);
            }
        } finally {
            // Closed even when a read throws.
            cursor.close();
        }
        return list;
    }

    private static List<VideoInfo> queryVideos(Context context, Integer bucketId) {
        List<VideoInfo> list = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, bucketId);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!isUsableFile(path)) {
                    continue;
                }
                VideoInfo info = new VideoInfo();
                // The enclosing class may set the nested class's private fields directly.
                info.videoPath = path;
                info.bucketId = cursor.getInt(1);
                info.bucketName = cursor.getString(2);
                info.setDateTaken(cursor.getLong(3));
                info.duration = cursor.getLong(4);
                info.size = cursor.getLong(5);
                info.width = cursor.getInt(6);
                info.height = cursor.getInt(7);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Cursor query(Context context, Uri uri, String[] projection, Integer bucketId) {
        if (context == null) {
            return null;
        }
        // With a bucket, rows are filtered by bucket id as a bound argument; all rows come back
        // newest first by date taken.
        String selection = bucketId != null ? MediaStore.Images.Media.BUCKET_ID + "=?" : null;
        String[] args = bucketId != null ? new String[]{String.valueOf(bucketId)} : null;
        try {
            return context.getContentResolver().query(uri, projection, selection, args,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (RuntimeException e) {
            // A throwing query is reported as null, which callers turn into an empty list.
            return null;
        }
    }

    private static boolean isUsableFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).length() > 0;
    }

    private static void sortNewestFirst(List<MediaInfo> list) {
        Collections.sort(list, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo a, MediaInfo b) {
                // b before a gives descending dates; Collections.sort is stable, so equal dates
                // keep query order.
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        });
    }

    private static List<BucketInfo> buildBuckets(Context context, List<MediaInfo> items, int allBucketId, int allNameId) {
        // Sorting first makes each bucket's first item its newest, which becomes its cover, and
        // LinkedHashMap keeps albums in order of their newest item. Example: items dated 300 in A,
        // 200 in B and 100 in A give A (2 items, cover dated 300), then B (1). An "all" album
        // leads with 3 items and the same cover.
        sortNewestFirst(items);
        Map<Integer, BucketInfo> buckets = new LinkedHashMap<>();
        for (MediaInfo item : items) {
            BucketInfo bucket = buckets.get(item.bucketId);
            if (bucket == null) {
                bucket = new BucketInfo(item.bucketId, item.bucketName, item.getShowImagePath());
                buckets.put(item.bucketId, bucket);
            }
            bucket.count++;
        }
        List<BucketInfo> result = new ArrayList<>();
        if (allBucketId >= 0) {
            BucketInfo all = new BucketInfo(allBucketId, context.getString(allNameId),
                    items.isEmpty() ? null : items.get(0).getShowImagePath());
            all.count = items.size();
            result.add(all);
        }
        result.addAll(buckets.values());
        return result;
    }

    /**
     * An album: its MediaStore bucket id (or one of the "all" ids), name, item count and the path
     * of its newest item, shown as its cover.
     */
    public static class BucketInfo {
        private final int id;
        private final String name;
        private final String imgPath;
        /**
         * Starts at 0; buildBuckets adds one per item.
         */
        private int count;

        /**
         * Package-private: only AlbumHelper creates albums.
         */
        BucketInfo(int id, String name, String imgPath) {
            this.id = id;
            this.name = name;
            this.imgPath = imgPath;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public String getImgPath() {
            return imgPath;
        }
    }

    /**
     * An item of the grid, with its picked and usable flags.
     */
    public abstract static class MediaInfo {
        /**
         * Package-private so the queries can set them and buildBuckets can group by them directly.
         */
        int bucketId;
        String bucketName;
        private long dateTaken;
        /**
         * select starts false and valid starts true; AlbumHelper itself changes neither.
         */
        private boolean select;
        private boolean valid = true;

        /**
         * The file the grid shows and the selection is keyed by.
         */
        public abstract String getShowImagePath();

        public long getDateTaken() {
            return dateTaken;
        }

        public void setDateTaken(long dateTaken) {
            this.dateTaken = dateTaken;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * An image row; queryImages fills it through setImagePath and setDateTaken.
     */
    public static class ImageInfo extends MediaInfo {
        private String imagePath;

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public String getShowImagePath() {
            return imagePath;
        }
    }

    /**
     * A video with its duration (ms), size (bytes) and frame size.
     */
    public static class VideoInfo extends MediaInfo {
        private String videoPath;
        private long duration;
        private long size;
        private int width;
        private int height;

        public String getVideoPath() {
            return videoPath;
        }

        public long getDuration() {
            return duration;
        }

        public long getSize() {
            return size;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String getShowImagePath() {
            // A video is shown and keyed by its own file path, so this equals getVideoPath.
            return videoPath;
        }
    }
}
