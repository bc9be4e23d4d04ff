package com.bytedance.article.common.helper;

import android.net.Uri;

public class ProfileUrlBuilder {
    public static String buildProfileUrl(String userId) {
        Uri.Builder profileUriBuilder = new Uri.Builder();
        profileUriBuilder.scheme("sslocal");
        profileUriBuilder.authority("profile");
        profileUriBuilder.appendQueryParameter("uid", userId);
        return profileUriBuilder.toString();
    }
}
