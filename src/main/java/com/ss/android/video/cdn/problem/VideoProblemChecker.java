/*
 * Runs a set of video-playback diagnostics and records a result for each check. The constructor
 * creates six CheckItem slots from string resources, and each check writes its status and message
 * into a fixed slot: 0 network, 1 DNS, 2 proxy, 3 outside connectivity, 4 host resolution, 5
 * playback. checkNetwork starts a run by clearing every message and the log builder.
 * Host-resolution results reach slot 4 as handler messages, and handleMsg notifies a
 * VideoProblemActivity context once all hosts are processed. checkPlayback and playVideo share
 * pendingUrl and pendingPlay so that a play request can wait until the current media is released,
 * and sendLog uploads every title with its message as JSON.
 */
package com.ss.android.video.cdn.problem;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.R;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class VideoProblemChecker implements WeakHandler.IHandler {

    /**
     * Message codes posted by resolveHosts; handleMsg branches on them, so the three values must
     * stay distinct.
     */
    static final int MSG_RESOLVE_SUCCESS = 571;
    static final int MSG_RESOLVE_FAILED = 572;
    static final int MSG_RESOLVE_DONE = 573;
    private final Context context;

    public ArrayList<CheckItem> checkItems = new ArrayList<>();
    /**
     * Trail of fragments such as "1:failed" or "_4:failed:<ms>", recreated by checkNetwork; the
     * other checks append to it only when it is non-null, and sendLog does not include it.
     */
    private StringBuilder log;
    /**
     * Set together with pendingUrl by checkPlayback; playVideo acts only while this is true and
     * clears it after starting playback, so a request survives until the player is free.
     */
    public boolean pendingPlay = false;
    public String pendingUrl = "";

    /**
     * Posting through the handler means slot 4 is written in handleMsg on the handler's thread,
     * not inside the resolve loop.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Builds one JSON object keyed by item title; a failing put is skipped so the remaining items
     * still go out, and items with equal titles overwrite each other.
     */
    public void sendLog(){
        if (context == null){
            return;
        }
        JSONObject object = new JSONObject();
        for (int i = 0 ; i < checkItems.size(); i++){
            try {
                object.put(checkItems.get(i).title,checkItems.get(i).message);
            } catch (Exception e){

            }
        }
        MonitorToutiao.monitorLogSend("video_play_check_log", object);
    }

    public class CheckItem{
        public String title;
        /**
         * Values written by the checks: 0 for passed (and for most caught exceptions), 1 for a
         * warning such as a matched DNS server or a detected proxy, 2 for a failure.
         */
        public int status;
        public String message;
    }

    public VideoProblemChecker(Context vcontext){
        this.context =vcontext;
        // The order of these six titles defines the slot indices that every check method uses with
        // checkItems.get.
        String[] itemTitles = new String[]{this.context.getString(R.string.img_assistant_title_1),this.context.getString(R.string.img_assistant_title_2),this.context.getString(R.string.img_assistant_title_3),this.context.getString(R.string.img_assistant_title_4),this.context.getString(R.string.img_assistant_title_5),this.context.getString(R.string.img_assistant_title_6)};
        for (String title:itemTitles) {
            CheckItem item = new CheckItem();
            item.title = title;
            checkItems.add(item);
        }
    }

    //检查网络连接情况
    public void checkNetwork(){
        // Resetting the log and every message here marks the start of a run; slot 4 otherwise
        // keeps appending host results from earlier runs.
        log = new StringBuilder();
        for (CheckItem item:checkItems) {
            item.message = "";
        }
        CheckItem item = checkItems.get(0);
        // Only this check writes a hardcoded message instead of a string resource when it fails.
        if(NetworkUtils.isNetworkAvailable(context)){
            item.status = 0;
        }else{
            item.status = 2;
            item.message = "网络不可用";
            if (log != null)
            {
                log.append("1:failed");
            }
        }
    }

    //检查DNS情况
    public void checkDns(){
        CheckItem item = null;
        try{
            item = checkItems.get(1);
            item.status = 0;
            // The DNS servers are read from the Wi-Fi DHCP info of the application context; if the
            // service or its info is unavailable, the resulting exception leaves status 0.
            DhcpInfo d =((WifiManager)NewMediaApplication.getInst().getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
            String[] weakDns = {"8.8.8.8", "4.4.4.4", "8.8.4.4"};
            if (log != null)
            {
                // Both servers are logged before matching, so the log records them even when no
                // warning is raised.
                log.append("_2:").append(ipToString(d.dns1)).append(",")
                        .append(ipToString(d.dns2));
            }
            boolean find = false;
            // A match on either dns1 or dns2 against any listed address is enough; the loop stops
            // at the first hit.
            for (String weak : weakDns)
            {
                if (ipToString(d.dns1).equals(weak) || ipToString(d.dns2).equals(weak))
                {
                    find = true;
                    break;
                }
            }
            if (find)
            {
                item.status = 1;
                item.message = this.context.getString(R.string.img_assistant_helptext_2_1)
                        + ipToString(d.dns1) + ","
                        + ipToString(d.dns2)
                        + this.context.getString(R.string.img_assistant_helptext_2_2);
            }
        }catch (Exception e){
            // An exception here is treated as a pass rather than a failure.
            if (item != null)
            {
                item.status = 0;
            }
        }
    }

    //检查是否使用了Proxy
    public void checkProxy(){
        CheckItem item = null;
        try
        {
            item = checkItems.get(2);
            // JVM proxy properties take priority; the platform proxy settings are only consulted
            // for values that are still empty.
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            try
            {
                // Errors from the platform proxy lookup are swallowed so that any value already
                // read from the properties is still used.
                if (TextUtils.isEmpty(host))
                {
                    host = Proxy.getHost(this.context);
                }
                if (TextUtils.isEmpty(port))
                {
                    port = String.valueOf(Proxy.getPort(this.context));
                }
            } catch (Exception e)
            {

            }
            // Once the port fallback has run, port is a non-null string, so the result mostly
            // depends on whether a host was found.
            if (!StringUtils.isEmpty(host) && port != null)
            {
                item.status = 1;
                if (NetworkUtils.isWifi(this.context))
                {
                    item.message = this.context.getString(R.string.img_assistant_helptext_3);
                } else
                {
                    item.message = this.context.getString(R.string.img_assistant_helptext_3_mobile);
                }
            } else
            {
                item.status = 0;
            }
        } catch (Exception e)
        {
            if (item != null)
            {
                item.status = 0;
            }
        }
    }

    //检查外网连通性
    public void checkConnectivity(){
        CheckItem item = null;
        try
        {
            item = checkItems.get(3);

            long start = System.currentTimeMillis();
            // Direct request with no proxy address and no Range header, using a 15000 ms connect
            // and read timeout.
            boolean url = probeUrl("http://www.news-portal.example", null, 0, 0, 15000);
            if (url)
            {
                item.status = 0;
            } else
            {
                item.status = 2;
                item.message = this.context.getString(R.string.img_assistant_helptext_4);
                if (log != null)
                {
                    // Appends the elapsed time in milliseconds, for example "_4:failed:15003" when
                    // the probe waits out the timeout.
                    log.append("_4:failed").append(":")
                            .append(String.valueOf(System.currentTimeMillis() - start));
                }
            }
        } catch (Exception e)
        {
            if (item != null)
            {
                item.status = 2;
                item.message = this.context.getString(R.string.img_assistant_helptext_4);
            }
        }
    }
    //解析CDN域名并记录耗时
    public static final String[] CDN_HOSTS = new String[]{
            "v1.video-cdn.example",
            "v3.video-cdn.example",
            "v6.video-cdn.example",
            "v7.static-cdn.example"
    };
    /**
     * Resolves each CDN host in turn, posting one success or failure message per host and then a
     * final done message, so handleMsg sees all per-host results before the completion signal.
     */
    public void resolveHosts(){
        new ArrayList<String>();
        for (String url : Arrays.asList(CDN_HOSTS))
        {
            // elapsedRealtime is monotonic, so the measured lookup time is not affected by
            // wall-clock changes during the blocking resolve.
            long delta = SystemClock.elapsedRealtime();
            InetAddress address = resolveAddress(url);
            delta = SystemClock.elapsedRealtime() - delta;
            if (address == null)
            {
                Message message = Message.obtain(); // 实例化消息对象
                message.what = MSG_RESOLVE_FAILED; // 消息标识
                message.obj = url; // 消息内容存放
                // -1 marks a failed lookup; handleMsg does not read arg1 for failures.
                message.arg1 = -1;
                handler.sendMessage(message); // 将消息发送出去
            }else{
                Message message = Message.obtain(); // 实例化消息对象
                message.what = MSG_RESOLVE_SUCCESS; // 消息标识
                message.obj = url; // 消息内容存放
                // The millisecond duration is narrowed to int to fit into arg1, for example 42 ms
                // for a cached lookup.
                message.arg1 = (int) delta;
                handler.sendMessage(message); // 将消息发送出去
            }
        }
        // Sent after the loop so that the completion callback runs only after every per-host
        // message has been queued.
        handler.sendEmptyMessage(MSG_RESOLVE_DONE);
    }

    //直接播放一个视频

    public void checkPlayback(String url){
        // A URL that has already been played is ignored; the set is only cleared by playVideo.
        if (playedUrls.contains(url))
            return;

        CheckItem item = null;
        try{
            item = this.checkItems.get(5);
            IVideoController videoController = null;
            // A player is available only when the context implements IVideoControllerContext;
            // otherwise the check fails with status 2.
            if(context instanceof IVideoControllerContext) {
                videoController = ((IVideoControllerContext) context).getVideoController();
            }

            if (videoController == null){
                item.status = 2;
                item.message = "获取播放器失败,建议重启APP";
                log.append("_6:failed1");
                return;
            }

            pendingUrl = url;
            Article article = new Article(0L, 0L, 0);
            // If something is playing, the media is released first and playback stays pending, so
            // playVideo must be called again later to start the pending URL.
            if (videoController.isVideoPlaying()) {
                videoController.releaseMedia();
                pendingPlay = true;
            } else {
                pendingPlay = true;
                playVideo();
            }

        } catch (Exception e)
        {
            if (item != null)
            {
                item.status = 0;
            }
        }
    }

    private HashSet<String> playedUrls = new HashSet<>();

    /**
     * Starts the pending URL only when the context provides a player and a request is pending,
     * then records the URL and clears the pending flag.
     */
    public void playVideo() {
        if (context instanceof IVideoControllerContext && pendingPlay) {
            IVideoController videoController = ((IVideoControllerContext) context).getVideoController();
            if (videoController == null)
                return;


            Article article = new Article(0L, 0L, 0);
            // A pending URL that is already in the played set is left pending and not played
            // again.
            if (playedUrls.contains(pendingUrl))
                return;
            videoController.play(pendingUrl, "video", "test", 0, article, "0", 0, 1080, 607, null, 0, null, false, null, null);

            playedUrls.add(pendingUrl);
            // Playing this one fixed URL empties the played set, which allows every URL to be
            // checked again.
            if ("http://v7.static-cdn.example/fb30bb2fe1e7360a93bcf66fa5518e76/696cbb36/origin/6146/6527705470.mp4".equals(pendingUrl)){
                playedUrls.clear();
            }
            pendingPlay = false;
        }
    }

    private static String ipToString(int ip)
    {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "."
                + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * Any lookup exception is turned into null, which resolveHosts reports as a failure message.
     */
    private InetAddress resolveAddress(String url)
    {
        try
        {
            return InetAddress.getByName(url);
        } catch (Exception e)
        {

        }
        return null;
    }

    @Override
    public void handleMsg(Message msg) {
        // Every message updates slot 4, and status is overwritten each time, so it reflects only
        // the most recent host result.
        CheckItem item = this.checkItems.get(4);
        if (msg.what == MSG_RESOLVE_FAILED) {
            item.status = 2;
            // Results are appended to the existing message, which builds one line per run such as
            // "hostA…ms hostB…ms ".
            item.message = item.message + msg.obj.toString() + "域名解析失败 ";
        }else if (msg.what == MSG_RESOLVE_SUCCESS) {
            item.status = 0;
            item.message = item.message+msg.obj.toString()+"域名解析时间:"+msg.arg1+"ms ";
        }else if(msg.what == MSG_RESOLVE_DONE){
            // Completion only logs the collected text and, if the context is a
            // VideoProblemActivity, hands control back through onHostsResolved.
            Logger.d("helptext:",item.message);
            if (context instanceof VideoProblemActivity){
                ((VideoProblemActivity)context).onHostsResolved();
            }
        }
    }

    public void release() {

    }

    /**
     * Reports whether a GET to url returns HTTP 200; any other code or any exception, including a
     * bad URL or a timeout, yields false.
     */
    private boolean probeUrl(String url, String ip, long offset, long size, int timeout)
    {
        if (TextUtils.isEmpty(url)){
            return false;
        }

        HttpURLConnection conn;

        try{
            URL u = new URL(url);
            if (ip == null) {
                conn = (HttpURLConnection) u.openConnection();
            } else {
                // A dotted IP is split and each part parsed in base 10, then the address is used
                // as an HTTP proxy on port 80; a part count other than four makes getByAddress
                // throw, which returns false.
                String[] iparr = ip.split("\\.");
                byte[] addr = new byte[iparr.length];
                for (int i = 0,len = iparr.length; i < len; i++) {
                    addr[i] = (byte) Integer.parseInt(iparr[i], 10);
                }

                final java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(addr), 80));
                conn = (HttpURLConnection) u.openConnection(proxy);
            }
            if (offset > 0) {
                // With offset 100 and size 50 the header becomes "bytes=100-150"; offset 0 sends
                // no Range header.
                conn.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + size));
            }

            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }

            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            // Only exactly 200 counts as success, and the connection is disconnected on both the
            // success and the non-success path.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return true;
            }
            conn.disconnect();

            return false;
        } catch (Exception e){
            return false;
        }
    }
}
