/*
 * Keeps per-host playback counters and uses them to decide whether a URL's host should resolve
 * through local DNS. recordPlayResult takes a finished PlayUrlInfo and raises or lowers the host's
 * HTTP-DNS, local-DNS and preload counters, depending on how long playback lasted. setFailed sets
 * the host's failure flag, and useLocalDns reads the flag and counters for a URL's host. Entries
 * are created lazily the first time a host is recorded or flagged.
 */
package com.ss.android.video.dns2;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.util.ArrayList;

public class DnsCache {
    /**
     * Searched linearly by exact host string; setFailed and recordPlayResult append an entry only
     * when findHost finds none.
     */
    public ArrayList<HostStats> hostStats;
    public String currentHost;

    public DnsCache() {
        currentHost = null;
        hostStats = new ArrayList<>();
    }

    public void clear() {
        hostStats.clear();
    }

    /**
     * Returns "" for an empty URL; Uri.getHost can return null for a URL without a host, and
     * findHost treats both as no match.
     */
    private String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri uri = Uri.parse(url);

        if (uri != null) {
            return uri.getHost();
        }

        return "";
    }

    /**
     * Case-sensitive exact match; the first matching entry wins.
     */
    public HostStats findHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        for (HostStats s: hostStats) {
            if (host.equals(s.getHost())) {
                return s;
            }
        }

        return null;
    }

    /**
     * An empty or null host never matches in findHost, so each such call appends a new entry.
     */
    public void setFailed(String host, boolean fail) {
        HostStats stats = findHost(host);
        if (stats != null) {
            stats.failed = fail;
        } else {
            stats = new HostStats(host);
            stats.failed = fail;
            hostStats.add(stats);
        }
    }

    /**
     * No entry gives true. With failed false and httpDnsCount below 3, it returns false only when
     * httpDnsCount minus localDnsCount is at least 3: http=2, local=-1 gives 3, so false. A failed
     * host, or httpDnsCount of 3 or more, always gives false.
     */
    public boolean useLocalDns(String url) {
        boolean userLocal = true;
        String host = extractHost(url);
        HostStats stats = findHost(host);

        if (stats == null) {
            userLocal = true;
        } else {
            if (!stats.failed && stats.httpDnsCount < 3) {

                int c = stats.httpDnsCount - stats.localDnsCount;
                if (c >= 3) {
                    Logger.d("ss_video", "httpdns success more then localdns " + c);
                    userLocal = false;
                }
            } else{
                Logger.d("ss_video"
                        , "should use local dns isFail=" + stats.failed +
                                " useHttpDnsCount=" + stats.httpDnsCount);
                userLocal = false;
            }
        }
        return userLocal;
    }

    /**
     * Results without JSON or without a host are ignored, so only parsed, hosted URLs create
     * entries.
     */
    public void recordPlayResult(PlayUrlInfo pui) {
        if (pui == null || pui.json == null) {
            return;
        }

        if (TextUtils.isEmpty(pui.getHost())) {
            return;
        }

        HostStats stats = findHost(pui.getHost());

        if (stats == null) {
            stats = new HostStats(pui.getHost());
            hostStats.add(stats);
        }

        long st = pui.getStartTime();
        long et = pui.getEndTime();
        long duration = et - st;

        // The start is the "vt" value and the end is the "et" value: vt=1000 and et=3500 give
        // 2500, which counts as success. If both keys are missing, both read as 0, so the play
        // counts as a failure and the counters drop, possibly below zero.
        boolean success = duration > 2000;

        if (success) {
            if (pui.preloaded) {
                stats.preloadCount++;
                Logger.d("ss_video", "play success host=" + stats.getHost() + " usePreLoadCount = " + stats.preloadCount);
            }
            if (pui.usedHttpDns) {
                stats.httpDnsCount++;
                Logger.d("ss_video", "play success host=" + stats.getHost() + " useHttpDnsCount = " + stats.httpDnsCount);
            } else {
                stats.localDnsCount++;
            }
        } else {
            if (pui.preloaded) {
                stats.preloadCount--;
                Logger.d("ss_video", "play fail host=" + stats.getHost() + " usePreLoadCount = " + stats.preloadCount);
            }

            if (pui.usedHttpDns) {
                stats.httpDnsCount--;
                Logger.d("ss_video", "play fail host=" + stats.getHost() + " useHttpDnsCount = " + stats.httpDnsCount);
            } else {
                stats.localDnsCount--;
            }
        }
    }
}
