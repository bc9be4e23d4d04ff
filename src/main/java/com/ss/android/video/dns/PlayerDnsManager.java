/*
 * Sets a player's data source, optionally replacing the URL's host with an address from the system
 * resolver or an HTTP DNS service and sending the original name in a Host header. The two public
 * setters take the same steps for two player families: append from=app for listed CDN hosts, ask
 * PlayConfigManager whether local DNS is allowed, fall back to HTTP DNS and pick one returned
 * address at random, and call the plain setDataSource(url) when any step yields nothing. When the
 * connected network type changes, the receiver re-resolves a fixed host list over HTTP DNS and
 * starts a thread that resolves the same list locally. That thread posts each failure back through
 * the handler so PlayConfigManager marks the host as failed, then posts a finish message that
 * clears the flag letting only one such thread run.
 */
package com.ss.android.video.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.httpdns.HttpDns;
import com.bytedance.common.httpdns.HttpDnsService;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.ttnet.config.NetworkTypeUtils;
import com.bytedance.ttnet.config.TTNetConfig;
import com.ss.android.article.base.app.AppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.newvideo.player.PlayerFlags;
import com.ss.android.video.newvideo.player.media.HttpMediaSource;
import com.ss.android.video.newvideo.player.media.LocalMediaSource;
import com.ss.android.video.newvideo.player.media.MediaPlayer2;
import com.ss.android.video.player.MediaPlayerProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放的DnsManager
 * 建立视频播放连接前对域名进行地址解析
 * 有本地DNS解析和HTTP DNS解析两种方式
 * PlayerDnsManager对外接口：声明为public的方法
 */

public class PlayerDnsManager implements WeakHandler.IHandler{

    private static PlayerDnsManager instance;                               // 单例引用
    /**
     * A URL containing any of these strings gets the from=app parameter in buildPlayUrl.
     */
    private static final String[] cdnHosts = new String[] {
            "s1.video-cdn-one.example",
            "s2.video-cdn-one.example",
            "s3.video-cdn-one.example",
            "s4.video-cdn-one.example",
            "s5.video-cdn-one.example",
            "s1.video-cdn-two.example"
    };                                                                      // CDN地址列表
    /**
     * Resolved on every change of network type, first over HTTP DNS on the receiver's thread and
     * then locally on a worker thread.
     */
    private static final ArrayList<String> preResolveHosts = new ArrayList<String>(4);      // 需要预解析的Host列表
    private static final int MSG_IP_RESOLVE_FAILED = 572;                   // 本地DNS解析失败
    private static final int MSG_PRERESOLVE_FINISHED = 573;                 // 本地DNS预解析完毕
    /**
     * The worker thread reports through this handler, so failures and completion are handled in
     * handleMsg rather than inside the thread.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Starts at 0, so the first connected broadcast reporting any other type triggers
     * pre-resolution.
     */
    private int netType;
    /**
     * Set before the thread starts and cleared only by MSG_PRERESOLVE_FINISHED, which keeps a
     * second thread from starting while one runs.
     */
    private boolean localDnsRunning = false;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
                return;
            }
            if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager  = (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                // Disconnect broadcasts leave netType as it was, so reconnecting to the same type
                // triggers nothing.
                if (netInfo != null && netInfo.isConnected()) {
                    int type = NetworkTypeUtils.getNetworkType(context);
                    if (type != netType) {
                        Logger.d("ss_video", "net work changle net=" + netType);
                        // This call runs inline, so the broadcast is handled only after every HTTP
                        // DNS lookup in the list returns; the local lookups run on the thread.
                        preResolveHttpDns();
                        startLocalDnsPreResolve();
                        netType = type;
                    }
                }
            }
        }
    };

    static {
        preResolveHosts.add("s2.video-cdn-two.example");
        preResolveHosts.add("s1.video-cdn-two.example");
        preResolveHosts.add("s3.video-cdn-two.example");
        preResolveHosts.add("s1.video-cdn-one.example");
    }

    private PlayerDnsManager() {
        // 监听网络变化
        registerNetworkReceiver();
    }

    public static PlayerDnsManager getInstance() {
        if (instance == null) {
            synchronized (PlayerDnsManager.class) {
                if (instance == null) {
                    instance = new PlayerDnsManager();
                }
            }
        }
        return instance;
    }

    public void setPlayerDataSource(IMediaPlayer mediaPlayer, String playUrl)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mediaPlayer == null) {
            return;
        }
        // shouldUseLocalDns is asked with the URL as passed in, before buildPlayUrl may append
        // the from=app parameter.
        String originalUrl = playUrl;
        playUrl = buildPlayUrl(mediaPlayer, playUrl);
        boolean success = false;
        if (AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
            Uri uri = Uri.parse(playUrl);
            // Host-less URLs and the loopback address go straight to the plain setDataSource call
            // below.
            if (null != uri && !TextUtils.isEmpty(uri.getHost()) && !"127.0.0.1".equals(uri.getHost())) {
                InetAddress iaddress = null;
                boolean useHttpdns = false;
                if (PlayConfigManager.getInstance().shouldUseLocalDns(originalUrl)) {
                    iaddress = resolveLocalDns(uri.getHost());
                    Logger.d("ss_video", "get ip address from local dns");
                }
                // Reached when local DNS was not allowed or getByName failed.
                if (iaddress == null) {
                    List<InetAddress> list = resolveHttpDns(uri.getHost());
                    if (list == null || list.size() == 0) {
                        useHttpdns = false;
                    } else {
                        useHttpdns = true;
                        int size = list.size();
                        // For a list of 3 addresses the index is 0, 1 or 2, so repeated plays may
                        // use different addresses.
                        iaddress = list.get(new Random().nextInt(size));    // 随机取一个地址
                        Logger.d("ss_video", "get ip address from http dns");
                    }
                }
                if (iaddress != null) {
                    String hostname = iaddress.getHostAddress();
                    // IPv6 literals need brackets in a URL: 2001:db8::1 becomes [2001:db8::1], so
                    // the colons are not read as a port separator.
                    if (hostname != null && hostname.indexOf(':') >= 0) {
                        hostname = "[" + hostname + "]";
                    }
                    if (!TextUtils.isEmpty(hostname)) {
                        String url2 = playUrl.replace(uri.getHost(), hostname);
                        Uri newPlayUri = Uri.parse(url2);
                        if (newPlayUri != null) {
                            Map<String, String> httpHeaders = new HashMap<String, String>();
                            httpHeaders.put("Host", " " + uri.getHost());
                            mediaPlayer.setDataSource(NewMediaApplication.getInst(), newPlayUri, httpHeaders);
                            PlayerFlags.resetPending = true;
                            // Records on the pending attempt whether the address came from HTTP
                            // DNS; this runs only on the rewritten path.
                            PlayConfigManager.getInstance().setLocalDnsFlag(playUrl, useHttpdns);
                            success = true;
                        }
                    }
                }
            }
        }
        // Covers the switch being off, an unusable host, no address from either resolver, or a URL
        // that could not be rebuilt.
        if (!success) {
            mediaPlayer.setDataSource(playUrl);
        }
    }

    /**
     * Same steps as setPlayerDataSource, but for MediaPlayer2 sources; a change to one should be
     * made to the other as well.
     */
    public void setMediaDataSource(MediaPlayer2 orgPlayer, String playUrl)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (orgPlayer == null) {
            return;
        }
        String originalUrl = playUrl;
        playUrl = buildPlayUrl(orgPlayer, playUrl);
        boolean success = false;
        if (AppData.getInstance().getAbSettings().isOpenVideoPlayAssistant()) {
            Uri uri = Uri.parse(playUrl);
            if (null != uri && !TextUtils.isEmpty(uri.getHost()) && !"127.0.0.1".equals(uri.getHost())) {
                InetAddress iaddress = null;
                boolean useHttpdns = false;
                if (PlayConfigManager.getInstance().shouldUseLocalDns(originalUrl)) {
                    iaddress = resolveLocalDns(uri.getHost());
                    Logger.d("ss_video", "get ip address from local dns");
                }
                if (iaddress == null) {
                    List<InetAddress> list = resolveHttpDns(uri.getHost());
                    if (list == null || list.size() == 0) {
                        useHttpdns = false;
                    } else {
                        useHttpdns = true;
                        int size = list.size();
                        iaddress = list.get(new Random().nextInt(size));    // 随机取一个地址
                        Logger.d("ss_video", "get ip address from http dns");
                    }
                }
                if (iaddress != null) {
                    String hostname = iaddress.getHostAddress();
                    if (hostname != null && hostname.indexOf(':') >= 0) {
                        hostname = "[" + hostname + "]";
                    }
                    if (!TextUtils.isEmpty(hostname)) {
                        String url2 = playUrl.replace(uri.getHost(), hostname);
                        Uri newPlayUri = Uri.parse(url2);
                        if (newPlayUri != null) {
                            Map<String, String> httpHeaders = new HashMap<String, String>();
                            httpHeaders.put("Host", " " + uri.getHost());
                            orgPlayer.setDataSource(NewMediaApplication.getInst(), newPlayUri, httpHeaders);
                            PlayerFlags.resetPending = true;
                            PlayConfigManager.getInstance().setLocalDnsFlag(playUrl, useHttpdns);
                            success = true;
                        }
                    }
                }
            }
        }
        if (!success) {
            orgPlayer.setDataSource(playUrl);
        }
    }

    private String buildPlayUrl(MediaPlayer2 mediaPlayer, String url) {
        boolean needParam = false;
        // Only applies with the new-URL switch on and for HttpMediaSource or LocalMediaSource
        // players.
        if (AppData.getInstance().getAbSettings().isUseNewVideoPlayURL() && url != null && isSupportedSource(mediaPlayer)) {
            for (String cdn_host : cdnHosts) {
                // 判断url中包含cdn_host
                if (url.contains(cdn_host)) {
                    needParam = true;
                    break;
                }
            }
            if (needParam) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + "from=app";
            }
        }
        return url;
    }

    private boolean isSupportedSource(MediaPlayer2 mediaPlayer) {
        return mediaPlayer instanceof HttpMediaSource || mediaPlayer instanceof LocalMediaSource;
    }

    private String buildPlayUrl(IMediaPlayer mediaPlayer, String url) {
        boolean needParam = false;
        // Same rule as the MediaPlayer2 overload, limited to IjkMediaPlayer and MediaPlayerProxy.
        if (AppData.getInstance().getAbSettings().isUseNewVideoPlayURL() && url != null && isSupportedPlayer(mediaPlayer)) {
            for (String cdn_host : cdnHosts) {
                // 判断url中包含cdn_host
                if (url.contains(cdn_host)) {
                    needParam = true;
                    break;
                }
            }
            if (needParam) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + "from=app";
            }
        }
        return url;
    }

    private boolean isSupportedPlayer(IMediaPlayer mediaPlayer) {
        return mediaPlayer instanceof IjkMediaPlayer ||
                mediaPlayer instanceof MediaPlayerProxy;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_IP_RESOLVE_FAILED:
                // The failed host travels in msg.obj; other object types are ignored.
                if (msg.obj instanceof String) {
                    onLocalResolveFailed((String)msg.obj);
                }
                break;
            case MSG_PRERESOLVE_FINISHED:
                localDnsRunning = false;
                break;
        }
    }

    /**
     * 本地DNS解析失败
     */
    private void onLocalResolveFailed(String host) {
        Logger.d("ss_video", "host=" + host + " lcoal resolve fail");
        // Has no effect until PlayConfigManager has created its cache.
        PlayConfigManager.getInstance().updateDnsCache(host, true);
    }

    /**
     * 注册网络变化监听
     */
    private void registerNetworkReceiver() {
        Context context = NewMediaApplication.getInst();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // If registration fails the exception is swallowed, and pre-resolution never runs.
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {

        }
    }

    /**
     * 从HttpDns获取ip地址
     */
    private HttpDnsService httpDnsService = null;            // httpdns服务类
    /**
     * Takes a host name despite the parameter name; it returns null for an empty name, a null or
     * empty result, or any Throwable, so callers see either null or a non-empty list.
     */
    private List<InetAddress> resolveHttpDns(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpDnsService httpdns;
            // The lock makes concurrent callers, such as the receiver and a setter, share one
            // service object.
            synchronized (this) {
                if (httpDnsService == null) {
                    // 创建单例的httpdns服务类
                    httpDnsService = HttpDns.getService(NewMediaApplication.getInst(),
                            "YOUR_HTTPDNS_ACCOUNT_ID",
                            300L,
                            TTNetConfig.getInstance(NewMediaApplication.getInst()).getHttpDnsSettings());
                    // With IPv6 enabled, returned addresses may be IPv6, which the setters
                    // bracket.
                    httpDnsService.setIpv6Enabled(true);
                    if (Logger.debug()) {
                        httpDnsService.setLogEnabled(true);
                    }
                }
                httpdns = httpDnsService;
            }
            if (null == httpdns) {
                return null;
            }

            // 返回该域名解析得到的IP地址列表
            List<InetAddress> iaddressList = httpdns.resolveHost(url);
            if (iaddressList == null) {
                return null;
            }
            int size = iaddressList.size();
            if (size > 0) {
                return iaddressList;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 预解析HttpDns
     */
    private void preResolveHttpDns() {
        try {
            Logger.d("ss_video", "pre resolve inet address from http dns");
            for (String url : preResolveHosts) {
                // The returned lists are discarded; any effect of these calls stays inside
                // HttpDnsService.
                resolveHttpDns(url);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }



    /**
     * 启动本地DNS地址预解析
     */
    private void startLocalDnsPreResolve() {
        if (!localDnsRunning) {
            localDnsRunning = true;
            LocalDnsPreResolveThread thread = new LocalDnsPreResolveThread();
            thread.start();
        }
    }

    private class LocalDnsPreResolveThread extends ThreadPlus {

        @Override
        public void run() {
            Logger.d("ss_video", "pre resolve inet address from local dns");
            for (String host : preResolveHosts) {
                // A failure is reported per host, so the thread keeps going through the rest of
                // the list.
                InetAddress address = resolveLocalDns(host);
                if (address == null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_IP_RESOLVE_FAILED;
                    msg.obj = host;
                    handler.sendMessage(msg);
                }
            }
            // Sent after the loop in every case, since resolveLocalDns catches its exceptions and
            // cannot end the loop early.
            handler.sendEmptyMessage(MSG_PRERESOLVE_FINISHED);
        }
    }

    /**
     * 使用本地DNS解析IP地址
     */
    private InetAddress resolveLocalDns(String url) {
        try {
            // getByName blocks until the system resolver answers; a failure returns null rather
            // than throwing. The setters call it on their own thread.
            return InetAddress.getByName(url);
        } catch (Exception e) {
            return null;
        }
    }

}
