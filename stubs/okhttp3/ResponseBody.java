// Stand-in for OkHttp: the body of a reply, read as a stream.
package okhttp3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class ResponseBody implements Closeable {
    private final InputStream mStream;
    private final long mContentLength;

    ResponseBody(InputStream stream, long contentLength) {
        mStream = stream;
        mContentLength = contentLength;
    }

    /**
     * The Content-Length, or -1 when unknown.
     */
    public long contentLength() {
        return mContentLength;
    }

    public InputStream byteStream() {
        return mStream;
    }

    @Override
    public void close() throws IOException {
        mStream.close();
    }
}
