/*
 * Opens an HttpConnection for a URL, given the request headers and a maxBytes value.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface HttpService {

    HttpConnection openConnection(long maxBytes, String url, List<HttpHeader> headers) throws IOException;
}
