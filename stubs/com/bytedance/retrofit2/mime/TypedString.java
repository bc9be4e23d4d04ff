// Stand-in for the maker's retrofit fork: a text body sent as UTF-8 plain text.
package com.bytedance.retrofit2.mime;

import java.nio.charset.StandardCharsets;

public class TypedString extends TypedByteArray {

    public TypedString(String string) {
        super("text/plain; charset=UTF-8", string != null ? string.getBytes(StandardCharsets.UTF_8) : null);
    }
}
