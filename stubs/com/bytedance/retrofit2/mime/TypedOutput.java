// Stand-in for the maker's retrofit fork: a request body that writes itself to the connection.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    /**
     * The file name sent in a multipart part, or null.
     */
    String fileName();

    String mimeType();

    /**
     * The byte count, or -1 when it is not known in advance.
     */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
