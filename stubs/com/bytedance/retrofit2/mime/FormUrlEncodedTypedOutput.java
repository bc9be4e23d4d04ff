// Stand-in for the maker's retrofit fork: a form body of url-encoded fields.
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public class FormUrlEncodedTypedOutput implements TypedOutput {
    private final ByteArrayOutputStream mContent = new ByteArrayOutputStream();

    /**
     * Fields are kept in the order added; name and value are url-encoded as UTF-8. A field with a
     * null name or value is left out.
     */
    public void addField(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        try {
            if (mContent.size() > 0) {
                mContent.write('&');
            }
            mContent.write(URLEncoder.encode(name, "UTF-8").getBytes("UTF-8"));
            mContent.write('=');
            mContent.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long length() {
        return mContent.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mContent.toByteArray());
    }
}
