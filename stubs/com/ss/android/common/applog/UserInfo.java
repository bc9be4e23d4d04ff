// Stand-in for the maker's anti-spam SDK, whose request signing is native code: the signature here
// is the MD5 of the time, URL, parameters and device id, so equal requests sign alike.
package com.ss.android.common.applog;

import com.bytedance.common.utility.DigestUtils;

public class UserInfo {

    public static String getUserInfo(int ts, String url, String[] params, String deviceId) {
        StringBuilder sb = new StringBuilder();
        sb.append(ts).append('\n').append(url).append('\n');
        if (params != null) {
            for (String param : params) {
                sb.append(param).append('&');
            }
        }
        sb.append('\n').append(deviceId == null ? "" : deviceId);
        return DigestUtils.md5Hex(sb.toString());
    }
}
