/*
 * Fetches a list of candidate video sources, resolves HTTP redirects for one source at a time and
 * plays the final address in a MediaPlayer drawn on a SurfaceView that the subclass supplies.
 * Background threads report through the WeakHandler with codes 100 and 101 for the list and 102
 * and 103 for redirect resolution. On each failure, dispatchMessage sends a feedback report and
 * moves currentIndex through videoList. initPlayer must run first because it creates the player
 * and surface, and the prepared flag, set in onPrepared and cleared in playUrl, gates the playback
 * wrappers.
 */
package com.ss.android.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;
import com.ss.android.newmedia.activity.SSActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class VideoPlayerActivity extends SSActivity 
    implements OnCompletionListener, OnErrorListener, OnPreparedListener, 
    OnVideoSizeChangedListener, WeakHandler.IHandler {
   
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Screen size is read once in initPlayer and is the source of both target boxes.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Last size reported by onVideoSizeChanged; it is zero until then, which makes
     * updateVideoLayout return early.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Box that updateVideoLayout fits the video into; it starts as the screen size, and
     * setFullscreen switches it between the screen size and its transpose.
     */
    private int targetWidth;
    private int targetHeight;
    
    protected MediaPlayer mediaPlayer;
    protected WeakHandler handler = new WeakHandler(this);
    /**
     * Set only by onPrepared and cleared by playUrl; while it is false the playback wrappers do
     * nothing or return 0 or false.
     */
    protected boolean prepared = false;
    protected String videoUrl;
    /**
     * onPause records whether playback was running so onResume can restart it; isFirstResume keeps
     * the first onResume off the start-then-pause path.
     */
    private boolean wasPlaying = false;
    private boolean isFirstResume = true;
    
    /**
     * VideoListThread fills this list on a background thread, and the handler reads it after
     * message 100; currentIndex is the source being tried and is advanced only on message 103.
     */
    protected List<VideoSource> videoList = new ArrayList<VideoSource>();
    protected int currentIndex = 0;
    /**
     * Taken from the list response's video_id, or -1 when that is absent; it is sent with every
     * feedback report.
     */
    protected long videoId = -1;
    
    /**
     * Creates the player and surface and registers this activity for prepare, size, completion and
     * error callbacks; it must run before playUrl, the surface callback or the size callbacks
     * touch mediaPlayer or surfaceView.
     */
    protected void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        
        surfaceView = createSurfaceView();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Failures of setType or setDisplay are ignored here, because surfaceChanged attaches the
        // display again once the surface exists.
        try {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
        }
        
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        targetWidth = screenWidth;
        targetHeight = screenHeight;
    }
    
    protected void playUrl(String url) {
        prepared = false;
        if (url.startsWith("file://")) {
            url = url.substring(7);
        }
        prepareSource(url);
    }
    
    /**
     * reset returns the player to idle so a new data source can be set after an earlier one; if
     * setDataSource throws, prepareAsync is skipped and prepared stays false, so nothing plays.
     */
    private void prepareSource(String path) {
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
        } catch(Exception ex) {
            return;
        }
        mediaPlayer.prepareAsync();
    }
    
    /**
     * Follows redirects by hand and returns the first URL that answers 200. It returns null on any
     * other status, on a 301, 302 or 307 without Location, on an exception, or after ten requests
     * without a 200, and an empty string if openConnection yields null. Referer and User-Agent are
     * pulled out of headers and set on every request, while the remaining headers are added only
     * on the first.
     */
    protected static String resolveRedirects(String srcUrl, HashMap<String, String> headers){
        // 支持手动重定向  
        
        String referer = "";
        String ua = "";
        Map<String, String> headerMap = new HashMap<String, String>();
        if (headers != null) {
            referer = headers.get("Referer");
            ua = headers.get("User-Agent");
            headerMap.putAll(headers);
            if (!StringUtils.isEmpty(referer)) {
                headerMap.remove("Referer");
            }
            if (!StringUtils.isEmpty(ua)) {
                headerMap.remove("User-Agent");
            }
        }
        // 最多重定向十次
        int maxRedirect = 10;
        URL url = null;
        String newUrl = srcUrl;
        // Counts down from 10, one request per pass, so at most ten requests are made; maxRedirect
        // == 10 marks the first request.
        while (maxRedirect > 0) {
            HttpURLConnection conn = null;
            try {
                url = new URL(newUrl);
                conn = (HttpURLConnection)url.openConnection();
                if(conn != null){
                    conn.addRequestProperty("Cache-Control", "no-cache");
                    if (!StringUtils.isEmpty(referer)) {
                        conn.setRequestProperty("Referer", referer);
                    }
                    if (!StringUtils.isEmpty(ua)) {
                        conn.setRequestProperty("User-Agent", ua);
                    }
                    if (maxRedirect == 10 && headerMap != null) {
                        Set<String> names = headerMap.keySet();
                        for (String name : names) {
                            conn.addRequestProperty(name, headerMap.get(name));
                        }
                    }
                    conn.setDefaultUseCaches(false);
                    // Automatic following is off so each 3xx returns here, where its Location can
                    // be rewritten and counted against the limit.
                    conn.setInstanceFollowRedirects(false);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return newUrl;
                    } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == 307) {
                        String location = conn.getHeaderField("Location");
                        if (!StringUtils.isEmpty(location)) {
                            // A Location that HttpUtils.isHttpUrl rejects replaces the last path
                            // segment of the current URL: for a/b/c.mp4 and d.mp4,
                            // lastIndexOf('/') gives 3 and the result is a/b/d.mp4; with no slash,
                            // one is inserted between the two.
                            if (!HttpUtils.isHttpUrl(location)) {
                                // 目前只是简单支持part url
                                int index = newUrl.lastIndexOf('/');
                                if (index >= 0) {
                                    newUrl = newUrl.substring(0, index + 1) + location;
                                } else {
                                    newUrl = newUrl + '/' + location;
                                }
                            } else {
                                // http or https已经支持
                                newUrl = location;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return "";
                }
            } catch (Exception e) {
                return null;
            } finally {
                // Each connection is disconnected before the next pass or the return.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            
            maxRedirect--;
        }
        return null;
    }
    
    /**
     * play and pause act only after onPrepared and only when the state differs, so repeated calls
     * do nothing.
     */
    protected void play() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }
    
    protected void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
    
    /**
     * These getters and seekTo fall back to 0, false or no action until prepared, and after
     * onDestroy has nulled mediaPlayer.
     */
    protected long getCurrentPosition() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    
    protected long getDuration() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }
    
    protected boolean isPlaying() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }
    
    /**
     * The position is narrowed to int milliseconds, which is what MediaPlayer.seekTo takes.
     */
    protected void seekTo(long position) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int)position);
        }
    }
    
    /**
     * Switches the target box between the screen size and its transpose, toggles the window flag
     * and refits the surface at once.
     */
    protected void setFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            targetWidth = screenWidth;
            targetHeight = screenHeight;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        } else {
            targetWidth = screenHeight;
            targetHeight = screenWidth;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        }
        
        updateVideoLayout();
    }
    
    @Override
    protected void onResume() {
        // If playback was running at onPause it restarts. Otherwise, on any resume after the first
        // with a prepared player, it starts and then posts a pause to the surface view's queue, so
        // playback ends paused once that message runs. isFirstResume is cleared in every case.
        super.onResume();
        if (mediaPlayer != null) {
            if (wasPlaying) {
                mediaPlayer.start();
                wasPlaying = false;
            } else if (!isFirstResume && prepared) {
                // first resume 不需要pause
                mediaPlayer.start();
                surfaceView.post(new Runnable() {
                    public void run() {
                        mediaPlayer.pause();
                    }
                });
            }
        }
        isFirstResume = false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // wasPlaying must be read before pause(), which would otherwise make isPlaying false.
            wasPlaying = mediaPlayer.isPlaying();
            pause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources; the field is nulled so the null-checked wrappers stop
        // using the player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Runs on the handler's thread and does nothing once the view is invalid; only a String
        // obj is passed on, and any other payload becomes null.
        if (!isViewValid()) {
            return;
        }
        
        String value = null;
        if (msg.obj != null && msg.obj instanceof String) {
            value = (String)msg.obj;
            dispatchMessage(msg.what, value);
        } else {
            dispatchMessage(msg.what, null);
        }
    }
    
    protected void dispatchMessage(int what, String value) {
        if (!isViewValid()) {
            return;
        }
        // The network is checked before the message code, so with no network any message, even a
        // success, ends in the error toast and onBackPressed.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.media_network_error, R.drawable.close_popup_textpage);
            onBackPressed();
            return;
        }
        switch(what) {
        // Starts resolving the current source. The list can be empty even after a 100, for example
        // when every entry had a format other than mp4 or 3gp; then a report with videoUrl and
        // blank format and site is sent and the activity backs out.
        case 100:
            // 取video url成功
            if (videoList.size() > currentIndex) {
                VideoSource source = videoList.get(currentIndex);
                new UrlResolveThread(handler, source.url, source.headers).start();
            } else {
                new FeedbackThread(this, videoUrl, "", "", videoId).start();
                ToastUtils.showToast(this, R.string.media_data_error, R.drawable.close_popup_textpage);
                onBackPressed();
            }
            break;
        // No source exists yet, so the report carries only videoUrl with blank format and site.
        case 101:
            // 取video url失败
            new FeedbackThread(this, videoUrl, "", "", videoId).start();
            ToastUtils.showToast(this, R.string.media_data_error, R.drawable.close_popup_textpage);
            onBackPressed();
            break;
        case 102:
            // 取real video url成功
            playUrl(value);
            break;
        // Reports the failed source, falling back to videoUrl with blank fields if currentIndex is
        // already past the list, then tries the next one. With three sources, failures move
        // currentIndex from 0 to 1 to 2, and the third failure makes it 3, which exits with the
        // error toast.
        case 103:
            // 取real video url失败
            String url = videoUrl;
            String format = "";
            String site = "";
            if (videoList.size() > currentIndex) {
                VideoSource source = videoList.get(currentIndex);
                url = source.url;
                format = source.format;
                site = source.site;
            }
            new FeedbackThread(this, url, format, site, videoId).start();
            
            currentIndex++;
            if (videoList.size() > currentIndex) {
                VideoSource source = videoList.get(currentIndex);
                new UrlResolveThread(handler, source.url, source.headers).start();
            } else {
                ToastUtils.showToast(this, R.string.media_data_error, R.drawable.close_popup_textpage);
                onBackPressed();
            }
            break;
        }
    }
    
    /**
     * One candidate stream as parsed from the list response; headers go to resolveRedirects.
     */
    protected class VideoSource {
        public String url;
        public String format;
        public String site;
        HashMap<String, String> headers = new HashMap<String, String>();
    }
    
    /**
     * A non-static inner thread that writes videoId and videoList of the enclosing activity before
     * sending its message, so the handler sees the filled list. An exception, an empty body, a
     * message other than success or an empty data array yields 101; otherwise it sends 100, even
     * when no entry passed the format filter.
     */
    protected class VideoListThread extends Thread {
        private String url;
        public VideoListThread(String url) {
            this.url = url;
        }
        public void run() {
            Message msg = handler.obtainMessage();
            try {
                String content = NetworkUtils.executeGet(30*1024, url);
                if (StringUtils.isEmpty(content)) {
                    msg.what = 101;
                } else {
                    JSONObject jsonContent = new JSONObject(content);
                    String message = jsonContent.optString("message");
                    if (!"success".equals(message)) {
                        msg.what = 101;
                    } else {
                        videoId = jsonContent.optLong("video_id", -1);
                        JSONArray jsonDatas = jsonContent.getJSONArray("data");
                        int length = jsonDatas.length();
                        if (length <= 0) {
                            msg.what = 101;
                        } else {
                            for (int i = 0; i < length; i++) {
                                JSONObject json = jsonDatas.getJSONObject(i);
                                VideoSource videoSource = new VideoSource();
                                videoSource.url = json.optString("url");
                                
                                JSONObject jsonHeaders = json.optJSONObject("headers");
                                if (jsonHeaders != null) {
                                    try {
                                        // A header that fails to read stops copying the remaining
                                        // headers for this source, but the source and the headers
                                        // already copied are kept.
                                        Iterator<String> keys = jsonHeaders.keys();
                                        while(keys.hasNext()){
                                            String key = keys.next();
                                            String val = jsonHeaders.getString(key);
                                            videoSource.headers.put(key, val);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                videoSource.site = json.optString("site", "");
                                
                                String format = json.optString("format");
                                // Entries in any other format are dropped without a feedback
                                // report.
                                if ("mp4".equals(format) || "3gp".equals(format)) {
                                    videoSource.format = format;
                                    videoList.add(videoSource);
                                }
                            }
                            msg.what = 100;
                        }
                    }
                }
            } catch (Throwable e) {
                msg.what = 101;
            }
            handler.sendMessage(msg);
        }
    };
    
    /**
     * Static, so it holds only the handler and no activity reference. It posts 102 with the
     * resolved URL as obj, or 103 when StringUtils.isEmpty rejects the result.
     */
    protected static class UrlResolveThread extends Thread {
        private String url;
        private HashMap<String, String> headers;
        private final Handler handler;
        public UrlResolveThread(Handler handler, String url, HashMap<String, String> headers) {
            this.handler = handler;
            this.url = url;
            this.headers = headers;
        }
        public void run() {
            Logger.d("video_url", "url=" + url);
            String resolvedUrl = resolveRedirects(url, headers);
            Logger.d("video_url", "new_url=" + resolvedUrl);
            Message outmsg = handler.obtainMessage();
            if (StringUtils.isEmpty(resolvedUrl)) {
                outmsg.what = 103;
            } else {
                outmsg.what = 102;
                outmsg.obj = resolvedUrl;
            }
            handler.sendMessage(outmsg);
        }
    }
    
    /**
     * Keeps the application context rather than the activity, so the report can outlive the
     * activity, which often backs out right after starting it. The report fields travel as request
     * headers of a POST, and any failure is swallowed.
     */
    protected static class FeedbackThread extends AbsApiThread {
        private Context context;
        private String url;
        private String format;
        private String site;
        private long articleVideoId;
        
        public FeedbackThread(Context context, String url, String format, String site, long articleVideoId) {
            super(true);
            this.context = context.getApplicationContext();
            this.url = url;
            this.format = format;
            this.site = site;
            this.articleVideoId = articleVideoId;
        }
        
        @Override
        public void run() {
           try {
               String accessType = NetworkUtils.getNetworkAccessType(context);
               List<HttpHeaderItem> headers = new ArrayList<HttpHeaderItem>();
               headers.add(new HttpHeaderItem("access", accessType));
               headers.add(new HttpHeaderItem("article_video_id", String.valueOf(articleVideoId)));
               headers.add(new HttpHeaderItem("format", format));
               headers.add(new HttpHeaderItem("url", url));
               headers.add(new HttpHeaderItem("site", site));
               
               NetworkUtils.executePost(20*1024, "http://api.example/feedback/1/article_video/", headers);
           } catch (Throwable e) {
           }
        }
    }
    
    /**
     * Only surfaceChanged acts: it reattaches the player to the surface each time the surface's
     * format or size changes and ignores errors from setDisplay.
     */
    protected final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
        }
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Throwable e) {
            }
        }
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };
    
    /**
     * Only sets the flag; playback does not start here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }
    
    /**
     * Stores the reported size and refits the surface right away.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
        videoWidth = w;
        videoHeight = h;
        updateVideoLayout();
    }
    
    /**
     * Fits the video into the target box while keeping its aspect ratio: it fills the width first,
     * and if that is too tall it fills the height instead. With integer division, a 1080x1920 box
     * and a 1280x720 video give 1080x607. A 1920x1080 box and a 640x480 video first give
     * 1920x1440, which is too tall, so the result becomes 1440x1080.
     */
    private void updateVideoLayout() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        
        int dstWidth = targetWidth;
        int dstHeight = targetHeight;
        // 以较小的为基准
        if (videoWidth >= targetWidth) {
            dstWidth = targetWidth;
            dstHeight = targetWidth * videoHeight / videoWidth; 
            if (dstHeight > targetHeight) {
                dstHeight = targetHeight;
                dstWidth = targetHeight * videoWidth / videoHeight;
            }
        } else {
            dstWidth = targetWidth;
            dstHeight = targetWidth * videoHeight / videoWidth;
            if (dstHeight > targetHeight) {
               dstHeight = targetHeight;
               dstWidth = targetHeight * videoWidth / videoHeight; 
            }
        }
        
        // setFixedSize sets the buffer size and the layout params set the on-screen size, both to
        // the same numbers.
        surfaceHolder.setFixedSize(dstWidth, dstHeight);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = dstWidth;
        params.height = dstHeight;
        surfaceView.setLayoutParams(params);
        surfaceView.invalidate();
    }
    
    /**
     * Must return a view that already has layout params, since updateVideoLayout reads and changes
     * them.
     */
    protected abstract SurfaceView createSurfaceView();
}
