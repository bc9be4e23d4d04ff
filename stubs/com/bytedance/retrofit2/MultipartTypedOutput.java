// Stand-in for the maker's retrofit fork: a multipart/form-data body built from named parts.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class MultipartTypedOutput implements TypedOutput {
    private final String mBoundary = UUID.randomUUID().toString();
    private final List<String> mNames = new ArrayList<>();
    private final List<TypedOutput> mParts = new ArrayList<>();

    void addPart(String name, TypedOutput part) {
        mNames.add(name);
        mParts.add(part);
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public long length() {
        // Always -1 (length unknown) in this stub. Retrofit 1's MultipartTypedOutput adds up the
        // lengths of its parts and gives -1 only when a part's length is unknown.
        return -1;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < mParts.size(); i++) {
            TypedOutput part = mParts.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(mBoundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(mNames.get(i)).append('"');
            if (part.fileName() != null) {
                head.append("; filename=\"").append(part.fileName()).append('"');
            }
            head.append("\r\n");
            if (part.mimeType() != null) {
                head.append("Content-Type: ").append(part.mimeType()).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            part.writeTo(out);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
