/*
 * One opened HTTP request: its status code, body stream and response header lookup, with end()
 * called when finished.
 */
package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

public interface HttpConnection {

    int getResponseCode() throws IOException;

    InputStream getInputStream() throws IOException;

    String getResponseHeaderField(String name);

    void end();
}
