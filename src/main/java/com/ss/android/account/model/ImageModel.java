package com.ss.android.account.model;

import android.net.Uri;

/**
 * An uploaded image: the local file and the uri the server gave it.
 */
public class ImageModel {
    private Uri localUri;
    private String uriStr;

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public String getUriStr() {
        return uriStr;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }
}
