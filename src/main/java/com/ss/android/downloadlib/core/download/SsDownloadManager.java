/*
 * Runs the app's downloads. enqueue stores a row in the SQLite "downloads" table, and start hands
 * a Worker for that id to a fixed thread pool. mWorkers tracks the single live Worker of each id.
 * The Worker streams the HTTP body into the row's file, resumes with a Range request after the
 * bytes already on disk, and writes the status and byte counts back to the row. Status changes go
 * through notifyObservers, which reads the row again, posts it to that id's observers on the main
 * thread and refreshes the download's notification. pause and remove only set flags that the
 * Worker checks between reads.
 */
package com.ss.android.downloadlib.core.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.ttnet.TTNetInit;
import com.ss.android.account.helper.FileUriUtils;
import com.ss.android.download.api.DownloadEnvironment;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.R;
import com.ss.android.downloadlib.addownload.AdDownloadDeleteActivity;
import com.ss.android.http.legacy.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's download engine: each download is a row of the "downloads" table (uri, title, file,
 * status, sizes, extra) and is fetched over HTTP into its file on a worker thread, resuming after
 * the bytes already written. Status values are those of the system download manager: 1 pending,
 * 2 running, 4 paused, 8 successful, 16 failed. Observers of a download are told every change on
 * the main thread with an event type: 1 downloading, 2 paused, 3 ended.
 */
public class SsDownloadManager {
    private static final String TAG = "SsDownloadManager";

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static final int EVENT_DOWNLOADING = 1;
    public static final int EVENT_PAUSED = 2;
    public static final int EVENT_ENDED = 3;

    /**
     * COLUMNS is the default projection of query. It leaves out the headers column, so cursors
     * from query carry no headers.
     */
    static final String TABLE = "downloads";
    static final String[] COLUMNS = {"_id", "uri", "title", "_data", "status", "total_bytes", "current_bytes", "extra",
            "visible", "lastmod"};

    private static final String NOTIFY_TAG = "ss_download";
    private static final String CHANNEL_ID = "download";
    /**
     * Progress is saved to the row, and observers are told about it, at most once every 500 ms
     * while data arrives.
     */
    private static final long NOTIFY_INTERVAL_MS = 500;

    private static volatile SsDownloadManager sInstance;
    /**
     * Read only when getInstance gets a null context. With neither a context nor an environment,
     * building the manager fails with a NullPointerException.
     */
    private static volatile DownloadEnvironment sEnvironment;

    private final Context mContext;
    private final DbHelper mDbHelper;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final DownloadQuery mQueryHandler;
    /**
     * A download id is present here only while its Worker is queued or running. start and resume
     * check this map so that two Workers never write one file.
     */
    private final Map<Long, Worker> mWorkers = new ConcurrentHashMap<>();
    /**
     * Observers by download id. CopyOnWriteArrayList lets the main-thread loop run while observers
     * are added or removed.
     */
    private final Map<Long, List<StatusObserver>> mObservers = new ConcurrentHashMap<>();

    /**
     * Told about one download's changes.
     */
    public interface StatusObserver {
        /**
         * Always called on the main thread. bytesPerSecond is non-zero only on the throttled
         * progress updates.
         */
        void onStatusChanged(DownloadShortInfo info, int eventType, long bytesPerSecond);
    }

    /**
     * What to download: the URL, a title, the folder and file name (the last URL segment when
     * empty), request headers, whether a notification shows the progress, and an extra text kept
     * with the download.
     */
    public static class Request {
        String url;
        String title;
        File dir;
        String fileName;
        List<Header> headers;
        /**
         * Stored as the visible column: 1 shows a progress notification, 0 shows none.
         */
        boolean showNotification = true;
        /**
         * With overwrite, an active download of the same URL is not reused, and any file at the
         * chosen path is deleted first.
         */
        boolean overwrite;
        String extra;

        public Request(String url) {
            this.url = url;
        }

        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public Request setDestination(File dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
            return this;
        }

        public Request setHeaders(List<Header> headers) {
            this.headers = headers;
            return this;
        }

        public Request setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public Request setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public Request setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }

    private SsDownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDbHelper = new DbHelper(mContext);
        // The pool size is read once, when the singleton is built, so DownloadConfigLoader.load
        // only takes effect if it runs before the first getInstance. It is at least 1.
        mExecutor = Executors.newFixedThreadPool(Math.max(1, DownloadConfigLoader.getMaxConcurrentDownloads()));
        mQueryHandler = new DownloadQuery(this);
    }

    public static SsDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SsDownloadManager.class) {
                if (sInstance == null) {
                    Context ctx = context;
                    if (ctx == null && sEnvironment != null) {
                        ctx = sEnvironment.getContext();
                    }
                    sInstance = new SsDownloadManager(ctx);
                }
            }
        }
        return sInstance;
    }

    public static void setEnvironment(DownloadEnvironment environment) {
        sEnvironment = environment;
    }

    /**
     * Continues the downloads a previous run left pending or running.
     */
    public void init(Context context) {
        // Rows still pending or running were left behind by a process that stopped. Each is
        // started again; ids that already have a Worker are skipped by start.
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "status IN (?, ?)",
                new String[]{String.valueOf(STATUS_PENDING), String.valueOf(STATUS_RUNNING)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                start(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
    }

    public DownloadQuery getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * The URI of a download, as the delete action of its notification carries it.
     */
    public Uri getDownloadUri(long id) {
        // The last segment is the id, which query and the notification's delete action rely on.
        return Uri.parse("content://" + mContext.getPackageName() + ".ssdownloads/download/" + id);
    }

    /**
     * Starts a download and returns its id, or -1 when the URL is not http(s). A download of the
     * same URL that is still pending, running or paused is reused (and resumed).
     */
    public long enqueue(Request request) {
        // A null request, an empty URL or a scheme other than http or https gives -1, and no row
        // is written.
        if (request == null || TextUtils.isEmpty(request.url)
                || !(request.url.startsWith("http://") || request.url.startsWith("https://"))) {
            return -1;
        }
        DownloadShortInfo existing = queryShortInfo(request.url);
        // Only the newest row of the URL is checked. For example, a paused row 12 is resumed and
        // 12 is returned, while a finished or failed row leads to a new row.
        if (existing != null && !request.overwrite
                && (existing.status == STATUS_PENDING || existing.status == STATUS_RUNNING || existing.status == STATUS_PAUSED)) {
            if (existing.status == STATUS_PAUSED) {
                resume(existing.id);
            }
            return existing.id;
        }
        File dir = request.dir != null ? request.dir : defaultDir();
        String fileName = request.fileName;
        if (TextUtils.isEmpty(fileName)) {
            // getName strips any directory part of the segment, and "." or ".." are rejected, so
            // the file stays inside dir.
            fileName = Uri.parse(request.url).getLastPathSegment();
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            if ("..".equals(fileName) || ".".equals(fileName)) {
                fileName = null;
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            // With no usable name, the current time in milliseconds names the file.
            fileName = "download_" + System.currentTimeMillis();
        }
        File file = new File(dir, fileName);
        // a name another download keeps gets a number in front
        for (int i = 1; DatabaseUtils.queryNumEntries(mDbHelper.getReadableDatabase(), TABLE, "_data = ?",
                new String[]{file.getAbsolutePath()}) > 0; i++) {
            // The number prefixes the original name, not the last try. If "app.apk" and
            // "1-app.apk" both belong to other rows, the file becomes "2-app.apk".
            file = new File(dir, i + "-" + fileName);
        }
        // The Worker resumes from the file's length on disk, so a stale file left here would be
        // taken as already downloaded.
        if (request.overwrite && file.exists()) {
            file.delete();
        }
        ContentValues values = new ContentValues();
        values.put("uri", request.url);
        values.put("title", TextUtils.isEmpty(request.title) ? fileName : request.title);
        values.put("_data", file.getAbsolutePath());
        values.put("status", STATUS_PENDING);
        // -1 marks the size as unknown until the server answers.
        values.put("total_bytes", -1L);
        values.put("current_bytes", 0L);
        values.put("extra", request.extra);
        values.put("visible", request.showNotification ? 1 : 0);
        values.put("lastmod", System.currentTimeMillis());
        // Headers are kept as "Name: value" lines, which the Worker splits again at the first ":
        // ".
        values.put("headers", headersToString(request.headers));
        long id = mDbHelper.getWritableDatabase().insert(TABLE, null, values);
        // insert returns -1 on failure, and that -1 is returned without starting a download.
        if (id >= 0) {
            start(id);
        }
        return id;
    }

    /**
     * The newest download of url, or null.
     */
    public DownloadShortInfo queryShortInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The highest _id is the newest row; the limit of one row keeps only that row.
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "uri = ?",
                new String[]{url}, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? queryShortInfo(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public DownloadShortInfo queryShortInfo(long id) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"_id", "status", "total_bytes", "current_bytes"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadShortInfo info = new DownloadShortInfo();
            info.id = cursor.getLong(0);
            info.status = cursor.getInt(1);
            info.totalBytes = cursor.getLong(2);
            info.currentBytes = cursor.getLong(3);
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * A finished download whose file is gone (installed and removed, or deleted) is expired.
     */
    public boolean isDownloadExpired(DownloadShortInfo info) {
        // Only a successful download can expire. A row with no file path also counts as expired.
        if (info == null || info.status != STATUS_SUCCESSFUL) {
            return false;
        }
        String path = getFilePath(info.id);
        return path == null || !new File(path).exists();
    }

    public String getFilePath(long id) {
        return queryString(id, "_data");
    }

    public String getExtra(long id) {
        return queryString(id, "extra");
    }

    private String queryString(long id, String column) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{column}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Rows of the download the URI names (its last segment is the id), or of all downloads.
     */
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        // A last segment of digits narrows the query to that id. For ".../download/42" with
        // selection "status = ?" and args {"8"}, the query becomes "(status = ?) AND _id = ?" with
        // args {"8", "42"}. A last segment that is not only digits is ignored.
        String id = uri != null ? uri.getLastPathSegment() : null;
        if (id != null && TextUtils.isDigitsOnly(id)) {
            selection = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
            String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
            }
            args[args.length - 1] = id;
            selectionArgs = args;
        }
        return mDbHelper.getReadableDatabase().query(TABLE, projection != null ? projection : COLUMNS, selection,
                selectionArgs, null, null, orderBy);
    }

    /**
     * What a tap on a download's button does for its status: pause a running one, resume a paused
     * one, start a failed one again, and open (or install) a finished one.
     */
    public void handleClick(Context context, int status, long id, String packageName) {
        switch (status) {
            case STATUS_PENDING:
            case STATUS_RUNNING:
                pause(id);
                break;
            case STATUS_PAUSED:
            case STATUS_FAILED:
                resume(id);
                break;
            case STATUS_SUCCESSFUL:
                open(context, id, packageName);
                break;
            default:
                break;
        }
    }

    private void open(Context context, long id, String packageName) {
        try {
            // An installed app with a launch intent for packageName is opened. Otherwise the
            // downloaded file is handed to the package installer.
            Intent launch = TextUtils.isEmpty(packageName) ? null
                    : context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch == null) {
                String path = getFilePath(id);
                if (path == null) {
                    return;
                }
                launch = new Intent(Intent.ACTION_VIEW);
                // from Android 7 a file URI may not leave the app: the installer reads the file through the provider
                launch.setDataAndType(FileUriUtils.toUri(context, new File(path)), "application/vnd.android.package-archive");
                launch.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Needed because the context may be the application rather than an Activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } catch (Exception e) {
            // Failures such as no matching activity are only logged.
            Logger.w(TAG, "can't open download " + id + ": " + e);
        }
    }

    public void pause(long id) {
        // A running Worker only gets a flag. It saves its progress and marks the row paused after
        // its next read. Without a Worker, a pending or running row, such as one left by a stopped
        // process, is marked paused here.
        Worker worker = mWorkers.get(id);
        if (worker != null) {
            worker.paused = true;
        } else {
            DownloadShortInfo info = queryShortInfo(id);
            if (info != null && (info.status == STATUS_PENDING || info.status == STATUS_RUNNING)) {
                updateStatus(id, STATUS_PAUSED);
                notifyObservers(id, EVENT_PAUSED, 0);
            }
        }
    }

    public void resume(long id) {
        DownloadShortInfo info = queryShortInfo(id);
        // Missing rows, finished downloads and downloads that already have a Worker are left as
        // they are.
        if (info == null || info.status == STATUS_SUCCESSFUL || mWorkers.containsKey(id)) {
            return;
        }
        // A failed download restarts from zero. Its file is deleted and current_bytes reset,
        // because the Worker would otherwise resume from the partial file's length.
        if (info.status == STATUS_FAILED) {
            String path = getFilePath(id);
            if (path != null) {
                new File(path).delete();
            }
            ContentValues values = new ContentValues();
            values.put("current_bytes", 0L);
            mDbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
        }
        start(id);
    }

    /**
     * Stops the download, deletes its file and forgets it.
     */
    public void remove(long id) {
        // The canceled flag makes a running Worker stop at its next read without writing a status,
        // since the row is deleted here.
        Worker worker = mWorkers.remove(id);
        if (worker != null) {
            worker.canceled = true;
        }
        String path = getFilePath(id);
        if (path != null) {
            new File(path).delete();
        }
        mDbHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The same tag and id as showNotification, so the download's own notification is
            // cleared.
            manager.cancel(NOTIFY_TAG, (int) id);
        }
        mObservers.remove(id);
    }

    public void addStatusObserver(long id, StatusObserver observer) {
        if (observer == null) {
            return;
        }
        List<StatusObserver> list = mObservers.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mObservers.put(id, list);
        }
        // Adding the same observer twice has no effect.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeStatusObserver(long id, StatusObserver observer) {
        List<StatusObserver> list = mObservers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    private File defaultDir() {
        // getExternalFilesDir returns null when external storage is unavailable; the app's
        // internal files then hold the downloads.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "downloads");
        }
        return dir;
    }

    private void start(long id) {
        if (mWorkers.containsKey(id)) {
            return;
        }
        // The row is marked pending and the Worker registered before it is queued, so a second
        // start or resume for the same id returns early.
        updateStatus(id, STATUS_PENDING);
        Worker worker = new Worker(id);
        mWorkers.put(id, worker);
        notifyObservers(id, EVENT_DOWNLOADING, 0);
        mExecutor.execute(worker);
    }

    private void updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("lastmod", System.currentTimeMillis());
        mDbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private void notifyObservers(final long id, final int eventType, final long bytesPerSecond) {
        // The row is read on the calling thread and that snapshot is posted. If the row is gone,
        // for example after remove, nothing is posted and no notification is made.
        final DownloadShortInfo info = queryShortInfo(id);
        if (info == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<StatusObserver> list = mObservers.get(id);
                if (list != null) {
                    for (StatusObserver observer : list) {
                        observer.onStatusChanged(info, eventType, bytesPerSecond);
                    }
                }
            }
        });
        // The notification is updated on the calling thread, which is often the Worker's.
        showNotification(id, info);
    }

    private void showNotification(long id, DownloadShortInfo info) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"title", "visible"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        String title;
        boolean visible;
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            title = cursor.getString(0);
            visible = cursor.getInt(1) > 0;
        } finally {
            cursor.close();
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Downloads enqueued with showNotification false get no notification.
        if (!visible || manager == null) {
            return;
        }
        // Notification channels exist from Android 8; the channel is created once, the first time
        // it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 requires PendingIntents to declare mutability; immutable is supported
            // from Android 6.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent deleteIntent = new Intent(mContext, AdDownloadDeleteActivity.class);
        deleteIntent.setData(getDownloadUri(id));
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The download id is the request code, so each download's delete intent stays separate and
        // FLAG_UPDATE_CURRENT refreshes only its own.
        PendingIntent delete = PendingIntent.getActivity(mContext, (int) id, deleteIntent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(info.status == STATUS_SUCCESSFUL ? android.R.drawable.stat_sys_download_done
                        : android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .addAction(0, mContext.getString(R.string.delete), delete);
        if (info.status == STATUS_RUNNING || info.status == STATUS_PENDING) {
            // For example, 3,000,000 of 12,000,000 bytes gives 25. An unknown total of -1 shows an
            // indeterminate bar instead.
            int progress = info.totalBytes > 0 ? (int) (info.currentBytes * 100 / info.totalBytes) : 0;
            builder.setProgress(100, progress, info.totalBytes <= 0).setOngoing(true);
        }
        Notification notification = builder.build();
        manager.notify(NOTIFY_TAG, (int) id, notification);
    }

    private static String headersToString(List<Header> headers) {
        // Null or empty lists store null, and null entries are skipped.
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Header header : headers) {
            if (header == null) {
                continue;
            }
            sb.append(header.getName()).append(": ").append(header.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Downloads one row's file on a pool thread. The row is read fresh each run, so a resumed
     * download picks up its stored URL, path and headers.
     */
    private class Worker implements Runnable {
        final long id;
        /**
         * Volatile so flags set from other threads are seen by the loop.
         */
        volatile boolean paused;
        volatile boolean canceled;

        Worker(long id) {
            this.id = id;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (Exception e) {
                Logger.w(TAG, "download " + id + " failed: " + e);
                // Any failure marks the download failed and tells observers it ended. A canceled
                // download is skipped because remove already deleted its row.
                if (!canceled) {
                    updateStatus(id, STATUS_FAILED);
                    notifyObservers(id, EVENT_ENDED, 0);
                }
            } finally {
                // Always leaves mWorkers, so that a later resume or start can create a new Worker.
                mWorkers.remove(id);
            }
        }

        private void download() throws IOException {
            Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"uri", "_data", "headers"}, "_id = ?",
                    new String[]{String.valueOf(id)}, null, null, null);
            String url;
            String path;
            String headers;
            try {
                // A row deleted before the Worker ran means nothing to download.
                if (!cursor.moveToFirst()) {
                    return;
                }
                url = cursor.getString(0);
                path = cursor.getString(1);
                headers = cursor.getString(2);
            } finally {
                cursor.close();
            }
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            // The resume point is whatever the file already holds on disk.
            long written = file.exists() ? file.length() : 0;
            // The URL is passed through TTNetInit.rewriteUrl before connecting.
            HttpURLConnection conn = (HttpURLConnection) new URL(TTNetInit.rewriteUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (String line : headers.split("\n")) {
                    int colon = line.indexOf(": ");
                    if (colon > 0) {
                        // Lines without ": " past their first character are skipped.
                        conn.addRequestProperty(line.substring(0, colon), line.substring(colon + 2));
                    }
                }
            }
            if (written > 0) {
                conn.setRequestProperty("Range", "bytes=" + written + "-");
            }
            try {
                int code = conn.getResponseCode();
                // 416 after a Range request means no bytes remain, so the file on disk is taken as
                // complete. For example, 5000 bytes on disk is finished as 5000 of 5000.
                if (code == 416 && written > 0) {
                    finish(written, written);
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    // 200 means the server sent the whole body despite the Range, so writing
                    // starts over at byte 0.
                    written = 0;
                }
                long length = conn.getContentLength();
                // For a 206 reply the length covers only the rest of the file. With 4000 bytes on
                // disk and a content length of 6000, the total is 10000; an unknown length gives
                // -1.
                long total = length >= 0 ? written + length : -1;
                ContentValues values = new ContentValues();
                values.put("status", STATUS_RUNNING);
                values.put("total_bytes", total);
                values.put("current_bytes", written);
                mDbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
                notifyObservers(id, EVENT_DOWNLOADING, 0);

                InputStream in = conn.getInputStream();
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                try {
                    // Truncating to the resume point drops any tail past it; after a 200 this
                    // empties the file.
                    out.setLength(written);
                    out.seek(written);
                    byte[] buffer = new byte[16 * 1024];
                    long lastNotify = System.currentTimeMillis();
                    long lastBytes = written;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (canceled) {
                            // Returns without writing a status, because remove already deleted the
                            // row.
                            return;
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        long now = System.currentTimeMillis();
                        if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                            saveProgress(written);
                            // Bytes per second since the last update. For example, 819,200 bytes
                            // in 500 ms gives 1,638,400.
                            long speed = (written - lastBytes) * 1000 / Math.max(1, now - lastNotify);
                            notifyObservers(id, EVENT_DOWNLOADING, speed);
                            lastNotify = now;
                            lastBytes = written;
                        }
                        // Checked after each buffer, so a pause takes effect within one read of at
                        // most 16 KB.
                        if (paused) {
                            saveProgress(written);
                            updateStatus(id, STATUS_PAUSED);
                            notifyObservers(id, EVENT_PAUSED, 0);
                            return;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // When the size was unknown, the bytes received become the total.
                finish(written, total >= 0 ? total : written);
            } finally {
                conn.disconnect();
            }
        }

        private void saveProgress(long written) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", written);
            mDbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
        }

        private void finish(long written, long total) {
            ContentValues values = new ContentValues();
            // Marks the download successful with its final byte counts and tells observers it
            // ended.
            values.put("status", STATUS_SUCCESSFUL);
            values.put("current_bytes", written);
            values.put("total_bytes", total);
            values.put("lastmod", System.currentTimeMillis());
            mDbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
            notifyObservers(id, EVENT_ENDED, 0);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // The database is at version 1; onUpgrade runs only when this number is raised.
            super(context, "ss_downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table has a headers column, which COLUMNS leaves out.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL, "
                    + "title TEXT, _data TEXT, status INTEGER NOT NULL DEFAULT 1, total_bytes INTEGER DEFAULT -1, "
                    + "current_bytes INTEGER DEFAULT 0, extra TEXT, headers TEXT, visible INTEGER DEFAULT 1, "
                    + "lastmod INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table, and every download row with it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
