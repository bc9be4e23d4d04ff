/*
 * A content provider that serves cached images as read-only files through openFile; its other
 * provider operations do nothing. getImageFile reads the URI path: a request type, the wanted
 * variant, and a URL-safe Base64, deflate-compressed JSON blob describing the origin and thumb
 * images plus optional list640, list300 and list400 variants. It looks each variant up in the
 * image manager's external and then internal cache and returns the best match. For a cache miss on
 * a download-enabled request, it queues a background fetch on the shared AsyncLoader and returns
 * null. ImageLoader then tells every registered ImageLoadListener whether the fetch produced a
 * file.
 */
package com.ss.android.article.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.model.ImageUrlInfo;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageProvider extends ContentProvider {
    /**
     * Created together with loader on the first cache miss, under the class lock, so a non-null
     * proxy means the loader exists too.
     */
    static ImageLoader loaderProxy;
    static AsyncLoader<String, String, RequestInfo, Void, String> loader;
    /**
     * One shared inflate target for all callers, guarded by synchronizing on it; any inflated JSON
     * must be shorter than its 4096 bytes.
     */
    static final byte[] buffer = new byte[4096];
    /**
     * Listeners told about every finished background load; removeListener empties the load queue
     * once this becomes empty.
     */
    static WeakContainer<ImageLoadListener> listeners = new WeakContainer<>();

    public interface ImageLoadListener {
        /**
         * key and sampleSize are the request's fourth and fifth path segments, success is true
         * when a file path was produced, and origin records whether the origin variant was asked
         * for.
         */
        void onImageLoaded(long key, int sampleSize, boolean success, boolean origin);
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        return false;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getImageFile(getContext(), uri);
        if (file != null) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return null;
    }

    /**
     * Example: path getimage/list640/<blob>/123/2 gives type getimage with five segments, so mode
     * 1 with isList640, image key 123 and sample size 2.
     */
    public static File getImageFile(Context ctxt, Uri uri) {
        if (Logger.debug()) {
            Logger.v("ImageProvider", "== request image " + uri);
        }
        if (uri == null) {
            return null;
        }
        List<String> segs = uri.getPathSegments();
        if (segs == null) {
            return null;
        }
        int len = segs.size();
        // Fewer than three segments cannot carry the type, the variant and the blob.
        if (len < 3) {
            return null;
        }
        String type = segs.get(0);
        String encodes = segs.get(1);
        boolean isOrigin = "origin".equals(encodes);
        boolean isList640 = "list640".equals(encodes);
        boolean isList300 = "list300".equals(encodes);
        boolean isList400 = "list400".equals(encodes);
        String toDecodes = segs.get(2);
        int mode;
        // mode 0 only looks in the cache, mode 1 may also download. The image form needs exactly
        // three segments; getimage needs five because segments 3 and 4 hold the listener key and
        // sample size parsed further down.
        if ("image".equals(type)) {
            if (len != 3) {
                return null;
            }
            mode = 0;
        } else {
            if (!"getimage".equals(type)) {
                return null;
            }
            if (len != 5) {
                return null;
            }
            // A getimage request with variant none is treated as cache-only, like the image form.
            if (!"none".equals(encodes)) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        try {
            List<ImageUrlInfo> originUrls = new ArrayList<>();
            List<ImageUrlInfo> thumbUrls = new ArrayList<>();
            List<ImageUrlInfo> list640Urls = new ArrayList<>();
            List<ImageUrlInfo> list300Urls = new ArrayList<>();
            List<ImageUrlInfo> list400Urls = new ArrayList<>();
            // Base64 or inflate failures throw and end up in the catch below, giving null.
            byte[] decoded = Base64.decode(toDecodes, Base64.URL_SAFE);
            Inflater inflater = new Inflater();
            inflater.setInput(decoded);
            String json;
            // The lock is needed because buffer is static and openFile may run for several
            // requests at once.
            synchronized (buffer) {
                // A single inflate call is made; zero output or a result filling all 4096 bytes
                // (possibly truncated) is rejected.
                int inflatedLength = inflater.inflate(buffer);
                inflater.end();
                if (inflatedLength <= 0 || inflatedLength >= buffer.length) {
                    return null;
                }
                json = new String(buffer, 0, inflatedLength, "UTF-8");
            }
            JSONObject jobject = new JSONObject(json);

            // origin and thumb are required: getJSONObject throws when either is absent, so the
            // request yields null through the catch.
            JSONObject subOrigin = jobject.getJSONObject("origin");
            String originUri = subOrigin.getString("uri");
            // Each variant's cache key is the MD5 hex of its uri field; ImageLoader later looks up
            // and saves files by these same keys.
            String originKey = DigestUtils.md5Hex(originUri);
            JSONArray urls = subOrigin.getJSONArray("urls");
            int lenOrigin = urls.length();
            for (int i = 0; i < lenOrigin; i++) {
                String urlStr = urls.getString(i);
                // Empty URL strings are dropped so the download list holds only usable entries.
                if (!StringUtils.isEmpty(urlStr)) {
                    originUrls.add(new ImageUrlInfo(urlStr));
                }
            }

            JSONObject subThumb = jobject.getJSONObject("thumb");
            String thumbUri = subThumb.getString("uri");
            String thumbKey = DigestUtils.md5Hex(thumbUri);
            JSONArray thumbUrlArray = subThumb.getJSONArray("urls");
            int lenThumb = thumbUrlArray.length();
            for (int i = 0; i < lenThumb; i++) {
                String urlStr = thumbUrlArray.getString(i);
                if (!StringUtils.isEmpty(urlStr)) {
                    thumbUrls.add(new ImageUrlInfo(urlStr));
                }
            }

            String uri640;
            String key640;
            // The list variants are optional; when one is absent its key stays null, its cache
            // lookup is skipped and it can never be downloaded.
            if (jobject.has("list640")) {
                JSONObject sub640 = jobject.getJSONObject("list640");
                uri640 = sub640.getString("uri");
                key640 = DigestUtils.md5Hex(uri640);
                JSONArray urls640 = sub640.getJSONArray("urls");
                int len640 = urls640.length();
                for (int i = 0; i < len640; i++) {
                    String urlStr = urls640.getString(i);
                    if (!StringUtils.isEmpty(urlStr)) {
                        list640Urls.add(new ImageUrlInfo(urlStr));
                    }
                }
            } else {
                key640 = null;
                uri640 = null;
            }

            String uri300;
            String key300;
            if (jobject.has("list300")) {
                JSONObject sub300 = jobject.getJSONObject("list300");
                uri300 = sub300.getString("uri");
                key300 = DigestUtils.md5Hex(uri300);
                JSONArray urls300 = sub300.getJSONArray("urls");
                int len300 = urls300.length();
                for (int i = 0; i < len300; i++) {
                    String urlStr = urls300.getString(i);
                    if (!StringUtils.isEmpty(urlStr)) {
                        list300Urls.add(new ImageUrlInfo(urlStr));
                    }
                }
            } else {
                key300 = null;
                uri300 = null;
            }

            String uri400;
            String key400;
            if (jobject.has("list400")) {
                JSONObject sub400 = jobject.getJSONObject("list400");
                uri400 = sub400.getString("uri");
                key400 = DigestUtils.md5Hex(uri400);
                JSONArray urls400 = sub400.getJSONArray("urls");
                int len400 = urls400.length();
                for (int i = 0; i < len400; i++) {
                    String urlStr = urls400.getString(i);
                    if (!StringUtils.isEmpty(urlStr)) {
                        list400Urls.add(new ImageUrlInfo(urlStr));
                    }
                }
            } else {
                key400 = null;
                uri400 = null;
            }

            BaseImageManager im = BaseImageManager.getInstance(ctxt);

            File originFile;
            if (originKey != null) {
                // External cache path first, then internal; the file stays null when neither is a
                // regular file.
                originFile = new File(im.getImagePath(originKey));
                if (!originFile.isFile()) {
                    originFile = new File(im.getInternalImagePath(originKey));
                    if (!originFile.isFile()) {
                        originFile = null;
                    }
                }
            } else {
                originFile = null;
            }
            // An origin request returns at once when the origin is cached, before any other
            // variant is checked.
            if (isOrigin && originFile != null) {
                return originFile;
            }

            File thumbFile;
            if (thumbKey != null) {
                thumbFile = new File(im.getImagePath(thumbKey));
                if (!thumbFile.isFile()) {
                    thumbFile = new File(im.getInternalImagePath(thumbKey));
                    if (!thumbFile.isFile()) {
                        thumbFile = null;
                    }
                }
            } else {
                thumbFile = null;
            }

            File file640;
            if (key640 != null) {
                file640 = new File(im.getImagePath(key640));
                if (!file640.isFile()) {
                    file640 = new File(im.getInternalImagePath(key640));
                    if (!file640.isFile()) {
                        file640 = null;
                    }
                }
            } else {
                file640 = null;
            }

            File file300;
            if (key300 != null) {
                file300 = new File(im.getImagePath(key300));
                if (!file300.isFile()) {
                    file300 = new File(im.getInternalImagePath(key300));
                    if (!file300.isFile()) {
                        file300 = null;
                    }
                }
            } else {
                file300 = null;
            }

            File file400;
            if (key400 != null) {
                file400 = new File(im.getImagePath(key400));
                if (!file400.isFile()) {
                    file400 = new File(im.getInternalImagePath(key400));
                    if (!file400.isFile()) {
                        file400 = null;
                    }
                }
            } else {
                file400 = null;
            }

            // Order of preference: the requested list size, then the thumb (except for origin
            // requests), then the origin, then in cache-only mode any list size in 640, 300, 400
            // order. Example: variant list300 with only the thumb cached returns the thumb. An
            // origin request never falls back to the thumb.
            if (isList640 && file640 != null) {
                return file640;
            }
            if (isList300 && file300 != null) {
                return file300;
            }
            if (isList400 && file400 != null) {
                return file400;
            }
            if (!isOrigin && thumbFile != null) {
                return thumbFile;
            }
            if (originFile != null) {
                return originFile;
            }
            if (mode == 0 && file640 != null) {
                return file640;
            }
            if (mode == 0 && file300 != null) {
                return file300;
            }
            if (mode == 0 && file400 != null) {
                return file400;
            }
            // Cache-only requests stop here when nothing matched.
            if (mode == 0) {
                return null;
            }

            // Nothing cached: pick the variant to download, origin or thumb unless a list size was requested.
            String url = originUri;
            List<ImageUrlInfo> requestUrls = originUrls;
            String key = originKey;
            if (!isOrigin) {
                url = thumbUri;
                requestUrls = thumbUrls;
                key = thumbKey;
            }
            String requestUrl;
            // At most one isList flag is true, so at most one of these three overrides applies.
            // Example: list300 not cached makes requestUrl uri300, requestUrls list300Urls and
            // requestKey key300. requestUrl is the variant's uri field; the URLs actually fetched
            // come from requestUrls.
            if (isList640 && file640 == null) {
                requestUrls = list640Urls;
                key = key640;
                requestUrl = uri640;
            } else {
                requestUrl = url;
            }
            String requestKey;
            if (isList300 && file300 == null) {
                requestUrl = uri300;
                requestUrls = list300Urls;
                requestKey = key300;
            } else {
                requestKey = key;
            }
            if (isList400 && file400 == null) {
                requestKey = key400;
                requestUrls = list400Urls;
                requestUrl = uri400;
            }

            // Non-numeric segments throw and are caught below. requestKey is null when a requested
            // list size is missing from the JSON.
            long imageKey = Long.parseLong(segs.get(3));
            int mimage = Integer.parseInt(segs.get(4));
            if (requestKey == null || imageKey <= 0 || mimage < 0) {
                return null;
            }
            if (Logger.debug()) {
                Logger.v("ImageProvider", "image cache miss, inqueue: " + requestUrl);
            }
            synchronized (ImageProvider.class) {
                // Building the loader under the class lock makes concurrent first misses share one
                // loader and proxy.
                if (loaderProxy == null) {
                    loaderProxy = new ImageLoader(ctxt, im);
                    loader = new AsyncLoader<>(80, 2, loaderProxy, true);
                }
            }
            // The request is only queued; this call still returns null, and callers learn the
            // outcome from ImageLoadListener.
            loader.loadData(requestKey, requestUrl, new RequestInfo(imageKey, mimage, requestUrls, isOrigin), null);
        } catch (Exception e) {
            Logger.w("ImageProvider", "proivde image exception: " + e);
            handleError(e, uri);
        }
        return null;
    }

    private static void handleError(Throwable exc, Uri uri) {
    }

    /**
     * Bridges AsyncLoader to the image cache: doInBackground fetches on the loader's worker, and
     * onLoaded passes the resulting path, or null, to the listeners.
     */
    static class ImageLoader implements AsyncLoader.LoaderProxy {
        final Context context;
        final BaseImageManager imageManager;

        public ImageLoader(Context context, BaseImageManager imageManager) {
            this.context = context;
            this.imageManager = imageManager;
        }

        /**
         * Checks both cache paths again, since the file may have arrived after the request was
         * queued. Without network it gives up at once. Otherwise it downloads into the external or
         * internal directory under the key's file name, then returns whichever path now exists.
         * Every failure, thrown or not, gives null and is logged only in debug builds.
         */
        public String loadImage(String key, String url, RequestInfo rs) {
            if (key == null) {
                return null;
            }
            try {
                String path = this.imageManager.getImagePath(key);
                if (new File(path).isFile()) {
                    return path;
                }
                String internalPath = this.imageManager.getInternalImagePath(key);
                if (new File(internalPath).isFile()) {
                    return internalPath;
                }
                if (!NetworkUtils.isNetworkAvailable(this.context)) {
                    return null;
                }
                String priDir = this.imageManager.getImageDir(key);
                String dir = this.imageManager.getInternalImageDir(key);
                String name = this.imageManager.getImageName(key);
                if (AppDownloadUtils.downloadImageList(this.context, -1, url, rs.urls, priDir, dir, name, null, null, null)) {
                    if (new File(path).isFile()) {
                        return path;
                    }
                    if (new File(internalPath).isFile()) {
                        return internalPath;
                    }
                    return null;
                }
                if (!Logger.debug()) {
                    return null;
                }
                Logger.v("ImageProvider", "fetch image fail: " + url);
                return null;
            } catch (Throwable t) {
                if (!Logger.debug()) {
                    return null;
                }
                Logger.v("ImageProvider", "fetch image exception: " + t);
                return null;
            }
        }

        public void notifyListeners(String key, String url, RequestInfo rs, Void object, String path) {
            // A null path from loadImage counts as failure; requests with no RequestInfo notify
            // nobody.
            boolean isFail = path == null;
            Iterator<ImageLoadListener> it = ImageProvider.listeners.iterator();
            while (it.hasNext()) {
                ImageLoadListener listener = it.next();
                if (listener != null && rs != null) {
                    listener.onImageLoaded(rs.key, rs.sampleSize, !isFail, rs.origin);
                }
            }
        }

        @Override // com.ss.android.common.load.AsyncLoader.LoaderProxy
        public Object doInBackground(Object key, Object url, Object rs) {
            return loadImage((String) key, (String) url, (RequestInfo) rs);
        }

        @Override // com.ss.android.common.load.AsyncLoader.LoaderProxy
        public void onLoaded(Object key, Object url, Object rs, Object object, Object path) {
            notifyListeners((String) key, (String) url, (RequestInfo) rs, (Void) object, (String) path);
        }
    }

    /**
     * Per-request data carried through the loader; equality and hash use key, sampleSize and
     * origin but not urls.
     */
    static class RequestInfo {
        public final boolean origin;
        public final int sampleSize;
        public final List<ImageUrlInfo> urls;
        public final long key;

        public RequestInfo(long key, int sampleSize, List<ImageUrlInfo> urls, boolean origin) {
            this.key = key;
            this.sampleSize = sampleSize;
            this.urls = urls;
            this.origin = origin;
        }

        public String toString() {
            return "RequestInfo(" + this.key + " " + this.sampleSize + ")";
        }

        @Override // java.lang.Object
        public boolean equals(Object object) {
            if (!(object instanceof RequestInfo)) {
                return false;
            }
            RequestInfo r = (RequestInfo) object;
            if (this.key != r.key || this.sampleSize != r.sampleSize || this.origin != r.origin) {
                return false;
            }
            return true;
        }

        @Override // java.lang.Object
        public int hashCode() {
            // Example: key 5 and sampleSize 2 give (5 << 4) | 2 = 82; the shift is done on the
            // long, so the cast drops its high bits.
            return (int) ((this.key << 4) | this.sampleSize);
        }
    }

    public static void addListener(ImageLoadListener listener) {
        listeners.add(listener);
    }

    /**
     * Once the last listener is gone, queued loads are cleared, since no one remains to receive
     * their results.
     */
    public static void removeListener(ImageLoadListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && loader != null) {
            loader.clearQueue();
            Logger.d("ImageProvider", "clear queue");
        }
    }
}
