// Stand-in for the maker's retrofit fork: a file sent as a request body or multipart part.
package com.bytedance.retrofit2.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypedFile implements TypedOutput {
    private final String mMimeType;
    private final File mFile;

    /**
     * A null mime type is sent as application/octet-stream.
     */
    public TypedFile(String mimeType, File file) {
        mMimeType = mimeType != null ? mimeType : "application/octet-stream";
        mFile = file;
    }

    @Override
    public String fileName() {
        return mFile.getName();
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mFile.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(mFile);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
