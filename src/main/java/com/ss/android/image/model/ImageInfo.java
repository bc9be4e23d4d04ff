package com.ss.android.image.model;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.DigestUtils;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An image as the feed JSON gives it: uri, url_list (kept as its JSON text), width and height.
 * mKey is the MD5 of the uri and names the image's file in BaseImageManager.
 */
public class ImageInfo {
    public final String mUri;
    public final String mUrlList;
    public final String mKey;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif;
    public boolean mNeedAlpha;
    public Image mImage;
    // the page a tap on the image opens (an author badge's link)
    public String mOpenUrl;

    public ImageInfo(String uri, String urlList) {
        this(uri, urlList, 0, 0);
    }

    public ImageInfo(String uri, String urlList, int width, int height) {
        mUri = uri;
        mUrlList = urlList;
        mKey = TextUtils.isEmpty(uri) ? null : DigestUtils.md5Hex(uri);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Without a uri the entry is kept only when allowEmptyUri is true and it has a url_list.
     */
    public static ImageInfo fromJson(JSONObject obj, boolean allowEmptyUri) {
        if (obj == null) {
            return null;
        }
        String uri = obj.optString("uri");
        JSONArray urls = obj.optJSONArray("url_list");
        String urlList = urls != null ? urls.toString() : null;
        if (TextUtils.isEmpty(uri) && (!allowEmptyUri || urls == null || urls.length() == 0)) {
            return null;
        }
        ImageInfo info = new ImageInfo(uri, urlList, obj.optInt("width"), obj.optInt("height"));
        info.mIsGif = obj.optBoolean("is_gif", false) || obj.optInt("type") == 2;
        info.mOpenUrl = obj.optString("open_url");
        return info;
    }

    public static List<ImageInfo> optImageList(JSONArray array, boolean allowEmptyUri) {
        if (array == null) {
            return null;
        }
        List<ImageInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ImageInfo info = fromJson(array.optJSONObject(i), allowEmptyUri);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public static List<ImageInfo> optImageList(JSONObject obj, String key, boolean allowEmptyUri) {
        if (obj == null) {
            return null;
        }
        return optImageList(obj.optJSONArray(key), allowEmptyUri);
    }

    private JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uri", mUri);
        if (!TextUtils.isEmpty(mUrlList)) {
            obj.put("url_list", new JSONArray(mUrlList));
        }
        obj.put("width", mWidth);
        obj.put("height", mHeight);
        if (mIsGif) {
            obj.put("is_gif", true);
        }
        return obj;
    }

    public static JSONArray toJsonArray(List<ImageInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ImageInfo info : list) {
            if (info == null) {
                continue;
            }
            try {
                array.put(info.toJson());
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    /**
     * The urls of url_list, whose entries are plain strings or {"url": ...} objects.
     */
    private static List<String> parseUrls(String urlList) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(urlList)) {
            return urls;
        }
        try {
            JSONArray array = new JSONArray(urlList);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                String url = item instanceof JSONObject ? ((JSONObject) item).optString("url") : array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        } catch (JSONException e) {
            urls.add(urlList);
        }
        return urls;
    }

    private static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The first url of the list, then the uri when it is a url. With onlyDownloaded only a url
     * already in Fresco's disk cache counts.
     */
    public static String getUrlFromImageInfo(ImageInfo info, boolean onlyDownloaded) {
        if (info == null) {
            return null;
        }
        List<String> urls = parseUrls(info.mUrlList);
        if (isHttpUrl(info.mUri)) {
            urls.add(info.mUri);
        }
        for (String url : urls) {
            if (!onlyDownloaded || FrescoUtils.isImageDownloaded(Uri.parse(url))) {
                return url;
            }
        }
        return null;
    }

    public static Image createImage(ImageInfo info) {
        if (info == null) {
            return null;
        }
        Image image = new Image();
        image.uri = info.mUri;
        List<String> urls = parseUrls(info.mUrlList);
        image.url_list = new ArrayList<>();
        for (String url : urls) {
            Image.UrlItem item = new Image.UrlItem();
            item.url = url;
            image.url_list.add(item);
        }
        image.url = isHttpUrl(info.mUri) ? info.mUri : (urls.isEmpty() ? null : urls.get(0));
        image.width = info.mWidth;
        image.height = info.mHeight;
        image.type = info.mIsGif ? 2 : 0;
        return image;
    }

    /**
     * The download candidates of an image: the urls of the url list, or the uri itself when the
     * list is empty.
     */
    public static List<ImageUrlInfo> extractImageUrlList(String uri, String urlList) {
        List<ImageUrlInfo> list = new ArrayList<>();
        for (String url : parseUrls(urlList)) {
            list.add(new ImageUrlInfo(url));
        }
        if (list.isEmpty() && !TextUtils.isEmpty(uri)) {
            list.add(new ImageUrlInfo(uri));
        }
        return list;
    }
}
