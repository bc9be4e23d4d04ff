// Stand-in for the maker's retrofit fork: a body held as a byte array, usable as request or response body.
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypedByteArray implements TypedInput, TypedOutput {
    private final String mMimeType;
    private final byte[] mBytes;

    /**
     * A null mime type sends no Content-Type; null bytes are an empty body.
     */
    public TypedByteArray(String mimeType, byte[] bytes) {
        mMimeType = mimeType;
        mBytes = bytes != null ? bytes : new byte[0];
    }

    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }

    @Override
    public InputStream in() throws IOException {
        return new ByteArrayInputStream(mBytes);
    }
}
